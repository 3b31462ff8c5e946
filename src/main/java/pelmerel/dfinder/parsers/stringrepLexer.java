package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

/**
 * Lexer for the string representation of expressions, such as [int c_x, bool b]((c_x > -5) && b):
 * brackets, parentheses, braces, colon, comma, operators (= < > <= >= != && || + - * ->), !,
 * identifiers, integers and reals with an optional leading minus, true, false, int/bool and exists.
 * Whitespace runs and "# ..." comments go on the hidden channel.
 */
public class stringrepLexer extends SimpleLexer
{
	/**
	 * The token types of stringrepParser; T__27 is the literal '!'. SPACE (17), LETTER (20), MINUS
	 * (21), DIGIT (22) and ALPHA (23) are only parts of other tokens and are never emitted.
	 */
	public static final int	OPEN_BRACKET		= 4;
	public static final int	CLOSE_BRACKET		= 5;
	public static final int	COMMA				= 6;
	public static final int	TYPE				= 7;
	public static final int	IDENTIFIER			= 8;
	public static final int	OPEN_PARENTHESIS	= 9;
	public static final int	OP					= 10;
	public static final int	CLOSE_PARENTHESIS	= 11;
	public static final int	FALSE				= 12;
	public static final int	TRUE				= 13;
	public static final int	INTEGER				= 14;
	public static final int	REAL				= 15;
	public static final int	EXIST				= 16;
	public static final int	WHITE				= 18;
	public static final int	COMMENT				= 19;
	public static final int	OPEN_BRACE			= 24;
	public static final int	CLOSE_BRACE			= 25;
	public static final int	COLON				= 26;
	public static final int	T__27				= 27;


	public stringrepLexer(CharStream input)
	{
		super(input);
	}


	/**
	 * Matches one token. The first character decides, except that < > ! take a following =, - is
	 * the sign of a number when a digit follows and part of -> when > follows, digits followed by a
	 * dot and digits make a real, and a word is a keyword only as a whole ("integer" is an
	 * identifier). Any other character is reported and skipped.
	 */
	@Override
	public void mTokens() throws RecognitionException
	{
		final int c = this.input.LA(1);
		switch (c)
		{
			case '[': this.take(OPEN_BRACKET, 1); return;
			case ']': this.take(CLOSE_BRACKET, 1); return;
			case '(': this.take(OPEN_PARENTHESIS, 1); return;
			case ')': this.take(CLOSE_PARENTHESIS, 1); return;
			case '{': this.take(OPEN_BRACE, 1); return;
			case '}': this.take(CLOSE_BRACE, 1); return;
			case ':': this.take(COLON, 1); return;
			case ',': this.take(COMMA, 1); return;
			case '+': case '*': case '=': this.take(OP, 1); return;
			case '<': case '>': this.take(OP, this.input.LA(2) == '=' ? 2 : 1); return;
			case '!': if (this.input.LA(2) == '=') this.take(OP, 2); else this.take(T__27, 1); return;
			case '&': if (this.input.LA(2) == '&') { this.take(OP, 2); return; } break;
			case '|': if (this.input.LA(2) == '|') { this.take(OP, 2); return; } break;
			case '-':
				if (this.input.LA(2) == '>') { this.take(OP, 2); return; }
				if (this.input.LA(2) < '0' || this.input.LA(2) > '9') { this.take(OP, 1); return; }
				// INTEGER : MINUS? DIGIT+ ; REAL : MINUS? DIGIT+ '.' DIGIT+ ;
				this.input.consume();
				this.number();
				return;
			case '#': this.comment(COMMENT); return;
			case ' ': case '\t': case '\r': case '\n': this.white(WHITE); return;
		}
		if (c >= '0' && c <= '9')
		{
			this.number();
			return;
		}
		if (isAlpha(c))
		{
			// IDENTIFIER : (LETTER|'_') ALPHA* ; keywords win when the whole word is one
			while (isAlpha(this.input.LA(1)))
				this.input.consume();
			switch (this.getText())
			{
				case "TRUE": case "true": this.state.type = TRUE; break;
				case "FALSE": case "false": this.state.type = FALSE; break;
				case "int": case "bool": this.state.type = TYPE; break;
				case "exists": this.state.type = EXIST; break;
				default: this.state.type = IDENTIFIER;
			}
			return;
		}
		throw new NoViableAltException("", 0, 0, this.input);
	}


	/** The rest of an INTEGER or REAL, from its first digit. */
	private void number()
	{
		this.digits();
		this.state.type = INTEGER;
		if (this.input.LA(1) == '.' && this.input.LA(2) >= '0' && this.input.LA(2) <= '9')
		{
			this.input.consume();
			this.digits();
			this.state.type = REAL;
		}
	}
}
