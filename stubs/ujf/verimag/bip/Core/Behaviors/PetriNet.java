// Stand-in for ujf.verimag.bip.Core.Behaviors.PetriNet of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import java.util.List;

/**
 * Places, initial places, transitions and the initial action of an atom type.
 */
public interface PetriNet extends Behavior {
	List<State> getState();
	List<State> getInitialState();
	List<Transition> getTransition();
	Action getInitialization();
	void setInitialization(Action initialization);
}
