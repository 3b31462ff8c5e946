package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

/**
 * Lexer for initial state names followed by a P-invariant export, such as
 * "minimal semipositive place invariants = 1 |0.p_s1_var :1, |1.p_s2_var :1": the keywords
 * minimal, semipositive, place and invariants, =, comma, |, dot, colon, unsigned integers and
 * identifiers. Whitespace runs go on the hidden channel.
 */
public class Charlie2YicesLexer extends SimpleLexer
{
	/**
	 * The token types of Charlie2YicesParser. SPACE (15), LETTER (17), DIGIT (18) and ALPHA (19)
	 * are only parts of other tokens and are never emitted.
	 */
	public static final int	MINIMAL	= 4;
	public static final int	SEMIPOS	= 5;
	public static final int	PLACE	= 6;
	public static final int	INVAR	= 7;
	public static final int	EQ		= 8;
	public static final int	INTEGER	= 9;
	public static final int	COMMA	= 10;
	public static final int	PIPE	= 11;
	public static final int	DOT		= 12;
	public static final int	IDENT	= 13;
	public static final int	COLON	= 14;
	public static final int	WHITE	= 16;


	public Charlie2YicesLexer(CharStream input)
	{
		super(input);
	}


	/**
	 * Matches one token. The first character decides, and a word is a keyword only as a whole
	 * ("places" is an identifier). Any other character is reported and skipped.
	 */
	@Override
	public void mTokens() throws RecognitionException
	{
		final int c = this.input.LA(1);
		switch (c)
		{
			case '=': this.take(EQ, 1); return;
			case ',': this.take(COMMA, 1); return;
			case '|': this.take(PIPE, 1); return;
			case '.': this.take(DOT, 1); return;
			case ':': this.take(COLON, 1); return;
			case ' ': case '\t': case '\r': case '\n': this.white(WHITE); return;
		}
		if (c >= '0' && c <= '9')
		{
			// INTEGER : DIGIT+ ;
			this.digits();
			this.state.type = INTEGER;
			return;
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
		{
			// IDENT : LETTER ALPHA* ; keywords win when the whole word is one
			while (isAlpha(this.input.LA(1)))
				this.input.consume();
			switch (this.getText())
			{
				case "minimal": this.state.type = MINIMAL; break;
				case "semipositive": this.state.type = SEMIPOS; break;
				case "place": this.state.type = PLACE; break;
				case "invariants": this.state.type = INVAR; break;
				default: this.state.type = IDENT;
			}
			return;
		}
		throw new NoViableAltException("", 0, 0, this.input);
	}
}
