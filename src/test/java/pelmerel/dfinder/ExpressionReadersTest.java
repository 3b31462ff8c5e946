package pelmerel.dfinder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import pelmerel.dfinder.tests.bip2generators.MutualExclusionGenerator;

/**
 * The expressions the program reads back: the results of Omega and of QEPCAD, and the
 * component-invariant assumptions of --ci_assumption. The bakery model has two deadlocks, each
 * with a waiting client, the other client idle, and both tickets 0.
 */
public class ExpressionReadersTest {

	private static final String DIR = "target/readers";

	private static String bakery;

	@BeforeClass
	public static void init() {
		Config.initFromFile("dfinder.config");
		new File(Config.getConfig().getString("output")).mkdirs();
		new File(DIR).mkdirs();
		bakery = new MutualExclusionGenerator().genBakery(DIR);
	}

	/** The tickets are known to be 0 only from the projections Omega computes. */
	@Test
	public void omegaResultsGiveTheTicketValues() {
		assertTicketsAreZero(DFinderRun.run("-f", bakery));
	}

	/** The same values come from QEPCAD instead of Omega. */
	@Test
	public void qepcadResultsGiveTheTicketValues() {
		assertTicketsAreZero(DFinderRun.run("-f", bakery, "--useQEPCAD"));
	}

	/**
	 * Much text on QEPCAD's error stream cannot stall it, and an answer without a formula leaves
	 * the projection at true: the run goes on.
	 */
	@Test(timeout = 300000)
	public void qepcadNoiseOrNoFormula() throws IOException {
		String noisy = DIR + "/noisy-qepcad.sh";
		Files.write(Paths.get(noisy), "head -c 200000 /dev/zero >&2\nexec stubs/qepcad/qepcad.sh \"$1\"\n".getBytes());
		assertTicketsAreZero(DFinderRun.run("-f", bakery, "--useQEPCAD", "--QEPCAD=sh " + noisy + " target/output/qepcad.in"));

		String out = DFinderRun.run("-f", bakery, "--useQEPCAD", "--QEPCAD=true");
		assertTrue(out, out.contains("No QEPCAD result") && out.contains("Found 2 deadlocks"));
	}

	/** the deadlock with client2 waiting gives both tickets, in either order */
	private static void assertTicketsAreZero(String out) {
		int at = out.indexOf("client1_IDLE & client2_WAITING & rsc_S2 & ");
		assertTrue(out, at >= 0);
		String line = out.substring(at, out.indexOf('\n', at));
		assertTrue(line, line.contains("client1_ticket = 0") && line.contains("client2_ticket = 0"));
	}

	/** Assuming that the resource never reaches S3 removes the deadlock in S3 and keeps the other. */
	@Test
	public void ciAssumptionRemovesADeadlock() throws IOException {
		Files.write(Paths.get(DIR + "/ci.txt"), "// the resource is never given to client2\nResource [bool S3]! S3\n".getBytes());
		String out = DFinderRun.run("-f", bakery, "--ci_assumption=" + DIR + "/ci.txt");
		assertTrue(out, out.contains("Found 1 deadlocks") && out.contains("rsc_S2"));
		assertFalse(out, out.contains("rsc_S3"));
	}
}
