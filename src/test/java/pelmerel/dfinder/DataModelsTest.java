package pelmerel.dfinder;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Small models whose transitions assign Boolean and integer variables between places
 * (src/test/resources/models). flag.bip: S sets f on A -> B and can go back only with f false, so
 * S_f & S_B is a reachable deadlock; step.bip: t goes A -> B with x = x + 1 and back only with
 * x > 5, so t_B & t_x = 1; counter.bip: U pushes K's counter until K's guard x < 2 fails.
 */
public class DataModelsTest {

	private static final String OUT = "target/output/data/";

	private static final String MODELS = "src/test/resources/models/";

	@BeforeClass
	public static void init() {
		new File(OUT).mkdirs();
	}

	private static String run(String model, String... args) {
		String[] all = new String[args.length + 3];
		all[0] = "--output=" + OUT;
		all[1] = "-f";
		all[2] = MODELS + model;
		System.arraycopy(args, 0, all, 3, args.length);
		return DFinderRun.run(all);
	}

	/** the post of an assignment keeps the assigned value instead of also framing the variable */
	@Test
	public void assignedVariablesReachTheTargetPlace() {
		String out = run("step.bip");
		assertTrue(out, out.contains("Found 1 deadlocks:\n t_B & t_x = 1\n"));
		out = run("flag.bip");
		assertTrue(out, out.contains("Found 1 deadlocks:\n S_f & S_B\n"));
	}

	/** exactly one place of an atom holds, whatever its Boolean data */
	@Test
	public void counterexamplesThroughStatesWithTrueData() {
		String out = run("flag.bip", "--method=enum", "--analysis=cex", "--showcex");
		assertTrue(out, out.contains("1 reachable deadlocks found"));
		assertTrue(out, out.contains("from: S_A\nwith: S_set\n  to: S_f & S_B\n"));
		assertTrue(out, DFinderRun.timerClosed(out, "overall analysis"));
		out = run("counter.bip", "--method=oldcex");
		assertTrue(out, out.contains("Counterexample #1"));
	}

	/** a self-loop that adds to its variable from the left gives the same invariant as x = x + 1 */
	@Test
	public void selfLoopsAddingFromTheLeft() throws IOException {
		String model = new String(Files.readAllBytes(Paths.get(MODELS + "counter.bip")));
		Files.write(Paths.get(OUT + "counter_left.bip"), model.replace("x = x + 1;", "x = 1 + x;").getBytes());
		String out = DFinderRun.run("--output=" + OUT, "-f", OUT + "counter_left.bip");
		assertTrue(out, out.contains("Found 1 deadlocks:\n K_C & U_P & ") && out.contains("K_x = 3"));
	}
}
