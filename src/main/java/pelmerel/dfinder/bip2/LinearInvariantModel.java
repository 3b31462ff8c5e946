/*
 * Supplies the linear-invariant classes to the model builder and computes reachable states from
 * the root's compound type. The factory overrides register each element once in compCache or
 * connCache. The three reachability methods differ: one follows whole-set images of the global
 * transition relation, one iterates a fixpoint, and one explores per-interaction successors
 * through getNextStates, then ORs the states found.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;

public class LinearInvariantModel extends VerificationModel {

	public LinearInvariantModel(String filename) {
		super(filename);
	}

	@Override
	protected Class<?> basecompound() {
		return LinearInvariantCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		// A repeated element is rejected with a NullPointerException carrying a message, not
		// replaced.
		if (compCache.containsKey(comp)) {
			throw new NullPointerException("Component already exists !");
		}
		DComponent newcomp = new LinearInvariantComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if (connCache.containsKey(conn)) {
			throw new NullPointerException("connector already initialized!");
		}
		DConnector newconn = new LinearInvariantConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}


	public Expr getCompactReachableStates() {

		Set<Expr> reachableStates = new HashSet<Expr>();
		LinearInvariantComponent root = (LinearInvariantComponent) getRoot();
		Expr transrel = ((LinearInvariantCompoundType) root.type())
				.getTransitionRelation();
		Expr initial = getInitial();
		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);
		// Breadth-first: each post image is queued only when first seen, which relies on Expr
		// equals and hashCode. The set holds images only, so initial joins the result just when
		// some image equals it.
		while (states.size() > 0) {
			Expr current = states.get(0);
			states.remove(0);
			Expr next = transrel.post(current);
			if (!reachableStates.contains(next)) {
				reachableStates.add(next);
				states.add(next);
			}
		}
		Expr reach = BDDExpr.getFalse(root.getVC());
		for (Expr state : reachableStates) {
			reach = reach.or(state);
		}
		return reach;
	}

	public Expr getReachableStatesAG() {

		LinearInvariantComponent root = (LinearInvariantComponent) getRoot();
		Expr transrel = ((LinearInvariantCompoundType) root.type())
				.getTransitionRelation();
		Expr initial = getInitial();
		Expr reachableStates = initial;
		// prev starts as false so the loop runs at least once; it stops when one more post step
		// adds nothing.
		Expr prev = transrel.getFalse();
		while (!prev.equals(reachableStates)) {
			prev = reachableStates;
			reachableStates = reachableStates.or(transrel
					.post(reachableStates));
		}
		return reachableStates;
	}
	
	public Expr getReachableStates() {

		Set<Expr> reachableStates = new HashSet<Expr>();
		LinearInvariantComponent root = (LinearInvariantComponent) getRoot();
		Expr initial = getInitial();
		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);
		// Same queue discipline, but each state may yield one successor per interaction; the count
		// is printed before they are ORed starting from false.
		while (states.size() > 0) {
			Expr current = states.get(0);
			states.remove(0);
			Set<Expr> nexts = ((LinearInvariantCompoundType) root.type())
					.getNextStates(current);
			for (Expr next : nexts) {
				if (!reachableStates.contains(next)) {
					reachableStates.add(next);
					states.add(next);
				}
			}
		}
		System.out.println("Number of reachable states: "
				+ reachableStates.size());
		Expr reach = BDDExpr.getFalse(root.getVC());
		for (Expr state : reachableStates) {
			reach = reach.or(state);
		}

		return reach;
	}
}
