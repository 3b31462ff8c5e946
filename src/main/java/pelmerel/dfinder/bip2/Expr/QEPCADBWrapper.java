/*
 * Turns BIP action-language expressions into QEPCAD B input, runs QEPCAD as an external process
 * and parses its quantifier-free answer back into an Expression. eliminateVariables is the main
 * path: it chooses the variables to quantify away, renders the formula through qepcadString1 and
 * qepcadString2, encodes underscores, and passes the text to executeQEPCAD. executeQEPCAD writes
 * the file named by the callQEPCAD setting, runs the QEPCAD command, takes one answer line from
 * getQepcadOutput and parses it with parseQepcadOutput. QEPCADString and callQEPCAD form a second
 * path that works on text only. The class has no fields; calls share only the input file and the
 * Config settings.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataParameterReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.parsers.qepcadLexer;
import pelmerel.dfinder.parsers.qepcadParser;

//### Call QEPCAD Wrapper
public class QEPCADBWrapper 
{
	
	
	
	//using the Wrapper and QEPCAD  
	public Expression executeQEPCAD(String input, VarContext vc, List<DataTypedElement> vars)
	{
		// Writes input to the shared file, runs the command, and parses the one formula line it
		// prints; vc and vars are handed to the parser unchanged.
		Expression result = null;
		String resultString = "";
		
		Runtime rt;
		Process p = null;
		try 
		{
			rt=Runtime.getRuntime();
			String callFile=Config.getConfig().getString("callQEPCAD");
			String command= Config.getConfig().getString("QEPCAD");
			// writeBytes keeps only the low byte of each char, so input is expected to be ASCII;
			// the file is closed before exec so every byte is written out before the process
			// starts.
			RandomAccessFile formula=new RandomAccessFile(callFile,"rw");
			formula.writeBytes(input);
			formula.close();
			p=rt.exec(command);
			YicesWrapper.drainErrors(p);
			InputStream is=p.getInputStream();
			// The output is read before waiting, so a full pipe cannot block QEPCAD.
			resultString=getQepcadOutput(is);	
			p.waitFor();
			System.out.println("Output QEPCAD: "+resultString);
			
			String tem = "";
			
			// underscores were encoded as 1011111 for QEPCAD, decode them again
			if(resultString.contains("1011111"))
			{
				// For example the answer line "x1011111a > 0" becomes "x_a > 0" before parsing.
				tem = resultString.replace("1011111", "_");
			}
			else 
			{
				tem = resultString;
			}

			// Output without the formula header gives "", which leaves result null.
			if(!tem.equals(""))
				result =  parseQepcadOutput(tem, vc,vars);
		} 
		catch (IOException e) 
		{
			 
			e.printStackTrace( );
		} 
		catch (InterruptedException e) 
		{
		
			e.printStackTrace();
		}				
		// The result stays null when writing, running or waiting fails or QEPCAD gives no
		// formula, and eliminateVariables turns that null into true.
		return result;	
	}
	
	/**
	 * Runs QEPCAD on input the same way as executeQEPCAD, but lets I/O and interruption exceptions
	 * propagate, and returns text: a parenthesised, comma-separated list of setTypeVar and then
	 * the answer in brackets with implicit products made explicit. Example: setTypeVar {x, y} and
	 * answer "x y > 0" give "(x,y) [x * y > 0]", with the set order free to vary.
	 */
	public String callQEPCAD(String input, Set<String> setTypeVar) throws IOException, InterruptedException
	{
		  
		Runtime rt;
		Process p = null;
		String output= "";
		String declare="(";
		
		rt=Runtime.getRuntime();
		String callFile=Config.getConfig().getString("callQEPCAD");
		String command= Config.getConfig().getString("QEPCAD");
		
		RandomAccessFile formula=new RandomAccessFile(callFile,"rw");
		formula.writeBytes(input);
		formula.close();
		
		p=rt.exec(command);
		YicesWrapper.drainErrors(p);
		InputStream is=p.getInputStream();
		
		String temp = getQepcadOutput(is);
		p.waitFor();
		
		for(String s : setTypeVar)
		{
			declare = declare+s+",";
		}		

		// The substring drops the trailing comma; with an empty setTypeVar, declare is only "(",
		// the substring removes it and the text starts with ") [".
		output = output+declare.substring(0,declare.length()-1)+") [";
	
		// a blank between two alphanumeric characters is an implicit product
		output = output+temp.charAt(0);
		// Only interior characters are scanned, so charAt(i-1) and charAt(i+1) stay in range; the
		// first and last characters are copied around the loop, and an empty answer throws
		// StringIndexOutOfBoundsException at charAt(0).
		for(int i=1; i<temp.length()-1; i++)
		{
			if ((	(temp.charAt(i-1)>='A'&&temp.charAt(i-1)<='Z')||(temp.charAt(i-1)>='a'&&temp.charAt(i-1)<='z')||(temp.charAt(i-1)>='0'&&temp.charAt(i-1)<='9'))				
					&&
					(temp.charAt(i)==' ')
					&&
					((temp.charAt(i+1)>='A'&&temp.charAt(i+1)<='Z')||(temp.charAt(i+1)>='a'&&temp.charAt(i+1)<='z')||(temp.charAt(i+1)>='0'&&temp.charAt(i+1)<='9'))
					)
			{		
				output=output+" * ";					
			}
			else
			{
				output=output+temp.charAt(i);
			}
		}
		
		output = output+temp.charAt(temp.length()-1);
		
		output = output+"]";
			
		return output;	
	}
	
	/**
	 * Asks QEPCAD for a quantifier-free formula equivalent to expr with every variable other than
	 * targets and data parameters existentially quantified. true and false come back unchanged,
	 * and a missing or unparsable answer yields true, which every formula implies.
	 */
	public Expression eliminateVariables(Expression expr, Collection<DataTypedElement> targets, VarContext vc)
	{
		String seperator = ",";
		
		if(EMFExprHandler.isTrue(expr)){System.out.println("*****Call eliminateVar for true");return expr;}
		if(EMFExprHandler.isFalse(expr)){System.out.println("*****Call eliminateVar for false");return expr;}
		
		String declare="(";
		String eliminator ="";
		int count=0;
		
		//####### We need to reduce the vars in the list 
		//remove target variables and all parameters from the vars to eliminate
		List<DataTypedElement> removevars = EMFExprHandler.getVariables(expr);
		List<DataTypedElement> allvars = new ArrayList<>();
		allvars.addAll(removevars); //adds all the removedvars to allvars
		// Parameters are removed only inside this loop over targets, so with an empty targets
		// collection every variable and parameter stays in removevars.
		for (DataTypedElement target : targets){
			Iterator<DataTypedElement> iter = removevars.iterator();
			while (iter.hasNext()) {
				DataTypedElement next = iter.next();
				if (next.equals(target) || next instanceof DataParameter){
					iter.remove();
				}
			}
		}
		
		//###### nothing left to eliminate
		if (removevars.size()==0){return expr;}
			
		
		// count is the number of distinct target names, because varlist returns a set; the target
		// names are declared first and counted as free, and each remaining name gets its own "(E
		// v)" quantifier. Example: targets {x} and removevars {y, z} give "(x,y,z)", count 1 and
		// "(E y) (E z) ", with order inside each set free to vary.
		Iterator<String> iter = varlist(targets,vc).iterator();
		while(iter.hasNext()){
			declare=declare+iter.next()+seperator;
			count++;
		}
		
		Iterator<String> iter1 = varlist(removevars,vc).iterator();
		while(iter1.hasNext()){
			String temp = iter1.next();
			declare=declare+temp;
			eliminator = eliminator + "(E "+temp+") ";
			if(iter1.hasNext()){
				declare = declare+seperator;
			}
		}
		
		declare=declare+")";

		// Layout: a "[test]" line, the variable list, the free-variable count, the quantifier
		// prefix and the bracketed formula ended by ".", then "finish".
		String qepcadString = "[test] \n"+declare+"\n"+count + "\n"+ eliminator +"[" + qepcadString1(expr,vc) + "]. \nfinish\n";
		// underscores are encoded as 1011111 for QEPCAD
		String temp="";
		// A name a_b is sent as a1011111b; the answer is mapped back in executeQEPCAD.
		for(int i=0; i<qepcadString.length(); i++){
			  if(qepcadString.charAt(i)=='_'){
				  temp=temp+"1011111";
			  }
			  else{
			   temp=temp+qepcadString.charAt(i);
			  }
		}
		
		
		//give up when two bare variables are joined by /\ or \/
		for(DataTypedElement d1 : allvars)
			for(DataTypedElement d2: allvars){
				// The search runs on the unencoded qepcadString, so names with underscores match
				// getName as written; the pattern is the exact "[ a /\ b ]" form that choice 3 of
				// qepcadString2 emits for two plain variables.
				if(qepcadString.contains("[ "+d1.getName()+" /\\ "+d2.getName()+" ]") || qepcadString.contains("[ "+d1.getName()+" \\/ "+d2.getName()+" ]")){
					return EMFExprHandler.getTrue();
				}
			}
			
		// allvars, not removevars, goes to the parser: it still lists every variable of expr,
		// targets and parameters included.
		Expression result = executeQEPCAD(temp, vc, allvars);
		if (result ==null){
			Config.getConfig().warn("No QEPCAD result ");
			return EMFExprHandler.getTrue();
		}
		return result;		
	}
	
	/**
	 * The HashSet drops duplicate names and keeps no order, so the declared list need not follow
	 * the order of the collection.
	 */
	private Set<String> varlist(Collection<DataTypedElement> removevars, VarContext vc){
		Set<String> returnstring = new HashSet<String>();
		Iterator<DataTypedElement> iter = removevars.iterator();
		while (iter.hasNext()){
			DataTypedElement de = iter.next();
			returnstring.add(vc.getName(de));
		}
		return returnstring;
	}
	
	
	//Collect variable names, typed declarations and the names of variables that would be existentially quantified
   private void gatherVariables(Expression expression, Set<String> setName, Set<String> setEliminate, Set<String> setType)
   {   
	   // Walks the tree depth-first, left operand before right, filling the three sets the caller
	   // supplies: a name containing "tt" goes to setEliminate, any other name goes to setName
	   // and, with its type, to setType; node kinds not handled here add nothing.
	   int i = 0;
	   int j = 0;
	   
	   String temp = "";
	
         if (expression instanceof VariableReference )
        {  
        	 if(!setName.contains(((VariableReference) expression).getTargetVariable()))
        	 {
        		 if(!((VariableReference) expression).getTargetVariable().getName().contains("tt"))
        		 {
        			 temp = ((VariableReference) expression).getTargetVariable().getType().toString();      			 
        			 // The type text is cut from the type's toString between "body:" and ",
        			 // isHeader"; i+6 skips "body:" and one blank. Example: "... body: int,
        			 // isHeader ..." for variable x gives "int x". Both markers must appear, in
        			 // this order, or substring can throw.
        			 i = temp.indexOf("body:");
        			 j = temp.indexOf(", isHeader");
        			 
        			 setName.add(((VariableReference) expression).getTargetVariable().getName());
        			 
        			 setType.add(temp.substring(i+6,j)+ " "+ ((VariableReference) expression).getTargetVariable().getName());
        		 }
        		 else
        		 {
        			 setEliminate.add(((VariableReference) expression).getTargetVariable().getName()); 
        		 }
        	 }        	  
      }  
    else if (expression instanceof DataParameterReference)
    {  
            if(!setName.contains(((DataParameterReference) expression).getTargetParameter()))
            {
            	if(!((DataParameterReference) expression).getTargetParameter().getName().contains("tt"))
           		{
            		
            		// Same type extraction as for variables, applied to the parameter's type.
            		temp = ((DataParameterReference) expression).getTargetParameter().getType().toString();      			 
              	    i = temp.indexOf("body:");
              	    j = temp.indexOf(", isHeader");
              		 
              	    setName.add(((DataParameterReference) expression).getTargetParameter().getName());

              	    setType.add(temp.substring(i+6, j)+ " "+((DataParameterReference) expression).getTargetParameter().getName());
           		 }
           		 else
           		 {
           			 setEliminate.add(((DataParameterReference) expression).getTargetParameter().getName()); 
           		 }
            }
            
     }    
    else if (expression instanceof BinaryExpression)       {  
             gatherVariables(((BinaryExpression) expression).getLeftOperand(), setName,setEliminate,setType);  
             gatherVariables(((BinaryExpression) expression).getRightOperand(), setName,setEliminate,setType);  
     }  
    else if (expression instanceof UnaryExpression)       {  
            gatherVariables(((UnaryExpression) expression).getOperand(), setName,setEliminate,setType) ;  
     }  
    else if (expression instanceof  IntegerLiteral  | expression instanceof  BooleanLiteral 
    		                                        | expression instanceof  StringLiteral | expression instanceof  RealLiteral )       {  
            return;  
     }    
	}
	
	//Get Set<String> of names of variables that are not quantified
	public Set<String> getNameVariables(Expression expression)
	   {   
		    // Each of the three getters runs a fresh traversal with new sets and keeps only one of
		    // them, so calling two getters walks the expression twice.
		    Set<String> varName = new HashSet<>();		    
		    Set<String> varType = new HashSet<>();
		    Set<String> varEliminate = new HashSet<>();		    
		    
	    	gatherVariables(expression, varName, varEliminate, varType);

		    return  varName;		    
		}
	
	//Get Set<String> of "type name" declarations of variables that are not quantified
    public Set<String> getTypeVariables(Expression expression)
	   {   
		    Set<String> varName = new HashSet<>();		    
		    Set<String> varType = new HashSet<>();
		    Set<String> varEliminate = new HashSet<>();
		    
	    	gatherVariables(expression, varName, varEliminate, varType);

		    return  varType;		    
		}
    
   //Get Set<String> of variable that would be existentially quantified
	public Set<String> getEliminateVariables(Expression expression)
	   {   
		   Set<String> varName = new HashSet<>();		    
		   Set<String> varType = new HashSet<>();
		   Set<String> varEliminate = new HashSet<>();
 		    
	   	   gatherVariables(expression, varName, varEliminate, varType);

		    return  varEliminate;		    
		}
	
	
	
	//### Call QEPCAD Wrapper
	private static Expression parseQepcadOutput(String input, VarContext vc, List<DataTypedElement> varlist){
		// Applies the same implicit-product rewrite as callQEPCAD, wraps the line in brackets and
		// runs the generated qepcad lexer and parser; "x y >= 0" becomes "[x * y >= 0]". input
		// must be non-empty, which executeQEPCAD checks before calling.
		String output = "[";
		output = output + input.charAt(0);
		
		// a blank between two alphanumeric characters is an implicit product
		for(int i=1; i<input.length()-1; i++)
		{
			if ((	(input.charAt(i-1)>='A'&&input.charAt(i-1)<='Z')||(input.charAt(i-1)>='a'&&input.charAt(i-1)<='z')||(input.charAt(i-1)>='0'&&input.charAt(i-1)<='9'))				
					&&
					(input.charAt(i)==' ')
					&&
					((input.charAt(i+1)>='A'&&input.charAt(i+1)<='Z')||(input.charAt(i+1)>='a'&&input.charAt(i+1)<='z')||(input.charAt(i+1)>='0'&&input.charAt(i+1)<='9'))
					)
			{		
				output=output+" * ";					
			}
			else
			{
				output=output+input.charAt(i);
			}
		}		
		output=output+input.charAt(input.length()-1);
		
		output = output+"]";
		CharStream cs = new ANTLRStringStream(output);
		qepcadLexer lexer = new qepcadLexer(cs);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		qepcadParser parser = new qepcadParser(tokens);
		parser.setVarlist(varlist);
				
		parser.setVC(vc);
		
		try {
			
			// On a RecognitionException the method warns, prints the trace and falls through to
			// return true, so one failed parse gives two warnings.
			return parser.formula();
			
		} catch (RecognitionException e) {
			Config.getConfig().warn("failed to parse omega output "+ input);
			e.printStackTrace();
		}
		//if it comes here that is bad, so return true
		Config.getConfig().warn("QEPCAD ERROR failed to parse"+ input );
		return EMFExprHandler.getTrue();
	}
	
	//### Call QEPCAD Wrapper
	public String QEPCADString(Expression expr,VarContext vc,boolean boolcontext)
	{
		// Builds a full QEPCAD input from expr: names from getNameVariables are declared first and
		// counted as free, names containing "tt" follow and each gets an E quantifier, and the
		// formula is rendered in the C-like choice 2 form and then rewritten into QEPCAD syntax.
		String rs="(";
		String tmp="";
		int count=0;
		String listVar1 = "(";
		String listVar2 = "";
		Object inter;
		Set<String> varEliminate = new HashSet<>();
		
		Set<String> setNameVar = getNameVariables(expr);
		Set<String> setEliminateVar = getEliminateVariables(expr);
		
		//Collect variable and write down the listvar1
		for(String s : setNameVar)
		{
			listVar1 = listVar1+s+",";
			count = count +1;
		}
		
		for(String s : setEliminateVar)
		{
			varEliminate.add(s);
		}
		
		tmp=qepcadString2(expr,vc,boolcontext,2);
		
		// Two eliminated names u and v give the prefix "(E u )( E v )" and listVar2 "u,v,".
		Iterator itEliminate = varEliminate.iterator();
		while(itEliminate.hasNext())
		{
	        inter = itEliminate.next();
	        
	        listVar2 = listVar2+inter.toString()+",";
	        rs = rs+"E "+inter+" )";
	        
	        if(itEliminate.hasNext())
	        {
	        	rs=rs+"( ";
	        }
	    }
		// with nothing to eliminate, no quantifier opens the prefix
		if(varEliminate.isEmpty())
			rs="";
	
		// Free names come first, followed by the eliminated names, without the trailing comma.
		listVar1 = listVar1+listVar2;
		// If both name sets are empty, listVar1 is only "(" and becomes " )".
		listVar1 = listVar1.substring(0, listVar1.length()-1)+" )";
	
		// translate && and || to QEPCAD syntax and drop the explicit '*'
		for(int i=0;i<tmp.length();i++)
		{	
			if(tmp.charAt(i)=='&'&&i+1<tmp.length()&&tmp.charAt(i+1)=='&')
			{
				rs=rs+"/\\";
			}
			if(tmp.charAt(i)=='|'&&i+1<tmp.length()&&tmp.charAt(i+1)=='|')
			{
				rs=rs+"\\/";
			}
			if(tmp.charAt(i)=='*')
			{
				rs=rs+"";
			}
			if(tmp.charAt(i)=='&' || tmp.charAt(i)=='|' || tmp.charAt(i)=='*')
			{
				
			}
			else
				rs=rs+tmp.charAt(i);
		}
		
		// The same layout eliminateVariables builds: formula ended by ".", then "finish".
		rs=rs+".";
		String resultat = "[test]\n";
		resultat = resultat + listVar1 + "\n" + count + "\n" + rs + "\nfinish\n";
		return resultat;
	}
	
	//### Call QEPCAD Wrapper
	//returns the second line after the "equivalent quantifier-free formula" header
	public String getQepcadOutput(InputStream is) throws IOException
    {
        // The line right after the header is skipped and the next one returned; if the header
        // never appears or the stream ends first, the result is "" because sb is never filled. The
        // finally block closes the stream on every path, the early return included.
        if ( is != null ) 
        {
            StringBuilder sb = new StringBuilder( );
            String line;
            try 
            {
                BufferedReader reader = 
                        new BufferedReader( new InputStreamReader(is, "UTF-8") );
                while ( (line = reader.readLine( )) != null) 
                {
                   if (line.startsWith("An equivalent quantifier-free formula")) 
                   {
         	          if ((line = reader.readLine()) != null)
         	          {
         		          if ((line = reader.readLine()) != null)
                         	 return line;
         	          }	          
                   }
                }                
            } 
            finally 
            {
                   is.close( );
            }
            return sb.toString( );
        } 
        else 
        {
            return "";
        }
    }	
	
	//### Call QEPCAD Wrapper
	
	private String qepcadString1(Expression expr, VarContext vc){
		// Renders expr in QEPCAD syntax (choice 3) and, for each boolean variable b, conjoins "[b
		// = 0 \/ b = 1 ]", so QEPCAD, which works over the reals, keeps booleans to 0 and 1.
		String omegastring = qepcadString2(expr,vc,true,3);
		for (DataTypedElement bv : EMFExprHandler.getVariables(expr)){
			if(EMFExprHandler.isBool(bv))
			{
				omegastring = omegastring + " /\\ ["+ vc.getName(bv)+" = 0 \\/ "+ vc.getName(bv)+" = 1 ]";
			}							
		}
		return omegastring;
	}
	
	//### Call QEPCAD Wrapper -- choice=1 and choice=2 use C-like operators, other values QEPCAD syntax
	public String qepcadString2(Expression expr,VarContext vc,boolean boolcontext, int choice)
	{

		// boolcontext is true under the logical operators and negation, and false under arithmetic
		// and comparison operators, so a boolean variable is written "[ v = 1 ]" only where a
		// truth value is expected and as a plain number elsewhere.
		if(expr==null)
			return"[NULL]";
		if(expr instanceof BooleanLiteral)
		{
			if(EMFExprHandler.isTrue(expr))
				return "1";
			return "0";
		}
		String rs="";
		// Example with choice 3: x + 2*y <= 3 && b, with b boolean, gives "[ (x + 2  y) <= 3 /\  [
		// b = 1 ] ]".
		if(expr instanceof  BinaryExpression)
		{
			Expression lexpr = ((BinaryExpression)expr).getLeftOperand();
			Expression rexpr = ((BinaryExpression)expr).getRightOperand();
			BinaryOperator bo= ((BinaryExpression)expr).getOperator();
			// Cases match BinaryOperator.getValue(); a value with no case falls to default and
			// leaves an "[unknown value name]" marker in the text.
			switch(bo.getValue())
			{
			case 0:
				if(choice==1)
				{
					rs=rs+qepcadString2(lexpr,vc,false,choice)+" + "+qepcadString2(rexpr,vc,false,choice);
				}else
				{
					rs=rs+"("+qepcadString2(lexpr,vc,false,choice)+" + "+qepcadString2(rexpr,vc,false,choice)+")";
				}				 
				break;
			case 1:
				if(choice==1)
				{
					rs=rs+qepcadString2(lexpr,vc,false,choice)+" - "+qepcadString2(rexpr,vc,false,choice);
				}else
				{
					rs=rs+"("+qepcadString2(lexpr,vc,false,choice)+" - "+qepcadString2(rexpr,vc,false,choice)+")";
				}
				break;
			case 2:
				 
				// Choices other than 1 and 2 write a product as two blanks between the operands.
				if(choice==1||choice==2)			
				{
					rs=rs+qepcadString2(lexpr,vc,false,choice)+" * "+qepcadString2(rexpr,vc,false,choice);
				}
				else
				{					
					rs=rs+qepcadString2(lexpr,vc,false,choice)+"  "+qepcadString2(rexpr,vc,false,choice);
					
				}
				break;
			case 5:
				 
				rs=rs+qepcadString2(lexpr,vc,false,choice)+" = "+qepcadString2(rexpr,vc,false,choice);
				break;
			case 6:
				
				// Only choices 1 and 2 use "!="; every other choice uses QEPCAD's "/=".
				if(choice==1||choice==2)
					rs=rs+qepcadString2(lexpr,vc,false,choice)+" != "+qepcadString2(rexpr,vc,false,choice);
				else
					rs=rs+qepcadString2(lexpr,vc,false,choice)+" /= "+qepcadString2(rexpr,vc,false,choice);
				
				break;
			case 7:
				rs=rs+qepcadString2(lexpr,vc,false,choice)+" < "+qepcadString2(rexpr,vc,false,choice);
				break;
			case 8:
				rs=rs+qepcadString2(lexpr,vc,false,choice)+" > "+qepcadString2(rexpr,vc,false,choice);
				break;
			case 9:
				rs=rs+qepcadString2(lexpr,vc,false,choice)+" <= "+qepcadString2(rexpr,vc,false,choice);
				break;
			case 10:
				rs=rs+qepcadString2(lexpr,vc,false,choice)+" >= "+qepcadString2(rexpr,vc,false,choice);
				break;
			case 11:
				 // Choice 1 uses parentheses, choice 2 uses brackets with C operators for
				 // QEPCADString to rewrite, and other choices emit QEPCAD connectives with inner
				 // blanks.
				 if(choice==1)
				 {
					 rs=rs+"("+qepcadString2(lexpr,vc,true,choice)+" || "+qepcadString2(rexpr,vc,true,choice)+")";
				 }else if(choice==2)
				 {
					  rs=rs+"["+qepcadString2(lexpr,vc,true,choice)+" || "+qepcadString2(rexpr,vc,true,choice)+"]";
				 }
				 else
				 {
					 rs = rs +"[ "+ qepcadString2(lexpr, vc, true,choice) +" \\/ "+ qepcadString2(rexpr, vc, true,choice) +" ]";
				 }				
				break;
			case 12:
				 if(choice==1)
				 {
					 rs=rs+"("+qepcadString2(lexpr,vc,true,choice)+" && "+qepcadString2(rexpr,vc,true,choice)+")"; 
				 }
				 else if(choice==2)
				 {
					 rs=rs+"["+qepcadString2(lexpr,vc,true,choice)+" && "+qepcadString2(rexpr,vc,true,choice)+"]"; 
				 }else
				 {
					 rs = rs +"[ "+ qepcadString2(lexpr, vc, true,choice) +" /\\ "+ qepcadString2(rexpr, vc, true,choice) +" ]";
				 }					
				break;
			default:
				rs=rs+qepcadString2(lexpr, vc,true,choice)+ "[unknown " + bo.getValue()+" "+bo.getName()+"] " + qepcadString2(rexpr, vc,true,choice);
				break;
			}
		}
		else
		if(expr instanceof  UnaryExpression)	{
			Expression oper = ((UnaryExpression)expr).getOperand();
			UnaryOperator uo= ((UnaryExpression)expr).getOperator();
			switch(uo.getValue())
			{ 
			case 1:
				rs=rs+" -"+qepcadString2(oper,vc,false,choice)+" ";
				break;
			// Negation is written in QEPCAD form with "~" for every choice.
			case 2:
				// The negated operand is built in boolean context, so a boolean variable becomes
				// "[ v = 1 ]".
				rs = rs +"[ ~ ["+ qepcadString2(oper, vc, true,choice)+"]]";
				break;			
			default:
				rs= rs+ "[unknown " + uo.getValue() +" " +uo.getName() +"] "+ oper;
				break;
			}		
		}else		
		if(expr instanceof VariableReference)
		{
			// Only VariableReference gets the boolean treatment; parameters are always written by
			// name alone.
			if(EMFExprHandler.isBool(((VariableReference)expr).getTargetVariable()) && boolcontext)			
				rs=rs + " [ "+((VariableReference)expr).getTargetVariable().getName() + " = 1 ]";			
			else
				rs=rs+((VariableReference)expr).getTargetVariable().getName();
		}else
		if(expr instanceof DataParameterReference)		{
				rs=rs+((DataParameterReference)expr).getTargetParameter().getName();
		}else
		if(expr instanceof IntegerLiteral)	
		{
			rs = rs + ((IntegerLiteral)expr).getIValue();
		}	
		// Node kinds not matched above, such as real or string literals, add nothing and yield "".
		return rs;
	}

}
