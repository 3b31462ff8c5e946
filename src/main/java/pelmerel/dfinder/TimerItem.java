package pelmerel.dfinder;

/**
 * One started timer on the timer stack of Config: its title, an extension shown after the title
 * in the heading, and whether its timing is printed when it is stopped.
 */
class TimerItem
{
	final String title;
	final String extra;
	final boolean print;

	TimerItem(String title, String extra, boolean print)
	{
		this.title = title;
		this.extra = extra;
		this.print = print;
	}
}
