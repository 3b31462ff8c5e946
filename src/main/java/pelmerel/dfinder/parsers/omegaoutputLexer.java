package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

/**
 * Lexer for the results of the Omega calculator, such as {[x_p,x]: 1 <= x_p <= 5 && x >= 0}:
 * braces, brackets, parentheses, colon, comma, identifiers (with the trailing primes Omega adds on
 * name clashes), integers, multiples such as 2x, FALSE, int/bool, exists, &&, ||, comparisons and
 * + - *. Whitespace runs and the "# ..." lines in which Omega echoes its input go on the hidden
 * channel.
 */
public class omegaoutputLexer extends SimpleLexer
{
	/**
	 * The token types of omegaoutputParser. SPACE (19), LETTER (22), DIGIT (23) and ALPHA (24) are
	 * only parts of other tokens and are never emitted.
	 */
	public static final int	OPEN_BRACE			= 4;
	public static final int	CLOSE_BRACE			= 5;
	public static final int	OPEN_BRACKET		= 6;
	public static final int	CLOSE_BRACKET		= 7;
	public static final int	COLON				= 8;
	public static final int	COMMA				= 9;
	public static final int	IDENTIFIER			= 10;
	public static final int	INTEGER				= 11;
	public static final int	FALSE				= 12;
	public static final int	OP_AND				= 13;
	public static final int	OP					= 14;
	public static final int	COP					= 15;
	public static final int	MULTIPLE			= 16;
	public static final int	TYPE				= 17;
	public static final int	EXIST				= 18;
	public static final int	WHITE				= 20;
	public static final int	COMMENT				= 21;
	public static final int	OPEN_PARENTHESIS	= 25;
	public static final int	CLOSE_PARENTHESIS	= 26;
	public static final int	OP_OR				= 27;


	public omegaoutputLexer(CharStream input)
	{
		super(input);
	}


	/**
	 * Matches one token. The first character decides, except that < and > take a following =,
	 * digits followed by a letter make a multiple, and a word is a keyword only as a whole
	 * ("integer" is an identifier). Any other character is reported and skipped.
	 */
	@Override
	public void mTokens() throws RecognitionException
	{
		final int c = this.input.LA(1);
		switch (c)
		{
			case '{': this.take(OPEN_BRACE, 1); return;
			case '}': this.take(CLOSE_BRACE, 1); return;
			case '[': this.take(OPEN_BRACKET, 1); return;
			case ']': this.take(CLOSE_BRACKET, 1); return;
			case '(': this.take(OPEN_PARENTHESIS, 1); return;
			case ')': this.take(CLOSE_PARENTHESIS, 1); return;
			case ':': this.take(COLON, 1); return;
			case ',': this.take(COMMA, 1); return;
			case '+': case '-': case '*': this.take(COP, 1); return;
			case '=': this.take(OP, 1); return;
			case '<': case '>': this.take(OP, this.input.LA(2) == '=' ? 2 : 1); return;
			case '&': if (this.input.LA(2) == '&') { this.take(OP_AND, 2); return; } break;
			case '|': if (this.input.LA(2) == '|') { this.take(OP_OR, 2); return; } break;
			case '#': this.comment(COMMENT); return;
			case ' ': case '\t': case '\r': case '\n': this.white(WHITE); return;
		}
		if (c >= '0' && c <= '9')
		{
			this.number(INTEGER, MULTIPLE, -1);
			return;
		}
		if (isAlpha(c))
		{
			// IDENTIFIER : (LETTER|'_') ALPHA* '\''* ; keywords win when the whole word is one
			while (isAlpha(this.input.LA(1)))
				this.input.consume();
			while (this.input.LA(1) == '\'')
				this.input.consume();
			switch (this.getText())
			{
				case "FALSE": case "false": this.state.type = FALSE; break;
				case "int": case "bool": this.state.type = TYPE; break;
				case "exists": case "Exists": this.state.type = EXIST; break;
				default: this.state.type = IDENTIFIER;
			}
			return;
		}
		throw new NoViableAltException("", 0, 0, this.input);
	}
}
