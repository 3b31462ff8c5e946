/*
 * Model whose only real content is an invariant parsed from the file named by the "yicesfile"
 * configuration key, over its own variable context. Initial states and every other invariant query
 * return true, and the abstraction steps do nothing.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.Model.DModel;

public class YicesModel extends DModel {

	Config config;
	VarContext vc;
	
	Expr invariant;
	
	/**
	 * The filename argument is not passed on; parsing happens once, here, and is timed under
	 * "parse yices".
	 */
	public YicesModel(String filename) {
		vc = new VarContext("ys", null);
		config = Config.getConfig();
		config.startTimer("parse yices", true);
		invariant = new YicesExpr(config.getString("yicesfile"), vc);
		config.stopTimer();
	}

	@Override
	public void makePAbstractions() {	
	}

	@Override
	public void makeAbstractions() {
	}

	@Override
	public boolean isPredAbstr() {
		return false;
	}

	

	@Override
	public Expr getInitial() {
		return EMFExpr.getTrue(vc);
	}
	
	@Override
	public void resetCI(){}
	@Override
	public Expr getCI(){
		return EMFExpr.getTrue(vc);
	}

	@Override
	public Expr getRCI(Expr invar) {
		return EMFExpr.getTrue(vc);
	}
	
	
	@Override
	public void resetII(){}
	@Override
	public Expr getII(){
		return EMFExpr.getTrue(vc);
	}

	@Override
	public Expr getDIS() {
		return EMFExpr.getTrue(vc);
	}
	
	@Override
	public Expr getRDIS(Expr invariant) {
		return EMFExpr.getTrue(vc);
	}
	@Override
	public Expr getInvariant(){
		return invariant;
	}
}
