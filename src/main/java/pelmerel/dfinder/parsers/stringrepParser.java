/*
 * Turns a text of the form "[type name, type name, ...] expression" into an Expression tree, using
 * ANTLR's recursive-descent Parser runtime. phrase matches the bracketed declaration list through
 * setlist and identifier_value, and each declaration is registered in the VarContext as it is
 * read. phrase then parses one expression, which builds nodes with EMFExprHandler's static
 * factories: negation, fully parenthesized binary operators, boolean and integer literals,
 * variable references looked up in the VarContext, and real literals cut to their integer part.
 * setVC must be called before parsing any declaration or identifier, because both dereference vc.
 * Recognition errors are reported and recovered inside each rule, so a rule can return null
 * instead of throwing.
 */
package pelmerel.dfinder.parsers;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.VarContext;

public class stringrepParser extends Parser {

	/**
	 * Indexed by token type: each constant below equals the position of its name here, for example
	 * IDENTIFIER is 8 and the '!' literal is T__27 at 27.
	 */
	public static final String[] tokenNames = new String[] { "<invalid>",
			"<EOR>", "<DOWN>", "<UP>", "OPEN_BRACKET", "CLOSE_BRACKET",
			"COMMA", "TYPE", "IDENTIFIER", "OPEN_PARENTHESIS", "OP",
			"CLOSE_PARENTHESIS", "FALSE", "TRUE", "INTEGER", "REAL", "EXIST",
			"SPACE", "WHITE", "COMMENT", "LETTER", "MINUS", "DIGIT", "ALPHA",
			"OPEN_BRACE", "CLOSE_BRACE", "COLON", "'!'" };
	public static final int INTEGER = 14;
	public static final int T__27 = 27;
	public static final int LETTER = 20;
	public static final int CLOSE_BRACE = 25;
	public static final int MINUS = 21;
	public static final int EOF = -1;
	public static final int SPACE = 17;
	public static final int TRUE = 13;
	public static final int ALPHA = 23;
	public static final int TYPE = 7;
	public static final int CLOSE_PARENTHESIS = 11;
	public static final int COLON = 26;
	public static final int WHITE = 18;
	public static final int OPEN_BRACKET = 4;
	public static final int REAL = 15;
	public static final int COMMA = 6;
	public static final int IDENTIFIER = 8;
	public static final int OP = 10;
	public static final int DIGIT = 22;
	public static final int COMMENT = 19;
	public static final int FALSE = 12;
	public static final int OPEN_BRACE = 24;
	public static final int OPEN_PARENTHESIS = 9;
	public static final int CLOSE_BRACKET = 5;
	public static final int EXIST = 16;

	/**
	 * Starts the parser with a fresh RecognizerSharedState, which holds the follow-set stack
	 * (_fsp) that the rules push and pop.
	 */
	public stringrepParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	public stringrepParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);

	}

	public String[] getTokenNames() {
		return stringrepParser.tokenNames;
	}

	public String getGrammarFileName() {
		return "/Users/someuser/Developpement/DFinder/DFinder/grammars/stringrep.g";
	}

	/**
	 * setVC sets both fields together; eh is always the handler taken from vc.
	 */
	EMFExprHandler eh = null;
	VarContext vc = null;

	/** sets the VarContext and EMFExprHandler used for parsing */
	public void setVC(VarContext vc) {
		this.vc = vc;
		this.eh = vc.getEH();
	}

	/** add's a Variable to the VarContext if it isn't existing yet */
	private void addVariable(String datatype, String varname) {
		// A name that is already known is kept as is, whatever type the new declaration gives it,
		// and no warning is logged.
		if (vc.hasVar(varname)) {
			return;
		}

		// Only the exact texts "int" and "bool" are accepted. Any other type throws
		// NullPointerException, which is not a RecognitionException, so it escapes the rules'
		// catch blocks and aborts the whole parse.
		if (datatype.equals("int")) {
			vc.createIntVar(varname);
		} else if (datatype.equals("bool")) {
			vc.createBoolVar(varname);
		} else
			throw new NullPointerException("don't know datatype " + datatype);
		Config.getConfig().warn(
				"FROMSTRING created previously unknown variable " + varname);
	}

	/**
	 * Puts the rule invocation stack, such as [phrase, expression], in front of the message. For a
	 * no-viable-alternative error it adds the decision and state numbers: decision 1 is the choice
	 * in setlist and decision 2 is the one in expression.
	 */
	public String getErrorMessage(RecognitionException e, String[] tokenNames) {
		List stack = getRuleInvocationStack(e, this.getClass().getName());
		String msg = null;
		if (e instanceof NoViableAltException) {
			NoViableAltException nvae = (NoViableAltException) e;
			msg = " no viable alt; token=" + e.token + " (decision="
					+ nvae.decisionNumber + " state " + nvae.stateNumber + ")"
					+ " decision=<<" + nvae.grammarDecisionDescription + ">>";
		} else {
			msg = super.getErrorMessage(e, tokenNames);
		}
		return stack + " " + msg;
	}

	/**
	 * Shows the whole token through toString, not just its text, so that error messages carry the
	 * token's full details.
	 */
	public String getTokenErrorDisplay(Token t) {
		return t.toString();
	}

	/**
	 * Keeps only the digits before the first dot and parses them, so "3.75" gives 3 and "-2.5"
	 * gives -2, with no rounding. Text without a dot is parsed whole, and a value outside the int
	 * range throws NumberFormatException.
	 */
	public int convert(String varname) {
		int res;
		if (varname.contains(".")) {
			String temp2 = varname.substring(0, varname.indexOf("."));
			res = Integer.parseInt(temp2);
		} else {
			res = Integer.parseInt(varname);
		}
		return res;
	}

	/** binary parsing and expression matching */
	public Expression mkBinary(Expression e1, Expression e2, String id) {
		// Matches the operator text exactly, so "-" maps to subst and "->" maps to impl. Any other
		// text, for example "!=", throws NullPointerException, which escapes the parser.
		if (id.equals("="))
			return EMFExprHandler.equal(e1, e2);
		else if (id.equals("<"))
			return EMFExprHandler.lt(e1, e2);
		else if (id.equals(">"))
			return EMFExprHandler.gt(e1, e2);
		else if (id.equals("<="))
			return EMFExprHandler.leq(e1, e2);
		else if (id.equals(">="))
			return EMFExprHandler.geq(e1, e2);
		else if (id.equals("&&"))
			return EMFExprHandler.and(e1, e2);
		else if (id.equals("||"))
			return EMFExprHandler.or(e1, e2);

		else if (id.equals("+"))
			return EMFExprHandler.add(e1, e2);
		else if (id.equals("-"))
			return EMFExprHandler.subst(e1, e2);
		else if (id.equals("*"))
			return EMFExprHandler.mul(e1, e2);
		else if (id.equals("->"))
			return EMFExprHandler.impl(e1, e2);

		else
			throw new NullPointerException("Cannot parse operator " + id);
	}

	// $ANTLR start "phrase"
	// phrase returns [Expression exp] : OPEN_BRACKET setlist CLOSE_BRACKET e1=
	// expression ;
	public final Expression phrase() throws RecognitionException {
		Expression exp = null;

		Expression e1 = null;

		try {
			// OPEN_BRACKET setlist CLOSE_BRACKET e1= expression
			{
				// match consumes the expected token or throws RecognitionException; its FOLLOW set
				// is used to resync if the token is missing.
				match(input, OPEN_BRACKET, FOLLOW_OPEN_BRACKET_in_phrase35);
				pushFollow(FOLLOW_setlist_in_phrase37);
				setlist();

				// Pops the follow set pushed just before the call; every pushFollow is paired with
				// one decrement, or recovery would use stale sets.
				state._fsp--;

				match(input, CLOSE_BRACKET, FOLLOW_CLOSE_BRACKET_in_phrase39);
				pushFollow(FOLLOW_expression_in_phrase43);
				e1 = expression();

				state._fsp--;

				// Only the expression is returned; setlist contributes only its side effects on
				// vc.
				exp = e1;

			}

		} catch (RecognitionException re) {
			// If matching fails before the assignment above, exp stays null and the caller
			// receives null.
			reportError(re);
			recover(input, re);
		} finally {
		}
		return exp;
	}

	// $ANTLR end "phrase"

	// $ANTLR start "setlist"
	// setlist : ( identifier_value | identifier_value COMMA setlist | );
	public final void setlist() throws RecognitionException {
		try {
			// Picks one alternative using up to three tokens of lookahead. TYPE IDENTIFIER
			// CLOSE_BRACKET selects the last item, TYPE IDENTIFIER COMMA selects an item followed
			// by more, and a lone CLOSE_BRACKET selects the empty list. For "[int x, bool b]" the
			// first call takes alternative 2 and the recursive call takes alternative 1.
			int alt1 = 3;
			int LA1_0 = input.LA(1);

			if ((LA1_0 == TYPE)) {
				int LA1_1 = input.LA(2);

				if ((LA1_1 == IDENTIFIER)) {
					int LA1_3 = input.LA(3);

					// After a COMMA the recursive call may see CLOSE_BRACKET and take the empty
					// alternative, so a trailing comma as in "[int x,]" is accepted.
					if ((LA1_3 == CLOSE_BRACKET)) {
						alt1 = 1;
					} else if ((LA1_3 == COMMA)) {
						alt1 = 2;
					} else {
						NoViableAltException nvae = new NoViableAltException(
								"", 1, 3, input);

						throw nvae;
					}
				} else {
					NoViableAltException nvae = new NoViableAltException("", 1,
							1, input);

					throw nvae;
				}
			} else if ((LA1_0 == CLOSE_BRACKET)) {
				alt1 = 3;
			} else {
				NoViableAltException nvae = new NoViableAltException("", 1, 0,
						input);

				throw nvae;
			}
			// Each further declaration adds one level of recursion, so the call depth grows with
			// the length of the list.
			switch (alt1) {
			case 1:
				// identifier_value
			{
				pushFollow(FOLLOW_identifier_value_in_setlist57);
				identifier_value();

				state._fsp--;

			}
				break;
			case 2:
				// identifier_value COMMA setlist
			{
				pushFollow(FOLLOW_identifier_value_in_setlist65);
				identifier_value();

				state._fsp--;

				match(input, COMMA, FOLLOW_COMMA_in_setlist67);
				pushFollow(FOLLOW_setlist_in_setlist69);
				setlist();

				state._fsp--;

			}
				break;
			case 3:
			{
			}
				break;

			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
		} finally {
		}
		return;
	}

	// $ANTLR end "setlist"

	// $ANTLR start "identifier_value"
	// identifier_value : t= TYPE id= IDENTIFIER ;
	public final void identifier_value() throws RecognitionException {
		Token t = null;
		Token id = null;

		try {
			{
				// The variable is registered as soon as its declaration is matched, so every
				// declared name is in vc before phrase parses the expression.
				t = (Token) match(input, TYPE, FOLLOW_TYPE_in_identifier_value88);
				id = (Token) match(input, IDENTIFIER,
						FOLLOW_IDENTIFIER_in_identifier_value92);

				addVariable(t.getText(), id.getText());

			}

		} catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
		} finally {
		}
		return;
	}

	// $ANTLR end "identifier_value"

	// $ANTLR start "expression"
	// expression returns [Expression exp] : ( '!' e1= expression |
	// OPEN_PARENTHESIS e1= expression o1= OP e2= expression
	// CLOSE_PARENTHESIS | FALSE | TRUE | l1= IDENTIFIER | l1= INTEGER | l1=
	// REAL );
	public final Expression expression() throws RecognitionException {
		Expression exp = null;

		Token o1 = null;
		Token l1 = null;
		Expression e1 = null;

		Expression e2 = null;

		try {
			// One token of lookahead selects among the seven alternatives; any other token raises
			// NoViableAltException for decision 2.
			int alt2 = 7;
			switch (input.LA(1)) {
			case T__27: {
				alt2 = 1;
			}
				break;
			case OPEN_PARENTHESIS: {
				alt2 = 2;
			}
				break;
			case FALSE: {
				alt2 = 3;
			}
				break;
			case TRUE: {
				alt2 = 4;
			}
				break;
			case IDENTIFIER: {
				alt2 = 5;
			}
				break;
			case INTEGER: {
				alt2 = 6;
			}
				break;
			case REAL: {
				alt2 = 7;
			}
				break;
			default:
				NoViableAltException nvae = new NoViableAltException("", 2, 0,
						input);

				throw nvae;

			}

			switch (alt2) {
			case 1:
				// '!' e1= expression
			{
				// Negation takes a single operand and needs no parentheses: "!x" or "!(a && b)".
				match(input, T__27, FOLLOW_27_in_expression112);
				pushFollow(FOLLOW_expression_in_expression116);
				e1 = expression();

				state._fsp--;

				exp = EMFExprHandler.not(e1);

			}
				break;
			case 2:
				// OPEN_PARENTHESIS e1= expression o1= OP e2= expression
				// CLOSE_PARENTHESIS
			{
				// Binary forms must be fully parenthesized with exactly one OP each, for example
				// "(x + (y * 2))"; the grammar applies no precedence, so nesting alone sets the
				// order of evaluation.
				match(input, OPEN_PARENTHESIS,
						FOLLOW_OPEN_PARENTHESIS_in_expression126);
				pushFollow(FOLLOW_expression_in_expression130);
				e1 = expression();

				state._fsp--;

				o1 = (Token) match(input, OP, FOLLOW_OP_in_expression134);
				pushFollow(FOLLOW_expression_in_expression138);
				e2 = expression();

				state._fsp--;

				match(input, CLOSE_PARENTHESIS,
						FOLLOW_CLOSE_PARENTHESIS_in_expression140);

				// The operator token's text is handed to mkBinary, which rejects operators it does
				// not know.
				exp = mkBinary(e1, e2, o1.getText());

			}
				break;
			case 3:
				// FALSE
			{
				match(input, FALSE, FOLLOW_FALSE_in_expression150);
				exp = EMFExprHandler.getFalse();

			}
				break;
			case 4:
				// TRUE
			{
				match(input, TRUE, FOLLOW_TRUE_in_expression160);
				exp = EMFExprHandler.getTrue();

			}
				break;
			case 5:
				// l1= IDENTIFIER
			{
				l1 = (Token) match(input, IDENTIFIER,
						FOLLOW_IDENTIFIER_in_expression172);
				vc.getEH();
				// The variable is looked up by name in vc. A null result is turned into a
				// NullPointerException naming the variable, and this exception is not caught by
				// the rule.
				exp = EMFExprHandler.dtReference(vc.getDTE(l1.getText()));
				if (exp == null) {
					throw new NullPointerException("undefined variable "
							+ l1.getText());
				}

			}
				break;
			case 6:
				// l1= INTEGER
			{
				l1 = (Token) match(input, INTEGER, FOLLOW_INTEGER_in_expression184);
				// Integer.parseInt throws NumberFormatException for text outside the int range,
				// and that exception escapes the rule.
				exp = EMFExprHandler.intLiteral(Integer.parseInt(l1.getText()));
			}
				break;
			case 7:
				// l1= REAL
			{
				l1 = (Token) match(input, REAL, FOLLOW_REAL_in_expression197);
				// A real literal becomes an integer literal cut by convert, so "2.9" yields the
				// literal 2.
				exp = EMFExprHandler.intLiteral(convert(l1.getText()));
				if (exp == null) {
					throw new NumberFormatException("undefined variable "
							+ l1.getText());
				}

			}
				break;

			}
		} catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
		} finally {
		}
		return exp;
	}

	// $ANTLR end "expression"

	public static final BitSet FOLLOW_OPEN_BRACKET_in_phrase35 = new BitSet(
			new long[] { 0x00000000000000A0L });
	/**
	 * Follow sets, one for each match or pushFollow call above, which the runtime uses to
	 * resynchronize after an error.
	 */
	public static final BitSet FOLLOW_setlist_in_phrase37 = new BitSet(
			new long[] { 0x0000000000000020L });
	public static final BitSet FOLLOW_CLOSE_BRACKET_in_phrase39 = new BitSet(
			new long[] { 0x000000000800F300L });
	public static final BitSet FOLLOW_expression_in_phrase43 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_identifier_value_in_setlist57 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_identifier_value_in_setlist65 = new BitSet(
			new long[] { 0x0000000000000040L });
	public static final BitSet FOLLOW_COMMA_in_setlist67 = new BitSet(
			new long[] { 0x0000000000000080L });
	public static final BitSet FOLLOW_setlist_in_setlist69 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_TYPE_in_identifier_value88 = new BitSet(
			new long[] { 0x0000000000000100L });
	public static final BitSet FOLLOW_IDENTIFIER_in_identifier_value92 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_27_in_expression112 = new BitSet(
			new long[] { 0x000000000800F300L });
	public static final BitSet FOLLOW_expression_in_expression116 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_OPEN_PARENTHESIS_in_expression126 = new BitSet(
			new long[] { 0x000000000800F300L });
	public static final BitSet FOLLOW_expression_in_expression130 = new BitSet(
			new long[] { 0x0000000000000400L });
	public static final BitSet FOLLOW_OP_in_expression134 = new BitSet(
			new long[] { 0x000000000800F300L });
	public static final BitSet FOLLOW_expression_in_expression138 = new BitSet(
			new long[] { 0x0000000000000800L });
	public static final BitSet FOLLOW_CLOSE_PARENTHESIS_in_expression140 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_FALSE_in_expression150 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_TRUE_in_expression160 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_IDENTIFIER_in_expression172 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_INTEGER_in_expression184 = new BitSet(
			new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_REAL_in_expression197 = new BitSet(
			new long[] { 0x0000000000000002L });

}
