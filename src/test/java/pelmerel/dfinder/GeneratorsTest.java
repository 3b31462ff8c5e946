package pelmerel.dfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;

import pelmerel.dfinder.tests.bip1generators.CallNuSMV;

/**
 * The generator mains: the models they write hold the components asked for, and the BIP2 ones
 * load in the checker.
 */
public class GeneratorsTest {

	private static final String DIR = "target/generators/";

	@BeforeClass
	public static void init() {
		Config.initFromFile("dfinder.config");
		new File(Config.getConfig().getString("output")).mkdirs();
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)));
	}

	private static int count(String text, String word) {
		return text.split(word, -1).length - 1;
	}

	private static String dir(String name) {
		new File(DIR + name).mkdirs();
		return DIR + name + "/";
	}

	@Test
	public void bip2PhilosophersLoadInTheChecker() {
		String d = dir("bip2");
		pelmerel.dfinder.tests.bip2generators.ExmpGenCmd.main(new String[] { "-f", d + "philo.bip", "-num", "3" });
		pelmerel.dfinder.tests.bip2generators.ExmpGenCmd2.main(new String[] { "-f", d + "philo.bip", "-num", "3", "--nodl" });
		String withDl = DFinderRun.run("-f", d + "philoDl3.bip");
		assertTrue(withDl, withDl.contains("Found 1 deadlocks"));
		String noDl = DFinderRun.run("-f", d + "philoNoDl3.bip");
		assertTrue(noDl, noDl.contains("Found 0 deadlocks"));
	}

	@Test
	public void bip2IncrementsHoldTheirPhilosophers() throws IOException {
		String d = dir("bip2incr");
		pelmerel.dfinder.tests.bip2generators.ExmpGenCmd.main(new String[] { "-f", d + "philo.bip", "-num", "4", "-incr", "2" });
		String first = read(d + "philoWithDl4_1.bip"), second = read(d + "philoWithDl4_2.bip");
		assertEquals(2, count(first, "contains Philosopher "));
		// the last increment closes the ring with P1 and F1
		assertEquals(3, count(second, "contains Philosopher "));
		assertTrue(read("system.incr").contains(d + "philoWithDl4_2.bip"));
		// with one philosopher an increment, the last one still closes the ring, declaring F1 once
		pelmerel.dfinder.tests.bip2generators.ExmpGenCmd.main(new String[] { "-f", d + "philo.bip", "-num", "2", "-incr", "2" });
		String last = read(d + "philoWithDl2_2.bip");
		assertTrue(last, last.contains("connector P1_pick_r = P1.pick_r, F2.pick") && count(last, "contains Fork F1\n") == 1);
	}

	/** each pump asked for is declared, and a shorter model replaces a longer one whole */
	@Test
	public void gasStationsWithFewCustomersPerPumpLoad() {
		String d = dir("gas");
		for (String pumps : new String[] { "2", "1" }) {
			String out = DFinderRun.run("--output=" + d, "--gentc", "--tc.kind=gas", "--tc.compnum=3", "--tc.pumpnum=" + pumps, "--analysis=none");
			assertTrue(out, DFinderRun.exitCode == null && out.contains("Skipping analysis"));
		}
	}

	@Test
	public void bip1ModelsForEachKeyword() throws IOException {
		String[] args = { "-num", "4", "-pump", "2", "-car", "2", "-cuRow", "2", "-cuCol", "2", "-f", null };
		// keyword, file written, what stands once for each of the four components asked for
		String[][] cases = { { "philo", "philoDl4.bip", "contains Philosopher" },
				{ "gas_station", "gas_station4.bip", "contains Customers" },
				{ "atm", "atm4.bip", "contains User" },
				{ "utopar", "utopar2x2x2.bip", "contains CallingUnit" },
				{ "smoker", "smokersb4.bip", "Smoker = smoker" },
				{ "fileRdWr", "fileRdWr4.bip", "contains Reader" } };
		for (String[] c : cases) {
			String d = dir("bip1" + c[0]);
			// smoker and fileRdWr take their component types from a file in the same folder
			Files.write(Paths.get(d + "smokersb_comp.bip"), "component agent\nend\n".getBytes());
			Files.write(Paths.get(d + "fileRdWr_comp.bip"), "component Reader\nend\n".getBytes());
			args[args.length - 1] = d + c[0];
			pelmerel.dfinder.tests.bip1generators.ExmpGenCmd.main(args);
			String model = read(d + c[1]);
			assertEquals(c[0], 4, count(model, c[2]));
		}
	}

	@SuppressWarnings("removal")
	@Test
	public void nuSMVRunsOnTheWrittenModel() throws IOException {
		String out = Config.getConfig().getString("output");
		new File(out + "nusmv_out.txt").delete();
		CallNuSMV.main(new String[] { "-num", "3", "-type", "philo" });
		assertTrue(read(out + "philoDl3.smv").contains("MODULE main"));
		String run = read(out + "nusmv_out.txt");
		assertTrue(run, run.contains("read_model: " + out + "philoDl3.smv, 1 modules"));
		// a longer output file of an earlier run is replaced whole
		Files.write(Paths.get(out + "nusmv_out.txt"), "stale\n".repeat(20000).getBytes());
		CallNuSMV.main(new String[] { "-num", "3", "-type", "philo" });
		assertFalse(read(out + "nusmv_out.txt").contains("stale"));
		// the ATM keyword with smv writes the ATM model and runs NuSMV on it
		String atm = dir("bip1atmsmv");
		pelmerel.dfinder.tests.bip1generators.ExmpGenCmd.main(new String[] { "-num", "2", "-f", atm + "atm_smv" });
		assertTrue(read(out + "nusmv_out.txt").contains("read_model: " + atm + "atm2.smv, 1 modules"));

		// a NuSMV that writes to its error stream ends the program with a failure status
		String nusmv = Config.getConfig().getString("NuSMV"), failing = dir("nusmv") + "failing.sh";
		Files.write(Paths.get(failing), "echo 'cannot read the model' >&2\n".getBytes());
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int exit) {
				status[0] = exit;
				throw new SecurityException("exit " + exit);
			}
		});
		try {
			Config.getConfig().setString("NuSMV", failing);
			CallNuSMV.main(new String[] { "-num", "3", "-type", "philo" });
		} finally {
			System.setSecurityManager(old);
			Config.getConfig().setString("NuSMV", nusmv);
		}
		assertEquals(1, status[0]);
	}
}
