package pelmerel.dfinder.tests.bip1generators;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Generate gas station examples.
 */
public class GasStationGenerator {

	/**
	 * Writes gas_station<compNum>.smv under path as one module. VAR declares the operator,
	 * customers and pumps as enumerated variables, INIT puts each of them at s1, and TRANS is a
	 * disjunction of four steps per customer, each step ending with a frame condition from
	 * genUnchangedGasStationComp. A pumpNum of 0 makes the division below throw
	 * ArithmeticException, which the catch at the end prints.
	 */
	public void genGasStationSmv(int compNum, int pumpNum, String path) {
		// Customers per pump, by integer division. TRANS gives any remainder to the last pump,
		// because toI is compNum for k == pumpNum: with compNum 7 and pumpNum 2 this is 3, so pump
		// 1 serves customers 1 to 3 and pump 2 serves 4 to 7.
		int custom_pump;

		try {
			custom_pump = compNum / pumpNum;
			// remove the file if it exists.
			File f = new File(path + "/gas_station" + compNum + ".smv");
			// RandomAccessFile in "rw" mode writes from offset 0 without truncating, so a longer
			// older model would otherwise leave stale bytes after the new text.
			f.delete();

			// generate smv file
			String str = "";
			RandomAccessFile RDwr = new RandomAccessFile(path
					+ "/gas_station" + compNum + ".smv", "rw");
			str = str + "\nMODULE main\n";
			str = str + "VAR\n";
			
			// Counts the pumps declared so far; the while below uses it to stop after pumpNum
			// declarations.
			int index=0; 

			str = str + "	operator_task : {s1, s2};\n";
			// customer tasks
			for (int i = 1; i <= compNum; i++) {
				str = str + "	customer_task__" + i + " : {s1, s2, s3, s4};\n";
				// Each pump is declared after the first customer at or past index*custom_pump +
				// custom_pump/2. With compNum 10 and pumpNum 2 (custom_pump 5), pumps follow
				// customers 2 and 7.
				while (i >= index*custom_pump+custom_pump/2 && index < pumpNum ) {
					// When compNum < pumpNum, custom_pump and therefore the threshold are 0, so
					// all pumps are declared after customer 1. When compNum >= pumpNum >= 1, the
					// last threshold stays below compNum, so every pump is declared.
					index++;
					str = str + "	pump_task__" + index + " : {s1, s2, s3};\n";					
				}
			}
			// The VAR section is written whole before INIT starts, so the declarations precede
			// every use.
			RDwr.writeBytes(str);
			str = "";

			// INIT is one conjunction: each customer and pump term is followed by "&", and the
			// operator term comes last without one, so the closing parenthesis ends a well-formed
			// conjunction.
			str = str + "\nINIT\n";
			str = str + "	(\n";
			// custom tasks=s1
			for (int i = 1; i <= compNum; i++) {
				str = str + "	(customer_task__" + i + " = s1)\n";
				str = str + "	&\n";
			}
			// Flushes the customer terms so the string does not keep growing with compNum before
			// the pump terms are added.
			RDwr.writeBytes(str);
			str = "";
			for (int i = 1; i <= pumpNum; i++) {
				str = str + "	(pump_task__" + i + " = s1)\n";
				str = str + "	&\n";
			}
			str = str + "	(operator_task = s1)\n";
			str = str + "	)\n";
			RDwr.writeBytes(str);
			str = "";

			// Customer i is paired with the pump k whose block contains it, and each customer adds
			// four disjuncts separated by "|".
			str = str + "\nTRANS (\n";
			for (int k = 1; k <= pumpNum; k++) {
				// Bounds of pump k's block; the last pump's upper bound is compNum, so remainder
				// customers are included. With compNum 7 and pumpNum 2, k=1 gives 1..3 and k=2
				// gives 4..7.
				int fromI = (k - 1) * custom_pump + 1;
				int toI = k < pumpNum ? k * custom_pump : compNum;
				for(int i=fromI; i<=toI; i++) {
					// (s1,s2) for pump and i
					str = str + "	(\n";
					str = str + "		(customer_task__" + i + " = s1)\n";
					str = str + "		&\n";
					str = str + "		(next(customer_task__" + i + ") = s2)\n";
					str = str + "		&\n";
					str = str + "		(pump_task__" + k + " = s1)\n";
					str = str + "		&\n";
					str = str + "		(next(pump_task__" + k + ") = s2)\n";
					str = str + "		&\n";
					str = str + "		(operator_task = s1)\n" ;
					str = str + "		&\n";
					str = str + "		(next(operator_task) = s1)\n" ;
	
					// The pending text must reach the file before the call, because
					// genUnchangedGasStationComp writes straight into RDwr at the current file
					// pointer; otherwise the frame condition would land ahead of this disjunct's
					// opening terms. Its output starts with " & ", so it continues this
					// conjunction.
					RDwr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(RDwr, compNum, pumpNum,1,k,i);
					str = str + "	)\n";
					str = str + "	|\n";
	
					// (s2,s3) for pump and i
					str = str + "	(\n";
					str = str + "		(customer_task__" + i + " = s2)\n";
					str = str + "		&\n";
					str = str + "		(next(customer_task__" + i + ") = s3)\n";
					str = str + "		&\n";
					str = str + "		(pump_task__" + k + " = s2)\n";
					str = str + "		&\n";
					str = str + "		(next(pump_task__" + k + ") = s3)\n";
					RDwr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(RDwr, compNum, pumpNum,0,k,i);
					str = str + "	)\n";
					str = str + "	|\n";
	
					// (s3,s4) for pump and i
					str = str + "	(\n";
					str = str + "		(customer_task__" + i + " = s3)\n";
					str = str + "		&\n";
					str = str + "		(next(customer_task__" + i + ") = s4)\n";
					str = str + "		&\n";
					str = str + "		(pump_task__" + k + " = s3)\n";
					str = str + "		&\n";
					str = str + "		(next(pump_task__" + k + ") = s1)\n";
					str = str + "		&\n";
					str = str + "		(operator_task = s1)\n" ;
					str = str + "		&\n";
					str = str + "		(next(operator_task) = s2)\n" ;					
					RDwr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(RDwr, compNum, pumpNum,1,k,i);
					str = str + "	)\n";
					str = str + "	|\n";
	
					// (s4,s1) for pump and i
					str = str + "	(\n";
					str = str + "		(customer_task__" + i + " = s4)\n";
					str = str + "		&\n";
					str = str + "		(next(customer_task__" + i + ") = s1)\n";
					str = str + "		&\n";
					str = str + "		(operator_task = s2)\n" ;
					str = str + "		&\n";
					str = str + "		(next(operator_task) = s1)\n" ;										
					RDwr.writeBytes(str);
					str = "";
					genUnchangedGasStationComp(RDwr, compNum, pumpNum,1,0,i);
					str = str + "	)\n";
					// Only the final customer's last disjunct omits "|". i equals compNum only in
					// the last pump's block, so the disjunction is well formed before ");".
					if (i<compNum) str = str + "	|\n";
					
					RDwr.writeBytes(str);
					str = "";
				}
			}
			str = str + ");\n";
			RDwr.writeBytes(str);
			// The path below is printed only when every write and the close succeed.
			RDwr.close();

			System.out.println(path + "/gas_station"+ compNum + ".smv"); 

		} catch (Exception e) {
			// Any failure, including an I/O error or the division by zero, is printed, and the
			// method returns normally with whatever was already written.
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}


	/**
	 * Writes the frame condition of a transition: every pump other than
	 * <code>pump</code> and every customer other than <code>custom</code>
	 * keeps its state; the operator keeps its state too when <code>op</code> is 0.
	 */
	public void genUnchangedGasStationComp(RandomAccessFile RDwr, 
		int	compNum, int pumpNum, int op, int pump, int custom) {

		try {
			// The output starts with tab indentation and every term is prefixed " & ", so the
			// caller must already have written at least one term of the conjunction that this
			// extends.
			String str = "		";
			
			// Only 0 adds the operator's frame term; the callers pass 1 when the disjunct already
			// constrains operator_task.
			if (op==0) {
				str = str + " & ";
				str = str + "(operator_task = next(operator_task))";
				
			}
			
			//pump
			for (int j = 1; j <= pumpNum; j++) {
				// The pump that moves in this disjunct is skipped; pump 0 skips none.
				if (j != pump) {
					str = str + " & ";
					str = str + " (pump_task__" +  j + " = next(pump_task__" + j + ")) ";
				}
				// Flushes after every ten pumps so the string stays small. With pumpNum 25, writes
				// happen at j=10 and j=20, and the last five terms go out after the loop.
				if (j%10==0) {
					RDwr.writeBytes(str);
					str = "";
				}
			}
			RDwr.writeBytes(str);
			str = "";
			
			// custom
			for (int j = 1; j <= compNum; j++) {
				// Likewise the moving customer is left out, and every other customer keeps its
				// state.
				if (j != custom ) {
					str = str + " & ";
					str = str + " (customer_task__" + j + " = next(customer_task__" + j + ")) ";
				}
				if (j%10==0) {
					RDwr.writeBytes(str);
					str = "";
				}
			}
			RDwr.writeBytes(str);
			
		} catch (Exception e)  {
			// Errors are printed and swallowed, so the caller goes on writing the rest of its
			// transition after a failed write.
			e.printStackTrace();
		}
	}


	/**
	 * Writes gas_station<compNum>.bip under path. The file holds three atomic types (Customers,
	 * Pumps, Operator), then a compound System with one operator, compNum customers and pumpNum
	 * pumps, then four connectors per customer grouped by pump block.
	 */
	public void genGasStationExample(int compNum, int pumpNum, String path) {
		int custom_pump;
		System.out.println("here");
		try {

			// generate bip file
			String str = "";
			RandomAccessFile philo = new RandomAccessFile(path
					+ "/gas_station" + compNum + ".bip", "rw");
			// Truncates any previous content, since "rw" mode otherwise overwrites in place and
			// keeps the trailing bytes.
			philo.setLength(0);

			/* Basic components */
			str = str
					+ "component Customers\nport prepay, start, finish, change\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on prepay to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S3\n";
			str = str + "	state S3\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			// Pumps cycle through activate, start and finish over three states, so a pump serves
			// one activation at a time.
			str = str + "component Pumps\n";
			str = str + "port activate, start, finish\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on activate to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Operator\n";
			// The second "port " line is completed by the loop below, which adds one prepay port
			// per pump.
			str = str + "port finish, change\n" + "port ";
			philo.writeBytes(str);
			str = "";

			// Builds a comma list ending in a newline; with pumpNum 3 the line reads "port
			// prepay1, prepay2, prepay3".
			for (int i = 0; i < pumpNum; i++) {
				str = str + "prepay" + (i + 1);
				if (i < pumpNum - 1)
					str = str + ", ";
				else
					str = str + "\n";

				philo.writeBytes(str);
				str = "";
			}
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			// Every prepay port is a self-loop on S0, so the idle operator accepts prepayment for
			// any pump and stays idle. Only finish moves it to S1, and change returns it to S0.
			for (int i = 0; i < pumpNum; i++) {
				str = str + "		on prepay" + (i + 1) + " to S0\n";
				philo.writeBytes(str);
				str = "";
			}
			str = str + "		on finish to S1\n";
			str = str + "	state S1\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			/* compound component */
			str = str + "component System\n";
			// A single operator instance, op, serves all pumps; the connectors below refer to it
			// by that name.
			str = str + "\ncontains Operator op\n";
			str = str + "contains Customers ";
			philo.writeBytes(str);
			str = "";
			int pumpIndex = 1;
			// With pumpNum 0 this division throws ArithmeticException after the atomic types have
			// already been written to the file.
			custom_pump = compNum / pumpNum;
			// A pump is declared after customer index*pumpPos, but only for odd index while pumps
			// remain, and pumps still missing follow the last customer; even index
			// just starts a new customer line. With compNum 20 and pumpNum 2 (pumpPos 5), pump1
			// follows custom5, a new line follows custom10, and pump2 follows custom15. When
			// pumpPos is 0 no customer index matches.
			int pumpPos = custom_pump / 2;
			// index counts the multiples of pumpPos passed so far: odd ones place a pump and even
			// ones only break the line.
			int index = 1;
			for (int i = 1; i <= compNum; i++) {
				str = str + "custom" + i;
				// The last customer ends the line and leaves the loop, so no separator trails the
				// list and no pump is placed after it here.
				if (i == compNum) {
					str = str + "\n";
					break;
				}
				if (i == index * pumpPos) {
					if (index % 2 != 0 && pumpIndex <= pumpNum) {
						str = str + "\ncontains Pumps ";
						str = str + "pump" + pumpIndex + "\n";
						pumpIndex++;
						index++;
					} else
						index++;
					str = str + "\ncontains Customers ";
				} else {
					// Away from pump positions, every tenth customer starts a new "contains
					// Customers" line, and customer compNum/2 also ends a line. With compNum 14
					// and pumpNum 2 (pumpPos 3), pumps follow custom3 and custom9, lines without a
					// pump end after custom6, custom7 and custom12, and the other customers are
					// comma-separated.
					if (i % 10 == 0) {
						if (i == compNum / 2)
							str = str + "\n";
						str = str + "\ncontains Customers ";
					} else {
						if (i != compNum / 2)
							str = str + ", ";
						else
							str = str + "\ncontains Customers ";
					}
				}
				// Each customer's text is flushed on every iteration, so the file grows as the
				// list is built.
				philo.writeBytes(str);
				str = "";
			}

			// These leftover pump declarations stay in str and reach the file with the first
			// connector batch.
			while (pumpIndex <= pumpNum) {
				str = str + "contains Pumps pump" + pumpIndex + "\n";
				pumpIndex++;
			}

			custom_pump = compNum / pumpNum;
			for (int k = 0; k < pumpNum; k++) {
				// Pump k+1 is bound to customers custom_pump*k+1 through (k+1)*custom_pump. With
				// compNum 10 and pumpNum 2, pump1 gets custom1 to custom5 and pump2 gets custom6
				// to custom10.
				for (int i = custom_pump * k + 1; i <= (k + 1) * custom_pump; i++) {
					// prepay joins the customer, the operator port for this pump and the pump's
					// activate; start joins customer and pump; finish joins customer, pump and
					// operator; change joins customer and operator. Each connector has an empty
					// behavior block.
					str = str + "connector prepayCustom" + i + " = custom" + i
							+ ".prepay, op.prepay" + (k + 1) + ", pump"
							+ (k + 1) + ".activate\n";
					str = str + "	behavior end\n";
					str = str + "connector startCustom" + i + " = custom" + i
							+ ".start, pump" + (k + 1) + ".start\n";
					str = str + "	behavior end\n";
					str = str + "connector finishCustom" + i + " = custom" + i
							+ ".finish, pump" + (k + 1) + ".finish, op.finish\n";
					str = str + "	behavior end\n";
					str = str + "connector changeCustom" + i + " = custom" + i
							+ ".change, op.change\n";
					str = str + "	behavior end\n";
				}
				philo.writeBytes(str);
				str = "";
			}
			// Closes component System; no newline follows it.
			str = str + "end";
			philo.writeBytes(str);
			str = "";

			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes sysNum BIP files, each a standalone model with its own customers and pumps, and lists
	 * their paths, one per line, in system.incr under path. Each file declares the same Operator
	 * type with prepay ports for all systems, so the files differ in instance and connector names.
	 */
	public void genGasStationExampleForIncrementalVerif(int sysNum, int compNum, int pumpNum, String path) {
		int custom_pump;

		try {

			// generate the list of system files: system.incr
			File f = new File(path + "/system.incr");
			// Deleted first because "rw" mode does not truncate an existing file.
			f.delete();
			RandomAccessFile incrSysFile = new RandomAccessFile(path + "/system.incr", "rw");
			int sNum = 0;
			while (sNum < sysNum) {			
				// The file name uses sNum before the increment below, so files are numbered 0 to
				// sysNum-1 while the names inside use 1 to sysNum: gas_station_10_0.bip holds
				// custom1_*, pump1_* and connectors such as prepayCustom1_*.
				String fileName = path + "/gas_station_" + compNum + "_" + sNum + ".bip";
				f = new File(fileName);
				f.delete();
				RandomAccessFile	philo = new RandomAccessFile(fileName, "rw");
				// Paths are listed in creation order, which matches the file numbering.
				incrSysFile.writeBytes(fileName + "\n");
				sNum ++;
				String str = "";
				// generate bip file
				/* Basic components */
				str = str
						+ "component Customers\nport prepay, start, finish, change\n";
				str = str + "behavior\n";
				str = str + "	initial to S0\n";
				str = str + "	state S0\n";
				str = str + "		on prepay to S1\n";
				str = str + "	state S1\n";
				str = str + "		on start to S2\n";
				str = str + "	state S2\n";
				str = str + "		on finish to S3\n";
				str = str + "	state S3\n";
				str = str + "		on change to S0\n";
				str = str + "	end\n";
				str = str + "end\n";

				str = str + "component Pumps\n";
				str = str + "port activate, start, finish\n";
				str = str + "behavior\n";
				str = str + "	initial to S0\n";
				str = str + "	state S0\n";
				str = str + "		on activate to S1\n";
				str = str + "	state S1\n";
				str = str + "		on start to S2\n";
				str = str + "	state S2\n";
				str = str + "		on finish to S0\n";
				str = str + "	end\n";
				str = str + "end\n";

				str = str + "component Operator\n";
				str = str + "port finish, change\n" + "port ";
				philo.writeBytes(str);
				str = "";

				int temp = 0;
				// Declares prepay<t>_<p> for every system t and pump p. With sysNum 2 and pumpNum
				// 2 the lines are "prepay1_1, prepay1_2," and "prepay2_1, prepay2_2", and the
				// trailing comma joins the lines into one list.
				while (temp < sysNum) {
					temp ++;
					for (int i = 0; i < pumpNum; i++) {
						str = str + "prepay" + temp + "_" + (i + 1);
						if (i < pumpNum - 1)
							str = str + ", ";
						else {
							if (temp < sysNum)
							str = str + ",";
							str = str + "\n";
						}
					} // for
				}
				str = str + "behavior\n";
				str = str + "	initial to S0\n";
				str = str + "	state S0\n";
				temp = 0;
				// Adds an S0 self-loop for every system's prepay port, as in the single-system
				// model.
				while (temp < sysNum) {
					temp ++;
					for (int i = 0; i < pumpNum; i++) {						
						str = str + "		on prepay" + temp + "_" + (i + 1)+ " to S0\n";
					}
				}
				str = str + "		on finish to S1\n";
				str = str + "	state S1\n";
				str = str + "		on change to S0\n";
				str = str + "	end\n";
				str = str + "end\n";
				philo.writeBytes(str);
				str = "";

				/* compound component */
				str = str + "component System\n";
				// The operator instance is named op in every file; only customers and pumps carry
				// the system prefix.
				str = str + "\ncontains Operator op\n";
				str = str + "contains Customers ";
				int pumpIndex = 1;
				custom_pump = compNum / pumpNum;
				int pumpPos = custom_pump / 2;
				int index = 1;
				// Uses the same pump placement rule as genGasStationExample, but away from pump
				// positions only every tenth customer breaks the line, with no compNum/2 case.
				for (int i = 1; i <= compNum; i++) {
					str = str + "custom" + sNum + "_" + i;
					if (i == compNum) {
						str = str + "\n";
						break;
					}
					if (i == index * pumpPos) {
						if (index % 2 != 0 && pumpIndex <= pumpNum) {
							str = str + "\ncontains Pumps ";
							str = str + "pump" + sNum + "_" + pumpIndex + "\n";
							pumpIndex++;
							index++;
						} else
							index++;
						str = str + "\ncontains Customers ";
					} else {
						if (i % 10 == 0) {
							str = str + "\ncontains Customers ";
						} else {
							str = str + ", ";
						}
					}
					philo.writeBytes(str);
					str = "";
				}
				// Leftover pumps are appended to str and written together with the first
				// connector.
				while (pumpIndex <= pumpNum) {
					str = str + "contains Pumps pump" + sNum + "_" + pumpIndex + "\n";
					pumpIndex++;
				}

				custom_pump = compNum / pumpNum;
				// Each file connects only its own customers, to its own pumps and to the operator
				// ports prepay<sNum>_<k+1>; the ports of other systems are declared but not
				// connected in that file.
				for (int k = 0; k < pumpNum; k++) {
					for (int i = custom_pump * k + 1; i <= (k + 1) * custom_pump; i++) {
						str = str + "connector prepayCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".prepay, op.prepay" + sNum + "_" + (k + 1) + ", pump"
								+ sNum + "_" + (k + 1) + ".activate\n";
						str = str + "	behavior end\n";
						str = str + "connector startCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".start, pump" + sNum + "_" + (k + 1) + ".start\n";
						str = str + "	behavior end\n";
						str = str + "connector finishCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".finish, pump" + sNum + "_" + (k + 1) + ".finish, op.finish\n";
						str = str + "	behavior end\n";
						str = str + "connector changeCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".change, op.change\n";
						str = str + "	behavior end\n";
						
						// Flushed per customer, so the string holds at most one customer's four
						// connectors.
						philo.writeBytes(str);
						str = "";						
					}
				}
				str = str + "end";
				philo.writeBytes(str);
				str = "";

				philo.close();
				
				System.out.println("Finish generating: " + fileName);
			}
			incrSysFile.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Writes sysNum files gas_station<compNum>_<s>.bip, for s from 1, each holding one system with
	 * exactly two pumps. The operator op_common and the pumps pump_1_common and pump_2_common have
	 * the same names in every file, while customers and connectors carry the file's number. Each
	 * file is built fully in memory and written once.
	 */
	public void genGasStationExampleForIncrementalVerif2(int sysNum, int compNum, String path) {
		int custom_pump;
		int pumpNum = 2;

		int sNum = 0;
		while (sNum < sysNum) {			
			// Incremented first, so both the file numbers and the instance numbers start at 1.
			sNum ++;

			String str = "";
			// generate bip file
			/* Basic components */
			str = str
					+ "component Customers\nport prepay, start, finish, change\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on prepay to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S3\n";
			str = str + "	state S3\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Pumps\n";
			str = str + "port activate, start, finish\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on activate to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Operator\n";
			str = str + "port finish, change\n" + "port ";

			// The operator ports are prepay_1 and prepay_2 with no system prefix, which matches
			// the shared operator.
			for (int i = 0; i < pumpNum; i++) {
				str = str + "prepay_" + (i + 1);
				if (i < pumpNum - 1)
					str = str + ", ";
				else {
					str = str + "\n";
				}
			} // for
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			for (int i = 0; i < pumpNum; i++) {						
				str = str + "		on prepay_" + (i + 1)+ " to S0\n";
			}
			str = str + "		on finish to S1\n";
			str = str + "	state S1\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			/* compound component */
			str = str + "component System\n";
			str = str + "\ncontains Operator op_common\n";
			str = str + "contains Customers ";
			int pumpIndex = 1;
			// With pumpNum fixed at 2, compNum 20 gives custom_pump 10 and pumpPos 5, so
			// pump_1_common follows custom5 and pump_2_common follows custom15.
			custom_pump = compNum / pumpNum;
			int pumpPos = custom_pump / 2;
			int index = 1;
			for (int i = 1; i <= compNum; i++) {
				str = str + "custom" + sNum + "_" + i;
				if (i == compNum) {
					str = str + "\n";
					break;
				}
				if (i == index * pumpPos) {
					if (index % 2 != 0) {
						str = str + "\ncontains Pumps ";
						str = str + "pump" + "_" + pumpIndex + "_" + "common\n";
						pumpIndex++;
						index++;
					} else
						index++;
					str = str + "\ncontains Customers ";
				} else {
					if (i % 10 == 0) {
						str = str + "\ncontains Customers ";
					} else {
						if (i != compNum / 2)
							str = str + ", ";
					}
				}
			}

			custom_pump = compNum / pumpNum;
			// Connectors name the shared operator port prepay_<k+1> and the shared pump
			// pump_<k+1>_common, so the customers of every file synchronize with the same
			// instances.
			for (int k = 0; k < pumpNum; k++) {
				for (int i = custom_pump * k + 1; i <= (k + 1) * custom_pump; i++) {
					str = str + "connector prepayCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
							+ ".prepay, op_common.prepay_" + (k + 1) + ", pump_"
							+  (k + 1) + "_common.activate\n";
					str = str + "	behavior end\n";
					str = str + "connector startCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
							+ ".start, pump_" +  (k + 1) + "_common.start\n";
					str = str + "	behavior end\n";
					str = str + "connector finishCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
							+ ".finish, pump_" +  (k + 1) + "_common.finish, op_common.finish\n";
					str = str + "	behavior end\n";
					str = str + "connector changeCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
							+ ".change, op_common.change\n";
					str = str + "	behavior end\n";					
				}
			}
			str = str + "end";

			// Each file has its own try, so a write failure is printed and the loop continues with
			// the next system.
			try {
				RandomAccessFile	philo = new RandomAccessFile(path + "/gas_station" + compNum + "_" + sNum + ".bip", "rw");
				philo.writeBytes(str);
				philo.close();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}						
			
		}
	}

	
	/**
	 * Writes one file, gas_station<compNum>.bip, holding sysNum systems side by side. Each system
	 * has its own compNum customers and two pumps named with the system number, and all systems
	 * share one operator, op_common; pumpNum is fixed at 2.
	 */
	public void genGasStationExampleForComparison(int sysNum, int compNum, String path) {
		int custom_pump;
		// RandomAccessFile in "rw" mode does not truncate, so an older file is removed first.
		new File(path + "/gas_station" + compNum + ".bip").delete();
		int pumpNum = 2;
		System.out.println("sysNum = " + (sysNum));

			String str = "";
			// generate bip file
			/* Basic components */
			str = str
					+ "component Customers\nport prepay, start, finish, change\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on prepay to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S3\n";
			str = str + "	state S3\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Pumps\n";
			str = str + "port activate, start, finish\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on activate to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Operator\n";
			str = str + "port finish, change\n" + "port ";

			// Declares operator ports prepay<s>_<p> for each system s and pump p, in the same list
			// format as the incremental generator.
			int sNum = 0;
			while (sNum < sysNum) {
				sNum ++;
				for (int i = 0; i < pumpNum; i++) {
					str = str + "prepay" + sNum + "_" + (i + 1);
					if (i < pumpNum - 1)
						str = str + ", ";
					else {
						if (sNum < sysNum)
							str = str + ",";
						str = str + "\n";
					}					
				}
			}
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			sNum = 0;
			while (sNum < sysNum) {
				sNum++;
				for (int i = 0; i < pumpNum; i++) {						
					str = str + "		on prepay" + sNum + "_" + (i + 1)+ " to S0\n";
				}
			
			}
			str = str + "		on finish to S1\n";
			str = str + "	state S1\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			/* compound component */
			str = str + "component System\n";
			str = str + "\ncontains Operator op_common\n";
			// Writes one customer and pump block per system; the pumps are named pump<s>_1 and
			// pump<s>_2 and are placed by the same pumpPos rule.
			sNum = 0;
			while (sNum < sysNum) {
			sNum ++;

			str = str + "contains Customers ";
			int pumpIndex = 1;
			custom_pump = compNum / pumpNum;
			int pumpPos = custom_pump / 2;
			int index = 1;
			for (int i = 1; i <= compNum; i++) {
				str = str + "custom" + sNum + "_" + i;
				if (i == compNum) {
					str = str + "\n";
					break;
				}
				if (i == index * pumpPos) {
					if (index % 2 != 0) {
						str = str + "\ncontains Pumps ";
						str = str + "pump" + sNum + "_" + pumpIndex + "\n";
						pumpIndex++;
						index++;
					} else
						index++;
					str = str + "\ncontains Customers ";
				} else {
					if (i % 10 == 0) {
						str = str + "\ncontains Customers ";
					} else {
						if (i != compNum / 2)
							str = str + ", ";
					}
				}
			}
			}
			
			// Connector names carry the system prefix, so the same customer index in different
			// systems gives distinct connectors, while every finish and change connector includes
			// op_common.
			sNum = 0;
			while (sNum < sysNum) {
				sNum++;
				custom_pump = compNum / pumpNum;
				for (int k = 0; k < pumpNum; k++) {
					for (int i = custom_pump * k + 1; i <= (k + 1) * custom_pump; i++) {
						str = str + "connector prepayCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".prepay, op_common.prepay" + sNum + "_" + (k + 1) + ", pump"
								+ sNum + "_" + (k + 1) + ".activate\n";
						str = str + "	behavior end\n";
						str = str + "connector startCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".start, pump" + sNum + "_" + (k + 1) + ".start\n";
						str = str + "	behavior end\n";
						str = str + "connector finishCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".finish, pump" + sNum + "_" + (k + 1) + ".finish, op_common.finish\n";
						str = str + "	behavior end\n";
						str = str + "connector changeCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".change, op_common.change\n";
						str = str + "	behavior end\n";						
					}
				}
			}
			str = str + "end";

			// The whole model is written in a single call.
			try {
				RandomAccessFile	philo = new RandomAccessFile(path + "/gas_station" + compNum + ".bip", "rw");
				philo.writeBytes(str);
				philo.close();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}						
			
	}

	
	/**
	 * Works like genGasStationExampleForComparison, but with only two pumps, pump_1 and pump_2,
	 * shared by all systems: the customers of every system in block k connect to pump_<k+1> and to
	 * the operator port prepay_<k+1>.
	 */
	public void genGasStationExampleForComparison2(int sysNum, int compNum, String path) {
		int custom_pump;
		int pumpNum = 2;
		System.out.println("sysNum = " + (sysNum));

			String str = "";
			// generate bip file
			/* Basic components */
			str = str
					+ "component Customers\nport prepay, start, finish, change\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on prepay to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S3\n";
			str = str + "	state S3\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Pumps\n";
			str = str + "port activate, start, finish\n";
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			str = str + "		on activate to S1\n";
			str = str + "	state S1\n";
			str = str + "		on start to S2\n";
			str = str + "	state S2\n";
			str = str + "		on finish to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			str = str + "component Operator\n";
			str = str + "port finish, change\n" + "port ";

			// sNum is first used by the customer loop below.
			int sNum = 0;
			for (int i = 0; i < pumpNum; i++) {
				str = str + "prepay_" + (i + 1);
				if (i < pumpNum - 1)
					str = str + ", ";
				else {
					str = str + "\n";
				}					
			}
			str = str + "behavior\n";
			str = str + "	initial to S0\n";
			str = str + "	state S0\n";
			for (int i = 0; i < pumpNum; i++) {						
				str = str + "		on prepay_" + (i + 1)+ " to S0\n";
			}
			str = str + "		on finish to S1\n";
			str = str + "	state S1\n";
			str = str + "		on change to S0\n";
			str = str + "	end\n";
			str = str + "end\n";

			/* compound component */
			str = str + "component System\n";
			str = str + "\ncontains Operator op_common\n";
			
			// Both pumps are declared once, ahead of all the customer lines.
			str = str + "\ncontains Pumps ";
			for (int i = 1; i <= pumpNum; i++) {
				str = str + "pump_" + i;
				if (i < pumpNum) str = str + ", ";
				else str = str + "\n";
			}
			
			sNum = 0;
			while (sNum < sysNum) {
			sNum ++;

			str = str + "contains Customers ";
			int pumpIndex = 1;
			custom_pump = compNum / pumpNum;
			int pumpPos = custom_pump / 2;
			int index = 1;
			for (int i = 1; i <= compNum; i++) {
				str = str + "custom" + sNum + "_" + i;
				if (i == compNum) {
					str = str + "\n";
					break;
				}
				// pumpIndex and index still advance at pump positions, but only to place line
				// breaks; no pump is emitted here.
				if (i == index * pumpPos) {
					if (index % 2 != 0) {
						pumpIndex++;
						index++;
					} else
						index++;
					str = str + "\ncontains Customers ";
				} else {
					if (i % 10 == 0) {
						str = str + "\ncontains Customers ";
					} else {
						if (i != compNum / 2)
							str = str + ", ";
					}
				}
			}
			}
			
			sNum = 0;
			// Connectors repeat for each system with system-prefixed names, and all of them point
			// at the same two pumps.
			while (sNum < sysNum) {
				sNum++;
				custom_pump = compNum / pumpNum;
				for (int k = 0; k < pumpNum; k++) {
					for (int i = custom_pump * k + 1; i <= (k + 1) * custom_pump; i++) {
						str = str + "connector prepayCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".prepay, op_common.prepay_" + (k + 1) + ", pump_"
								+ (k + 1) + ".activate\n";
						str = str + "	behavior end\n";
						str = str + "connector startCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".start, pump_" + (k + 1) + ".start\n";
						str = str + "	behavior end\n";
						str = str + "connector finishCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".finish, pump_" + (k + 1) + ".finish, op_common.finish\n";
						str = str + "	behavior end\n";
						str = str + "connector changeCustom" + sNum + "_" + i + " = custom" + sNum + "_" + i
								+ ".change, op_common.change\n";
						str = str + "	behavior end\n";						
					}
				}
			}
			str = str + "end";

			try {
				RandomAccessFile	philo = new RandomAccessFile(path + "/gas_station" + compNum + ".bip", "rw");
				philo.writeBytes(str);
				philo.close();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}						
			
	}

	
	
	/**
	 * Generates three gas station variants that share the core built by
	 * genGasStationCore and differ only in their connectors:
	 * the first one is the BIP core,
	 * the second one is the BIP core with cyclic dependencies removed,
	 * the last one synchronizes every customer port.
	 */
	public void genGasStationExampleForFixpoint(int pumpNum, int cNum, String path) {
		
		// (s) BIP core 
		String str = "";
		// The shared prefix is built once and prepended to each variant's connectors. Because it
		// lacks the closing "end", each variant appends "end" itself.
		String tmp = ""; 
		tmp = genGasStationCore(pumpNum, cNum);
		// Indices start at 0 here, matching genGasStationCore: pump_i, custom i_j and operator
		// port prepay_i.
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) { 
				str = str + "connector prepayCustom" + i + "_" + j + " = custom" + i + "_" + j
						+ ".prepay, op.prepay_" + i + ", pump_"	+ i + ".activate\n";
				str = str + "	behavior end\n";
				str = str + "connector finishCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".finish, pump_" + i + ".finish, op.finish\n";
				str = str + "	behavior end\n";
			}
		}
		// In this first variant only prepay and finish join components. op.change, each pump's
		// start and each customer's start and change are singleton connectors, so each of them can
		// fire alone.
		str = str + "connector operatorchange = op.change\n";
		str = str + "	behavior end\n"; 
		for (int i = 0; i < pumpNum; i++) {
			str = str + "connector startpump" + i + " = pump_" + i + ".start\n";
			str = str + "	behavior end\n";			
			for (int j = 0; j < cNum; j++) { 
				str = str + "connector startCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".start\n";
				str = str + "	behavior end\n";
				str = str + "connector changeCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".change\n";
				str = str + "	behavior end\n";
			}			
		}
		
		str = str + "end";
		str = tmp + str;
		try {
			// Written as gas_station<pumpNum>_<cNum>.bip. Each variant has its own try, so one
			// failed write does not stop the others.
			RandomAccessFile	philo = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum + ".bip", "rw");
			philo.writeBytes(str);
			philo.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}						

		// (s1) s + removing cyclic dependences
		str = ""; 
		// In the second variant start joins customer and pump, while op.change and each customer's
		// change stay singleton, and no pump-only start connector remains.
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) { 
				str = str + "connector prepayCustom" + i + "_" + j + " = custom" + i + "_" + j
						+ ".prepay, op.prepay_" + i + ", pump_"	+ i + ".activate\n";
				str = str + "	behavior end\n";
				str = str + "connector startCustom" + i + "_" + j + " = custom" + i + "_" + j
						+ ".start, pump_" + i + ".start\n";
				str = str + "	behavior end\n";
				str = str + "connector finishCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".finish, pump_" + i + ".finish, op.finish\n";
				str = str + "	behavior end\n";
			}
		}
		str = str + "connector operatorchange = op.change\n";
		str = str + "	behavior end\n"; 
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) { 
				str = str + "connector changeCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".change\n";
				str = str + "	behavior end\n";
			}
		}
		str = str + "end";
		str = tmp + str;
		try {
			// The second variant gets the suffix _1.
			RandomAccessFile	philo1 = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum + "_1" + ".bip", "rw");
			philo1.writeBytes(str);
			philo1.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}						

		// (s1') s*
		str = ""; 
		// In the third variant change also joins customer and operator, so all four customer ports
		// synchronize and no singleton connector is left.
		for (int i = 0; i < pumpNum; i++) {
			for (int j = 0; j < cNum; j++) { 
				str = str + "connector prepayCustom" + i + "_" + j + " = custom" + i + "_" + j
						+ ".prepay, op.prepay_" + i + ", pump_"	+ i + ".activate\n";
				str = str + "	behavior end\n";
				str = str + "connector startCustom" + i + "_" + j + " = custom" + i + "_" + j
						+ ".start, pump_" + i + ".start\n";
				str = str + "	behavior end\n";
				str = str + "connector finishCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".finish, pump_" + i + ".finish, op.finish\n";
				str = str + "	behavior end\n";
				str = str + "connector changeCustom" + i + "_" + j + " = custom" + i + "_" + j
					+ ".change, op.change\n";
				str = str + "	behavior end\n";
			}
		}
		str = str + "end";
		str = tmp + str;
		try {
			// The third variant gets the suffix _2.
			RandomAccessFile	philo2 = new RandomAccessFile(path + "/gas_station" + pumpNum + "_" + cNum + "_2" + ".bip", "rw");
			philo2.writeBytes(str);
			philo2.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}						
		
	}
	
	/**
	 * Returns, without writing any file, the atomic types and the System header for pumpNum pumps
	 * with cNum customers each. The text has no connectors and no closing "end", so callers must
	 * append both.
	 */
	public String genGasStationCore(int pumpNum, int cNum) {

		String str = "";
		// generate bip file
		/* Basic components */
		str = str
				+ "component Customers\nport prepay, start, finish, change\n";
		str = str + "behavior\n";
		str = str + "	initial to S0\n";
		str = str + "	state S0\n";
		str = str + "		on prepay to S1\n";
		str = str + "	state S1\n";
		str = str + "		on start to S2\n";
		str = str + "	state S2\n";
		str = str + "		on finish to S3\n";
		str = str + "	state S3\n";
		str = str + "		on change to S0\n";
		str = str + "	end\n";
		str = str + "end\n";

		str = str + "component Pumps\n";
		str = str + "port activate, start, finish\n";
		str = str + "behavior\n";
		str = str + "	initial to S0\n";
		str = str + "	state S0\n";
		str = str + "		on activate to S1\n";
		str = str + "	state S1\n";
		str = str + "		on start to S2\n";
		str = str + "	state S2\n";
		str = str + "		on finish to S0\n";
		str = str + "	end\n";
		str = str + "end\n";

		str = str + "component Operator\n";
		str = str + "port finish, change\n" + "port ";

		// The operator ports are prepay_0 to prepay_<pumpNum-1>, numbered from 0 unlike in the
		// single-system generators.
		for (int i = 0; i < pumpNum; i++) {
			str = str + "prepay_" + i;
			if (i < pumpNum - 1)
				str = str + ", ";
			else {
				str = str + "\n";
			}
		} // for
		str = str + "behavior\n";
		str = str + "	initial to S0\n";
		str = str + "	state S0\n";
		for (int i = 0; i < pumpNum; i++) {						
			str = str + "		on prepay_" + i+ " to S0\n";
		}
		str = str + "		on finish to S1\n";
		str = str + "	state S1\n";
		str = str + "		on change to S0\n";
		str = str + "	end\n";
		str = str + "end\n";

		/* compound component */
		str = str + "component System\n";
		str = str + "\ncontains Operator op\n";
        // Each pump is declared right before its own customer line. With pumpNum 2 and cNum 2 the
        // lines are "contains Pumps pump_0" and "contains Customers custom0_0, custom0_1", then
        // the same for pump_1.
        for (int i = 0; i < pumpNum; i++) {
            str = str + "\ncontains Pumps pump_" + i + "\n";
            str = str + "contains Customers ";
    		for (int j = 0; j < cNum; j++) { 
            	// The last customer ends the line without a trailing comma.
            	if (j == cNum - 1) str = str + "custom" + i + "_" + j + "\n";
            	else str = str + "custom" + i + "_" + j + ", ";
    		}          
        }
        
        return str;		
	}
}
