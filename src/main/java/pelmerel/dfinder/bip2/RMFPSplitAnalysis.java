/*
 * Checks whether states in a destination set (deadlock candidates) can be reached in a model, and
 * builds witness traces, using BDD-based symbolic reachability. A forward fixpoint over a split
 * transition relation first reports whether the destination is hit. A backward onion-ring search
 * then starts from the destination restricted to the invariant. Each ring holds new predecessors,
 * and the search ends when a ring meets the initial states, a ring becomes empty, or a BDD exceeds
 * sizelimit. Rings that meet initial states are recorded in foundinit and turned into traces: a
 * forward fan runs through the rings and a backward trace is extracted over transrel. When the
 * size limit stops the search, single bad states are checked one at a time, and the rings of those
 * that cannot reach an initial state are cut from the invariant and the transition relations.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.SplitExpr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DModel;

public class RMFPSplitAnalysis extends Analysis{

	/**
	 * Fetched lazily from the model in getReachWitness, then narrowed by mkInvarInductive and by
	 * refinement in isReachPrePostExact; every backward ring is restricted to it.
	 */
	private Expr invariant = null;
	/**
	 * Conjunction of all state variables, built lazily; passed to getOneSolution so that each
	 * solution fixes exactly one state.
	 */
	private Expr statevars = null;
	private Expr initial = null;
	private Expr transrel = null;
	private Expr stransrel= null;
	/**
	 * Node-count bound at which a backward search gives up; the constructor always overwrites this
	 * default, and refinement raises it in steps of 20000.
	 */
	private int sizelimit = 400000;
	
	/**
	 * These five lists are index-aligned, so entry i of each describes part i; collapseTransset
	 * rebuilds the first four together and computePortusage then fills transunusedports for the
	 * same indices.
	 */
	private List<Expr>     transset;       // the partitioned transrelation conjoined along their support
	private List<Expr> transsupport;       // state variables in the support of each part
	private List<Expr> transsupportprime;  // additional prime variables (for preimage computation)
	private List<Expr> transports;		   // negated ports of each part
	private List<Expr> transunusedports;   // ports that can be quantified out after each part of transset
	private Config cf = Config.getConfig();
	
	/**
	 * Written by computePreShortest and emptied by extractCEX. The key is the ring index where the
	 * forward fan starts; the value is the initial states met. isReachPrePostExact tests emptiness
	 * to learn whether the last search reached an initial state.
	 */
	Map<Integer, Expr> foundinit = new HashMap<Integer, Expr>();
	
	public RMFPSplitAnalysis(DModel model) {
		super(model);
		// With integer variables, predicate abstractions are built before the ordinary ones.
		if (model.hasIntVariables()){
			Config.getConfig().warn("model contains integer variables - predicate abstraction neccessary");
			model.makePAbstractions();
			model.makeAbstractions();
		}else{
			model.makeAbstractions();
		}
		initial = model.getInitial();
		// Without a "sizelimit" setting the bound follows the BDD table size: an initial node
		// number of 10,000,000 gives 200,000, and 20,000,000 gives 400,000, which is capped to
		// 300,000.
		try{ sizelimit = Config.getConfig().getInt("sizelimit"); }catch(Exception e){ 
			sizelimit = Config.getConfig().getInt("bdd.initialnodenum")/50;
			if (sizelimit > 300000) sizelimit = 300000;
		}
	}
	
	
	/**
	 * For each part i, collects the port variables that no later part needs, so pre can quantify
	 * them out right after conjoining part i. thisports covers parts 0..i, usedports the non-state
	 * variables of parts 0..i, and otherports the parts after i.
	 */
	private void computePortusage(){
		Expr usedports = transset.get(0).getTrue();
		Expr thisports = transset.get(0).getTrue();
		for (int i=0; i<transset.size(); i++){
			thisports = thisports.and(transports.get(i));
			usedports = usedports.and(transset.get(i).getNonstate());
			Expr otherports = transset.get(0).getTrue();
			for (int j=i+1; j<transports.size(); j++){
				otherports = otherports.and(transports.get(j));
			}
			
			// Keeps the port assignments used so far in which some later port and some earlier or
			// current port both fire; ports occurring here still matter for later parts.
			Expr intergroup = usedports.and(otherports.not()).and(thisports.not());
			((BDDExpr)intergroup).posMapping();
			if(cf.getBool("debug")){
				System.out.println(intergroup.getVariables());
			}
			
			// Ports of parts 0..i that play no role in intergroup are safe to drop after part i.
			Collection<Expr> toremove = thisports.getVariables();
			toremove.removeAll(intergroup.getVariables());
			if(cf.getBool("debug")){
				System.out.println("remove the following ports:"+toremove);
			}
			Expr removeports = transset.get(0).getTrue();
			for (Expr exp : toremove){
				removeports = removeports.and(exp);
			}
			transunusedports.add(removeports);
		}
		
	}
	
	
	/**
	 * Merges consecutive parts into groups of size/2+1 parts (the last group may be smaller). For
	 * four parts, newsetcount is 2: parts 0, 1 and 2 form one group and part 3 forms another. For
	 * one part, the single part forms its own group.
	 */
	private void collapseTransset(){
		List<Expr> tsetnew      = new ArrayList<Expr>();
		List<Expr> tsuppnew     = new ArrayList<Expr>();
		List<Expr> tsuppprimnew = new ArrayList<Expr>();
		List<Expr> tportsnew    = new ArrayList<Expr>();
		int newsetcount = transset.size()/2;
		
		Expr trans = transset.get(0).getTrue();
		Expr supp  = transset.get(0).getTrue();
		Expr ports = transset.get(0).getTrue();		
		
		for(int count=0, i=0; i< transset.size(); i++){
			trans = trans.and(transset.get(i));
			supp = supp.and(transsupport.get(i));
			ports = ports.and(transports.get(i));
			
			// count is reset after each emitted group, so a group closes on its (newsetcount+1)-th
			// part or at the end of the list.
			if(count>= newsetcount | i==transset.size()-1){
				// process and add trans to transsetnew and reset trans to neutral element
				Expr tinvar = ((BDDExpr)invariant).reduceTo(trans);
				System.err.println(((BDDExpr)trans).nodeCount());
				// ports is the conjunction of negated ports, so its negation requires at least one
				// port of the group to fire.
				trans = trans.and(ports.not());
				System.err.println(((BDDExpr)trans).nodeCount());
				
				// consider the case, state variables are unchanged = konstant
				Expr konst = ports;
				for (Expr state : supp.getVariables()) konst = konst.and(state.equal(state.prime()));
				trans = trans.or(konst);
				System.err.println(((BDDExpr)trans).nodeCount());
				
				if (cf.getBool("restrict_transrel")){
					System.err.println("transsize pre"+((BDDExpr)trans).nodeCount());
					trans = trans.and(tinvar).and(tinvar.prime());
					System.err.println("transsize "+((BDDExpr)trans).nodeCount());
				}
				
				tsetnew.add(trans);
				tsuppnew.add(supp);
				tsuppprimnew.add(supp.prime());
				tportsnew.add(ports);
				// Reset to the neutral element of conjunction for the next group.
				trans = transset.get(0).getTrue();
				supp  = transset.get(0).getTrue();
				ports = transset.get(0).getTrue();
				count=0;
			}else{
				count++;
			}
		}
		// transunusedports is not rebuilt here, so computePortusage must run after this so that
		// its indices match the new groups.
		transset = tsetnew;
		transsupport = tsuppnew;
		transsupportprime = tsuppprimnew;
		transports = tportsnew;
		
	}
	
	/**
	 * Prints, for each component joined with its connected components under the interaction
	 * expression, the transitions where one of its own ports fires and those where none does.
	 */
	private void computePartitionTransrels(List<TSet> tlist){
		HashMap<DComponent,TSet> tmap = new HashMap<DComponent, TSet>();
		List<Expr> allports = new ArrayList<Expr>();
		for (TSet st : tlist){ 
			tmap.put(st.getComponent(), st);
			allports.addAll(st.getPorts());
		}
		for (TSet st : tlist){
			List<Expr> unused_ports = new ArrayList<Expr>(allports);
			unused_ports.removeAll(st.getPorts());
			Expr tr = st.getTrans();
			Expr interesting_ports = tr.getFalse();
			Expr notcurrent = tr.getTrue();
			Expr current = tr.getFalse();
			
			for(Expr port_exp : st.getPorts()){
				current = current.or(port_exp);
				// notcurrent becomes true only when none of the component's own ports fires.
				notcurrent.andWith(port_exp.not());
				interesting_ports = interesting_ports.or(port_exp);
			}

			for (DComponent comp : st.getConnections()){
				tr = tr.and(tmap.get(comp).getTrans());
				unused_ports.removeAll(tmap.get(comp).getPorts());
				for(Expr port_exp : tmap.get(comp).getPorts()){
					interesting_ports = interesting_ports.or(port_exp);
				}				
			}
			Expr interaction = this.model.getInteractionExpression().and(interesting_ports);
			tr = tr.and(interaction);
			Expr mine = tr.and(current);
			System.out.println("mytr");
			for(Expr tmp : mine.splitDisjunction()) System.out.println(tmp.pospP());
			System.out.println("othertr");
			Expr partners = tr.and(notcurrent);
			for(Expr tmp : partners.splitDisjunction()) System.out.println(tmp.pospP());
			
			// generate the set of unused ports
			Expr unused = tr.getTrue();
			for(Expr port : unused_ports){ unused = unused.and(port); }
			
			interaction.exist(unused);
			
			
		}
	}
	
	/**
	 * Loads the monolithic transrel. With "incrtrans" it also builds the partitioned relation
	 * lists, one part per TSet, in reversed order.
	 */
	@Deprecated
	private void getTransrelsOld(){
		transrel = model.getTransrel();
		if (cf.getBool("incrtrans")){
			List<TSet> tr = model.getTransset();
			
			Collections.reverse(tr);
			transset = new ArrayList<Expr>();
			transsupport = new ArrayList<Expr>();
			transsupportprime = new ArrayList<Expr>();
			transports = new ArrayList<Expr>();
			transunusedports = new ArrayList<Expr>();
			for (TSet tset : tr){
				transset.add(tset.getTrans());
				// ts collects the part's state variables as a conjunction and ps collects its
				// negated ports, matching the layouts of transsupport and transports.
				Expr ts = tset.getTrans().getTrue();
				Expr ps = tset.getTrans().getTrue();
				List<Expr> tl = tset.getStatevars();
				for (Expr ti : tl)
					ts = ts.and(ti);
				transsupport.add(ts);
				transsupportprime.add(ts.prime());
				
				List<Expr> pl = tset.getPorts();
				for (Expr li : pl)
					ps = ps.and(li.not());
				transports.add(ps);
			}
			// Grouping must come first, because computePortusage reads the grouped transports.
			collapseTransset();
			computePortusage();
		}
	}
	
	/**
	 * Also fills the lazily built fields transrel, statevars and invariant, which the backward
	 * analysis and trace extraction rely on.
	 */
	@Override
	public List<List<Expr>> getReachWitness(Expr destination, int limit) {
		// convert EMF input to a BDD
		if (destination instanceof EMFExpr){
			destination = new BDDExpr(destination);
		}
		if (invariant == null){
			invariant = model.getInvariant();
		}
		List<TSet> transset = model.getTransset();

		// split transrel according to synch vectors
		stransrel = new SplitExpr(transset, model, 1);

		stransrel.and(model.getInitial());
		Expr secondstep = stransrel.post(model.getInitial());
		Expr thirdstep = stransrel.post(secondstep);
		Expr fourthstep = stransrel.post(thirdstep);
		Expr fifthstep = stransrel.post(fourthstep);
		fifthstep = stransrel.post(fifthstep);
		
		
		// Local initial shadows the field: the start states of split transitions taken from the
		// model's initial states.
		Expr initial = stransrel.and(model.getInitial()).getStart();

		Expr reach = initial;
		Expr newreach = stransrel.post(initial).or(initial);
		System.out.println("computing forward fixedpoint");
		boolean dl = false;
		// Forward fixpoint: each round adds the successors of reach, and it stops once a round
		// adds nothing new.
		while (!reach.equals(newreach)){
			System.out.print(".");
			reach = newreach;
			newreach = stransrel.post(reach).or(reach);

			// Only reports a hit; the backward analysis below runs whether or not a hit occurred.
			if(! newreach.and(destination).isFalse()){
				System.out.println("deadlock reached!");
				dl = true;
			}			
		}
		
		if(! dl){ System.out.println("NO DEADLOCK");}
		// transrel must exist before mkInvarInductive and the restriction steps below use it.
		if (transrel == null){
			getTransrelsOld();
		}
		if (cf.getBool("mk_inductive_invariant")) mkInvarInductive();
		if (cf.getBool("restrict_transrel")){
			System.err.println("transrelsize pre"+((BDDExpr)transrel).nodeCount());
			transrel = transrel.and(invariant).and(invariant.prime());
			System.err.println("transrelsize "+((BDDExpr)transrel).nodeCount());
		}
		if (cf.getBool("simplify_transrel")){
			System.err.println("transrelsize pre"+((BDDExpr)transrel).nodeCount());
			((BDDExpr)transrel).simplify(invariant.or(invariant.prime()));
			System.err.println("transrelsize "+((BDDExpr)transrel).nodeCount());
		}		
		// Whole transitions are still needed for counterexamples and the partitioned mode, so
		// onlyTrans is applied only when neither option is set.
		if (! (cf.getBool("showcex") || cf.getBool("incrtrans"))){ 
			((BDDExpr)transrel).onlyTrans(); 
		}
		System.err.println(((BDDExpr)transrel).pPs());
		// statevars must exist before enumerateStates and the backward analysis call
		// getOneSolution.
		if (statevars == null){
			List<Expr> statelist = model.stateVars();
			statevars = BDDExpr.getTrue(model.getVC());
			for (Expr exp : statelist){
				statevars = statevars.and(exp);
			}
		}

		// Example: three destination states inside the invariant give the message "3 suspects for
		// deadlocks found".
		Expr reachsuspects = destination.and(invariant);
		cf.progressMsg(enumerateStates(reachsuspects).size()+" suspects for deadlocks found");
	
		List<List<Expr>> cex = isReachPrePostExact(reachsuspects);
		// Under predicate abstraction a trace may not exist in the concrete model, so traces that
		// fail the feasibility check are dropped.
		if (model.isPredAbstr()){
			Iterator<List<Expr>> cexit = cex.iterator();
			while (cexit.hasNext()){
				List<Expr> feasible = cexit.next();
				if (! model.checkFeasibility(feasible)){
					cexit.remove();
				}
			}
			return cex;
		}else{
			return cex;
		}
	}

	/**
	 * Each step prints its source state, the non-state (port) part and its target state after
	 * unpriming.
	 */
	public void prettyPrintWitness(List<List<Expr>> cex) {
		int count = 1;
		for (List<Expr> path : cex){
			Config.getConfig().outputnl("------------------------- Counterexample #"+count+" --------------------------------");
			for(Expr trans : path){
				Config.getConfig().outputnl("from: "+trans.getStart().pospP());
				Config.getConfig().outputnl("with: "+trans.getNonstate().pospP());
				Config.getConfig().outputnl("  to: "+trans.getTarget().unprime().pospP());
			}
			Config.getConfig().outputnl("----------------------------------------------------------------------------\n");
			count++;
		}		
	}
	
	/**
	 * Currently always uses the shortest-path strategy.
	 */
	private void computePre(List<Expr> orings, Map<Integer,Expr> reachedinit){
		computePreShortest(orings, reachedinit);
	}
	
	/**
	 * Compute for each reachable bad state its shortest path (reversed order)
	 * @param orings bwd fixpoint boundary list
	 * @param reachedinit found cex traces
	 */
	private void computePreShortest(List<Expr> orings, Map<Integer,Expr> reachedinit){
		// Extends the ring list from its last ring and tracks the ring index in count. target
		// holds the union of rings explored in this call.
		Expr target = orings.get(orings.size()-1);
		Expr next = target;
		Expr tmp;
		int count = orings.size()-1;
		while (! next.load().isFalse()){
			// Returns without a ring hitting initial states; the caller sees foundinit empty and a
			// non-empty last ring, and falls into refinement.
			if (((BDDExpr)next).nodeCount() > sizelimit){
				System.err.println("node has "+((BDDExpr)next).nodeCount()+" nodes - stop");
				return;
			}
			// The key is the index of the previous ring. With rings [bad, p1] and p1 meeting
			// initial states, the key is 0 and the fan goes from initial states into bad. If bad
			// itself meets initial states, the key is -1 and the trace is empty.
			if (!(tmp = next.and(initial)).isFalse()){
				System.out.print("*");
				reachedinit.put(count-1,tmp);
				return;
			}
			System.out.print(".");
			// Excludes every earlier ring from the new predecessors, instead of using the
			// accumulated target.
			if (cf.getBool("nomonotarget")){
				if (cf.getBool("incrtrans")){
					next = pre(next);
				}else{
					next = transrel.pre(next);
				}
				for (Expr ex : orings){
					next = next.and(ex.load().not());
					((BDDExpr)ex).save();
				}
			}else{
				Expr buf;
				if (cf.getBool("incrtrans")){
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
					next = pre(next);
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
					// Removes states already explored and states outside the invariant, so each
					// ring holds only new candidate states.
					next.andWithPreserveParamenter(target.not());
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
					next.andWithPreserveParamenter(invariant);
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount()+"\n");
				}else{
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
					buf = next;
					next = ((BDDExpr)transrel).pre(next);
					// The previous ring is saved only after its pre-image has been computed from
					// it.
					buf.save("onionring");
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
					next.andWithPreserveParamenter(invariant);
					next.andWith(target.load().not());
					if(cf.getBool("debug")) System.out.println(((BDDExpr)next).nodeCount());
				}
				// Without this accumulation, states would be revisited and the loop might not
				// reach an empty ring.
				target = target.or(next);
			}
			if (cf.getBool("smallor")){
				((BDDExpr)next).simplify(invariant);
				orings.add(next);
			}else{
				orings.add(next);
			}
			count++;

		}
	}
	
	
	/**
	 * Pre-image through the partitioned relation. The target is primed, each part is conjoined in
	 * order, and after part i its primed support and the ports no later part needs are quantified
	 * out. The result is a set of unprimed states with a step into dest.
	 */
	private Expr pre(Expr dest) {
		dest = dest.prime();
		for (int i=0; i < transset.size(); i++){
			dest = transset.get(i).and(dest);
			if (cf.getBool("smallor")){ ((BDDExpr)dest).simplify(invariant); }
			System.err.println(((BDDExpr)dest).pPs());
			System.err.println("transrel part "+i+"\n"+((BDDExpr)transset.get(i)).pPs());
			((BDDExpr)dest).existWith(transsupportprime.get(i).and(transunusedports.get(i)));
			System.out.print(",");
		}
		return dest;
	}
	
	
	/**
	 * Repeats the backward search, removing bad states whose traces were found, until no initial
	 * state is met and a ring becomes empty; with "oneshot" it returns after the first traces.
	 */
	private List<List<Expr>> isReachPrePostExact(Expr bad){
		List<List<Expr>> result = new ArrayList<List<Expr>>();
		
		List<Expr> onionrings = new ArrayList<Expr>();
		onionrings.add(bad);
		while(true){
			cf.startTimer("backward analysis", true);
			computePre(onionrings,foundinit);
			cf.stopTimer();
			
			if (!foundinit.isEmpty()){
				List<List<Expr>> cexlist = extractCEX(onionrings,foundinit);
				for(List<Expr> cex : cexlist){
					// Removes the end states of the found traces from bad, so the next round looks
					// for other bad states.
					// A trace without steps means the bad states are themselves initial states.
					if (cex.isEmpty()){ bad = bad.and(initial.not()); continue; }
					// A trace without steps means the bad states are themselves initial states.
					bad = bad.and(cex.get(cex.size()-1).getTarget().unprime().not());
				}
				result.addAll(cexlist);
				onionrings.clear();onionrings.add(bad);
				if (cf.getBool("oneshot")){
					return result;
				}
			}else if (onionrings.get(onionrings.size()-1).load().isFalse()){
				System.err.println("NO INIT AND BACKWARD MAIN LOOP FIXEDPOINT REACHED!");
				return result;
			}else{
				Expr invarupdate = invariant.getFalse();
				System.err.println("FIXEDPOINT COULD NOT BE REACHED! - refine by single step computation");
				Expr onebad;
				// The size limit stopped the search: up to 20 single bad states are searched one
				// at a time, each with its own rings.
				for(int i=0; i<20; i++){
					onebad = bad.load().getOneSolution(statevars);
					if (onebad.isFalse()) break;
					List<Expr> secondtrace = new ArrayList<Expr>();
					secondtrace.add(onebad);
					computePre(secondtrace,foundinit);
					if (foundinit.isEmpty()){
						// The single-state search closed without meeting initial states, so all
						// its rings can be cut from the invariant.
						if(secondtrace.get(secondtrace.size()-1).isFalse()){
							bad = bad.and(onebad.not());
							cf.progressMsg("found a false positive generate invarupdate");
							for(int j=0; j< secondtrace.size(); j++){
								secondtrace.get(j).load();
								invarupdate = invarupdate.or(secondtrace.get(j));
							}
						}else{
							System.err.println("E\nR\nR\nO\nR\ncannot even compute the pre for single state...");
							// The search of even one state hit the limit, so the limit grows and
							// another state is tried.
							sizelimit += 20000;
							System.err.println("increase allowed number of nodes to "+sizelimit);
						}
						continue;
					}
					cf.progressMsg("found initial state - generate CEX and restart");
					result.addAll(extractCEX(secondtrace, foundinit));
					if (cf.getBool("oneshot")){
						return result;
					}
					// A trace was found: restart from the remaining bad states.
					onionrings.clear();
					bad = bad.and(onebad.not()); onionrings.add(bad);
					break;	
				}
				int savednodes = 0;
				int precount = 0;
				int postcount = 0;
				// invarupdate collected the cut states; its negation restricts every ring, the
				// invariant, transrel, and each part on both current and primed variables.
				invarupdate = invarupdate.not();
				for(int j=0; j<onionrings.size(); j++){
					onionrings.get(j).load();
					precount += ((BDDExpr)onionrings.get(j)).nodeCount();
					onionrings.set(j,onionrings.get(j).and(invarupdate));
					postcount += ((BDDExpr)onionrings.get(j)).nodeCount();
					onionrings.get(j).save("onionring");
				}
				savednodes = precount - postcount;
				invariant = invariant.and(invarupdate);
				transrel = transrel.and(invariant).and(invariant.prime());
				if (transset != null){
					for (int i=0; i< transset.size(); i++){
						Expr trans = transset.get(i);
						Expr tinvar = ((BDDExpr)invariant).reduceTo(trans);
						transset.set(i, trans.and(tinvar).and(tinvar.prime()));
					}
				}
				System.err.println("simplification from spurious cex saved "+savednodes+" bddnodes");
			}
		}		
	}


	/**
	 * Extracts counterexample traces for the initial states found by the backward analysis.
	 * @param orings bwd fixpoint boundary list
	 * @param reachedinit found initial states, keyed by onion ring index
	 * @return the counterexample traces
	 */
	private List<List<Expr>> extractCEX(List<Expr> orings, Map<Integer, Expr> reachedinit) {
		List<List<Expr>> result = new ArrayList<List<Expr>>();
		for(Integer i : reachedinit.keySet()){
			cf.debug("create CEX");
			Expr reachedbad, onebad, init;
			init = reachedinit.remove(i);
			// The fan runs forward from the initial states through rings i down to 0; after
			// reversal its first element holds the bad states reached.
			List<Expr> fan = createDLFAN(orings, init.load(), i);
			Collections.reverse(fan);
			reachedbad = fan.remove(0);
			// One trace is built per bad state reached, removing each state after use so the loop
			// ends once all are covered.
			while(true){
				onebad = reachedbad.getOneSolution(statevars);
				if (onebad.isFalse()) break;

				List<Expr> ctrace = createBWTrace(fan, onebad, fan.size()-1);
				Collections.reverse(ctrace);
				result.add(ctrace);
				reachedbad = reachedbad.and(onebad.not());
			}
			System.out.print("*");
		}
		return result;
	}
	
	
	/**
	 * Walks backward from startstate: at step i it picks one transition from ring element i into
	 * the current state, and continues from that transition's single source state. The list
	 * therefore runs from the bad state back toward the initial state.
	 */
	private List<Expr> createBWTrace(List<Expr> onionrings, Expr startstate, int endring){
		cf.startTimer("createCEX", true);
		List<Expr> cex = new ArrayList<Expr>();
		Expr next = startstate;
		for (int i=0; i<=endring; i++){
			Expr step = onionrings.get(i);
			step.load();
			Expr trans = transrel.and(next.prime()).and(step).getSolution();
			cex.add(trans);
			next = trans.getStart().getOneSolution(statevars);
		}
		cf.stopTimer();
		return cex;
	}
	
	/**
	 * Starting from the initial states, keeps only successors inside rings startring, startring-1,
	 * ..., 0 in turn and returns every intermediate set, with the initial states first.
	 */
	private List<Expr> createDLFAN(List<Expr> onionrings, Expr initial, int startring){
		cf.startTimer("createFAN", true);
		List<Expr> cex = new ArrayList<Expr>();
		Expr next = initial;
		cex.add(next);
		for (int i=startring; i>=0; i--){
			Expr step = onionrings.get(i);
			step.load();
			next = transrel.and(next).and(step.prime()).getTarget().unprime();
			cex.add(next);
		}
		cf.stopTimer();
		return cex;
	}
	
	
	/**
	 * Repeatedly removes invariant states that have a transition leaving the invariant, until
	 * nothing changes. It starts from false so at least one round runs unless the invariant is
	 * already false.
	 */
	private void mkInvarInductive(){
		cf.startTimer("making invariant inductive", true);
		Expr oldinvar = invariant.getFalse();
		while(! oldinvar.equals(invariant)){
			oldinvar = invariant;
			Expr indviolators = transrel.and(invariant).and(invariant.not().prime());
			indviolators = indviolators.getStart();
			invariant = invariant.and(indviolators.not());
			if (cf.getBool("debug")) System.out.println("invar is still the same? "+invariant.equals(oldinvar));
		}
		cf.stopTimer();
	}
	
	/**
	 * Lists each state of exp separately by removing each found solution, so a set of three states
	 * yields three entries; statevars must be set first.
	 */
	private List<Expr> enumerateStates(Expr exp){
		List<Expr> retlist = new ArrayList<Expr>();
		Expr onesolution;
		while(! (onesolution = exp.getOneSolution(statevars)).isFalse()){
			retlist.add(onesolution);
			exp = exp.and(onesolution.not());
		}
		return retlist;
	}

}
