// Stand-in for ujf.verimag.bip.Core.Interactions.ConnectorType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.PortExpressions.PortExpression;

/**
 * A connector type: port parameters and the define expression.
 */
public interface ConnectorType extends BipType {
	List<PortParameter> getPortParameter();
	PortExpression getDefinition();
	void setDefinition(PortExpression definition);
}
