// Stand-in for ujf.verimag.bip.Core.Behaviors.Transition of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import java.util.List;

/**
 * A transition: one origin, one destination, a triggering port, an optional guard and action.
 */
public interface Transition {
	List<State> getOrigin();
	List<State> getDestination();
	PortDefinitionReference getTrigger();
	void setTrigger(PortDefinitionReference trigger);
	Expression getGuard();
	void setGuard(Expression guard);
	Action getAction();
	void setAction(Action action);
}
