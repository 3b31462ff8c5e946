package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import pelmerel.dfinder.tests.bip2generators.ATMGenerator;
import pelmerel.dfinder.tests.bip2generators.MutualExclusionGenerator;

/**
 * The jobs that run the outside solvers named in dfinder.config: Yices for the deadlock search of
 * models with integer data (switched to dlbig), for --method=linear, --invariant_assumption and
 * --method=yicesfile; Omega for the projections of the component invariants; the equation tool
 * for the linear invariants.
 */
public class OutsideSolversTest {

	private static final String OUT = "target/output/solvers/";

	@BeforeClass
	public static void init() {
		new File(OUT).mkdirs();
	}

	private static String run(String... args) {
		String[] all = new String[args.length + 1];
		all[0] = "--output=" + OUT;
		System.arraycopy(args, 0, all, 1, args.length);
		String out = DFinderRun.run(all);
		assertEquals(out, null, DFinderRun.exitCode);
		return out;
	}

	/** The ATM with clocks (integer data) has no deadlock; the search is Yices's. */
	@Test
	public void atmWithClocksHasNoDeadlock() {
		String atm = new ATMGenerator().genATMForGlobal(2, OUT, false);
		String out = run("-f", atm);
		assertTrue(out, out.contains("Deadlock detection using YicesExpr"));
		assertTrue(out, out.contains("Found 0 deadlocks"));
	}

	/**
	 * The generated Peterson model keeps two reachable deadlocks: a client takes its ticket while
	 * rsc goes S1 -> S2 (or S3), after which no interaction is enabled. The bakery, whose tickets
	 * are never drawn, keeps its two, one of which an invariant assumption excludes.
	 */
	@Test
	public void mutualExclusionWithIntegerData() throws IOException {
		MutualExclusionGenerator mutex = new MutualExclusionGenerator();
		String out = run("-f", mutex.genPeterson(OUT));
		assertTrue(out, out.contains("Found 2 deadlocks") && out.contains("rsc_S2 & client2_ticket"));

		String bakery = mutex.genBakery(OUT);
		assertTrue(run("-f", bakery).contains("Found 2 deadlocks"));
		Files.write(Paths.get(OUT + "assumption.ys"), "(assert (not (and client2_WAITING- rsc_S2-)))\n".getBytes());
		out = run("-f", bakery, "--invariant_assumption=" + OUT + "assumption.ys");
		assertTrue(out, out.contains("Found 1 deadlocks") && out.contains("client1_WAITING & client2_IDLE & rsc_S3"));
		assertFalse(out, out.contains("rsc_S2 &"));
	}

	/** the Boolean data of the confused philosopher goes through Omega; the potential deadlocks stay */
	@Test
	public void confusedPhilosophers() {
		String out = run("--gentc", "--tc.kind=confusedphilo2", "--tc.compnum=3", "--tc.confusednum=1");
		assertTrue(out, out.contains("Found 3 deadlocks"));
		assertTrue(out, out.contains(" P1_HAS_ONE_FORK & F1_USED & P2_HAS_ONE_FORK & F2_USED & P3_HAS_ONE_FORK & F3_USED\n"));
	}

	/**
	 * The linear invariants rule out the potential deadlocks of philosophers without a deadlock,
	 * and keep the real one of philosophers with one (every philosopher holds one fork), printed
	 * without the auxiliary "_var" terms. The second run must not reuse what the first read.
	 */
	@Test(timeout = 300000)
	public void linearInvariants() throws IOException {
		String args = "--gentc --tc.kind=philo2 --tc.compnum=4 --limit=10 --method=linear";
		assertTrue(run(args.split(" ")).contains("Found 0 deadlocks"));

		String out = run((args + " --tc.hasdl").split(" "));
		assertTrue(out, out.contains("Found 1 deadlocks"));
		for (int i = 1; i <= 4; i++)
			assertTrue(out, out.contains("P" + i + "_HAS_ONE_FORK") && out.contains("F" + i + "_USED"));
		assertFalse(out, out.contains("_var"));

		// much text on the tool's output cannot stall it
		Files.write(Paths.get(OUT + "noisy-simplify"), "#!/bin/sh\nhead -c 100000 /dev/zero | tr '\\0' x >&2\nexec stubs/simplify/simplify \"$@\"\n".getBytes());
		new File(OUT + "noisy-simplify").setExecutable(true);
		assertTrue(run((args + " --tc.hasdl --Simplify=" + OUT + "noisy-simplify").split(" ")).contains("Found 1 deadlocks"));

		// an equation tool that writes nothing stops the run, which must not reuse the last translation
		try {
			run((args + " --tc.hasdl --Simplify=true").split(" "));
			fail("the run went on without the tool's output");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("simplify_output.simp"));
		}
	}

	/** a Yices that cannot be started stops the run, instead of reading as "unsat" */
	@Test
	public void missingYicesStopsTheRun() {
		try {
			DFinderRun.run("--output=" + OUT, "-f", "src/test/resources/models/step.bip", "--Yices=target/no-yices");
			fail("the run went on without Yices");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("target/no-yices"));
		}
	}

	/** all states of a hand-written Yices file, told apart by their Boolean variables */
	@Test
	public void yicesFileEnumeration() throws IOException {
		String file = OUT + "handwritten.ys";
		Files.write(Paths.get(file), ("(define a-::bool)\n(define b-::bool)\n(define x-::int)\n"
				+ "(assert (or a- b-))\n(assert (=> a- (> x- 2)))\n").getBytes());
		String out = run("--method=yicesfile", "--yicesfile=" + file, "--limit=10");
		assertTrue(out, out.contains("Found 3 deadlocks"));
	}
}
