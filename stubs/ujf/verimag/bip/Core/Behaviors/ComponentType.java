// Stand-in for ujf.verimag.bip.Core.Behaviors.ComponentType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import java.util.List;

/**
 * An atom or compound type.
 */
public interface ComponentType extends BipType {
	List<Port> getPort();
	List<DataParameter> getDataParameter();
}
