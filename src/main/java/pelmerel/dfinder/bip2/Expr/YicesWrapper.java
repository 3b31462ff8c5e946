package pelmerel.dfinder.bip2.Expr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataParameterReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;

/**
 * This class deals with calling Yices to determine satisfiability of BIP Data expressions
 * 
 */
public class YicesWrapper {

	/**
	 * Calls Yices on the Expression and returns its raw output
	 * 
	 * @param expr
	 * @param vc
	 * @return Yices output, starting with "sat" or "unsat"
	 */
	private static String callYices(Expression expr, VarContext vc) {	
		String expstring = YicesWrapper.variableString(EMFExprHandler.getVariables(expr),vc);
		// Definitions come first, then the assertion, then (check), whose answer is the first
		// output line.
		expstring +="(assert "+YicesWrapper.exprString(expr,vc)+")\n"+
		"(check)\n";
		return YicesWrapper.executeYices(expstring);
	}
	
	static String executeYices(String expstring) {
		String result = "";
		Runtime runtime = Runtime.getRuntime(); 
		// Runtime.exec(String) splits the command on whitespace, so the configured Yices path must
		// not contain spaces.
		String command = Config.getConfig().getString("Yices")+" -e -tc ";
		try {
			Process process = runtime.exec(command);
			drainErrors(process);
			OutputStreamWriter writer = new OutputStreamWriter(process.getOutputStream());
			InputStreamReader reader = new InputStreamReader(process.getInputStream());
			writer.write(expstring);
			writer.flush();
			// Closing the writer ends Yices's standard input so it can finish reading the script.
			writer.close();
			int ch;
			while ((ch = reader.read()) != -1) { 
				result += (char)ch; 
			}
			reader.close();
			process.waitFor();
			process.destroy();
			if (result.equals("")) {
				Config.getConfig().debug("!!! no yices results for "+ result);
				Config.getConfig().debug(expstring);
			}
			return result; 
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}
	static String executeYicesByFile(String filename) {
		String result = "";
		Runtime runtime = Runtime.getRuntime(); 
		String command = Config.getConfig().getString("Yices")+" -e -tc "+filename;
		try {
			Process process = runtime.exec(command);
			drainErrors(process);
			InputStreamReader reader = new InputStreamReader(process.getInputStream());
			int ch;
			while ((ch = reader.read()) != -1) { 
				result += (char)ch; 
			}
			reader.close();
			process.waitFor();
			process.destroy();
			if (result.equals("")) {
				Config.getConfig().warn("!!! no yices results for "+ result);
				Config.getConfig().warn(filename);
			}
			return result; 
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	static void drainErrors(final Process process) {
		new Thread() {
			public void run() {
				try {
					InputStream err = process.getErrorStream();
					byte[] buf = new byte[1024];
					while (err.read(buf) != -1) { }
				} catch (IOException e) {
				}
			}
		}.start();
	}
	
	
	
	
	/**
	 * Determines satisfiability of expression by calling Yices as a system process
	 * 
	 * @param expr
	 * @return is this expression sat?
	 */
	public static boolean isSat(Expression expr, VarContext vc) {
		// "unsat" does not start with "sat", and empty output also gives false.
		return YicesWrapper.callYices(expr,vc).startsWith("sat");
	}

	/**
	 * Returns a list of satisfying assignments for the given expr  
	 * 
	 * @param expr is a boolean expression containing only, variables, parameters, integers and boolean literals
	 * @param maxtries is the maximum number of solutions to return.  zero implies that all possible solutions are returned
	 * 
	 * @return list of possible solutions for the variables in expr
	 */
	public static List<Expression> getSolutions(Expression expr,int maxtries, VarContext vc) {
		List<Expression> result = new ArrayList<Expression>();
		boolean insert = true;
		int numtries = 0;
		boolean needcpoldline = false;
		while (insert) {
			Expression solution = YicesWrapper.getSolution(expr,null,vc);
			if (EMFExprHandler.isFalse(solution)) insert = false;
			else if (((maxtries>0) & (numtries>=maxtries)) ) insert = false;
			else {
				numtries++;
				result.add(solution);
				Expression notsol = EMFExprHandler.not(solution);
				// Conjoining the negation of each found assignment makes the next Yices call
				// return a different one; the loop ends when the strengthened expression becomes
				// unsat.
				expr = EMFExprHandler.and(expr,notsol);
				// Progress output: "|" every 100 solutions and "." every other 20, so 60 solutions
				// print three dots.
				if (numtries % 100 == 0) {
					System.out.print("|");
				}
				else if (numtries % 20 == 0) {
					System.out.print(".");
					needcpoldline = true;
				}
			}
		}
		// A newline is printed only if at least one "." was written.
		if (needcpoldline) System.out.print("\n");
		return result;
	}
	
	static Expression parseResult(String result, Collection<DataTypedElement> variables, VarContext vc) {
		if (result == "") return null;
		Expr solution = EMFExpr.getTrue(vc);
		BufferedReader reader = new BufferedReader(new StringReader(result));
		try {
			String line = reader.readLine();
			// The first line is "sat" or "unsat"; unsat yields the false expression, which
			// getSolutions uses as its stop signal.
			if (line.startsWith("unsat")) {
				return EMFExpr.getFalse(vc).toEMF();
			}
			out: while((line = reader.readLine()) != null) {
				// A blank line ends the model section of the output.
				if (line.equals("")) break;
				StringTokenizer tok = new StringTokenizer(line);
				String op = tok.nextToken();
				String var = tok.nextToken();
				// Yices prints model lines like "(= x- 5)"; dropping the last character turns "x-"
				// into "x", the name VarContext gives, and "5)" into "5".
				var = var.substring(0,var.length()-1);
				String val = tok.nextToken();
				val = val.substring(0,val.length()-1);
				// When variables is given, model entries for any other name are skipped; with
				// null, every entry is kept.
				if (variables != null) {
					boolean found = false;
					for (DataTypedElement dte: variables) {
						if (var.equals(vc.getName(dte))) found = true;
					}
					if (! found) continue out;
				}
				if (op.startsWith("(=")) {
					Expr newvar;
					if (val.startsWith("false") | val.startsWith("true") ) {
						newvar = EMFExpr.getVariable(var,vc);
						if (val.startsWith("false")) 
							newvar = newvar.not();
					}
					else {
						newvar = EMFExpr.getVariable(var,vc);
						// Integer.parseInt throws NumberFormatException for a value outside int
						// range or in non-integer form.
						newvar = newvar.equal( new EMFExpr(EMFExprHandler.intLiteral(Integer.parseInt(val)),vc) );
					}
					solution = solution.and(newvar);
				}
				else {
					// Any model line not starting with "(=" aborts parsing.
					throw new NullPointerException(" unknown result"+line);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return solution.toEMF();
	}
	
	/**
	 * Returns a satisfying assignment for the given expression, restricted to the given variables if they are not null, if possible
	 * 
	 * @param expr
	 * @return satisfying assignment for the given expression
	 */
	public static Expression getSolution(Expression expr, Collection<DataTypedElement> variables, VarContext vc) {
		String result = YicesWrapper.callYices(expr,vc);
		return parseResult(result,variables, vc);
	}

	/**
	 * Returns a satisfying example for the direct input of a Yices file, if possible
	 * 
	 * @param filename where expression is stored
	 * @return satisfying assignment for the given expression stored in filename
	 */
	public static Expression getSolution(String filename, Collection<DataTypedElement> variables, VarContext vc) {
		Config.getConfig().startTimer("execyices");
		String result = YicesWrapper.executeYicesByFile(filename);
		Config.getConfig().stopTimer();
		Config.getConfig().startTimer("parse");
		Expression resultexpr = parseResult(result, variables, vc);
		Config.getConfig().stopTimer();
		return resultexpr;
	}

	/**
	 * Produces yices definitions for the given variables with method variableString, skipping duplicates
	 * 
	 * @param variables are ujf variables possibly coming from an Expression
	 * @return definitions for the variables
	 */

	public static String variableString(Collection<Expr> variables) {
		String defstring = "";
		for (Expr eexpr: variables) {
			String newdef = variableString (((VariableReference)eexpr.toEMF()).getTargetVariable(), eexpr.getVC());
			// Duplicates are detected by searching for the exact definition text in what has been
			// built so far.
			if (defstring.indexOf(newdef)>=0) 
				Config.getConfig().debug("Expr "+eexpr+" already defined!!!");
			else 
				defstring+=newdef;
		}
		return defstring;
	}

	public static String variableString(Expression exp,VarContext vc) {
		return variableString(EMFExprHandler.getVariables(exp),vc);
	}

	/**
	 * Produces yices definitions for the given variables with method variableString
	 * 
	 * @param elist are ujf variables possibly coming from an Expression
	 * @return definitions for the variables
	 */
	public static String variableString(Collection<DataTypedElement> elist, VarContext vc) {
		String result = "";
		for (Iterator<DataTypedElement> it = elist.iterator(); it.hasNext();) {
			result += YicesWrapper.variableString(it.next(),vc);
		}
		return result;	
	}

	public static String variableString(DataTypedElement variable, VarContext vc) {
		if (EMFExprHandler.isBool(variable))
			return "(define "+vc.getName(variable)+"-::bool)\n";
		else 
			return "(define "+vc.getName(variable)+"-::int)\n";
	}

	public static String exprString(Expr expr) {
		return exprString(expr.toEMF(),expr.getVC());
	}
	public static String exprString(Expression expr, VarContext vc) {
		return exprString(expr,null, vc);
	}
	/**
	 * Produces a yices expression string from the Expression expr
	 * 
	 * @param expr
	 * @param parentop is the BinaryOperator of expr's directly above expression,
	 * null if no above expression.  needed to get the syntax correct for associative operators.
	 * @return syntax for expr
	 */
	private static String exprString(Expression expr, BinaryOperator parentop, VarContext vc) {
		String rs = "";
		// A null subexpression is rendered as "[NULL]" rather than raising an exception.
		if (expr == null) return "[NULL]";
		if (expr instanceof BooleanLiteral) {
			if (EMFExprHandler.isTrue(expr)) return "true";
			return "false";
		}
		if (expr instanceof BinaryExpression) {
			BinaryOperator bo = ((BinaryExpression)expr).getOperator();
			String left      = YicesWrapper.exprString(((BinaryExpression)expr).getLeftOperand(), bo,vc);
			String right      = YicesWrapper.exprString(((BinaryExpression)expr).getRightOperand(),bo,vc);
			switch (bo.getValue()) {
			case 0:
				rs+="(+ "+left+" "+right+")";break;
			case 1:
				rs+="(- "+left+" "+right+")";break;
			case 2:
				rs+="(* "+left+" "+right+")";break;
			case 5:
				rs+="(= "+left+" "+right+")";break;
			case 6:
				rs+="(/= "+left+" "+right+")";break;
			case 7:
				rs+="(< "+left+" "+right+")";break;
			case 8:
				rs+="(> "+left+" "+right+")";break;
			case 9:
				rs+="(<= "+left+" "+right+")";break;
			case 10:
				rs+="(>= "+left+" "+right+")";break;
			case 11:
				// Nested or/and chains with the same operator are flattened: an or under an or
				// drops its own parentheses, so a or (b or c) becomes "(or a b c)" instead of "(or
				// a (or b c))".
				if ((parentop != null) && (bo.getValue() == parentop.getValue()))
					rs+= left+" "+right;
				else
					rs+="(or "+left+" "+right+")";
				break;
			case 12:
				if ((parentop != null) && (bo.getValue() == parentop.getValue()))
					rs+=left+" "+right;
				else
					rs+="(and "+left+" "+right+")";
				break;
			
			// Operator codes not listed here are written with an "[unknown ...]" marker instead of
			// raising an error.
			default:
				rs += left+"[unknown "+bo.getValue()+" "+bo.getName()+"] "+right;
			} // switch
		}
		else if (expr instanceof UnaryExpression) {
			// No parent operator is passed, so an and/or under a unary operator always keeps its
			// own parentheses.
			String operand = YicesWrapper.exprString(((UnaryExpression)expr).getOperand(),vc);
			UnaryOperator uo = ((UnaryExpression)expr).getOperator();
			switch(uo.getValue()) {
			case 1:
				// Arithmetic negation is written as a subtraction from zero.
				rs+="(- 0 "+operand+")"; break;
			case 2:
				rs+="(not "+operand+")"; break;
			default:
				rs += "( [unknown "+uo.getValue()+" "+uo.getName()+"] "+operand+" )";
			} //switch
		}
		else if (expr instanceof VariableReference)  {
			// Every variable and parameter name gets a "-" suffix, matching the definitions in
			// variableString and the suffix parseResult strips.
			rs += (vc.getName(((VariableReference)expr).getTargetVariable()))+"-";
		}
		else if (expr instanceof IntegerLiteral)  {
			rs += ((IntegerLiteral)expr).getIValue();
		}
		else if (expr instanceof DataParameterReference)  {
			rs += vc.getName(((DataParameterReference)expr).getTargetParameter())+"-";
		}
		else {
			rs += expr.toString();
		}
		return rs;
	}
}
