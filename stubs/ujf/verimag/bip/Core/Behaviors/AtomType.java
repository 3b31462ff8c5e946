// Stand-in for ujf.verimag.bip.Core.Behaviors.AtomType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import java.util.List;

/**
 * An atomic type: its variables, port definitions and Petri net behaviour.
 */
public interface AtomType extends ComponentType {
	Behavior getBehavior();
	void setBehavior(Behavior behavior);
	List<Variable> getVariable();
	List<PortDefinition> getPortDefinition();
}
