// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * left operator right.
 */
public interface BinaryExpression extends Expression {
	BinaryOperator getOperator();
	void setOperator(BinaryOperator operator);
	Expression getLeftOperand();
	void setLeftOperand(Expression leftOperand);
	Expression getRightOperand();
	void setRightOperand(Expression rightOperand);
}
