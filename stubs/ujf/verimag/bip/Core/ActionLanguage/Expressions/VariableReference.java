// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.Variable;

/**
 * Reference to a variable.
 */
public interface VariableReference extends Expression {
	Variable getTargetVariable();
	void setTargetVariable(Variable targetVariable);
}
