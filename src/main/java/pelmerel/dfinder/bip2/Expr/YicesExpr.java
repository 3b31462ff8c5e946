/*
 * Represents a formula as a Yices input file on disk and combines formulas by copying declaration
 * and assert lines between temporary files. Constructors either wrap a given file, parse its
 * define lines to register bool and int variables in the VarContext, or write a new file from
 * another Expr (BDDs through BDDToSAT, others through YicesWrapper.exprString). Conjunction either
 * builds a new file from both operands or appends to this one in place, and negation rewrites all
 * asserts into one negated assert. getSolution appends a (check) command, asks YicesWrapper for a
 * model, then cuts the command off again. Most other Expr operations throw
 * UnsupportedOperationException.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;

public class YicesExpr implements Expr {

	/**
	 * Path of the backing file; every mutating method appends to it, so the file content is the
	 * formula's only state.
	 */
	private String filename;
	/**
	 * Variables already declared in the file; the andWith path compares against it to decide which
	 * declarations still have to be written.
	 */
	private Collection<Expr> variables;
	private VarContext vc;

	/**
	 * Neither reads nor writes the file, so the caller must write the declarations itself, as
	 * and() does right after construction.
	 */
	public YicesExpr(String filename, Collection<Expr> variables, VarContext vc) {
		this.filename = filename;
		this.variables = new ArrayList<Expr>();
		for (Expr var : variables)
			this.variables.add(new EMFExpr(var));
		this.vc = vc;

	}

	/**
	 * Parse a yices expression from file, adding all newly encountered
	 * variables to vc.
	 * 
	 * This constructor does parse the file to retrieve all variables.
	 * 
	 * @param filename
	 * @param vc
	 */
	public YicesExpr(String filename, VarContext vc) {
		this.filename = filename;
		this.variables = new ArrayList<Expr>();
		this.vc = vc;

		try {
			RandomAccessFile file = new RandomAccessFile(filename, "r");

			String line;
			while ((line = file.readLine()) != null) {
				// For a line such as "(define foo-::bool)", the name starts 8 characters after
				// "(define " and ends before the type suffix, giving "foo"; define lines without a
				// bool or int suffix are skipped by the continue and never reach the variable
				// list.
				if (line.indexOf("(define ") >= 0) {
					String varname = "";
					if (line.contains("-::bool")) {
						varname = line
								.substring(line.indexOf("(define ") + 8, line
										.indexOf("-::bool"));
						// Names already known to the VarContext are reused rather than created
						// again.
						if (!vc.hasVar(varname))
							vc.createBoolVar(varname);

					} else if (line.contains("-::int")) {
						varname = line
								.substring(line.indexOf("(define ") + 8, line
										.indexOf("-::int"));
						if (!vc.hasVar(varname))
							vc.createIntVar(varname);
					} else
						continue;
					variables.add(EMFExpr.getVariable(varname, vc));
				}
			}
			file.close();
		} catch (FileNotFoundException e) {
			// Read errors are reported as a warning and stack trace instead of being thrown, so
			// the object is still built with whatever variables were read before the failure.
			Config.getConfig().warn(
					"problems parsing file " + filename + " as YicesExpression");
			e.printStackTrace();
		} catch (IOException e) {
			Config.getConfig().warn(
					"problems parsing file " + filename + " as YicesExpression");
			e.printStackTrace();
		}
	}

	public YicesExpr(Expr result) {
		this.filename = Config.getConfig().newTmpFile("ys");
		vc = result.getVC();
		this.variables = vc.getEMFVariables(result);

		// For a BDD the declarations are appended first, then BDDToSAT is handed the same file
		// name to write the formula itself.
		if (result instanceof BDDExpr) {
			try {
				this.append(YicesWrapper.variableString(variables));
				BDDToSAT
						.bddToSat(((BDDExpr) result).toBDD(), vc, filename, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			append(YicesWrapper.variableString(variables));
			append(YicesWrapper.exprString(result));
		}
	}

	@Override
	public Expr and(Expr c) {
		// Returns a new file and leaves both operands unchanged; variables are gathered in a
		// HashSet so one present in both is declared once, as far as Expr equality identifies
		// them.
		if (c instanceof YicesExpr) {
			String newfile = Config.getConfig().newTmpFile("ys");
			Set<Expr> newvars = new HashSet<Expr>(
					((YicesExpr) c).variables);
			newvars.addAll(this.variables);

			YicesExpr ye = new YicesExpr(newfile, newvars, vc);

			ye.append(YicesWrapper.variableString(newvars));
			// appendAsserts skips define lines, so the declarations written on the line above are
			// the only ones in the new file.
			ye.appendAsserts(this.filename);
			ye.appendAsserts(((YicesExpr) c).filename);

			return ye;
		} else {
			String newfile = Config.getConfig().newTmpFile("ys");
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));
			newvars.addAll(this.variables);

			YicesExpr ye = new YicesExpr(newfile, newvars, vc);

			ye.append(YicesWrapper.variableString(newvars));
			ye.appendAsserts(this.filename);
			// A non-Yices operand is turned into Yices text and asserted directly.
			ye.append("\n(" + "assert " + YicesWrapper.exprString(c) + ")");

			return ye;
		}
	}

	@Override
	public void andWith(Expr c) {
		if (c instanceof YicesExpr) {
			Set<Expr> newvars = new HashSet<Expr>(
					((YicesExpr) c).variables);
			// Only variables not yet declared here are written, so no name is defined twice in the
			// file.
			newvars.removeAll(this.variables);

			this.append(YicesWrapper.variableString(newvars));
			this.appendAsserts(((YicesExpr) c).filename);
			this.variables.addAll(newvars);
		} else {
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));
			newvars.removeAll(this.variables);

			this.append(YicesWrapper.variableString(newvars));
			Config.getConfig().debug("start converting");
			this.append("\n(" + "assert " + YicesWrapper.exprString(c) + ")\n");
			Config.getConfig().debug("stop converting");
			this.variables.addAll(newvars);
		}
	}

	@Override
	public Expr exist(Expr target) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public void andWithPreserveParamenter(Expr c) {
		if (c instanceof YicesExpr) {
			Set<Expr> newvars = new HashSet<Expr>(
					((YicesExpr) c).variables);

			this.append(YicesWrapper.variableString(newvars));
			this.appendAsserts(((YicesExpr) c).filename);
			this.variables.addAll(newvars);
		} else {
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));

			this.append(YicesWrapper.variableString(newvars));
			Config.getConfig().debug("start converting");
			this.append("\n(" + "assert " + YicesWrapper.exprString(c) + ")\n");
			Config.getConfig().debug("stop converting");
			this.variables.addAll(newvars);
		}
	}

	@Override
	public Action asAction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr copy() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr dual() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr equal(Expr e1) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public void free() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getFalse() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Set<Set<Expr>> getMinimalSetSolutions() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getNonstate() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getOneSolution(Expr supportex) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getSolution() {
		// The (check) command must be the last thing in the file while the solver runs, and
		// rmCheck must follow with no append in between, because it simply cuts the last 8
		// characters.
		addCheck();
		Expr result = new EMFExpr(
				YicesWrapper
						.getSolution(this.filename, null, vc), vc);
		rmCheck();
		return result;
	}

	/**
	 * The line starts with ";" so appendAsserts carries it over into files built by and().
	 */
	public void addComment(String comment) {
		this
				.append("\n;"
						+ comment + "\n");
	}

	@Override
	public List<Expr> getSolutions(int limit) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> getSolutions() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getStart() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getTarget() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr getTrue() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public VarContext getVC() {
		return vc;
	}

	@Override
	public Collection<Expr> getVariables() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr gt(Expr intLiteral) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr ignoreInt() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr impl(Expr e1) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public boolean isFalse() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public boolean isSat() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public boolean isTrue() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	/**
	 * The formula already lives on disk, so loading and saving are no-ops; save ignores the hint
	 * and returns the existing path.
	 */
	@Override
	public Expr load() {
		return this;
	}

	@Override
	public String save(String namehint) {
		return filename;
	}

	@Override
	public Expr not() {
		// The negation goes into a new file; this object's file is only read.
		String newfile = Config.getConfig().newTmpFile("ys");
		Set<Expr> newvars = new HashSet<Expr>(this.variables);
		newvars.addAll(this.variables);

		YicesExpr ye = new YicesExpr(newfile, newvars, vc);
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename,
					"rw");
			RandomAccessFile tmpfile = new RandomAccessFile(ye.filename, "rw");

			StringBuilder args = new StringBuilder();
			int count = 0;
			String line;
			// Non-assert lines such as declarations are copied unchanged; each assert must fit on
			// one line, since the last ")" on the line is taken as its close.
			while ((line = thisfile.readLine()) != null) {
				if (line.startsWith("(assert ")) {
					// Starting at index 7 keeps the leading space, so "(assert (> x 1))" yields "
					// (> x 1)" and bodies concatenate space-separated.
					int start = line.indexOf("(assert ") + 7;
					int end = line.lastIndexOf(")");
					String arg = line.substring(start, end);

					args.append(arg);
					count++;
					continue;
				}
				tmpfile.writeBytes(line + "\n");
			}
			// Two asserts " a" and " b" become "(assert (not (and a b)))"; one becomes "(assert
			// (not  a))"; with none the formula is true, so its negation is "(assert false)".
			if (count == 1)
				tmpfile.writeBytes("(assert " + "(not " + args + "))\n");
			else if (count > 1)
				tmpfile.writeBytes("(assert " + "(not (and" + args + ")))\n");
			else
				tmpfile.writeBytes("(assert false)\n");

			thisfile.close();
			tmpfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ye;
	}

	@Override
	public Expr or(Expr b) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public String pP() {
		return "YicesExpr for file " + this.filename;
	}

	@Override
	public String pospP() {
		return "YicesExpr for file " + this.filename;
	}

	@Override
	public Expr post(Expr sstate) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr post2(Expr sstate) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr pre(Expr endstate) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr prime() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr replace(Expr what, Expr by) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr replace(Map<Expr, Expr> replacements) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> splitConjunction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> splitDisjunction() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public BDD toBDD() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expression toEMF() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public Expr oneOf(List<Expr> support) {
		throw new UnsupportedOperationException(
				"oneOf for Yices Expression is not supported yet");
	}

	@Override
	public Expr noneOf(List<Expr> support) {
		throw new UnsupportedOperationException(
				"noneOf for Yices Expression is not supported yet");
	}


	@Override
	public String toString() {
		return "YicesExpr for file " + this.filename;
	}

	@Override
	public String toStringrep() {
		return "YicesExpr for file " + this.filename;
	}

	@Override
	public Expr unprime() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public double pathCount() {
		throw new UnsupportedOperationException("path count for Yices Expression is not supported yet");
	}

	//
	// Auxiliary methods: these are unique to this class.
	//

	public void append(String s) {
		// Opens, seeks to the end and writes on each call; writeBytes keeps only the low byte of
		// each char, so only ASCII text is written unchanged.
		try {
			RandomAccessFile fout = new RandomAccessFile(filename, "rw");
			fout.seek(fout.length());
			fout.writeBytes(s);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies assert lines, lines containing "bool (if" and ";" comments from another file; define
	 * lines and anything else are dropped, so the caller must declare the variables separately.
	 */
	private void appendAsserts(String othername) {
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename,
					"rw");
			RandomAccessFile otherfile = new RandomAccessFile(othername, "rw");

			thisfile.seek(thisfile.length());
			String line;
			while ((line = otherfile.readLine()) != null) {
				if (line.startsWith("(assert") || line.contains("bool (if")) {
					thisfile.writeBytes(line + "\n");
				} else if (line.startsWith(";"))
					thisfile.writeBytes("\n" + line + "\n");
			}
			otherfile.close();
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Paired with rmCheck inside getSolution; the text written here is exactly 8 characters
	 * including the newline.
	 */
	private void addCheck() {
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename,
					"rw");
			thisfile.seek(thisfile.length());
			thisfile.writeBytes("(check)\n");
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void rmCheck() {
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename,
					"rw");
			// "(check)" is 7 characters plus the newline, hence 8; this only restores the file if
			// nothing was appended after addCheck.
			thisfile.setLength(thisfile.length() - 8);
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
