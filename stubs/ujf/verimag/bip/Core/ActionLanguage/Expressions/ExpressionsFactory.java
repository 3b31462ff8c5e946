// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.ExpressionsFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface ExpressionsFactory {
	ExpressionsFactory eINSTANCE = FactoryImpl.INSTANCE;
	BinaryExpression createBinaryExpression();
	UnaryExpression createUnaryExpression();
	BooleanLiteral createBooleanLiteral();
	IntegerLiteral createIntegerLiteral();
	RealLiteral createRealLiteral();
	StringLiteral createStringLiteral();
	VariableReference createVariableReference();
	DataParameterReference createDataParameterReference();
	FunctionCallExpression createFunctionCallExpression();
}
