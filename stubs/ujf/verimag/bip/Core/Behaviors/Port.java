// Stand-in for ujf.verimag.bip.Core.Behaviors.Port of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * An exported port of a component type.
 */
public interface Port extends NamedElement {
	DefinitionBinding getBinding();
	void setBinding(DefinitionBinding binding);
}
