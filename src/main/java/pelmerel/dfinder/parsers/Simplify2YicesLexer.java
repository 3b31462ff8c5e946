/*
 * Splits characters into tokens: one-character tokens for brackets, plus, minus, star, pipe and
 * equals, runs of digits as INTEGER, a letter followed by letters, digits or underscores as IDENT,
 * and whitespace runs as WHITE. mTokens picks a rule from the first character alone and calls one
 * m-method, which consumes the token's characters and records its type and channel in the shared
 * recognizer state. SPACE, LETTER, DIGIT and ALPHA only consume characters for the rules that call
 * them and set no type themselves. WHITE goes on the hidden channel, so a parser reading a
 * CommonTokenStream does not see it.
 */
package pelmerel.dfinder.parsers;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

public class Simplify2YicesLexer extends Lexer
{
	/**
	 * Values stored in state.type by the token rules; LETTER, DIGIT, ALPHA and SPACE are never
	 * produced as token types, because their rules set no type.
	 */
	public static final int	INTEGER		= 9;
	public static final int	STAR		= 10;
	public static final int	LETTER		= 15;
	public static final int	IDENT		= 6;
	public static final int	PLUS		= 5;
	public static final int	PIPE		= 12;
	public static final int	DIGIT		= 16;
	public static final int	EOF			= -1;
	public static final int	EQ			= 7;
	public static final int	OBRACKET	= 4;
	public static final int	MINUS		= 11;
	public static final int	SPACE		= 13;
	public static final int	ALPHA		= 17;
	public static final int	CBRACKET	= 8;
	public static final int	WHITE		= 14;


	/**
	 * Leaves the lexer without input, so a char stream must be supplied before tokens are
	 * requested.
	 */
	public Simplify2YicesLexer()
	{}


	public Simplify2YicesLexer(CharStream input)
	{
		this(input, new RecognizerSharedState());
	}


	public Simplify2YicesLexer(CharStream input, RecognizerSharedState state)
	{
		super(input, state);
	}


	public String getGrammarFileName()
	{
		return "/Users/jdoe/Developpement/DFinder/DFinder/grammars/Simplify2Yices.g";
	}


	// $ANTLR start "OBRACKET"
	// OBRACKET : '[' ;
	public final void mOBRACKET() throws RecognitionException
	{
		// Each one-character rule has this shape: match the character, then store its type and the
		// default channel in state for nextToken to build the token.
		int _type = Simplify2YicesLexer.OBRACKET;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('[');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "OBRACKET"

	// $ANTLR start "CBRACKET"
	// CBRACKET : ']' ;
	public final void mCBRACKET() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.CBRACKET;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match(']');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "CBRACKET"

	// $ANTLR start "PLUS"
	// PLUS : '+' ;
	public final void mPLUS() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.PLUS;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('+');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "PLUS"

	// $ANTLR start "MINUS"
	// MINUS : '-' ;
	public final void mMINUS() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.MINUS;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('-');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "MINUS"

	// $ANTLR start "STAR"
	// STAR : '*' ;
	public final void mSTAR() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.STAR;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('*');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "STAR"

	// $ANTLR start "PIPE"
	// PIPE : '|' ;
	public final void mPIPE() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.PIPE;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('|');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "PIPE"

	// $ANTLR start "EQ"
	// EQ : '=' ;
	public final void mEQ() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.EQ;
		int _channel = Token.DEFAULT_CHANNEL;
		{
			match('=');
		}

		this.state.type = _type;
		this.state.channel = _channel;
	}


	// $ANTLR end "EQ"

	// $ANTLR start "SPACE"
	// SPACE : '\\n' | '\\r' | ' ' | '\\t' ;
	public final void mSPACE() throws RecognitionException
	{
		// The '\t'..'\n' range covers tab and newline; together with '\r' and space these are the
		// only whitespace characters accepted. WHITE checks the same set before calling this.
		if ((this.input.LA(1) >= '\t' && this.input.LA(1) <= '\n') || this.input.LA(1) == '\r' || this.input.LA(1) == ' ')
		{
			this.input.consume();
		}
		else
		{
			final MismatchedSetException mse = new MismatchedSetException(null, this.input);
			this.recover(mse);
			throw mse;
		}
	}


	// $ANTLR end "SPACE"

	// $ANTLR start "WHITE"
	// WHITE : ( SPACE )+ ; sent on the hidden channel
	public final void mWHITE() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.WHITE;
		int _channel = Token.DEFAULT_CHANNEL;
		// Counts consumed whitespace characters, because the rule requires at least one.
		int cnt1 = 0;
		while (true)
		{
			int alt1 = 2;
			final int LA1_0 = this.input.LA(1);
			if ((LA1_0 >= '\t' && LA1_0 <= '\n') || LA1_0 == '\r' || LA1_0 == ' ')
				alt1 = 1;
			switch (alt1)
			{
				case 1:
				{
					this.mSPACE();
				}
					break;
				default:
					// The hidden channel is set only after at least one character was consumed;
					// with no whitespace ahead EarlyExitException is thrown instead. Example: two
					// spaces and a newline become one WHITE token three characters long.
					if (cnt1 >= 1)
					{
						_channel = HIDDEN;
						this.state.type = _type;
						this.state.channel = _channel;
						return;
					}
					final EarlyExitException eee = new EarlyExitException(1, this.input);
					throw eee;
			}
			cnt1++;
		}
	}


	// $ANTLR end "WHITE"

	// $ANTLR start "LETTER"
	// LETTER : 'A' .. 'Z' | 'a' .. 'z' ;
	public final void mLETTER() throws RecognitionException
	{
		// Used only for the first character of IDENT, so an identifier cannot start with a digit
		// or underscore.
		if ((this.input.LA(1) >= 'A' && this.input.LA(1) <= 'Z') || (this.input.LA(1) >= 'a' && this.input.LA(1) <= 'z'))
		{
			this.input.consume();
		}
		else
		{
			final MismatchedSetException mse = new MismatchedSetException(null, this.input);
			this.recover(mse);
			throw mse;
		}
	}


	// $ANTLR end "LETTER"

	// $ANTLR start "DIGIT"
	// DIGIT : '0' .. '9' ;
	public final void mDIGIT() throws RecognitionException
	{
		// matchRange throws a mismatch exception for any character outside '0'..'9'.
		this.matchRange('0', '9');
	}


	// $ANTLR end "DIGIT"

	// $ANTLR start "ALPHA"
	// ALPHA : 'A' .. 'Z' | 'a' .. 'z' | '0' .. '9' | '_' ;
	public final void mALPHA() throws RecognitionException
	{
		// Accepts digits, letters of both cases and underscore, the characters allowed after an
		// identifier's first letter.
		if ((this.input.LA(1) >= '0' && this.input.LA(1) <= '9') || (this.input.LA(1) >= 'A' && this.input.LA(1) <= 'Z') || this.input.LA(1) == '_' || (this.input.LA(1) >= 'a' && this.input.LA(1) <= 'z'))
		{
			this.input.consume();
		}
		else
		{
			final MismatchedSetException mse = new MismatchedSetException(null, this.input);
			this.recover(mse);
			throw mse;
		}
	}


	// $ANTLR end "ALPHA"

	// $ANTLR start "INTEGER"
	// INTEGER : ( DIGIT )+ ;
	public final void mINTEGER() throws RecognitionException
	{
		final int _type = Simplify2YicesLexer.INTEGER;
		final int _channel = Token.DEFAULT_CHANNEL;
		// Longest match: digits are consumed up to the first non-digit, so "007" is one INTEGER
		// keeping its leading zeros, and "12ab" lexes as INTEGER "12" then IDENT "ab".
		int cnt2 = 0;
		while (true)
		{
			int alt2 = 2;
			final int LA2_0 = this.input.LA(1);
			if ((LA2_0 >= '0' && LA2_0 <= '9'))
				alt2 = 1;
			switch (alt2)
			{
				case 1:
				{
					this.mDIGIT();
				}
					break;
				default:
					if (cnt2 >= 1)
					{
						this.state.type = _type;
						this.state.channel = _channel;
						return;
					}
					final EarlyExitException eee = new EarlyExitException(2, this.input);
					throw eee;
			}
			cnt2++;
		}
	}


	// $ANTLR end "INTEGER"

	// $ANTLR start "IDENT"
	// IDENT : LETTER ( ALPHA )* ;
	public final void mIDENT() throws RecognitionException
	{
		int _type = Simplify2YicesLexer.IDENT;
		int _channel = Token.DEFAULT_CHANNEL;
		// Example: "p1_a" matches LETTER p, then ALPHA for 1, _ and a; the loop has no minimum, so
		// a lone "p" is a valid IDENT.
		this.mLETTER();
		while (true)
		{
			int alt3 = 2;
			final int LA3_0 = this.input.LA(1);
			if ((LA3_0 >= '0' && LA3_0 <= '9') || (LA3_0 >= 'A' && LA3_0 <= 'Z') || LA3_0 == '_' || (LA3_0 >= 'a' && LA3_0 <= 'z'))
				alt3 = 1;
			switch (alt3)
			{
				case 1:
					this.mALPHA();
					break;
				default:
					state.type = _type;
					state.channel = _channel;
					return;
			}
		}
	}


	// $ANTLR end "IDENT"

	@Override
	public void mTokens() throws RecognitionException
	{
		// No two token kinds share a first character, so one character of lookahead is enough; any
		// other character, such as '_', '.', ':' or a non-ASCII letter, throws
		// NoViableAltException. Every case that does not throw overwrites the initial value.
		int alt4 = 10;
		switch (this.input.LA(1))
		{
			case '[':
			{
				alt4 = 1;
			}
				break;
			case ']':
			{
				alt4 = 2;
			}
				break;
			case '+':
			{
				alt4 = 3;
			}
				break;
			case '-':
			{
				alt4 = 4;
			}
				break;
			case '*':
			{
				alt4 = 5;
			}
				break;
			case '|':
			{
				alt4 = 6;
			}
				break;
			case '=':
			{
				alt4 = 7;
			}
				break;
			case '\t':
			case '\n':
			case '\r':
			case ' ':
			{
				alt4 = 8;
			}
				break;
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			{
				alt4 = 9;
			}
				break;
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
			case 'G':
			case 'H':
			case 'I':
			case 'J':
			case 'K':
			case 'L':
			case 'M':
			case 'N':
			case 'O':
			case 'P':
			case 'Q':
			case 'R':
			case 'S':
			case 'T':
			case 'U':
			case 'V':
			case 'W':
			case 'X':
			case 'Y':
			case 'Z':
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
			case 'g':
			case 'h':
			case 'i':
			case 'j':
			case 'k':
			case 'l':
			case 'm':
			case 'n':
			case 'o':
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 't':
			case 'u':
			case 'v':
			case 'w':
			case 'x':
			case 'y':
			case 'z':
			{
				alt4 = 10;
			}
				break;
			default:
				final NoViableAltException nvae = new NoViableAltException("", 4, 0, this.input);
				throw nvae;
		}
		// Runs the chosen rule, which sets state.type; WHITE also moves its token to the hidden
		// channel.
		switch (alt4)
		{
			case 1:
			{
				this.mOBRACKET();
			}
				break;
			case 2:
			{
				this.mCBRACKET();
			}
				break;
			case 3:
			{
				this.mPLUS();
			}
				break;
			case 4:
			{
				this.mMINUS();
			}
				break;
			case 5:
			{
				this.mSTAR();
			}
				break;
			case 6:
			{
				this.mPIPE();
			}
				break;
			case 7:
			{
				this.mEQ();
			}
				break;
			case 8:
			{
				this.mWHITE();
			}
				break;
			case 9:
			{
				this.mINTEGER();
			}
				break;
			case 10:
			{
				this.mIDENT();
			}
				break;
		}
	}
}
