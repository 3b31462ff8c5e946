/*
 * Describes how each interaction of a connector moves component locations and compares that
 * movement against a set of locations. genPnTransitions turns an interaction's ports into every
 * combination of the involved components' transitions, each a map from origin to destination
 * location, and getLocations caches these per interaction on first use. compare counts, for each
 * combination, the set's origins against its destinations, and returns the sign only when all
 * combinations and interactions agree, else -2.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.DTransition;

public class LinearInvariantConnector extends VerificationConnector {
	/**
	 * Both are filled by getLocations; an empty interaction set means not yet loaded.
	 */
	Set<DConnector.DInteraction> interactions = new HashSet<DConnector.DInteraction>();
	Map<DConnector.DInteraction, List<Map<Expr, Expr>>> pnTransitions = new HashMap<DConnector.DInteraction, List<Map<Expr, Expr>>>();


	public LinearInvariantConnector(Connector conn, LinearInvariantModel dModel,
			VarContext parent) {
		super(conn, dModel, parent);
	}

	private void getLocations() {
		if (interactions.size() == 0) {
			interactions = getInteractions();
			for (DConnector.DInteraction ia : interactions) {
				List<Map<Expr, Expr>> pntrans = genPnTransitions(ia.ports());
				pnTransitions.put(ia, pntrans);
			}
		}
	}

	// Returns -2 when the interactions disagree, otherwise their common result
	public int compare(Set<Expr> inv) {
		// When allIsLoop holds, 1 is returned without loading any transitions.
		if (allIsLoop())
			return 1;
		int result = -2;
		getLocations();

		for (DConnector.DInteraction ia : interactions) {
			int compared = compare(inv, ia);
			if (compared == -2)
				return -2;
			if (!(result == -2) && result != compared) {
				return -2;
			}
			result = compared;
		}
		return result;
	}

	private int compare(Set<Expr> inv, DConnector.DInteraction interaction) {
		List<Map<Expr, Expr>> pntrans = pnTransitions.get(interaction);
		int result = -2;
		// An interaction with no transition combinations leaves result at -2.
		for (Map<Expr, Expr> pntran : pntrans) {
			Set<Expr> src = new HashSet<Expr>();
			Set<Expr> des = new HashSet<Expr>();
			for (Expr key : pntran.keySet()) {
				src.add(key);
				des.add(pntran.get(key));
			}
			int compared = compare(inv, src, des);
			if (!(result == -2) && result != compared) {
				return -2;
			}
			result = compared;
		}
		return result;
	}

	// 0 if equally many source and destination locations lie in inv, -1 if more sources (the sum
	// in inv falls), 1 if more destinations (it grows)
	private int compare(Set<Expr> inv, Set<Expr> src, Set<Expr> des) {
		// retainAll changes src and des, which are fresh sets built for this one check. Example:
		// inv {a, d} and the map a->b, c->d give one source and one destination in inv, so 0.
		src.retainAll(inv);
		des.retainAll(inv);
		if (src.size() == des.size()) {
			return 0;
		} else if (src.size() > des.size()) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Cartesian product over the ports: ports p and q with 2 and 3 transitions give 6 maps of 2
	 * entries each. givenPorts is copied so removing a port for the recursion leaves the caller's
	 * set intact; it must not be empty, as next() on an empty iterator throws
	 * NoSuchElementException.
	 */
	public List<Map<Expr, Expr>> genPnTransitions(
			Set<InnerPortReference> givenPorts) {
		Set<InnerPortReference> interPorts = new HashSet<InnerPortReference>(
				givenPorts);
		List<Map<Expr, Expr>> result = new ArrayList<Map<Expr, Expr>>();
		if (interPorts.size() == 1) {
			Iterator<InnerPortReference> iprIt = interPorts.iterator();
			InnerPortReference portRef = iprIt.next();
			Port port = portRef.getTargetPort();
			DComponent comp = ((LinearInvariantModel)model).getComponent(portRef
					.getTargetInstance().getTargetPart());
			List<DTransition> transList = comp.atype().getTransitions(port);
			for (DTransition trans : transList) {
				Map<Expr, Expr> pnTransition = new HashMap<Expr, Expr>();
				Expr orig = comp.adj(trans.getOrigin().asExpression());
				Expr dest = comp.adj(trans.getDestination().asExpression());
				pnTransition.put(orig, dest);
				result.add(pnTransition);
			}

		} else {
			Iterator<InnerPortReference> iprIt = interPorts.iterator();
			InnerPortReference portRef = iprIt.next();
			interPorts.remove(portRef);
			List<Map<Expr, Expr>> pnTransWithoutPort = genPnTransitions(interPorts);
			Port port = portRef.getTargetPort();
			DComponent comp = ((LinearInvariantModel)model).getComponent(portRef
					.getTargetInstance().getTargetPart());
			List<DTransition> transList = comp.atype().getTransitions(port);
			for (Map<Expr, Expr> oldTrans : pnTransWithoutPort) {
				for (DTransition trans : transList) {
					// Each combination gets its own copy, so extending it leaves the shorter map
					// intact for the other transitions.
					Map<Expr, Expr> newTrans = new HashMap<Expr, Expr>(oldTrans);
					Expr orig = comp.adj(trans.getOrigin().asExpression());
					Expr dest = comp.adj(trans.getDestination().asExpression());
					newTrans.put(orig, dest);
					result.add(newTrans);
				}
			}
		}
		return result;
	}

}
