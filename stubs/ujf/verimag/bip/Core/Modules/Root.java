// Stand-in for ujf.verimag.bip.Core.Modules.Root of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Modules;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.CompoundType;

/**
 * The root component of a model (not a Component).
 */
public interface Root extends NamedElement {
	CompoundType getType();
	void setType(CompoundType type);
}
