// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.Action;

/**
 * A sequence of actions ({ a1 a2 }).
 */
public interface CompositeAction extends Action {
	List<Action> getContent();
}
