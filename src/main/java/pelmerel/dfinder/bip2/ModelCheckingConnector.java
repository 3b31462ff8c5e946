/*
 * Connector for model checking that only forwards its arguments to VerificationConnector.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.VarContext;

public class ModelCheckingConnector extends VerificationConnector {


	public ModelCheckingConnector(Connector conn, VerificationModel dModel, VarContext parent) {
		super(conn,dModel,parent);
	}
	
	
}
