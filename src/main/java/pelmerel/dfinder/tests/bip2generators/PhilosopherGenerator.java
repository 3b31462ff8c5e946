/*
 * Generates dining-philosopher benchmark models as text files: BIP models (whole-system and split
 * into increments), SMV models, a Promela model for SPIN, and increment listing files. Each
 * generator builds the text in a String, deletes any old file at the target name, opens a
 * RandomAccessFile in rw mode and writes with writeBytes, usually flushing after each philosopher
 * so the buffer stays small. Throughout, philosopher i takes fork i as its first or left fork and
 * fork i-1 as its second, while philosopher 1 closes the ring with fork compNum; hasDeadlock
 * decides whether philosopher 1 keeps that order or takes its forks in reverse. The SMV generators
 * share genUnchangedComp, which writes frame conditions straight to the open file, so pending text
 * must be flushed before each call.
 */
package pelmerel.dfinder.tests.bip2generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

/**
 * Serves both as a JUnit test class, whose single test writes one model, and as a plain generator;
 * it has no fields, so each call works only from its arguments and the configuration.
 */
public class PhilosopherGenerator {

	/**
	 * Generates the deadlocking five-philosopher BIP model into the bip2/philo folder under the
	 * configured examples directory.
	 */
	@Test
	public final void genPhilo() throws IOException {

		// The examples value is concatenated directly, so it must end with a path separator for
		// bip2/philo to sit beneath it.
		String path = Config.getConfig().getString("examples") + "bip2/philo";

		int compNum = 5; 	// number of components
		int incrNum = 5; 	// number of increments per file
		boolean hasDeadlock = true;

		PhilosopherGenerator philo = new PhilosopherGenerator();

		// genPhiloForGlobal returns null when writing fails, and this then prints Generated null.
		String inFile = philo.genPhiloForGlobal(compNum, path, hasDeadlock);

		System.out.println("Generated " + inFile);
	}

	/**
	 * Philosopher type with a think self-loop and a four-place cycle: pick_l takes the first fork,
	 * pick_r the second, eat moves to FINISH and put returns to THINKING, so both forks are
	 * released in one step.
	 */
	private String genPhiloComp() {
		String str = "";

		str += "atomic type Philosopher\n" + "\texport port Port think\n"
				+ "\texport port Port eat\n" + "\texport port Port pick_l\n"
				+ "\texport port Port pick_r\n" + "\texport port Port put\n"
				+ "\tplace THINKING, HAS_ONE_FORK, HAS_TWO_FORK, FINISH\n"
				+ "\t\tinitial to THINKING\n" + "\t\ton think\n"
				+ "\t\t\tfrom THINKING to THINKING\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom THINKING to HAS_ONE_FORK\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom HAS_ONE_FORK to HAS_TWO_FORK\n" + "\t\ton eat\n"
				+ "\t\t\tfrom HAS_TWO_FORK to FINISH\n" + "\t\ton put\n"
				+ "\t\t\tfrom FINISH to THINKING\n" + "end\n\n";

		return str;
	}

	/**
	 * Fork alternates FREE and USED; since pick and put are its only transitions, a fork cannot be
	 * picked twice before it is put back.
	 */
	private String genForkComp() {
		String str = "";

		str += "atomic type Fork\n" + "\texport port Port pick\n"
				+ "\texport port Port put\n" + "\tplace FREE, USED\n"
				+ "\t\tinitial to FREE\n" + "\t\ton pick\n"
				+ "\t\t\tfrom FREE to USED\n" + "\t\ton put\n"
				+ "\t\t\tfrom USED to FREE\n" + "end\n\n";

		return str;
	}

	/**
	 * Same as the Philosopher type but named Philosopher1 and with pick_r firing from THINKING and
	 * pick_l from HAS_ONE_FORK, so a philosopher of this type grabs its forks in the opposite
	 * order.
	 */
	private String genReversePhiloComp() {
		String str = "";
		str += "atomic type Philosopher1\n" + "\texport port Port think\n"
				+ "\texport port Port eat\n" + "\texport port Port pick_l\n"
				+ "\texport port Port pick_r\n" + "\texport port Port put\n"
				+ "\tplace THINKING, HAS_ONE_FORK, HAS_TWO_FORK, FINISH\n"
				+ "\t\tinitial to THINKING\n" + "\t\ton think\n"
				+ "\t\t\tfrom THINKING to THINKING\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom THINKING to HAS_ONE_FORK\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom HAS_ONE_FORK to HAS_TWO_FORK\n" + "\t\ton eat\n"
				+ "\t\t\tfrom HAS_TWO_FORK to FINISH\n" + "\t\ton put\n"
				+ "\t\t\tfrom FINISH to THINKING\n" + "end\n\n";

		return str;
	}

	/**
	 * Writes a .incr file with one line per increment listing that increment's component names,
	 * and returns its name. Components are split into incrNum blocks of compNum / incrNum
	 * philosophers, the last block taking the remainder; each line starts with the fork shared
	 * with the previous block (fork compNum for the first), so the ring links across lines.
	 * Example: compNum 7, incrNum 3 gives size 2, file philo3x2.incr and lines F7 P1 F1 P2 F2,
	 * then F2 P3 F3 P4 F4, then F4 P5 F5 P6 F6 P7 F7.
	 */
	public String genIncrementFile(String path, int incrNum, int compNum)
			throws IOException {

		// incrNum must be positive, since zero throws ArithmeticException here; when incrNum
		// exceeds compNum the size is 0 and every block but the last lists only its leading fork.
		int compPerIncr = compNum / incrNum;
		String incrFileName = path + "/philo" + incrNum + "x" + compPerIncr
				+ ".incr";
		// createFile yields null if opening fails, and the writeBytes call below then throws
		// NullPointerException instead of IOException.
		RandomAccessFile incrFile = createFile(incrFileName);
		int from = 0, to = 0;

		for (int incrIndex = 0; incrIndex < incrNum; incrIndex++) {
			// first and last components of the current bounded interval
			from = incrIndex * compPerIncr + 1;
			// Only the last block runs to compNum, absorbing what the integer division dropped.
			if (incrIndex < incrNum - 1) {
				to = (incrIndex + 1) * compPerIncr;
			} else {
				to = compNum;
			}
			String incrSet = "";
			// the first increment starts with the last fork
			if (incrIndex == 0) {
				incrSet = "F" + compNum + " ";
			} 
			else {
				// other increments start with the last fork of the
				// previous increment
				incrSet = "F" + (from - 1) + " ";
			}

			for (int i = from; i <= to; i++) {
				String pstr = "P" + i;
				String fstr = "F" + i;
				incrSet = incrSet + pstr + " " + fstr + " ";
			}

			// Each line keeps a trailing space before its newline.
			incrFile.writeBytes(incrSet + "\n");
		}

		incrFile.close();
		System.out.println("Generated " + incrFileName);
		return incrFileName;
	}

	/**
	 * Deletes any existing file first because opening in rw mode keeps old content, and a shorter
	 * new file would otherwise leave stale bytes at its end. Errors are printed and give null, so
	 * callers cannot assume a usable file.
	 */
	private RandomAccessFile createFile(String file) {
		if (fileExists(file)) {
			delFile(file);
		}

		RandomAccessFile newFile = null;
		try {
			newFile = new RandomAccessFile(file, "rw");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newFile;
	}

	private boolean fileExists(String file) {
		File f = new File(file);
		return f.exists();
	}

	/**
	 * The boolean result of delete is ignored; if deletion fails, the rw open reuses the file and
	 * writes from offset 0.
	 */
	private void delFile(String file) {
		File f = new File(file);
		f.delete();
	}

	// generates a philosophers .bip file with the number of components
	// specified by the input
	public String genPhiloForGlobal(int compNum, String path, boolean hasDeadlock) {
		try {

			int i;
			String str = "";
			
			// The file is named philoDl<n>.bip or philoNoDl<n>.bip inside path; genPhiloForGlobal2
			// uses the same names, so the two overwrite each other in one directory.
			String name = hasDeadlock ? "philoDl" :  "philoNoDl";
			
			
			// Path Erase
			File f = new File(path + "/" + name + compNum +".bip");
			// Deleting first matters because RandomAccessFile in rw mode does not truncate an
			// existing file.
			f.delete();
			// Initialize the path and create the .bip file
			String fileName = path + "/" + name + compNum + ".bip";
			RandomAccessFile philo = new RandomAccessFile(fileName, "rw");

			str += "model DiningPhilosopher\n\n";
			str += genPhiloComp();
			str += genForkComp();
			// Philosopher1 is declared only when P1 needs it, so the deadlock model carries just
			// Philosopher and Fork.
			if (!hasDeadlock) {
				str += genReversePhiloComp();
			}
			str += "connector type rendezvous2(Port p1, Port p2)\n"
					+ "\tdefine [ p1 p2 ]\nend\n\n";
			str += "connector type rendezvous3(Port p1, Port p2, Port p3)\n"
					+ "\tdefine [ p1 p2 p3 ]\nend\n\n";
			// single wraps one port and serves the think and eat connectors, which involve no
			// fork.
			str += "connector type single(Port p1)\n" + "\tdefine [ p1 ]\nend\n\n";
			str += "compound type Philos\n";

			// Generate components
			if (hasDeadlock) {	// Generating components with deadlock
				// Only P1 differs between the two variants; as Philosopher1 it takes fork compNum
				// before F1, which breaks the circular wait.
				str += "\tcomponent Philosopher P1\n" + "\tcomponent Fork F1\n";
			} else {			// Generating components without deadlock
				str += "\tcomponent Philosopher1 P1\n" + "\tcomponent Fork F1\n";
			}
			// For compNum 1 this loop adds nothing, and P1's pick_l and pick_r both target F1.
			for (i = 2; i <= compNum; i++) {
				str += "\tcomponent Philosopher P" + i + "\n"
						+ "\tcomponent Fork F" + i + "\n";
			}

			// Adding connectors while writing into the file
			str += "\n\tconnector single P1_think(P1.think)\n"
					+ "\tconnector single P1_eat(P1.eat)\n"
					+ "\tconnector rendezvous2 P1_pick_l(P1.pick_l, F1.pick)\n"
					+ "\tconnector rendezvous2 P1_pick_r(P1.pick_r, F" + compNum + ".pick)\n"
					+ "\tconnector rendezvous3 P1_put(P1.put, F1.put, F"	+ compNum + ".put)\n\n";
			// P1's connectors go out with the header because its right fork is F<compNum>, which
			// the loop's i - 1 never yields; for 5 philosophers P1_pick_r joins P1.pick_r with
			// F5.pick.
			philo.writeBytes(str);

			str = "";
			i = 2;
			// from 2 to compNum :
			while (i <= compNum) {
				// Philosopher i picks Fi on pick_l and F(i-1) on pick_r, and put releases both in
				// one three-way rendezvous; for i = 3 that is F3 and F2.
				str += "\tconnector single P" + i + "_think(P" + i
						+ ".think)\n" + "\tconnector single P" + i + "_eat(P"
						+ i + ".eat)\n" + "\tconnector rendezvous2 P" + i
						+ "_pick_l(P" + i + ".pick_l, F" + i + ".pick)\n"
						+ "\tconnector rendezvous2 P" + i + "_pick_r(P" + i
						+ ".pick_r, F" + (i - 1) + ".pick)\n"
						+ "\tconnector rendezvous3 P" + i + "_put(P" + i
						+ ".put, F" + i + ".put, F" + (i - 1) + ".put)\n\n";

				// Writing per philosopher keeps the buffer to one block instead of letting it grow
				// with compNum.
				philo.writeBytes(str);

				str = "";
				i++;
			}

			str += "end\n\n";

			// The compound type is instantiated once as diningPhi to form the model's root
			// component.
			str += "component Philos diningPhi\n\n";

			str += "end";

			philo.writeBytes(str);
			philo.close();
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return null;
		}
	}

	// generates the atomic type of a philosopher that has less places than
	// the normal philosopher
	private String genPhiloComp2() {
		// THINKING goes to HAS_ONE_FORK, then HAS_TWO_FORK, and put returns straight to THINKING;
		// with no think or eat ports, models built from it need only rendezvous connectors.
		String str = "";
		str += "atomic type Philosopher\n" + "\texport port Port pick_l\n"
				+ "\texport port Port pick_r\n" + "\texport port Port put\n"
				+ "\tplace THINKING, HAS_ONE_FORK, HAS_TWO_FORK\n"
				+ "\t\tinitial to THINKING\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom THINKING to HAS_ONE_FORK\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom HAS_ONE_FORK to HAS_TWO_FORK\n" + "\t\ton put\n"
				+ "\t\t\tfrom HAS_TWO_FORK to THINKING\n" + "end\n\n";
		return str;
	}

	// generates confused philosophers
	// a philosopher has confused behaviours
	private String genConfusedPhilo() {
		// Besides the normal cycle, pick_r from HAS_ONE_FORK may return to THINKING and put from
		// HAS_TWO_FORK may lead to C1, both guarded by confuse; from C1, pick_r reaches C2 and
		// pick_l brings it back to HAS_TWO_FORK.
		String str = "";

		str += "atomic type ConfusedPhilosopher\n" + "\texport port Port pick_l\n"
				+ "\texport port Port pick_r\n" + "\texport port Port put\n"
				+ "\tdata boolean confuse"
				+ "\tplace THINKING, HAS_ONE_FORK, HAS_TWO_FORK, C1, C2\n"
				+ "\t\tinitial to THINKING\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom THINKING to HAS_ONE_FORK\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom HAS_ONE_FORK to HAS_TWO_FORK\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom HAS_ONE_FORK to THINKING\n" + "\t\t\tprovided confuse\n"
				+ "\t\ton put\n" + "\t\t\tfrom HAS_TWO_FORK to C1\n"
				+ "\t\t\tprovided confuse\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom C1 to C2\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom C2 to HAS_TWO_FORK\n" + "\t\ton put\n"
				+ "\t\t\tfrom HAS_TWO_FORK to THINKING\n" + "end\n\n";

		return str;
	}

	private String genForkComp2() {
		// Produces the same Fork type text as genForkComp.
		String str = "";
		str += "atomic type Fork\n" + "\texport port Port pick\n"
				+ "\texport port Port put\n" + "\tplace FREE, USED\n"
				+ "\t\tinitial to FREE\n" + "\t\ton pick\n"
				+ "\t\t\tfrom FREE to USED\n" + "\t\ton put\n"
				+ "\t\t\tfrom USED to FREE\n" + "end\n\n";

		return str;
	}

	private String genReversePhiloComp2() {
		// Three-place counterpart of genReversePhiloComp: pick_r first, then pick_l, then put back
		// to THINKING.
		String str = "";
		str += "atomic type Philosopher1\n" + "\texport port Port pick_l\n"
				+ "\texport port Port pick_r\n" + "\texport port Port put\n"
				+ "\tplace THINKING, HAS_ONE_FORK, HAS_TWO_FORK\n"
				+ "\t\tinitial to THINKING\n" + "\t\ton pick_r\n"
				+ "\t\t\tfrom THINKING to HAS_ONE_FORK\n" + "\t\ton pick_l\n"
				+ "\t\t\tfrom HAS_ONE_FORK to HAS_TWO_FORK\n" + "\t\ton put\n"
				+ "\t\t\tfrom HAS_TWO_FORK to THINKING\n" + "end\n\n";

		return str;
	}

	/**
	 * Writes ConfPhiloDl<n>.bip or ConfPhiloNoDl<n>.bip from the three-place types, with P2 to
	 * P(confusednum+1) as ConfusedPhilosopher and the rest as Philosopher, while P1 follows
	 * hasDeadlock. Example: compNum 5, confusednum 2 makes P2 and P3 confused and P4, P5 normal.
	 * Returns the path, or null if writing fails.
	 */
	public String genConfusedPhiloForGlobal2(int compNum, String path, boolean hasDeadlock,
			int confusednum) {
		try {
			int i;
			String str = "";

			String name = hasDeadlock ? "ConfPhiloDl" :  "ConfPhiloNoDl";
			
			File f = new File(path + "/" + name + compNum +".bip");
			f.delete();
			String fileName = path + "/" + name + compNum + ".bip";
			RandomAccessFile philo = new RandomAccessFile(fileName, "rw");

			str += "model DiningPhilosopher\n\n";
			str += genPhiloComp2();
			str += genForkComp2();
			str += genConfusedPhilo();
			if (!hasDeadlock) {
				str += genReversePhiloComp2();
			}
			str += "connector type rendezvous2(Port p1, Port p2)\n"
					+ "\tdefine [ p1 p2 ]\nend\n\n";
			str += "connector type rendezvous3(Port p1, Port p2, Port p3)\n"
					+ "\tdefine [ p1 p2 p3 ]\nend\n\n";

			// No single connector type is declared because the three-place types have no think or
			// eat ports.
			str += "compound type Philos\n";

			if (hasDeadlock) {
				str += "\tcomponent Philosopher P1\n" + "\tcomponent Fork F1\n";
			} else {
				str += "\tcomponent Philosopher1 P1\n" + "\tcomponent Fork F1\n";
			}
			for (i = 2; i <= (confusednum + 1); i++) {
				str += "\tcomponent ConfusedPhilosopher P" + i + "\n"
						+ "\tcomponent Fork F" + i + "\n";
			}
			// Continues from the index where the confused loop stopped, so each index from 2 to
			// compNum gets exactly one philosopher when confusednum + 1 does not exceed compNum.
			for (; i <= compNum; i++) {
				str += "\tcomponent Philosopher P" + i + "\n"
						+ "\tcomponent Fork F" + i + "\n";
			}

			str += "\tconnector rendezvous2 P1_pick_l(P1.pick_l, F1.pick)\n"
					+ "\tconnector rendezvous2 P1_pick_r(P1.pick_r, F" + compNum
					+ ".pick)\n" + "\tconnector rendezvous3 P1_put(P1.put, F1.put, F"
					+ compNum + ".put)\n\n";
			philo.writeBytes(str);
			str = "";

			i = 2;
			// from 2 to compNum :
			while (i <= compNum) {
				// Confused and normal philosophers are wired alike, since both types expose
				// pick_l, pick_r and put; only the component type decides behaviour.
				str += "\tconnector rendezvous2 P" + i + "_pick_l(P" + i
						+ ".pick_l, F" + i + ".pick)\n" + "\tconnector rendezvous2 P"
						+ i + "_pick_r(P" + i + ".pick_r, F" + (i - 1)
						+ ".pick)\n" + "\tconnector rendezvous3 P" + i + "_put(P" + i
						+ ".put, F" + i + ".put, F" + (i - 1) + ".put)\n\n";

				philo.writeBytes(str);

				str = "";
				i++;
			}

			str += "end\n\n";

			str += "component Philos diningPhi\n\n";

			str += "end";

			philo.writeBytes(str);
			philo.close();
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Three-place version of genPhiloForGlobal: same file names, components and fork wiring, but
	 * without think and eat ports, their connectors, or the single connector type.
	 */
	public String genPhiloForGlobal2(int compNum, String path, boolean hasDeadlock) {
		try {
			int i;
			String str = "";

			String name = hasDeadlock ? "philoDl" :  "philoNoDl";
			
			File f = new File(path + "/" + name + compNum +".bip");
			f.delete();
			String fileName = path + "/" + name + compNum + ".bip";			
			RandomAccessFile philo = new RandomAccessFile(fileName, "rw");

			str += "model DiningPhilosopher\n\n";
			str += genPhiloComp2();
			str += genForkComp2();
			if (!hasDeadlock) {
				str += genReversePhiloComp2();
			}
			str += "connector type rendezvous2(Port p1, Port p2)\n"
					+ "\tdefine [ p1 p2 ]\nend\n\n";
			str += "connector type rendezvous3(Port p1, Port p2, Port p3)\n"
					+ "\tdefine [ p1 p2 p3 ]\nend\n\n";
			str += "compound type Philos\n";

			if (hasDeadlock) {
				str += "\tcomponent Philosopher P1\n" + "\tcomponent Fork F1\n";
			} else {
				str += "\tcomponent Philosopher1 P1\n" + "\tcomponent Fork F1\n";
			}
			for (i = 2; i <= compNum; i++) {
				str += "\tcomponent Philosopher P" + i + "\n"
						+ "\tcomponent Fork F" + i + "\n";
			}

			str += "\tconnector rendezvous2 P1_pick_l(P1.pick_l, F1.pick)\n"
					+ "\tconnector rendezvous2 P1_pick_r(P1.pick_r, F" + compNum
					+ ".pick)\n" + "\tconnector rendezvous3 P1_put(P1.put, F1.put, F"
					+ compNum + ".put)\n\n";

			philo.writeBytes(str);

			str = "";

			i = 2;
			// from 2 to compNum :
			while (i <= compNum) {
				str += "\tconnector rendezvous2 P" + i + "_pick_l(P" + i
						+ ".pick_l, F" + i + ".pick)\n" + "\tconnector rendezvous2 P"
						+ i + "_pick_r(P" + i + ".pick_r, F" + (i - 1)
						+ ".pick)\n" + "\tconnector rendezvous3 P" + i + "_put(P" + i
						+ ".put, F" + i + ".put, F" + (i - 1) + ".put)\n\n";

				philo.writeBytes(str);

				str = "";
				i++;
			}

			str += "end\n\n";

			str += "component Philos diningPhi\n\n";

			str += "end";

			philo.writeBytes(str);
			philo.close();
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return null;
		}
	}

	// generate an SMV file for the philosophers with two tasks (phil_task and
	// folk_task) per philosopher, the philosopher having four states
	public String genPhiloForSmv(String path, int compNum, boolean hasDeadlock) {
		// path is joined without a separator, so it must end with one; path out/ with 3
		// deadlocking philosophers gives out/philoDl3.smv.
		String fileName = path + (hasDeadlock ? "philoDl" :  "philoNoDl") + compNum + ".smv";

		try {
			File f = new File(fileName);
			f.delete();
			RandomAccessFile smv = new RandomAccessFile(fileName, "rw");

			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			// State encoding used below: a philosopher goes s1 to s2 taking its first fork, s2 to
			// s3 taking its second, s3 to s4 with no fork, and s4 to s1 releasing both; a fork is
			// s1 when free and s2 when held.
			for (int i = 1; i <= compNum; i++) {
				str += "\tphil_task__" + i + " : {s1, s2, s3, s4};\n";
				str += "\tfolk_task__" + i + " : {s1, s2};\n";
			}
			str += "\nINIT\n";
			str += "\t(\n";
			// The INIT conjunction puts every fork and philosopher in s1, with & only between
			// entries.
			for (int i = 1; i <= compNum; i++) {
				str += "\t(folk_task__" + i + " = s1)\n";
				str += "\t&\n";
				str += "\t(phil_task__" + i + " = s1)\n";
				if (i < compNum) {
					str += "\t&\n";
				}
			}
			str += "\t)\n";
			smv.writeBytes(str);

			str = "";
			// TRANS is one disjunction: each transition is a parenthesised conjunction followed by
			// |, and only the last entry of the final release group omits the | before the closing
			// );.
			str += "\nTRANS (\n";
			smv.writeBytes(str);

			// phil 1
			str = "";

			// With hasDeadlock, philosopher 1 takes fork 1 then fork compNum like the others;
			// otherwise it takes fork compNum first, giving the asymmetric order.
			if (hasDeadlock) {
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				smv.writeBytes(str);

				str = "";
				// genUnchangedComp writes straight to the file, so the guard text must be written
				// before it and the closing ) and | are collected in str afterwards; here only
				// philosopher 1 and fork 1 may change.
				genUnchangedComp(smv, compNum, 1, 1, 1);
				str += "\t)\n";
				str += "\t|\n";

				str += "\t(\n";
				str += "\t\t(phil_task__1 = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + compNum + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + compNum + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				// Passing compNum twice frees only fork compNum besides philosopher 1.
				genUnchangedComp(smv, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";

				smv.writeBytes(str);

				str = "";
			} else {
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + compNum + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + compNum + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";
				smv.writeBytes(str);

				str = "";
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, 1, 1);
				str += "\t)\n";
				str += "\t|\n";
				smv.writeBytes(str);

				str = "";
			}

			// phil 2 -> phil compNum
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + i + ") = s2)\n";
				// The ) and | left from the previous disjunct lead this write, so text reaches the
				// file in order even though genUnchangedComp writes in between.
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, i, i, i);
				str += "\t)\n";
				str += "\t|\n";
			}
			// Flushes the ) and | left after the loop's last philosopher.
			smv.writeBytes(str);

			str = "";
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + (i - 1) + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + (i - 1) + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				// Philosopher i's second fork is fork i-1, so for i = 2 fork 1 changes.
				genUnchangedComp(smv, compNum, i, i - 1, i - 1);
				str += "\t)\n";
				str += "\t|\n";
			}
			smv.writeBytes(str);

			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s4)\n";
				smv.writeBytes(str);

				str = "";
				// -1 matches no fork index, so every fork stays unchanged during the fork-free s3
				// to s4 step.
				genUnchangedComp(smv, compNum, i, -1, -1);
				str += "\t)\n";
				str += "\t|\n";
			}
			smv.writeBytes(str);

			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				if (i == 1) {
					str += "\t\t(phil_task__" + i + " = s4)\n";
					str += "\t\t&\n";
					str += "\t\t(next(phil_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + compNum + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + compNum + ") = s1)\n";
					smv.writeBytes(str);

					str = "";
					// Philosopher 1 releases forks 1 and compNum together; for compNum 4, forks 1
					// and 4 go from s2 to s1.
					genUnchangedComp(smv, compNum, 1, 1, compNum);
				} else {
					str += "\t\t(phil_task__" + i + " = s4)\n";
					str += "\t\t&\n";
					str += "\t\t(next(phil_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + (i - 1) + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + (i - 1) + ") = s1)\n";
					smv.writeBytes(str);

					str = "";
					genUnchangedComp(smv, compNum, i, i - 1, i);
				}
				str += "\t)\n";
				// Leaving out | after the last disjunct keeps the expression well formed before
				// );.
				if (i < compNum) {
					str += "\t|\n";
				}
			}

			str += ");\n";

			smv.writeBytes(str);

			smv.close();
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return fileName;
	}

	// generate an SMV file for the philosophers where a philosopher
	// has three states
	public String genPhiloForSmv2(String path, int compNum, boolean hasDeadlock) {

		// Same structure as genPhiloForSmv without the fork-free step: s1 to s2 and s2 to s3 take
		// forks and s3 to s1 releases both; files are named philoDl2_<n>.smv or
		// philoNoDl2_<n>.smv.
		String fileName = path + (hasDeadlock ? "philoDl2_" : "philoNoDl2_") + compNum + ".smv";

		try {
			File f = new File(fileName);
			f.delete();
			RandomAccessFile smv = new RandomAccessFile(fileName, "rw");

			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\tphil_task__" + i + " : {s1, s2, s3};\n";
				str += "\tfolk_task__" + i + " : {s1, s2};\n";
			}
			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(folk_task__" + i + " = s1)\n";
				str += "\t&\n";
				str += "\t(phil_task__" + i + " = s1)\n";
				if (i < compNum) {
					str += "\t&\n";
				}
			}
			str += "\t)\n";
			smv.writeBytes(str);

			str = "";
			str += "\nTRANS (\n";
			smv.writeBytes(str);

			// phil 1
			str = "";

			// Fork order for philosopher 1 follows hasDeadlock exactly as in genPhiloForSmv.
			if (hasDeadlock) {
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, 1, 1);
				str += "\t)\n";
				str += "\t|\n";

				str += "\t(\n";
				str += "\t\t(phil_task__1 = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + compNum + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + compNum + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";

				smv.writeBytes(str);

				str = "";
			} else {
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + compNum + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + compNum + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";
				smv.writeBytes(str);

				str = "";
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, 1, 1, 1);
				str += "\t)\n";
				str += "\t|\n";
				smv.writeBytes(str);

				str = "";
			}

			// phil 2 -> phil compNum
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + i + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, i, i, i);
				str += "\t)\n";
				str += "\t|\n";
			}
			smv.writeBytes(str);

			str = "";
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + (i - 1) + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + (i - 1) + ") = s2)\n";
				smv.writeBytes(str);

				str = "";
				genUnchangedComp(smv, compNum, i, i - 1, i - 1);
				str += "\t)\n";
				str += "\t|\n";
			}
			smv.writeBytes(str);

			// phil -> think
			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				if (i == 1) {
					str += "\t\t(phil_task__" + i + " = s3)\n";
					str += "\t\t&\n";
					str += "\t\t(next(phil_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + compNum + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + compNum + ") = s1)\n";
					smv.writeBytes(str);

					str = "";
					// Releasing from s3 frees fork 1 and fork compNum in one step.
					genUnchangedComp(smv, compNum, 1, 1, compNum);
				} else {
					str += "\t\t(phil_task__" + i + " = s3)\n";
					str += "\t\t&\n";
					str += "\t\t(next(phil_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + (i - 1) + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + (i - 1) + ") = s1)\n";
					smv.writeBytes(str);

					str = "";
					genUnchangedComp(smv, compNum, i, i - 1, i);
				}
				str += "\t)\n";
				if (i < compNum) {
					str += "\t|\n";
				}
			}

			str += ");\n";

			smv.writeBytes(str);

			smv.close();
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return fileName;
	}

	// generate an SMV file for confused philosophers
	public String genConfusedPhiloForSmv(String path, int compNum) {

		// There is no hasDeadlock choice: philosopher 1 takes fork 1 first like the others, and
		// the file is confusedPhilo<n>.smv placed directly after path.
		String fileName = path + "confusedPhilo" + compNum + ".smv";

		try {
			File f = new File(fileName);
			f.delete();
			RandomAccessFile rdWr = new RandomAccessFile(fileName, "rw");

			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\tphil_task__" + i
						+ " : {thinking, one_fork, two_fork, eating, C1, C2};\n";
				str += "\tfolk_task__" + i + " : {free, used};\n";
				// confused__i appears in neither INIT nor the unchanged constraints, so the model
				// checker may pick its value freely in every state.
				str += "\tconfused__" + i + " : boolean;\n";
			}

			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(folk_task__" + i + " = free)\n";
				str += "\t&\n";
				str += "\t(phil_task__" + i + " = thinking)\n";
				if (i < compNum) {
					str += "\t&\n";
				}
			}
			str += "\t)\n";

			rdWr.writeBytes(str);

			str = "";
			// str now holds the TRANS header, and the first writeBytes in the loop emits it
			// together with the first disjunct.
			str += "\nTRANS (\n";

			// philosopher thinking -> thinking
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = thinking)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = thinking)\n";
				rdWr.writeBytes(str);

				str = "";
				// The thinking self-loop changes no fork, so -1 keeps every fork fixed.
				genUnchangedComp(rdWr, compNum, i, -1, -1);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);

			// first philosopher from thinking -> get left fork
			str = "";
			str += "\t(\n";
			str += "\t\t(phil_task__1 = thinking)\n";
			str += "\t\t&\n";
			str += "\t\t(next(phil_task__1) = one_fork)\n";
			str += "\t\t&\n";
			str += "\t\t(folk_task__1 = free)\n";
			str += "\t\t&\n";
			str += "\t\t(next(folk_task__1) = used)\n";
			rdWr.writeBytes(str);

			str = "";
			genUnchangedComp(rdWr, compNum, 1, 1, 1);
			str += "\t)\n";
			str += "\t|\n";

			// first philosopher from c2 -> get left fork
			// -> has two fork
			str += "\t(\n";
			str += "\t\t(phil_task__1 = C2)\n";
			str += "\t\t&\n";
			str += "\t\t(next(phil_task__1) = two_fork)\n";
			str += "\t\t&\n";
			str += "\t\t(folk_task__1 = free)\n";
			str += "\t\t&\n";
			str += "\t\t(next(folk_task__1) = used)\n";
			rdWr.writeBytes(str);

			str = "";
			genUnchangedComp(rdWr, compNum, 1, 1, 1);
			str += "\t)\n";
			str += "\t|\n";

			// first philosopher from one_fork -> get right fork
			// confused__1: back to thinking, otherwise two_fork
			str += "\t(\n";
			str += "\t\t(phil_task__1 = one_fork)\n";
			str += "\t\t&\n";
			// When confused__1 holds, the philosopher may drop back to thinking instead of
			// two_fork, yet fork compNum is marked used in both cases.
			str += "\t\t((confused__1 & next(phil_task__1) = thinking) | (next(phil_task__1) = two_fork))\n";
			str += "\t\t&\n";
			str += "\t\t(folk_task__" + compNum + " = free)\n";
			str += "\t\t&\n";
			str += "\t\t(next(folk_task__" + compNum + ") = used)\n";
			rdWr.writeBytes(str);

			str = "";
			genUnchangedComp(rdWr, compNum, 1, compNum, compNum);
			str += "\t)\n";
			str += "\t|\n";

			// first philosopher from c1 -> get right fork -> c2
			str += "\t(\n";
			// C1 and C2 form a detour in which the right fork is taken before the left one.
			str += "\t\t(phil_task__1 = C1)\n";
			str += "\t\t&\n";
			str += "\t\t(next(phil_task__1) = C2)\n";
			str += "\t\t&\n";
			str += "\t\t(folk_task__" + compNum + " = free)\n";
			str += "\t\t&\n";
			str += "\t\t(next(folk_task__" + compNum + ") = used)\n";
			rdWr.writeBytes(str);

			str = "";
			genUnchangedComp(rdWr, compNum, 1, compNum, compNum);
			str += "\t)\n";
			str += "\t|\n";
			rdWr.writeBytes(str);

			// philosopher from thinking -> one_fork
			// get left fork
			str = "";
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = thinking)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = one_fork)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + i + " = free)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + i + ") = used)\n";
				rdWr.writeBytes(str);

				str = "";
				genUnchangedComp(rdWr, compNum, i, i, i);
				str += "\t)\n";
				str += "\t|\n";

				// from C2 -> get left fork -> two_fork
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = C2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = two_fork)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + i + " = free)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + i + ") = used)\n";
				rdWr.writeBytes(str);

				str = "";
				genUnchangedComp(rdWr, compNum, i, i, i);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);

			// philosopher from one_fork -> two_fork
			// get right fork
			str = "";
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = one_fork)\n";
				str += "\t\t&\n";
				// Same choice as for philosopher 1, with fork i-1 as the right fork.
				str += "\t\t((confused__" + i + " & next(phil_task__" + i
						+ ") = thinking) | (next(phil_task__" + i + ") = two_fork))\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + (i - 1) + " = free)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + (i - 1) + ") = used)\n";
				rdWr.writeBytes(str);

				str = "";
				genUnchangedComp(rdWr, compNum, i, i - 1, i - 1);
				str += "\t)\n";
				str += "\t|\n";

				// from C1 -> get right fork -> C2
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = C1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = C2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + (i - 1) + " = free)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + (i - 1) + ") = used)\n";
				rdWr.writeBytes(str);

				str = "";
				genUnchangedComp(rdWr, compNum, i, i - 1, i - 1);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);

			// philosopher from two_fork -> eating
			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = two_fork)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = eating)\n";
				rdWr.writeBytes(str);

				str = "";
				// The two_fork to eating step touches no fork.
				genUnchangedComp(rdWr, compNum, i, -1, -1);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);

			// philosopher from eating -> thinking | C1
			// release two forks
			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				if (i == 1) {
					str += "\t\t(phil_task__" + i + " = eating)\n";
					str += "\t\t&\n";
					// When confused, releasing both forks may lead to C1 instead of thinking.
					str += "\t\t((confused__" + i + " & next(phil_task__" + i
							+ ") = C1) | (next(phil_task__" + i + ") = thinking))\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = used)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = free)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + compNum + " = used)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + compNum + ") = free)\n";
					rdWr.writeBytes(str);

					str = "";
					genUnchangedComp(rdWr, compNum, 1, 1, compNum);
				} else {
					str += "\t\t(phil_task__" + i + " = eating)\n";
					str += "\t\t&\n";
					str += "\t\t((confused__" + i + " & next(phil_task__" + i
							+ ") = C1) | (next(phil_task__" + i + ") = thinking))\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + i + " = used)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + i + ") = free)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + (i - 1) + " = used)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + (i - 1) + ") = free)\n";
					rdWr.writeBytes(str);

					str = "";
					genUnchangedComp(rdWr, compNum, i, i - 1, i);
				}
				str += "\t)\n";
				if (i < compNum) {
					str += "\t|\n";
				}
			}

			str += ");\n";
			rdWr.writeBytes(str);

			rdWr.close();

			System.out.println(fileName + " has been generated");
			return fileName;
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return fileName;
	}

	// writes the constraints keeping every philosopher and fork unchanged,
	// except philosopher phil and forks folk1 and folk2
	public void genUnchangedComp(RandomAccessFile rdWr, int compNum, int phil, int folk1,
			int folk2) {
		try {
			String str = "";
			for (int j = 1; j <= compNum; j++) {
				if (j != phil) {
					str += " & ";
					str += "(phil_task__" + j + " = next(phil_task__" + j + "))";
				}

				if ((j != folk1) && (j != folk2)) {
					str += " & ";
					str += "(folk_task__" + j + " = next(folk_task__" + j + "))";
				}
				rdWr.writeBytes(str);
				str = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a Promela model for SPIN to the configured output directory, named philoDl<n> or
	 * philoNoDl<n> with no extension; the output value must end with a separator. Each philosopher
	 * and fork is a process, and each pick or put is a message on a channel.
	 */
	public void genPhiloSpin(int compNum, boolean hasDeadlock) {
		try {
			String path = Config.getConfig().getString("output");
			String name = hasDeadlock ? "philoDl" :  "philoNoDl";
			

			RandomAccessFile spin = new RandomAccessFile(path + name + compNum, "rw");
			String str = "";

			// philo sends on conntl then conntr to take its two forks, then on connpl and connpr
			// to put them back; each step is atomic, so its state change happens together with the
			// send.
			str += "proctype philo(chan conntl, conntr, connpl, connpr)\n"
					+ "{\n"
					+ "\tbyte st1 = 0;\n"
					+ "\tbyte temp1 = 0;\n"
					+ "\tdo\n"
					+ "\t::st1 == 0 -> atomic { conntl ! temp1; st1 = 1;}\n"
					+ "\t::st1 == 1 -> atomic { conntr ! temp1; st1 = 2;}\n"
					+ "\t::st1 == 2 -> atomic { connpl ! temp1; connpr ! temp1; st1 = 0;}\n"
					+ "\tod\n}\n";

			// folk accepts a take on either of its two channels while free (st3 0), then a put on
			// either put channel, so either neighbour can hold it.
			str += "proctype folk(chan conntl, conntr, connpl, connpr)\n"
					+ "{\n"
					+ "\tbyte st3 = 0;\n"
					+ "\tbyte temp3 = 0;\n"
					+ "\tdo\n"
					+ "\t::st3 == 0 ->\n"
					+ "\t\tif\n"
					+ "\t\t:: atomic { conntl ? temp3; st3 = 1;}\n"
					+ "\t\t:: atomic { conntr ? temp3; st3 = 1;}\n"
					+ "\t\tfi\n"
					+ "\t::st3 == 1 ->\n"
					+ "\t\tif\n"
					+ "\t\t::atomic { connpl ? temp3; st3 = 0;}\n"
					+ "\t\t::atomic { connpr ? temp3; st3 = 0;}\n"
					+ "\t\tfi\n" + "\tod\n}\n";
			spin.writeBytes(str);
			str = "";

			str += "\ninit {\n";

			// Channel size 0 makes each channel a synchronous rendezvous, so sender and receiver
			// move together like the BIP connectors.
			for (int i = 0; i < compNum; i++) {
				str += "\tchan conn" + (i + 1) + "l = [" + 0 + "] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "r = [" + 0 + "] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "pl = [" + 0 + "] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "pr = [" + 0 + "] of {byte};\n\n";
			}

			for (int i = 0; i < compNum; i++) {
				if (hasDeadlock || i != 0) {
					str += "\trun philo(conn" + (i + 1) + "l, conn" + (i + 1) + "r, conn" + (i + 1) + "pl, conn" + (i + 1) + "pr);\n";
				} else {
					// Philosopher 1 takes its right fork first, which breaks the symmetric ring.
					str += "\trun philo(conn1r, conn1l, conn1pr, conn1pl);\n";
				}
				if (i < compNum - 1) {
					// Fork i listens on philosopher i's l and pl channels and philosopher i+1's r
					// and pr channels, so philosopher i+1's second fork is fork i.
					str += "\trun folk(conn" + (i + 1) + "l, conn" + (i + 2) + "r, conn" + (i + 1) + "pl, conn" + (i + 2) + "pr);\n";
				} else {
					// The last fork wraps around to philosopher 1's r and pr channels, closing the
					// ring; for 3 philosophers fork 3 serves conn3l and conn1r.
					str += "\trun folk(conn" + (i + 1) + "l, conn" + 1 + "r, conn" + (i + 1) + "pl, conn" + 1 + "pr);\n";
				}
			}

			str += "}";
			spin.writeBytes(str);

			spin.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Splits the ring into sysNum BIP files, one per increment, and lists their paths one per line
	 * in system.incr in the working directory. compNum is divided by sysNum at the start of each
	 * pass and multiplied back at the end, so inside the loop it is the per-increment size and
	 * file names use the product; compNum 7 with sysNum 3 gives size 2 and names ending 6_1.bip to
	 * 6_3.bip.
	 */
	public void genPhiloExampleForIncrementalVerif(int sysNum, int compNum, String path,
			boolean hasDeadlock) {
		System.out.println("Generating philo for incremental verification "
				+ "(" + sysNum + " increments, " + compNum + " components)");

		System.out.println("Files generated at " + path);

		int sNum = 0;
		try {
			File f = new File("system.incr");
			f.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile("system.incr", "rw");

			while (sNum < sysNum) {
				// sysNum must be positive, or this division throws ArithmeticException inside the
				// try and nothing more is written.
				compNum /= sysNum;
				sNum++;
				String str = "";
				// header
				str += genPhiloComp();
				str += genForkComp();
				if (!hasDeadlock) {
					str += genReversePhiloComp();
				}
				str += "component Table\n";
				// Increment sNum covers philosopher indices (sNum-1)*size+1 to sNum*size.
				int i = (sNum - 1) * compNum;
				boolean first = true;
				while (i < sNum * compNum) {
					i++;
					// Each increment after the first also holds the previous increment's last
					// fork, which its first philosopher takes as right fork.
					if (sNum > 1 && first) {
						str += "\tcontains Fork F" + (i - 1) + "\n";
						first = false;
					}
					// Without hasDeadlock, only philosopher index 3 is declared with the
					// Philosopher1 type.
					if (hasDeadlock || i != 3) {
						str += "\tcontains Philosopher P" + i + "\n";
					} else {
						str += "\tcontains Philosopher1 P" + i + "\n";
					}
					str += "\tcontains Fork F" + i + "\n";

					// The last of several increments contains P1 and F1 again (F1 unless it is
					// already its first fork), so the ring can be closed by the P1 connectors
					// emitted below.
					if (i == sNum * compNum && sNum == sysNum && sNum > 1) {
						str += "\tcontains Philosopher P1\n";
						if (i - compNum != 1)
							str += "\tcontains Fork F1\n";
					}
				}

				i = (sNum - 1) * compNum;
				str += "\n";

				while (i < sNum * compNum) {
					i++;
					str += "connector P" + i + "_think" + " = P" + i + ".think\n"
							+ "\tbehavior end\n";
					str += "connector P" + i + "_eat" + " = P" + i + ".eat\n"
							+ "\tbehavior end\n";

					// P1 gets only pick_l here; its pick_r and put need fork compNum and are
					// emitted with the last philosopher of the final increment.
					if (i == 1) {
						str += "connector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
								+ ".pick\n" + "\tbehavior end\n\n";
					} else if (i == 2 && i != sNum * compNum) {
						str += "connector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
								+ ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_pick_r = P" + i
								+ ".pick_r, F1.pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_put = P" + i + ".put, F1.put, F" + i
								+ ".put\n" + "\tbehavior end\n\n";
					} else if (i == (sNum - 1) * compNum + 1 && i != sNum * compNum) {
						str += "connector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
								+ ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_pick_r = P" + i + ".pick_r, F"
								+ (i - 1) + ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_put = P" + i + ".put, F" + (i - 1)
								+ ".put, F" + i + ".put\n" + "\tbehavior end\n\n";
					} else if (i == sNum * compNum) {
						str += "connector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
								+ ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_pick_r = P" + i + ".pick_r, F"
								+ (i - 1) + ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_put = P" + i + ".put, F" + (i - 1)
								+ ".put, F" + i + ".put\n" + "\tbehavior end\n\n";
						if (sNum == sysNum) {
							str += "connector P1_pick_r" + " = P1.pick_r, F" + i + ".pick\n"
									+ "\tbehavior end\n";
							str += "connector P1_put" + " = P1.put, F1.put, F" + i + ".put\n"
									+ "\tbehavior end\n\n";
						}
					} else {
						str += "connector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
								+ ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_pick_r = P" + i + ".pick_r, F"
								+ (i - 1) + ".pick\n" + "\tbehavior end\n";
						str += "connector P" + i + "_put = P" + i + ".put, F" + (i - 1)
								+ ".put, F" + i + ".put\n" + "\tbehavior end\n\n";
					}
				}
				str += "end";
				compNum *= sysNum;
				String fileName = "";
				if (hasDeadlock) {
					// Deadlocking files use the philoWithDl prefix, so they do not clash with
					// philoDl files from genPhiloForGlobal.
					fileName = path + "/philoWithDl" + compNum + "_" + sNum
							+ ".bip";
				} else {
					fileName = path + "/philoNoDl" + compNum + "_" + sNum + ".bip";
				}

				File fincr = new File(fileName);
				fincr.delete();
				RandomAccessFile philo = new RandomAccessFile(fileName, "rw");
				// Each increment path is appended to system.incr in turn, so line order matches
				// sNum.
				incrSysFile.writeBytes(fileName + "\n");

				philo.writeBytes(str);
				philo.close();
			}
			incrSysFile.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

}
