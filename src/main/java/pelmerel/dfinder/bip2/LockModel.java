/*
 * Model factory that builds LockComponent and LockConnector instances and uses LockCompoundType as
 * the base compound. Each element is built at most once: asking again for a cached element throws
 * NullPointerException rather than replacing it.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;

public class LockModel extends VerificationModel {


	public LockModel(String filename) {
		super(filename);
	}
	
	protected Class<?> basecompound() {
		return LockCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		if (compCache.containsKey(comp)) {
			throw new NullPointerException("Component already exists !");
		}
		DComponent newcomp = new LockComponent(comp, this, parent);
		compCache.put(comp,newcomp);
	}
	
	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if (connCache.containsKey(conn)) {
			throw new NullPointerException("connector already initialized!");
		}
		DConnector newconn = new LockConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}

}
