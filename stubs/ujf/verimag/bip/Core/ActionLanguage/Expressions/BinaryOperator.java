// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

/**
 * Binary operators. The callers switch on getValue(), so the numbers are fixed (3 and 4 are rejected by them).
 */
public enum BinaryOperator {
	ADDITION(0, "+"),
	SUBSTRACTION(1, "-"),
	MULTIPLICATION(2, "*"),
	DIVISION(3, "/"),
	MODULUS(4, "%"),
	EQUALITY(5, "=="),
	INEQUALITY(6, "!="),
	LESS_THAN(7, "<"),
	GREATER_THAN(8, ">"),
	LESS_THAN_OR_EQUAL(9, "<="),
	GREATER_THAN_OR_EQUAL(10, ">="),
	LOGICAL_OR(11, "||"),
	LOGICAL_AND(12, "&&");

	private final int value;
	private final String literal;

	private BinaryOperator(int value, String literal) {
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
