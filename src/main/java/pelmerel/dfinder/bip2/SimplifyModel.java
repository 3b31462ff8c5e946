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

/**
 * Model built from Simplify components and connectors, offering three ways to compute reachable
 * states.
 */
public class SimplifyModel extends VerificationModel {

	public SimplifyModel(String filename) {
		super(filename);
	}
	
	
	@Override
	protected Class<?> basecompound(){
		return SimplifyCompoundType.class;
	}

	@Override
	public void mkComponent(NamedElement comp, VarContext parent) {
		// Each element may be registered only once; a repeat throws NullPointerException.
		if(compCache.containsKey(comp)){throw new NullPointerException("Component already exists !");}
		DComponent newcomp = new SimplifyComponent(comp, this, parent);
		compCache.put(comp, newcomp);
	}

	@Override
	public void mkConnector(Connector conn, VarContext parent) {
		if(connCache.containsKey(conn)){throw new NullPointerException("connector already initialized!");}
		DConnector newconn = new SimplifyConnector(conn, this, parent);
		connCache.put(conn, newconn);
	}

	
	
	
	
	public Expr getReachableStatesAG(){
		
		SimplifyComponent root = (SimplifyComponent) getRoot();
		Expr transrel = ((SimplifyCompoundType)root.type()).getTransitionRelation();

		// Initial state
		Expr initial = getInitial();


		// Compute (incrementaly) reachable states:  Postcondition
		Expr reachableStates = initial;
		// Starting prev at false forces a first iteration unless the initial states are themselves
		// false.
		Expr prev = transrel.getFalse();

		// Stops once adding the post-image leaves the set unchanged.
		while( ! prev.equals(reachableStates) ){
			prev = reachableStates;
			reachableStates = reachableStates.or( transrel.post(reachableStates) );
		}

		return reachableStates;
	}
	

	public Expr getCompactReachableStates(){

		// Holds the initial state and the post-images.
		Set<Expr> reachableStates = new HashSet<Expr>();


		SimplifyComponent root = (SimplifyComponent) getRoot();
		Expr transrel = ((SimplifyCompoundType)root.type()).getTransitionRelation();


		// Initial state
		Expr initial = getInitial();


		// List of all states to explore
		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);
		reachableStates.add(initial);


		while(states.size() > 0){

			// Get the first state on the list
			Expr current = states.get(0);
			// The oldest entry is taken first, so states are explored breadth-first.
			states.remove(0);

			// Calculate the post condition
			Expr next = transrel.post(current);

			// If the post condition not already discovered, add it to the list of states to explore
			if( ! reachableStates.contains(next) ){
				reachableStates.add(next);
				states.add(next);
			}

		}

		// Compute a compact representation of reachable states
		Expr reach = BDDExpr.getFalse(root.getVC());
		// Union of discovered states; with none, the result stays false.
		for(Expr state : reachableStates){
			reach = reach.or(state);
		}
		return reach;

	}







	public Expr getReachableStates(){

		Set<Expr> reachableStates = new HashSet<Expr>();


		SimplifyComponent root = (SimplifyComponent) getRoot();


		// Initial state
		Expr initial = getInitial();


		// List of all states to explore
		List<Expr> states = new ArrayList<Expr>();
		states.add(initial);
		reachableStates.add(initial);


		while(states.size() > 0){

			// Get the first state on the list
			Expr current = states.get(0);
			states.remove(0);

			// Calculate the successor states
			Set<Expr> nexts = ((SimplifyCompoundType)root.type()).getNextStates(current);

			// Only successors not seen before are queued, so each state is expanded at most once.
			for(Expr next : nexts){

				// If the successor not already discovered, add it to the list of states to explore
				if( ! reachableStates.contains(next) ){
					reachableStates.add(next);
					states.add(next);
				}
			}
		}


		// write stats 
		System.out.println("Number of reachable states: " + reachableStates.size());


		// Compute a compact representation of reachable states
		Expr reach = BDDExpr.getFalse(root.getVC());
		for(Expr state : reachableStates){
			reach = reach.or(state);
		}
		return reach;

	}




}
