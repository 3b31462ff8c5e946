// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * true or false.
 */
public interface BooleanLiteral extends Expression {
	boolean isBValue();
	void setBValue(boolean bValue);
}
