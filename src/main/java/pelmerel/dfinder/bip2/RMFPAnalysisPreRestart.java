/*
 * Searches for witness paths from initial states to destination states over BDD-encoded state
 * sets, mainly by backward reachability. getReachWitness narrows the destination to the invariant
 * and passes it to isReachPrePostExact. That loop grows "onion rings" of predecessor states with
 * computePreShortest and records any ring that meets the initial states in the shared foundinit
 * map, keyed by ring. extractCEX consumes those entries: it images each initial set forward
 * through the rings, then traces single states back to build state sequences. When the capped
 * first run finds no initial state, up to 20 single bad states are explored to a fixpoint, and the
 * backward closures that miss every initial state are cut from the invariant, the rings and
 * transrel.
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

/*
 * With Restart
 */
public class RMFPAnalysisPreRestart extends DefaultAnalysis {
	/**
	 * State predicate over current-state variables. It is loaded from the model on first use and
	 * afterwards only strengthened by conjunction, in mkInvarInductive and in the refinement step
	 * of isReachPrePostExact.
	 */
	private Expr invariant = null;
	/**
	 * Conjunction of all model state variables. It is passed to getOneSolution so that each picked
	 * solution is one concrete state, and it is built only in getReachWitness, so the enumerating
	 * methods need that call first.
	 */
	private Expr statevars = null;
	private Expr initial = null;
	/**
	 * Relation over current and primed variables. pre() gives predecessors; conjoining a primed
	 * set and taking getTarget().unprime() gives successors, and getStart() gives source states.
	 */
	private Expr transrel = null;
	/**
	 * One-shot flag. The first run of computePreShortest(List, Map) stops when the ring index
	 * reaches 10 and clears the flag, so every later run goes on to its fixpoint.
	 */
	private boolean first = true;
	private Config cf = Config.getConfig();
	/**
	 * Maps a key k to the initial states found in ring k+1. extractCEX removes each entry it
	 * handles, so an empty map after a backward run means no initial state was reached.
	 */
	Map<Integer,Expr> foundinit = new HashMap<Integer, Expr>(); 

	public RMFPAnalysisPreRestart(DModel model) {
		super(model);
		initial = model.getInitial();
	}
	
	/**
	 * Removes from the invariant every state with a transition leaving it, and repeats until
	 * nothing changes; the result is closed under transrel. Starting oldinvar at false forces at
	 * least one pass. Example: with s0 -> s1 -> s2 and s2 outside the invariant, the first pass
	 * drops s1 and the second drops s0.
	 */
	private void mkInvarInductive(){
		cf.startTimer("making invariant inductive", true);
		Expr oldinvar = invariant.getFalse();
		while( !oldinvar.equals(invariant)){
			oldinvar = invariant;
			// These are transitions from an invariant state to a successor outside the invariant;
			// getStart keeps only their source states.
			Expr indviolators = transrel.and(invariant).and(invariant.not().prime());
			indviolators = indviolators.getStart();
			invariant = invariant.and(indviolators.not());
			System.out.println(invariant.equals(oldinvar));
		 }	
		cf.stopTimer();
	}

	
	public List<List<Expr>>  getReachWitness(Expr destination, int limit){
		// The ring code casts sets to BDDExpr, so an EMFExpr destination is converted first.
		if(destination instanceof EMFExpr) destination = new BDDExpr(destination);
		if(invariant == null){
			invariant = model.getInvariant();
		}
		if(transrel == null){
			transrel = model.getTransrel();
		}
		
		// The flags are read on every call, so a repeated call can restrict or simplify the stored
		// transrel again.
		if(cf.getBool("mk_inductive_invariant")){
			mkInvarInductive();
		}
		
		if(cf.getBool("restrict_transrel")){
			System.err.println("transrelsize pre" + ((BDDExpr) transrel).nodeCount());
			transrel = transrel.and(invariant).and(invariant.prime());
			System.err.println("transrelsize " + ((BDDExpr) transrel).nodeCount());
		}
		
		if(cf.getBool("simplify_transrel")){
			System.err.println("transrelsize pre" + ((BDDExpr) transrel).nodeCount());
			((BDDExpr)transrel).simplify(invariant.or(invariant.prime()));
			System.err.println("transrelsize " + ((BDDExpr) transrel).nodeCount());			
		}		
		
		if(statevars == null){
			List<Expr> statelist = model.stateVars();
			// The conjunction starts from BDD true, so statevars stays true when the model has no
			// state variables.
			statevars = BDDExpr.getTrue(model.getVC());
			for(Expr exp : statelist){
				statevars = statevars.and(exp);
			}
		}
		
		// The enumeration lists every suspect state one by one only to print the count, so its
		// cost grows with the number of states, not with the BDD size.
		Expr reachsuspects = destination.and(invariant);	
		System.out.println(enumerateStates(reachsuspects).size() + " suspects for deadlocks found");
		
		return isReachPrePostExact(reachsuspects);
	}
	

	protected List<Expr> computePre(Expr target) {
		// Both builders return rings whose index 0 is the target, and both store initial hits in
		// foundinit.
		if(cf.getBool("computesinglepre")){
			return computePreSinglerun(target);
		}
		
		return computePreShortest(target);
		
	}

	// backward rings up to the fixpoint of the reached states, recording reached initial states
	private List<Expr> computePreSinglerun(Expr target){
		List<Expr> onionrings = new ArrayList<Expr>();
		Expr next = target;
		Expr tmp;
		int count = 0;

		// onion layer 0 - final target states
		onionrings.add(target);
		
		// Each ring here is the full predecessor set of the ring before it, so rings can overlap.
		// The loop stops once the union in target stops growing.
		Expr oldtarget = target.getFalse();
		while( !oldtarget.equals(target) ){
			oldtarget = target;
			next = transrel.pre(next);
			// The hit is keyed by count, one less than the index this ring gets in onionrings.
			if(!((tmp = next.and(initial)).isFalse())){
				System.out.print("*");
				foundinit.put(count, tmp);
			}else{
				System.out.print(".");
			}

			target = target.or(next);

			if(cf.getBool("smallor")){
				// With smallor, a new BDDExpr built from next is simplified and saved, while next
				// itself feeds the following pre step.
				tmp = new BDDExpr(next);
				((BDDExpr)tmp).simplify(invariant);
				onionrings.add(tmp);
				tmp.save("onionring");				
			}else{
				onionrings.add(next);
			}
			target = target.or(next);
			count++;
		}
		// last ring adds no new states
		onionrings.remove(onionrings.size()-1);
		return onionrings;
	}

	
	private void computePre(List<Expr> orings, Map<Integer, Expr> reachedinit){
		// isReachPrePostExact uses this overload to extend an existing ring list in place.
		computePreShortest(orings, reachedinit);}

	
	// extends the given rings backwards, recording reached initial states
	private void computePreShortest(List<Expr> orings, Map<Integer, Expr> reachedinit){
		// The run continues from the last ring, so a list that an earlier capped run left open can
		// be passed back in. target starts as that ring alone.
		Expr next = orings.get(orings.size() - 1);
		Expr target = next;
		Expr tmp;
		int count = orings.size()-1;

		
		while( !next.isFalse() ){
			// On the first ever run, which starts from a single-ring list, returning at count 10
			// leaves 11 rings with a non-empty last ring. isReachPrePostExact reads that as "no
			// fixpoint yet".
			if(first && count == 10){
				first = false;
				return;
			}
			// Ring count meets the initial states. Storing the hit under count-1 lets extractCEX
			// image from it through rings count-1 down to 0.
			if(!((tmp = next.and(initial)).isFalse())){
				System.out.print("*");
				reachedinit.put(count-1, tmp);
			}else{
				System.out.print(".");
			}
			
			// With nomonotarget, the new ring excludes every ring in the list, including rings
			// from earlier runs. Otherwise it excludes only this run's running union.
			if(cf.getBool("nomonotarget")){
				next = transrel.pre(next);
				for(Expr ex : orings) {
					next = next.and(ex.not());
				}
			}else{
				next = transrel.pre(next).and(target.not());
				target = target.or(next);

			}
			
			// The ring is appended even when it is empty, so a run that reaches its fixpoint
			// always leaves false as the last ring. With smallor, next is simplified in place
			// before being appended.
			if(cf.getBool("smallor")){
				((BDDExpr)next).simplify(invariant);
				orings.add(next);				
			}else{
				orings.add(next);
			}
			count++;
		}
	}

	
	private List<Expr> computePreShortest(Expr target){
		List<Expr> onionrings = new ArrayList<Expr>();
		Expr next = target;
		Expr tmp;
		int count = 0;

		// onion layer 0 - final target states
		onionrings.add(target);
		
		while( !next.isFalse() ){
			next = transrel.pre(next).and(target.not());
			if(!((tmp = next.and(initial)).isFalse())){
				System.out.print("*");
				foundinit.put(count, tmp);
			}else{
				System.out.print(".");
			}

			target = target.or(next);

			if(cf.getBool("smallor")){
				tmp = new BDDExpr(next);
				((BDDExpr)tmp).simplify(invariant);
				onionrings.add(tmp);
				tmp.save("onionring");				
			}else{
				onionrings.add(next);
			}
			count++;
		}
		// last ring is empty
		onionrings.remove(onionrings.size()-1);
		return onionrings;
	}

	
	// assumes that reachedinit is filled
	private List<List<Expr>> extractCEX(List<Expr> orings, Map<Integer, Expr> reachedinit){
		List<List<Expr>> result =new ArrayList<List<Expr>>(); 
		
		// The loop iterates over a copy of the keys because it removes entries, which leaves
		// reachedinit empty at the end.
		for( Integer i : new ArrayList<Integer>(reachedinit.keySet())){
			cf.debug("create CEX");
			Expr init = reachedinit.remove(i);
			// Example with key 1: the fan is [init, S1, S0], and the reversal gives [S0, S1,
			// init]. S0, the reached target states, is removed and looped over.
			List<Expr> fan = createDLFAN(orings, init, i);
			Collections.reverse(fan);
			Expr reachedbad = fan.remove(0);
			Expr onebad; 
			// For each concrete state s in S0, createBWTrace picks one predecessor p in S1 and
			// then q in init. The reversal yields [q, p, s], so each trace runs from an initial
			// state to a target state.
			while( !(onebad = reachedbad.getOneSolution(statevars)).isFalse()){
				List<Expr> ctrace = createBWTrace(fan, onebad, fan.size() - 1);
				Collections.reverse(ctrace);
				result .add(ctrace);
				reachedbad = reachedbad.and(onebad.not());
			}
			System.out.print("*");
		}
		
		
		return result;
	}
	
	
	
	private List<List<Expr>> isReachPrePostExact(Expr bad){

		// Returns state sequences from an initial state to a bad state. It stops only when a
		// backward run reaches its fixpoint without meeting an initial state.
		List<List<Expr>> result =new ArrayList<List<Expr>>(); 
		List<Expr> orings = new ArrayList<Expr>();
		orings.add(bad);
		 
		
		while (true) {
			// do backward analysis
			cf.startTimer("backward analysis", true);
			computePre(orings, foundinit);
			cf.stopTimer();
			
			if(!foundinit.isEmpty()) { //found some inits
				// create CEXs and add them to the result
				
				List<List<Expr>> cexlist = extractCEX(orings, foundinit);
				// prune the end states of the found cex from the bad states
				for (List<Expr> cex : cexlist) {
					// The last state of each trace is a reached bad state. Dropping these states
					// before restarting keeps later rounds from reporting them again.
					bad = bad.and(cex.get(cex.size() - 1).not());
				}
				
				result.addAll(cexlist);
				// start front again
				orings.clear();
				orings.add(bad);
				continue;
			}
		
			// no initial state reached
			if(orings.get(orings.size() - 1).isFalse()) {
				// This point is reached only when the last ring is empty, meaning the run hit its
				// fixpoint with no initial state met.
				System.err.println("NO INIT AND " + "BACKWARD MAIN LOOP FIXEDPOINT REACHED!");
				return result;
			}
			// Otherwise the run was cut at the ring cap. invarupdate collects backward closures
			// that contain no initial state.
			Expr invarupdate = invariant.getFalse();
			System.err.println("FIXEDPOINT COULD NOT BE REACHED! - refine by single step computation");
			// Up to 20 single bad states are checked, each in an uncapped run from a one-state
			// list. Every checked state leaves bad whatever the outcome.
			for(int i = 0 ; i < 20 ; i++){
				Expr onebad = bad.getOneSolution(statevars); 
				List<Expr> secondtrace = new ArrayList<Expr>();
				secondtrace.add(onebad);
				computePre(secondtrace, foundinit);
				bad = bad.and(onebad.not());
				if(foundinit.isEmpty()){
					// No initial state can reach onebad, so no state that reaches onebad is
					// reachable either. Its whole closure can therefore be cut.
					System.out.println("found a false positive generate invarupdate");
					for(int j = 0; j < secondtrace.size(); j++){
						secondtrace.get(j).load();
						invarupdate = invarupdate.or(secondtrace.get(j));
					}
				}else{
					// The found traces are kept, and the main loop restarts from the remaining bad
					// states.
					System.out.println("found initial state - generate CEX and restart");
					result.addAll(extractCEX(secondtrace, foundinit));				
					orings.clear();
					orings.add(bad);
					break;
				}
			}
			int precount = 0, postcount = 0;
			// Negated, invarupdate is the set of states to keep. Each ring, the invariant and
			// transrel are conjoined with it, so transrel loses every transition that touches a
			// removed state.
			invarupdate = invarupdate.not();
			for(int j = 0; j < orings.size(); j++){
				orings.get(j).load();
				precount += ((BDDExpr)orings.get(j)).nodeCount();
				orings.set(j, orings.get(j).and(invarupdate));
				postcount += ((BDDExpr)orings.get(j)).nodeCount();
			}
			// Example: if the rings total 500 nodes before and 420 after, 80 is printed.
			int savednodes = precount - postcount;
			invariant = invariant.and(invarupdate);
			transrel = transrel.and(invariant).and(invariant.prime());
			System.err.println("simplification from spurious cex saved " + savednodes + " bddnodes");
		}
	}

	
	/**
	 * Picks one solution over statevars and excludes it, repeating until nothing is left. An empty
	 * exp gives an empty list.
	 */
	private List<Expr> enumerateStates(Expr exp) {
		List<Expr> retlist = new ArrayList<Expr>();
		Expr onesolution;
		while(!(onesolution = exp.getOneSolution(statevars)).isFalse()){
			retlist.add(onesolution);
			exp = exp.and(onesolution.not());
		}
		
		return retlist;
	}

	protected List<List<Expr>> isReachPrePost2(Expr bad) {
		List<List<Expr>> result = new ArrayList<List<Expr>>();
		// The local initial and foundinit shadow the fields, so this method reads only its own
		// map.
		Expr initial = model.getInitial();
		Expr tmp, tmp2;
		
		System.err.println("transrelsize " + ((BDDExpr) transrel).nodeCount());
		((BDDExpr)transrel).simplify(invariant);
		System.err.println("transrelsize simplified1:" + ((BDDExpr) transrel).nodeCount());
		((BDDExpr)transrel).simplify(invariant.prime());
		System.err.println("transrelsize simplified2:" + ((BDDExpr) transrel).nodeCount());

		System.err.println("transreland invar size:" + ((BDDExpr) transrel.and(invariant)).nodeCount());
		System.err.println("transreland invarn size:" + ((BDDExpr) transrel.and(invariant.prime())).nodeCount());
		System.err.println("transreland invarpn size:" + ((BDDExpr) transrel.and(invariant).and(invariant.prime())).nodeCount());

		// The doubly restricted relation is stored back into the field and stays in effect for
		// later calls.
		transrel = transrel.and(invariant).and(invariant.prime());
		List<Expr> onionrings = new ArrayList<Expr>();
		Map<Integer,Expr> foundinit = new HashMap<Integer, Expr>(); 
		int sumsize;
		Expr prebad = bad; // original bad states
		Expr oldbad  = null;

		int count = 0;
		cf.debug("check for init", initial);
		cf.debug("check for DL states", bad);

		


		Expr reachablebad = bad.getFalse();
		Expr prevreachbad = null;
		Expr reachinit = null;
		
		
		System.err.println("badsize:" + ((BDDExpr) bad).nodeCount());
		((BDDExpr)bad).simplify(invariant);
		System.err.println("badsize SIMPLIFY:" + ((BDDExpr) bad).nodeCount());
		
		while ( ! (reachablebad.equals(prevreachbad))) {
			// do backward analysis
			
			reachinit = bad.getFalse();
			cf.startTimer("backward analysis", true);
			
			onionrings.add(bad); // put bad states into onionrings queue
			
			System.out.print("pre  ");
			// Each pass adds the full predecessor set of the invariant part of bad. The loop ends
			// when bad stops changing.
			while( ! bad.equals(oldbad) ){
				oldbad = bad;
				System.err.println(cf.meminfo(model.getVC()));
				cf.startTimer("and with invariant", true);
				Expr battmp = bad.and(invariant);
				cf.stopTimer();

				cf.startTimer("pre computation", true);
				tmp = transrel.pre(battmp);
				cf.stopTimer();
				battmp = null;

				cf.startTimer("check if initial", true);
				tmp2 = tmp.and(initial);
				cf.stopTimer();

				// Only initial states not seen before create an entry, keyed by count, and
				// reachinit gathers all of them.
				if(!(tmp2.and( reachinit.not()).isFalse())){
					reachinit = reachinit.or(tmp2);
					cf.debug("found init:", tmp2);
					System.out.print("*");
					foundinit.put(count,tmp2);
					tmp2 = tmp.and(tmp2.not());
				}else{
					System.out.print(".");
				}



				cf.outputnl("\n\npresize:" + ((BDDExpr)tmp).nodeCount());
				cf.outputnl("\n\ntmp2 size:" + ((BDDExpr)tmp2).nodeCount());

				bad = bad.or(tmp);
				cf.outputnl("new badsize:" + ((BDDExpr)bad).nodeCount());

				
				((BDDExpr)bad).simplify(invariant);
				cf.outputnl(count + " new simplified badsize:" + ((BDDExpr)bad).nodeCount());

				((BDDExpr) tmp).simplify(oldbad.not());
				((BDDExpr) tmp).simplify(invariant);

				cf.outputnl(count + " simplified onionring:" + ((BDDExpr) tmp).nodeCount());
				tmp.save("onionring");

				onionrings.add(tmp);
				
				sumsize = 0;
				for(Expr exp:onionrings){
					sumsize += ((BDDExpr)exp).nodeCount();
				}
				cf.outputnl("summary of all onionrings:" + sumsize);
				cf.outputnl("that is " + (sumsize/onionrings.size()) + " per ring");



				count++;
				model.getVC().getBH().gcCallback();
			}
			// count included the final pass, which added nothing. It is stepped back before the
			// forward walk indexes foundinit by count - i.
			count--;
			cf.stopTimer();
			
			// do forward analysis

			cf.startTimer("forward analysis", true);
			// After the reversal the rings run from the farthest predecessors toward bad, and the
			// ring from the final pass is dropped.
			Collections.reverse(onionrings);
			onionrings.remove(0);

			List<Expr> cex = new ArrayList<Expr>();
			Expr prestate = bad.getFalse();
			tmp2 = prestate;
			System.out.print("post ");
			// loop over onion rings
			prevreachbad = reachablebad;
			
			for(int i = 0; i < onionrings.size() ; i++  ) {
				
				if(foundinit.get(count -i) != null){
					tmp2 = foundinit.get(count-i);
					prestate = prestate.or(tmp2);
					cf.debug("create CEX");
					Collections.reverse(onionrings);
					result.add(createFWTrace(onionrings, reachinit, count-i));
					
					System.err.println(createFAN(onionrings, reachinit, count-i).size() + " DL reachable from that initial state");
					
					Collections.reverse(onionrings);
					System.out.print("*");
				}else{
					System.out.print(".");
				}
				
				// Once some initial states are known, prestate moves forward one ring per step.
				// Any of its states that lie in the original bad set join reachablebad.
				if(!(prestate.isFalse())){
					Expr postring = onionrings.get(i);
					onionrings.set(i, null);
					tmp2 = (transrel.and(prestate).and(postring.prime()));
					cex.add(tmp2);
					prestate = tmp2.getTarget().unprime();
					
					reachablebad = reachablebad.or(prestate.and(prebad));
				}else{
					onionrings.set(i, null);
				}
			}
			cf.stopTimer();
			// restart with the bad states not yet known to be reachable
			bad = prebad.and(reachablebad.not());
			onionrings.clear();
			foundinit.clear();
			count = 0;
			
		}

		
		
		Expr res;
		// Drains reachablebad one state at a time only to log each reachable state.
		while(true){
			res = reachablebad.getOneSolution(statevars); 
			if(!res.isFalse()){
				cf.debug("reachable deadlock found", res);
				reachablebad = reachablebad.and(res.not());
			}
			else break;
		}		
		

		cf.outputnl("\n" + result.size() + " reachable deadlocks found (dont trust the outputs below :p) : " + result.size());

		cf.debug("MC: " + count + " iteration steps");
		return result;
		
	}
	
	
	/**
	 * Starting from the initial set, each step keeps the successors inside ring i, for i from
	 * startring down to 0, and picks one concrete state. The first element is the whole initial
	 * set that was passed in.
	 */
	private List<Expr> createFWTrace(List<Expr> onionrings, Expr initial, int startring){
		cf.startTimer("createCEX", true);
		Expr step, next;
		List<Expr> cex = new ArrayList<Expr>();
		next = initial;
		cex.add(next);
		for(int i = startring ; i >= 0 ; i--){
			step = onionrings.get(i);
			step.load();
			next = transrel.and(next).and(step.prime());
			next = next.getTarget().unprime();
			next = next.getOneSolution(statevars);

			cex.add(next);
		}
		cf.stopTimer();		
		return cex;
	}

	
	/**
	 * Step i keeps one predecessor inside onionrings[i], for i from 0 to endring. The result
	 * therefore holds endring + 2 states, with startstate first.
	 */
	private List<Expr> createBWTrace(List<Expr> onionrings, Expr startstate, int endring){
		cf.startTimer("createCEX", true);
		Expr step, next;
		List<Expr> cex = new ArrayList<Expr>();
		next = startstate;
		cex.add(next);
		for(int i = 0 ; i <= endring ; i++){
			step = onionrings.get(i);
			step.load();
			next = transrel.and(next.prime()).and(step);
			next = next.getStart();
			next = next.getOneSolution(statevars);

			cex.add(next);
		}
		cf.stopTimer();		
		return cex;
	}

	
	/**
	 * Images the initial set through the same rings as createFWTrace but keeps whole sets, then
	 * returns every concrete state of the final image.
	 */
	private List<Expr> createFAN(List<Expr> onionrings, Expr initial, int startring){
		cf.startTimer("createFAN", true);
		Expr step, next, solution;
		List<Expr> cex = new ArrayList<Expr>();
		next = initial;
		for(int i = startring ; i >= 0 ; i--){
			step = onionrings.get(i);
			step.load();
			next = transrel.and(next).and(step.prime());
			next = next.getTarget().unprime();
		}
		while(!next.isFalse()) {
			solution = next.getOneSolution(statevars);
			cex.add(solution);
			next = next.and(solution.not());
		}

		cf.stopTimer();		
		return cex;
	}

	
	/**
	 * Returns the image set after each ring, led by initial itself, which gives startring + 2
	 * sets. extractCEX relies on this layering when it reverses the list.
	 */
	private List<Expr> createDLFAN(List<Expr> onionrings, Expr initial, int startring){
		cf.startTimer("createFAN", true);
		Expr step, next;
		List<Expr> cex = new ArrayList<Expr>();
		next = initial;
		cex.add(next);
		for(int i = startring ; i >= 0 ; i--){
			step = onionrings.get(i);
			step.load();
			next = transrel.and(next).and(step.prime());
			next = next.getTarget().unprime();

			cex.add(next);
		}

		cf.stopTimer();		
		return cex;
	}

	
	
	/**
	 * Prints each path element as a transition: its source, its non-state part and its unprimed
	 * target, each through pospP. The counterexamples are numbered from 1.
	 */
	public void prettyPrintWitness(List<List<Expr>> cex) {
		int count = 1;
		for(List<Expr> path : cex) {
			Config.getConfig().outputnl("------------------------- Counterexample #"+count+" --------------------------------");
			for(Expr trans : path) {
				Config.getConfig().outputnl("from: "+trans.getStart().pospP());
				Config.getConfig().outputnl("with: "+trans.getNonstate().pospP());
				Config.getConfig().outputnl("  to: "+trans.getTarget().unprime().pospP());
			}
			Config.getConfig().outputnl("----------------------------------------------------------------------------\n");
			count++;
		}
	}
}
