/*
 * Model factory that builds VerificationComponent and VerificationConnector objects and uses
 * VerificationCompoundType as its compound type. Each mk method caches the new object under its
 * source element.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DModel;

public class VerificationModel extends DModel {

	public VerificationModel(String filename) {
		super(filename);
	}

	@Override
	protected Class<?> basecompound(){
		return VerificationCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		// A second call for the same element throws NullPointerException, so each element is built
		// at most once.
		if(compCache.containsKey(comp)){throw new NullPointerException("Component already exists !");}
		DComponent newcomp = new VerificationComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if(connCache.containsKey(conn)){throw new NullPointerException("connector already initialized!");}
		DConnector newconn = new VerificationConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}

}
