// Stand-in for ujf.verimag.bip.Core.PortExpressions.ACFusion of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.PortExpressions;

import java.util.List;

/**
 * A rendezvous of port expressions ([ p1 p2 ]).
 */
public interface ACFusion extends PortExpression {
	List<PortExpression> getOperand();
}
