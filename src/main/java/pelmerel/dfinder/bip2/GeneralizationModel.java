/*
 * Factory overrides that make the model build GeneralizationComponent and GeneralizationConnector
 * objects, each cached under its source element.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DModel;

public class GeneralizationModel extends DModel
{
	public GeneralizationModel(String filename)
	{
		super(filename);
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent)
	{
		// Creating the same element twice is refused with a NullPointerException rather than
		// replacing the cached entry, and connectors are checked the same way.
		if (compCache.containsKey(comp))
			throw new NullPointerException("Component already exists !");
		DComponent newcomp = new GeneralizationComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent)
	{
		if (connCache.containsKey(conn))
			throw new NullPointerException("connector already initialized!");
		DConnector newconn = new GeneralizationConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}
}
