/*
 * Builds an implication formula for one connector over the states of the components its
 * interactions join. For each port transition, being in the origin state implies either the
 * destination state or the interaction's forward predicate. Sub-connectors contribute true to
 * conjunctions and false to disjunctions, so they drop out.
 */
package pelmerel.dfinder.bip2;

import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.AbstractAtomType;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DTransition;

public class GeneralizationConnector extends DConnector
{
	private Expr fwpred = null;

	public GeneralizationConnector(Connector conn, GeneralizationModel dModel, VarContext parent)
	{
		super(conn, dModel, parent);
	}

	/**
	 * Conjoins the per-interaction implications over all interactions, and the timer is stopped on
	 * both return paths. A non-null negVarList also collects every origin-state expression met.
	 */
	public Expr getImplication(Set<Expr> negVarList)
	{
		Config.getConfig().startTimer("conn.getImplication");
		Expr trapformula = BDDExpr.getTrue(vc());
		if (isSubConnector())
		{
			Config.getConfig().stopTimer();
			return trapformula;
		}

		Set<DInteraction> ias = getInteractions();
		for (DInteraction ia : ias)
			trapformula = trapformula.and(getImplicationForInteraction(ia.ports(), negVarList));

		Config.getConfig().stopTimer();
		return trapformula;
	}

	private Expr getImplicationForInteraction(Set<InnerPortReference> interaction, Set<Expr> negVarList)
	{
		Expr implication = BDDExpr.getTrue(vc());
		if (isSubConnector())
			return implication;

		Expr predicate = getForwardPredicateForInteraction(interaction);

		for (InnerPortReference innerPortRef : interaction)
		{
			Port port = innerPortRef.getTargetPort();
			DComponent dcomp = ((VerificationModel) model).getComponent(innerPortRef.getTargetInstance().getTargetPart());
			List<DTransition> transList = dcomp.atype().getTransitions(port);

			for (DTransition trans : transList)
			{
				// For a transition of component A from s1 to s2 on this port, the clause is A.s1
				// => (fwd or A.s2), with each state adjusted into A's context.
				Expr rightSideImpl = predicate.or(dcomp.adj(trans.getDestination().asExpression()));
				implication = implication.and(dcomp.adj(trans.getOrigin().asExpression()).impl(rightSideImpl));
				if (negVarList != null)
					negVarList.add(dcomp.adj(trans.getOrigin().asExpression()));
			}
		}

		return implication;
	}

	/**
	 * Disjunction of each port's forward predicate, so ports p of A and q of B give fwdA(p) or
	 * fwdB(q); each component type must be an AbstractAtomType. The result is stored in fwpred and
	 * returned directly by later calls.
	 */
	public Expr getForwardPredicateForInteraction(Set<InnerPortReference> interaction)
	{
		if (fwpred != null)
			return fwpred;

		Expr predicate = BDDExpr.getFalse(vc());
		if (isSubConnector())
			return predicate;

		for (InnerPortReference portref : interaction)
		{
			DComponent dcomp = ((VerificationModel) model).getComponent(portref.getTargetInstance().getTargetPart());
			AbstractAtomType aCompType = (AbstractAtomType) dcomp.atype();
			predicate = predicate.or(dcomp.adj(aCompType.getForwardPredicateForPort(portref.getTargetPort())));
		}
		fwpred = predicate;
		return predicate;
	}
}
