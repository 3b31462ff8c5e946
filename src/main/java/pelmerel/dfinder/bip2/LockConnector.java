/*
 * Builds lock constraints for a connector's interactions. For each port transition from location o
 * to location d, it adds "d implies (forward predicate of the interaction) or o". getImplication
 * conjoins these constraints over all interactions. The forward predicate comes from
 * getForwardPredicateForInteraction, which ORs each port's backward predicate from its atom type.
 * Location and predicate expressions are moved into each component's variables through adj.
 * Sub-connectors add nothing: they give true, false or empty results.
 */
package pelmerel.dfinder.bip2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.Part;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DTransition;

public class LockConnector extends VerificationConnector {
	protected int increment;

	/**
	 * Filled lazily by getComponents and keyed by component name; null means it has not been built
	 * yet.
	 */
	private Map<String, DComponent> involvedComps;
	/**
	 * Holds the first forward predicate computed; once it is set,
	 * getForwardPredicateForInteraction returns it whatever interaction is passed.
	 */
	private Expr fwpred = null;

	public LockConnector(Connector conn, LockModel lockModel, VarContext parent) {
		super(conn, lockModel, parent);
		increment = -1;
		involvedComps = null;
	}

	/**
	 * A sub-connector returns true, so it adds no constraint. When negVarList is not null, each
	 * destination location expression is added to it while the implications are built.
	 */
	public Expr getImplication(Set<Expr> negVarList) {
		Config.getConfig().startTimer("conn.getImplication");
		Expr trapformula = BDDExpr.getTrue(vc());
		if (isSubConnector()) {
			// Stops the timer before the early return so each startTimer stays paired with a
			// stopTimer.
			Config.getConfig().stopTimer();
			return trapformula;
		}

		Set<DConnector.DInteraction> ias = getInteractions();
		for (DConnector.DInteraction ia : ias) {
			trapformula = trapformula.and(getImplicationForInteraction(ia.ports(), negVarList));
		}
		Config.getConfig().stopTimer();
		return trapformula;
	}

	private Expr getImplicationForInteraction(Set<InnerPortReference> interaction, Set<Expr> negVarList) {
		Expr implication = BDDExpr.getTrue(vc());

		if (isSubConnector()) {
			return implication;
		}

		Expr predicate = getForwardPredicateForInteraction(interaction);

		System.out.println("predicate = " + predicate.pP());

		// Example: port p of component C has transitions a->b and c->b. This gives C_b => (pred or
		// C_a) and C_b => (pred or C_c), both ANDed into the implication.
		for (InnerPortReference innerPortRef : interaction) {
			Port port = innerPortRef.getTargetPort();
			DComponent dcomp = ((LockModel) model).getComponent(innerPortRef.getTargetInstance().getTargetPart());

			List<DTransition> transList = dcomp.atype().getTransitions(port);
			for (DTransition trans : transList) {
				// adj rewrites the atom type's location expression into this component instance's
				// variables.
				Expr rightSideImpl = predicate.or(dcomp.adj(trans.getOrigin().asExpression()));
				System.out.println("right side = " + rightSideImpl.pP());
				System.out.println("left side = " + dcomp.getName() + "_" + trans.getDestination().asExpression().pP());
				implication = implication.and(dcomp.adj(trans.getDestination().asExpression()).impl(rightSideImpl));
				System.out.println("lock implication = " + implication.pospP());
				if (negVarList != null) {
					negVarList.add(dcomp.adj(trans.getDestination().asExpression()));
				}
			}
		}
		return implication;
	}

	public Expr getForwardPredicateForInteraction(Set<InnerPortReference> interaction) {
		if (fwpred != null) {
			return fwpred;
		}
		// Starts from false, so an interaction with no ports gives the predicate false.
		Expr predicate = BDDExpr.getFalse(vc());

		if (isSubConnector()) {
			return predicate;
		}

		for (InnerPortReference portref : interaction) {
			DComponent dcomp = ((LockModel) model).getComponent(portref.getTargetInstance().getTargetPart());

			// The cast requires the target component's type to be a DAtomType.
			DAtomType aCompType = (DAtomType) dcomp.atype();
			predicate = predicate.or(dcomp.adj(aCompType.getBackwardPredicateForPort(portref.getTargetPort())));
		}
		fwpred = predicate;
		return predicate;
	}

	/**
	 * Walks every port of every interaction once and keeps one entry per component name; later
	 * calls return the cached map.
	 */
	public Map<String, DComponent> getComponents() {
		if (involvedComps == null) {
			involvedComps = new HashMap<String, DComponent>();

			if (isSubConnector()) {
				return involvedComps;
			}

			Set<DConnector.DInteraction> ias = getInteractions();
			for (DConnector.DInteraction ia : ias) {
				for (InnerPortReference innerPortRef : ia.ports()) {
					DComponent comp = ((LockModel) model)
							.getComponent(innerPortRef.getTargetInstance().getTargetPart());
					involvedComps.put(comp.getName(), comp);
				}
			}
		}

		return involvedComps;
	}

	/**
	 * Collects the origin and destination location of every transition on every port in the
	 * connector's interactions; the HashSet removes duplicates such as shared locations.
	 */
	protected Set<Expr> getInvolvedLocations() {
		HashSet<Expr> involvedLocs = new HashSet<Expr>();

		if (isSubConnector()) {
			return involvedLocs;
		}

		Set<DConnector.DInteraction> ias = getInteractions();
		for (DConnector.DInteraction ia : ias) {
			for (InnerPortReference innerPortRef : ia.ports()) {
				DComponent comp = ((LockModel) model).getComponent(innerPortRef.getTargetInstance().getTargetPart());
				List<DTransition> transList = comp.atype().getTransitions(innerPortRef.getTargetPort());
				for (DTransition trans : transList) {
					involvedLocs.add(comp.adj(trans.getOrigin().asExpression()));
					involvedLocs.add(comp.adj(trans.getDestination().asExpression()));
				}
			}
		}

		return involvedLocs;
	}

	/**
	 * Only ports whose target part is a Component are checked, and other parts are skipped. An
	 * empty port list gives true.
	 */
	protected boolean allIsLoop() {
		List<ActualPortParameter> actlist = conn.getActualPort();

		for (int i = 0; i < actlist.size(); i++) {
			InnerPortReference portref = (InnerPortReference) actlist.get(i);
			Part portcontainer = portref.getTargetInstance().getTargetPart();

			if (portcontainer instanceof Component) {
				if (!isLoop(portref)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when every transition on the port is a self-loop; a port with no transitions also gives
	 * true.
	 */
	private boolean isLoop(InnerPortReference portRef) {
		Port port = portRef.getTargetPort();
		DComponent comp = model.getComponent(portRef.getTargetInstance().getTargetPart());

		List<DTransition> transList = comp.atype().getTransitions(port);

		for (DTransition trans : transList) {
			if (!isLoop(trans)) {
				return false;
			}
		}
		return true;
	}

	private boolean isLoop(DTransition trans) {
		// Compares locations by name only, not by object identity.
		return trans.getDestination().getName().equals(trans.getOrigin().getName());
	}

}
