package pelmerel.dfinder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.regex.Pattern;

/**
 * Test helper: runs DFinder.main as a user would, with the repository's config file
 * (dfinder.config) loaded first, and returns what it printed. A call of System.exit ends the
 * run and is recorded in {@link #exitCode}.
 */
public class DFinderRun {

	/** exit status of the last run, or null when it returned normally */
	public static Integer exitCode;

	@SuppressWarnings("serial")
	private static class ExitException extends SecurityException {
		final int status;

		ExitException(int status) {
			this.status = status;
		}
	}

	/**
	 * runs DFinder.main with "-c dfinder.config" followed by the given arguments
	 * 
	 * @return stdout and stderr of the run
	 */
	@SuppressWarnings("removal")
	public static synchronized String run(String... args) {
		String[] all = new String[args.length + 2];
		all[0] = "-c";
		all[1] = "dfinder.config";
		System.arraycopy(args, 0, all, 2, args.length);
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true);
		SecurityManager old = System.getSecurityManager();
		exitCode = null;
		try {
			System.setOut(capture);
			System.setErr(capture);
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission perm) {
				}

				public void checkExit(int status) {
					throw new ExitException(status);
				}
			});
			DFinder.main(all);
		} catch (ExitException e) {
			exitCode = e.status;
		} finally {
			System.setSecurityManager(old);
			System.setOut(out);
			System.setErr(err);
		}
		String text = buffer.toString();
		out.print(text);
		return text;
	}

	/** whether the run printed the closing line of the timer with the given title */
	public static boolean timerClosed(String out, String title) {
		return Pattern.compile("#\\s+" + title + "\\s+: \\d+:\\d\\d \\(total").matcher(out).find();
	}
}
