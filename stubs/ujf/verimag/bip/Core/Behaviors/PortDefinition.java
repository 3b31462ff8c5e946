// Stand-in for ujf.verimag.bip.Core.Behaviors.PortDefinition of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A port definition of an atom type.
 */
public interface PortDefinition extends NamedElement {
	PortType getType();
	void setType(PortType type);
}
