/*
 * Compound type that computes its interaction invariant by positive mapping over BBCs, then stops
 * the program after printing it.
 */
package pelmerel.dfinder.bip2;

import java.io.IOException;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class LockCompoundType extends VerificationCompoundType {
	public LockCompoundType(final ComponentType type, final ModelStructure dModel) {
		super(type, dModel);
	}


	@Override
	protected Expr computeII(final String method) throws IOException {
		Config.getConfig().setString("II_TESTCASE", "true");
		final Expr ii = super.computeII(method);
		// System.exit(0) ends the JVM here, so callers never receive ii and the return is not
		// reached.
		System.out.println("ii = " + ii.pP());
		System.exit(0);
		return ii;
	}

	/**
	 * Builds the BBCs, rules out every component's initial states, maps positively over all state
	 * variables and takes the dual; with initial states a0 and b0 the init term is not a0 and not
	 * b0.
	 */
	@Override
	protected Expr computeIIByPositiveMapping() {

		Config.getConfig().startTimer("generate BBCs", true);
		Expr bbc = computeBBCs(-1, null);
		System.out.println("bbc before adding init = " + bbc.pP());
		Config.getConfig().progressMsg("add init");
		Expr init = BDDExpr.getTrue(vc());
		for (final DComponent comp : getComponents()) {
			for (final Expr state : comp.initialStates()) {
				init = init.and(state.not());
			}
		}
		bbc = bbc.and(init);
		System.out.println("bbc = " + bbc.pP());
		
		final Set<Expr> exprs = getStateVars(null);
		Config.getConfig().progressMsg("positive mapping");
		bbc = postiveMapping(bbc, exprs, null);

		Config.getConfig().progressMsg("dual operation");
		bbc = bbc.dual();
		Config.getConfig().stopTimer();
		return bbc;
	}

	

}
