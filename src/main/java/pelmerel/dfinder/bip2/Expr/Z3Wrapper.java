package pelmerel.dfinder.bip2.Expr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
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
 * Helps translate expressions into Z3 strings, provides access to Z3 via process communication.
 *
 */
public class Z3Wrapper {

  /**
   * Declarations must come before the assert that uses them, and the script ends with (check) so
   * the solver prints sat or unsat first.
   */
  private static String callZ3(Expression expr, VarContext vc) {  
  	String expstring = variableString(EMFExprHandler.getVariables(expr),vc);
  	expstring += "(assert "+exprString(expr, vc)+")\n"+"(check)\n";
  	return executeZ3(expstring);     	
  }
    
  /**
   * execute Z3 by sending it the expstring
   * @param expstring
   * @return the result from Z3
   */
  static String executeZ3(String expstring)
  {
  	Runtime rt=Runtime.getRuntime();
	String result = "";
  	// Uses the config key "z3" and sends the script on standard input; the file variant below
  	// reads the separate key "Z3".
  	String command = Config.getConfig().getString("z3")+" /smt2 ";
  	try {
  		  Process p = rt.exec(command);

  		  OutputStreamWriter ow=new OutputStreamWriter(p.getOutputStream());
  		  InputStreamReader ir=new InputStreamReader(p.getInputStream());
			
  		  ow.write(expstring);
		  ow.flush();
		  // Closing standard input marks the end of the script, so the solver can finish and
		  // waitFor can return.
		  ow.close();
		  
		  int b;
		  // Reads the whole output one character at a time until end of stream.
		  while ((b = ir.read()) != -1) {
			 result+=(char)b;
		  }
		  p.waitFor();
		  ir.close();
		  p.destroy();
		  
		  if (result.equals("")) {
			  	Config.getConfig().debug("!!! no Z3 results for "+result);
			  	Config.getConfig().debug(expstring);
		  }
  	} catch (IOException e) {
		// On an exception the trace is printed and "" is returned.
		e.printStackTrace();
		result = "";
	} catch (InterruptedException e) {
		e.printStackTrace();
		result = "";
		Thread.currentThread().interrupt();
	}
		return result;
  }
  
  /**
   * execute Z3 by passing it a file name
   * @param fileName
   * @return the result from Z3
   */
  static String executeZ3ByFile(String fileName)
  {
  	Runtime rt=Runtime.getRuntime();
	String result = "";
  	String command = Config.getConfig().getString("Z3")+" -e -tc "+fileName;
  	try {
  		  Process p = rt.exec(command);
  		  InputStreamReader ir=new InputStreamReader(p.getInputStream());
		  int b;
		  while ((b = ir.read()) != -1) {
			 result+=(char)b;
		  }
		  p.waitFor();
		  ir.close();
		  p.destroy();
		  
		  if (result.equals("")) {
			  	Config.getConfig().warn("!!! no Z3 results for "+result);
			  	Config.getConfig().warn(fileName);
		  }
  	} catch (IOException e) {
		e.printStackTrace();
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
		return result;
  }
 
  
  /**
   * Only output beginning with "sat" counts; "unsat" does not start with "sat", and empty output
   * gives false.
   */
  public static boolean isSat(Expression expr, VarContext vc) {
  	return callZ3(expr,vc).startsWith("sat");
  }
  
 
  /**
   *  @param expr the expression that we want to get solutions for
   *  @param limit the upper limit for the number of solutions returned (0=unlimited) 
   * @param vc 
   *  @return a list of solutions for expr
   */
  public static List<Expression> getSolutions(Expression expr, int limit, VarContext vc) {
  	// Each solution found is negated and conjoined to expr, so the next call must return a
  	// different assignment. The loop stops when the solver returns false or when count reaches a
  	// positive limit; a limit of 0 or less means no cap.
  	List<Expression> result=new ArrayList<Expression>();
  	Expression solution;
  	int count = 0;
  	boolean printed = false;
  	/* get a first solution */
  	while (!EMFExprHandler.isFalse(solution=getSolution(expr, null, vc)) && !((limit>0) & (count>=limit))) {
  	    /* found a solution */
  	    count++;
  	    result.add(solution);
  	    /* get next solution */
  	    expr = EMFExprHandler.and(expr, EMFExprHandler.not(solution));
  	    // Progress marks: "|" at every 100th solution and "." at other multiples of 20, so 100
  	    // solutions print "....|".
  	    if (count%100==0) { System.out.print("|"); } 
  	    else if (count%20==0) { System.out.print("."); printed=true;}
  	}
  	// The newline is printed only if at least one dot was printed.
  	if (printed) System.out.print("\n");
  	return result;
  }


  private static Expression parseResult(String result, Collection<DataTypedElement> variables, VarContext vc) {
	    if (result == "") return null;
	  
		Expr solution =  EMFExpr.getTrue(vc);
	    BufferedReader reader = new BufferedReader(new StringReader(result));
	    String line;
	    try {
			line = reader.readLine();
			// The first line is the verdict; an unsat verdict yields the false expression.
			if(line.startsWith("unsat")) return EMFExpr.getFalse(vc).toEMF();
			// Model entries run until the first blank line or the end of the output.
			while (((line = reader.readLine()) != null) && !line.equals("")){
			    
			    // a result line looks like: (= magic_x_1_0 true)
			    StringTokenizer tok = new StringTokenizer(line);
			    String op = tok.nextToken();
			    String var = tok.nextToken();
			    var = var.substring(0,var.length()-1);
			    String val = tok.nextToken();
			    // Drops the closing parenthesis, so "5)" becomes "5" and "true)" becomes "true".
			    val = val.substring(0,val.length()-1);
			    
			    // A null variables list keeps every entry; otherwise entries for names not in the
			    // list are skipped.
			    if (null!=variables) {
			    boolean found = false;
			    		    for (DataTypedElement exp: variables) {
			    		        if(var.equals(vc.getName(exp))) 
			    		        {
			    		        found =true;
			    		        }
			    		    }
			    		if(!found) continue;
			    }
			    Expr newvar;
			    if (op.startsWith("(=")) {
			      // Boolean values become the variable or its negation. Other values must parse as
			      // ints: (= x 5) becomes x == 5.
			      if (val.startsWith("false") |val.startsWith("true")) {
			        newvar = EMFExpr.getVariable(var, vc);			        
			        if (val.startsWith("false")) newvar = newvar.not();
			      } else {
			        newvar = (EMFExpr.getVariable(var, vc));
			        newvar = newvar.equal(new EMFExpr(EMFExprHandler.intLiteral(Integer.parseInt(val)), vc));
			        
			      }
			      // The solution is a conjunction that starts from true, so a sat result with no
			      // kept entries yields true.
			      solution = solution.and(newvar);
			    }else throw new NullPointerException( " unknown result"+line);
			 
			  }
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return solution.toEMF();
  }

  
  /**
   * @param expr get a solution for expr
   * @return one single solution
   */
  public static Expression getSolution(Expression expr, Collection<DataTypedElement> variables, VarContext vc)
  {
		String result= callZ3(expr,vc);
		
		return parseResult(result,variables,vc);
  }

  public static Expression getSolution(String filename, Collection<DataTypedElement> variables, VarContext vc)
  {	  
	  // Solver execution and parsing are timed separately.
	  Config.getConfig().startTimer("execZ3");
	  String result= executeZ3ByFile(filename);
	  Config.getConfig().stopTimer();
	  
	  Config.getConfig().startTimer("parse");
	  Expression resultexpr = parseResult(result,variables,vc);
	  Config.getConfig().stopTimer();
	  return  resultexpr;
  }
 
  /* ------------------------------------------------------------------------- */
  
  /**
   * @param variables
   * @return a String representation of the variables using the Z3 syntax
   */
  public static String variableString(Collection<Expr> variables) {
    String defstring = "";
    for (Expr var : variables) {
    	String newdef = variableString(((VariableReference)var.toEMF()).getTargetVariable(),var.getVC());
    	// A declaration already present in the text is skipped, so each variable is declared once.
    	// Every element must wrap a VariableReference, or the cast fails.
    	if (defstring.indexOf(newdef)>=0) Config.getConfig().debug("Expr "+var+" already defined!!!");
    	else defstring += newdef;
    }
    return defstring;
  }
  
  
  /**
   * @param exp the expression
   * @return a String representation of the variables occurring in exp using the Z3 syntax
   */
  public static String variableString(Expression exp, VarContext vc) {  
      return variableString(EMFExprHandler.getVariables(exp),vc);
  }
  
  /**
   * @param elist
   * @return a String representation of variables using the Z3 syntax
   */
  public static String variableString(Collection<DataTypedElement> elist, VarContext vc) {  
		// Unlike the Collection<Expr> overload, duplicates are not filtered here.
		String result="";
		for (DataTypedElement variable : elist) {
			result += variableString(variable,vc);	
		}
		return result;
  }

  /**
   * @param variable
   * @return a String representation of a variable declaration using the Z3 syntax
   */
  public static String variableString(DataTypedElement variable, VarContext vc) {      

	  // Boolean-typed elements are declared Bool; every other type is declared Int.
	  if (EMFExprHandler.isBool(variable)) return "(declare-fun "+vc.getName(variable)+"- () Bool)\n";
	  else return "(declare-fun "+vc.getName(variable)+"- () Int)\n";
		  
  }
  
  /* ------------------------------------------------------------------------- */

  
  /**
   * @param expr
   * @return a String representation of expr using the Z3 syntax
   */
  public static String exprString(Expr expr)
  {
  	return exprString(expr.toEMF(),expr.getVC()); 
  }
  
  /**
   * @param expr
   * @return a String representation of expr using the Z3 syntax
   */
  public static String exprString(Expression expr, VarContext vc)
  {
     // With no parent operator, a top-level and/or always prints with its head.
     return exprString(expr,null,vc); 
  }

  /**
   * @param expr
   * @param parentop the binary operation in which expr is an operand
   * @return a String representation of expr using the Z3 syntax
   * The method descends into BinaryExpressions and UnaryExpressions recursively;
   * other expression types are rendered with their toString.
   */
  private static String exprString(Expression expr, BinaryOperator parentop, VarContext vc)
  {
	  if (expr==null) return "[NULL]";
	  
	  if (expr instanceof BooleanLiteral) 
		  if (EMFExprHandler.isTrue(expr)) return "true";
		  else return "false";
	  
	  String rs="";
	  if (expr instanceof BinaryExpression) {
		  BinaryOperator bo = ((BinaryExpression)expr).getOperator();
		  String left = exprString(((BinaryExpression)expr).getLeftOperand(), bo, vc);
		  String right = exprString(((BinaryExpression)expr).getRightOperand(), bo, vc);
		  // Operator codes not listed here, including 3 and 4, fall to the default case and
		  // produce a bracketed marker instead of an SMT term.
		  switch (bo.getValue()) {
		  	case 0: 
		  		rs += "(+ "+left+" "+right+")"; 
		  		break;
		  	case 1: 
		  		rs += "(- "+left+" "+right+")"; 
		  		break;
		  	case 2: 
		  		rs += "(* "+left+" "+right+")";
		  		break;
		  	
		  	case 5: 
		  		rs += "(= "+left+" "+right+")";
		  		break;
		  	case 6: 
		  		rs += "(/= "+left+" "+right+")";
		  		break;
		  	
		  	case 7: 
		  		rs += "(< "+left+" "+right+")";
		  		break;
		  	case 8: 
		  		rs += "(> "+left+" "+right+")";
		  		break;
		  	case 9: 
		  		rs += "(<= "+left+" "+right+")";
		  		break;
		  	case 10: 
		  		rs += "(>= "+left+" "+right+")";
		  		break;
		  	
		  	// An operand that uses the same connective as its parent is printed without its head.
		  	// For example, (a or b) or c becomes (or a b c).
		  	case 11: 
		  		if (parentop!=null && bo.getValue()==parentop.getValue()) // nested operands of the same connector are flattened
		  			rs += left+" "+right;
		  		else
		  			rs += "(or "+left+" "+right+")";
		  		break;
		  	case 12: 
		  		if (parentop!=null && bo.getValue()==parentop.getValue())
		  			rs += left+" "+right;
		  		else
		  			rs += "(and "+left+" "+right+")";
		  		break;
		  	default: rs += left+"[unknown "+bo.getValue()+" "+bo.getName()+"] "+right;
		  }		  
	  } 
	  else if (expr instanceof UnaryExpression) {
		  // The operand gets no parent operator, so an and/or under a unary operator always keeps
		  // its head.
		  String operand = exprString(((UnaryExpression)expr).getOperand(), vc);
		  UnaryOperator uo = ((UnaryExpression)expr).getOperator();		  
		  switch (uo.getValue()) {
		  	// Unary minus is written as a subtraction from zero: -x becomes (- 0 x).
		  	case 1: rs += "(- 0 "+operand+")"; break;
		  	case 2: rs += "(not "+operand+")"; break;
		  	default: rs+="( [unknown "+uo.getValue()+" "+uo.getName()+"] "+operand+" )"; break;
		  }		  
	  } else if (expr instanceof VariableReference) {
		  rs += vc.getName(((VariableReference)expr).getTargetVariable())+"-";
	  } else if (expr instanceof IntegerLiteral) {
		  rs += ((IntegerLiteral)expr).getIValue();		  
	  } else if (expr instanceof DataParameterReference) {
		  rs += vc.getName(((DataParameterReference)expr).getTargetParameter())+"-";
	  } else rs+=expr.toString();
	  return rs;
  } 
}
