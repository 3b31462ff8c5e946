/*
 * Writes a small model with one atom that goes from A to either B or C, then drives DFinder's
 * command line through DFinderRun and checks the printed output and DFinderRun.exitCode. The tests
 * show exitCode staying null when a run returns without exiting, and 0 or 1 when it exits. All
 * tests share the model written once in init under DIR.
 */
package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import pelmerel.dfinder.tests.bip2generators.PhilosopherGenerator;

/**
 * The command line of DFinder.main: config files, keys, limit, unknown values and the
 * deprecated --method=oldcex.
 */
public class OptionsTest {

	private static final String DIR = "target/options/";

	/** one atom that can end in either of two places: two deadlocks */
	private static final String CHOICE = "model Choice\n\n" + "atomic type T\n" + "\texport port Port p\n"
			+ "\texport port Port q\n" + "\tplace A, B, C\n" + "\t\tinitial to A\n" + "\t\ton p\n"
			+ "\t\t\tfrom A to B\n" + "\t\ton q\n" + "\t\t\tfrom A to C\n" + "end\n\n"
			+ "connector type single(Port p1)\n" + "\tdefine [ p1 ]\n" + "end\n\n" + "compound type Top\n"
			+ "\tcomponent T t\n" + "\tconnector single cp(t.p)\n" + "\tconnector single cq(t.q)\n" + "end\n\n"
			+ "component Top top\n\n" + "end\n";

	private static final String MODEL = DIR + "choice.bip";

	@BeforeClass
	public static void init() throws IOException {
		new File(DIR).mkdirs();
		// Every test reads this model, so it must exist before any of them runs.
		write(MODEL, CHOICE);
	}

	private static void write(String file, String text) throws IOException {
		Files.write(Paths.get(file), text.getBytes());
	}

	@Test
	public void helpPrintsTheOptionsAndExits() {
		String out = DFinderRun.run("--help");
		assertEquals(Integer.valueOf(0), DFinderRun.exitCode);
		assertTrue(out, out.contains("--method"));
		assertFalse(out.contains("CHECKING DEADLOCKS"));
	}

	@Test
	public void keysAndLimitBoundTheDeadlocks() {
		String all = DFinderRun.run("-f", MODEL);
		assertTrue(all, all.contains("Found 2 deadlocks"));
		// The value is passed as a separate argument here, unlike the --key=value form used
		// elsewhere; with limit 1 only one of the model's two deadlocks is reported.
		String one = DFinderRun.run("-f", MODEL, "--limit", "1");
		assertTrue(one, one.contains("Found 1 deadlocks"));
		// a bare --key is set to true
		String dis = DFinderRun.run("-f", MODEL, "--analysis=none", "--print_DIS");
		assertTrue(dis, dis.contains("*** DIS ***") && dis.contains("Skipping analysis"));
		assertFalse(dis.contains("CHECKING DEADLOCKS"));
	}

	@Test
	public void alternativeAndExampleConfigFiles() throws IOException {
		// This config sends output to DIR out/, so the log file appearing there shows the
		// alternative config took effect.
		write(DIR + "other.config", "output=" + DIR + "out/\nanalysis=none\n");
		String out = DFinderRun.run("-c", DIR + "other.config", "-f", MODEL);
		assertTrue(out, out.contains("Skipping analysis"));
		assertTrue(new File(DIR + "out/dfinder.log").exists());

		// an example config adds its keys, the model file among them
		write(DIR + "example.config", "modelfile=" + MODEL + "\nlimit=1\n");
		String example = DFinderRun.run("-e", DIR + "example.config");
		assertTrue(example, example.contains("Found 1 deadlocks"));

		// Combining -e with -c is expected to end the program with status 1.
		DFinderRun.run("-e", DIR + "example.config", "-c", "dfinder.config");
		assertEquals(Integer.valueOf(1), DFinderRun.exitCode);
	}

	@Test
	public void unknownMethodExitsAndUnknownAnalysisSkips() {
		String method = DFinderRun.run("-f", MODEL, "--method=none_such");
		assertEquals(Integer.valueOf(1), DFinderRun.exitCode);
		assertTrue(method, method.contains("unknown method none_such") && method.contains("--method"));

		// Unlike an unknown method, an unknown analysis does not exit: exitCode stays null and
		// deadlock checking is skipped.
		String analysis = DFinderRun.run("-f", MODEL, "--analysis=none_such");
		assertNull(DFinderRun.exitCode);
		assertTrue(analysis, analysis.contains("invalid analysis type") && analysis.contains("--method"));
		assertFalse(analysis.contains("CHECKING DEADLOCKS"));
	}

	@Test
	public void oldcexPrintsItsWitnesses() {
		// The returned path is that of the generated three-philosopher model, whose witness is
		// expected to end in the state where every philosopher holds one fork.
		String model = new PhilosopherGenerator().genPhiloForGlobal(3, DIR, true);
		String out = DFinderRun.run("-f", model, "--method=oldcex");
		assertEquals(Integer.valueOf(0), DFinderRun.exitCode);
		assertTrue(out, out.contains("Counterexample #1"));
		assertTrue(out.contains("to: P1_HAS_ONE_FORK & F1_USED & P2_HAS_ONE_FORK & F2_USED & P3_HAS_ONE_FORK & F3_USED"));
		assertTrue(out.contains("deprecated method"));
	}
}
