// Stand-in for ujf.verimag.bip.Core.Behaviors.DefinitionBinding of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * Binds an exported port to a port definition.
 */
public interface DefinitionBinding {
	PortDefinition getDefinition();
	void setDefinition(PortDefinition definition);
}
