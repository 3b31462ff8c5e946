/*
 * Turns a token stream of bracketed formulas into Expression trees, using the ANTLR runtime's
 * recursive descent. The rules nest from formula through formlist, form, termlist, term and
 * nliteral down to literal, and each rule returns what it built to its caller. Nodes are built
 * through the EMFExprHandler and variables are resolved through the VarContext, both set by setVC,
 * which must run before parsing. Separately, nextvar walks the list given to setVarlist in order
 * and conjoins each variable's value into exactvals. Each rule reports and recovers from
 * recognition errors itself, so bad input yields null or partial results, but operator and number
 * errors propagate to the caller.
 */
package pelmerel.dfinder.parsers;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.VarContext;

/**
 * Parser whose rule methods read tokens from the inherited input stream and keep error-recovery
 * follow sets in the shared state.
 */
public class qepcadParser extends Parser {
	/**
	 * Indexed by token type, so each entry's position equals the constant of the same name below;
	 * for example index 4 is "OPEN_BRACKET" and OPEN_BRACKET is 4.
	 */
	public static final String[] tokenNames = new String[]{
		"<invalid>", "<EOR>", "<DOWN>", "<UP>", "OPEN_BRACKET", "OP_LOGIC", "CLOSE_BRACKET", "OP", "COMMA", "COP", "IDENTIFIER", 
		"INTEGER", "MULTIPLE", "TRUE", "FALSE", "REAL", "TYPE", "EXIST", "SPACE", "WHITE", "COMMENT", "LETTER", "DIGIT", "ALPHA", "OPEN_BRACE",
		"CLOSE_BRACE", "OPEN_PARENTHESIS", "CLOSE_PARENTHESIS", "COLON"
	};
	/**
	 * Token type numbers. The lookahead checks below compare ranges of them: COP through REAL (9
	 * to 15) and IDENTIFIER through REAL (10 to 15) are ranges that depend on this exact
	 * numbering.
	 */
	public static final int COMMA=8;
	public static final int OPEN_BRACKET=4;
	public static final int COMMENT=20;
	public static final int SPACE=18;
	public static final int REAL=15;
	public static final int COP=9;
	public static final int OP=7;
	public static final int EXIST=17;
	public static final int CLOSE_PARENTHESIS=27;
	public static final int CLOSE_BRACKET=6;
	public static final int IDENTIFIER=10;
	public static final int EOF=-1;
	public static final int ALPHA=23;
	public static final int FALSE=14;
	public static final int TYPE=16;
	public static final int OPEN_BRACE=24;
	public static final int TRUE=13;
	public static final int LETTER=21;
	public static final int MULTIPLE=12;
	public static final int INTEGER=11;
	public static final int OPEN_PARENTHESIS=26;
	public static final int WHITE=19;
	public static final int OP_LOGIC=5;
	public static final int COLON=28;
	public static final int CLOSE_BRACE=25;
	public static final int DIGIT=22;

	/**
	 * Starts parsing with a fresh shared state, so follow sets and error flags begin empty.
	 */
	public qepcadParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

	public qepcadParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
                             
            
    }
    
	public String[] getTokenNames() { return qepcadParser.tokenNames; }
	public String getGrammarFileName() { return "/Users/user/Developpement/DFinder/DFinder/grammars/qepcad.g"; }

	
	 
	
	/**
	 * Node factory taken from the VarContext in setVC; literal and the mk methods dereference it,
	 * so parsing before setVC fails with a NullPointerException.
	 */
	EMFExprHandler eh=null;
	VarContext vc=null;
	/**
	 * Variables in the order that nextvar consumes values; varindex is the position of the next
	 * one to receive a value.
	 */
	List<DataTypedElement> variablelist=null;
	int varindex=0;
	/**
	 * Running conjunction of the constraints nextvar has recorded; setVC resets it to true.
	 */
	Expression exactvals=null;

	
	/**
	 * Result of form: lastset is the comma-separated term list on the left of a comparison, and
	 * exp is the combined comparison, left null when no OP follows.
	 */
	class Container {
		Expression exp;
		List<Expression> lastset;
	}
		
	/**
	 * Must be called before any parse. Calling it again also discards every constraint already
	 * gathered in exactvals.
	 */
	public void setVC(VarContext vc) {
		this.vc=vc;
		eh=vc.getEH();
		exactvals=EMFExprHandler.getTrue();
	}
	
	/**
	 * Stores the list itself; varindex is not reset here, so a new list continues from the old
	 * index.
	 */
	public void setVarlist(List<DataTypedElement> varlist) {
		this.variablelist=varlist;
	}
	
	
	/**
	 * Keeps only the part before the first dot, so "12.75" gives 12 and "7" gives 7. A sign is
	 * handled by parseInt, so "-3.2" gives -3.
	 */
	public int convert(String varname) {
		if(varname.contains(".")) {
		String temp2=varname.substring(0,varname.indexOf("."));
		return Integer.parseInt(temp2);
		}
		return Integer.parseInt(varname);
	}
	
	// splits a token like "3x" into its leading integer and the variable name, giving 3*x
	public Expression genmultiple(String s) {
		int namestart=1;
		int value = 0;
		
		Config.getConfig().debug(2, "string "+s);

		try {
			// The loop has no normal exit; the exception from parseInt or substring ends it and
			// leads to the catch block.
			while(true) {
				value=Integer.parseInt(s.substring(0,namestart));
				namestart++;
			}
		} catch(Exception e) {
			Config.getConfig().debug(2, "substring for integer ("+value+")"+s.substring(0,namestart-1));
			Config.getConfig().debug(2, "substring for name "+s.substring(namestart-1));
			
			// Goes through mkBinary with "*", so the result is eh.mul(3, x) for "3x".
			return this.mkBinary(eh.intLiteral(value),eh.dtReference(vc.getDTE(s.substring(namestart-1))),"*");
		}
	}
	
	
	
	/**
	 * Records the value for the variable at varindex and always advances the index by one. The
	 * caller must keep varindex below the list size, or List.get throws.
	 */
	public void nextvar(Expression sval) {

	 // A value that is a reference to the very same variable gives no constraint, so that variable
	 // is left free in exactvals.
	 if(
		(sval instanceof VariableReference)&&  eh.isEqual(sval, eh.dtReference(this.variablelist.get(this.varindex)),vc)) {
		Config.getConfig().debug(2,"no info for"+((VariableReference)sval).getTargetVariable());
		this.varindex++;
		return;
	}	
	 

	 Config.getConfig().debug(2," set "+this.variablelist.get(this.varindex)+" to "+Config.getConfig().getPrettyPrint().simplepP(sval));
	 


	 // A boolean variable compared with an integer literal becomes a plain literal: 1 gives b and
	 // any other integer (0, 2, ...) gives not b. A non-literal value gives the equality b =
	 // value.
	 if(EMFExprHandler.isBool(this.variablelist.get(this.varindex))) {
	   if(sval instanceof IntegerLiteral)
			if(((IntegerLiteral)sval).getIValue()==1)
			  this.exactvals=eh.and(this.exactvals,eh.dtReference(this.variablelist.get(this.varindex)));
			else
			  this.exactvals=eh.and(this.exactvals,eh.not(eh.dtReference(this.variablelist.get(this.varindex))));
		else
 	       this.exactvals=eh.and(this.exactvals,eh.equal(eh.dtReference(this.variablelist.get(this.varindex)),sval));
	 }
	 else
	     this.exactvals=eh.and(this.exactvals,this.mkBinary(eh.dtReference(this.variablelist.get(this.varindex)),sval,"="));

     this.varindex++;
	}
	
	    
	    /**
	     * Prefixes the error message with the current rule invocation stack
	     */
        @Override
	public String getErrorMessage(RecognitionException e,
			String[] tokenNames)
		{
			// Adds the chain of rule methods active when the error occurred, which locates the
			// failure within the nested rules.
			List stack = getRuleInvocationStack(e, this.getClass().getName());
			String msg = null;
			// For a failed alternative choice, reports the decision and state numbers that the
			// rule methods pass to NoViableAltException, for example decision 3 state 1 in
			// formula.
			if ( e instanceof NoViableAltException ) {
				NoViableAltException nvae = (NoViableAltException)e;
				msg = " no viable alt; token="+e.token+" (decision="+nvae.decisionNumber+" state "+nvae.stateNumber+")"+
					" decision=<<"+nvae.grammarDecisionDescription+">>";
			}  else {
				msg = super.getErrorMessage(e, tokenNames);
			}
			return stack+" "+msg;
		}
	
	
	/**
	 * Ignores names the context already knows, so a duplicate keeps its first type. Only "int" and
	 * "bool" are accepted; any other type throws.
	 */
	private void addVariable(String datatype, String varname) {
		
		if(vc.hasVar(varname))
			return;
		
		if(datatype.equals("int")) {
			vc.createIntVar(varname);
			return;
		}
		
		if(datatype.equals("bool")) {
			vc.createBoolVar(varname);
			return;
		}

		throw new NullPointerException("don't know datatype "+datatype);

	}
	
	    // Displays the full token description in error messages instead of just its text
	public String getTokenErrorDisplay(Token t) {
	          return t.toString();
	}



          

        
	
	
	
	/**
	 * Maps the OP_LOGIC text "/\" to conjunction and "\/" to disjunction (the Java literals escape
	 * the backslash). Any other text throws a NullPointerException, which the rules'
	 * RecognitionException handlers do not catch, so it reaches the parser's caller.
	 */
	public Expression mkLogic(Expression e1,Expression e2,String id) {
	

		if(id.equals("/\\")) 
			return eh.and(e1, e2);

		if(id.equals("\\/"))
			return eh.or(e1, e2);
		
		throw new NullPointerException("Cannot parse operator "+id);
	}
	
	
	/**
	 * Maps comparison and arithmetic token text to handler calls; "/=" and "!=" both mean
	 * not-equal, and "-" uses eh.subst. Unknown text throws, and the exception escapes the parse,
	 * as in mkLogic.
	 */
	public Expression mkBinary(Expression e1,Expression e2,String id) {

		if(id.equals("="))
			return eh.equal(e1, e2);

		if(id.equals("<"))
			return eh.lt(e1, e2);
		
		if(id.equals(">"))
			return eh.gt(e1, e2);

		if(id.equals("<="))
			return eh.leq(e1, e2);
		
		if(id.equals(">="))
			return eh.geq(e1, e2);

		if(id.equals("/=")||id.equals("!="))
			return eh.notequal(e1, e2);

		if(id.equals("+")) 
			return eh.add(e1, e2);

		if(id.equals("-")) 
			return eh.subst(e1, e2);
		
		if(id.equals("*")) 
			return eh.mul(e1, e2);

		throw new NullPointerException("Cannot parse operator "+id);
	}

	
	
	
	
	
	// applies the operator to every pair of the two lists and conjoins the results
public Expression mkMulBinary(List<Expression> e1list,List<Expression> e2list,String id) {
	
	// Starts from true, so an empty list on either side yields true. Lists of n and m terms give
	// n*m conjuncts; for example [x, y] "<" [z] yields true and x<z and y<z.
	Expression exp=eh.getTrue();
	
		// The operator is tested once, and each branch then runs its own nested loop over both
		// lists.
		if(id.equals("=")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.equal(e1, e2));
		} else if(id.equals("<")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.lt(e1, e2));
		} else if(id.equals(">")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.gt(e1, e2));
		} else if(id.equals("<=")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.leq(e1, e2));			

		} else if(id.equals(">=")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.geq(e1, e2));
		
		} else if(id.equals("/=")||id.equals("!=")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.notequal(e1, e2));
		
		} else if(id.equals("+")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.add(e1, e2));			

		} else if(id.equals("-")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.subst(e1, e2));
		
		} else if(id.equals("*")) {
			for(Expression e1 : e1list) 
				for(Expression e2 : e2list) 
					exp=eh.and(exp,eh.mul(e1, e2));

		} else
			throw new NullPointerException("Cannot parse operator "+id);
		

		return exp;
	}

	
	
	
	
	
	
/**
 * Parser rules
 */

// $ANTLR start "formula"
// formula returns [Expression exp] : ( OPEN_BRACKET e1= formlist (ol= OP_LOGIC e2= formula )* CLOSE_BRACKET | OPEN_BRACKET e1= formula (ol= OP_LOGIC e2= formula )* CLOSE_BRACKET );
public final Expression formula() throws RecognitionException {
    Expression exp = null;

    Token ol=null;
    Expression e1 = null;

    Expression e2 = null;


    try {
                
        // Chooses between the two alternatives with two tokens of lookahead, and both must start
        // with OPEN_BRACKET. A second OPEN_BRACKET means a nested formula. A token from COP to
        // REAL (a sign, identifier, number, multiple or truth value) means a flat formlist.
        // Anything else is a NoViableAltException.
        int alt3=2;
        int LA3_0 = input.LA(1);

        if ( (LA3_0==OPEN_BRACKET) ) {
            int LA3_1 = input.LA(2);

            if ( (LA3_1==OPEN_BRACKET) ) {
                alt3=2;
            }
            else if ( ((LA3_1 >= COP && LA3_1 <= REAL)) ) {
                alt3=1;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 3, 1, input);

                throw nvae;

            }
        }
        else {
            NoViableAltException nvae =
                new NoViableAltException("", 3, 0, input);

            throw nvae;

        }
        switch (alt3) {
            case 1 :
                // OPEN_BRACKET e1= formlist (ol= OP_LOGIC e2= formula )* CLOSE_BRACKET
                {
                match(input,OPEN_BRACKET,FOLLOW_OPEN_BRACKET_in_formula38); 
                pushFollow(FOLLOW_formlist_in_formula44);
                e1=formlist();

                // Pops the follow set pushed just before the sub-rule call; every pushFollow is
                // paired this way so error recovery sees the right context.
                state._fsp--;


                        // Later parts fold to the left: [A op B op C] becomes
                        // mkLogic(mkLogic(A,B),C). Each later part is itself a formula, so it must
                        // begin with OPEN_BRACKET.
                        exp=e1;
                 
                // (ol= OP_LOGIC e2= formula )*
                loop1:
                do {
                    int alt1=2;
                    int LA1_0 = input.LA(1);

                    if ( (LA1_0==OP_LOGIC) ) {
                        alt1=1;
                    }


                    switch (alt1) {
                  	case 1 :
                  	    // ol= OP_LOGIC e2= formula
                  	    {
                  	    ol=(Token)match(input,OP_LOGIC,FOLLOW_OP_LOGIC_in_formula51); 
                  	    pushFollow(FOLLOW_formula_in_formula55);
                  	    e2=formula();

                  	    state._fsp--;


                  	            exp=mkLogic(exp,e2,ol.getText());
                  	     

                  	    }
                  	    break;

                  	default :
                  	    break loop1;
                    }
                } while (true);

                match(input,CLOSE_BRACKET,FOLLOW_CLOSE_BRACKET_in_formula61); 

                }
                break;
            case 2 :
                // OPEN_BRACKET e1= formula (ol= OP_LOGIC e2= formula )* CLOSE_BRACKET
                {
                match(input,OPEN_BRACKET,FOLLOW_OPEN_BRACKET_in_formula70); 
                pushFollow(FOLLOW_formula_in_formula76);
                // A nested bracket group is parsed first and becomes the left operand of any
                // following OP_LOGIC.
                e1=formula();

                state._fsp--;


                        exp=e1;
                 
                // (ol= OP_LOGIC e2= formula )*
                loop2:
                do {
                    int alt2=2;
                    int LA2_0 = input.LA(1);

                    if ( (LA2_0==OP_LOGIC) ) {
                        alt2=1;
                    }


                    switch (alt2) {
                  	case 1 :
                  	    // ol= OP_LOGIC e2= formula
                  	    {
                  	    ol=(Token)match(input,OP_LOGIC,FOLLOW_OP_LOGIC_in_formula83); 
                  	    pushFollow(FOLLOW_formula_in_formula87);
                  	    e2=formula();

                  	    state._fsp--;


                  	            exp=mkLogic(exp,e2,ol.getText());
                  	     

                  	    }
                  	    break;

                  	default :
                  	    break loop2;
                    }
                } while (true);

                match(input,CLOSE_BRACKET,FOLLOW_CLOSE_BRACKET_in_formula93); 

                }
                break;

        }

                
    }

        catch (RecognitionException re) {
                // Also catches the NoViableAltException thrown above. It reports it, skips tokens
                // to resynchronise, and returns whatever exp holds, which may be null.
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "formula"



// $ANTLR start "formlist"
// formlist returns [Expression exp] : e1= form (ol= OP_LOGIC e2= formlist )? ;
public final Expression formlist() throws RecognitionException {
    // Chains forms to the right: A op B op C becomes mkLogic(A, mkLogic(B,C)), unlike the left
    // fold in formula.
    Expression exp = null;

    Token ol=null;
    Container e1 = null;

    Expression e2 = null;


    try {
                
        {
        pushFollow(FOLLOW_form_in_formlist118);
        e1=form();

        state._fsp--;


        	 	// Takes the Container's exp, which is null when the form had no OP.
        	 	exp=e1.exp;
         
        // (ol= OP_LOGIC e2= formlist )?
        int alt4=2;
        int LA4_0 = input.LA(1);

        // Looks two tokens ahead, so OP_LOGIC is taken here only when a form starts after it. When
        // a bracket follows instead, the OP_LOGIC is left for formula's loop to join a nested
        // formula.
        if ( (LA4_0==OP_LOGIC) ) {
            int LA4_1 = input.LA(2);

            if ( ((LA4_1 >= COP && LA4_1 <= REAL)) ) {
                alt4=1;
            }
        }
        switch (alt4) {
            case 1 :
                // ol= OP_LOGIC e2= formlist
                {
                ol=(Token)match(input,OP_LOGIC,FOLLOW_OP_LOGIC_in_formlist126); 
                pushFollow(FOLLOW_formlist_in_formlist131);
                e2=formlist();

                state._fsp--;


                 
                      	  exp=mkLogic(e1.exp,e2,ol.getText());
                 
                }
                break;

        }


        }

                
    }

        catch (RecognitionException re) {
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "formlist"



// $ANTLR start "form"
// form returns [Container allexp] : e1= termlist (o1= OP e2= form )? ;
public final Container form() throws RecognitionException {
    // Returns a Container instead of an Expression, so the caller can reach the left term list as
    // well as the comparison.
    Container allexp = null;

    Token o1=null;
    List<Expression> e1 = null;

    Container e2 = null;


    try {
                
        {
        pushFollow(FOLLOW_termlist_in_form161);
        e1=termlist();

        state._fsp--;


             	// The Container is created right after the term list, so even with no OP the
             	// caller gets a non-null result carrying lastset.
             	allexp=new Container();
             	allexp.lastset=e1;
            
        // (o1= OP e2= form )?
        int alt5=2;
        int LA5_0 = input.LA(1);

        if ( (LA5_0==OP) ) {
            alt5=1;
        }
        switch (alt5) {
            case 1 :
                // o1= OP e2= form
                {
                o1=(Token)match(input,OP,FOLLOW_OP_in_form169); 
                pushFollow(FOLLOW_form_in_form173);
                e2=form();

                state._fsp--;


                        // Uses only the leading term list of the right-hand form. For "a < b < c"
                        // the result is a<b, and the right form's own comparison b<c is not part
                        // of it.
                        allexp.exp= mkMulBinary(e1,e2.lastset,o1.getText());
                 
                }
                break;

        }


        }

                
    }

        catch (RecognitionException re) {
                reportError(re);
                recover(input,re);
        }
         
        return allexp;
    }
    // $ANTLR end "form"



// $ANTLR start "termlist"
// termlist returns [List<Expression> exp] : l1= term ( COMMA l2= termlist )? ;
public final List<Expression> termlist() throws RecognitionException {
    // Builds a flat list in source order by right recursion: "a, b, c" gives [a] plus [b, c], that
    // is [a, b, c].
    List<Expression> exp = null;

    Expression l1 = null;

    List<Expression> l2 = null;


    try {
                
        {
        pushFollow(FOLLOW_term_in_termlist200);
        l1=term();

        state._fsp--;


        	  	// A fresh list per call, so the recursive result can be appended without affecting
        	  	// other calls.
        	  	exp=new ArrayList<Expression>();
        	  	exp.add(l1);
            	
        // ( COMMA l2= termlist )?
        int alt6=2;
        int LA6_0 = input.LA(1);

        if ( (LA6_0==COMMA) ) {
            alt6=1;
        }
        switch (alt6) {
            case 1 :
                // COMMA l2= termlist
                {
                match(input,COMMA,FOLLOW_COMMA_in_termlist205); 
                pushFollow(FOLLOW_termlist_in_termlist209);
                l2=termlist();

                state._fsp--;


                            exp.addAll(l2);
                  	
                }
                break;

        }


        }

                
    }

        catch (RecognitionException re) {
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "termlist"



// $ANTLR start "term"
// term returns [Expression exp] : (l1= nliteral ( COP l2= term )? ) ;
public final Expression term() throws RecognitionException {
    // Chains nliterals joined by COP to the right: "a - b - c" becomes mkBinary(a, mkBinary(b, c,
    // "-"), "-"), that is a-(b-c). COP text must be an operator mkBinary knows.
    Expression exp = null;

    Token ol=null;
    Expression l1 = null;

    Expression l2 = null;


    try {
                
        {
        {
        pushFollow(FOLLOW_nliteral_in_term234);
        l1=nliteral();

        state._fsp--;


        		exp=l1;
        	
        // ( COP l2= term )?
        int alt7=2;
        int LA7_0 = input.LA(1);

        if ( (LA7_0==COP) ) {
            alt7=1;
        }
        switch (alt7) {
            case 1 :
                // COP l2= term
                {
                ol=(Token)match(input,COP,FOLLOW_COP_in_term241); 
                pushFollow(FOLLOW_term_in_term245);
                l2=term();

                state._fsp--;


                            exp=mkBinary(exp,l2,ol.getText());
                  	
                }
                break;

        }


        }


        }

                
    }

        catch (RecognitionException re) {
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "term"



// $ANTLR start "nliteral"
// nliteral returns [Expression exp] : ( c= COP l1= literal | l1= literal ) ;
public final Expression nliteral() throws RecognitionException {
    // An optional leading COP acts as a sign before a single literal.
    Expression exp = null;

    Token c=null;
    Expression l1 = null;


    try {
                
        int alt8=2;
        // One token decides the alternative: a COP starts a signed literal, and IDENTIFIER through
        // REAL start a bare literal.
        int LA8_0 = input.LA(1);

        if ( (LA8_0==COP) ) {
            alt8=1;
        }
        else if ( ((LA8_0 >= IDENTIFIER && LA8_0 <= REAL)) ) {
            alt8=2;
        }
        else {
            NoViableAltException nvae =
                new NoViableAltException("", 8, 0, input);

            throw nvae;

        }
        switch (alt8) {
            case 1 :
                // c= COP l1= literal
                {
                c=(Token)match(input,COP,FOLLOW_COP_in_nliteral273); 
                pushFollow(FOLLOW_literal_in_nliteral279);
                l1=literal();

                state._fsp--;


                // Only "-" gives a unary negation node; any other sign text, such as "+", returns
                // the literal unchanged.
                if(c.getText().equals("-"))
                	exp=eh.getUExpr(l1,UnaryOperator.NEGATIVE);
                else
                	exp=l1;
                	
                }
                break;
            case 2 :
                // l1= literal
                {
                pushFollow(FOLLOW_literal_in_nliteral293);
                l1=literal();

                state._fsp--;


                exp=l1;
                	
                }
                break;

        }

                
    }

        catch (RecognitionException re) {
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "nliteral"



// $ANTLR start "literal"
// literal returns [Expression exp] : (l1= IDENTIFIER | l1= INTEGER | l1= MULTIPLE | l1= TRUE | l1= FALSE | l1= REAL );
public final Expression literal() throws RecognitionException {
    Expression exp = null;

    Token l1=null;

    try {
                
        int alt9=6;
        // The current token's type alone selects the literal kind; any other type is a
        // NoViableAltException handled below.
        switch ( input.LA(1) ) {
        case IDENTIFIER:
            {
            alt9=1;
            }
            break;
        case INTEGER:
            {
            alt9=2;
            }
            break;
        case MULTIPLE:
            {
            alt9=3;
            }
            break;
        case TRUE:
            {
            alt9=4;
            }
            break;
        case FALSE:
            {
            alt9=5;
            }
            break;
        case REAL:
            {
            alt9=6;
            }
            break;
        default:
            NoViableAltException nvae =
                new NoViableAltException("", 9, 0, input);

            throw nvae;

        }

        switch (alt9) {
            case 1 :
                // l1= IDENTIFIER
                {
                l1=(Token)match(input,IDENTIFIER,FOLLOW_IDENTIFIER_in_literal317); 
                 	// Resolves the name through the variable context, with the handler fetched
                 	// from vc again instead of the eh field.
                 	exp=vc.getEH().dtReference(vc.getDTE(l1.getText()));
                	

                }
                break;
            case 2 :
                // l1= INTEGER
                {
                l1=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_literal329); 
                	// Integer.parseInt throws NumberFormatException for text beyond the int range.
                	// That is not a RecognitionException, so it escapes the parse.
                	exp=eh.intLiteral(Integer.parseInt(l1.getText()));
                	

                }
                break;
            case 3 :
                // l1= MULTIPLE
                {
                l1=(Token)match(input,MULTIPLE,FOLLOW_MULTIPLE_in_literal341); 
                 	// Tokens like "3x" become the product 3*x; see genmultiple.
                 	exp=genmultiple(l1.getText());
                	

                }
                break;
            case 4 :
                // l1= TRUE
                {
                l1=(Token)match(input,TRUE,FOLLOW_TRUE_in_literal355); 
                	exp=eh.getTrue();
                	

                }
                break;
            case 5 :
                // l1= FALSE
                {
                l1=(Token)match(input,FALSE,FOLLOW_FALSE_in_literal369); 
                	exp=eh.getFalse();
                	

                }
                break;
            case 6 :
                // l1= REAL
                {
                l1=(Token)match(input,REAL,FOLLOW_REAL_in_literal382); 
                	// Decimals are truncated to an integer literal by convert: "3.75" gives 3.
                	exp=eh.intLiteral(convert(l1.getText()));
                	if(exp==null)
                		throw new NumberFormatException("undefined variable "+l1.getText());
                	

                }
                break;

        }
    }

        catch (RecognitionException re) {
                // Reports the error and resynchronises; exp then stays null for the caller.
                reportError(re);
                recover(input,re);
        }
         
        return exp;
    }
    // $ANTLR end "literal"


 

    public static final BitSet FOLLOW_OPEN_BRACKET_in_formula38 = new BitSet(new long[]{0x000000000000FE00L});
    /**
     * Follow sets for each matched token or rule call; match and pushFollow use them to decide
     * what may come next when recovering from an error.
     */
    public static final BitSet FOLLOW_formlist_in_formula44 = new BitSet(new long[]{0x0000000000000060L});
    public static final BitSet FOLLOW_OP_LOGIC_in_formula51 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_formula_in_formula55 = new BitSet(new long[]{0x0000000000000060L});
    public static final BitSet FOLLOW_CLOSE_BRACKET_in_formula61 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_OPEN_BRACKET_in_formula70 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_formula_in_formula76 = new BitSet(new long[]{0x0000000000000060L});
    public static final BitSet FOLLOW_OP_LOGIC_in_formula83 = new BitSet(new long[]{0x0000000000000010L});
    public static final BitSet FOLLOW_formula_in_formula87 = new BitSet(new long[]{0x0000000000000060L});
    public static final BitSet FOLLOW_CLOSE_BRACKET_in_formula93 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_form_in_formlist118 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_OP_LOGIC_in_formlist126 = new BitSet(new long[]{0x000000000000FE00L});
    public static final BitSet FOLLOW_formlist_in_formlist131 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_termlist_in_form161 = new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_OP_in_form169 = new BitSet(new long[]{0x000000000000FE00L});
    public static final BitSet FOLLOW_form_in_form173 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_term_in_termlist200 = new BitSet(new long[]{0x0000000000000102L});
    public static final BitSet FOLLOW_COMMA_in_termlist205 = new BitSet(new long[]{0x000000000000FE00L});
    public static final BitSet FOLLOW_termlist_in_termlist209 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nliteral_in_term234 = new BitSet(new long[]{0x0000000000000202L});
    public static final BitSet FOLLOW_COP_in_term241 = new BitSet(new long[]{0x000000000000FE00L});
    public static final BitSet FOLLOW_term_in_term245 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_COP_in_nliteral273 = new BitSet(new long[]{0x000000000000FE00L});
    public static final BitSet FOLLOW_literal_in_nliteral279 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_literal_in_nliteral293 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_in_literal317 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INTEGER_in_literal329 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MULTIPLE_in_literal341 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_TRUE_in_literal355 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FALSE_in_literal369 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_REAL_in_literal382 = new BitSet(new long[]{0x0000000000000002L});

}
