/*
 * Projects EMF expressions onto chosen variables by calling the external Omega calculator.
 * eliminateVariables renders the expression as Omega text via omegaString and omegaString2 and
 * builds a set F that existentially quantifies the variables to drop. executeOmegaWithFile writes
 * this with a "Hull F;" line to a buffer file and runs the configured executable through
 * executeCommandLine. That method reads the process output on a Worker thread bounded by the
 * om_timeout setting, and parseOmegaOutput turns the text back into an Expression with an ANTLR
 * parser. All file-based runs reuse the same buffer file in the output directory.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataParameterReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.parsers.omegaoutputLexer;
import pelmerel.dfinder.parsers.omegaoutputParser;

public class OmegaWrapper {

	private static Expression executeOmegaWithFile(String input, VarContext vc, List<DataTypedElement> vars) {

		Expression result = null ;
		try{
			String output = input + "\nHull F;" ;
			String buffile = Config.getConfig().outputDir()+"omegabuf" ;

			// The buffer file is opened without append, so each call replaces the previous
			// request; the executable path comes from the Omega config key and the file path is
			// its only argument.
			FileWriter of = new FileWriter(buffile,false) ;
			of.write(output);
			of.close();
			String[] args = new String[2];
			args[0]=Config.getConfig().getString("Omega");
			args[1]=buffile;
			
			result = executeCommandLine(args,true,true,vc,vars);

		}

		catch(IOException e){
			e.printStackTrace();
		}

		return result;

	}

	// runs Omega on the given command string and parses its output
	// returns null on error
	private static Expression executeOmegaWithFile2(String input, VarContext vc, List<DataTypedElement> vars){

		Expression result = null ;


		String resultstring = "" ;
		try{
			String output = input + "\nHull F;" ;
			String buffile = Config.getConfig().outputDir()+"omegabuf" ;

			FileWriter of = new FileWriter(buffile,false) ;
			of.write(output);
			of.close();
			String[] args = new String[2];
			args[0]=Config.getConfig().getString("Omega");
			args[1]=buffile;
			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(args);

			
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			
			// Standard output is read only after waitFor returns, one character at a time into
			// resultstring.
			p.waitFor() ;

			int b ;
			while((b = ir.read())!= -1){
				resultstring = resultstring+ (char)b ;
			}
			ir.close();
			p.destroy() ;

			int strindex = 0 ;
			// Drops the first three characters of the first " 1, " match, keeping its trailing
			// space, so "a 1, b" becomes "a b"; a match at index 0 is left in place because the
			// test is > 0.
			if((strindex = resultstring.indexOf(" 1, "))>0) {
				Config.getConfig().warn("strange 1, found.  I remove it in \n " + resultstring) ;
				resultstring = resultstring.substring(0,strindex) + resultstring.substring(strindex+3) ; 				
			}

			result = parseOmegaOutput(resultstring,vc, vars) ;


			return result;

		}

		catch(IOException e){
			e.printStackTrace();
		}
		catch (InterruptedException e ) {
			e.printStackTrace(); }

		return result;

	}

	// runs Omega on the given command string and parses its output
	// returns null on error
	private static Expression executeOmega(String input, VarContext vc, List<DataTypedElement> vars){

		Expression result = null ;


		String resultstring = "" ;
		try{
			String output = input + "\nHull F;" ;
					
			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(Config.getConfig().getString("Omega"));

			// The request goes in on stdin, and closing the writer ends that input so Omega can
			// finish.
			OutputStreamWriter ow = new OutputStreamWriter(p.getOutputStream());
			InputStreamReader ir = new InputStreamReader(p.getInputStream());


			ow.write(output);
			ow.flush();
			ow.close();
			
			p.waitFor() ;

			int b ;
			while((b = ir.read())!= -1){
				resultstring = resultstring+ (char)b ;
			}
			ir.close();
			p.destroy() ;

			int strindex = 0 ;
			// Same " 1, " stripping as in executeOmegaWithFile2.
			if((strindex = resultstring.indexOf(" 1, "))>0) {
				Config.getConfig().warn("strange 1, found.  I remove it in \n " + resultstring) ;
				resultstring = resultstring.substring(0,strindex) + resultstring.substring(strindex+3) ; 				
			}

			result = parseOmegaOutput(resultstring,vc, vars) ;


			return result;

		}

		catch(IOException e){
			e.printStackTrace();
		}
		catch (InterruptedException e ) {
			e.printStackTrace(); }

		return result;

	}



	/**
	 * Parses with an empty variable list handed to the parser.
	 */
	public static Expression testParseString(String input, VarContext vc) {
		return parseOmegaOutput(input, vc, new ArrayList<DataTypedElement>()) ;
	}
	
	/**
	 * varlist and vc must be set on the parser before expr() runs; a RecognitionException is
	 * logged and turned into true, not null.
	 */
	private static Expression parseOmegaOutput(String input, VarContext vc, List<DataTypedElement> varlist) {
		CharStream cs = new ANTLRStringStream(input) ;

		omegaoutputLexer lexer = new omegaoutputLexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        omegaoutputParser parser = new omegaoutputParser(tokens);
        parser.setVarlist(varlist) ;
        parser.setVC(vc);
        try {
			return parser.expr() ;
		} catch (RecognitionException e) {
			Config.getConfig().warn("failed to parse omega output "+input) ;
			e.printStackTrace();
			Config.getConfig().warn("OMEGA ERROR failed to parse" + input);
			return EMFExprHandler.getTrue() ;
		}

	}

	public static Expression eliminateVariables(Expression expr, Collection<DataTypedElement> targets, VarContext vc) {
		// Constant true and false are returned as they are without running Omega.
		if(EMFExprHandler.isTrue(expr)) {
			return expr ;
		}
		
		if(EMFExprHandler.isFalse(expr)) {
			return expr ;
		}
		
		// After the loop, removevars holds only variables that are neither a target nor a
		// DataParameter; with an empty targets collection the loop never runs, so every variable,
		// parameters included, stays in removevars.
		List<DataTypedElement> removevars = EMFExprHandler.getVariables(expr) ;
		List<DataTypedElement> allvars = new ArrayList<DataTypedElement>(removevars) ;
		for(DataTypedElement target: targets) {
			Iterator<DataTypedElement> iter = removevars.iterator() ;
			while(iter.hasNext()) {
				DataTypedElement next = iter.next() ;
				if(next.equals(target) || next instanceof DataParameter) {
					iter.remove() ;
				}
			}
		}

		// With nothing to quantify, the expression is returned unchanged and Omega is not called.
		if (removevars.size()==0) {
			return expr ;
		}
		// For non-parameter variables x, y, z and target x this yields F := {[x, y, z] : exists (
		// y, z : formula)};, with the quantified names also listed in the tuple.
		String omegastring = "F := {[" + varlist(allvars,vc) + "] : exists ( " +varlist(removevars,vc) + " : " + omegaString(expr,vc) + ")};" ;
				
		Expression result = executeOmegaWithFile(omegastring,vc,allvars);
		
		// A null result, from a timeout or an error in executeCommandLine, is logged at debug
		// level and replaced by true.
		if(result==null) {
			Config.getConfig().debug("no omega result for " + vc.getEH().toStringrep(expr, vc)) ;
			Config.getConfig().debug(omegastring);
			return EMFExprHandler.getTrue() ;
		}
		return result ;

	}

	/**
	 * Joins the names vc gives each element with ", " and adds no trailing separator.
	 */
	private static String varlist(List<DataTypedElement> removevars, VarContext vc) {
		String returnstring = "" ;
		String separator = ", " ;
		for (Iterator<DataTypedElement> iter = removevars.iterator(); iter.hasNext();) {
			DataTypedElement de = iter.next();
			returnstring +=vc.getName(de) ;
			if(iter.hasNext()) {
				returnstring+=separator ;
			}
		}
		return returnstring;
	}

	/**
	 * Adds a range constraint for each boolean variable, so b gets && (b = 0 || b = 1 ) and ranges
	 * only over 0 and 1.
	 */
	private static String omegaString(Expression expr, VarContext vc) {
		String omegastring = omegaString2(expr, vc, true) ;
		for(DataTypedElement bv: EMFExprHandler.getVariables(expr)) {
			if(EMFExprHandler.isBool(bv)) {
				omegastring += " && (" + vc.getName(bv) + " = 0 || " + vc.getName(bv) + " = 1 )" ; 
			}
		}
		return omegastring ;
	}

	public static String omegaString2(Expression expr, VarContext vc, boolean boolcontext) {
		// A null expression renders as the [NULL] marker instead of failing.
		if(expr==null) {
			return "[NULL]" ;
		}
		if(expr instanceof BooleanLiteral) {
			if(EMFExprHandler.isTrue(expr)) {
				return "1" ;
			}
			else {
				return "0" ;
			}
		}
		String rs = "" ;
		// Operands of comparisons and arithmetic are rendered with boolcontext false, operands of
		// && and || with true; +, - and || are parenthesised, the other operators are not.
		if(expr instanceof BinaryExpression) {
			Expression lexpr = ((BinaryExpression)expr).getLeftOperand() ;
			Expression rexpr = ((BinaryExpression)expr).getRightOperand() ;
			BinaryOperator bo = ((BinaryExpression)expr).getOperator() ;
			switch (bo.getValue()) {
			case 1:
				rs+= "(" + omegaString2(lexpr,vc,false) + " - " + omegaString2(rexpr,vc,false) + ")" ;
				break ;
			case 5:
				rs+= omegaString2(lexpr,vc,false) + " = " + omegaString2(rexpr,vc,false) ;
				break ;
			case 8:
				rs+= omegaString2(lexpr,vc,false) + " > " + omegaString2(rexpr,vc,false) ;
				break ;
			case 10:
				rs+= omegaString2(lexpr,vc,false) + " >= " + omegaString2(rexpr,vc,false) ;
				break ;
			case 7:
				rs+= omegaString2(lexpr,vc,false) + " < " + omegaString2(rexpr,vc,false) ;
				break ;
			case 9:
				rs+= omegaString2(lexpr,vc,false) + " <= " + omegaString2(rexpr,vc,false) ;
				break ;
			case 12:
				rs+= omegaString2(lexpr,vc,true) + " && " + omegaString2(rexpr,vc,true) ;
				break ;
			case 11:
				rs+= "(" + omegaString2(lexpr,vc,true) + " || " + omegaString2(rexpr,vc,true) + ")" ;
				break ;
			case 2:
				rs+= omegaString2(lexpr,vc,false) + " * " + omegaString2(rexpr,vc,false) ;
				break ;
			case 6:
				rs+= omegaString2(lexpr,vc,false) + " != " + omegaString2(rexpr,vc,false) ;
				break ;
			case 0:
				rs+= "(" + omegaString2(lexpr,vc,false) + " + " + omegaString2(rexpr,vc,false) + ")" ;
				break ;
			// An unhandled operator is written into the text with its value and name between the
			// operands.
			default:
				rs+= omegaString2(lexpr,vc,true) + "[unknown " + bo.getValue() + " " + bo.getName() +"] " + omegaString2(rexpr,vc,true) ;
			}

		}
		else if(expr instanceof UnaryExpression) {
			Expression oper = ((UnaryExpression)expr).getOperand() ;
			UnaryOperator uo = ((UnaryExpression)expr).getOperator() ;
			switch (uo.getValue()) {
			case 1:
				rs += " -" + omegaString2(oper,vc,false) + " " ;
				break ;
			case 2:
				// Negation renders its operand in boolean context.
				rs += "! (" + omegaString2(oper,vc,true) + ")" ;
				break ;
			default:
				rs+="[unknown " + uo.getValue() + " " + uo.getName() +"] " + oper ;
			}
		}
		else if(expr instanceof VariableReference) {
			// A boolean variable in boolean context becomes the test ( b = 1 ); in arithmetic
			// context it stays a bare name.
			if(EMFExprHandler.isBool(((VariableReference)expr).getTargetVariable()) && boolcontext) {
				rs+=" ( " + ((VariableReference)expr).getTargetVariable().getName() + " = 1 )" ;
			}
			else {
				rs+=((VariableReference)expr).getTargetVariable().getName() ;
			}
		}
		else if(expr instanceof DataParameterReference) {
			rs+=((DataParameterReference)expr).getTargetParameter().getName() ;
		}
		else if(expr instanceof IntegerLiteral) {
			rs+=((IntegerLiteral)expr).getIValue() ;
		}
		else {
			rs+=expr.toString() ;
		}
		return rs ;
	}

	/**
	 * Reads the process's standard output to end of stream on its own thread, then records the
	 * exit code; exit is volatile so the joining thread sees it, and it stays null if reading or
	 * waiting fails.
	 */
	private static class Worker extends Thread {
	    private final Process process;
	    private volatile Integer exit;
	    private final StringBuilder out = new StringBuilder();
	    private Worker(Process process) {
	        this.process = process;
	    }
	    @Override
	    public void run() {
	        try {
	            InputStreamReader pr = new InputStreamReader(process.getInputStream());
	            int c;
	            while ((c = pr.read()) != -1) {
	                out.append((char) c);
	            }
	            pr.close();
	            exit = process.waitFor();
	        }
	        catch (IOException ignore) { return; }
	        catch (InterruptedException ignore) { return; }
	    }
	}
	

	public static Expression executeCommandLine(String[] args, boolean printOutput, boolean printError, VarContext vc, List<DataTypedElement> vars) {
	    Runtime runtime = Runtime.getRuntime();
	    Process process = null;
	    Worker worker  = null;
	    Expression result = null ;

	    String resultstring = "" ;

	    try {
	        process = runtime.exec(args);
	        YicesWrapper.drainErrors(process);
	        worker = new Worker(process);
	        worker.start();
	        // Waits at most om_timeout milliseconds for the worker; if exit is still null, because
	        // Omega has not finished or the worker failed, the method returns null.
	        worker.join(Config.getConfig().getInt("om_timeout"));
	        if(worker.exit != null)	
	           {	        	
	        	resultstring = worker.out.toString() ;
	        	process.destroy() ;
	        	
	        	int strindex = 0 ;
	        	// Same " 1, " stripping as in executeOmegaWithFile2.
	        	if((strindex = resultstring.indexOf(" 1, "))>0) {
	        		Config.getConfig().warn("strange 1, found.  I remove it in \n " + resultstring) ;
	        		resultstring = resultstring.substring(0,strindex) + resultstring.substring(strindex+3) ; 				
	        	}

	        	result = parseOmegaOutput(resultstring,vc, vars) ;
	        	return result;
	        }
	        
	        else {	                
	        		return null;
	        	}	        	
	        
	    } 
	    
	    catch (IOException e) { 
	    	e.printStackTrace();
	    	return null;
	    	}
	    
	    catch (InterruptedException ex)  {
	    	// Interrupts the worker and restores this thread's interrupt flag; the exception is
	    	// then rethrown and caught at once, so the caller gets null.
	    	worker.interrupt();
	        Thread.currentThread().interrupt(); 
	        try {
				throw ex;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
	        }
	    
	    catch (NullPointerException e ) {
	    	// Any NullPointerException during the run, parsing included, is logged at debug level
	    	// and gives null.
	    	Config.getConfig().debug("Can not parse omega outpu!");
	    	return null;
	    	
	    }
	    
	    finally {
	    	// The process is destroyed on every exit path, including after a timeout while the
	    	// worker may still be reading.
	    	if (process != null) {
	    		process.destroy();
	    	}
	    }
	   
	}
	
}
