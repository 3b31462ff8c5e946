package pelmerel.dfinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File output: text and warnings are appended to the file as they come, with no newline added.
 * The file is opened and closed for every call, so one instance per message is fine. Progress
 * calls are ignored.
 */
final class OutputFile implements OutputListener
{
	private File file;

	public OutputFile(File file)
	{
		this.file = file;
	}

	/**
	 * append text to the file. A missing directory is created first; if the file still cannot be
	 * written the text is dropped, the console listener shows it anyway.
	 */
	public void output(String tk)
	{
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(tk);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * append warning text to the file
	 */
	public void warning(String tk)
	{
		output(tk);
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
