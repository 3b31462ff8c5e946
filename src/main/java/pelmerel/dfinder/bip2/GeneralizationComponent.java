/*
 * Component variant for the generalization model; it adds nothing and passes element, model and
 * parent context straight to DComponent.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DModel;

public class GeneralizationComponent extends DComponent
{
	public GeneralizationComponent(NamedElement comp, DModel dModel, VarContext parent)
	{
		super(comp, dModel, parent);
	}
}
