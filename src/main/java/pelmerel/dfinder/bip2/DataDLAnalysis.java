/*
 * Enumerates deadlocks with the Yices solver. It writes one input file holding the variable
 * definitions, the DIS and CI asserts, an optional file of extra invariants and a check command.
 * Each loop runs Yices, keeps a satisfying model as a deadlock expression, and appends a clause
 * that blocks that model before the next check. The loop stops on unsat, on an empty result, or
 * after limit checks, where a limit of 0 means no bound.
 */
package pelmerel.dfinder.bip2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.TestAccess;
import pelmerel.dfinder.bip2.Expr.YicesWrapper;
import pelmerel.dfinder.bip2.Model.DModel;

public class DataDLAnalysis extends DefaultAnalysis {

	public DataDLAnalysis(DModel model) {
		super(model);
		// Sets the shared configuration key "bdd2yices" to "true" when the analysis is created.
		Config.getConfig().setString("bdd2yices", "true"); // to force yices
	}

	@Override
	public List<Expr> computeDeadlocks(int limit) {

		// The file is deleted first because the text below is appended at its end, which would
		// otherwise stack onto an earlier run.
		File f = new File(Config.getConfig().getString("output") + "yices_input.ys");
		if(!f.delete()) Config.getConfig().warn("Could not delete file: " + Config.getConfig().getString("output") + "yices_input.ys");
		
		
		List<Expr> results = new ArrayList<Expr>();
		Expr dis = model.getDIS();
		
		Expr ci = model.getCI();
		
		// Yices must see every variable defined before the asserts use it.
		Collection<Expr> variables = new ArrayList<Expr>(model.getVC().getEMFVariables(dis));
		variables.addAll(model.getVC().getEMFVariables(ci));
		String yicesText = YicesWrapper.variableString(variables);
		yicesText += "\n;dis\n(assert " + YicesWrapper.exprString(dis) + ")\n";
		yicesText += "\n;ci\n(assert " + YicesWrapper.exprString(ci) + ")\n";
		
		String add = "";
		String ai = Config.getConfig().getString("ai");
		if (!ai.equals("no")) {
			try {
				File fai = new File(ai);
				if (fai.exists()) {
					System.out.println("taking into account ai");
					// All lines of the invariants file are joined with no separator into one
					// assert; any read failure drops the whole addition.
					add += ";additional invariants\n";
					add += "(assert ";
					RandomAccessFile finv = new RandomAccessFile(
							Config.getConfig().getString("ai"), "r");
					String line = finv.readLine();

					while (line != null) {
						add += line;
						line = finv.readLine();
					}
					finv.close();
					add += ")\n";
				} else
					Config.getConfig().warn(
							"Additional invariants file " + "\"" + ai + "\""
									+ " is not found!!!");
			} catch (Exception e) {
				e.printStackTrace();
				add = "";
			}
			add += "\n";
		}
		yicesText += add;
		
		RandomAccessFile fout;
		try {
			fout = new RandomAccessFile(Config.getConfig().getString("output")
					+ "yices_input.ys", "rw");
			fout.seek(fout.length());
			fout.writeBytes(yicesText + "\n(check)\n");
			fout.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		
		Config.getConfig().startTimer("enumerating Deadlocks");
		int index = 0;
		String yicesFName = Config.getConfig().getString("output") + "yices_input.ys";
		// With limit 3 the test passes for index 0, 1 and 2, so there are at most three checks.
		// When limit is 0 the right-hand side is always true, and the non-short-circuit | still
		// increments index.
		while (index++ < limit | limit == 0) {
			String result = TestAccess.executeYicesByFile(yicesFName);

			// Tested before the empty case: "unsat" means no further deadlock exists.
			if (result.contains("unsat"))
				break;

			if (!result.equals("")) {
				System.out.print("\nDeadlock #" + index + " found");
				String[] states = result.split("\n");
				String deadlock = "";
				// The whole solver output is parsed into one expression in the model's variable
				// context.
				results.add(new EMFExpr(TestAccess.parseResult(result, model.getVC()), model.getVC()));
				System.out.println();
				for (String s : states) {
					if (!s.equals("sat")) {
						System.out.println(s);
						// Only the lines that assign a boolean are kept in the conjunction that
						// the next clause negates.
						if (s.endsWith("true)") || s.endsWith("false)"))
							deadlock += s;
					}
				}

				try {
					RandomAccessFile yicesFile = new RandomAccessFile(
							yicesFName, "rw");
					// overwrite the trailing "(check)\n" before adding the blocking clause
					yicesFile.seek(yicesFile.length() - 8);
					yicesFile.writeBytes("(assert (not (and " + deadlock
							+ ")))\n");
					// The check command is written back after the new clause, so the next run sees
					// the extra constraint.
					yicesFile.writeBytes("\n\n(check)");
					yicesFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Config.getConfig().warn("invalid yices result - giving up");
				break;
			}
		}
		Config.getConfig().stopTimer();
		return results;
	}

}
