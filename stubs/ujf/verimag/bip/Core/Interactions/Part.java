// Stand-in for ujf.verimag.bip.Core.Interactions.Part of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

/**
 * A part of a compound type (component or connector).
 */
public interface Part extends NamedElement {
}
