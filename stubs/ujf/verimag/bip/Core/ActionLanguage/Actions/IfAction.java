// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Actions.IfAction of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * if (condition) then ifCase else elseCase; elseCase may be null.
 */
public interface IfAction extends Action {
	Expression getCondition();
	void setCondition(Expression condition);
	Action getIfCase();
	void setIfCase(Action ifCase);
	Action getElseCase();
	void setElseCase(Action elseCase);
}
