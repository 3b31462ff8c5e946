/*
 * Parses textual formula output into expression objects: a parenthesised list of typed variable
 * declarations followed by a bracketed logical formula. Declarations are registered in the
 * VarContext given to setVC, and identifiers in the formula are resolved against that same
 * context. Each grammar rule is one recursive-descent method, so data flows upward as return
 * values: literal → nliteral → term → termlist → form → formlist → formula → phrase. Operator text
 * is turned into expressions by mkLogic, mkBinary and mkMulBinary through the EMFExprHandler.
 * Separately, nextvar folds per-variable values into the exactvals conjunction, walking
 * variablelist in order; setVC must run before phrase or nextvar, because both depend on eh and
 * vc.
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
 * ANTLR 3 parser; a caller builds it over a token stream, calls setVC (and setVarlist when nextvar
 * is used), then calls phrase.
 */
public class qepcadoutputParser extends Parser {
    /**
     * Indexed by token type: position 4 holds "OPEN_PARENTHESIS", which matches the constant
     * OPEN_PARENTHESIS = 4, so the constants below must stay in step with this array.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "OPEN_PARENTHESIS", "CLOSE_PARENTHESIS", "COMMA", "TYPE", "IDENTIFIER", "OPEN_BRACKET", "OP_LOGIC", "CLOSE_BRACKET", "OP", "COP", "INTEGER", "MULTIPLE", "REAL", "EXIST", "FALSE", "SPACE", "WHITE", "COMMENT", "LETTER", "DIGIT", "ALPHA", "OPEN_BRACE", "CLOSE_BRACE", "COLON" };
    public static final int INTEGER = 14;
    public static final int LETTER = 22;
    public static final int CLOSE_BRACE = 26;
    public static final int EOF = -1;
    public static final int SPACE = 19;
    public static final int ALPHA = 24;
    public static final int TYPE = 7;
    public static final int CLOSE_PARENTHESIS = 5;
    public static final int MULTIPLE = 15;
    public static final int COLON = 27;
    public static final int WHITE = 20;
    public static final int OPEN_BRACKET = 9;
    public static final int REAL = 16;
    public static final int COMMA = 6;
    public static final int COP = 13;
    public static final int IDENTIFIER = 8;
    public static final int OP = 12;
    public static final int OP_LOGIC = 10;
    public static final int DIGIT = 23;
    public static final int COMMENT = 21;
    public static final int FALSE = 18;
    public static final int OPEN_BRACE = 25;
    public static final int OPEN_PARENTHESIS = 4;
    public static final int CLOSE_BRACKET = 11;
    public static final int EXIST = 17;

    /**
     * Used by the ANTLR runtime when it reports errors, to turn token type numbers into readable
     * names.
     */
    public String[] getTokenNames() { return tokenNames; }
    public String getGrammarFileName() { return "/Users/devuser/Developpement/DFinder/DFinder/grammars/qepcadoutput.g"; }

    /**
     * Expression factory and variable scope; both stay null until setVC, and any rule that builds
     * an expression would fail before that.
     */
    EMFExprHandler eh = null;
    VarContext vc = null;
    /**
     * variablelist gives the order in which nextvar assigns values; varindex is the position of
     * the next variable to receive one and only ever moves forward.
     */
    List<DataTypedElement> variablelist = null;
    int varindex = 0;
    /**
     * Running conjunction of the constraints built by nextvar; setVC starts it at true, so calling
     * setVC again discards everything accumulated so far.
     */
    Expression exactvals = null;


    /**
     * Result of the form rule: lastset carries the comma-separated terms on the left side, and exp
     * is filled in only when an OP follows, so an enclosing form can combine its own list with
     * this lastset.
     */
    class Container {
        Expression exp;
        List<Expression> lastset;
    }

    /**
     * Takes the expression handler from the context, so both fields always belong to the same
     * scope, and resets exactvals to true.
     */
    public void setVC(VarContext vc) {
        this.vc = vc;
        this.eh = vc.getEH();
        exactvals = eh.getTrue();
    }
    public void setVarlist(List<DataTypedElement> varlist) {
        this.variablelist = varlist;
    }

    /**
     * Keeps only the integer part of a decimal token: "3.75" gives 3 and "12" gives 12; an input
     * that does not parse as an integer throws NumberFormatException.
     */
    public int convert(String varname ) {
        if(varname.contains("."))  {
            String temp2 = varname.substring(0,varname.indexOf("."));
            return Integer.parseInt(temp2);
        } 
        return Integer.parseInt(varname);
    }

    /**
     * Splits a coefficient-and-name token into a product: for "12x", the prefixes "1" and "12"
     * parse, "12x" fails, so value is 12 and the name is "x", giving 12 * x.
     */
    public Expression genmultiple(String s) {
        int namestart=1;
        int value=0;
        Config.getConfig().debug(2,"string " + s);
        // grow the numeric prefix until it no longer parses; the rest is the variable name
        for(;;) {
            try {
                value = Integer.parseInt(s.substring(0, namestart));
            } catch(Exception e) {
                break;
            }
            // namestart ends one position past the longest prefix that parses, which is why both
            // substrings below use namestart-1.
            namestart++;
        }
        Config.getConfig().debug(2,"substring for integer ("+value+")" + s.substring(0,namestart-1));
        Config.getConfig().debug(2,"substring for name " + s.substring(namestart-1));
        
        // The name part must already be known to vc, as getDTE looks it up there.
        return eh.mul(eh.intLiteral(value),eh.dtReference(vc.getDTE(s.substring(namestart-1))));


    }
    /**
     * Records the value sval for the variable at varindex and then advances, so successive calls
     * must arrive in the order of variablelist.
     */
    public void nextvar(Expression sval ) {
        // A value that is just a reference to the variable itself carries no information, so no
        // constraint is added, but the index still moves on.
        if(sval instanceof VariableReference && eh.isEqual(sval,eh.dtReference(variablelist.get(varindex)),vc)) {
            Config.getConfig().debug(2,"no info for" + ((VariableReference)sval).getTargetVariable());
            varindex++;
            return;
        }
        Config.getConfig().debug(2," set "+variablelist.get(varindex)+" to " 
                                    +Config.getConfig().getPrettyPrint().simplepP(sval));
        // Boolean variables get special treatment so that an integer literal 1 or 0 becomes the
        // variable or its negation, rather than an integer equality.
        if(eh.isBool(variablelist.get(varindex))) {
            if(sval instanceof IntegerLiteral) {
                // Only the value 1 means true; any other integer literal, such as 0, adds the
                // negated variable.
                if(((IntegerLiteral)sval).getIValue() == 1) {
                    exactvals = eh.and(exactvals, eh.dtReference(variablelist.get(varindex)));
                } else {
                    exactvals = eh.and(exactvals, eh.not(eh.dtReference(variablelist.get(varindex))));
                }
            } else {
                exactvals = eh.and(exactvals,eh.equal(eh.dtReference(variablelist.get(varindex)), sval));
            }
        } else {
            // Non-boolean variables always get an equality constraint "var = sval".
            exactvals = eh.and(exactvals,mkBinary(eh.dtReference(variablelist.get(varindex)),sval,"="));
        }
        varindex++;
    }



    /**
     * Adds the chain of active grammar rules to each error message, and for a
     * no-viable-alternative error it also adds the decision and state numbers, which helps to
     * locate where the input diverged.
     */
    @Override
    public String getErrorMessage(RecognitionException e, String[] tokenNames) {
        List stack = getRuleInvocationStack(e, this.getClass().getName());
        String msg = null;
        if ( e instanceof NoViableAltException ) {
            NoViableAltException nvae = (NoViableAltException)e;
            msg = " no viable alt; token="+e.token+
            " (decision="+nvae.decisionNumber+
            " state "+nvae.stateNumber+")"+
            " decision=<<"+nvae.grammarDecisionDescription+">>";
        }
        else {
            msg = super.getErrorMessage(e, tokenNames);
        }
        // The stack is printed first, for example "[phrase, formula, formlist] no viable alt;
        // ...".
        return stack+" "+msg;
    }

    /**
     * Declares a variable from a setlist entry; a name that already exists in vc is left
     * unchanged, even if it is declared with another type.
     */
    private void addVariable(String datatype, String varname) {

        if(vc.hasVar(varname)) {
            return;
        }
        if(datatype.equals("int")) {
            vc.createIntVar(varname);
            return;
        }
        if(datatype.equals("bool")) {
            vc.createBoolVar(varname);
            return;
        }

        // Any type text other than "int" or "bool" aborts the parse with this exception; it is not
        // a RecognitionException, so the rule-level recovery does not catch it.
        throw new NullPointerException("don't know datatype " +datatype);
    }



    /**
     * Prints the full token description, including type and position, rather than only its text.
     */
    public String getTokenErrorDisplay(Token t)
    { return t.toString(); }





    /**
     * Maps the OP_LOGIC text to a connective; only "/\\" (and) and "\\/" (or) are recognised, and
     * any other text throws.
     */
    public Expression mkLogic(Expression e1, Expression e2, String id) {
        if (id.equals("/\\")) {
            return eh.and(e1,e2);
        }
        if (id.equals("\\/")) {
            return eh.or(e1,e2);
        }

        throw new NullPointerException("Cannot parse operator "+id);
    }

    /**
     * Maps operator text from a COP token in term, or from nextvar's "=", to one handler call:
     * comparisons, "/=" for inequality, and the arithmetic operators + - *.
     */
    public Expression mkBinary(Expression e1, Expression e2, String id) {
        if (id.equals("=")) {
            return eh.equal(e1,e2);
        }
        if (id.equals("<")) {
            return eh.lt(e1,e2);
        }
        if (id.equals(">")) {
            return eh.gt(e1,e2);
        }
        if (id.equals("<=")) {
            return eh.leq(e1,e2);
        }
        if (id.equals(">=")) {
            return eh.geq(e1,e2);
        }
        if (id.equals("/=")) {
            return eh.notequal(e1,e2);
        }
        if (id.equals("+")) {
            return eh.add(e1,e2);
        }
        if (id.equals("-")) {
            return eh.subst(e1,e2);
        }
        if (id.equals("*")) {
            return eh.mul(e1,e2);
        }

        throw new NullPointerException("Cannot parse operator "+id);
    }

    /**
     * Combines two term lists pairwise and conjoins every pair: for [a, b] < [c], the result is
     * true ∧ a<c ∧ b<c, starting from true so that an empty list yields just true.
     */
    public Expression mkMulBinary(List<Expression> e1list, List<Expression> e2list, String id) {
        Expression exp = eh.getTrue();
        if (id.equals("=")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.equal(e1,e2));
                }
            }
        } else if (id.equals("/=")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.notequal(e1,e2));
                }
            }
        } else if (id.equals("<")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.lt(e1,e2));
                }
            }
        } else if (id.equals(">")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.gt(e1,e2));
                }
            }
        } else if (id.equals("<=")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.leq(e1,e2));
                }
            }
        } else if (id.equals(">=")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.geq(e1,e2));
                }
            }
        } else if (id.equals("+")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.add(e1,e2));
                }
            }
        } else if (id.equals("-")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.subst(e1,e2));
                }
            }
        } else if (id.equals("*")) {
            for(Expression e1 : e1list) {
                for(Expression e2 : e2list) {
                    exp = eh.and(exp,eh.mul(e1,e2));
                }
            }
        } else {
            throw new NullPointerException("Cannot parse operator "+id);
        }
        return exp;
    }



    /**
     * Creates a fresh recognizer state; the second constructor lets callers share state across
     * parsers.
     */
    public qepcadoutputParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    public qepcadoutputParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);

    }


    /**
     * Entry rule: reads the declarations first, so that every identifier used in the formula
     * already exists in vc when literal resolves it.
     */
    public final Expression phrase() throws RecognitionException {
        Expression exp = null;

        Expression e1 =null;


        try {
            // ( OPEN_PARENTHESIS setlist CLOSE_PARENTHESIS e1= formula )
            // OPEN_PARENTHESIS setlist CLOSE_PARENTHESIS e1= formula
            {
            match(input,OPEN_PARENTHESIS,FOLLOW_OPEN_PARENTHESIS_in_phrase35); 
            // Each pushFollow pairs with the _fsp-- after the call; the pushed follow set is used
            // only by error recovery to decide which tokens to resync on.
            pushFollow(FOLLOW_setlist_in_phrase37);
            setlist();
            state._fsp--;

            match(input,CLOSE_PARENTHESIS,FOLLOW_CLOSE_PARENTHESIS_in_phrase39); 
            pushFollow(FOLLOW_formula_in_phrase44);
            e1=formula();
            state._fsp--;


             // The result is whatever formula returned, which is null when the brackets are
             // absent.
             exp = e1;

            }

        }
          catch (RecognitionException re) {
            // On a syntax error the message is reported and tokens are skipped, then exp is
            // returned as it stands, often null, instead of the exception propagating.
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }



    /**
     * Three tokens of lookahead select the alternative: TYPE IDENTIFIER COMMA recurses for another
     * entry, TYPE IDENTIFIER CLOSE_PARENTHESIS takes the last entry, and a bare CLOSE_PARENTHESIS
     * means an empty list.
     */
    public final void setlist() throws RecognitionException {
        try {
            // ( identifier_value | identifier_value COMMA setlist |)
            int alt1=3;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==TYPE) ) {
                int LA1_1 = input.LA(2);

                if ( (LA1_1==IDENTIFIER) ) {
                    int LA1_3 = input.LA(3);

                    if ( (LA1_3==COMMA) ) {
                        alt1=2;
                    }
                    else if ( (LA1_3==CLOSE_PARENTHESIS) ) {
                        alt1=1;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 1, 3, input);

                        throw nvae;
                    }
                }
                else {
                    NoViableAltException nvae =
                        new NoViableAltException("", 1, 1, input);

                    throw nvae;
                }
            }
            else if ( (LA1_0==CLOSE_PARENTHESIS) ) {
                // The empty alternative consumes nothing and leaves CLOSE_PARENTHESIS for phrase
                // to match.
                alt1=3;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 1, 0, input);

                throw nvae;
            }
            switch (alt1) {
                case 1 :
                    // identifier_value
                    {
                    pushFollow(FOLLOW_identifier_value_in_setlist59);
                    identifier_value();
                    state._fsp--;


                    }
                    break;
                case 2 :
                    // identifier_value COMMA setlist
                    {
                    pushFollow(FOLLOW_identifier_value_in_setlist67);
                    identifier_value();
                    state._fsp--;

                    match(input,COMMA,FOLLOW_COMMA_in_setlist69); 
                    pushFollow(FOLLOW_setlist_in_setlist71);
                    setlist();
                    state._fsp--;


                    }
                    break;

            }
        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }



    /**
     * Matches one "TYPE IDENTIFIER" pair and registers it immediately, as a side effect on vc,
     * during parsing.
     */
    public final void identifier_value() throws RecognitionException {
        Token t=null;
        Token id=null;

        try {
            // (t= TYPE id= IDENTIFIER )
            // t= TYPE id= IDENTIFIER
            {
            t=(Token)match(input,TYPE,FOLLOW_TYPE_in_identifier_value90); 
            id=(Token)match(input,IDENTIFIER,FOLLOW_IDENTIFIER_in_identifier_value94); 

            // The type token text is expected to be "int" or "bool"; see addVariable.
            addVariable(t.getText(),id.getText());

            }

        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }





    /**
     * A bracketed formula whose inner parts are folded left with mkLogic; when the next token is
     * OP_LOGIC, CLOSE_BRACKET or EOF the empty alternative is taken instead, and it yields null.
     */
    public final Expression formula() throws RecognitionException {
        Expression exp = null;

        Token ol=null;
        Expression e1 = null;

        Expression e2 = null;



        try {
            // ( OPEN_BRACKET e1= formlist ( OP_LOGIC e2= formula )* CLOSE_BRACKET | )
            int alt3=2;
            int LA3_0 = input.LA(1);

            if ( (LA3_0==OPEN_BRACKET) ) {
                alt3=1;
            }
            else if ( ((LA3_0>=OP_LOGIC && LA3_0<=CLOSE_BRACKET)||LA3_0==EOF) ) {
                alt3=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 3, 0, input);

                throw nvae;
            }
            switch (alt3) {
                case 1 :
                    // OPEN_BRACKET e1= formlist ( OP_LOGIC e2= formula )* CLOSE_BRACKET
                    {
                    match(input,OPEN_BRACKET,FOLLOW_OPEN_BRACKET_in_formula114); 
                    pushFollow(FOLLOW_formlist_in_formula120);
                    e1=formlist();
                    state._fsp--;


                      // The accumulator starts from the first formlist; each further "OP_LOGIC
                      // formula" is combined as mkLogic(previous, next), so for A ∧ B ∨ C the
                      // result is (A ∧ B) ∨ C.
                      exp = e1;
                    // ( OP_LOGIC e2= formula )*
                    loop2:
                    do {
                        int alt2=2;
                        int LA2_0 = input.LA(1);

                        if ( (LA2_0==OP_LOGIC) ) {
                            alt2=1;
                        }


                        switch (alt2) {
                    	case 1 :
                    	    // OP_LOGIC e2= formula
                    	    {
                    	    ol=(Token)match(input,OP_LOGIC,FOLLOW_OP_LOGIC_in_formula127); 
                    	    pushFollow(FOLLOW_formula_in_formula131);
                    	    e2=formula();
                    	    state._fsp--;


                    	       // A nested formula that took its empty alternative passes null in
                    	       // as e2.
                    	       exp = mkLogic(exp,e2,ol.getText());

                    	    }
                    	    break;

                    	default :
                    	    break loop2;
                        }
                    } while (true);

                    match(input,CLOSE_BRACKET,FOLLOW_CLOSE_BRACKET_in_formula137); 
                    }
                    break;
                case 2 :
                    // empty alternative
                    {

                      // Null stands for "no formula"; callers receive it as is.
                      exp = null;    
                    }
                    break;

            }
        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }



    /**
     * Chains forms with logical operators, right-recursively, so A op B op C becomes A op (B op
     * C).
     */
    public final Expression formlist() throws RecognitionException {
        Expression exp = null;

        Token ol=null;
        Container e1 = null;

        Expression e2 = null;



        try {
            // (e1= form ( OP_LOGIC e2= formlist )? )
            // e1= form ( OP_LOGIC e2= formlist )?
            {
            pushFollow(FOLLOW_form_in_formlist166);
            e1=form();
            state._fsp--;


               // Container.exp is null unless that form contained an OP, and in that case the null
               // is what gets returned or combined.
               exp = e1.exp; 
            // ( OP_LOGIC e2= formlist )?
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( (LA4_0==OP_LOGIC) ) {
                int LA4_1 = input.LA(2);

                // A second lookahead token is needed because OP_LOGIC can also continue the
                // enclosing formula loop; this branch is taken only when the token after it can
                // start a term (IDENTIFIER, or COP through REAL), otherwise OP_LOGIC is left for
                // formula.
                if ( (LA4_1==IDENTIFIER||(LA4_1>=COP && LA4_1<=REAL)) ) {
                    alt4=1;
                }
            }
            switch (alt4) {
                case 1 :
                    // OP_LOGIC e2= formlist
                    {
                    ol=(Token)match(input,OP_LOGIC,FOLLOW_OP_LOGIC_in_formlist174); 
                    pushFollow(FOLLOW_formlist_in_formlist179);
                    e2=formlist();
                    state._fsp--;


                      // e1.exp is used rather than exp; both hold the same value at this point.
                      exp = mkLogic(e1.exp,e2,ol.getText());

                    }
                    break;

            }


            }

        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }



    /**
     * Parses a term list, optionally followed by OP and another form; the right-hand form is used
     * only through its lastset, its own exp being ignored.
     */
    public final Container  form() throws RecognitionException {
        Container allexp = null;

        Token o1=null;
        List<Expression> e1 = null;

        Container e2 = null;



        try {
            // (e1= termlist ( OP e2= form )? )
            // e1= termlist ( OP e2= form )?
            {
            pushFollow(FOLLOW_termlist_in_form209);
            e1=termlist();
            state._fsp--;


             // A Container is created for every form, so callers receive a non-null value unless
             // termlist itself fails before this point.
             allexp = new Container();
                  allexp.lastset = e1;

            // ( OP e2= form )?
            int alt5=2;
            int LA5_0 = input.LA(1);

            if ( (LA5_0==OP) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    // OP e2= form
                    {
                    o1=(Token)match(input,OP,FOLLOW_OP_in_form217); 
                    pushFollow(FOLLOW_form_in_form221);
                    e2=form();
                    state._fsp--;


                       // The operator relates every left term to every right term; for "x, y > 0"
                       // the result is true ∧ x>0 ∧ y>0.
                       allexp.exp = mkMulBinary(e1,e2.lastset,o1.getText());

                    }
                    break;

            }


            }

        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return allexp;
    }



    /**
     * Collects comma-separated terms in input order: the first term is added, then the list from
     * the recursive call is appended.
     */
    public final List<Expression>  termlist() throws RecognitionException {
        List<Expression> exp = null;

        Expression l1 = null;

        List<Expression> l2 = null;



        try {
            // (l1= term ( COMMA l2= termlist )? )
            // l1= term ( COMMA l2= termlist )?
            {
            pushFollow(FOLLOW_term_in_termlist248);
            l1=term();
            state._fsp--;


               exp = new ArrayList<Expression>(); exp.add(l1);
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
                    match(input,COMMA,FOLLOW_COMMA_in_termlist253); 
                    pushFollow(FOLLOW_termlist_in_termlist257);
                    l2=termlist();
                    state._fsp--;


                      // For "a, b, c", the innermost call returns [c], the middle one [b, c], and
                      // the outer one [a, b, c].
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
        finally {
        }
        return exp;
    }



    /**
     * Parses a signed literal, optionally followed by COP and another term; the recursion makes
     * chains right-associative, so "a - b - c" becomes a - (b - c).
     */
    public final Expression term() throws RecognitionException {
        Expression exp = null;

        Token ol=null;
        Expression l1 = null;

        Expression l2 = null;



        try {
            // (l1= nliteral ( COP l2= term )? )
            // l1= nliteral ( COP l2= term )?
            {
            pushFollow(FOLLOW_nliteral_in_term282);
            l1=nliteral();
            state._fsp--;


               exp = l1;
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
                    ol=(Token)match(input,COP,FOLLOW_COP_in_term289); 
                    pushFollow(FOLLOW_term_in_term293);
                    l2=term();
                    state._fsp--;

                      
                       // The COP text is passed to mkBinary, so an unrecognised operator text
                       // throws NullPointerException there.
                       exp = mkBinary(exp, l2, ol.getText());

                    }
                    break;

            }


            }

        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }



    /**
     * Handles an optional leading COP; only "-" produces a negation, and any other leading
     * operator, such as "+", leaves the literal unchanged.
     */
    public final Expression nliteral() throws RecognitionException {
        Expression exp = null;

        Token c=null;
        Expression l1 = null;



        try {
            // ( COP l1= literal | l1= literal )
            int alt8=2;
            int LA8_0 = input.LA(1);

            if ( (LA8_0==COP) ) {
                alt8=1;
            }
            else if ( (LA8_0==IDENTIFIER||(LA8_0>=INTEGER && LA8_0<=REAL)) ) {
                alt8=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 8, 0, input);

                throw nvae;
            }
            switch (alt8) {
                case 1 :
                    // COP l1= literal
                    {
                    c=(Token)match(input,COP,FOLLOW_COP_in_nliteral321); 
                    pushFollow(FOLLOW_literal_in_nliteral327);
                    l1=literal();
                    state._fsp--;


                      if(c.getText().equals("-"))
                        exp = eh.getUExpr(l1,UnaryOperator.NEGATIVE);
                      else exp = l1;

                    }
                    break;
                case 2 :
                    // l1= literal
                    {
                    pushFollow(FOLLOW_literal_in_nliteral341);
                    l1=literal();
                    state._fsp--;


                      exp = l1;

                    }
                    break;

            }
        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }



    /**
     * Turns one token into an expression: an identifier becomes a reference to the variable in vc,
     * an integer becomes an integer literal, a coefficient-and-name token is passed to
     * genmultiple, and a decimal is truncated through convert.
     */
    public final Expression literal() throws RecognitionException {
        Expression exp = null;

        Token l1=null;


        exp = null;
        try {
            // (l1= IDENTIFIER | l1= INTEGER | l1= MULTIPLE | l1= REAL )
            int alt9=4;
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
            case REAL:
                {
                alt9=4;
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
                    l1=(Token)match(input,IDENTIFIER,FOLLOW_IDENTIFIER_in_literal365); 

                      // The identifier must have been declared in the setlist, or otherwise exist
                      // in vc, since it is looked up by name.
                      exp =  vc.getEH().dtReference(vc.getDTE(l1.getText()));
                    }
                    break;
                case 2 :
                    // l1= INTEGER
                    {
                    l1=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_literal377); 

                        // parseInt throws NumberFormatException for digit strings beyond the int
                        // range, and that exception escapes the RecognitionException handler.
                        exp = eh.intLiteral(Integer.parseInt(l1.getText()));
                    }
                    break;
                case 3 :
                    // l1= MULTIPLE
                    {
                    l1=(Token)match(input,MULTIPLE,FOLLOW_MULTIPLE_in_literal389); 

                        exp = genmultiple(l1.getText());
                    }
                    break;
                case 4 :
                    // l1= REAL
                    {
                    l1=(Token)match(input,REAL,FOLLOW_REAL_in_literal402); 

                        // A decimal token becomes an integer literal of its integer part only:
                        // "2.5" gives 2.
                        exp = eh.intLiteral(convert(l1.getText()));
                        if (exp == null) throw new NumberFormatException("undefined variable " + l1.getText());
                    }
                    break;

            }
        }
          catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return exp;
    }


 

    /**
     * Follow sets that match and pushFollow use during error recovery, one per rule call site;
     * they must stay in step with the token type constants above.
     */
    public static final BitSet FOLLOW_OPEN_PARENTHESIS_in_phrase35 = new BitSet(new long[]{0x00000000000000A0L});
    public static final BitSet FOLLOW_setlist_in_phrase37 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet FOLLOW_CLOSE_PARENTHESIS_in_phrase39 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_formula_in_phrase44 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_identifier_value_in_setlist59 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_identifier_value_in_setlist67 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_COMMA_in_setlist69 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_setlist_in_setlist71 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_TYPE_in_identifier_value90 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_IDENTIFIER_in_identifier_value94 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_OPEN_BRACKET_in_formula114 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_formlist_in_formula120 = new BitSet(new long[]{0x0000000000000C00L});
    public static final BitSet FOLLOW_OP_LOGIC_in_formula127 = new BitSet(new long[]{0x0000000000000E00L});
    public static final BitSet FOLLOW_formula_in_formula131 = new BitSet(new long[]{0x0000000000000C00L});
    public static final BitSet FOLLOW_CLOSE_BRACKET_in_formula137 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_form_in_formlist166 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_OP_LOGIC_in_formlist174 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_formlist_in_formlist179 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_termlist_in_form209 = new BitSet(new long[]{0x0000000000001002L});
    public static final BitSet FOLLOW_OP_in_form217 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_form_in_form221 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_term_in_termlist248 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_COMMA_in_termlist253 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_termlist_in_termlist257 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nliteral_in_term282 = new BitSet(new long[]{0x0000000000002002L});
    public static final BitSet FOLLOW_COP_in_term289 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_term_in_term293 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_COP_in_nliteral321 = new BitSet(new long[]{0x000000000001E100L});
    public static final BitSet FOLLOW_literal_in_nliteral327 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_literal_in_nliteral341 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_in_literal365 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INTEGER_in_literal377 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MULTIPLE_in_literal389 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_REAL_in_literal402 = new BitSet(new long[]{0x0000000000000002L});

}
