// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Actions.ActionsFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface ActionsFactory {
	ActionsFactory eINSTANCE = FactoryImpl.INSTANCE;
	AssignmentAction createAssignmentAction();
	CompositeAction createCompositeAction();
	IfAction createIfAction();
}
