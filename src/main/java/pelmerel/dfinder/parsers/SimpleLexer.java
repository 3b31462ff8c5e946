package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;

/**
 * What the hand-written lexers of this package share: fixed tokens, digit runs, numbers,
 * whitespace and "#" comments (both on the hidden channel), and the ALPHA characters of
 * identifiers.
 */
abstract class SimpleLexer extends Lexer
{
	SimpleLexer(CharStream input)
	{
		super(input);
	}


	/** Consumes n characters as one token of the given type. */
	protected void take(int type, int n)
	{
		for (int i = 0; i < n; i++)
			this.input.consume();
		this.state.type = type;
	}


	/** Consumes DIGIT* . */
	protected void digits()
	{
		while (this.input.LA(1) >= '0' && this.input.LA(1) <= '9')
			this.input.consume();
	}


	/** WHITE : (' '|'\t'|'\r'|'\n')+ ; sent on the hidden channel */
	protected void white(int type)
	{
		while (this.input.LA(1) == ' ' || this.input.LA(1) == '\t' || this.input.LA(1) == '\r' || this.input.LA(1) == '\n')
			this.input.consume();
		this.state.type = type;
		this.state.channel = HIDDEN;
	}


	/** COMMENT : '#' ~('\n'|'\r')* ; sent on the hidden channel */
	protected void comment(int type)
	{
		while (this.input.LA(1) != '\n' && this.input.LA(1) != '\r' && this.input.LA(1) != CharStream.EOF)
			this.input.consume();
		this.state.type = type;
		this.state.channel = HIDDEN;
	}

	/**
	 * INTEGER : DIGIT+ ; MULTIPLE : DIGIT+ (LETTER|'_') ALPHA* ; and, where real is a token type
	 * (not -1), REAL : DIGIT+ '.' DIGIT+ ;
	 */
	protected void number(int integer, int multiple, int real)
	{
		this.digits();
		this.state.type = integer;
		if (isAlpha(this.input.LA(1)))
		{
			while (isAlpha(this.input.LA(1)))
				this.input.consume();
			this.state.type = multiple;
		}
		else if (real != -1 && this.input.LA(1) == '.' && this.input.LA(2) >= '0' && this.input.LA(2) <= '9')
		{
			this.input.consume();
			this.digits();
			this.state.type = real;
		}
	}


	/** ALPHA : LETTER | DIGIT | '_' ; */
	protected static boolean isAlpha(int c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
	}
}
