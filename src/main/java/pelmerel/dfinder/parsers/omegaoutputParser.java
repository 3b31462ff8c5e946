/*
 * Parses the omega library's textual result into a BIP Expression, built through the
 * EMFExprHandler taken from the VarContext. The result has the form of braces around a bracketed
 * list of terms, optionally followed by a colon and a conjunction of comparison chains. expr is
 * the entry rule. Its phrase first walks the bracketed list, where nextvar pairs each term by
 * position with variablelist and folds the implied values into exactvals. phrase then parses the
 * formula, and expr conjoins the two. setVC and setVarlist must be called before expr, because the
 * rules read eh, vc and variablelist directly. varindex and exactvals stay on the parser instance;
 * only setVC resets exactvals.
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
 * Parser for the omega library dnf output 
 *
 */

public class omegaoutputParser extends Parser {
	/**
	 * getTokenNames returns this array, indexed by token type, so each constant below equals its
	 * name's position here, e.g. OPEN_BRACE is 4 and tokenNames[4] is "OPEN_BRACE".
	 */
	public static final String[] tokenNames = new String[] {
			"<invalid>", "<EOR>", "<DOWN>", "<UP>", 
			"OPEN_BRACE", "CLOSE_BRACE",
			"OPEN_BRACKET", "CLOSE_BRACKET", "COLON", "COMMA", "IDENTIFIER", "INTEGER", "FALSE", "OP_AND", "OP", "COP", 
			"MULTIPLE", "TYPE", "EXIST", "SPACE", "WHITE", "COMMENT", "LETTER", "DIGIT", "ALPHA", "OPEN_PARENTHESIS", "CLOSE_PARENTHESIS", "OP_OR"
	};
	public static final int EOF=-1;
	public static final int OPEN_BRACE=4;
	public static final int CLOSE_BRACE=5;
	public static final int OPEN_BRACKET=6;
	public static final int CLOSE_BRACKET=7;
	public static final int COLON=8;
	public static final int COMMA=9;
	public static final int IDENTIFIER=10;
	public static final int INTEGER=11;
	public static final int FALSE=12;
	public static final int OP_AND=13;
	public static final int OP=14;
	public static final int COP=15;
	public static final int MULTIPLE=16;
	public static final int TYPE=17;
	public static final int EXIST=18;
	public static final int SPACE=19;
	public static final int WHITE=20;
	public static final int COMMENT=21;
	public static final int LETTER=22;
	public static final int DIGIT=23;
	public static final int ALPHA=24;
	public static final int OPEN_PARENTHESIS=25;
	public static final int CLOSE_PARENTHESIS=26;
	public static final int OP_OR=27;


	/**
	 * Delegates with a fresh RecognizerSharedState, so this parser shares no follow stack or error
	 * flags with any other recognizer.
	 */
	public omegaoutputParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}
	public omegaoutputParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}

	@Override public String[] getTokenNames() {
		return omegaoutputParser.tokenNames; }

	@Override public String getGrammarFileName() { return "/Users/devuser/Developpement/DFinder/DFinder/grammars/omegaoutput.g"; }


	// EXTRA STUFF
	VarContext vc = null;

	/**
	 * Factory for every Expression node the rules build; it is set only by setVC, and any rule run
	 * before that dereferences null.
	 */
	EMFExprHandler eh = null;

	/**
	 * Variables in the order the bracketed list lists their values; the n-th term of that list is
	 * taken as the value of the n-th entry here.
	 */
	List <DataTypedElement> variablelist = null;

	/**
	 * Position in variablelist of the variable that the next bracketed term describes; it advances
	 * once per term and is never reset in this class.
	 */
	int varindex = 0;

	/**
	 * Running conjunction of the equalities derived from the bracketed list; setVC starts it at
	 * true, and expr conjoins it into the final result.
	 */
	Expression  exactvals = null;

	/**
	 * Result of the form rule. exp holds the conjunction of the comparisons found to the right of
	 * the first list, and lastset holds that first list, which the enclosing form compares
	 * against.
	 */
	class Container 
	{
		Expression exp;
		List <Expression> lastset;
	} 
	/**
	 * Must run before parsing: it caches the handler used by every rule and resets exactvals to
	 * true, which discards constraints gathered by an earlier parse.
	 */
	public void setVC (VarContext vc) {
		this.vc = vc;
		this.eh = vc.getEH();
		exactvals = eh.getTrue();
	}

	/**
	 * Gives the variables that the bracketed list's terms map onto by position; the list needs at
	 * least as many entries as that list has terms.
	 */
	public void setVarlist (List <DataTypedElement> varlist) {
		this.variablelist = varlist;
	}

	// Splits a token such as "2x" into its integer prefix and the variable name, and builds their product.
	public Expression genmultiple (String s)
	{
		// Grows the numeric prefix one character at a time until parseInt fails, e.g. "12ab": "1"
		// gives 1, "12" gives 12, "12a" fails, so the result is 12 * ab. If the first character is
		// not a digit, value stays 0 and the whole string is used as the name.
		int namestart = 1;
		int value = 0;
		Config.getConfig().debug(2,"string " + s);
		do
		{
			try {
				// Any exception ends the loop, including the out-of-range substring raised once
				// the prefix has consumed the whole string.
				value = Integer.parseInt(s.substring(0,namestart));
				namestart ++;
			}
			catch (Exception e) {
				Config.getConfig().debug(2,"substring for integer ("+ value + ")" + s.substring(0,namestart-1));
				Config.getConfig().debug(2,"substring for name " + s.substring(namestart-1));
				return mkBinary (eh.intLiteral(value), eh.dtReference(vc.getDTE(s.substring(namestart-1))),"*");
			}
		} while (true);
	}

	// Adds the value found for the next variable of the set list to the exact values constraint.
	public void nextvar (Expression sval) {
		// With an empty variablelist there is nothing to pair the term with, so it is only logged.
		if (variablelist.size() > 0) {
			// A term that is just a reference to the current variable itself carries no value, so
			// it is skipped without touching exactvals, but the index still advances.
			if ((sval instanceof VariableReference) && 
					(eh.isEqual(sval,eh.dtReference(variablelist.get(varindex)), vc))) {
				Config.getConfig().debug(2,"no info for" + ((VariableReference)sval).getTargetVariable());
				varindex ++;
				return;
			}
			Config.getConfig().debug(2," set " + variablelist.get(varindex) + " to " + Config.getConfig().getPrettyPrint().simplepP(sval));

			// Boolean variables take a value in integer form: literal 1 becomes the bare
			// reference, any other integer becomes its negation, and a non-literal term becomes an
			// equality.
			if (eh.isBool(variablelist.get(varindex))) {
				if (sval instanceof IntegerLiteral) {
					if (((IntegerLiteral)sval).getIValue() == 1)
						exactvals = eh.and(exactvals,
								eh.dtReference(variablelist.get(varindex)));
					else 
						exactvals = eh.and(exactvals,	eh.not(eh.dtReference(variablelist.get(varindex))));
				}
				else
					exactvals = eh.and(exactvals,	eh.equal(eh.dtReference(variablelist.get(varindex)),sval));
			}
			else
				exactvals = eh.and(exactvals,	mkBinary(eh.dtReference(variablelist.get(varindex)),sval, "="));
			// Advancing here keeps the next term aligned with the next variable; get throws if the
			// list has more terms than variablelist has entries.
			varindex ++;
		}
		else
			Config.getConfig().debug(2,"no info for" + ((VariableReference)sval).getTargetVariable());
	}



	@Override
	public String getErrorMessage(RecognitionException e, String[] tokenNames) {
		// Prefixing the rule invocation stack shows which nested rule failed, e.g. literal inside
		// term inside setlist.
		List stack = getRuleInvocationStack(e, this.getClass().getName());
		String msg = null;
		// No-viable-alternative errors add the decision and state numbers, which the default
		// message omits.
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
		return stack+" "+msg;
	}

	@Override
	public String getTokenErrorDisplay(Token t) {
		// Shows the token's own toString instead of the base class's quoted text.
		return t.toString();
	}

	/**
	 * A null e2 means the right-hand form had no further operator, so e1 alone is the result
	 * rather than a conjunction with null.
	 */
	public Expression mkAnd (Expression e1, Expression e2)
	{
		if (e2 == null)
			return e1;
		else
			return eh.and(e1, e2);
	}

	
	// create the appropriate binary expression taking as operands the two expressions and the string representation of the operator.
	public Expression mkBinary (Expression e1, Expression e2, String id) 
	{
		// Compares the operator text exactly, so only these eight spellings are accepted; any
		// other text throws NullPointerException carrying the operator.
		if (id.equals("="))
			return eh.equal(e1,e2);
		if (id.equals("<"))
			return eh.lt(e1,e2);
		if (id.equals(">"))
			return eh.gt(e1,e2);
		if (id.equals("<="))
			return eh.leq(e1,e2);
		if (id.equals(">="))
			return eh.geq(e1,e2);
		if (id.equals("+"))
			return eh.add(e1,e2);
		if (id.equals("-"))
			return eh.subst(e1,e2);
		if (id.equals("*"))
			return eh.mul(e1,e2);

		throw new NullPointerException("Cannot parse operator " + id);
	}

	/**
	 * Expands a chain step between two comma lists into the conjunction of every pairing, starting
	 * from true, e.g. [a, b] <= [c] gives true and a<=c and b<=c. An empty list on either side
	 * yields just true.
	 */
	public Expression mkMulBinary (List<Expression>e1list, List<Expression>e2list, String id)
	{
		Expression exp = eh.getTrue();

		if (id.equals("=")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.equal(e1,e2));
		}
		else if (id.equals("<")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.lt(e1,e2));
		}
		else if (id.equals(">")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.gt(e1,e2));
		}
		else if (id.equals("<=")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.leq(e1,e2));
		}
		else if (id.equals(">=")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.geq(e1,e2));
		}
		else if (id.equals("+")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.add(e1,e2));
		}
		else if (id.equals("-")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.subst(e1,e2));
		}
		else if (id.equals("*")) {
			for (Expression e1 : e1list)
				for (Expression e2 : e2list)
					exp = eh.and(exp, eh.mul(e1,e2));
		}
		else
			throw new NullPointerException("Cannot parse operator " + id);

		return exp;
	}




	// $ANTLR start "expr"
	// expr returns [Expression exp] : OPEN_BRACE e1= phrase CLOSE_BRACE ;
	public final Expression expr() throws RecognitionException {
		// Entry rule; RecognitionExceptions are reported and recovered from here rather than
		// thrown, so a malformed input can yield a null or partial expression.
		Expression exp = null;


		Expression e1 =null;
		try {
			// ( OPEN_BRACE e1= phrase CLOSE_BRACE )
			// OPEN_BRACE e1= phrase CLOSE_BRACE
			{
			match(input,OPEN_BRACE,FOLLOW_OPEN_BRACE_in_expr34); 
			pushFollow(FOLLOW_phrase_in_expr38);
			e1=phrase();
			state._fsp--;

			match(input,CLOSE_BRACE,FOLLOW_CLOSE_BRACE_in_expr40); 
			// phrase returns null when there is no colon part, and then the result is the
			// bracketed list's constraints alone.
			if (e1 == null)
			exp = exactvals;
			else
			exp = eh.and(e1,exactvals);
			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return exp;
	}
	// $ANTLR end "expr"



	// $ANTLR start "phrase"
	// phrase returns [Expression exp] : OPEN_BRACKET setlist CLOSE_BRACKET ( COLON e1= formula )? ;
	public final Expression phrase() throws RecognitionException {
		// Stays null unless a colon and formula follow the closing bracket.
		Expression exp = null;


		Expression e1 =null;
		try {
			// ( OPEN_BRACKET setlist CLOSE_BRACKET ( COLON e1= formula )? )
			// OPEN_BRACKET setlist CLOSE_BRACKET ( COLON e1= formula )?
			{
			match(input,OPEN_BRACKET,FOLLOW_OPEN_BRACKET_in_phrase59); 
			pushFollow(FOLLOW_setlist_in_phrase61);
			// setlist returns nothing; its effect is the exactvals and varindex updates made
			// through nextvar, so it must run before expr reads exactvals.
			setlist();
			state._fsp--;

			match(input,CLOSE_BRACKET,FOLLOW_CLOSE_BRACKET_in_phrase63); 
			// ( COLON e1= formula )?
			int alt1=2;
			int LA1_0 = input.LA(1);
			if ( (LA1_0==COLON) ) {
				alt1=1;
			}
			switch (alt1) {
				case 1 :
					// COLON e1= formula
					{
					match(input,COLON,FOLLOW_COLON_in_phrase66); 
					pushFollow(FOLLOW_formula_in_phrase70);
					e1=formula();
					state._fsp--;

					exp = e1;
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
	// $ANTLR end "phrase"



	// $ANTLR start "setlist"
	// setlist : ( term ( COMMA setlist )? | );
	public final void setlist() throws RecognitionException {
		Expression intval =null;

		try {
			// ( term ( COMMA setlist )? | )
			int alt3=2;
			int LA3_0 = input.LA(1);
			// A term can start with an identifier, an integer, a sign (COP) or a multiple
			// (MULTIPLE); a closing bracket right away selects the empty alternative.
			if ( (LA3_0==IDENTIFIER||LA3_0==INTEGER||(LA3_0 >= COP && LA3_0 <= MULTIPLE)) ) {
				alt3=1;
			}
			else if ( (LA3_0==CLOSE_BRACKET) ) {
				alt3=2;
			}

			else {
				NoViableAltException nvae =
					new NoViableAltException("", 3, 0, input);
				throw nvae;
			}

			switch (alt3) {
				case 1 :
					// term ( COMMA setlist )?
					{
					pushFollow(FOLLOW_term_in_setlist91);
					intval=term();
					state._fsp--;

					// nextvar runs before the recursive call, so terms are consumed left to right
					// in the same order as variablelist.
					nextvar(intval);
					// ( COMMA setlist )?
					int alt2=2;
					int LA2_0 = input.LA(1);
					if ( (LA2_0==COMMA) ) {
						alt2=1;
					}
					switch (alt2) {
						case 1 :
							// COMMA setlist
							{
							match(input,COMMA,FOLLOW_COMMA_in_setlist96); 
							pushFollow(FOLLOW_setlist_in_setlist98);
							setlist();
							state._fsp--;

							}
							break;

					}

					}
					break;
				case 2 :
					{
					}
					break;

			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return ;
	}
	// $ANTLR end "setlist"



	// $ANTLR start "identifier_value"
	// identifier_value returns [String value] : (val= IDENTIFIER | val= INTEGER );
	public final String identifier_value() throws RecognitionException {
		// Returns the raw text of a single identifier or integer token, without building an
		// Expression.
		String value = null;


		Token val=null;

		try {
			// (val= IDENTIFIER | val= INTEGER )
			int alt4=2;
			int LA4_0 = input.LA(1);
			if ( (LA4_0==IDENTIFIER) ) {
				alt4=1;
			}
			else if ( (LA4_0==INTEGER) ) {
				alt4=2;
			}

			else {
				NoViableAltException nvae =
					new NoViableAltException("", 4, 0, input);
				throw nvae;
			}

			switch (alt4) {
				case 1 :
					// val= IDENTIFIER
					{
					val=(Token)match(input,IDENTIFIER,FOLLOW_IDENTIFIER_in_identifier_value125); 
					value = val.getText();
					}
					break;
				case 2 :
					// val= INTEGER
					{
					val=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_identifier_value139); 
					value = val.getText();
					}
					break;

			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		return value;
	}
	// $ANTLR end "identifier_value"


	// $ANTLR start "formula"
	// formula returns [Expression exp] : ( FALSE |e1= form ( OP_AND e2= formula )? );
	public final Expression formula() throws RecognitionException {
		// Right-recursive, so "A && B && C" becomes A and (B and C). A leading FALSE token makes
		// the whole formula false, with nothing after it parsed.
		Expression exp = null;


		Container e1 =null;
		Expression e2 =null;
		try {
			// ( FALSE |e1= form ( OP_AND e2= formula )? )
			int alt6=2;
			int LA6_0 = input.LA(1);
			if ( (LA6_0==FALSE) ) {
				alt6=1;
			}
			else if ( (LA6_0==IDENTIFIER||LA6_0==INTEGER||(LA6_0 >= COP && LA6_0 <= MULTIPLE)) ) {
				alt6=2;
			}

			else {
				NoViableAltException nvae =
					new NoViableAltException("", 6, 0, input);
				throw nvae;
			}

			switch (alt6) {
				case 1 :
					// FALSE
					{
					match(input,FALSE,FOLLOW_FALSE_in_formula157); 
					exp = eh.getFalse();
					}
					break;
				case 2 :
					// e1= form ( OP_AND e2= formula )?
					{
					pushFollow(FOLLOW_form_in_formula175);
					e1=form();
					state._fsp--;

					// When the form had no operator, e1.exp was never assigned, so exp holds null
					// here.
					exp = e1.exp;
					// ( OP_AND e2= formula )?
					int alt5=2;
					int LA5_0 = input.LA(1);
					if ( (LA5_0==OP_AND) ) {
						alt5=1;
					}
					switch (alt5) {
						case 1 :
							// OP_AND e2= formula
							{
							match(input,OP_AND,FOLLOW_OP_AND_in_formula180); 
							pushFollow(FOLLOW_formula_in_formula184);
							e2=formula();
							state._fsp--;

							exp = eh.and(exp, e2);
							}
							break;

					}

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
	// $ANTLR end "formula"



	// $ANTLR start "form"
	// form returns [Container allexp] : e1= termlist ( o1= OP e2= form )? ;
	public final Container form() throws RecognitionException {
		// Right-recursive over operators, e.g. "x <= y < 5": the inner form gives lastset [y] and
		// exp true and y<5. The outer form then builds mkAnd(true and x<=y, true and y<5), so each
		// list is compared only with its right neighbour.
		Container allexp = null;


		Token o1=null;
		List<Expression> e1 =null;
		Container e2 =null;
		try {
			// (e1= termlist ( o1= OP e2= form )? )
			// e1= termlist ( o1= OP e2= form )?
			{
			pushFollow(FOLLOW_termlist_in_form211);
			e1=termlist();
			state._fsp--;

			allexp = new Container();
			// lastset is always set, even without an operator, because the enclosing form compares
			// its own list against this one.
			allexp.lastset = e1;
			// ( o1= OP e2= form )?
			int alt7=2;
			int LA7_0 = input.LA(1);
			if ( (LA7_0==OP) ) {
				alt7=1;
			}
			switch (alt7) {
				case 1 :
					// o1= OP e2= form
					{
					o1=(Token)match(input,OP,FOLLOW_OP_in_form219); 
					pushFollow(FOLLOW_form_in_form223);
					e2=form();
					state._fsp--;

					allexp.exp = mkAnd(mkMulBinary (e1,e2.lastset, o1.getText()),e2.exp);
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
		// Builds a fresh list per call and appends the tail's list after the head, keeping source
		// order, e.g. "a, b, c" gives [a, b, c].
		List<Expression> exp = null;


		Expression l1 =null;
		List<Expression> l2 =null;
		try {
			// (l1= term ( COMMA l2= termlist )? )
			// l1= term ( COMMA l2= termlist )?
			{
			pushFollow(FOLLOW_term_in_termlist250);
			l1=term();
			state._fsp--;

			exp = new ArrayList<Expression>();
			exp.add(l1);
			// ( COMMA l2= termlist )?
			int alt8=2;
			int LA8_0 = input.LA(1);
			if ( (LA8_0==COMMA) ) {
				alt8=1;
			}
			switch (alt8) {
				case 1 :
					// COMMA l2= termlist
					{
					match(input,COMMA,FOLLOW_COMMA_in_termlist255); 
					pushFollow(FOLLOW_termlist_in_termlist259);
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



	// $ANTLR start "termtest"
	// termtest returns [Expression exp] : l1= nliteral ( COP l2= nliteral )? ;
	public final Expression termtest() throws RecognitionException {
		// Same grammar and actions as term; only the follow sets differ.
		Expression exp = null;


		Token o1=null;
		Expression l1 =null;
		Expression l2 =null;
		try {
			// (l1= nliteral ( COP l2= nliteral )? )
			// l1= nliteral ( COP l2= nliteral )?
			{
			pushFollow(FOLLOW_nliteral_in_termtest285);
			l1=nliteral();
			state._fsp--;

			exp = l1;
			// ( COP l2= nliteral )?
			int alt9=2;
			int LA9_0 = input.LA(1);
			if ( (LA9_0==COP) ) {
				alt9=1;
			}
			switch (alt9) {
				case 1 :
					// COP l2= nliteral
					{
					o1=(Token)match(input,COP,FOLLOW_COP_in_termtest290); 
					pushFollow(FOLLOW_nliteral_in_termtest294);
					l2=nliteral();
					state._fsp--;

					exp = mkBinary (exp,l2, o1.getText());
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
	// $ANTLR end "termtest"



	// $ANTLR start "term"
	// term returns [Expression exp] : l1= nliteral ( COP l2= nliteral )? ;
	public final Expression term() throws RecognitionException {
		// Parses one operand with an optional binary operator, e.g. "y - 1" becomes y minus 1. The
		// COP token's text is passed to mkBinary, so it must be one of the operators mkBinary
		// accepts.
		Expression exp = null;


		Token o1=null;
		Expression l1 =null;
		Expression l2 =null;
		try {
			// (l1= nliteral ( COP l2= nliteral )? )
			// l1= nliteral ( COP l2= nliteral )?
			{
			pushFollow(FOLLOW_nliteral_in_term316);
			l1=nliteral();
			state._fsp--;

			exp = l1;
			// ( COP l2= nliteral )?
			int alt10=2;
			int LA10_0 = input.LA(1);
			if ( (LA10_0==COP) ) {
				alt10=1;
			}
			switch (alt10) {
				case 1 :
					// COP l2= nliteral
					{
					o1=(Token)match(input,COP,FOLLOW_COP_in_term323); 
					pushFollow(FOLLOW_nliteral_in_term327);
					l2=nliteral();
					state._fsp--;

					exp = mkBinary (exp,l2, o1.getText());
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
	// $ANTLR end "term"



	// $ANTLR start "nliteral"
	// nliteral returns [Expression exp] : (c= COP l1= literal | l1= literal );
	public final Expression nliteral() throws RecognitionException {
		// A leading sign applies only to the literal right after it.
		Expression exp = null;


		Token c=null;
		Expression l1 =null;
		try {
			// (c= COP l1= literal | l1= literal )
			int alt11=2;
			int LA11_0 = input.LA(1);
			if ( (LA11_0==COP) ) {
				alt11=1;
			}
			else if ( (LA11_0==IDENTIFIER||LA11_0==INTEGER||LA11_0==MULTIPLE) ) {
				alt11=2;
			}

			else {
				NoViableAltException nvae =
					new NoViableAltException("", 11, 0, input);
				throw nvae;
			}

			switch (alt11) {
				case 1 :
					// c= COP l1= literal
					{
					c=(Token)match(input,COP,FOLLOW_COP_in_nliteral354); 
					pushFollow(FOLLOW_literal_in_nliteral360);
					l1=literal();
					state._fsp--;

					// Only "-" builds a negation node; any other sign text leaves the literal
					// unchanged.
					if (c.getText().equals("-"))
					exp = eh.getUExpr(l1, UnaryOperator.NEGATIVE);
					else
					exp = l1;
					}
					break;
				case 2 :
					// l1= literal
					{
					pushFollow(FOLLOW_literal_in_nliteral374);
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
		return exp;
	}
	// $ANTLR end "nliteral"



	// $ANTLR start "literal"
	// literal returns [Expression exp] : (l1= IDENTIFIER | l1= INTEGER | l1= MULTIPLE );
	public final Expression literal() throws RecognitionException {
		Expression exp = null;


		Token l1=null;

		try {
			// (l1= IDENTIFIER | l1= INTEGER | l1= MULTIPLE )
			int alt12=3;
			switch ( input.LA(1) ) {
			case IDENTIFIER:
				{
				alt12=1;
				}
				break;
			case INTEGER:
				{
				alt12=2;
				}
				break;
			case MULTIPLE:
				{
				alt12=3;
				}
				break;
			default:
				NoViableAltException nvae =
					new NoViableAltException("", 12, 0, input);
				throw nvae;
			}
			switch (alt12) {
				case 1 :
					// l1= IDENTIFIER
					{
					l1=(Token)match(input,IDENTIFIER,FOLLOW_IDENTIFIER_in_literal398); 
					// The identifier's text is looked up in the VarContext, so names must match
					// variables known to vc.
					exp = vc.getEH().dtReference (vc.getDTE(l1.getText()));
					}
					break;
				case 2 :
					// l1= INTEGER
					{
					l1=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_literal410); 
					// Integer.parseInt throws NumberFormatException for values outside the int
					// range; this is not a RecognitionException, so the catch below does not
					// handle it.
					exp = eh.intLiteral(Integer.parseInt(l1.getText()));
					}
					break;
				case 3 :
					// l1= MULTIPLE
					{
					l1=(Token)match(input,MULTIPLE,FOLLOW_MULTIPLE_in_literal422); 
					// Tokens such as a coefficient written next to a name go through genmultiple,
					// which turns them into a product.
					exp = genmultiple(l1.getText());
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
	// $ANTLR end "literal"



	public static final BitSet FOLLOW_OPEN_BRACE_in_expr34 = new BitSet(new long[]{0x0000000000000040L});
	/**
	 * ANTLR's follow sets record, for each match site, which token types may come next; match and
	 * recover use them to resync after an error, with bit n standing for token type n.
	 */
	public static final BitSet FOLLOW_phrase_in_expr38 = new BitSet(new long[]{0x0000000000000020L});
	public static final BitSet FOLLOW_CLOSE_BRACE_in_expr40 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_OPEN_BRACKET_in_phrase59 = new BitSet(new long[]{0x0000000000018C80L});
	public static final BitSet FOLLOW_setlist_in_phrase61 = new BitSet(new long[]{0x0000000000000080L});
	public static final BitSet FOLLOW_CLOSE_BRACKET_in_phrase63 = new BitSet(new long[]{0x0000000000000102L});
	public static final BitSet FOLLOW_COLON_in_phrase66 = new BitSet(new long[]{0x0000000000019C00L});
	public static final BitSet FOLLOW_formula_in_phrase70 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_term_in_setlist91 = new BitSet(new long[]{0x0000000000000202L});
	public static final BitSet FOLLOW_COMMA_in_setlist96 = new BitSet(new long[]{0x0000000000018C00L});
	public static final BitSet FOLLOW_setlist_in_setlist98 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_IDENTIFIER_in_identifier_value125 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_INTEGER_in_identifier_value139 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_FALSE_in_formula157 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_form_in_formula175 = new BitSet(new long[]{0x0000000000002002L});
	public static final BitSet FOLLOW_OP_AND_in_formula180 = new BitSet(new long[]{0x0000000000019C00L});
	public static final BitSet FOLLOW_formula_in_formula184 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_termlist_in_form211 = new BitSet(new long[]{0x0000000000004002L});
	public static final BitSet FOLLOW_OP_in_form219 = new BitSet(new long[]{0x0000000000019C00L});
	public static final BitSet FOLLOW_form_in_form223 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_term_in_termlist250 = new BitSet(new long[]{0x0000000000000202L});
	public static final BitSet FOLLOW_COMMA_in_termlist255 = new BitSet(new long[]{0x0000000000019C00L});
	public static final BitSet FOLLOW_termlist_in_termlist259 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_nliteral_in_termtest285 = new BitSet(new long[]{0x0000000000008002L});
	public static final BitSet FOLLOW_COP_in_termtest290 = new BitSet(new long[]{0x0000000000018C00L});
	public static final BitSet FOLLOW_nliteral_in_termtest294 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_nliteral_in_term316 = new BitSet(new long[]{0x0000000000008002L});
	public static final BitSet FOLLOW_COP_in_term323 = new BitSet(new long[]{0x0000000000018C00L});
	public static final BitSet FOLLOW_nliteral_in_term327 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_COP_in_nliteral354 = new BitSet(new long[]{0x0000000000018C00L});
	public static final BitSet FOLLOW_literal_in_nliteral360 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_literal_in_nliteral374 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_IDENTIFIER_in_literal398 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_INTEGER_in_literal410 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_MULTIPLE_in_literal422 = new BitSet(new long[]{0x0000000000000002L});
}
