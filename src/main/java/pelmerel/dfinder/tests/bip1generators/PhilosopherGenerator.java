/*
 * Writes model files for a ring of dining philosophers sharing forks, in several input languages:
 * BIP component descriptions, a NuSMV transition system, a Promela process model, and BIP systems
 * split into increments. The component snippet methods return text that the generators concatenate
 * ahead of a Table component, which wires philosopher i's left fork to Fi and its right fork to
 * F(i-1), with P1's right fork being the last one. The hasDeadlock flag picks between a ring where
 * every philosopher grabs left first and one where a single philosopher grabs right first. Each
 * generator builds its text in a string and flushes it to a RandomAccessFile opened in rw mode,
 * printing rather than rethrowing any exception.
 */
package pelmerel.dfinder.tests.bip1generators;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import pelmerel.dfinder.Config;

/**
 * The class holds no fields, so every method's output depends only on its arguments and the shared
 * Config lookup.
 */
public class PhilosopherGenerator {
	/**
	 * Returns the Philosopher automaton: from THINKING it may loop on think or take its left fork,
	 * then its right, then eat, then put both back in one step.
	 */
	public String genPhiloComp() {
		String str = "";
		str += "component Philosopher\n"
				+ "\tport think, eat, pick_l, pick_r, put\n" + "\tbehavior\n"
				+ "\t\tinitial to THINKING\n" + "\t\tstate THINKING\n"
				+ "\t\t\ton think to THINKING\n" + "\t\t\ton pick_l to ONE_FORK\n"
				+ "\t\tstate ONE_FORK\n" + "\t\t\ton pick_r to TWO_FORK\n"
				+ "\t\tstate TWO_FORK\n" + "\t\t\ton eat to FINISH\n"
				+ "\t\tstate FINISH\n" + "\t\t\ton put to THINKING\n"
				+ "\tend\n" + "end\n\n";

		return str;
	}

	/**
	 * Returns the Fork automaton, which alternates FREE and USED, so a second pick is blocked
	 * until put fires.
	 */
	public String genForkComp() {
		String str = "";
		str += "component Fork\n" + "\tport pick, put\n" + "\tbehavior\n"
				+ "\t\tinitial to FREE\n" + "\t\tstate FREE\n"
				+ "\t\t\ton pick to USED\n" + "\t\tstate USED\n"
				+ "\t\t\ton put to FREE\n" + "\tend\n" + "end\n\n";

		return str;
	}

	/**
	 * Returns Philosopher1, identical to Philosopher except that pick_r is taken from THINKING and
	 * pick_l from ONE_FORK, which breaks the circular wait when one ring member uses it.
	 */
	public String genReversePhiloComp() {
		String str = "";
		str += "component Philosopher1\n"
				+ "\tport think, eat, pick_l, pick_r, put\n" + "\tbehavior\n"
				+ "\t\tinitial to THINKING\n" + "\t\tstate THINKING\n"
				+ "\t\t\ton think to THINKING\n" + "\t\t\ton pick_r to ONE_FORK\n"
				+ "\t\tstate ONE_FORK\n" + "\t\t\ton pick_l to TWO_FORK\n"
				+ "\t\tstate TWO_FORK\n" + "\t\t\ton eat to FINISH\n"
				+ "\t\tstate FINISH\n" + "\t\t\ton put to THINKING\n"
				+ "\tend\n" + "end\n\n";

		return str;
	}

	/**
	 * Writes a compNum-philosopher BIP system to path and returns the file path, even when writing
	 * failed, because the exception is only printed.
	 */
	public String genPhiloForGlobal(int compNum, String path, boolean hasDeadlock) {
		String name = "";
		if (hasDeadlock)
			name = "philoDl";
		else
			name = "philoNoDl";

		// For example, compNum 5 with a deadlock under path out gives out/philoDl5.bip.
		String exmpName = path + "/" + name + compNum + ".bip";

		try {
			String str = "";
			RandomAccessFile philo = new RandomAccessFile(exmpName, "rw");

			// generate philo component
			str += genPhiloComp();

			// generate fork component
			str += genForkComp();

			// Philosopher1 is declared only when it is used, and only P1 is ever its instance.
			if (!hasDeadlock)
				str += genReversePhiloComp();

			// generate table component
			str += "component Table\n";
			// With deadlock every philosopher is the left-first type, so all of them can hold
			// their left fork and wait on their right.
			if (!hasDeadlock)
				str += "\tcontains Philosopher1 P1\n" + "\tcontains Fork F1\n";
			else
				str += "\tcontains Philosopher P1\n" + "\tcontains Fork F1\n";
			// Philosophers and forks 2..compNum are always plain; with compNum 1 this loop adds
			// nothing and P1 ends up using F1 for both hands.
			for (int i = 2; i <= compNum; i++)
				str += "\tcontains Philosopher P" + i + "\n" + "\tcontains Fork F" + i
						+ "\n";

			// first philo
			str += "\tconnector P1_think = P1.think\n" + "\tbehavior end\n"
					+ "\tconnector P1_eat = P1.eat\n" + "\tbehavior end\n"
					+ "\tconnector P1_pick_l = P1.pick_l, F1.pick\n"
					+ "\tbehavior end\n" + "\tconnector P1_pick_r = P1.pick_r, F"
					+ compNum + ".pick\n" + "\tbehavior end\n"
					+ "\tconnector P1_put = P1.put, F1.put, F" + compNum + ".put\n"
					+ "\tbehavior end\n\n";
			// The P1 connectors are written before the loop because P1's right fork is the last
			// one, F(compNum), which closes the ring.
			philo.writeBytes(str);
			str = "";

			// For compNum 3 this emits P2 with pick_l on F2 and pick_r on F1, then P3 with pick_l
			// on F3 and pick_r on F2; each put releases both of its forks.
			for (int i = 2; i <= compNum; i++) {
				str += "\tconnector P" + i + "_think = P" + i + ".think\n"
						+ "\tbehavior end\n" + "\tconnector P" + i + "_eat = P" + i
						+ ".eat\n" + "\tbehavior end\n" + "\tconnector P" + i
						+ "_pick_l = P" + i + ".pick_l, F" + i + ".pick\n"
						+ "\tbehavior end\n" + "\tconnector P" + i + "_pick_r = P" + i
						+ ".pick_r, F" + (i - 1) + ".pick\n" + "\tbehavior end\n"
						+ "\tconnector P" + i + "_put = P" + i + ".put, F" + i
						+ ".put, F" + (i - 1) + ".put\n" + "\tbehavior end\n\n";
				philo.writeBytes(str);
				str = "";
			}

			// The closing end ends the Table component opened above.
			str += "end";
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return exmpName;
	}

	public String genPhiloComp2() {
		String str = "";
		str += "component Philosopher\n" + "\tport pick_l, pick_r, put\n" + "\tbehavior\n"
				+ "\t\tinitial to THINKING\n" + "\t\tstate THINKING\n"
				+ "\t\t\ton pick_l to ONE_FORK\n" + "\t\tstate ONE_FORK\n"
				+ "\t\t\ton pick_r to TWO_FORK\n" + "\t\tstate TWO_FORK\n"
				+ "\t\t\ton put to THINKING\n" + "\tend\n" + "end\n\n";

		return str;
	}

	public String genForkComp2() {
		String str = "";
		str += "component Fork\n" + "\tport pick, put\n" + "\tbehavior\n"
				+ "\t\tinitial to FREE\n" + "\t\tstate FREE\n"
				+ "\t\t\ton pick to USED\n" + "\t\tstate USED\n"
				+ "\t\t\ton put to FREE\n" + "\tend\n" + "end\n\n";

		return str;
	}

	public String genReversePhiloComp2() {
		String str = "";
		str += "component Philosopher1\n" + "\tport pick_l, pick_r, put\n"
				+ "\tbehavior\n" + "\t\tinitial to THINKING\n" + "\t\tstate THINKING\n"
				+ "\t\t\ton pick_r to ONE_FORK\n" + "\t\tstate ONE_FORK\n"
				+ "\t\t\ton pick_l to TWO_FORK\n" + "\t\tstate TWO_FORK\n"
				+ "\t\t\ton put to THINKING\n" + "\tend\n" + "end\n\n";

		return str;
	}

	/**
	 * Same ring as genPhiloForGlobal but built from the three-port components without think and
	 * eat, and written under the philo2 file name prefix.
	 */
	public String genPhiloForGlobal2(int compNum, String path, boolean hasDeadlock) {
		String name = "";
		if (hasDeadlock)
			name = "philo2Dl";
		else
			name = "philo2NoDl";

		String exmpName = path + "/" + name + compNum + ".bip";

		try {
			String str = "";
			RandomAccessFile philo = new RandomAccessFile(exmpName, "rw");

			// generate philo component
			str += genPhiloComp2();

			// generate fork component
			str += genForkComp2();

			// Only P1 can be Philosopher1, giving the ring its single right-first member.
			if (!hasDeadlock)
				str += genReversePhiloComp2();

			// generate table component
			str += "component Table\n";
			if (!hasDeadlock)
				str += "\tcontains Philosopher1 P1\n" + "\tcontains Fork F1\n";
			else
				str += "\tcontains Philosopher P1\n" + "\tcontains Fork F1\n";
			for (int i = 2; i <= compNum; i++)
				str += "\tcontains Philosopher P" + i + "\n" + "\tcontains Fork F" + i
						+ "\n";

			// first philo
			str += "\tconnector P1_pick_l = P1.pick_l, F1.pick\n" + "\tbehavior end\n"
					+ "\tconnector P1_pick_r = P1.pick_r, F" + compNum + ".pick\n"
					+ "\tbehavior end\n" + "\tconnector P1_put = P1.put, F1.put, F"
					+ compNum + ".put\n" + "\tbehavior end\n\n";
			// P1 again gets pick_r on F(compNum), so the ring wraps from the first philosopher to
			// the last fork.
			philo.writeBytes(str);
			str = "";

			// Philosopher i uses Fi as its left fork and F(i-1) as its right fork.
			for (int i = 2; i <= compNum; i++) {
				str += "\tconnector P" + i + "_pick_l = P" + i + ".pick_l, F" + i
						+ ".pick\n" + "\tbehavior end\n" + "\tconnector P" + i
						+ "_pick_r = P" + i + ".pick_r, F" + (i - 1) + ".pick\n"
						+ "\tbehavior end\n" + "\tconnector P" + i + "_put = P" + i
						+ ".put, F" + i + ".put, F" + (i - 1) + ".put\n"
						+ "\tbehavior end\n\n";
				philo.writeBytes(str);
				str = "";
			}

			str += "end";
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		return exmpName;
	}

	/**
	 * Writes a NuSMV model whose TRANS is one big disjunction, where each disjunct moves one
	 * philosopher and at most two forks and freezes every other variable through genUnchangedComp.
	 */
	public void genPhiloForSmv(int compNum, boolean hasDeadlock) {
		try {
			String path = Config.getConfig().getString("output");
			String name = "";
			if (hasDeadlock)
				name = "philoDl";
			else
				name = "philoNoDl";
			// The name is appended directly to the configured output value with no separator
			// added, e.g. output + philoDl4.smv.
			RandomAccessFile rdWr = new RandomAccessFile(path + name + compNum + ".smv",
					"rw");

			// NuSMV example
			String str = "";

			// Add module main
			str += "\nMODULE main\n";

			// Philosopher states s1 to s4 are before the first pick, holding one fork, holding
			// two, and ready to put; fork states s1 and s2 are free and taken.
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\tphil_task__" + i + " : {s1, s2, s3, s4};\n";
				str += "\tfolk_task__" + i + " : {s1, s2};\n";
			}

			// The INIT conjunction places every variable in s1, and the & between pairs is omitted
			// after the last index so the expression stays well formed.
			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(folk_task__" + i + " = s1)\n";
				str += "\t&\n";
				str += "\t(phil_task__" + i + " = s1)\n";
				if (i < compNum)
					str += "\t&\n";
			}
			str += "\t)\n";

			rdWr.writeBytes(str);
			str = "";
			// TRANS is opened here and closed only after the release clauses, so every clause in
			// between must end in | except the last one.
			str += "\nTRANS (\n";
			rdWr.writeBytes(str);
			str = "";

			// P1's two pick clauses differ by flag: with deadlock it takes folk 1 then folk
			// compNum, otherwise folk compNum then folk 1.
			if (hasDeadlock) {
				// First philo
				str += "\t(\n";
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				rdWr.writeBytes(str);
				str = "";
				// Pending text must be written before each genUnchangedComp call because that
				// method writes straight to the file, and reversing the order would scramble the
				// clause.
				genUnchangedComp(rdWr, compNum, 1, 1, 1);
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
				rdWr.writeBytes(str);
				str = "";
				// Passing the same fork twice frames every other fork, leaving only the taken one
				// free to change.
				genUnchangedComp(rdWr, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";
			} else {
				// First philo
				str += "\t(\n";
				// The right-first order for P1 mirrors Philosopher1 in the BIP generators.
				str += "\t\t(phil_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + compNum + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + compNum + ") = s2)\n";
				rdWr.writeBytes(str);
				str = "";
				genUnchangedComp(rdWr, compNum, 1, compNum, compNum);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";

				str += "\t(\n";
				str += "\t\t(phil_task__1 = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__1) = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__1 = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__1) = s2)\n";
				rdWr.writeBytes(str);
				str = "";
				genUnchangedComp(rdWr, compNum, 1, 1, 1);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";
			}

			// Other philos
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				// Philosophers 2..compNum first take their own fork i.
				str += "\t\t(phil_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(folk_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + i + ") = s2)\n";
				rdWr.writeBytes(str);
				str = "";
				// The closing paren and | are kept in str and written at the start of the next
				// iteration, or right after the loop.
				genUnchangedComp(rdWr, compNum, i, i, i);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);
			str = "";

			// Other philos grab their second folk
			for (int i = 2; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s3)\n";
				str += "\t\t&\n";
				// Their second fork is i-1, the same neighbour used for pick_r in the BIP ring.
				str += "\t\t(folk_task__" + (i - 1) + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(folk_task__" + (i - 1) + ") = s2)\n";
				rdWr.writeBytes(str);
				str = "";
				// Here folk i-1 is the only fork allowed to change.
				genUnchangedComp(rdWr, compNum, i, i - 1, i - 1);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);
			str = "";

			// All philos move on without touching any folk
			for (int i = 1; i <= compNum; i++) {
				// The s3 to s4 step stands for eating and touches no fork.
				str += "\t(\n";
				str += "\t\t(phil_task__" + i + " = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(phil_task__" + i + ") = s4)\n";
				rdWr.writeBytes(str);
				str = "";
				// Passing -1 for both forks matches no index, so every fork is framed as
				// unchanged.
				genUnchangedComp(rdWr, compNum, i, -1, -1);
				str += "\t)\n";
				str += "\t|\n";
			}
			rdWr.writeBytes(str);
			str = "";

			// All philos release both folks
			for (int i = 1; i <= compNum; i++) {
				str += "\t(\n";
				// P1 releases folk 1 and folk compNum; for compNum 3 the clause frees folk_task__1
				// and folk_task__3 and freezes phil 2, phil 3 and folk 2.
				if (i == 1) {
					str += "\t\t(phil_task__1 = s4)\n";
					str += "\t\t&\n";
					str += "\t\t(next(phil_task__1) = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__1 = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__1) = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(folk_task__" + compNum + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(folk_task__" + compNum + ") = s1)\n";
					rdWr.writeBytes(str);
					str = "";
					genUnchangedComp(rdWr, compNum, 1, 1, compNum);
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
					rdWr.writeBytes(str);
					str = "";
					// Philosopher i releases folk i-1 and folk i, so both are excluded from the
					// frame.
					genUnchangedComp(rdWr, compNum, i, i - 1, i);
				}
				str += "\t)\n";
				// No | follows the last release clause because the closing parenthesis comes next.
				if (i < compNum)
					str += "\t|\n";
			}

			// Finish the transition relation
			str += ");\n";
			// The printed path tells the caller where the model landed, since the method returns
			// nothing.
			rdWr.writeBytes(str);
			rdWr.close();
			System.out.println(path + name + compNum + ".smv");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Appends a frame condition saying every philosopher except phil and every fork except folk1
	 * and folk2 keeps its value, each term prefixed by & so it extends the conjunction already
	 * written. For compNum 3, phil 2 and folks 1 and 1 it writes the phil 1, folk 2, phil 3 and
	 * folk 3 terms in that order.
	 */
	public void genUnchangedComp(RandomAccessFile file, int compNum, int phil,
			int folk1, int folk2) {
		try {
			String str = "";
			// Terms are written per index, so the philosopher and fork terms for the same j stay
			// together.
			for (int j = 1; j <= compNum; j++) {
				if (j != phil) {
					str += " &" + " ";
					str += "(phil_task__" + j + " = next(phil_task__" + j + "))";
				}
				if (!(j == folk1 || j == folk2)) {
					str += " &" + " ";
					str += "(folk_task__" + j + " = next(folk_task__" + j + "))";
				}

				// Output goes straight to the file at its current position, which is why callers
				// flush their pending text first.
				file.writeBytes(str);
				str = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Test entry point that only produces a 50-philosopher Promela model with deadlock.
	 */
	@Test
	public final void genGasStation() throws IOException {
		String exmpName = Config.getConfig().getString("examples") + "bip2/gas-station";

		int compNum = 50;
		genPhiloSpin(compNum, true);
	}

	/**
	 * Writes a Promela model in which each philosopher and fork is a process and every pick or put
	 * is a rendezvous on an unbuffered channel; the file name has no extension.
	 */
	public void genPhiloSpin(int compNum, boolean hasDeadlock) {
		try {
			String path = Config.getConfig().getString("output");
			String name = "";
			if (hasDeadlock)
				name = "philoDl";
			else
				name = "philoNoDl";
			RandomAccessFile rdWr = new RandomAccessFile(path + name + compNum, "rw");

			String str = "";

			// Add proctype
			str += "proctype philo(chan conntl, conntr, connpl, connpr)\n"
					+ "{\n"
					+ "\tbyte st1 = 0;\n"
					+ "\tbyte temp1 = 0;\n"
					+ "\tdo\n"
					+ "\t::st1 == 0 -> atomic { conntl ! temp1; st1 = 1;}\n"
					+ "\t::st1 == 1 -> atomic { conntr ! temp1; st1 = 2;}\n"
					+ "\t::st1 == 2 -> atomic { connpl ! temp1; connpr ! temp1; st1 = 0;}\n"
					+ "\tod\n" + "}\n";

			// A fork in state 0 accepts a pick from either neighbour, then in state 1 accepts a
			// put from either, so it serves one philosopher at a time.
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
					+ "\t\tfi\n" + "\tod\n" + "}\n";

			rdWr.writeBytes(str);
			str = "";

			// Each index i owns four zero-capacity channels, which in Promela makes every send
			// wait for a matching receive.
			str += "\ninit {\n";
			for (int i = 0; i < compNum; i++) {
				// conn i l and conn i pl link philosopher i to fork i, while conn i r and conn i
				// pr link philosopher i to fork i-1.
				str += "\tchan conn" + (i + 1) + "l = [0] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "r = [0] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "pl = [0] of {byte};\n";
				str += "\tchan conn" + (i + 1) + "pr = [0] of {byte};\n\n";
			}

			// Philo i sends its first pick on its first channel argument, so swapping the first
			// two arguments for philosopher 1 makes it pick its right fork first.
			for (int i = 0; i < compNum; i++) {
				// Without deadlock, philosopher 1 takes its right fork first.
				if (i == 0 && !hasDeadlock)
					str += "\trun philo(conn1r, conn1l, conn1pl, conn1pr);\n";
				else
					str += "\trun philo(conn" + (i + 1) + "l, conn" + (i + 1) + "r, conn"
							+ (i + 1) + "pl, conn" + (i + 1) + "pr);\n";
				// Fork i listens to philosopher i's left channels and philosopher i+1's right
				// channels; the last fork wraps to conn1r and conn1pr, e.g. for compNum 3 fork 3
				// gets conn3l, conn1r, conn3pl, conn1pr.
				if (i < compNum - 1)
					str += "\trun folk(conn" + (i + 1) + "l, conn" + (i + 2) + "r, conn"
							+ (i + 1) + "pl, conn" + (i + 2) + "pr);\n";
				else
					str += "\trun folk(conn" + (i + 1) + "l, conn1r, conn" + (i + 1)
							+ "pl, conn1pr);\n";
			}
			str += "}";
			rdWr.writeBytes(str);
			rdWr.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/*******************************************************
	 * Generate philosopher examples for incremental verif *
	 ********************************************************/
	public void genPhiloExampleForIncrementalVerif(int sysNum, int compNum, String path,
			boolean hasDeadlock) {
		// Splits the compNum-philosopher ring into sysNum BIP files, one slice each, and lists
		// their paths in system.incr under path.
		System.out.println("Generating philo for incremental verification (" + sysNum
				+ " increments, " + compNum + " components)");
		System.out.println("Files generated at " + path);

		int sNum = 0;

		try {
			File f = new File(
					path + "/system.incr");
			// The index file and each increment file are deleted first because rw mode writes from
			// the start without truncating, so a longer old file would keep its tail.
			f.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile(
					path + "/system.incr", "rw");
			while (sNum < sysNum) {
				// compNum temporarily becomes the slice size k; it is multiplied back at the end
				// of the iteration, which restores it only when it is a multiple of sysNum.
				compNum = compNum / sysNum;
				sNum++;
				String str = "";

				str += genPhiloComp();

				str += genForkComp();

				if (!hasDeadlock)
					str += genReversePhiloComp();

				str += "component Table\n";
				// Increment sNum covers philosophers (sNum-1)*k+1 through sNum*k; for sysNum 2 and
				// compNum 6 that is P1..P3 then P4..P6.
				int index = (sNum - 1) * (compNum);
				boolean first = true;
				while (index < sNum * (compNum)) {
					index++;
					// Later increments also include the previous slice's last fork, since their
					// first philosopher uses it as its right fork.
					if (sNum > 1 && first) {
						str += "\tcontains Fork F" + (index - 1) + "\n";
						first = false;
					}
					// In this layout the right-first Philosopher1 is P3, not P1.
					if (!hasDeadlock && (index == 3))
						str += "\tcontains Philosopher1 P" + index + "\n";
					else
						str += "\tcontains Philosopher P" + index + "\n";
					str += "\tcontains Fork F" + index + "\n";

					// The final increment re-declares P1 and F1 so it can close the ring back to
					// the start.
					if (index == (sNum * (compNum)) && sNum == sysNum) {
						str += "\tcontains Philosopher P1\n";
						str += "\tcontains Fork F1\n";
					}
				}

				// index is reset so the connector loop walks the same slice as the contains loop.
				index = (sNum - 1) * (compNum);
				str += "\n";
				while (index < sNum * (compNum)) {
					index++;
					str += "connector P" + index + "_think = P" + index
							+ ".think\n" + "\tbehavior end\n";

					str += "connector P" + index + "_eat = P" + index + ".eat\n"
							+ "\tbehavior end\n";

					// P1 gets only its left pick here; its pick_r and put need the last fork and
					// are emitted in the final increment.
					if (index == 1)
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n\n";
					else if (index == 2) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F1.pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F1.put, F"
								+ index + ".put\n" + "\tbehavior end\n\n";
					} else if (index == (sNum - 1) * (compNum) + 1) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";
					} else if (index == (sNum * (compNum))) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";

						// For sysNum 2 and compNum 6 this adds P1_pick_r on F6 and P1_put on F1
						// and F6 to the second file.
						if (sNum == sysNum) {
							str += "connector P1_pick_r = P1.pick_r, F" + index
									+ ".pick\n" + "\tbehavior end\n";

							str += "connector P1_put = P1.put, F1.put, F" + index
									+ ".put\n" + "\tbehavior end\n\n";
						}
					} else {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";
					}
				}

				str += "end";

				// The restored total goes into the file name, e.g. philoWithDl6_1.bip and
				// philoWithDl6_2.bip.
				compNum = compNum * sysNum;

				String fileName = "";
				if (hasDeadlock)
					fileName = path + "/philoWithDl" + compNum + "_" + sNum + ".bip";
				else
					fileName = path + "/philoNoDl" + compNum + "_" + sNum + ".bip";

				File fincr = new File(fileName);
				fincr.delete();
				RandomAccessFile philo = new RandomAccessFile(fileName, "rw");
				// system.incr receives the file paths one per line in increment order.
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

	/***********************************************************************
	 * Generate philosopher examples for incremental verif - version 2.
	 ***********************************************************************/
	public void genPhiloExampleForIncrementalVerif2(int sysNum, int compNum,
			String path, boolean hasDeadlock) {
		System.out.println("Generating philo for incremental verification (" + sysNum
				+ " increments, " + compNum + " components)");
		System.out.println("Files generated at " + path);

		int sNum = 0;

		try {
			// Unlike the first version, system.incr is written in the current working directory
			// rather than under path.
			File f = new File("system.incr");
			f.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile("system.incr", "rw");
			while (sNum < sysNum) {
				// Same slicing as the first version, with k equal to compNum divided by sysNum
				// during this iteration.
				compNum = compNum / sysNum;
				sNum++;
				String str = "";

				str += genPhiloComp2();

				str += genForkComp2();

				if (!hasDeadlock)
					str += genReversePhiloComp2();

				str += "component Table\n";
				int index = (sNum - 1) * (compNum);
				boolean first = true;
				// Slice contents match the first version, including the shared previous fork and
				// P3 as Philosopher1.
				while (index < sNum * (compNum)) {
					index++;
					if (sNum > 1 && first) {
						str += "\tcontains Fork F" + (index - 1) + "\n";
						first = false;
					}
					if (!hasDeadlock && (index == 3))
						str += "\tcontains Philosopher1 P" + index + "\n";
					else
						str += "\tcontains Philosopher P" + index + "\n";
					str += "\tcontains Fork F" + index + "\n";

					if (index == (sNum * (compNum)) && sNum == sysNum) {
						str += "\tcontains Philosopher P1\n";
						str += "\tcontains Fork F1\n";
					}
				}

				index = (sNum - 1) * (compNum);
				str += "\n";
				while (index < sNum * (compNum)) {
					index++;

					// Only pick and put connectors are emitted because the version-2 components
					// have no think or eat ports.
					if (index == 1)
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n\n";
					else if (index == 2) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F1.pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F1.put, F"
								+ index + ".put\n" + "\tbehavior end\n\n";
					} else if (index == (sNum - 1) * (compNum) + 1) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";
					} else if (index == (sNum * (compNum))) {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";

						// The last increment closes the ring with P1's right pick and put on the
						// slice's last fork.
						if (sNum == sysNum) {
							str += "connector P1_pick_r = P1.pick_r, F" + index
									+ ".pick\n" + "\tbehavior end\n";

							str += "connector P1_put = P1.put, F1.put, F" + index
									+ ".put\n" + "\tbehavior end\n\n";
						}
					} else {
						str += "connector P" + index + "_pick_l = P" + index
								+ ".pick_l, F" + index + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_pick_r = P" + index
								+ ".pick_r, F" + (index - 1) + ".pick\n" + "\tbehavior end\n";

						str += "connector P" + index + "_put = P" + index + ".put, F"
								+ (index - 1) + ".put, F" + index + ".put\n"
								+ "\tbehavior end\n\n";
					}
				}

				str += "end";

				compNum = compNum * sysNum;
				String fileName = "";
				// These file names use the philoDl prefix instead of philoWithDl.
				if (hasDeadlock)
					fileName = path + "/philoDl" + compNum + "_" + sNum + ".bip";
				else
					fileName = path + "/philoNoDl" + compNum + "_" + sNum + ".bip";
				File fincr = new File(fileName);
				fincr.delete();
				RandomAccessFile philo = new RandomAccessFile(fileName, "rw");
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
