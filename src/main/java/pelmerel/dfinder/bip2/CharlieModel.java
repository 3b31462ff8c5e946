/*
 * Makes the model build Charlie-specific components and connectors, each cached by its model
 * element, and makes compound types CharlieCompoundType. Registering the same element twice throws
 * a NullPointerException.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;

public class CharlieModel extends VerificationModel {

	public CharlieModel(String filename) {
		super(filename);
		
	}

	@Override
	protected Class<?> basecompound() {
		return  CharlieCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		if(compCache.containsKey(comp))
			throw new NullPointerException("Component already exists !");
		DComponent newcomp = new CharlieComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if(connCache.containsKey(conn))
			throw new NullPointerException("connector already initialized!");
		DConnector newconn = new CharlieConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}
	
	 
}
