// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * An integer constant.
 */
public interface IntegerLiteral extends Expression {
	int getIValue();
	void setIValue(int iValue);
}
