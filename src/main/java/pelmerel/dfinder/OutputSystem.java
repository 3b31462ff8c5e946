package pelmerel.dfinder;

/**
 * Console output: text goes to stdout and warnings to stderr, with no newline added. Progress
 * calls are ignored.
 */
final class OutputSystem implements OutputListener
{
	public OutputSystem()
	{
	}

	/**
	 * print text
	 */
	public void output(String tk)
	{
		System.out.print(tk);
	}
	
	/**
	 * print warning text
	 */
	public void warning(String tk)
	{
		System.err.print(tk);
	}
	
	/**
	 * just ignore - no progress bar available
	 */
	public void launchProgressBar(String operation)
	{
	}

	/**
	 * just ignore - no progress bar available
	 */
	public void launchSecondaryProgressBar()
	{
	}
	
	/**
	 * just ignore - no progress bar available
	 */
	public void updateProgressBar(int value)
	{
	}

	/**
	 * just ignore - no progress bar available
	 */
	public void updateSecondaryProgressBar(int value)
	{
	}
}
