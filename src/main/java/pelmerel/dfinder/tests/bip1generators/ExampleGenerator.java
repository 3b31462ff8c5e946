/*
 * Writes text models of parameterised example systems into files under a given directory: BIP
 * component models (smokers, gas station and its incremental, fixpoint and comparison variants,
 * relay race, fusion) and nuXmv/SMV transition models (gas station, smokers, client/server, ATM).
 * Every generator builds its output by string concatenation and writes it with
 * RandomAccessFile.writeBytes, which keeps only the low byte of each char; the longer SMV
 * generators flush partial strings while they loop. The helpers genUnchangedGasStationComp,
 * genUnchangedSmokerComp, ClientServerCore and ATMCore emit the frame conjuncts "v = next(v)" for
 * components that do not move in a transition, and genGasStationCore supplies the shared
 * declarations that the fixpoint generator prepends. The class keeps no fields, so methods can be
 * called in any order; file errors are caught and printed rather than thrown, and several smokers
 * generators need a template BIP file already present in the target directory.
 */
package pelmerel.dfinder.tests.bip1generators;

import java.io.RandomAccessFile;

/**
 * Class that generates BIP files for various examples
 * along with those of smv for smokers, gas station,
 * client/server and ATM examples
 */
public class ExampleGenerator {
	/**
	 * generate the model of gas station for nuxmv with the given number
	 * of customers and in the path where the generated file will be put
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationSmv(int compNum, String path) {
		// Writes the SMV model in stages: VAR declarations, INIT, then one TRANS disjunction with
		// four disjuncts per customer. genUnchangedGasStationComp writes its frame conjuncts
		// straight to rdWr, so str has to be flushed before every call to it, or the frames would
		// land in the file ahead of the conjuncts they belong to.
		try {
			int i = 0;
			// With a single pump, custom_pump equals compNum, so every customer shares pump 1 and
			// the per-pump loop in TRANS runs once over customers 1..compNum.
			int pumpNum = 1;
			int custom_pump = compNum / pumpNum;
			RandomAccessFile rdWr = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".smv", "rw");
			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			int index = 0;
			// The pump declaration is slotted in after customer index*custom_pump + custom_pump/2;
			// with one pump and compNum = 6 that is customer 3, which is also compNum/2, so
			// pump_task__1 and then operator_task follow customer_task__3. This only decides where
			// the lines appear in the VAR block.
			for (i = 1; i <= compNum; i++) {
				str += "\tcustomer_task__" + i + " : {s1, s2, s3, s4};\n";
				if (i == (index * custom_pump + (custom_pump / 2))
						&& index < pumpNum) {
					index++;
					str += "\tpump_task__" + index + " : {s1, s2, s3};\n";
				}
				if (i == compNum / 2) {
					str += "\toperator_task : {s1, s2};\n";
				}
			}
			rdWr.writeBytes(str);
			str = "";
			str += "\nINIT\n";
			str += "\t(\n";
			// Each customer's initial-state conjunct is followed by "&"; the pump conjuncts after
			// it continue the same conjunction and the operator conjunct closes it without a
			// trailing "&".
			for (i = 1; i <= compNum; i++) {
				str += "\t(customer_task__" + i + " = s1)\n";
				str += "\t&\n";
			}
			rdWr.writeBytes(str);
			str = "";
			for (i = 1; i <= pumpNum; i++) {
				str += "\t(pump_task__" + i + " = s1)\n";
				str += "\t&\n";
			}
			str += "\t(operator_task = s1)\n";
			str += "\t)\n";
			rdWr.writeBytes(str);
			str = "";
			// Pump i serves customers start_pos+1..end_pos and the last pump also takes any
			// remainder: with compNum = 7 and two pumps, custom_pump = 3, so pump 1 would serve
			// 1..3 and pump 2 would serve 4..7. With pumpNum fixed at 1 the range is 1..compNum.
			str += "\nTRANS (\n";
			for (i = 1; i <= pumpNum; i++) {
				System.out.println("Pump : " + i);
				int start_pos = custom_pump * (i - 1);
				int end_pos = i < pumpNum ? i * custom_pump : compNum;
				for (int j = start_pos + 1; j <= end_pos; j++) {
					System.out.println("Customer : " + j);
					// First disjunct: customer j and pump i both go from s1 to s2 while the
					// operator stays in s1. op is passed as 1 because the operator is already
					// constrained explicitly here, and pump i is named so it is left out of the
					// frame.
					str += "\t(\n";
					str += "\t\t(customer_task__" + j + " = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(next(customer_task__" + j + ") = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(pump_task__" + i + " = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(next(pump_task__" + i + ") = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(operator_task = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(next(operator_task) = s1)\n";
					rdWr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(rdWr, compNum, pumpNum, 1, i, j);
					// Second disjunct: customer and pump go from s2 to s3; op = 0 makes the helper
					// add operator_task = next(operator_task), since nothing else constrains the
					// operator in this step.
					str += "\t)\n";
					str += "\t|\n";
					str += "\t(\n";
					str += "\t\t(customer_task__" + j + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(customer_task__" + j + ") = s3)\n";
					str += "\t\t&\n";
					str += "\t\t(pump_task__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(pump_task__" + i + ") = s3)\n";
					rdWr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(rdWr, compNum, pumpNum, 0, i, j);
					str += "\t)\n";
					str += "\t|\n";
					// Third disjunct: the customer goes from s3 to s4 and the pump returns from s3
					// to s1 while the operator moves from s1 to s2.
					str += "\t(\n";
					str += "\t\t(customer_task__" + j + " = s3)\n";
					str += "\t\t&\n";
					str += "\t\t(next(customer_task__" + j + ") = s4)\n";
					str += "\t\t&\n";
					str += "\t\t(pump_task__" + i + " = s3)\n";
					str += "\t\t&\n";
					str += "\t\t(next(pump_task__" + i + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(operator_task = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(next(operator_task) = s2)\n";
					rdWr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(rdWr, compNum, pumpNum, 1, i, j);
					str += "\t)\n";
					str += "\t|\n";
					// Fourth disjunct: the customer returns from s4 to s1 together with the
					// operator going from s2 back to s1; the pump argument 0 matches no pump
					// index, so every pump receives a frame conjunct.
					str += "\t(\n";
					str += "\t\t(customer_task__" + j + " = s4)\n";
					str += "\t\t&\n";
					str += "\t\t(next(customer_task__" + j + ") = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(operator_task = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(operator_task) = s1)\n";
					rdWr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(rdWr, compNum, pumpNum, 1, 0, j);
					str += "\t)\n";
					// The "|" between customers is omitted after the last customer so the
					// disjunction ends right before the closing ");".
					if (j < compNum) {
						str += "\t|\n";
					}
					rdWr.writeBytes(str);
					str = "";
				}
			}
			str += ");\n";
			rdWr.writeBytes(str);
			rdWr.close();
			System.out.println(path + "/gas_station" + compNum + ".smv");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * used for generating smv file of the gas_station
	 * @param rdWr, used for writing the generated string
	 * @param compNum, number of customers
	 * @param pumpNum, number of pumps
	 * @param op, 0 when the operator keeps its state
	 * @param pump, index of the pump that moves (0 for none)
	 * @param custom, index of the customer that moves
	 */
	public void genUnchangedGasStationComp(RandomAccessFile rdWr, int compNum,
			int pumpNum, int op, int pump, int custom) {
		// Emits one "&"-prefixed conjunct "v = next(v)" for every component that does not move in
		// the caller's transition, so these continue the conjunction the caller has already
		// written. The operator frame is added only when op is 0; pump and custom name the moving
		// pump and customer, and a value outside 1..count, such as 0, frames all of them.
		try {
			String str = "";
			if (op == 0) {
				str += "\t\t&\n";
				str += "\t\t(operator_task = next(operator_task))\n";
			}
			for (int i = 1; i <= pumpNum; i++) {
				if (i != pump) {
					str += "\t\t&\n";
					str += "\t\t(pump_task__" + i + " = next(pump_task__" + i
							+ "))\n";
				}
				// Flushing after every ten indices keeps the pending string short for large
				// component counts; the write after each loop emits whatever is left over.
				if (i % 10 == 0) {
					rdWr.writeBytes(str);
					str = "";
				}
			}
			rdWr.writeBytes(str);
			str = "";
			// With compNum = 3 and custom = 2, this adds frames for customer_task__1 and
			// customer_task__3 only.
			for (int i = 1; i <= compNum; i++) {
				if (i != custom) {
					str += "\t\t&\n";
					str += "\t\t(customer_task__" + i
							+ " = next(customer_task__" + i + "))\n";
				}
				if (i % 10 == 0) {
					rdWr.writeBytes(str);
					str = "";
				}
			}
			rdWr.writeBytes(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * generate the model of smokers for nuxmv with the given number
	 * of smokers and in the path where the generated file will be put
	 * @param compNum, the number of smokers
	 * @param path to put the generated file
	 */
	public void genSmokerSmv(int compNum, String path) {
		// Unlike the gas station generator, the whole VAR and INIT text is built before the first
		// write, and genUnchangedSmokerComp returns strings instead of writing, so frame conjuncts
		// are appended to str in place and written together with their transition.
		try {
			RandomAccessFile rdWr = new RandomAccessFile(path + "/smokers"
					+ compNum + ".smv", "rw");
			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {

				str += "\tsmoker_task__" + i + " : {s1, s2, s3};\n";
				// The seven-state agent variable is declared after smoker compNum/2; this only
				// fixes its position in the VAR list.
				if (i == compNum / 2) {
					str+="\tagent_task : {s1, s2, s3, s4, s5,s6,s7};\n";
				}
			}

			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(smoker_task__" + i + " = s1)\n";
				str += "\t&\n";
			}
			str+="\t(agent_task = s1)\n";
			str += "\t)\n";

			// Smokers are split into three groups by integer division: with compNum = 7,
			// smokerPerProduct = 2, so smokers 1..2 pair with agent state s2, 3..4 with s3 and
			// 5..7 with s4. The last group takes the remainder, and when compNum is below 3 it
			// takes every smoker.
			int smokerPerProduct = compNum / 3;
			rdWr.writeBytes(str);
			str = "";
			str += "\nTRANS (\n";
			// Opening disjunct: from s1 the agent may move to s2, s3 or s4 while every smoker
			// keeps its state.
			str += "\t(\n";
			str += "\t\t(((agent_task = s1)\n";
			str += "\t\t&\n";
			str += "\t\t(next(agent_task) = s2))\n";
			str += "\t\t|\n";
			str += "\t\t((agent_task = s1)\n";
			str += "\t\t&\n";
			str += "\t\t(next(agent_task) = s3))\n";
			str += "\t\t|\n";
			str += "\t\t((agent_task = s1)\n";
			str += "\t\t&\n";
			str += "\t\t(next(agent_task) = s4)))\n";
			for (int j = 1; j <= compNum; j++) {
				str += "\t\t&\n";
				str += "\t\t(smoker_task__" + j + " = next(smoker_task__" + j + "))\n";
			}
			str += "\t\t)\n";
			str+="\t|\n";
			
			// Each smoker of the first group gets three disjuncts: s1 to s2 together with the
			// agent moving from s2 to s5; s2 to s3 with the agent frozen (ag = 0); and s3 back to
			// s1 with the agent returning from s5 to s1.
			for (int i = 1; i <= smokerPerProduct; i++) {
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s5)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s3)\n";
				str += genUnchangedSmokerComp(compNum, 0, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s5)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s1)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
			}
			// Same three disjuncts for the second group, with the agent moving from s3 to s6 and
			// from s6 back to s1.
			for (int i = smokerPerProduct + 1; i <= 2 * smokerPerProduct; i++) {
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s6)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s3)\n";
				str += genUnchangedSmokerComp(compNum, 0, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s6)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s1)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
			}

			// Third group, using agent states s4 and s7; only this loop drops the trailing "|"
			// after its last smoker. For compNum of at least 1 the group is never empty, because
			// compNum - 2*(compNum/3) is at least 1, so the formula closes after it.
			for (int i = 2 * smokerPerProduct + 1; i <= compNum; i++) {
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s4)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s7)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s2)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s3)\n";
				str += genUnchangedSmokerComp(compNum, 0, i);
				str += "\t)\n";
				str += "\t|\n";
				rdWr.writeBytes(str);
				str="";
				str += "\t(\n";
				str += "\t\t(smoker_task__" + i + " = s3)\n";
				str += "\t\t&\n";
				str += "\t\t(next(smoker_task__" + i + ") = s1)\n";
				str += "\t\t&\n";
				str += "\t\t(agent_task = s7)\n";
				str += "\t\t&\n";
				str += "\t\t(next(agent_task) = s1)\n";
				str += genUnchangedSmokerComp(compNum, 1, i);
				str += "\t)\n";
				if (i < compNum) {
					str += "\t|\n";
				}
				rdWr.writeBytes(str);
				str="";
			}
			str += ");\n";
			rdWr.writeBytes(str);
			rdWr.close();
			System.out.println(path + "/smokers" + compNum + ".smv");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * used for generating smv file of the smokers
	 * @param compNum, number of smokers
	 * @param ag, 0 when the agent keeps its state
	 * @param smoker, index of the smoker that moves
	 */
	public String genUnchangedSmokerComp(int compNum, int ag, int smoker) {
		// Returns, rather than writes, "&"-prefixed frame conjuncts: agent_task = next(agent_task)
		// when ag is 0, then one for each smoker other than the moving one. With compNum = 3 and
		// smoker = 2 this frames smokers 1 and 3.
		String str = "";
		if (ag == 0) {
			str += "\t\t&\n";
			str += "\t\t(agent_task = next(agent_task))\n";
		}
		for (int j = 1; j <= compNum; j++) {
			if (j != smoker) {
				str += "\t\t&\n";
				str += "\t\t(smoker_task__" + j + " = next(smoker_task__" + j
						+ "))\n";
			}
		}
		return str;
	}

	/**
	 * generate the bip file for the smokers with the number of smokers given
	 * @param compNum, the number of smokers
	 * @param path to put the generated file
	 */
	public void genSmokerExample(int compNum, String path) {
		// Copies the component types from smokers_comp.bip in the target directory, then appends a
		// System compound of compNum smokers, one agent ag and one interactComp interComp, and
		// writes smokers<compNum>.bip. If the template cannot be opened, the exception is caught
		// before anything is written.
		try {
			String str = "";
			RandomAccessFile file = new RandomAccessFile(path
					+ "/smokers_comp.bip", "r");
			String curLine = file.readLine();
			// readLine strips line terminators, so each line gets a newline back; it reads one
			// byte per char, so non-ASCII bytes come through as single Latin-1 characters.
			while (curLine != null) {
				str = str + curLine + '\n';
				curLine = file.readLine();
			}
			file.close();

			str += "\ncomponent System\n";
			// Names are listed ten per "contains smokers" clause: i % 10 == 0 opens a clause and i
			// % 10 == 9 ends the line. With compNum = 12, smoker1..smoker10 share one line and
			// smoker11 and smoker12 start the next.
			for (int i = 0; i < compNum; i++) {
				if (i % 10 == 0) {
					str = str + "\tcontains smokers ";
				}
				str = str + "smoker" + (i + 1);
				if (i % 10 == 9) {
					str = str + "\n";
				} else {
					str = str + ", ";
				}
			}
			str += "\n\tcontains agent ag\n\tcontains interactComp interComp\n";
			// Each of the three agent choices m_t, t_p and p_m synchronises the agent with the
			// matching interComp port.
			str += "\n\tconnector m_tComp = ag.m_t, interComp.m_t\n\tbehavior end\n"
					+ "\tconnector t_pComp = ag.t_p, interComp.t_p\n\tbehavior end\n"
					+ "\tconnector p_mComp = ag.p_m, interComp.p_m\n\tbehavior end\n";
			// Smokers are split into thirds as in genSmokerSmv; group k binds its get to
			// interComp.putK and its status to interComp.finishK, and the last group takes the
			// remainder.
			int smoker_per_ingr = compNum / 3;
			for (int i = 1; i <= smoker_per_ingr; i++) {
				// Each smoker gets four connectors: get with ag.put, smoke alone, finish alone,
				// and status with ag.finish. The sm<i> prefix keeps connector names unique across
				// smokers.
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put1\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish\n" + "\tbehavior end\n" + "\tconnector sm"
						+ i + "Fin = smoker" + i
						+ ".status, ag.finish, interComp.finish1\n"
						+ "\tbehavior end\n\n";
			}
			for (int i = smoker_per_ingr + 1; i <= 2 * smoker_per_ingr; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put2\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish\n" + "\tbehavior end\n" + "\tconnector sm"
						+ i + "Fin = smoker" + i
						+ ".status, ag.finish, interComp.finish2\n"
						+ "\tbehavior end\n\n";
			}
			for (int i = 2 * smoker_per_ingr + 1; i <= compNum; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put3\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish\n" + "\tbehavior end\n" + "\tconnector sm"
						+ i + "Fin = smoker" + i
						+ ".status, ag.finish, interComp.finish3\n"
						+ "\tbehavior end\n\n";
			}
			str += "end";
			RandomAccessFile philo = new RandomAccessFile(path + "/smokers"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * generate the bip file for the smokers with the number of smokers given
	 * @param compNum, the number of smokers
	 * @param path to put the generated file
	 */
	public void genSmokerExample2(int compNum, String path) {
		// Uses the same template and three-way split as genSmokerExample but has no interaction
		// component: each group's connectors go straight to agent ports suffixed _m_t, _t_p or
		// _p_m. It writes to the same file name, smokers<compNum>.bip, as genSmokerExample.
		try {
			String str = "";
			RandomAccessFile file = new RandomAccessFile(path
					+ "/smokers_comp.bip", "r");
			String curLine = file.readLine();
			while (curLine != null) {
				str = str + curLine + '\n';
				curLine = file.readLine();
			}
			file.close();

			str += "\ncomponent System\n";
			for (int i = 0; i < compNum; i++) {
				if (i % 10 == 0) {
					str = str + "\tcontains smokers ";
				}
				str = str + "smoker" + (i + 1);
				// At index i = compNum/2, right after that smoker's name, the agent is declared
				// and a fresh "contains smokers" clause begins; continue skips the usual
				// separator. With compNum = 6 the agent follows smoker4.
				if (i == compNum / 2) {
					str += "\n\tcontains agent ag\n";
					str += "\tcontains smokers ";
					continue;
				}
				// A comma is added only when another name follows, so the list ends without one; i
				// % 10 == 9 still breaks the line after every tenth smoker.
				if (i % 10 == 9)
					str += "\n";
				else if (i < compNum - 1)
					str = str + ", ";
			}
			str += "\n\tconnector m_tComp = ag.m_t\n\tbehavior end\n"
					+ "\tconnector t_pComp = ag.t_p\n\tbehavior end\n"
					+ "\tconnector p_mComp = ag.p_m\n\tbehavior end\n";
			int smoker_per_ingr = compNum / 3;
			// Get pairs the smoker with the agent's put port for its group and Finish pairs it
			// with the matching finish port; smoke stays a singleton connector.
			for (int i = 1; i <= smoker_per_ingr; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put_m_t\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish_m_t\n" + "\tbehavior end\n\n";
			}
			for (int i = smoker_per_ingr + 1; i <= 2 * smoker_per_ingr; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put_t_p\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish_t_p\n" + "\tbehavior end\n\n";
			}
			for (int i = 2 * smoker_per_ingr + 1; i <= compNum; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put_p_m\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish_p_m\n" + "\tbehavior end\n\n";
			}
			str += "end";
			RandomAccessFile philo = new RandomAccessFile(path + "/smokers"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * generate the bip file for the smoker barrier with the number of smokers given
	 * @param compNum, the number of smokers
	 * @param path to put the generated file
	 */
	public void genSmokerbExample(int compNum, String path) {
		// Barrier variant: reads smokersb_comp.bip and writes smokersb<compNum>.bip. It keeps the
		// ag and interComp bindings of genSmokerExample, but joins the smoker's finish port,
		// rather than a separate status port, with ag.finish and interComp.finishK, so each smoker
		// has three connectors.
		try {
			String str = "";
			RandomAccessFile file = new RandomAccessFile(path
					+ "/smokersb_comp.bip", "r");
			String curLine = file.readLine();
			while (curLine != null) {
				str = str + curLine + '\n';
				curLine = file.readLine();
			}
			file.close();

			str += "\ncomponent System\n";
			for (int i = 0; i < compNum; i++) {
				if (i % 10 == 0) {
					str = str + "\tcontains smokers ";
				}
				str = str + "smoker" + (i + 1);
				if (i % 10 == 9) {
					str = str + "\n";
				} else {
					str = str + ", ";
				}
			}
			str += "\n\tcontains agent ag\n\tcontains interactComp interComp\n";
			str += "\n\tconnector m_tComp = ag.m_t, interComp.m_t\n\tbehavior end\n"
					+ "\tconnector t_pComp = ag.t_p, interComp.t_p\n\tbehavior end\n"
					+ "\tconnector p_mComp = ag.p_m, interComp.p_m\n\tbehavior end\n";
			// With compNum = 9, smokers 1..3 use put1/finish1, 4..6 use put2/finish2 and 7..9 use
			// put3/finish3.
			int smoker_per_ingr = compNum / 3;
			for (int i = 1; i <= smoker_per_ingr; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put1\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish, interComp.finish1\n"
						+ "\tbehavior end\n\n";
			}
			for (int i = smoker_per_ingr + 1; i <= 2 * smoker_per_ingr; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put2\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish, interComp.finish2\n"
						+ "\tbehavior end\n\n";
			}
			for (int i = 2 * smoker_per_ingr + 1; i <= compNum; i++) {
				str += "\tconnector sm" + i + "Get = smoker" + i + ".get, ag.put, interComp.put3\n"
						+ "\tbehavior end\n" + "\tconnector sm" + i
						+ "Smoker = smoker" + i + ".smoke\n" + "\tbehavior end\n"
						+ "\tconnector sm" + i + "Finish = smoker" + i
						+ ".finish, ag.finish, interComp.finish3\n"
						+ "\tbehavior end\n\n";
			}
			str += "end";
			RandomAccessFile philo = new RandomAccessFile(path + "/smokersb"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * generate the bip file for the gas station with the number of customers given
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExample(int compNum, String path) {
		// Builds the whole BIP text in memory and only then writes gas_station<compNum>.bip; it
		// uses fifteen pumps and needs no template file.
		System.out.println("here");

		//number of pumps
		int pumpNum = 15;
		String str = "";

		// Customers cycle through prepay, start, finish and change; pumps cycle through activate,
		// start and finish; the operator gets one prepayK port per pump, each a self-loop on S0,
		// plus finish and change.
		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		// Port list prepay1..prepayN joined by commas; the newline after the last one ends the
		// port declaration.
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + (i + 1) + " to S0\n";

		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";

		str += "contains Customers ";

		// custom_pump customers share each pump and pump_pos is half of that; i counts the
		// multiples of pump_pos reached so far. On odd multiples a pump is declared, on even ones
		// only a new customer line starts, so pumps land at pump_pos, 3*pump_pos, 5*pump_pos and
		// so on. For compNum = 60: custom_pump = 4, pump_pos = 2, and pumps follow customers 2, 6,
		// 10, ..., 58.
		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		// When compNum is below 2*pumpNum, pump_pos is 0, the pump test never matches, and no pump
		// is declared; custom_pump is then 0 too, so no connectors are produced either.
		int i = 1;

		for (int j = 1; j <= compNum; j++) {
			str += "custom" + j;
			// The last customer closes the list and stops the loop before any pump or operator
			// test.
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + cur_pump + "\n";
					cur_pump++;
					i++;
				}
				// The operator is declared at customer compNum/2, either here when that index is
				// also a pump position or at a tens boundary below; for compNum = 60 it comes
				// right after pump8 at customer 30.
				if (j == compNum / 2) {
					str += "\ncontains Operator op";
				}
				str += "\ncontains Customers ";
				continue;
			}
			// Every tenth customer starts a new "contains Customers" line; the separator is
			// skipped at index compNum/2.
			if (j % 10 == 0) {
				if (j == compNum / 2)
					str += "contains Operator op";
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";

		}
		// Pump i+1 serves customers i*custom_pump+1..(i+1)*custom_pump, so only the first
		// pumpNum*custom_pump customers get connectors; with compNum = 62 that is customers 1..60.
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				// Four connectors per customer: prepay joins the customer, the operator port for
				// its pump and that pump's activate; start joins customer and pump; finish joins
				// customer, pump and operator; change joins customer and operator.
				str += "connector prepayCustom" + j + " = "
						+ "custom" + j + ".prepay, op.prepay" + (i + 1) + ", pump"
						+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + j + " = "
						+ "custom" + j + ".start, pump" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + " = "
						+ "custom" + j + ".finish, pump" + (i + 1) 
						+ ".finish, op.finish\n"
						+ "	behavior end\n";

				str += "connector changeCustom" + j + " = "
						+ "custom" + j + ".change, op.change\n"
						+ "	behavior end\n";
			}
		}

		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for the incremental verification
	 * @param cNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif(int cNum, String path) {
		// Halves cNum so that each of the compNum indices yields two customers, custom<j>_old and
		// custom<j>_new, sharing the same five pumps and operator. The file name doubles compNum
		// back, so an odd cNum produces a file named for cNum - 1.
		int compNum = cNum;
		compNum = compNum / 2;

		//number of pumps
		int pumpNum = 5;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + (i + 1) + " to S0\n";

		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";

		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			// Both copies of customer j are emitted together, so pump and operator positions
			// follow the halved count: with cNum = 20, custom_pump = 2, pump_pos = 1, and pumps
			// follow indices 1, 3, 5, 7 and 9.
			str += "custom" + j + "_old" + ", ";
			str += "custom" + j + "_new";
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + cur_pump + "\n";
					cur_pump++;
					i++;
				}
				if (j == compNum / 2) {
					str += "\ncontains Operator op";
				}
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				if (j == compNum / 2)
					str += "contains Operator op";
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			// Connectors for the _old customers keep the unsuffixed connector names used by
			// genGasStationExample.
			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + " = "
						+ "custom" + j + "_old.prepay, op.prepay" + (i + 1) + ", pump"
						+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + j + " = "
						+ "custom" + j + "_old.start, pump" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + " = "
						+ "custom" + j + "_old.finish, pump" + (i + 1)
						+ ".finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + " = "
						+ "custom" + j + "_old.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		// The _new customers get a second, _new-suffixed connector set bound to the same operator
		// ports and pumps as their _old counterparts.
		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + "_new = "
						+ "custom" + j + "_new.prepay, op.prepay" + (i + 1) + ", pump"
						+ (i + 1) + ".activate\n" + "	behavior end\n";
				

				str += "connector startCustom" + j + "_new = "
						+ "custom" + j + "_new.start, pump" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + "_new = "
						+ "custom" + j + "_new.finish, pump" + (i + 1)
						+ ".finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + "_new = "
						+ "custom" + j + "_new.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		str += "end";
		compNum = compNum * 2;
		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for incremental verification
	 * @param cNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif1(int cNum, String path) {
		// For the same arguments this builds the same text and file name as
		// genGasStationExampleForIncrementalVerif: five pumps, paired _old/_new customers, and two
		// connector sets on shared pumps.
		int compNum = cNum;
		compNum = compNum / 2;

		//number of pumps
		int pumpNum = 5;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + (i + 1) + " to S0\n";

		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";

		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + j + "_old" + ", ";
			str += "custom" + j + "_new";
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + cur_pump + "\n";
					cur_pump++;
					i++;
				}
				if (j == compNum / 2) {
					str += "\ncontains Operator op";
				}
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				if (j == compNum / 2)
					str += "contains Operator op";
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		// Customer j belongs to pump i+1 when i*custom_pump < j <= (i+1)*custom_pump; any
		// customers beyond pumpNum*custom_pump get no connectors.
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + " = "
						+ "custom" + j + "_old.prepay, op.prepay" + (i + 1) + ", pump"
						+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + j + " = "
						+ "custom" + j + "_old.start, pump" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + " = "
						+ "custom" + j + "_old.finish, pump" + (i + 1)
						+ ".finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + " = "
						+ "custom" + j + "_old.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + "_new = "
						+ "custom" + j + "_new.prepay, op.prepay" + (i + 1) + ", pump"
						+ (i + 1) + ".activate\n" + "	behavior end\n";
				

				str += "connector startCustom" + j + "_new = "
						+ "custom" + j + "_new.start, pump" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + "_new = "
						+ "custom" + j + "_new.finish, pump" + (i + 1)
						+ ".finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + "_new = "
						+ "custom" + j + "_new.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		str += "end";
		compNum = compNum * 2;
		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for incremental verification
	 * @param cNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif2(int cNum, String path) {
		// Like the previous variants it halves cNum into _old/_new customer pairs, but here the
		// pumps and the operator's prepay ports are duplicated as well, so the two halves share
		// only the operator's finish and change ports.
		int compNum = cNum;
		compNum = compNum / 2;

		//number of pumps
		int pumpNum = 5;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		// The operator declares prepayK_old and prepayK_new for every pump K; both are self-loops
		// on S0 below.
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + (i + 1)+ "_old"+", ";
			str += "prepay" + (i + 1)+ "_new";
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++) {
			str += "		on prepay" + (i + 1) + "_old to S0\n";
			str += "		on prepay" + (i + 1) + "_new to S0\n";
		}


		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";

		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + j + "_old" + ", ";
			str += "custom" + j + "_new";
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					// Each pump slot declares pumpK_old and pumpK_new side by side.
					str = str + "pump" + cur_pump + "_old"+", pump" + cur_pump + "_new" +"\n";
					cur_pump++;
					i++;
				}
				if (j == compNum / 2) {
					str += "\ncontains Operator op";
				}
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				if (j == compNum / 2)
					str += "contains Operator op";
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			// Old customers bind to op.prepayK_old and pumpK_old; the loop after this one mirrors
			// the binding for the _new side.
			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + " = "
						+ "custom" + j + "_old.prepay, op.prepay" + (i + 1) + "_old, pump"
						+ (i + 1) + "_old.activate\n" + "	behavior end\n";

				str += "connector startCustom" + j + " = "
						+ "custom" + j + "_old.start, pump" + (i + 1) + "_old.start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + " = "
						+ "custom" + j + "_old.finish, pump" + (i + 1)
						+ "_old.finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + " = "
						+ "custom" + j + "_old.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + j + "_new = "
						+ "custom" + j + "_new.prepay, op.prepay" + (i + 1) + "_new, pump"
						+ (i + 1) + "_new.activate\n" + "	behavior end\n";
				

				str += "connector startCustom" + j + "_new = "
						+ "custom" + j + "_new.start, pump" + (i + 1) + "_new.start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + j + "_new = "
						+ "custom" + j + "_new.finish, pump" + (i + 1)
						+ "_new.finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + j + "_new = "
						+ "custom" + j + "_new.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		str += "end";
		compNum = compNum * 2;
		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for incremental verification
	 * @param cNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif3(int cNum, String path) {
		// Fifty-pump variant of the paired model: all _old customers and pumps are declared first,
		// then the operator, then the _new customers and pumps. With cNum = 400, compNum = 200,
		// custom_pump = 4 and pump_pos = 2.
		int compNum = cNum;
		compNum = compNum / 2;

		//number of pumps
		int pumpNum = 50;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + (i + 1)+ "_old"+", ";
			str += "prepay" + (i + 1)+ "_new";
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++) {
			str += "		on prepay" + (i + 1) + "_old to S0\n";
			str += "		on prepay" + (i + 1) + "_new to S0\n";
		}


		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";

		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + j + "_old" ;
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + cur_pump + "_old" + "\n";
					cur_pump++;
					i++;
				}
				str += "\ncontains Customers ";
				continue;
			}
			// Tens boundaries only open a new line here; the operator is declared once after the
			// whole old half rather than at compNum/2.
			if (j % 10 == 0) {
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		str+="\ncontains Operator op\n";
		str += "contains Customers ";

		 // Resetting i and cur_pump makes the _new pumps reuse the positions and numbers of the
		 // _old ones, so both halves number pumps from 1.
		 i = 1;
		 cur_pump = 1;
		for (int j = 1; j <= compNum; j++) {
			
			str += "custom" + j + "_new";
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + cur_pump  + "_new" +"\n";
					cur_pump++;
					i++;
				}
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			// j runs from zero and j+1 is used in names, which yields the same customer numbers as
			// the one-based loops in the other variants.
			for (int j = custom_pump_ * i ; j < (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + (j+1) + " = "
						+ "custom" + (j+1) + "_old.prepay, op.prepay" + (i + 1) + "_old, pump"
						+ (i + 1) + "_old.activate\n" + "	behavior end\n";

				str += "connector startCustom" + (j+1) + " = "
						+ "custom" + (j+1) + "_old.start, pump" + (i + 1) + "_old.start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + (j+1) + " = "
						+ "custom" + (j+1) + "_old.finish, pump" + (i + 1)
						+ "_old.finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + (j+1) + " = "
						+ "custom" + (j+1) + "_old.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		for (i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i ; j < (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + (j+ 1) + "_new = "
						+ "custom" + (j+1) + "_new.prepay, op.prepay" + (i + 1) + "_new, pump"
						+ (i + 1) + "_new.activate\n" + "	behavior end\n";
				

				str += "connector startCustom" + (j+1) + "_new = "
						+ "custom" + (j+1) + "_new.start, pump" + (i + 1) + "_new.start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + (j+1) + "_new = "
						+ "custom" + (j+1) + "_new.finish, pump" + (i + 1)
						+ "_new.finish, op.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + (j+1) + "_new = "
						+ "custom" + (j+1) + "_new.change, op.change\n"
						+ "	behavior end\n";
			}
		}

		str += "end";
		compNum = compNum * 2;
		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for incremental verification
	 * @param sysNum, the number of systems
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif4(int sysNum, int compNum,
			String path) {
		// Writes sysNum separate files, gas_station<compNum>_<sNum>.bip, one per system. Every
		// file declares the same operator type with prepay ports for all systems, but contains
		// only its own customers and pumps plus one operator instance op_common.
		int sNum = 0;

		//number of pumps
		int pumpNum = 50;
		
		
		while (sNum < sysNum) {
			sNum++;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		int temp=0;
		// Port names run prepay<t>_<k> for each system t and pump k; a comma after each system's
		// last port joins the groups, so with sysNum = 2 the declaration continues from prepay1_50
		// onto a new line with prepay2_1..prepay2_50.
		while (temp<sysNum) {
			temp++;
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" +temp + "_"+ (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				if(temp<sysNum) {
					str+=",";
				}
				str = str + "\n";
			}
		}
		}

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";
		temp=0;

		// Every system's prepay ports become self-loops on S0, which keeps the operator type
		// identical in all files.
		while (temp<sysNum) {
			temp++;
		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + temp + "_" +(i + 1) + " to S0\n";
		}

		
		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";
		
		
		str += "\ncontains Operator op_common\n";
		
		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		// Customer and pump names carry sNum, so instances in different files never share a name;
		// the layout follows genGasStationExample without placing the operator among the
		// customers.
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + sNum + "_" +j ;
			
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + sNum + "_" + cur_pump + "\n";
					cur_pump++;
					i++;
				}
				
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}
		
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			// Customers of system sNum bind to pump<sNum>_<k> and to op_common.prepay<sNum>_<k>,
			// the operator port reserved for that system and pump.
			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + sNum +"_" +j + " = "
						+ "custom" + sNum + "_"+ j + ".prepay, op_common.prepay" + sNum+"_"+ (i + 1) + ", pump"
						+ sNum + "_"+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".start, pump" + sNum + "_"+ (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".finish, pump" + sNum + "_"+ (i + 1)
						+ ".finish, op_common.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".change, op_common.change\n"
						+ "	behavior end\n";
			}
		}

		

		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + "_" +sNum+".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for incremental verification
	 * @param sysNum, the number of systems
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForIncrementalVerif5(int sysNum, int compNum,
			String path) {
		// Two-pump variant of the per-system files: the operator type has only prepay_1 and
		// prepay_2 and pumps are named pump_<k>_common in every file, so the files differ only in
		// customer and connector names.
		int sNum = 0;

		//number of pumps
		int pumpNum = 2;
		
		
		while (sNum < sysNum) {
			sNum++;
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + "_"+ (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				
				str = str + "\n";
			}
		}
		

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";
		

		
		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + "_"+ (i + 1) + " to S0\n";
		
		
		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";
		
		
		str += "\ncontains Operator op_common\n";
		
		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + sNum + "_" +j ;
			
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + "_" + cur_pump + "_common\n";
					cur_pump++;
					i++;
				}
				
				str += "\ncontains Customers ";
				continue;
			}
			// Here a comma follows every customer that is not at a tens boundary or pump position,
			// including the one at compNum/2.
			if (j % 10 == 0) {
				
				str += "\ncontains Customers ";
			} else
				str += ", ";
			
		}
		
		int custom_pump_ = compNum / pumpNum;
		for (i = 0; i < pumpNum; i++) {

			// With compNum = 10, custom_pump = 5: customers 1..5 use pump_1_common and
			// op_common.prepay_1, customers 6..10 use pump_2_common and op_common.prepay_2.
			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + sNum +"_" +j + " = "
						+ "custom" + sNum + "_"+ j + ".prepay, op_common.prepay" + "_"+ (i + 1) + ", pump"
						+ "_"+ (i + 1) + "_common.activate\n" + "	behavior end\n";

				str += "connector startCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".start, pump" + "_"+ (i + 1) + "_common.start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".finish, pump" + "_"+ (i + 1)
						+ "_common.finish, op_common.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".change, op_common.change\n"
						+ "	behavior end\n";
			}
		}

		

		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + "_" +sNum+".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		}

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for the comparison
	 * @param sysNum, the number of systems
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForComparison(int sysNum,
			int compNum, String path) {
		// Single-file counterpart of genGasStationExampleForIncrementalVerif4: all sysNum systems
		// go into one gas_station<compNum>.bip with a single op_common, each system keeping its
		// own two pumps and its own prepay<s>_<k> operator ports.
		System.out.println("sysNum = "+ sysNum);

		//number of pumps
		int pumpNum = 2;
		
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		
	
		// sNum serves as a one-based system counter for each of the four loops below and is reset
		// to 0 before each of them.
		int sNum = 0;
		
		while (sNum < sysNum) {
			sNum++;
			
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" +sNum + "_"+ (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				if(sNum<sysNum) {
					str+=",";
				}
				str = str + "\n";
			}
		}
		}		

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";
		sNum = 0;

		while (sNum < sysNum) {
			sNum++;
		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + sNum + "_" +(i + 1) + " to S0\n";
		}

		
		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";
		
		
		str += "\ncontains Operator op_common\n";
		
		sNum = 0;
		// Each system gets its own customer lines; i and cur_pump are declared inside the loop, so
		// pump numbering restarts at 1 for every system. With compNum = 8, custom_pump = 4 and
		// pump_pos = 2, pump<s>_1 and pump<s>_2 follow customers 2 and 6.
		while (sNum < sysNum) {
			sNum++;
		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + sNum + "_" +j ;
			
			if (j == compNum) {
				str += "\n";
				break;
			}

			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					str += "\ncontains Pumps ";
					str = str + "pump" + sNum + "_" + cur_pump + "\n";
					cur_pump++;
					i++;
				}
				
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}}
		
		sNum = 0;
		while (sNum < sysNum) {
			sNum++;
		// Same binding as genGasStationExample for each system, naming pumps pump<sNum>_<k> and
		// operator ports prepay<sNum>_<k>.
		int custom_pump_ = compNum / pumpNum;
		for (int i = 0; i < pumpNum; i++) {

			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + sNum +"_" +j + " = "
						+ "custom" + sNum + "_"+ j + ".prepay, op_common.prepay" + sNum+"_"+ (i + 1) + ", pump"
						+ sNum + "_"+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".start, pump" + sNum + "_"+ (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".finish, pump" + sNum + "_"+ (i + 1)
						+ ".finish, op_common.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".change, op_common.change\n"
						+ "	behavior end\n";
			}
		}
		}

		

		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			// Opening a RandomAccessFile in rw mode keeps existing bytes, so setLength(0) clears
			// any longer earlier file before the new text is written.
			philo.setLength(0);
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		

	}
	/**
	 * generate the bip file for the gas station with the number of customers given
	 * its name is given to prepare for the comparison
	 * @param sysNum, the number of systems
	 * @param compNum, the number of customers
	 * @param path to put the generated file
	 */
	public void genGasStationExampleForComparison2(int sysNum,
			int compNum, String path) {
		// Variant in which all systems share the two pumps pump_1 and pump_2 and the operator
		// ports prepay_1 and prepay_2; only the customers are per system.
		System.out.println("sysNum = "+ sysNum);

		//number of pumps
		int pumpNum = 2;
		
		String str = "";

		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		
	
		int sNum = 0;
		
		
			
		for (int i = 0; i < pumpNum; i++) {
			str += "prepay" + "_"+ (i + 1);
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				
				str = str + "\n";
			}
		}
				

		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		
		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay" + "_"+ (i + 1) + " to S0\n";
		
		
		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";
		
		
		str += "\ncontains Operator op_common\n";
		
		// The shared pumps are declared once, before any customers.
		str+="\ncontains Pumps ";
		for (int i=1;i<=pumpNum;i++) {
			str+="pump_"+i;
			if(i<pumpNum) 
				str+=", ";
			else
				str+="\n";
		}
		sNum = 0;
		while (sNum < sysNum) {
			sNum++;
		str += "contains Customers ";

		int cur_pump = 1;
		int custom_pump = compNum / pumpNum;
		int pump_pos = custom_pump / 2;
		int i = 1;
		for (int j = 1; j <= compNum; j++) {
			str += "custom" + sNum + "_" +j ;
			
			if (j == compNum) {
				str += "\n";
				break;
			}

			// The pump-position test is kept only to start new customer lines; no pump is declared
			// inside the customer list here.
			if (j == i * pump_pos) {
				if (i % 2 == 0)
					i++;
				else {
					cur_pump++;
					i++;
				}
				
				str += "\ncontains Customers ";
				continue;
			}
			if (j % 10 == 0) {
				
				str += "\ncontains Customers ";
			} else if (j != compNum / 2)
				str += ", ";
			
		}}
		
		sNum = 0;
		while (sNum < sysNum) {
			sNum++;
		int custom_pump_ = compNum / pumpNum;
		for (int i = 0; i < pumpNum; i++) {

			// Customer j of every system binds to the same pump_k and op_common.prepay_k, where k
			// is its block of custom_pump customers.
			for (int j = custom_pump_ * i + 1; j <= (i + 1) * custom_pump_; j++) {
				str += "connector prepayCustom" + sNum +"_" +j + " = "
						+ "custom" + sNum + "_"+ j + ".prepay, op_common.prepay_"+ (i + 1) + ", pump_"
						+ (i + 1) + ".activate\n" + "	behavior end\n";

				str += "connector startCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".start, pump_" + (i + 1) + ".start\n"
						+ "	behavior end\n";

				str += "connector finishCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".finish, pump_" + (i + 1)
						+ ".finish, op_common.finish\n" + "	behavior end\n";

				str += "connector changeCustom" + sNum + "_"+ j + " = "
						+ "custom" + sNum + "_"+ j + ".change, op_common.change\n"
						+ "	behavior end\n";
			}
		}
		}

		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		

	}
	
	
	/**
	 * generate the bip file for the relay race with the number of components given
	 * @param compNum, the number of teams racing
	 * @param path to put the generated file
	 */
	public void genRelayExample(int compNum, String path) {
		// Emits a BIP model with a C include block, compNum relay components, a shared resource
		// rsc, an InteractCompo whose guards fix the order of set actions, and an Observer, then
		// writes relay<compNum>.bip.
		String str = "";

		str += "{#\n" + "	#include <curses.h>\n" + "	#include <stdlib.h>\n"
				+ "	#include <unistd.h>\n" + "#}\n" + "component Compo\n"
				+ "	port get, set\n" + "	behavior\n" + "		initial to S\n"
				+ "		state S\n" + "			on get to S\n"
				+ "			on set to S\n" + "	end\n" + "end\n"
				+ "\n"
				+ "component InteractCompo\n"
				+ "	port ";
		int i = 0;
		while (i < compNum ) {
			i++;
			str += "set" + i ;
			if (i < compNum ) {
				str += ", ";
			} else
				str += "\n";
		}
		str += "data int y\n";
		// y starts at compNum - 1 and the automaton starts in the matching state, so the first set
		// it allows is set<compNum>.
		str += "	behavior\n" + "		initial do y = " + (compNum - 1)
				+ "; to S" + (compNum - 1) + "\n";
		// State S<i> accepts only set<i+1> when y == i and moves both to i+1; the last state wraps
		// y to 0 and goes to S0. For compNum = 3: S2 takes set3 to S0, S0 takes set1 to S1, S1
		// takes set2 to S2, so sets occur in the cycle 3, 1, 2, 3 and so on.
		for (i = 0; i < compNum; i++) {
			if (i >= compNum - 1) {
				str += "		state S" + i + "\n" + "			on set" + (i + 1)
						+ " provided (y == " + (i) + ") do y = 0; to S0\n";
				break;
			}
			str += "		state S" + i + "\n" + "			on set" + (i + 1)
					+ " provided (y == " + (i) + ") do y = " + (i + 1)
					+ "; to S" + (i + 1) + "\n";
		}
		str += "	end\n" + "end\n" + "\n";
		// The observer alternates: setn moves it from Sn to S0 with x = 1, and set0 returns it to
		// Sn with x = 0.
		str += "component Observer\n"
				+ "port set0, setn\n"
				+ "data int x\n"
				+ "behavior\n"
				+ "	initial do x = 0; to Sn\n"
				+ "	state S0"
				+ "		on set0 do x = 0; to Sn\n"
				+ "	state Sn"
				+ "		on setn do x = 1; to S0\n"
				+ "	end\n" + "end\n" + "\n";

		str += "component System\n";
		str += "	contains Compo ";
		for (int j = 1; j <= compNum; j++) {
			if (j < compNum) {
				str += "comp" + j + ", ";
			} else
				str += "comp" + j + "\n";
		}
		str += "	contains Compo rsc\n";
		str += "	contains InteractCompo interComp\n";
		str += "	contains Observer obs\n";
		// Every comp<j>.get synchronises with rsc.get.
		for (int j = 1; j <= compNum; j++) {
			str += "	connector connGet" + j + " = rsc.get" + ", comp" + j
					+ ".get\n" + "	behavior end\n";
		}
		// Every set joins rsc.set, comp<j>.set and interComp.set<j>; set<compNum-1> also drives
		// obs.setn and set<compNum> drives obs.set0. With compNum = 1 the setn case never arises
		// and connSet1 carries obs.set0.
		for (int j = 1; j <= compNum; j++) {
			if (j < compNum - 1) {
				str += "	connector connSet" + j + " = rsc.set" + ", comp" + j
						+ ".set, interComp.set" + j + "\n" + "	behavior end\n";
			} else if (j == compNum - 1) {
				str += "	connector connSet" + j + " = rsc.set" + ", comp" + j
						+ ".set, interComp.set" + j + ", obs.setn\n"
						+ "	behavior end\n";
			} else if (j == compNum) {
				str += "	connector connSet" + j + " = rsc.set" + ", comp" + j
						+ ".set, interComp.set" + j + ", obs.set0\n"
						+ "	behavior end\n";
			}
		}
		str += "end";

		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/relay"
					+ compNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}

	/**
	 *  generate the bip file for the fusion experiment with the number of components given
	 * @param cNum, the number of components
	 * @param path to put the generated file
	 */
	public void genFusionExample(int cNum, String path) {
		// Halves cNum into compNum plain components comp<i> and as many comp<i>_new, each a
		// two-state cycle on ports a and b, and writes fusion<2*compNum>.bip.
		int compNum = cNum;
		compNum = compNum / 2;
		String str = "";
		str += "component Compo\n" + "port a, b\n" + "behavior\n"
				+ "	initial to S0\n" + "	state S0\n" + "		on a to S1\n"
				+ "	state S1\n" + "		on b to S0\n" + "	end\n" + "end\n\n";
		str += "component System\n";
		// Ten names per "contains Compo" clause, as in the smokers lists; the last name gets no
		// comma.
		for (int i = 0; i < compNum; i++) {
			if (i % 10 == 0) {
				str += "	contains Compo ";
			}
			str += "comp" + (i + 1);
			if (i % 10 == 9)
				str += "\n";
			else if (i < compNum - 1)
				str += ", ";
		}
		for (int i = 0; i < compNum; i++) {
			if (i % 10 == 0) {
				str += "	contains Compo ";
			}
			str += "comp" + (i + 1) + "_new";
			if (i % 10 == 9)
				str += "\n";
			else if (i < compNum - 1)
				str += ", ";
		}
		// conn1 and conn2 are single rendezvous connectors over the a ports and b ports of all
		// plain components; the line breaks after names 1, 11, 21 and so on only format the text.
		str += "	connector conn1 = ";
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + ".a";
			if (i < compNum - 1) {
				str += ", ";
				if (i % 10 == 0)
					str += "\n		";
			} else
				str += "\n";
		}
		str += "	behavior end\n\n";
		str += "	connector conn2 = ";
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + ".b";
			if (i < compNum - 1) {
				str += ", ";
				if (i % 10 == 0)
					str += "\n		";
			} else
				str += "\n";
		}
		str += "	behavior end\n\n";

		// conn1_new first lists every plain comp<i>.a, each followed by a comma, then every
		// comp<i>_new.a, so one connector synchronises both halves; conn2_new does the same for b.
		str += "	connector conn1_new = ";
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + ".a" + ", ";
			if (i % 10 == 0)
				str += "\n		";
		}
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + "_new.a";
			if (i < compNum - 1) {
				str += ", ";
				if (i % 10 == 0)
					str += "\n		";
			} else
				str += "\n";
		}
		str += "	behavior end\n\n";

		str += "	connector conn2_new = ";
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + ".b" + ", ";
			if (i % 10 == 0)
				str += "\n		";
		}
		for (int i = 0; i < compNum; i++) {
			str += "comp" + (i + 1) + "_new.b";
			if (i < compNum - 1) {
				str += ", ";
				if (i % 10 == 0)
					str += "\n		";
			} else
				str += "\n";
		}
		str += "	behavior end\n\n";

		str += "end";
		compNum = 2 * compNum;
		try {
			RandomAccessFile fusion = new RandomAccessFile(path + "/" + "fusion"
					+ compNum + ".bip", "rw");
			fusion.writeBytes(str);
			fusion.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}



	/**
	 * generate the bip files for the gas station example to be used for
	 * the incremental verification with a fixed point
	 * @param pumpNum, the number of pumps
	 * @param cNum, the number of customers per pump
	 * @param path to put the generated files
	 */
	public void genGasStationExampleForFixpoint(int pumpNum, int cNum,
			String path) {
		// Writes three files that share the declarations from genGasStationCore and differ only in
		// how start and change are connected: gas_station<pumpNum>_<cNum>.bip, then the _1 and _2
		// variants. Indices are zero-based, and customer custom<i>_<j> belongs to pump_<i>.
		String str = "";
		String tmp = "";
		// tmp is computed once and prepended to each variant, because the core ends with the
		// System contents but has no connectors and no closing "end".
		tmp = genGasStationCore(pumpNum, cNum);
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) {
				str += "connector prepayCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".prepay, op.prepay_" + i
						+ ", pump_" + i + ".activate\n" + "	behavior end\n";
				str += "connector finishCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".finish, pump_" + i
						+ ".finish, op.finish\n" + "	behavior end\n";
			}
		}
		// In the first variant op.change, each pump's start and each customer's start and change
		// are singleton connectors; only prepay and finish synchronise several components.
		str += "connector operatorchange = op.change\n" + "	behavior end\n";

		for (int i = 0; i < pumpNum; i++) {
				str += "connector startpump" + i + " = pump_" + i
			+ ".start\n" + "	behavior end\n";
				for (int j = 0; j < cNum; j++) {
					str += "connector startCustom" + i + "_" + j + " = "
							+ "custom" + i + "_" + j + ".start\n" + "	behavior end\n";
					str += "connector changeCustom" + i + "_" + j + " = "
							+ "custom" + i + "_" + j + ".change\n"
							+ "	behavior end\n";
				}
			}
		
		
		
		str += "end";
		// prepend the shared component definitions
		str = tmp + str;
		try {
			RandomAccessFile philo = new RandomAccessFile(path + "/gas_station"
					+ pumpNum + "_" + cNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		// str is cleared before each variant so connectors from the previous file are not
		// repeated.
		str = "";

		/*
		 * second variant: the start of a customer is synchronised with its pump,
		 * so there are no standalone pump start connectors
		 */
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) {
				str += "connector prepayCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".prepay, op.prepay_" + i
						+ ", pump_" + i + ".activate\n" + "	behavior end\n";
				
				str += "connector startCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".start, pump_" + i
						+ ".start\n" + "	behavior end\n";
				
				str += "connector finishCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".finish, pump_" + i
						+ ".finish, op.finish\n" + "	behavior end\n";
			}
		}
			// In the second variant operator change and customer change are still singleton
			// connectors.
			str += "connector operatorchange = op.change\n" + "	behavior end\n";

			for (int i = 0; i < pumpNum; i++) {
					for (int j = 0; j < cNum; j++) {
						str += "connector changeCustom" + i + "_" + j + " = "
								+ "custom" + i + "_" + j + ".change\n"
								+ "	behavior end\n";
					}
				}
			str += "end";
			// prepend the shared component definitions
		str = tmp + str;
		
		try {
			RandomAccessFile philo1 = new RandomAccessFile(path + "/gas_station"
					+ pumpNum + "_" + cNum + "_1" + ".bip" , "rw");
			philo1.writeBytes(str);
			philo1.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		str = "";
		/*
		 * third variant: the change of a customer is synchronised with the
		 * operator, so there is no standalone operator change connector
		 */
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) {
				str += "connector prepayCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".prepay, op.prepay_" + i
						+ ", pump_" + i + ".activate\n" + "	behavior end\n";
				
				str += "connector startCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".start, pump_" + i
						+ ".start\n" + "	behavior end\n";
				
				str += "connector finishCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".finish, pump_" + i
						+ ".finish, op.finish\n" + "	behavior end\n";

				// In the third variant change is a rendezvous of customer and operator, so no
				// standalone operatorchange connector is emitted.
				str += "connector changeCustom" + i + "_" + j + " = "
						+ "custom" + i + "_" + j + ".change, op.change\n"
						+ "	behavior end\n";
			}
		}
			str += "end";

		// prepend the shared component definitions
		str = tmp + str;
		
		try {
			RandomAccessFile philo2 = new RandomAccessFile(path + "/gas_station"
					+ pumpNum + "_" + cNum + "_2" + ".bip" , "rw");
			philo2.writeBytes(str);
			philo2.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param pumpNum, number of pumps
	 * @param cNum, number of customers per pumps
	 * @return the generated core part for further use in all examples.
	 */
	public String genGasStationCore(int pumpNum, int cNum) {
		// Returns the component types and the System header up to its contents: Customers, Pumps,
		// an Operator with ports prepay_0..prepay_{pumpNum-1}, one op, and for each pump a
		// pump_<i> line followed by its own list of cNum customers custom<i>_<j>. The text has no
		// connectors and no closing "end"; callers append both.
		String str = "";
		str += "component Customers\n" + "port prepay, start, finish, change\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on prepay to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S3\n" + "	state S3\n"
				+ "		on change to S0\n" + "	end\n" + "end\n"

				+ "component Pumps\n" + "port activate, start, finish\n"
				+ "behavior\n" + "	initial to S0\n" + "	state S0\n"
				+ "		on activate to S1\n" + "	state S1\n"
				+ "		on start to S2\n" + "	state S2\n"
				+ "		on finish to S0\n" + "	end\n" + "end\n"

				+ "component Operator\n" + "port finish, change\n" + "port ";

		for (int i = 0; i < pumpNum; i++) {
			str += "prepay_" + i;
			if (i < pumpNum - 1) {
				str = str + ", ";
			} else {
				str = str + "\n";
			}
		}
		str += "behavior\n" + "	initial to S0\n" + "	state S0\n";

		for (int i = 0; i < pumpNum; i++)
			str += "		on prepay_" + i + " to S0\n";
		str += "		on finish to S1\n" + "	state S1\n"
				+ "		on change to S0\n" + "	end\n" + "end\n";

		str += "component System\n";
		str += "\ncontains Operator op\n";
		for (int i = 0; i < pumpNum; i++) {
			str += "\ncontains Pumps pump_" + i + "\n";
			str += "contains Customers ";
			for (int j = 0; j < cNum; j++) {

				// The last customer of each pump ends the line; with cNum = 3 and pump 0 the line
				// reads custom0_0, custom0_1, custom0_2.
				if (j == cNum - 1) {
					str += "custom" + i + "_" + j + "\n";
				} else {
					str += "custom" + i + "_" + j + ", ";
				}
			}
		}
		return str;
	}

	/**
	 * generates the smv file for client/Server
	 * @param compNum, number of clients
	 * @param path to put the generated file
	 */
	public void genClientServerSmv(int compNum, String path) {
		// Writes cs<compNum>.smv: a two-state variable per client and one server declared after
		// client compNum/2, all starting in s1, and a TRANS that is a disjunction of a request
		// step and a response step for each client.
		try {
			RandomAccessFile rdWr = new RandomAccessFile(path + "/cs"
					+ compNum + ".smv", "rw");
			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\tclient__" + i + " : {s1,s2};\n";
				if (i == compNum / 2)
					str += "\tserver : {s1, s2};\n";

			}
			rdWr.writeBytes(str);
			str = "";
			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(client__" + i + " = s1)\n";
				str += "\t&\n";
			}
			rdWr.writeBytes(str);
			str = "";
			str += "\t(server = s1)\n";
			str += "\t)\n";

			rdWr.writeBytes(str);
			str = "";

			str += "\nTRANS (\n";
			// Two disjuncts per client come from ClientServerCore; the "|" is dropped after the
			// last client so the disjunction closes before ");".
			for (int i = 1; i <= compNum; i++) {
				str += ClientServerCore(true, i, compNum);
				str += "\t|\n";
				str += ClientServerCore(false, i, compNum);
				if (i < compNum)
					str += "\t|\n";
			}

			str += "\n);";
			rdWr.writeBytes(str);
			rdWr.close();
			System.out.println(path + "/cs" + compNum + ".smv");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param request, whether we have request or response
	 * @param client, index of client
	 * @param compNum, number of clients
	 * @return the transition formula
	 */
	public String ClientServerCore(boolean request, int client, int compNum) {

		// A request moves the server from s1 to s2 and the chosen client from s1 to s2; a response
		// moves both back from s2 to s1. Every other client is framed, and each conjunct after the
		// server pair is prefixed with "&", giving one parenthesised conjunction. Because a
		// request needs the server in s1, starting from INIT at most one client is in s2 at any
		// time.
		String str = "\t(\n";
		if (request) {
			str += "\t\t(server = s1)\n";
			str += "\t\t&\n";
			str += "\t\t(next(server) = s2)\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t\t&\n";
				if (i == client) {
					str += "\t\t(client__" + i + " = s1)\n";
					str += "\t\t&\n";
					str += "\t\t(next(client__" + i + " ) = s2)\n";
				} else {
					str += "\t\t(client__" + i + " = next (client__" + i
							+ "))\n";

				}
			}

		} else {
			str += "\t\t(server = s2)\n";
			str += "\t\t&\n";
			str += "\t\t(next(server) = s1)\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t\t&\n";
				if (i == client) {
					str += "\t\t(client__" + i + " = s2)\n";
					str += "\t\t&\n";
					str += "\t\t(next(client__" + i + " ) = s1)\n";
				} else {
					str += "\t\t(client__" + i + " = next (client__" + i
							+ "))\n";

				}
			}
		}
		str += "\t)\n";
		return str;
	}

	/**
	 * generates ATM smv file and generates the model of ATM for nuxmv with the given number
	 * of customers and in the path where the generated file will be put
	 * @param compNum, number of customers
	 * @param path to put the generated file
	 */
	public void genATMSmv(int compNum, String path) {
		// Writes atm<compNum>.smv. Each customer index has an ATM task with counters t1 and t2 and
		// a user task; one bank verification task with counter x and one veto task with counter y
		// are shared and declared after index compNum/2. TRANS lists twenty-one ATMCore disjuncts
		// per index, and the text is flushed once per index.
		try {
			RandomAccessFile rdWr = new RandomAccessFile(path + "/atm"
					+ compNum + ".smv", "rw");
			String str = "";
			str += "\nMODULE main\n";
			str += "VAR\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\tatm_task__" + i
						+ " : {s0,s1, s2, s3, s4,s5,s6,s7,s8,s9,s10,s11,s12,s13};\n";
				// t1 ranges over 0..5 and t2 over 0..6; the increment bounds used below (t1 < 5,
				// t2 < 6) keep next values inside these ranges.
				str += "\t\tt1__" + i + " : {0,1,2,3,4,5};\n";
				str += "\t\tt2__" + i + " : {0,1,2,3,4,5,6};\n";
				str += "\tuser_task__" + i
						+ " : {s0,s1, s2, s3, s4,s5, s6, s7};\n";
				if (i == compNum / 2) {
					str += "\tbank_verif_task : {s1, s2};\n";
					str += "\t\tx:{0,1,2};\n";
					str += "\tbank_veto_task : {s1, s2};\n";
					str += "\t\ty:{0,1,2,3,4};\n";
				}
			}
			rdWr.writeBytes(str);
			str = "";
			str += "\nINIT\n";
			str += "\t(\n";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(atm_task__" + i + " = s0)\n";
				str += "\t&\n";
				str += "\t(t1__" + i + " = 0)\n";
				str += "\t&\n";
				str += "\t(t2__" + i + " = 0)\n";
				str += "\t&\n";
			}
			rdWr.writeBytes(str);
			str = "";
			for (int i = 1; i <= compNum; i++) {
				str += "\t(user_task__" + i + " = s0)\n";
				str += "\t&\n";
			}

			// The shared bank tasks start in s1 with x and y at 0; the last conjunct has no "&",
			// so the INIT conjunction closes here.
			str += "\t(bank_verif_task = s1)\n";
			str += "\t&\n";
			str += "\t(x = 0)\n";
			str += "\t&\n";
			str += "\t(bank_veto_task = s1)\n";
			str += "\t&\n";
			str += "\t(y = 0)\n";
			str += "\t)\n";
			rdWr.writeBytes(str);
			str = "";
			str += "\nTRANS (\n";

			for (int i = 1; i <= compNum; i++) {
				// ATM i and user i both step from s0 to s1; t1 and t2 are kept because their code
				// and bound are equal (0 and 0).
				str += ATMCore(compNum, i, 0, 1, 0, 0, 0, 0, i, 0, 1, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 1, 2, 0, 0, 0, 0, i, 1, 2, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				// ATM i loops on s2 while t1 is below 5, incrementing it; user is 0, so every user
				// task is framed and the user states passed are ignored.
				str += ATMCore(compNum, i, 2, 2, -2, 5, 0, 0, 0, 1, 2, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				// ATM i leaves s2 for s3 once t1 >= 2, jointly with the verification task moving
				// from s1 to s2 and resetting x to 0.
				str += ATMCore(compNum, i, 2, 3, -4, 2, 0, 0, 0, 0, 0, 1, 1, 2,
						-1, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				// atm 0 frames every ATM: a bank-only step in which the verification task stays in
				// s2 and increments x while x < 4.
				str += ATMCore(compNum, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2,
						-2, 4, 0, 0, 0, 0, 0);
				str += "\t|\n";

				// From s3 the ATM moves to s4, or in the next disjunct to s5, together with
				// verification returning from s2 to s1, both guarded by x >= 1.
				str += ATMCore(compNum, i, 3, 4, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1,
						-4, 1, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 3, 5, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1,
						-4, 1, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 4, 7, 0, 0, 0, 0, i, 2, 3, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 7, 8, 0, 0, -1, 0, i, 3, 4, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				// ATM i waits in s8 incrementing t2 while t2 < 6; the next two disjuncts leave s8
				// for s9 or s6 once t2 >= 3, with user i going from s4 to s6 or from s4 to s5.
				str += ATMCore(compNum, i, 8, 8, 0, 0, -2, 6, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";

				str += ATMCore(compNum, i, 8, 9, 0, 0, -4, 3, i, 4, 6, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 8, 6, 0, 0, -4, 3, i, 4, 5, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";

				// The veto task mirrors verification with counter y: this step starts it (s1 to
				// s2, y reset), the next lets y count up while below 4, and the following exits
				// from s10 need y >= 2.
				str += ATMCore(compNum, i, 9, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 1, 1, 2, -1, 0);
				str += "\t|\n";
				str += ATMCore(compNum, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 1, 2, 2, -2, 4);
				str += "\t|\n";
				str += ATMCore(compNum, i, 10, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 1, 2, 1, -4, 2);
				str += "\t|\n";

				str += ATMCore(compNum, i, 11, 12, 0, 0, 0, 0, i, 6, 7, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 12, 6, 0, 0, 0, 0, i, 7, 5, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";

				str += ATMCore(compNum, i, 10, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 1, 2, 1, -4, 2);
				str += "\t|\n";
				str += ATMCore(compNum, i, 13, 6, 0, 0, 0, 0, i, 6, 5, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";

				str += ATMCore(compNum, i, 5, 6, 0, 0, 0, 0, i, 2, 5, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				str += "\t|\n";
				str += ATMCore(compNum, i, 6, 1, 0, 0, 0, 0, i, 5, 1, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0);
				if (i < compNum)
					str += "\t|\n";
				rdWr.writeBytes(str);
				str = "";
			}
			str += ");\n";
			rdWr.writeBytes(str);
			rdWr.close();
			System.out.println(path + "/atm" + compNum + ".smv");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * builds one transition of the ATM example; for the logical variables
	 * equal codes keep the value, -1 resets it, -2 increments it below the
	 * bound and -4 guards it to be at least the bound
	 * @param compNum, number of customers in the ATM example
	 * @param atm, atm task index (0 for none)
	 * @param atmi, atm task source state
	 * @param atmj, atm task target state
	 * @param t1i, t1 logical variable update code
	 * @param t1j, t1 logical variable bound
	 * @param t2i, t2 logical variable update code
	 * @param t2j, t2 logical variable bound
	 * @param user, user task index (0 for none)
	 * @param useri, user task source state
	 * @param userj, user task target state
	 * @param bankverif, whether the bank verification task moves
	 * @param bankverifi, bank verification source state
	 * @param bankverifj, bank verification target state
	 * @param xi, x logical variable update code
	 * @param xj, x logical variable bound
	 * @param bankveto, whether the bank veto task moves
	 * @param bankvetoi, bank veto source state
	 * @param bankvetoj, bank veto target state
	 * @param yi, y logical variable update code
	 * @param yj, y logical variable bound
	 * @return the ATM core generated string
	 */
	public String ATMCore(int compNum, int atm, int atmi, int atmj, int t1i,
			int t1j, int t2i, int t2j, int user, int useri, int userj,
			int bankverif, int bankverifi, int bankverifj, int xi, int xj,
			int bankveto, int bankvetoi, int bankvetoj, int yi, int yj) {

		// Builds one parenthesised conjunction: frames for every ATM (with its t1 and t2) and
		// every user other than the indexes atm and user, then the moving ATM's states and counter
		// constraints, the user step, and the two bank tasks, each either stepping or framed
		// together with its counter. For counters, a code equal to its bound keeps the value;
		// otherwise -1 sets next to 0, -2 requires value < bound and increments, and -4 only
		// requires value >= bound.
		String str = "";
		str += "\t(\n";
		for (int i = 1; i <= compNum; i++) {
			if (i != atm) {
				str += "\t\t(atm_task__" + i + "= next(atm_task__" + i + "))\n";
				str += "\t\t&\n";
				str += "\t\t(t1__" + i + "= next(t1__" + i + "))\n";
				str += "\t\t&\n";
				str += "\t\t(t2__" + i + "= next(t2__" + i + "))\n";
				str += "\t\t&\n";
			}
		}
		for (int i = 1; i <= compNum; i++) {
			if (i != user) {
				str += "\t\t(user_task__" + i + "= next(user_task__" + i
						+ "))\n";
				str += "\t\t&\n";
			}
		}
		// With atm = 0 every ATM was framed above and no ATM constraint is added here, so atmi
		// through t2j are ignored.
		if (atm > 0) {
			str += "\t\t(atm_task__" + atm + " = s" + atmi + ")\n";
			str += "\t\t&\n";
			str += "\t\t(next(atm_task__" + atm + ") = s" + atmj + ")\n";
			str += "\t\t&\n";
			// Example: t1i = -2 and t1j = 5 yield (t1__i < 5) & (next(t1__i) = t1__i+1); t1i = t1j
			// = 0 yields a frame for t1__i.
			if (t1i == t1j) {
				str += "\t\t(t1__" + atm + "=next(t1__" + atm + "))\n";
				str += "\t\t&\n";
			} else {
				if (t1i == -1) {
					str += "\t\t(next(t1__" + atm + ") = 0)\n";
					str += "\t\t&\n";
				}
				if (t1i == -2) {
					str += "\t\t(t1__" + atm + "< " + t1j + ")\n";
					str += "\t\t&\n";
					str += "\t\t(next(t1__" + atm + ") = t1__" + atm + "+1)\n";
					str += "\t\t&\n";
				}
				if (t1i == -4) {
					str += "\t\t(t1__" + atm + ">= " + t1j + ")\n";
					str += "\t\t&\n";
				}
			}

			if (t2i == t2j) {
				str += "\t\t(t2__" + atm + "=next(t2__" + atm + "))\n";
				str += "\t\t&\n";
			} else {
				if (t2i == -1) {
					str += "\t\t(next(t2__" + atm + ") = 0)\n";
					str += "\t\t&\n";
				}
				if (t2i == -2) {
					str += "\t\t(t2__" + atm + "< " + t2j + ")\n";
					str += "\t\t&\n";
					str += "\t\t(next(t2__" + atm + ") = t2__" + atm + "+1)\n";
					str += "\t\t&\n";
				}
				if (t2i == -4) {
					str += "\t\t(t2__" + atm + ">= " + t2j + ")\n";
					str += "\t\t&\n";
				}
			}
		}
		// With user = 0 every user task was already framed, so useri and userj add nothing.
		if (user > 0) {
			str += "\t\t(user_task__" + user + " = s" + useri + ")\n";
			str += "\t\t&\n";
			str += "\t\t(next(user_task__" + user + ") = s" + userj + ")\n";
			str += "\t\t&\n";
		}

		if (bankverif > 0) {
			str += "\t\t(bank_verif_task = s" + bankverifi + ")\n";
			str += "\t\t&\n";
			str += "\t\t(next(bank_verif_task) = s" + bankverifj + ")\n";
			str += "\t\t&\n";
			if (xi != xj) {
				if (xi == -1) {
					str += "\t\t(next(x) = 0)\n";
					str += "\t\t&\n";
				}
				if (xi == -2) {
					str += "\t\t(x< " + xj + ")\n";
					str += "\t\t&\n";
					str += "\t\t(next(x) = x+1)\n";
					str += "\t\t&\n";
				}
				if (xi == -4) {
					str += "\t\t(x>= " + xj + ")\n";
					str += "\t\t&\n";
				}
			} else {
				str += "\t\t(x= next(x))\n";
				str += "\t\t&\n";
			}

		} else {
			str += "\t\t(bank_verif_task= next(bank_verif_task))\n";
			str += "\t\t&\n";
			str += "\t\t(x= next(x))\n";
			str += "\t\t&\n";
		}
		// The veto block comes last, so its final conjunct is not followed by "&" and the group
		// closes with ")".
		if (bankveto > 0) {
			str += "\t\t(bank_veto_task = s" + bankvetoi + ")\n";
			str += "\t\t&\n";
			str += "\t\t(next(bank_veto_task) = s" + bankvetoj + ")\n";
			str += "\t\t&\n";
			if (yi != yj) {
				if (yi == -1) {
					str += "\t\t(next(y) = 0)\n";
				}
				if (yi == -2) {
					str += "\t\t(y< " + yj + ")\n";
					str += "\t\t&\n";
					str += "\t\t(next(y) = y+1)\n";
				}
				if (yi == -4) {
					str += "\t\t(y>= " + yj + ")\n";
				}
			} else {
				str += "\t\t(y= next(y))\n";
			}
		} else {
			str += "\t\t(bank_veto_task= next(bank_veto_task))\n";
			str += "\t\t&\n";
			str += "\t\t(y= next(y))\n";

		}
		str += "\t)\n";
		return str;

	}
	
	/**
	 * generates one bip file per increment for the smokers example, each with
	 * one agent and a fixed number of smokers of every kind
	 * @param compNum, the number of files to generate
	 * @param path to put the generated files
	 */
	public void genSmokerIncremental(int compNum, String path) {
		//number of smokers of each kind per file
		int Increment = 50;
		// Builds the agent and smokers component types once into cmp, then for each i below
		// compNum writes smoker<Increment>x<compNum>_<i>.bip with one agent and Increment smokers
		// of each of three kinds, named smoker<k>_<i>_<j>.
		String str = "";
		String cmp = "";
		System.out.println("Number of Comp is "+ compNum);
		
		str += "component agent\n";
		str += "port complete m_t, t_p, p_m\n";
		str += "port put_m_t, put_t_p, put_p_m, finish_m_t, finish_t_p, finish_p_m\n";
		str += "behavior\n";
		str += "	initial	to S0\n";
		str += "	state S0\n";
		// From S0 the agent picks one of m_t, t_p or p_m and must then put and finish on that same
		// pairing before returning to S0.
		str += "		on m_t to S1\n";
		str += "		on t_p to S2\n";
		str += "		on p_m to S3\n";
		str += "	state S1\n";
		str += "		on put_m_t to S4\n";
		str += "	state S2\n";
		str += "		on put_t_p to S5\n";
		str += "	state S3\n";
		str += "		on put_p_m to S6\n";
		str += "	state S4\n";
		str += "		on finish_m_t to S0\n";
		str += "	state S5\n";
		str += "		on finish_t_p to S0\n";
		str += "	state S6\n";
		str += "		on finish_p_m to S0\n";
		str += "end\n";
		str += "end\n";
		str += "\ncomponent smokers\n";
		str += "port get, finish\n";
		str += "port complete smoke\n";
		str += "behavior\n";
		str += "	initial to S0\n";
		str += "	state S0\n";
		str += "		on get to S1\n";
		str += "	state S1\n";
		str += "		on smoke to S2\n";
		str += "	state S2\n";
		str += "		on finish to S0\n";
		str += "end\n";
		str += "end\n";
		cmp=str;
		for(int i=0;i<compNum;i++) {
			str="";
			str += "\ncomponent System\n";
			str += "\n	contains agent ag\n";
			str += "\n	contains smokers ";
			// Three names per j, comma-separated; the last j's third name ends the line instead of
			// taking a comma.
			for(int j=0;j<Increment;j++) {
				if (j<Increment-1) {
				str+="smoker"+"1_"+i+"_"+j+",";
				str+="smoker"+"2_"+i+"_"+j+",";
				str+="smoker"+"3_"+i+"_"+j+",";
				}
				else {
					str+="smoker"+"1_"+i+"_"+j+",";
					str+="smoker"+"2_"+i+"_"+j+",";
					str+="smoker"+"3_"+i+"_"+j+"\n";
				}
			}
			// The three agent choices are singleton connectors.
			str += "	connector ag_m_t = ag.m_t \n";
			str += "		behavior end\n";
			str += "	connector ag_t_p = ag.t_p \n";
			str += "		behavior end\n";
			str += "	connector ag_p_m = ag.p_m \n";	
			str += "		behavior end\n";
			// For each j, smoker kind 1 pairs with put_m_t and finish_m_t, kind 2 with put_t_p and
			// finish_t_p, kind 3 with put_p_m and finish_p_m; each smoke is a singleton. Connector
			// names join i and j without a separator, which stays unique because i is fixed within
			// one file.
			for(int j=0;j<Increment;j++) {
			str += "	connector ag_put_m_t1_"+i+""+j+" = ag.put_m_t, smoker"+"1_"+i+"_"+j+".get \n";
			str += "		behavior end\n";
			str += "	connector ag_put_t_p2_"+i+""+j+" = ag.put_t_p, smoker"+"2_"+i+"_"+j+".get \n";
			str += "		behavior end\n";
			str += "	connector ag_put_p_m3_"+i+""+j+" = ag.put_p_m, smoker"+"3_"+i+"_"+j+".get \n";
			str += "		behavior end\n";
			str += "	connector ag_finish_m_t1_"+i+""+j+" = ag.finish_m_t, smoker"+"1_"+i+"_"+j+".finish \n";
			str += "		behavior end\n";
			str += "	connector ag_finish_t_p2_"+i+""+j+" = ag.finish_t_p, smoker"+"2_"+i+"_"+j+".finish \n";
			str += "		behavior end\n";
			str += "	connector ag_finish_m_t3_"+i+""+j+" = ag.finish_p_m, smoker"+"3_"+i+"_"+j+".finish \n";
			str += "		behavior end\n";


			str += "	connector ag_smoke1_"+i+""+j+" = smoker"+"1_"+i+"_"+j+".smoke \n";
			str += "		behavior end\n";
			str += "	connector ag_smoke2_"+i+""+j+" = smoker"+"2_"+i+"_"+j+".smoke \n";
			str += "		behavior end\n";
			str += "	connector ag_smoke3_"+i+""+j+" = smoker"+"3_"+i+"_"+j+".smoke \n";
			str += "		behavior end\n";
			}
			str += "end\n";
			// The shared component types are prepended to each file's System text before writing.
			str=cmp+str;
			System.out.println(path);
			try {
				RandomAccessFile philo = new RandomAccessFile(path + "/smoker"+Increment+"x"+compNum+ "_" +i+".bip", "rw");
				philo.writeBytes(str);
				philo.close();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}
		
	}
}
