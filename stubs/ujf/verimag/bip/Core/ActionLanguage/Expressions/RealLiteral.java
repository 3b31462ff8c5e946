// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * A real constant, kept as text.
 */
public interface RealLiteral extends Expression {
	String getRValue();
	void setRValue(String rValue);
}
