/*
 * Model that builds model-checking components and connectors, with ModelCheckingCompoundType as
 * the base compound. It computes reachable states by breadth-first search, done symbolically or
 * per interaction, and compares them with the invariant.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Interactions.Connector;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;

public class ModelCheckingModel extends VerificationModel {

	public ModelCheckingModel(String filename) {
		super(filename);
	}

	protected Class<?> basecompound() {
		return ModelCheckingCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		if (compCache.containsKey(comp)) {
			throw new NullPointerException("Component already exists !");
		}
		DComponent newcomp = new ModelCheckingComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if (connCache.containsKey(conn)) {
			throw new NullPointerException("connector already initialized!");
		}
		DConnector newconn = new ModelCheckingConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}

	/**
	 * Prints three path counts: states allowed by the invariant, reachable states, and states the
	 * invariant allows that are not reachable.
	 */
	public void getDiff() {
		Config.getConfig().startTimer("computing inv", true);
		Expr inv = getInvariant();
		System.out.println("number of approximated states = " + (long) inv.pathCount());
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("computing reachable states", true);
		Expr reach = getCompactReachableStates();
		Config.getConfig().stopTimer();
		System.out.println("number of reachable states = " + (long) reach.pathCount());
		Expr diff = inv.and(reach.not());
		System.out.println("number of unreachable states = " + (long) diff.pathCount());
	}

	/**
	 * Symbolic breadth-first search over the root's whole transition relation. Each queued set of
	 * states is replaced by its image under post. An image is queued only if ORing it in changes
	 * the reachable set; for example, if init OR next equals init, next is dropped. The loop ends
	 * once no image adds states.
	 */
	public Expr getCompactReachableStates() {

		ModelCheckingComponent root = (ModelCheckingComponent) getRoot();
		Expr transrel = ((ModelCheckingCompoundType) root.type()).getTransitionRelation();
		Expr reachableStates = transrel.getFalse();
		Expr initial = getInitial();
		reachableStates = reachableStates.or(initial);

		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);

		while (states.size() > 0) {
			// The list works as a FIFO queue: the oldest frontier is taken from index 0.
			Expr current = states.get(0);
			states.remove(0);
			Expr next = transrel.post(current);
			Expr tmp = reachableStates.or(next);
			if (!reachableStates.equals(tmp)) {
				reachableStates = tmp;
				states.add(next);
			}
		}
		return reachableStates;
	}

	/**
	 * Explores successors one interaction at a time through getNextStates. Each distinct successor
	 * expression is stored and queued only once, using equals and hashCode. All states are finally
	 * ORed into one BDD starting from false.
	 */
	public Expr getReachableStates() {

		Set<Expr> reachableStates = new HashSet<Expr>();

		ModelCheckingComponent root = (ModelCheckingComponent) getRoot();
		Expr initial = getInitial();
		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);
		reachableStates.add(initial);

		while (states.size() > 0) {
			Expr current = states.get(0);
			states.remove(0);
			Set<Expr> nexts = ((ModelCheckingCompoundType) root.type()).getNextStates(current);

			for (Expr next : nexts) {
				if (!reachableStates.contains(next)) {
					reachableStates.add(next);
					states.add(next);
				}
			}
		}

		System.out.println("Number of reachable states: " + reachableStates.size());

		Expr reach = BDDExpr.getFalse(root.getVC());
		for (Expr state : reachableStates) {
			reach = reach.or(state);
		}
		return reach;
	}


}
