/*
 * Translates a stream of linear constraints into Yices equality assertions. translation runs an
 * optional list of initial-state identifiers and the constraint text through one lexer and parser.
 * initial_states collects the identifiers, then simplify_out, constraint, term_sum and term fill
 * static lists with each constraint's bound name and its coefficient/name pairs. writeInv then
 * prints one equation per distinct free name, and getInvariant later rebuilds the same equations,
 * with a minus suffix on every name, from whatever the last parse left. Because these lists are
 * static, every translation replaces the state of the one before.
 */
package pelmerel.dfinder.parsers;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * ANTLR 3 recursive-descent parser; each rule method matches tokens from the stream and runs
 * embedded actions that write into the static fields below.
 */
public class Simplify2YicesParser extends Parser {

	@Override
	public String[] getTokenNames() {
		return Simplify2YicesParser.tokenNames;
	}

	@Override
	public String getGrammarFileName() {
		return "/Users/someuser/Developpement/DFinder/DFinder/grammars/Simplify2Yices.g";
	}

	/**
	 * These fields are static: translation empties the lists before each parse, and getInvariant
	 * reads whatever the last parse built.
	 */
	private static PrintStream yicesOutput = null;
	/**
	 * Initial-state names; null until the first translation, which is why is_initial checks for
	 * null, while lineInv and lineInvWithMinus assume a parse has already set it.
	 */
	private static List<String> istates = null;
	/**
	 * Each distinct name seen in any term, in first-seen order; addFreeVar keeps duplicates out.
	 */
	private static List<String> free_vars = new ArrayList<String>();
	/**
	 * One name per constraint, appended at the end of the constraint after its terms; lineInv
	 * pairs entry i here with entry i of relations_coeff and relations_vars.
	 */
	private static List<String> bound_vars = new ArrayList<String>();
	/**
	 * Per constraint, the signed coefficients and the names they multiply, kept as parallel lists
	 * so position j of one matches position j of the other.
	 */
	private static List<List<Integer>> relations_coeff = new ArrayList<List<Integer>>();
	private static List<List<String>> relations_vars = new ArrayList<List<String>>();
	/**
	 * Lists that term_sum opens for the constraint being parsed and term appends to; term_sum
	 * stores them in the relations lists when its loop ends.
	 */
	private static List<Integer> current_coeff;
	private static List<String> current_vars;
	/**
	 * Counter raised by incr_k for each initial-state name passed to it; translation does not
	 * reset it.
	 */
	private static int const_k = 0;
	
	private boolean is_initial (String ident) {
		if (istates == null) return false;
		return istates.contains(ident);
	}
	
	private void incr_k (String ident) {
		if (is_initial(ident)) const_k++;
	}
	
	/**
	 * Prints each initial-state name on its own line to standard output, between a heading and a
	 * separator line; istates must be non-null.
	 */
	private static void dump_istates() {
		String istate = "";
		System.out.println("Initial states found: ");
		Iterator<String> it = istates.iterator();
		while (it.hasNext()) {
			istate = it.next();
			System.out.println(istate);
		}
		System.out.println("######################");
	}

    /**
     * Each call clears the term and constraint lists and replaces the output stream and the
     * initial-state list, so getInvariant only sees the latest parse.
     */
    public static void translation (InputStream istatesInput, InputStream charlieInput, OutputStream yicesOutputStream) {
        yicesOutput = new  PrintStream(yicesOutputStream);
        free_vars.clear();
        bound_vars.clear();
        relations_coeff.clear();
        relations_vars.clear();
        InputStream concatInput;
        try {
	    // The initial-state names must come first in the combined token stream because
	    // initial_states is parsed before the constraints; with no such input, istates becomes an
	    // empty list and no name counts as initial.
	    if (istatesInput != null) {
	        concatInput = new SequenceInputStream(istatesInput, charlieInput);
	    } else {
	        concatInput = charlieInput;
	    }
		ANTLRInputStream antlr_input = new ANTLRInputStream(concatInput);		
		Simplify2YicesLexer lexer = new Simplify2YicesLexer(antlr_input);
		Simplify2YicesParser translate = new Simplify2YicesParser(new CommonTokenStream(lexer));
		istates = (istatesInput != null) ? translate.initial_states() : new ArrayList<String>();

		// Each rule method reports and recovers from its own syntax errors, so a malformed
		// constraint prints a message and parsing carries on instead of reaching the catch below.
		translate.simplify_out();
		
		// Runs even after reported syntax errors, writing equations for whatever constraints were
		// collected.
		writeInv();
	
        }
        catch (Exception e) {
    		// The exception is printed and not rethrown, so the caller gets no signal that
    		// translation failed.
    		System.err.println("Error: Simplify2YicesParser.translation: I/O Error or Parse Error");
    		e.printStackTrace();
        }
    }

	/**
	 * Returns a mutable one-element list, so initial_states can append the remaining names to it.
	 */
	private List<String> singleton(String elt) {
		List<String> single = new ArrayList<String>();
		single.add(elt);
		return single;
	}

	private void addFreeVar (String var) {
		if (!free_vars.contains(var))
			free_vars.add(var);
	}
	
	/**
	 * Builds one equation for a free name: the name plus each coefficient times the bound name of
	 * every constraint that mentions it, equated to a constant. The constant starts at 1 if the
	 * free name is initial and adds the coefficient from each such constraint whose bound name is
	 * also initial. Example: istates [s0] and one constraint ( + k = 0 + s0 - 2 * s1 ) give, for
	 * s1, " ( = 0 ( + s1 ( * -2 k ) ) ) ".
	 */
	private static String lineInv(String activeFreeVar) {
		String res = "" + activeFreeVar;
		int i = 0, sum = 0;
		if (istates.contains(activeFreeVar)) sum = 1;
		for (String boundVar : bound_vars) {
			if (relations_vars.get(i).contains(activeFreeVar)) {
				// indexOf takes the first position, so if a name occurs twice in one constraint
				// only its first coefficient is used.
				Integer coeff = relations_coeff.get(i).get(relations_vars.get(i).indexOf(activeFreeVar));
				if (istates.contains(boundVar)) sum += coeff;
				res += " ( * " + coeff + " " + boundVar + " )";
			}
			i++;
		}
		// A negative constant is written as a subtraction from zero; a sum of -2 becomes (- 0 2 ).
		if (sum >= 0)
		    return " ( = " + sum + " ( + " + res + " ) ) ";
	    else
	        return " ( = (- 0 " + (-sum) + " ) ( + " + res + " ) ) ";
	}	

	/**
	 * Writes one equation per line for each free name, in first-seen order, to the stream given to
	 * translation.
	 */
	private static void writeInv() {
		for (String freeVar : free_vars) {
			yicesOutput.print(lineInv(freeVar) + "\n");
		}
	}
	
	/**
	 * Returns the conjunction of the equations lineInv builds, but with every name suffixed by a
	 * minus sign. An empty bound list is read as no parse yet, so it prints a message and returns
	 * an empty string; this also happens after a parse that recorded no constraint.
	 */
	public static String getInvariant() {
	    if (bound_vars.isEmpty()) {
	        System.err.println("Must parse once before getting invariant.\n");
	        return "";
	    }
	    String res = "";
	    for (String freeVar : free_vars) {
	        res += lineInvWithMinus(freeVar) + " ";
	    }
	    return "(and " + res + " )";
	}
	
    /**
     * Same computation as lineInv; only the rendered names differ, each followed by '-', so s1
     * becomes s1- and k becomes k-.
     */
    private static String lineInvWithMinus(String activeFreeVar) {
        String res = "" + activeFreeVar + "-";
        int i = 0, sum = 0;
        if (istates.contains(activeFreeVar)) sum = 1;
        for (String boundVar : bound_vars) {
            if (relations_vars.get(i).contains(activeFreeVar)) {
                Integer coeff = relations_coeff.get(i).get(relations_vars.get(i).indexOf(activeFreeVar));
                if (istates.contains(boundVar)) sum += coeff;
                res += " ( * " + coeff + " " + boundVar + "- )";
            }
            i++;
        }
        if (sum >= 0)
            return " ( = " + sum + " ( + " + res + " ) ) ";
        else
            return " ( = (- 0 " + (-sum) + " ) ( + " + res + " ) ) ";
    }

    /**
     * Starts with a fresh RecognizerSharedState, which holds the follow stack and error flags that
     * the rule methods use.
     */
    public Simplify2YicesParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    public Simplify2YicesParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
         
    }
    

    /**
     * Indexed by token type, so each constant below names its own entry; for example, IDENT=6 is
     * tokenNames[6].
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "OBRACKET", "PLUS", "IDENT", "EQ", "CBRACKET", "INTEGER", "STAR", "MINUS", "PIPE", "SPACE", "WHITE", "LETTER", "DIGIT", "ALPHA"
    };
    public static final int EOF=-1;
    public static final int WHITE=14;
    public static final int INTEGER=9;
    public static final int STAR=10;
    public static final int LETTER=15;
    public static final int IDENT=6;
    public static final int PIPE=12;
    public static final int PLUS=5;
    public static final int DIGIT=16;
    public static final int MINUS=11;
    public static final int OBRACKET=4;
    public static final int EQ=7;
    public static final int SPACE=13;
    public static final int ALPHA=17;
    public static final int CBRACKET=8;


    /**
     * Matches one constraint, then recurses while the next token is an open bracket, so the input
     * is one or more constraints; each further constraint adds a stack frame.
     */
    public final void simplify_out() throws RecognitionException {
        try {
            {
            pushFollow(FOLLOW_constraint_in_simplify_out34);
            constraint();

            // Pops the follow set pushed just before the call; pushFollow and this decrement must
            // stay paired or error recovery reads the wrong set.
            state._fsp--;

            // ( simplify_out )?
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==OBRACKET) ) {
                alt1=1;
            }
            switch (alt1) {
                case 1 :
                    // simplify_out
                    {
                    pushFollow(FOLLOW_simplify_out_in_simplify_out40);
                    simplify_out();

                    state._fsp--;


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
        return ;
    }


    /**
     * Records the name in bound_vars only after the closing bracket matches; by then term_sum has
     * already added this constraint's terms to the relations lists.
     */
    public final void constraint() throws RecognitionException {
        Token bound_state=null;

        try {
            // OBRACKET PLUS bound_state= IDENT EQ term_sum CBRACKET
            {
            match(input,OBRACKET,FOLLOW_OBRACKET_in_constraint53); 
            match(input,PLUS,FOLLOW_PLUS_in_constraint55); 
            bound_state=(Token)match(input,IDENT,FOLLOW_IDENT_in_constraint59); 
            match(input,EQ,FOLLOW_EQ_in_constraint61); 
            pushFollow(FOLLOW_term_sum_in_constraint65);
            term_sum();

            state._fsp--;

            match(input,CBRACKET,FOLLOW_CBRACKET_in_constraint67); 

             bound_vars.add(bound_state.getText()); 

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
     * Reads the leading integer, then reads terms for as long as the next token is a plus or
     * minus.
     */
    public final void term_sum() throws RecognitionException {
        Token sum=null;

        try {
            // INTEGER ( term )*
            {
            sum=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_term_sum81); 
            Integer k = new Integer (sum.getText());
             // Fresh lists for each constraint keep the terms of different constraints apart; term
             // relies on them being set before it runs.
             current_coeff = new ArrayList<Integer>(); current_vars = new ArrayList<String>(); 
            loop2:
            do {
                int alt2=2;
                int LA2_0 = input.LA(1);

                if ( (LA2_0==PLUS || LA2_0==MINUS) ) {
                    alt2=1;
                }


                switch (alt2) {
            	case 1 :
            	    // term
            	    {
            	    pushFollow(FOLLOW_term_in_term_sum92);
            	    term();

            	    state._fsp--;


            	    }
            	    break;

            	default :
            	    break loop2;
                }
            } while (true);


            relations_coeff.add(current_coeff); relations_vars.add(current_vars);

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
     * Picks one of four forms by looking two tokens ahead: a sign then an integer means a
     * coefficient, '*', then a name, and a sign then a name means coefficient 1. A minus negates
     * it, so '- 3 * s' stores -3 and '- s' stores -1. Any other pair throws NoViableAltException,
     * which the catch below handles.
     */
    public final void term() throws RecognitionException {
        Token coeff=null;
        Token state=null;

        try {
            // ( PLUS coeff= INTEGER STAR state= IDENT | PLUS state= IDENT | MINUS coeff= INTEGER STAR state= IDENT | MINUS state= IDENT )
            int alt3=4;
            int LA3_0 = input.LA(1);

            if ( (LA3_0==PLUS) ) {
                int LA3_1 = input.LA(2);

                if ( (LA3_1==INTEGER) ) {
                    alt3=1;
                }
                else if ( (LA3_1==IDENT) ) {
                    alt3=2;
                }
                else {
                    NoViableAltException nvae =
                        new NoViableAltException("", 3, 1, input);

                    throw nvae;

                }
            }
            else if ( (LA3_0==MINUS) ) {
                int LA3_2 = input.LA(2);

                if ( (LA3_2==INTEGER) ) {
                    alt3=3;
                }
                else if ( (LA3_2==IDENT) ) {
                    alt3=4;
                }
                else {
                    NoViableAltException nvae =
                        new NoViableAltException("", 3, 2, input);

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
                    // PLUS coeff= INTEGER STAR state= IDENT
                    {
                    match(input,PLUS,FOLLOW_PLUS_in_term108); 
                    coeff=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_term112); 
                    match(input,STAR,FOLLOW_STAR_in_term114); 
                    state=(Token)match(input,IDENT,FOLLOW_IDENT_in_term118); 
                     // new Integer throws NumberFormatException for a coefficient outside int
                     // range; the rule's catch does not handle it, so it reaches translation's
                     // catch.
                     addFreeVar(state.getText()); Integer coeff_i = new Integer (coeff.getText()); 
                     current_coeff.add(coeff_i); current_vars.add(state.getText());

                    }
                    break;
                case 2 :
                    // PLUS state= IDENT
                    {
                    match(input,PLUS,FOLLOW_PLUS_in_term126); 
                    state=(Token)match(input,IDENT,FOLLOW_IDENT_in_term130); 
                     addFreeVar(state.getText()); current_coeff.add(1); current_vars.add(state.getText()); 

                    }
                    break;
                case 3 :
                    // MINUS coeff= INTEGER STAR state= IDENT
                    {
                    match(input,MINUS,FOLLOW_MINUS_in_term155); 
                    coeff=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_term159); 
                    match(input,STAR,FOLLOW_STAR_in_term161); 
                    state=(Token)match(input,IDENT,FOLLOW_IDENT_in_term165); 
                     addFreeVar(state.getText()); Integer coeff_i = new Integer (coeff.getText());  
                               coeff_i = -coeff_i; current_coeff.add(coeff_i); current_vars.add(state.getText());

                    }
                    break;
                case 4 :
                    // MINUS state= IDENT
                    {
                    match(input,MINUS,FOLLOW_MINUS_in_term174); 
                    state=(Token)match(input,IDENT,FOLLOW_IDENT_in_term178); 
                     addFreeVar(state.getText()); current_coeff.add(-1); current_vars.add(state.getText()); 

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
     * Collects IDENT tokens into a list, recursing while the next token is another IDENT, so the
     * list ends at the first token that is not a name, such as a constraint's open bracket. The
     * local list shadows the static field; translation assigns the result to it.
     */
    public final List<String>  initial_states() throws RecognitionException {
        List<String>  istates = null;


        Token istate=null;
        List<String>  tl_istates = null;


        try {
            // istate= IDENT ( tl_istates= initial_states )?
            {
            istate=(Token)match(input,IDENT,FOLLOW_IDENT_in_initial_states217); 
             istates = singleton(istate.getText()); 
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( (LA4_0==IDENT) ) {
                alt4=1;
            }
            switch (alt4) {
                case 1 :
                    {
                    pushFollow(FOLLOW_initial_states_in_initial_states242);
                    tl_istates=initial_states();

                    state._fsp--;

                     // Appends the tail after the head, keeping input order: 's0 s1 s2' gives [s0,
                     // s1, s2].
                     istates.addAll(tl_istates);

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
        return istates;
    }


    /**
     * Follow sets passed to match and pushFollow; the recognizer uses them to resynchronise after
     * a syntax error.
     */
    public static final BitSet FOLLOW_constraint_in_simplify_out34 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_simplify_out_in_simplify_out40 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_OBRACKET_in_constraint53 = new BitSet(new long[]{0x0000000000000020L});
    public static final BitSet FOLLOW_PLUS_in_constraint55 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_IDENT_in_constraint59 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_EQ_in_constraint61 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_term_sum_in_constraint65 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_CBRACKET_in_constraint67 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INTEGER_in_term_sum81 = new BitSet(new long[]{0x0000000000000822L});
    public static final BitSet FOLLOW_term_in_term_sum92 = new BitSet(new long[]{0x0000000000000822L});
    public static final BitSet FOLLOW_PLUS_in_term108 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_INTEGER_in_term112 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_STAR_in_term114 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_IDENT_in_term118 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PLUS_in_term126 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_IDENT_in_term130 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_term155 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_INTEGER_in_term159 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_STAR_in_term161 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_IDENT_in_term165 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_term174 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_IDENT_in_term178 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENT_in_initial_states217 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_initial_states_in_initial_states242 = new BitSet(new long[]{0x0000000000000002L});

}
