package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The analyses of the plain model (--method=enum) on generated dining philosophers. With
 * --tc.hasdl the only reachable deadlock is the state where every philosopher holds one fork;
 * without it P1 picks its forks the other way round and no deadlock is reachable.
 */
public class PlainModelAnalysisTest {

	private static final String OUT = "target/output/plain/";

	private static final String DEADLOCK = "P1_HAS_ONE_FORK & F1_USED & P2_HAS_ONE_FORK & F2_USED & P3_HAS_ONE_FORK & F3_USED";

	@BeforeClass
	public static void init() {
		new File(OUT).mkdirs();
	}

	private static String run(boolean hasdl, String... args) {
		String[] all = new String[args.length + 6];
		all[0] = "--output=" + OUT;
		all[1] = "--gentc";
		all[2] = "--tc.kind=philo1";
		all[3] = "--tc.compnum=3";
		all[4] = "--tc.hasdl=" + hasdl;
		all[5] = "--method=enum";
		System.arraycopy(args, 0, all, 6, args.length);
		String out = DFinderRun.run(all);
		assertEquals(out, null, DFinderRun.exitCode);
		return out;
	}

	/** the text of the last line starting with prefix */
	private static String last(String out, String prefix) {
		String result = null;
		for (String line : out.split("\n")) {
			if (line.trim().startsWith(prefix))
				result = line.trim().substring(prefix.length()).trim();
		}
		return result;
	}

	@Test
	public void potentialDeadlockIsTheRingOfHeldForks() {
		String out = run(true, "--analysis=dl", "--print_DL");
		assertTrue(out, out.contains("Found 1 deadlocks:"));
		assertTrue(out, out.contains(" " + DEADLOCK + "\n"));
	}

	/** the traps of the interaction invariant keep each fork with at most one philosopher */
	@Test
	public void interactionInvariantRulesOutTheRingWhenOnePhilosopherIsReversed() {
		String out = run(false, "--analysis=dl", "--print_DL");
		assertTrue(out, out.contains("Found 0 deadlocks:"));
	}

	@Test
	public void counterexampleLeadsFromTheInitialStateToTheDeadlock() {
		String out = run(true, "--analysis=cex", "--showcex");
		assertTrue(out, out.contains("1 reachable deadlocks found"));
		assertTrue(out, out.contains("from: P1_THINKING & F1_FREE & P2_THINKING & F2_FREE & P3_THINKING & F3_FREE"));
		assertEquals(out, DEADLOCK, last(out, "to:"));
	}

	@Test
	public void backwardReachabilityFindsTheDeadlock() {
		String out = run(true, "--analysis=rmfp");
		assertTrue(out, out.contains("Counterexample #1"));
		assertFalse(out, out.contains("Counterexample #2"));
		assertEquals(out, DEADLOCK, last(out, "to:"));
		assertTrue(out, DFinderRun.timerClosed(out, "overall analysis"));
		// a search stopped at the node limit closes its timers too
		out = run(true, "--analysis=rmfp", "--sizelimit=1");
		assertTrue(out, DFinderRun.timerClosed(out, "overall analysis"));
	}

	@Test
	public void oldStrategyEndsItsTraceInTheDeadlock() {
		String out = run(true, "--analysis=rmfpstratold", "--showcex");
		assertTrue(out, out.contains("1 suspects for deadlocks found"));
		assertEquals(out, DEADLOCK, last(out, "from:"));
	}

	@Test
	public void invariantsAndDeadlockStatesArePrinted() {
		String out = run(true, "--analysis=none", "--print_CI", "--print_DIS", "--print_II");
		for (String name : new String[] { "INTERACTION INVARIANT", "DIS", "COMPONENT INVARIANT" }) {
			String section = out.substring(out.indexOf(" *** " + name + " *** "), out.indexOf(" *** END " + name + " *** "));
			// a formula over the locations, neither true nor false
			assertTrue(out, section.contains("F3_"));
		}
	}
}
