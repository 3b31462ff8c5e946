// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

/**
 * Unary operators. The callers switch on getValue(): NEGATIVE is 1, LOGICAL_NOT is 2.
 */
public enum UnaryOperator {
	POSITIVE(0, "+"),
	NEGATIVE(1, "-"),
	LOGICAL_NOT(2, "!"),
	INCREMENT(3, "++"),
	DECREMENT(4, "--");

	private final int value;
	private final String literal;

	private UnaryOperator(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	/** the operator as written in BIP2 text */
	public String getLiteral() {
		return literal;
	}
}
