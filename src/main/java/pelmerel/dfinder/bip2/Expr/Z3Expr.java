/*
 * Keeps a formula as a text file of solver declarations and assert lines, together with the
 * variables it mentions and the VarContext that owns them. Constructors either wrap a file path
 * with a given variable list, register the variables a file declares, or write a new temporary
 * file from another Expr. BDD results go through BDDToSAT and other expressions through Z3Wrapper.
 * Conjunction and negation work by copying or rewriting lines between files: and and not produce a
 * new temporary file, while andWith and andWithPreserveParamenter append to this one. getSolution
 * appends a check line for the solver call and trims it off afterwards, and most other Expr
 * operations throw UnsupportedOperationException.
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

public class Z3Expr  implements Expr {

	/**
	 * Path of the backing file; every operation reads or appends to it on disk, so the formula's
	 * content is never held in memory.
	 */
	private String filename;
	/**
	 * Variables already declared in the file; andWith subtracts these so it does not declare a
	 * symbol a second time.
	 */
	private Collection<Expr> variables;
	private VarContext vc;
	
	/**
	 * Writes nothing to the file; the callers and and not append the declarations or asserts
	 * themselves after constructing.
	 */
	public Z3Expr(String fname, Collection<Expr> vars, VarContext vc){
		this.filename = fname;
		this.variables = new ArrayList<Expr>();
		for(Expr var : vars){
			this.variables.add(new EMFExpr(var));
		}
		this.vc = vc;
	}
	
	/**
	 * Only scans the file for declarations; the file itself is left untouched and its asserts stay
	 * in place.
	 */
	public Z3Expr(String fname, VarContext vc){
		this.filename = fname;
		this.variables = new ArrayList<Expr>();
		this.vc = vc;
		RandomAccessFile fin;
		try {
			fin = new RandomAccessFile(fname, "r");
			String line = "";
			// collect the variables declared in the file, registering unknown ones in the context
			while((line = fin.readLine()) != null){
				if(line.indexOf("(define ")>=0){
					String varname = "";
					if(line.contains("-::bool")){
						// The name lies between "(define " (8 characters) and the type marker, so
						// "(define x-::bool)" gives substring(8, 9), that is "x".
						varname = line.substring(line.indexOf("(define ")+8, line.indexOf("-::bool"));
						if(!vc.hasVar(varname)){
							vc.createBoolVar(varname);
						}
					}
					else if(line.contains("-::int")){
						varname = line.substring(line.indexOf("(define ")+8, line.indexOf("-::int"));
						if(!vc.hasVar(varname)){
							vc.createIntVar(varname);
						}
					}
					else{
						// A define line with neither marker is skipped and its name is not added
						// to variables.
						continue;
					}
					// Names that were already in the context are still added here, so variables
					// lists every typed define in the file.
					this.variables.add(EMFExpr.getVariable(varname, vc));
				}
			}
			fin.close();
		} catch (FileNotFoundException e) {
			// On a read failure the object keeps whatever variables were collected before the
			// error.
			Config.getConfig().warn("problems parsing file "+fname+" as Z3Expression");
			e.printStackTrace();
		} catch (IOException e) {
			Config.getConfig().warn("problems parsing file "+fname+" as Z3Expression");
			e.printStackTrace();
		}
	}

	/**
	 * Writes to a new temporary file: first the declarations of result's variables, then its
	 * constraint.
	 */
	public Z3Expr(Expr result) {
		filename = Config.getConfig().newTmpFile("z3");
		this.vc = result.getVC();
		this.variables = vc.getEMFVariables(result);
        if(result instanceof BDDExpr){
            try {
				append(Z3Wrapper.variableString(variables));
				// BDDToSAT receives the same filename, so its output lands after the declarations
				// just appended.
				BDDToSAT.bddToSat(((BDDExpr)result).toBDD(), vc, filename, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else{
		append(Z3Wrapper.variableString(variables));
		append(Z3Wrapper.exprString(result));
        }
	}

	@Override
	public Expr and(Expr c) {
		if(c instanceof Z3Expr){
			String newfile = Config.getConfig().newTmpFile("smt2");
			Set<Expr> newvars = new HashSet<Expr>(((Z3Expr) c).variables);
			newvars.addAll(this.variables);
			Z3Expr ye = new Z3Expr(newfile,newvars, this.vc);
			ye.append(Z3Wrapper.variableString(newvars));
			ye.appendAsserts(this.filename);
			ye.appendAsserts(((Z3Expr) c).filename);
			return ye;
		}
		else{
			String newfile = Config.getConfig().newTmpFile("smt2");
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));
			newvars.addAll(this.variables);
			Z3Expr ye = new Z3Expr(newfile,newvars, this.vc);
			ye.append(Z3Wrapper.variableString(newvars));
			ye.appendAsserts(this.filename);
			// A non-Z3 operand is converted to text here and wrapped in its own assert line.
			ye.append("\n(assert "+Z3Wrapper.exprString(c)+")");
			return ye;
		}
	}

	@Override
	public void andWith(Expr c) {
		if(c instanceof Z3Expr){
			Set<Expr> newvars = new HashSet<Expr>(((Z3Expr) c).variables);
			newvars.removeAll(this.variables);
			append(Z3Wrapper.variableString(newvars));
			appendAsserts(((Z3Expr) c).filename);
			// Recording the new variables keeps the next andWith from declaring them again.
			this.variables.addAll(newvars);
		}
		else{
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));
			newvars.removeAll(this.variables);
			append(Z3Wrapper.variableString(newvars));
			Config.getConfig().debug("start converting");
			append("\n(assert "+Z3Wrapper.exprString(c)+")\n");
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
		if(c instanceof Z3Expr){
			Set<Expr> newvars = new HashSet<Expr>(((Z3Expr) c).variables);
			append(Z3Wrapper.variableString(newvars));
			appendAsserts(((Z3Expr) c).filename);
			this.variables.addAll(newvars);
		}
		else{
			Set<Expr> newvars = new HashSet<Expr>(vc.getEMFVariables(c));
			append(Z3Wrapper.variableString(newvars));
			Config.getConfig().debug("start converting");
			append("\n(assert "+Z3Wrapper.exprString(c)+")\n");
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
		addCheck();
		Expr result = new EMFExpr(Z3Wrapper.getSolution(filename, null, vc), vc);
		rmCheck();
		return result;
	}

	/**
	 * Comment lines start with ";", which appendAsserts copies, so they carry over into files
	 * built by and.
	 */
	public void addComment(String comment) {
		append("\n;"+comment+"\n");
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
		String newfile = Config.getConfig().newTmpFile("smt2");
		Set<Expr> newvars = new HashSet<Expr>(this.variables);
		newvars.addAll(this.variables);
		Z3Expr ye = new Z3Expr(newfile,newvars, this.vc);
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename, "rw");
			RandomAccessFile tmpfile = new RandomAccessFile(ye.filename, "rw");
			String line;
			StringBuilder bodies = new StringBuilder();
			int count = 0;
			// write the negated asserts into the new file
			while((line = thisfile.readLine()) != null){
				if(line.startsWith("(assert ")){
					// Lines start with "(assert ", so start lands on the space before the body and
					// end on the last ")". For example, "(assert (> x 0))" becomes "(assert (not
					// (> x 0)))". Only single-line asserts are collected, and their conjunction is
					// negated in one assert.
					int start = line.indexOf("(assert ")+7;
					int end = line.lastIndexOf(")");
					bodies.append(line.substring(start, end));
					count++;
					continue;
				}
				tmpfile.writeBytes(line+"\n");
			}
			// Bodies keep their leading space, so two asserts "(assert (> x 0))" and "(assert (< y
			// 5))" become "(assert (not (and (> x 0) (< y 5))))".
			if(count == 1){
				tmpfile.writeBytes("(assert (not"+bodies+"))\n");
			}
			else if(count > 1){
				tmpfile.writeBytes("(assert (not (and"+bodies+")))\n");
			}
			else{
				// With no asserts the formula is true, so its negation is written as false.
				tmpfile.writeBytes("(assert false)\n");
			}
			thisfile.close();
			tmpfile.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return ye;
	}

	@Override
	public Expr or(Expr b) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	/**
	 * pP, pospP, toString and toStringrep all return only this label with the path, never the
	 * formula text.
	 */
	@Override
	public String pP() {
		return "Z3Expr for file "+filename;
	}

	@Override
	public String pospP() {
		return "Z3Expr for file "+filename;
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
        throw new UnsupportedOperationException("oneOf for Z3 Expression is not supported yet");
    }
    
    @Override
    public Expr noneOf(List<Expr> support) {
        throw new UnsupportedOperationException("noneOf for Z3 Expression is not supported yet");
    }
	
    public String toString(){
        return "Z3Expr for file "+filename;
    }
    
	public String toStringrep() {
		return "Z3Expr for file "+filename;
	}

	@Override
	public Expr unprime() {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public double pathCount() {
		throw new UnsupportedOperationException("path count for Z3 Expression is not supported yet");
	}
	
	/**
	 * Opens, seeks to the end and closes on every call; writeBytes keeps only the low byte of each
	 * char, and I/O errors are printed without reaching the caller.
	 */
	public void append(String str){
		try {
			RandomAccessFile fout = new RandomAccessFile(filename, "rw");
			fout.seek(fout.length());
			fout.writeBytes(str);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	// copies the asserts, "bool (if" definitions and comments of another file to the end of this file
	private void appendAsserts(String othername){
		// Reads the other file from its start; declarations are not copied, which is why the
		// callers append variableString before calling this.
		try {
			RandomAccessFile thisfile = new RandomAccessFile(filename, "rw");
			RandomAccessFile otherfile = new RandomAccessFile(othername, "rw");
			String line = "";
			thisfile.seek(thisfile.length());
			while((line = otherfile.readLine()) != null){
				if(line.startsWith("(assert") || line.contains("bool (if")){
					thisfile.writeBytes(line+"\n");
				}
				else{
					if(line.startsWith(";")){
						// A blank line is added before each copied comment.
						thisfile.writeBytes("\n"+line+"\n");
					}
				}
			}
			otherfile.close();
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addCheck() {
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename, "rw");
			// Seeking to the end makes the check line the final 8 bytes that rmCheck later cuts.
			thisfile.seek(thisfile.length());
			thisfile.writeBytes("(check)\n");
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// removes the 8 bytes of "(check)\n" written by addCheck
	private void rmCheck() {
		try {
			RandomAccessFile thisfile = new RandomAccessFile(this.filename, "rw");
			// Assumes nothing was appended after addCheck; any such text would be cut instead of,
			// or along with, the check line.
			thisfile.setLength(thisfile.length()-8);
			thisfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
