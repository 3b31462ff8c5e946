/*
 * Builds the model view of a flat compound type. Each atomic subcomponent becomes a model
 * component whose first state variable is adjoined to the compound's own VarContext. Connectors
 * are created only after all components exist. Any non-atomic subcomponent stops the process, so
 * hierarchical models must be flattened first.
 */
package pelmerel.dfinder.bip2;

import java.util.List;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DCompoundType;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class DefaultCompoundType extends DCompoundType
{
	private CompoundType ct;
	private VarContext vc;

	public DefaultCompoundType(ComponentType ct, ModelStructure modelStructure)
	{
		super(modelStructure);
		this.ct = (CompoundType) ct;
		vc = new VarContext("", null);
		init();
	}

	@Override
	public CompoundType ct()
	{
		return ct;
	}

	@Override
	public VarContext vc()
	{
		return vc;
	}

	@Override
	public String getName()
	{
		return ct().getName();
	}

	@Override
	protected List<DataParameter> getDataParameter()
	{
		return ct().getDataParameter();
	}

	private void init()
	{
		for (Component comp : ct().getSubcomponent())
		{
			if (comp.getType() instanceof AtomType)
			{
				mkComponent(comp);
				DComponent component = model.getComponent(comp);
				// With the collectedports option set, the instance's context gets a localize map
				// built from its atom type's context.
				if (Config.getConfig().getBool("collectedports"))
					component.getVC().buildNonstateLocalizeMap(component.type().vc());
				// get(0) requires every atom instance to have at least one state variable.
				vc().adj(component.getStateVars().get(0));
			}
			else
			{
				Config.getConfig().warn("Model must not be hierarchical.  Flattening required");
				System.exit(1);
			}
		}
		for (Connector conn : ct().getConnector())
			mkConnector(conn);
	}
}
