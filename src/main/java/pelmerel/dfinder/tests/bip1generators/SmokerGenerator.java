/*
 * Generates text inputs for a smokers-style model: BIP files, either split into sub-systems
 * indexed by a system.incr file or built as one system from a separate component file, plus an SMV
 * transition model. Each generator builds its text by string concatenation and writes it with
 * RandomAccessFile under the given directory. Smokers are split into three groups of count/3, the
 * third group taking any remainder, and each group is tied to its own agent branch. genSmokerSmv
 * calls genUnchangedSmokerComp for its frame conditions, and the methods share no state. I/O
 * errors are printed and swallowed.
 */
package pelmerel.dfinder.tests.bip1generators;

import java.io.RandomAccessFile;

public class SmokerGenerator
{
	public SmokerGenerator()
	{
	}

	/**
	 * Writes compNum BIP files, each holding the agent and smokers types and one System with three
	 * groups of 25 smokers. When compNum exceeds 1 it also writes an index of those file paths.
	 */
	public void genSmokerIncremental(int compNum, String path)
	{
	    String text = "";
	    
	    // Fixed group size, so every sub-system holds 3 × 25 = 75 smoker instances.
	    int smoker = 25;
	    String cmp = "";
		
	    System.out.println("Number of Comp is " +compNum);

		// The index file is written only when the system is split. With compNum 1, one .bip file
		// is still produced without an index, and with 0 or less nothing is written.
		if (compNum > 1){
		
			// split the whole system into sub system
			for (int i = 0; i < compNum; ++i){
				// These paths follow the same pattern as the files opened at the end of each loop
				// pass, one path per line.
				cmp += path + "/smoker" + smoker + "x" + compNum + "_"+i+".bip\n";
			}
				
			    try {
			        RandomAccessFile incr = new RandomAccessFile(path + "/system.incr", "rw");
			        // Truncating first stops bytes from an older, longer index from surviving
			        // after the new content.
			        incr.setLength(0);
			        incr.writeBytes(cmp);
			        incr.close();		      
			    
			    } catch(Exception e) {
			        System.out.println(e.toString());
			        e.printStackTrace();
			    }
			    
		} 
		    // add the atom type to the conglomerate
			cmp = "";
			// cmp was just cleared so the index paths do not leak into the .bip files. text now
			// gathers the type definitions that every sub-file repeats.
			text += "component agent\n";
			text += "port complete m_t, t_p, p_m\n";
			text += "port put_m_t, put_t_p, put_p_m, finish_m_t, finish_t_p, finish_p_m\n";
			text += "behavior\n";
			text += "	initial	to S0\n";
			text += "	state S0\n";
			text += "		on m_t to S1\n";
			text += "		on t_p to S2\n";
			text += "		on p_m to S3\n";
			text += "	state S1\n";
			text += "		on put_m_t to S4\n";
			text += "	state S2\n";
			text += "		on put_t_p to S5\n";
			text += "	state S3\n";
			text += "		on put_p_m to S6\n";
			text += "	state S4\n";
			text += "		on finish_m_t to S0\n";
			text += "	state S5\n";
			text += "		on finish_t_p to S0\n";
			text += "	state S6\n";
			text += "		on finish_p_m to S0\n";
			text += "end\n";
			text += "end\n";

			// add smoker type to the conglomerate
			text += "\ncomponent smokers\n";
			text += "port get, finish\n";
			text += "port complete smoke\n";
			text += "behavior\n";
			text += "	initial to S0\n";
			text += "	state S0\n";
			text += "		on get to S1\n";
			text += "	state S1\n";
			text += "		on smoke to S2\n";
			text += "	state S2\n";
			text += "		on finish to S0\n";
			text += "end\n";
			text += "end\n";
			
		//add the cmp type to the test case 
		cmp += text;
			// Each pass m writes one file made of the shared types followed by a System block for
			// sub-system m.
			for (int m = 0; m < compNum; ++m){
				text = "";
				text += "\ncomponent System\n";

				int n;

				// Instance names carry m, as in smoker1_2_7, so names stay distinct across
				// sub-files.
				text += "\n	contains smokers ";
				for (n = 0; n < smoker; ++n){
					// A comma goes after every name but the last, which ends the contains line
					// instead.
					if (n < smoker -1)
						text += "smoker1_" + m + "_" + n + ",";
					else
						text += "smoker1_" + m + "_" + n + "\n";
				}
				text += "\n	contains agent ag\n";
				text += "\n	contains smokers ";
				for (n = 0; n < smoker; ++n){
					if (n < smoker -1)
						text += "smoker2_" + m + "_" + n + ",";
					else
						text += "smoker2_" + m + "_" + n + "\n";
				}
				text += "\n	contains smokers ";
				for (n = 0; n < smoker; ++n){
					if (n < smoker -1)
						text += "smoker3_" + m + "_" + n + ",";
					else
						text += "smoker3_" + m + "_" + n + "\n";
				}

				// The agent's three choice ports get connectors only in sub-system 0, so later
				// sub-files hold only put, finish and smoke connectors.
				if (m == 0){
					text += "	connector ag_m_t = ag.m_t \n";
					text += "		behavior end\n";
					text += "	connector ag_t_p = ag.t_p \n";
					text += "		behavior end\n";
					text += "	connector ag_p_m = ag.p_m \n";
					text += "		behavior end\n";	
				}
				// For each n, nine connectors are added: put/get pairs, finish/finish pairs and a
				// lone smoke port for smoker n of each group. With 25 smokers that is 225 per
				// sub-file.
				for (n = 0; n < smoker; ++n){
					text += "	connector ag_put_m_t1_"+m+"_" + n + " = ag.put_m_t, smoker1_" + m + "_" + n + ".get \n";
					text += "		behavior end\n";
					text += "	connector ag_put_t_p2_"+m+"_" + n + " = ag.put_t_p, smoker2_" + m + "_" + n + ".get \n";
					text += "		behavior end\n";
					text += "	connector ag_put_p_m3_"+m+"_" + n + " = ag.put_p_m, smoker3_" + m + "_" + n + ".get \n";
					text += "		behavior end\n";
					text += "	connector ag_finish_m_t1_"+m+"_" + n + " = ag.finish_m_t, smoker1_" + m + "_" + n + ".finish \n";
					text += "		behavior end\n";
					text += "	connector ag_finish_t_p2_"+m+"_" + n + " = ag.finish_t_p, smoker2_" + m + "_" + n + ".finish \n";
					text += "		behavior end\n";
					text += "	connector ag_finish_m_t3_"+m+"_" + n + " = ag.finish_p_m, smoker3_" + m + "_" + n + ".finish \n";
					text += "		behavior end\n";
					text += "	connector ag_smoke1_"+m+"_" + n + " = smoker1_" + m + "_" + n + ".smoke \n";
					text += "		behavior end\n";
					text += "	connector ag_smoke2_"+m+"_" + n + " = smoker2_" + m + "_" + n + ".smoke \n";
					text += "		behavior end\n";
					text += "	connector ag_smoke3_"+m+"_" + n + " = smoker3_" + m + "_" + n + ".smoke \n";
					text += "		behavior end\n";
				}

				text += "end\n";

				// The shared type text goes in front, so each file is self-contained.
				text = cmp + text;
				
				System.out.println(path);
				try {
					// "rw" opens the file or creates it.
					RandomAccessFile rdWr = new RandomAccessFile(path + "/smoker" + smoker + "x" + compNum + "_" + m
							+ ".bip", "rw");
					rdWr.writeBytes(text);
					rdWr.close();
				} 
				catch (Exception e) {
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}

		}


	/**
	 * Writes an SMV model named smokers<compNum>.smv with one agent variable and compNum smoker
	 * variables. TRANS is a disjunction of moves, each stating every variable's next value.
	 */
	public void genSmokerSmv(int compNum, String path){
		try {
			RandomAccessFile rdWr = new RandomAccessFile(path + "/smokers" + compNum + ".smv", "rw");
			String text = "";
			
			//add the variables and initial states
			text += "\nMODULE main\n";
			text += "VAR\n";
			for (int i = 1; i <= compNum; ++i){
				text += "	smoker_task__"+i+" : {s1, s2, s3};\n";
				// agent_task is declared once, after smoker max(1, compNum/2). For example, with
				// compNum 6 it comes after smoker 3.
				if (i == Math.max(1, compNum/2))
					text += "	agent_task : {s1, s2, s3, s4, s5,s6,s7};\n";
			}
			text += "\nINIT\n";
			text += "	(\n";
			// Every smoker clause ends with "&", so the agent clause that follows completes the
			// conjunction.
			for (int i = 1; i <= compNum; ++i){
				text += "	(smoker_task__"+i+" = s1)\n";
				text += "	&\n";
			}
			text += "	(agent_task = s1)\n";
			text += "	)\n";

			// Group size for the three products. With compNum 7 this is 2, giving smokers 1–2, 3–4
			// and 5–7.
			int smokerPerProduct = compNum/3;
			// Text is flushed to the file after each disjunct, so the string never holds the whole
			// model.
			rdWr.writeBytes(text);
			text = "";


			// calculate when move from initial state
			text += "\nTRANS (\n";

			//agent leaves its first state, smokers unchanged
			text += "	(\n";
			// The agent picks one of branches s2, s3 or s4 while all smokers stay put.
			text += "		(((agent_task = s1)\n";
			text += "		&\n";
			text += "		(next(agent_task) = s2))\n";
			text += "		|\n";
			text += "		((agent_task = s1)\n";
			text += "		&\n";
			text += "		(next(agent_task) = s3))\n";
			text += "		|\n";
			text += "		((agent_task = s1)\n";
			text += "		&\n";
			text += "		(next(agent_task) = s4)))\n";
			for (int j = 1; j <= compNum; ++j){
				text += "		&\n";
				text += "		(smoker_task__" +j+ " = next(smoker_task__" +j+ "))\n";
			}
			text += "		)\n";

			text += "	|\n";

			// Group 1 cycles s1→s2→s3→s1. Its first and last steps are synchronized with agent
			// s2→s5 and s5→s1.
			for (int i = 1; i <= smokerPerProduct; ++i){
				//first product
				//first to second
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s1)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s2)\n";
				text += "		&\n";
				text += "		(agent_task = s2)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s5)\n";
				// ag is 1 here because the agent's next value is already fixed by the clauses
				// above.
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";
				text += "	|\n";

				rdWr.writeBytes(text);
				text = "";

				//second to third
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s2)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s3)\n";
				// ag is 0, so the agent is also held unchanged and the smoke step happens alone.
				text += genUnchangedSmokerComp(compNum, 0, i);
				text += "	)\n";

				text += "	|\n";
				
				rdWr.writeBytes(text);
				text = "";

				//third to first
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s3)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s1)\n";
				text += "		&\n";
				text += "		(agent_task = s5)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s1)\n";
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";

				text += "	|\n";

				rdWr.writeBytes(text);
				text = "";
				
			}

			// Group 2 uses the same cycle tied to agent branch s3→s6→s1.
			for (int i = smokerPerProduct + 1; i <= 2*smokerPerProduct; ++i){
				//smoker second product
				//first to second
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s1)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s2)\n";
				text += "		&\n";
				text += "		(agent_task = s3)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s6)\n";
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";
				text += "	|\n";

				rdWr.writeBytes(text);
				text = "";

				//second to third
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s2)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s3)\n";
				text += genUnchangedSmokerComp(compNum, 0, i);
				text += "	)\n";

				text += "	|\n";
				
				rdWr.writeBytes(text);
				text = "";

				//third to first
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s3)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s1)\n";
				text += "		&\n";
				text += "		(agent_task = s6)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s1)\n";
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";

				text += "	|\n";

				rdWr.writeBytes(text);
				text = "";
				
			}


			// The third group runs up to compNum, so it absorbs the remainder of compNum/3. It is
			// tied to agent branch s4→s7→s1.
			for (int i = 2*smokerPerProduct + 1; i <= compNum; ++i){
				//smoker third product
				//first to second
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s1)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s2)\n";
				text += "		&\n";
				text += "		(agent_task = s4)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s7)\n";
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";
				text += "	|\n";

				rdWr.writeBytes(text);
				text = "";

				//second to third
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s2)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s3)\n";
				text += genUnchangedSmokerComp(compNum, 0, i);
				text += "	)\n";

				text += "	|\n";
				
				rdWr.writeBytes(text);
				text = "";

				//third to first
				text += "	(\n";
				text += "		(smoker_task__"+i+" = s3)\n";
				text += "		&\n";
				text += "		(next(smoker_task__"+i+") = s1)\n";
				text += "		&\n";
				text += "		(agent_task = s7)\n";
				text += "		&\n";
				text += "		(next(agent_task) = s1)\n";
				text += genUnchangedSmokerComp(compNum, 1, i);
				text += "	)\n";

				// No "|" after the final disjunct, so the ");" written next closes the expression.
				if (i < compNum)
					text += "	|\n";

				rdWr.writeBytes(text);
				text = "";

			}

			text += ");\n";
			rdWr.writeBytes(text);
			rdWr.close();
			System.out.println(path + "/smoker" + compNum + ".smv");
		} 
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the frame condition for one move: "& (x = next(x))" for every smoker except the
	 * given index, plus the agent when ag is 0. Each clause starts with "&", so the result appends
	 * directly after an existing conjunct. It is empty when compNum is 1 and ag is nonzero.
	 */
	public String genUnchangedSmokerComp(int compNum, int ag, int smoker){
		String text = "";
		if (ag == 0){
			text += "		&\n";
			text += "		(agent_task = next(agent_task))\n";
		}
		for (int j = 1; j <= compNum; ++j){
			if (j != smoker){
				text += "		&\n";
				text += "		(smoker_task__" + j + " = next(smoker_task__" + j + "))\n";
			}
		}
		return text;
	}

	/**
	 * Copies smokersb_comp.bip from the directory, then appends a System block with compNum
	 * smokers, an agent and an interaction component. The result is written to
	 * smokersb<compNum>.bip. The block refers to the types smokers, agent and interactComp by
	 * name, and none of them are defined here.
	 */
	public void genSmokerbExample(int compNum, String path){
		try {
			String text = "";

			RandomAccessFile compFile = new RandomAccessFile(path + "/smokersb_comp.bip", "r");
			// readLine turns each byte into one char, and the loop puts back the line breaks it
			// strips.
			String line = compFile.readLine();
			while (line != null){
				text += (line+'\n');
				line = compFile.readLine();
			}

			compFile.close();

			//add comp into system
			text += "\ncomponent System\n";
			for (int i = 0; i < compNum; ++i){
				// Ten names go on each contains line. For example, with compNum 23 the lines hold
				// 10, 10 and 3 names.
				if (i % 10 == 0)
					text += "	contains smokers ";
				
				text += "smoker" + (i+1);

				// A line ends after every tenth name or after the last one. Otherwise names are
				// separated by a comma.
				if (i % 10 == 9 || i == compNum - 1)
					text += "\n";
				else
					text += ", ";

			}

			text += "\n	contains agent ag\n";	

			//add interact component into system
			text += "	contains interactComp interComp\n\n";
			// Each agent choice port is joined with the matching port of interComp.
			text += "	connector m_tComp = ag.m_t, interComp.m_t\n";
			text += "	behavior end\n";
			text += "	connector t_pComp = ag.t_p, interComp.t_p\n";
			text += "	behavior end\n";
			text += "	connector p_mComp = ag.p_m, interComp.p_m\n";
			text += "	behavior end\n";

			// Same three-way split as the SMV model. Groups use interComp ports put1/finish1,
			// put2/finish2 and put3/finish3, and the third group takes the remainder.
			int smokerTypeNum = compNum/3;
			for (int i = 1; i <= smokerTypeNum; ++i){
				text += "	connector sm"+i+"Get = smoker"+i+".get, ag.put, interComp.put1\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Smoker = smoker"+i+".smoke\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Finish = smoker"+i+".finish, ag.finish, interComp.finish1\n";
				text += "	behavior end\n\n";
			}

			for (int i = smokerTypeNum + 1; i <= 2*smokerTypeNum; ++i){
				text += "	connector sm"+i+"Get = smoker"+i+".get, ag.put, interComp.put2\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Smoker = smoker"+i+".smoke\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Finish = smoker"+i+".finish, ag.finish, interComp.finish2\n";
				text += "	behavior end\n\n";				
			}

			// The upper bound is compNum rather than 3 × smokerTypeNum, so every smoker gets
			// connectors.
			for (int i = 2*smokerTypeNum + 1; i <= compNum; ++i){
				text += "	connector sm"+i+"Get = smoker"+i+".get, ag.put, interComp.put3\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Smoker = smoker"+i+".smoke\n";
				text += "	behavior end\n";
				text += "	connector sm"+i+"Finish = smoker"+i+".finish, ag.finish, interComp.finish3\n";
				text += "	behavior end\n\n";
			}

			text += "end";

			RandomAccessFile rdWr = new RandomAccessFile(path + "/smokersb" + compNum + ".bip", "rw");
			rdWr.writeBytes(text);
			rdWr.close();		

		} 
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
}
