// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * target = value;
 */
public interface AssignmentAction extends Action {
	Expression getAssignedTarget();
	void setAssignedTarget(Expression assignedTarget);
	Expression getAssignedValue();
	void setAssignedValue(Expression assignedValue);
}
