// Stand-in for ujf.verimag.bip.Core.Interactions.PortParameter of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Behaviors.PortType;

/**
 * A port parameter of a connector type.
 */
public interface PortParameter extends NamedElement {
	PortType getType();
	void setType(PortType type);
}
