// Stand-in for ujf.verimag.bip.Core.Behaviors.PortDefinitionReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * Reference to a port definition, the trigger of a transition.
 */
public interface PortDefinitionReference {
	PortDefinition getTarget();
	void setTarget(PortDefinition target);
}
