// Stand-in for ujf.verimag.bip.Core.Behaviors.State of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import java.util.List;

/**
 * A place of a Petri net. Incoming and outgoing transitions are read from the owning net.
 */
public interface State extends NamedElement {
	List<Transition> getIncoming();
	List<Transition> getOutgoing();
}
