/*
 * Runs DFinder through DFinderRun on generated dining-philosopher and gas-station models and
 * checks that the interaction invariant finds the same deadlocks whether it is computed by
 * positive mapping, by fixed point, or in increments. Most checks search or compare the text
 * between the DEADLOCKS markers, which deadlocks() cuts out, so they depend on that printed
 * layout. Some tests write input files under target/output or read back files that a run names or
 * writes.
 */
package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The interaction invariant of VerificationCompoundType (positive mapping, fixed point,
 * increments) as the deadlock runs of the command line use it.
 */
public class InteractionInvariantTest {

	/** the state of philoDl3 where every philosopher holds one fork */
	private static final String ONE_FORK_EACH = "P1_HAS_ONE_FORK & F1_USED & P2_HAS_ONE_FORK & F2_USED & P3_HAS_ONE_FORK & F3_USED";

	/** the printed deadlocks of a run */
	private static String deadlocks(String out) {
		int from = out.indexOf(" *** DEADLOCKS *** ");
		assertTrue(out, from >= 0);
		// The end marker is searched from the start marker on; if it is missing, indexOf gives -1
		// and substring throws instead of returning a section.
		return out.substring(from, out.indexOf(" *** END DEADLOCKS *** ", from));
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	@Test
	public void positiveMappingFindsThePhilosophersDeadlockOnly() {
		String out = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3", "--tc.hasdl");
		assertTrue(out, out.contains("Found 1 deadlocks"));
		assertTrue(out, deadlocks(out).contains(ONE_FORK_EACH));
		// The same generator without --tc.hasdl must yield no deadlock at all.
		out = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3");
		assertTrue(out, out.contains("Found 0 deadlocks"));
	}

	@Test
	public void fixedPointGivesTheDeadlocksOfPositiveMapping() {
		String out = DFinderRun.run("--gentc", "--tc.kind=philo2", "--tc.compnum=3", "--tc.hasdl", "--method=fp");
		assertTrue(out, out.contains("Found 1 deadlocks"));
		assertTrue(out, deadlocks(out).contains(ONE_FORK_EACH));
		String pm = DFinderRun.run("--gentc", "--tc.kind=gas", "--tc.compnum=4", "--tc.pumpnum=1", "--limit=0");
		// The two gas-station runs differ only in --method=fp, so equal deadlock sections show
		// both methods agree; the count of 65 is checked on the positive-mapping run and carried
		// over to fp by that equality.
		String fp = DFinderRun.run("--gentc", "--tc.kind=gas", "--tc.compnum=4", "--tc.pumpnum=1", "--limit=0", "--method=fp");
		assertTrue(pm, pm.contains("Found 65 deadlocks"));
		assertEquals(deadlocks(pm), deadlocks(fp));
	}

	@Test
	public void incrementsGiveTheDeadlocksOfTheGlobalRun() {
		String global = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=6", "--tc.hasdl", "--limit=0");
		// Same model and options as the global run plus --tc.incnum=3; "increment 3/3" shows all
		// three increments ran before the sections are compared.
		String incr = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=6", "--tc.incnum=3", "--tc.hasdl", "--limit=0");
		assertTrue(incr, incr.contains("increment 3/3"));
		assertTrue(global, global.contains("Found 1 deadlocks"));
		assertEquals(deadlocks(global), deadlocks(incr));
	}

	/**
	 * An increment file that names an unknown component and leaves components out, computed by
	 * positive mapping: the rest forms a last increment, the deadlock is the global one.
	 */
	@Test
	public void partialIncrementFileByPositiveMapping() throws IOException {
		new File("target/output").mkdirs();
		FileWriter incr = new FileWriter("target/output/partial.incr");
		// Two increments are listed, separated by a blank line: F3 P1 F1 with the unknown X9, then
		// P2. P3 and F2 are left out, so they must form the third increment the run reports as
		// 3/3.
		incr.write("F3 P1 F1 X9\n\nP2\n");
		incr.close();
		String out = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3", "--tc.hasdl",
				"--incr_file=target/output/partial.incr", "--compute_incr_by_fp=false");
		assertTrue(out, out.contains("unknown component X9"));
		assertTrue(out, out.contains("increment 3/3"));
		assertTrue(out, out.contains("Found 1 deadlocks"));
		assertTrue(out, deadlocks(out).contains(ONE_FORK_EACH));
	}

	@Test
	public void iiOnlyAndInvariantOnlyPrintYicesFiles() throws IOException {
		String out = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3", "--tc.hasdl", "--analysis=ii_only");
		// With (?s) the pattern matches the whole output and keeps only the path after "YicesExpr
		// for file"; if the marker is absent, the output is left unchanged and reading it as a
		// path fails.
		String file = out.replaceAll("(?s).*\\*\\*\\* INTERACTION INVARIANT \\*\\*\\* \\s*YicesExpr for file (\\S+).*", "$1");
		assertTrue(out, read(file).contains("(assert"));
		out = DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3", "--tc.hasdl", "--analysis=invariant_only");
		file = out.replaceAll("(?s).*\\*\\*\\* INVARIANT \\*\\*\\* \\s*YicesExpr for file (\\S+).*", "$1");
		assertTrue(out, read(file).contains("(assert"));
	}

	@Test
	public void deadlocksAndStatsFiles() throws IOException {
		// Deleting first keeps a file from an earlier run from satisfying the exact comparison
		// below if this run wrote nothing.
		new File("target/output/h5dl.txt").delete();
		DFinderRun.run("--gentc", "--tc.kind=philo1", "--tc.compnum=3", "--tc.hasdl",
				"--deadlocks.file=target/output/h5dl.txt", "--stats.file=target/output/h5stats.txt");
		assertEquals("Below are deadlock states:\nDeadlock 1: " + ONE_FORK_EACH + "\n", read("target/output/h5dl.txt"));
		assertTrue(read("target/output/h5stats.txt").contains("compute II"));
	}
}
