// Stand-in for ujf.verimag.bip.Core.Interactions.PortParameterReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.PortExpressions.PortExpression;

/**
 * Reference to a port parameter inside a define expression.
 */
public interface PortParameterReference extends PortExpression {
	PortParameter getTarget();
	void setTarget(PortParameter target);
}
