// Stand-in for ujf.verimag.bip.Core.Interactions.CompoundType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.ComponentType;

/**
 * A compound type: components and connectors.
 */
public interface CompoundType extends ComponentType {
	List<Component> getSubcomponent();
	List<Connector> getConnector();
}
