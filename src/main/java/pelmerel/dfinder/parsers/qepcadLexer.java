package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

/**
 * Lexer for QEPCAD formulas, such as [c_x - 1 >= 0 /\ [ b = 0 \/ b - 1 = 0 ]]: brackets, braces,
 * parentheses, colon, comma, /\ and \/, comparisons (= /= != < > <= >=), + - *, identifiers,
 * integers, reals, multiples such as 2x, TRUE, FALSE, int/bool and exists. Whitespace runs and
 * "# ..." comments go on the hidden channel.
 */
public class qepcadLexer extends SimpleLexer
{
	/**
	 * The token types of qepcadParser. SPACE (18), LETTER (21), DIGIT (22) and ALPHA (23) are only
	 * parts of other tokens and are never emitted.
	 */
	public static final int	OPEN_BRACKET		= 4;
	public static final int	OP_LOGIC			= 5;
	public static final int	CLOSE_BRACKET		= 6;
	public static final int	OP					= 7;
	public static final int	COMMA				= 8;
	public static final int	COP					= 9;
	public static final int	IDENTIFIER			= 10;
	public static final int	INTEGER				= 11;
	public static final int	MULTIPLE			= 12;
	public static final int	TRUE				= 13;
	public static final int	FALSE				= 14;
	public static final int	REAL				= 15;
	public static final int	TYPE				= 16;
	public static final int	EXIST				= 17;
	public static final int	WHITE				= 19;
	public static final int	COMMENT				= 20;
	public static final int	OPEN_BRACE			= 24;
	public static final int	CLOSE_BRACE			= 25;
	public static final int	OPEN_PARENTHESIS	= 26;
	public static final int	CLOSE_PARENTHESIS	= 27;
	public static final int	COLON				= 28;


	public qepcadLexer(CharStream input)
	{
		super(input);
	}


	/**
	 * Matches one token. The first character decides, except that / < > ! take a following =,
	 * digits followed by a letter make a multiple and followed by a dot and digits a real, and a
	 * word is a keyword only as a whole ("integer" is an identifier). Any other character is
	 * reported and skipped.
	 */
	@Override
	public void mTokens() throws RecognitionException
	{
		final int c = this.input.LA(1);
		switch (c)
		{
			case '[': this.take(OPEN_BRACKET, 1); return;
			case ']': this.take(CLOSE_BRACKET, 1); return;
			case '{': this.take(OPEN_BRACE, 1); return;
			case '}': this.take(CLOSE_BRACE, 1); return;
			case '(': this.take(OPEN_PARENTHESIS, 1); return;
			case ')': this.take(CLOSE_PARENTHESIS, 1); return;
			case ':': this.take(COLON, 1); return;
			case ',': this.take(COMMA, 1); return;
			case '+': case '-': case '*': this.take(COP, 1); return;
			case '=': this.take(OP, 1); return;
			case '<': case '>': this.take(OP, this.input.LA(2) == '=' ? 2 : 1); return;
			case '!': if (this.input.LA(2) == '=') { this.take(OP, 2); return; } break;
			case '/':
				if (this.input.LA(2) == '=') { this.take(OP, 2); return; }
				if (this.input.LA(2) == '\\') { this.take(OP_LOGIC, 2); return; }
				break;
			case '\\': if (this.input.LA(2) == '/') { this.take(OP_LOGIC, 2); return; } break;
			case '#': this.comment(COMMENT); return;
			case ' ': case '\t': case '\r': case '\n': this.white(WHITE); return;
		}
		if (c >= '0' && c <= '9')
		{
			this.number(INTEGER, MULTIPLE, REAL);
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
}
