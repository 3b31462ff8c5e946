// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * A string constant.
 */
public interface StringLiteral extends Expression {
	String getSValue();
	void setSValue(String sValue);
}
