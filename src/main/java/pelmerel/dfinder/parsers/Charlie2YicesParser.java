/*
 * Translates a list of initial-state names followed by a block of invariants into one Yices
 * equality per invariant, printed line by line to an output stream. translation joins both inputs
 * into one token stream, reads the leading identifiers with initial_states into the static istates
 * list, then runs pinvariant over the rest. pinvariant matches a fixed five-token header and calls
 * pinv_entries, which calls pinv_lines for each entry, and pinv_lines calls pinv_line for each
 * weighted place. Each pinv_line adds its coefficient to the static const_k when its place is
 * initial, so istates must be filled before pinvariant runs and const_k must be reset between
 * entries. No equality is printed until every entry has been parsed.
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
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

public class Charlie2YicesParser extends Parser
{
	/**
	 * Indexed by token type: entry 9 is "INTEGER", matching the INTEGER constant below, so a token
	 * can be named from its type number in error messages.
	 */
	public static final String[]	tokenNames	= new String[]{"<invalid>", "<EOR>", "<DOWN>", "<UP>", "MINIMAL", "SEMIPOS", "PLACE", "INVAR", "EQ", "INTEGER", "COMMA", "PIPE", "DOT", "IDENT", "COLON", "SPACE", "WHITE", "LETTER", "DIGIT", "ALPHA"};
	public static final int			INTEGER		= 9;
	public static final int			LETTER		= 17;
	public static final int			PLACE		= 6;
	public static final int			EOF			= -1;
	public static final int			SPACE		= 15;
	public static final int			ALPHA		= 19;
	public static final int			COLON		= 14;
	public static final int			WHITE		= 16;
	public static final int			INVAR		= 7;
	public static final int			MINIMAL		= 4;
	public static final int			COMMA		= 10;
	public static final int			IDENT		= 13;
	public static final int			PIPE		= 11;
	public static final int			SEMIPOS		= 5;
	public static final int			DIGIT		= 18;
	public static final int			EQ			= 8;
	public static final int			DOT			= 12;


	public Charlie2YicesParser(TokenStream input)
	{
		this(input, new RecognizerSharedState());
	}


	public Charlie2YicesParser(TokenStream input, RecognizerSharedState state)
	{
		super(input, state);
	}


	public String[] getTokenNames()
	{
		return Charlie2YicesParser.tokenNames;
	}


	public String getGrammarFileName()
	{
		return "/Users/jdoe/Developpement/DFinder/DFinder/grammars/Charlie2Yices.g";
	}

	/**
	 * Shared by every instance and by the static translation; it is set at the start of each
	 * translation and written only by writeLinvariants.
	 */
	private static PrintStream	yicesOutput	= null;
	/**
	 * Stays null until translation assigns it, and while null is_initial treats no place as
	 * initial; being static, it keeps the last translation's list until the next one replaces it.
	 */
	private static List<String>	istates		= null;
	/**
	 * Per-invariant sum of the coefficients of terms whose place is an initial state. It is reset
	 * to 0 before each invariant.
	 */
	private static int			const_k		= 0;


	/**
	 * Membership uses String equality on the IDENT text, so spelling and case must match exactly
	 * what initial_states read.
	 */
	private boolean is_initial(String ident)
	{
		if (Charlie2YicesParser.istates == null)
			return false;
		return Charlie2YicesParser.istates.contains(ident);
	}


	/**
	 * Adds the term's coefficient when its place is an initial state.
	 */
	private void incr_k(String ident, String coeff)
	{
		// Example: with istates [p1], the term p1:3 adds 3 and p2:4 adds nothing. A coefficient
		// beyond int range makes parseInt throw NumberFormatException, which is not a
		// RecognitionException and so passes through the rule methods up to translation's catch.
		if (is_initial(ident))
			Charlie2YicesParser.const_k += Integer.parseInt(coeff);
	}


	@SuppressWarnings("unused")
	private static void dump_istates()
	{
		// Prints each initial state on its own line, between a heading and a separator line.
		String istate = "";
		System.out.println("Initial states found: ");
		Iterator<String> it = Charlie2YicesParser.istates.iterator();
		while (it.hasNext())
		{
			istate = it.next();
			System.out.println(istate);
		}
		System.out.println("######################");
	}


	/**
	 * Both inputs are read as one concatenated stream, so the initial-state identifiers must come
	 * before the invariant text. Any exception, including I/O, parse and number-format errors, is
	 * reported on standard error and not rethrown.
	 */
	public static void translation(InputStream istatesInput, InputStream charlieInput, OutputStream yicesOutput)
	{
		InputStream concatInput;

		Charlie2YicesParser.yicesOutput = new PrintStream(yicesOutput);
		if (Charlie2YicesParser.yicesOutput == null)
		{
			System.err.println("Error: Charlie2YicesParser.translation: Cannot open yicesfile to write");
			System.exit(-1);
		}
		try
		{
			if (istatesInput != null)
				concatInput = new SequenceInputStream(istatesInput, charlieInput);
			else
				concatInput = charlieInput;
			ANTLRInputStream antlr_input = new ANTLRInputStream(concatInput);
			Charlie2YicesLexer lexer = new Charlie2YicesLexer(antlr_input);
			Charlie2YicesParser translate = new Charlie2YicesParser(new CommonTokenStream(lexer));

			// Must run before pinvariant, because incr_k consults istates while each term is
			// parsed.
			Charlie2YicesParser.istates = translate.initial_states();
			translate.pinvariant();
		}
		catch (Exception e)
		{
			System.err.println("Error: Charlie2YicesParser.translation: I/O Error or Parse Error");
			e.printStackTrace();
		}
	}


	/**
	 * Coefficient 1 gives the bare name, as in "p1"; any other value gives a product such as "(* 3
	 * p1)". The check parses the text, so "01" also gives the bare name, while a product keeps the
	 * text as written, as in "(* 007 p1)".
	 */
	private String literal(String coeff, String ident)
	{
		Integer k = new Integer(coeff);

		if (k.intValue() == 1)
			return ident;
		return "(* " + coeff + " " + ident + ")";
	}


	private List<String> singleton(String elt)
	{
		List<String> single = new ArrayList<String>();

		single.add(elt);
		return single;
	}


	private void writeLinvariants(List<String> linvs)
	{
		// Prints each equality on its own line in list order; a null element prints an error and
		// throws NullPointerException before any later element is written.
		Iterator<String> it = linvs.iterator();
		while (it.hasNext())
		{
			String linv = it.next();
			if (linv == null)
			{
				System.err.println("Error: Charlie2YicesParser.writeLinvariants: Internal error");
				throw new NullPointerException();
			}
			Charlie2YicesParser.yicesOutput.println(linv);
		}
	}


	@SuppressWarnings("unused")
	private void printLinvariants(List<String> linvs)
	{
		Iterator<String> it = linvs.iterator();
		// Numbers entries from 1 and ends with the total, for example "linv 1: (= 0 p1)." then "1
		// entries found".
		int i = 0;
		while (it.hasNext())
			System.out.println("linv " + ++i + ": " + it.next() + ".");
		System.out.println(i + " entries found");
	}


	// $ANTLR start "pinvariant"
	// pinvariant : MINIMAL SEMIPOS PLACE INVAR EQ ( pinv_entries ) ;
	public final void pinvariant() throws RecognitionException
	{
		// Equalities are gathered for the whole input before any is printed; a
		// RecognitionException in the header is reported and recovered from, and then nothing is
		// written.
		List<String> allLinvariants = null;

		try
		{
			{
				match(this.input, Charlie2YicesParser.MINIMAL, Charlie2YicesParser.FOLLOW_MINIMAL_in_pinvariant35);
				match(this.input, Charlie2YicesParser.SEMIPOS, Charlie2YicesParser.FOLLOW_SEMIPOS_in_pinvariant37);
				match(this.input, Charlie2YicesParser.PLACE, Charlie2YicesParser.FOLLOW_PLACE_in_pinvariant39);
				match(this.input, Charlie2YicesParser.INVAR, Charlie2YicesParser.FOLLOW_INVAR_in_pinvariant41);
				match(this.input, Charlie2YicesParser.EQ, Charlie2YicesParser.FOLLOW_EQ_in_pinvariant43);
				// const_k is static, so without this reset a total left over from an earlier
				// translation would leak into the first equality.
				Charlie2YicesParser.const_k = 0;
				// Each pushFollow is paired with the _fsp decrement after the call, which keeps
				// the follow-set stack used for error recovery balanced.
				this.pushFollow(Charlie2YicesParser.FOLLOW_pinv_entries_in_pinvariant87);
				allLinvariants = this.pinv_entries();
				this.state._fsp--;
				writeLinvariants(allLinvariants);
			}
		}
		catch (RecognitionException re)
		{
			reportError(re);
			recover(this.input, re);
		}
	}


	// $ANTLR end "pinvariant"

	// $ANTLR start "pinv_entries"
	// pinv_entries : INTEGER pinv_lines ( pinv_entries )? ;
	public final List<String> pinv_entries() throws RecognitionException
	{
		List<String> linvariants = null;

		String linv = null;
		List<String> tl_linvariants = null;

		try
		{
			{
				// The entry's leading INTEGER is matched but its value is not used.
				match(this.input, Charlie2YicesParser.INTEGER, Charlie2YicesParser.FOLLOW_INTEGER_in_pinv_entries106);
				this.pushFollow(Charlie2YicesParser.FOLLOW_pinv_lines_in_pinv_entries110);
				linv = this.pinv_lines();
				this.state._fsp--;
				// const_k holds the initial-place total for this entry's terms only, since the
				// reset below runs before the next entry is parsed. Example: terms "(+ (* 2 p1)
				// p2)" with p1 initial give "(= 2 (+ (* 2 p1) p2))".
				linvariants = singleton("(= " + Charlie2YicesParser.const_k + " " + linv + ")");
				Charlie2YicesParser.const_k = 0;
				// ( pinv_entries )?
				int alt1 = 2;
				int LA1_0 = this.input.LA(1);
				// Another entry can start only with INTEGER; any other lookahead ends the list.
				// Each further entry adds one recursion level, and its results are appended after
				// this one's, keeping input order.
				if (LA1_0 == Charlie2YicesParser.INTEGER)
					alt1 = 1;
				switch (alt1)
				{
					case 1:
					{
						this.pushFollow(Charlie2YicesParser.FOLLOW_pinv_entries_in_pinv_entries129);
						tl_linvariants = this.pinv_entries();
						this.state._fsp--;
						linvariants.addAll(tl_linvariants);
					}
				}
			}
		}
		catch (RecognitionException re)
		{
			reportError(re);
			recover(this.input, re);
		}
		return linvariants;
	}


	// $ANTLR end "pinv_entries"

	// $ANTLR start "pinv_lines"
	// pinv_lines : pinv_line ( COMMA pinv_lines )? ;
	public final String pinv_lines() throws RecognitionException
	{
		String linv = null;

		String linv0 = null;
		String linv1 = null;

		try
		{
			{
				this.pushFollow(Charlie2YicesParser.FOLLOW_pinv_line_in_pinv_lines157);
				linv0 = this.pinv_line();
				this.state._fsp--;
				linv = linv0;
				// ( COMMA pinv_lines )?
				int alt2 = 2;
				int LA2_0 = this.input.LA(1);
				// A COMMA continues the sum; otherwise the single term is returned as it is.
				if (LA2_0 == Charlie2YicesParser.COMMA)
					alt2 = 1;
				switch (alt2)
				{
					case 1:
					{
						match(this.input, Charlie2YicesParser.COMMA, Charlie2YicesParser.FOLLOW_COMMA_in_pinv_lines177);
						this.pushFollow(Charlie2YicesParser.FOLLOW_pinv_lines_in_pinv_lines181);
						linv1 = this.pinv_lines();
						this.state._fsp--;
						// Terms nest to the right: three terms a, b and c become "(+ a (+ b c))".
						linv = "(+ " + linv + " " + linv1 + ")";
					}
				}
			}
		}
		catch (RecognitionException re)
		{
			reportError(re);
			recover(this.input, re);
		}
		return linv;
	}


	// $ANTLR end "pinv_lines"

	// $ANTLR start "pinv_line"
	// pinv_line : PIPE INTEGER DOT id_j= IDENT COLON k_j= INTEGER ;
	public final String pinv_line() throws RecognitionException
	{
		String linv = null;

		Token id_j = null;
		Token k_j = null;

		try
		{
			{
				// Only the place name and its coefficient are kept; the index INTEGER, DOT, COLON
				// and PIPE are matched and discarded.
				match(this.input, Charlie2YicesParser.PIPE, Charlie2YicesParser.FOLLOW_PIPE_in_pinv_line206);
				match(this.input, Charlie2YicesParser.INTEGER, Charlie2YicesParser.FOLLOW_INTEGER_in_pinv_line208);
				match(this.input, Charlie2YicesParser.DOT, Charlie2YicesParser.FOLLOW_DOT_in_pinv_line210);
				id_j = (Token) this.match(this.input, Charlie2YicesParser.IDENT, Charlie2YicesParser.FOLLOW_IDENT_in_pinv_line214);
				match(this.input, Charlie2YicesParser.COLON, Charlie2YicesParser.FOLLOW_COLON_in_pinv_line216);
				k_j = (Token) this.match(this.input, Charlie2YicesParser.INTEGER, Charlie2YicesParser.FOLLOW_INTEGER_in_pinv_line220);
				// The same coefficient text feeds both the constant, when the place is initial,
				// and the term built by literal.
				Charlie2YicesParser.this.incr_k(id_j.getText(), k_j.getText());
				linv = literal(k_j.getText(), id_j.getText());
			}
		}
		catch (RecognitionException re)
		{
			reportError(re);
			recover(this.input, re);
		}
		return linv;
	}


	// $ANTLR end "pinv_line"

	// $ANTLR start "initial_states"
	// initial_states : IDENT ( initial_states )? ;
	public final List<String> initial_states() throws RecognitionException
	{
		List<String> istates = null;

		Token istate = null;
		List<String> tl_istates = null;

		try
		{
			{
				// Identifiers are collected in input order; the recursion stops at the first token
				// that is not IDENT and leaves it unconsumed for pinvariant.
				istate = (Token) this.match(this.input, Charlie2YicesParser.IDENT, Charlie2YicesParser.FOLLOW_IDENT_in_initial_states240);
				istates = singleton(istate.getText());
				// ( initial_states )?
				int alt3 = 2;
				int LA3_0 = this.input.LA(1);
				if (LA3_0 == Charlie2YicesParser.IDENT)
					alt3 = 1;
				switch (alt3)
				{
					case 1:
					{
						this.pushFollow(Charlie2YicesParser.FOLLOW_initial_states_in_initial_states265);
						tl_istates = this.initial_states();
						this.state._fsp--;
						istates.addAll(tl_istates);
					}
				}
			}
		}
		catch (RecognitionException re)
		{
			reportError(re);
			recover(this.input, re);
		}
		return istates;
	}


	// $ANTLR end "initial_states"

	public static final BitSet	FOLLOW_MINIMAL_in_pinvariant35		= new BitSet(new long[] { 0x0000000000000020L });
	public static final BitSet	FOLLOW_SEMIPOS_in_pinvariant37		= new BitSet(new long[] { 0x0000000000000040L });
	public static final BitSet	FOLLOW_PLACE_in_pinvariant39		= new BitSet(new long[] { 0x0000000000000080L });
	public static final BitSet	FOLLOW_INVAR_in_pinvariant41		= new BitSet(new long[] { 0x0000000000000100L });
	public static final BitSet	FOLLOW_EQ_in_pinvariant43			= new BitSet(new long[] { 0x0000000000000200L });
	public static final BitSet	FOLLOW_pinv_entries_in_pinvariant87	= new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet	FOLLOW_INTEGER_in_pinv_entries106	= new BitSet(new long[] { 0x0000000000000800L });
	public static final BitSet	FOLLOW_pinv_lines_in_pinv_entries110	= new BitSet(new long[] { 0x0000000000000202L });
	public static final BitSet	FOLLOW_pinv_entries_in_pinv_entries129	= new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet	FOLLOW_pinv_line_in_pinv_lines157	= new BitSet(new long[] { 0x0000000000000402L });
	public static final BitSet	FOLLOW_COMMA_in_pinv_lines177		= new BitSet(new long[] { 0x0000000000000800L });
	public static final BitSet	FOLLOW_pinv_lines_in_pinv_lines181	= new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet	FOLLOW_PIPE_in_pinv_line206			= new BitSet(new long[] { 0x0000000000000200L });
	public static final BitSet	FOLLOW_INTEGER_in_pinv_line208		= new BitSet(new long[] { 0x0000000000001000L });
	public static final BitSet	FOLLOW_DOT_in_pinv_line210			= new BitSet(new long[] { 0x0000000000002000L });
	public static final BitSet	FOLLOW_IDENT_in_pinv_line214		= new BitSet(new long[] { 0x0000000000004000L });
	public static final BitSet	FOLLOW_COLON_in_pinv_line216		= new BitSet(new long[] { 0x0000000000000200L });
	public static final BitSet	FOLLOW_INTEGER_in_pinv_line220		= new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet	FOLLOW_IDENT_in_initial_states240	= new BitSet(new long[] { 0x0000000000002002L });
	public static final BitSet	FOLLOW_initial_states_in_initial_states265	= new BitSet(new long[] { 0x0000000000000002L });
}
