// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * operator operand.
 */
public interface UnaryExpression extends Expression {
	UnaryOperator getOperator();
	void setOperator(UnaryOperator operator);
	Expression getOperand();
	void setOperand(Expression operand);
	boolean isPostfix();
	void setPostfix(boolean postfix);
}
