/*
 * Compound type that turns interactions into transition relations and computes successor states.
 */
package pelmerel.dfinder.bip2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class ModelCheckingCompoundType extends VerificationCompoundType {

	private List<DConnector.DInteraction> interactions = null;
	private List<Expr> translist = null;

	public ModelCheckingCompoundType(ComponentType type, ModelStructure dModel) {
		super(type, dModel);
	}

	/**
	 * Sets the II_TESTCASE configuration flag to "true" before delegating; the flag stays set
	 * after the call returns.
	 */
	protected Expr computeII(String method) throws IOException {
		Config.getConfig().setString("II_TESTCASE", "true");

		return super.computeII(method);
	}

	@Override
	public Expr getTransitionRelation() {
		return super.getTransitionRelation();
	}


	/**
	 * On the first call, builds one transition relation per interaction and caches it with the
	 * interaction list. Each call then applies post to current and keeps only successors that are
	 * not false.
	 */
	public Set<Expr> getNextStates(Expr current) {
		Set<Expr> nexts = new HashSet<Expr>();

		if (interactions == null) {
			Config.getConfig().startTimer("computing transition relation", true);
			interactions = getInteractions();
			translist = new ArrayList<Expr>();
			for (DConnector.DInteraction interaction : interactions) {
				Expr trans = getTransitionRelation(interaction);
				translist.add(trans);
			}

			Config.getConfig().stopTimer();
		}

		for (Expr trans : translist) {
			Expr next = trans.post(current);
			if (!next.isFalse()) {
				nexts.add(next);
			}
		}
		return nexts;
	}

	/**
	 * The interaction expression ANDed with each component's transition relation. EMF expressions
	 * are used when the model has integer variables. Each component must be a
	 * LinearInvariantComponent.
	 */
	protected Expr getTransitionRelation(DConnector.DInteraction interaction) {
		Expr transrel;
		if (model.hasIntVariables())
			transrel = EMFExpr.getTrue(vc());
		else
			transrel = BDDExpr.getTrue(vc());

		transrel = transrel.and(getInteractionExpression(interaction));

		for (DComponent comp : getComponents()) {
			transrel.andWith(((LinearInvariantComponent) comp).getTransitionRelation());
			cf.progressStep();
		}

		return transrel;
	}

	public Expr getInteractionExpression(DConnector.DInteraction interaction) {
		Expr intrexprs;
		if (model.hasIntVariables())
			intrexprs = EMFExpr.getFalse(vc());
		else
			intrexprs = BDDExpr.getFalse(vc());
		List<Expr> allports = new ArrayList<Expr>();
		Expr allportexpr = BDDExpr.getTrue(vc());
		for (DComponent comp : getComponents()) {
			List<Expr> cports = comp.getPorts();
			allports.addAll(cports);

			for (Expr exp : cports) {
				allportexpr.andWith(exp.not());
			}
		}

		Expr portpred = interaction.getPortPredicate();
		// Existentially quantifying away the interaction's own port variables leaves the negation
		// of every other port. For example, with ports p, q, r and interaction p and q, this gives
		// not r, so portpred becomes p and q and not r.
		portpred.andWith(((BDDExpr) allportexpr).exist(portpred));

		// A guard that is trivially true is left out of the conjunction.
		if (!interaction.getGuard().isTrue()) {
			intrexprs = intrexprs.or(interaction.getGuard().and(portpred));
		} else {
			intrexprs = intrexprs.or(portpred);
		}
		return intrexprs;
	}

}
