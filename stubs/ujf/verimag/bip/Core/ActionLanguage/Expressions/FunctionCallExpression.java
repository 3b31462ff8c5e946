// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.FunctionCallExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * A function call.
 */
public interface FunctionCallExpression extends Expression {
	String getFunctionName();
	void setFunctionName(String functionName);
	List<Expression> getActualData();
}
