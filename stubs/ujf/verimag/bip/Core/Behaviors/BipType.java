// Stand-in for ujf.verimag.bip.Core.Behaviors.BipType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import ujf.verimag.bip.Core.Modules.Module;

/**
 * A type declared in a module (atom, compound, connector or port type).
 */
public interface BipType extends NamedElement {
	Module getModule();
}
