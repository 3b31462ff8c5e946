// Stand-in for ujf.verimag.bip.Core.Behaviors.NamedElement of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * An element of the model that has a name.
 */
public interface NamedElement {
	String getName();
	void setName(String name);
}
