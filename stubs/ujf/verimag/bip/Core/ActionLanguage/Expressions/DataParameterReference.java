// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.DataParameterReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * Reference to a data parameter.
 */
public interface DataParameterReference extends Expression {
	DataParameter getTargetParameter();
	void setTargetParameter(DataParameter targetParameter);
}
