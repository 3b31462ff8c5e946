/*
 * Static pass-throughs that give callers elsewhere access to BDD factories, raw BDDs, variable
 * lists, EMF copies and Yices calls of this package.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.Collection;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDFactory;

import ujf.verimag.bip.Core.Behaviors.Expression;

public class TestAccess {
	public static Expression copy(EMFExprHandler eh, Expression expr) {
		return EMFExprHandler.copy(expr);
	}

	public static Collection<Integer> getVariables(BDDExprHandler bh, BDD bdd) {
		return BDDExprHandler.getVariables(bdd);
	}

	public static BDDFactory getBDDFactory(VarContext vc) {
		return vc.getBH().getFactory();
	}

	/**
	 * Works only for a BDDExpr; any other Expr makes the cast throw ClassCastException.
	 */
	public static BDD getBdd(Expr b) {
		return ((BDDExpr) b).getBdd();
	}

	public static BDDFactory getBDDFactory(BDDExprHandler bddh) {
		return bddh.getFactory();
	}
	public static String executeYicesByFile(String yicesFName) {
		return YicesWrapper.executeYicesByFile(yicesFName);
	}

	public static Expression parseResult(String result, VarContext vc) {
		// Always passes null as parseResult's second argument.
		return YicesWrapper.parseResult(result, null, vc);
	}

}
