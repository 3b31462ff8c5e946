/*
 * Checks whether deadlock states of an abstracted component model can be reached from its initial
 * states, and drops suspects that cannot be reached. The constructor abstracts the model once,
 * using predicate abstraction when it has integer variables, and caches its initial set and
 * transition relation as BDD expressions that every check shares. getReachWitness picks one of
 * three strategies from configuration: a per-suspect backward fixpoint, a single plain model
 * check, or a loop that alternates a backward onion-ring search with a forward replay to collect
 * reachable bad states. Results are mostly reported through the configuration's output and debug
 * channels.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DModel;

public class RemoveFalsePositives extends Analysis { 
	private Expr transrel;
	private Expr initial;
	/**
	 * Starts as the empty set from getFalse, so its negation removes nothing; every check still
	 * conjoins that negation, so any states held here are kept out of the search.
	 */
	private Expr ignorestates;
    /**
     * Assigned by getReachWitnessComplete and getReachWitnessObO before searching; isReachPrePost
     * conjoins it into every backward ring, so it must be set before that method runs.
     */
    private Expr invariant; 

	public RemoveFalsePositives(DModel bipmodel) {
		super(bipmodel);
		model = bipmodel;

		 //if model contains integer variables, we have to predicate abstraction
        if (model.hasIntVariables()) {
            Config.getConfig().warn("model contains integer variables - predicate abstraction neccessary");
            // When integer variables are present, predicate abstractions are built before the
            // regular ones; both branches end with makeAbstractions, and the initial and
            // transition expressions below are read after it.
            model.makePAbstractions();
            model.makeAbstractions();
        } else {
            model.makeAbstractions();
        }
       
		// Both are wrapped as BDDs so the fixpoint loops below can compare and combine state sets
		// symbolically.
		initial = new BDDExpr(model.getInitial());
        transrel =  new BDDExpr(model.getTransrel()); 

		// states to ignore
		ignorestates = transrel.getFalse();
	}

	@Override
	public List<List<Expr>> getReachWitness(Expr destination, int limit) {
		 //check one by one option for deadlocks
		 if(Config.getConfig().getBool("DLCheck_one_by_one")) {
	        	// DLCheck_one_by_one is tested first, so it wins when pureMC is also set; with
	        	// neither flag the complete search runs.
	        	return getReachWitnessObO(destination, limit);
	        	
	        } else if (Config.getConfig().getBool("pureMC")) {
	        	return getReachPureMC(destination, limit);
	        }
	        else {
	        	return getReachWitnessComplete(destination, limit);
	        }
	}

	private List<List<Expr>> getReachWitnessComplete(Expr destination, int limit) {
		 // A destination given as an EMF expression is converted to a BDD so it can be combined
		 // with the BDD transition relation.
		 if (destination instanceof EMFExpr)
	            destination = new BDDExpr(destination);
	        invariant = new BDDExpr(model.getCI().and(model.getII()));
	        List<List<Expr>> results = new ArrayList<List<Expr>>();

	        Config.getConfig().setString("refinementtest", "false");

	        int count = 0;
	        int feascount = 0;

	        while (true) {
	            // A positive limit caps the number of rounds, while zero or a negative value means
	            // no cap; e.g. limit 2 returns after two traces even if more remain.
	            if (limit > 0 && limit <= count) {
	                Config.getConfig().debug("recursion limit reached!");
	                return results;
	            }
	            // Each round asks for a trace into destination states that satisfy the invariant
	            // and are not ignored; a null answer ends the loop.
	            List<Expr> error = this.isReachPrePost(destination.and(ignorestates.not()).and(invariant));
	            Config.getConfig().debug("MC check if is reachable:"+(error == null));
	            if (error == null)
	                break;
	            Config.getConfig().debug("found error trace");

	            List<List<Expr>> tmp = new ArrayList<List<Expr>>();
	            tmp.add(error);

	            // Under predicate abstraction a trace may not exist in the concrete model, so only
	            // traces that checkFeasibility accepts are kept; infeasible ones are logged and
	            // set the secondrun setting to true.
	            if (model.isPredAbstr()) {
	                feascount++;
	                boolean isfeasible = this.model.checkFeasibility(error );

	                if (!isfeasible) {
	                    Config.getConfig().outputnl("PATH NOT FEASIBLE in concrete model");
	                    Config.getConfig().outputnl("do recomputation of abstraction to be sound:\n");
	                    Config.getConfig().setString("secondrun", "true");
	                    if (Config.getConfig().getBool("refinementtest"))
	                        Config.getConfig().warn("no refinement is performed");

	                } else {
	                    Config.getConfig().outputnl("Feasible CEX found!\n");
	                    results.add(error);
	                }
	            } else {
	                results.add(error);
	            }

	            // count grows for infeasible traces as well, so the limit bounds search rounds
	            // rather than kept traces.
	            count++;
	        }

	        Config.getConfig().debug("no more errors found");
	        Config.getConfig().debug("TOTAL errors:" + count + "; performed feasibility checks: " + feascount);
	        
	        return results;
	}

	/**
	 * Runs one backward model check on the whole destination set and prints whether any of it is
	 * reachable; the returned list is empty, so the answer appears only in the output.
	 */
	public List<List<Expr>> getReachPureMC(
			Expr destination, int limit) {

                if (destination instanceof EMFExpr)
                    destination = new BDDExpr(destination);

                List<List<Expr>> results = new ArrayList<List<Expr>>();

                Config.getConfig().outputnl(" perform standard MC (just one DL)");

                boolean isreach = isReachMC(destination);
                Config.getConfig().outputnl("deadlock reachable " + isreach);

            return results;
	}

	/**
	 * Gets deadlock suspects from the superclass, bounded by limit, then model-checks each suspect
	 * on its own and reports how many are reachable; the count goes to output and no witnesses are
	 * added to the returned list.
	 */
	public List<List<Expr>> getReachWitnessObO(
			Expr destination, int limit)  {
		if (destination instanceof EMFExpr)
			destination = new BDDExpr(destination);
		invariant = new BDDExpr(model.getCI().and(model.getII()));
		List<List<Expr>> results = new ArrayList<List<Expr>>();
		List<Expr> dl_suspects =  super.computeDeadlocks(limit);
		
		if(dl_suspects.size()==0) {
			Config.getConfig().debug("no deadlocks found");
			return results;
		}
				
		Config.getConfig().outputnl(dl_suspects.size()+" suspects for deadlocks found - checking reachability one by one");
		Config.getConfig().setString("refinementtest", "false");
		
		int count= 0;
		for(Expr dl_suspect : dl_suspects) {
			boolean isreach = isReachMC(dl_suspect);
			Config.getConfig().outputnl("MC check if is reachable:"+isreach);
			if(isreach) {
				count++;
			}
		}
		
		Config.getConfig().outputnl("\n"+count+" reachable deadlocks found");
		
		return results;
	}



	/**
	 * Backward least fixpoint: bad grows by its predecessors until it stops changing, and the
	 * method answers true as soon as the set meets the initial states. tmp starts null, so the
	 * loop runs at least once, and because each step keeps bad, a bad set that already holds an
	 * initial state is caught after the first step. E.g. with init→a→b and bad {b}, step one gives
	 * {a,b}, step two gives {init,a,b} and returns true.
	 */
	private boolean isReachMC(Expr bad) {
		Expr tmp = null;
		int count = 0;
		System.out.print("MC ");

		Config.getConfig().startTimer("model checking");

		bad = bad.and(ignorestates.not());

		while (!bad.equals(tmp)) {
			count++;
			tmp = bad;
			bad = bad.or(transrel.pre(bad));

			System.out.print(".");

			if (bad.and(initial).isSat()) {
				Config.getConfig().debug(" " + count + " iteration steps");
				// The timer started above is stopped on both exits.
				Config.getConfig().stopTimer();
				return true;
			}
		}

		Config.getConfig().debug("MC: " + count + " iteration steps");
		Config.getConfig().stopTimer();
		return false;
	}

	/**
	 * Prints the traces numbered from 1; every step is a transition expression whose start,
	 * non-state part and target are shown, with the target unprimed back to current-state names.
	 */
	public void prettyPrintWitness(List<List<Expr>> cex) {
        int count = 1;

        for (List<Expr> path : cex) {
            Config.getConfig().outputnl("------------------------- Counterexample #" + count + " --------------------------------");
            for (Expr trans : path) {
                Config.getConfig().outputnl("from: " + trans.getStart().pospP());
                Config.getConfig().outputnl("with: " + trans.getNonstate().pospP());
                Config.getConfig().outputnl("  to: " + trans.getTarget().unprime().pospP());
            }
            Config.getConfig().outputnl("----------------------------------------------------------------------------\n");
            count++;
        }
    }

	/**
	 * Alternates a backward pass, which stacks rings of states that can reach bad, with a forward
	 * pass that replays from initial states through those rings and records which original bad
	 * states are hit. Each outer round drops the bad states already shown reachable and repeats
	 * until no new ones appear, then splits the reachable set into single solutions for counting.
	 * foundinit maps the backward step at which new initial states appeared, so the forward pass
	 * can inject them at the matching ring.
	 */
	private List<Expr> isReachPrePost(Expr bad) {
		
		  //build onionrings
		 
        List<Expr> onionrings = new ArrayList<Expr>(); 
        Map<Integer, Expr> foundinit = new HashMap<Integer, Expr>();

        // prebad keeps the original target set, so the forward pass can test hits against it and
        // later rounds can subtract the states already reached.
        Expr prebad = bad; 
        Expr oldbad = null;
        int count = 0;

        Config.getConfig().debug("check for init", initial);
        Config.getConfig().debug("check for DL states", bad);
        bad = bad.and(ignorestates.not());
        //the set of reachable bad states
        Expr reachablebad = bad.getFalse();
        Expr prevreachbad = null;
        // Stops once a whole forward pass adds nothing to reachablebad; prevreachbad starts null,
        // so at least one round runs.
        while (!reachablebad.equals(prevreachbad)) {
            Config.getConfig().startTimer("backward analysis",true);
            onionrings.add(bad); 
            //initial states hit by the backward analysis; used later as starting points of the post
            Expr tmp, reachinit = bad.getFalse();
             System.out.print("pre  ");

            //do backward analysis
            while (!bad.equals(oldbad)) {
                oldbad = bad;
                tmp = transrel.pre(bad);

                Expr tmp2 = tmp.and(initial);
                // the initial check
                if (!tmp2.and(reachinit.not()).isFalse()) {
                	reachinit = reachinit.or(tmp2);
                    Config.getConfig().debug("found init:", tmp2);
                    System.out.print("*");
                    // The key is the step index, matching the ring that bad held when pre was
                    // taken.
                    foundinit.put(count, tmp2);
                    
                    tmp2 = tmp.and(tmp2.not());
                    
                } else {
                    System.out.print(".");
                }

                // Every ring is cut by the invariant, so states violating it never enter the
                // backward set or the replay.
                bad = bad.or(tmp).and(invariant);
                onionrings.add(bad); 
                count++;
            }

             // The inner loop ends on a step that added nothing, so count is stepped back and the
             // duplicate last ring is removed after the reversal. E.g. three backward steps from
             // count 0 give rings r0,r1,r2,r2; after reversal and removal the list is r2,r1,r0,
             // count is 2, and step i reads foundinit at 2 - i.
             count--;
            Config.getConfig().stopTimer();

            Config.getConfig().startTimer("forward analysis",true);
            //start reachability analysis ... 

            Collections.reverse(onionrings);
            onionrings.remove(0);

            List<Expr> cex = new ArrayList<Expr>();

            Expr postring = null;
            Expr prestate = bad.getFalse();
            Expr tmp2 = prestate;
             System.out.print("post ");
             prevreachbad = reachablebad;
            for (int i = 0; i < onionrings.size(); i++) {

                // Initial states found when pre of this ring was taken can step into it, so they
                // join the current front here.
                if (foundinit.get(count - i) != null) {
                	prestate = prestate.or(foundinit.get(count - i));
                     System.out.print("*");
                } else {
                     System.out.print(".");
                }

                // Until some initial state has been injected there is nothing to replay, so those
                // rings are only released.
                if (!prestate.isFalse()) {

                    postring = onionrings.get(i); 
                    onionrings.set(i, null);

                    // Transitions from the current front into the next ring; their targets,
                    // unprimed, become the next front, and those that are original bad states are
                    // added to reachablebad.
                    tmp2 = transrel.and(prestate).and(postring.prime()); 

                    cex.add(tmp2);
                    
                    prestate = tmp2.getTarget().unprime(); 
                    
                    //check if violating DL state is reached
                    reachablebad = reachablebad.or(prestate.and(prebad));
                    
                } else {
                    onionrings.set(i, null);
                }

            }

            Config.getConfig().stopTimer();


            // The next round searches only for bad states not yet shown reachable.
            bad = prebad.and(reachablebad.not());
            //reinit onionrings;
            onionrings.clear();

        } 
        List<Expr> result = new ArrayList<Expr>();
        Expr res;
        
        while(true) {
        	// Takes one solution at a time and removes it from the set, so each reachable bad
        	// state is counted once; the loop ends when nothing is left.
        	res = reachablebad.getOneSolution(reachablebad);
            if(res.isFalse()) {break;}
            Config.getConfig().debug("reachable deadlock found", res);
        	reachablebad = reachablebad.and(res.not());
        	
        	result.add(res);
        }
       
        Config.getConfig().outputnl("\n"+result.size() + " reachable deadlocks found (dont trust the outputs below :p) : "+result.size());
        
        Config.getConfig().debug("MC: " + count + " iteration steps");
        
    	return null;

	}
}
