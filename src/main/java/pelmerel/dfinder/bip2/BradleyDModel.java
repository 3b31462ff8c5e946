/*
 * Searches a finite-state model for reachable deadlock states by strengthening a candidate
 * invariant until it is inductive, with the transition relation, initial states and invariant held
 * as BDD expressions. getReachWitness first asks DefaultAnalysis for deadlock suspects. It then
 * repeatedly removes the destination states from the invariant and calls strengthenInvar2, which
 * returns null once no counter transition is left, or else a path of transitions from an initial
 * state. Strengthening alternates isInductiveRelative, which finds a transition leaving the
 * candidate, with largeIndinv, implicate and up, which grow a blocking clause into a strengthening
 * of the invariant. The invariant and ignorestates fields are shared across calls: each returned
 * path adds its end state to ignorestates, so later rounds look for other paths.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DModel;

public class BradleyDModel extends DModel {

	/**
	 * Candidate invariant that strengthening conjoins with new clauses; the strengthening methods
	 * restore it to its value on entry whenever they return a path.
	 */
	private Expr invariant;

	/**
	 * Initial states; a counter state that meets them ends a strengthening round with a path.
	 */
	private Expr initial;

	/**
	 * States already reported as path ends, excluded as transition targets in later searches so
	 * each round can yield a different path; starts empty and is only ever widened by or.
	 */
	private Expr ignorestates;

	/**
	 * Context given to the expression-based constructor; when set, getVC returns it instead of the
	 * inherited one.
	 */
	private VarContext vc1;
	/**
	 * Supplies the deadlock suspects that gate getReachWitness and getReachWitnessOld; set by the
	 * file-based constructor.
	 */
	private DefaultAnalysis analysis;

	public BradleyDModel(String filename) {
		super(filename);
		// With integer variables, predicate abstraction runs before makeAbstractions, which the
		// DefaultAnalysis below runs.
		if(hasIntVariables()) {
			Config.getConfig().warn("model contains integer variables - predicate abstraction neccessary");
			makePAbstractions();
		}
		// The relation is read only after any predicate abstraction above; the invariant starts as
		// true and the ignored set as empty.
		transrel = new BDDExpr(getTransrel());
		invariant = BDDExpr.getTrue(getVC()); 
		initial = new BDDExpr(getRoot().initialCondition());
		ignorestates = BDDExpr.getFalse(getVC());
		analysis = new DefaultAnalysis(this);
	}


	public BradleyDModel(Expr transrel, Expr initial, Expr invariant,
			VarContext vc) {
		// No file is loaded; vc is kept in vc1 so getVC and later false/true constants use it.
		super(null);
		this.vc1 = vc;

		this.transrel = transrel;
		this.invariant = invariant;
		this.initial= initial;
		this.ignorestates = BDDExpr.getFalse(vc);

	}

	public VarContext getVC() {
		if(vc1 != null)
			return vc1;
		else
			return super.getVC();
	}

	public List<Expr> getDeadlocks(){
		return getDeadlocks(0);
	}

	/**
	 * Each returned state is the end of one witness path towards the root's DIS; limit caps the
	 * number of paths, with 0 meaning no cap.
	 */
	public List<Expr> getDeadlocks(int limit)
	{
		Expr dis = new BDDExpr(getRoot().computeDIS());
		return getReachable(dis, limit);
	}

	public List<List<Expr>> getDeadlockWitness(){
		return getDeadlockWitness(0);
	}

	public Expr getDIS() {
		Config.getConfig().debug("bmodel.getdis");
		return super.getDIS();
	}

	public List<List<Expr>> getDeadlockWitness(int limit)
	{
		Expr dis = new BDDExpr(getDIS());
		return getReachWitness(dis, limit);
	}

	public List<Expr> getReachable(Expr destination, int limit)
	{
		List<Expr> result = new ArrayList<Expr>();
		for(List<Expr> path: getReachWitness(destination, limit))
		{
			// End state of a path: target of its last transition, unprimed to current-state
			// variables.
			result.add(path.get(path.size()-1).getTarget().unprime());
		}
		return result;
	}


	/**
	 * Same refinement loop as getReachWitness, but builds the starting invariant itself from the
	 * root's CI and II conditions and excludes destination once, before the loop rather than in
	 * every round.
	 */
	public List<List<Expr>> getReachWitnessOld(Expr destination, int limit)
	{
		List<List<Expr>> results = new ArrayList<List<Expr>>();
		int dlp_suspects;
		// With no deadlock suspects the empty list is returned without any strengthening.
		if((dlp_suspects = analysis.computeDeadlocks(limit).size()) == 0)
		{
			Config.getConfig().debug("no deadlocks found");
			return results;
		}

		Config.getConfig().outputnl(dlp_suspects + " suspects for deadlocks found - makeing invariant inductive");

		Config.getConfig().setString("refinementtest", "false");
		Config.getConfig().setString("makedot","true"); 

		Config.getConfig().startTimer("building invariants",true);
		Expr ci = getRoot().computeCI();
		Expr ii = getRoot().computeII();
		// er is the true expression of ii, so the conjunction starts from true.
		Expr er = ii.getTrue();

		invariant = new BDDExpr(er.and(ci).and(ii).and(destination.not()));

		int count=0;
		Config.getConfig().stopTimer();
		while(true)
		{
			// count grows once per error trace, so a positive limit caps the traces found; 0 or a
			// negative value means no cap.
			if(limit>0 && limit<=count)
			{
				Config.getConfig().debug("recursion limit reached!");
				return results;
			}

			List<Expr> error = strengthenInvar2();

			if(error==null)
				break;

			Config.getConfig().debug("found error trace");
			List<List<Expr>> tmp = new ArrayList<List<Expr>>();
			tmp.add(error);
			prettyPrintWitness(tmp);

			// Only predicate-abstracted models get their traces checked against the concrete
			// model; a trace found infeasible is not added to the results.
			if(this.baseatom() == PredicateAbstractComponentType.class) {
				Config.getConfig().startTimer("Check feasibility",true);
				boolean isfeasible = checkFeasibility(error);
				Config.getConfig().stopTimer();

				if(!isfeasible){
					Config.getConfig().outputnl("PATH NOT FEASIBLE in concrete model");
					Config.getConfig().outputnl("do recomputation of abstraction to be sound:\n");
					Config.getConfig().setString("secondrun", "true");

					// Rebuilds relation, initial states, DIS and invariant after resetting the
					// root, and drops results gathered so far since they came from the earlier
					// abstraction.
					if(Config.getConfig().getBool("refinementtest"))
					{
						getRoot().reset();
						Config.getConfig().debug("**** standard deadlockdetection: " + analysis.computeDeadlocks(10));
						transrel = getTransrel();
						Config.getConfig().debug("transrel",transrel);
						transrel = new BDDExpr(transrel);
						initial = new BDDExpr(getRoot().initialCondition());
						ignorestates = BDDExpr.getFalse(getVC());
						destination = getDIS();
						Config.getConfig().debug("refined DIS"+destination);
						ci = getRoot().computeCI();
						ii = getRoot().computeII();
						er = ii.getTrue();

						invariant = new BDDExpr(er.and(ci).and(ii).and(destination.not()));
						results.clear();
					}
				} else {
					Config.getConfig().outputnl("Feasible CEX found!\n");
					results.add(error);
				}
			} else {
				results.add(error);
			}

			count++;
		}

		Config.getConfig().debug("no more errors found");
		Config.getConfig().debug("TOTAL errors:" + count);
		return results;

	}

	public List<List<Expr>> getReachWitness(Expr destination, int limit)
	{
		// Strengthening below works on BDDs, so an EMF destination is converted first.
		if (destination instanceof EMFExpr) {
			destination = new BDDExpr(destination);
		}

		List<List<Expr>> results = new ArrayList<List<Expr>>();
		int dlp_suspects;
		if((dlp_suspects = analysis.computeDeadlocks(limit).size()) == 0)
		{
			Config.getConfig().debug("no deadlocks found");
			return results;
		}

		// Wraps the current invariant as a BDDExpr before it is conjoined with the negated
		// destination in each round.
		invariant = new BDDExpr(invariant);

		Config.getConfig().outputnl(dlp_suspects + " suspects for deadlocks found - makeing invariant inductive");

		Config.getConfig().setString("refinementtest", "false");

		int count=0;
		while(true)
		{
			if(limit>0 && limit<=count)
			{
				Config.getConfig().debug("recursion limit reached!");
				return results;
			}
			List<Expr> error;
			boolean newstrengthen = false;
			if (newstrengthen) {
				Config.getConfig().debug("MC check if is reachable:" + isReachMC(destination.and(ignorestates.not())));
				error = strengthenInvarMC(destination);
			} else {
				// Each round excludes the destination states from invariant before strengthening.
				invariant = invariant.and(destination.not());
				error = strengthenInvar2();				
			}

			// strengthenInvar2 returns null once no counter transition is left, which ends the
			// search.
			if(error==null) {
				break;
			}

			Config.getConfig().debug("found error trace");
			List<List<Expr>> tmp = new ArrayList<List<Expr>>();
			tmp.add(error);
			prettyPrintWitness(tmp);
			
			// Only predicate-abstracted models get their traces checked; an infeasible trace is
			// not added.
			if(this.baseatom() == PredicateAbstractComponentType.class) {
				Config.getConfig().startTimer("Check feasibility",true);
				boolean isfeasible = checkFeasibility(error);
				Config.getConfig().stopTimer();

				if(!isfeasible){
					Config.getConfig().outputnl("PATH NOT FEASIBLE in concrete model");
					Config.getConfig().outputnl("do recomputation of abstraction to be sound:\n");
					Config.getConfig().setString("secondrun", "true");

					// Refinement rebuilds the model expressions, resets the root's CI and II,
					// reruns deadlock analysis and discards results found under the earlier
					// abstraction.
					if(Config.getConfig().getBool("refinementtest"))
					{
						getRoot().reset();
						Config.getConfig().debug("**** standard deadlockdetection: " + analysis.computeDeadlocks(10));
						transrel = getTransrel();
						Config.getConfig().debug("transrel",transrel);
						transrel = new BDDExpr(transrel);
						initial = new BDDExpr(getRoot().initialCondition());
						ignorestates = BDDExpr.getFalse(getVC());
						destination = getDIS();
						Config.getConfig().debug("refined DIS"+destination);
						resetCI();
						resetII();
						analysis.computeDeadlocks(1);
						results.clear();
					}
				} else {
					Config.getConfig().outputnl("Feasible CEX found!\n");
					results.add(error);
				}
			} else {
				results.add(error);
			}
			count++;
		}

		Config.getConfig().debug("no more errors found");
		Config.getConfig().debug("TOTAL errors:" + count);
		return results;

	}


	/**
	 * Paths are numbered from 1; each transition prints its start state, its non-state part and
	 * its unprimed target.
	 */
	public void prettyPrintWitness(List<List<Expr>> cex) {
		int count = 1;
		for(List<Expr> path : cex) {
			Config.getConfig().outputnl("------------------------- Counterexample #" + count + " --------------------------------");
			for(Expr trans : path) {
				Config.getConfig().outputnl("from: " + trans.getStart().pospP());
				Config.getConfig().outputnl("with: " + trans.getNonstate().pospP());
				Config.getConfig().outputnl("  to: " + trans.getTarget().unprime().pospP());
			}
			Config.getConfig().outputnl("----------------------------------------------------------------------------\n");
			count++;
		}
	}




	/**
	 * Backward reachability: bad grows by the pre-image of its non-ignored part until it meets the
	 * initial states (true) or stops changing (false). Example: with bad = {d}, transitions c->d
	 * and i->c, and i initial, round 1 gives {c,d} and round 2 gives {i,c,d}, which meets initial,
	 * so true is returned.
	 */
	public boolean isReachMC(Expr bad) {
		Expr tmp = null;
		int count = 0;
		Config.getConfig().startTimer("model checking", true);
		do {
			// Fixpoint check against the previous round; tmp is null on the first pass.
			if(bad.equals(tmp))
			{
				Config.getConfig().stopTimer();
				return false;
			}
			count++;
			tmp = bad;

			bad = bad.or (transrel.pre(bad.and(ignorestates.not())));
			Config.getConfig().debug("MC iteration step " + count);
		} while(!bad.and(initial).isSat());
		Config.getConfig().stopTimer();
		return true;
	}


	/**
	 * Picks one transition per round from the invariant minus bad into bad, records pre-images of
	 * bad as onion rings, and returns a path through the rings once an initial state is hit, or
	 * null when no such transition remains or bad stops growing without reaching an initial state.
	 */
	public List<Expr> strengthenInvarMC(Expr bad) {
		List<Expr> onionrings = new ArrayList<Expr>();
		Config.getConfig().startTimer("strengthen (total)", true);
		Config.getConfig().outputnl("Strenghening invariant to make it inductive");
		/*
		 * Basic idea is to block transitions where a
		 * counter-example has been found
		 */
		Expr preinvariant = invariant;

		List<Expr> blockedtrans = new ArrayList<Expr>();
		List<Expr> errstack = new ArrayList<Expr>();

		Config.getConfig().startTimer("nbad", true);
		Expr nbad = bad.not();
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("sinv", true);
		Expr sinv = BDDExpr.getTrue(getVC()).and(preinvariant).and(nbad);
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("ctrans", true);
		// Transitions from an invariant state outside bad into bad, whose target stays in the
		// invariant and is not ignored.
		Expr ctformula = this.transrel.and(sinv ).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
		Config.getConfig().stopTimer();

		onionrings.add(bad);
		while(true) {
			Config.getConfig().startTimer("ctrans", true);
			Expr countertrans = ctformula.getSolution();
			Config.getConfig().stopTimer();

				Expr s = countertrans.getStart();

				// The counter state is initial: the rings are walked outermost first, choosing one
				// transition into each next ring, to build the path.
				if(s.and(initial).isSat())  {
					Collections.reverse(onionrings);
					List<Expr> cex = new ArrayList<Expr>();
					// compute a path through the onionrings
					Expr prestate = s;
					Expr tmp2 = prestate;
					for(Expr postring : onionrings) {
						tmp2 = this.transrel.and(prestate).and(postring.prime()).getSolution();
						cex.add(tmp2);
						prestate = tmp2.getTarget().unprime();
					}

					// ignore the reached end state from now on
					ignorestates = ignorestates.or(tmp2.getTarget().unprime());
					// TODO: other pathes?
					invariant = preinvariant;
					Config.getConfig().stopTimer();
					return cex;
				}

				// No transition into bad is left, so the method ends without a path.
				if(s.isFalse()){
					Config.getConfig().outputnl("\n");
					Config.getConfig().stopTimer();
					return null;
				}

				Config.getConfig().startTimer("lic");
				Expr lic = largeIndinv(this.transrel, sinv, s);
				Config.getConfig().stopTimer();

				// A non-false clause blocks s and is widened by implicate and up before joining
				// the invariant; a false one means s cannot be blocked, so its transition is
				// recorded instead.
				if(!lic.isFalse()) {
					Config.getConfig().startTimer("Compute invar");

					// calculate largest implication invariant
					Expr impl = implicate(lic);
					Expr mic = up(lic, sinv, impl);

					invariant =  invariant.and(mic);

					if(blockedtrans.size() > 0) {
						blockedtrans.remove(blockedtrans.size()-1);
						System.out.print("+");
					}
					Config.getConfig().stopTimer();

				} else {
					System.out.print("-");
					errstack.add(countertrans);
					blockedtrans.add(countertrans);
				}


				Config.getConfig().startTimer("bad");
				Expr pre = this.transrel.pre(bad.and(ignorestates.not()));
				onionrings.add(pre);
				Expr tmp = bad;
				bad = bad.or(pre);
				// Stops once bad stops growing or covers an initial state; only the latter yields
				// a path, which starts from an initial state in the outermost ring.
				if(tmp.equals(bad) | (bad.and(initial).isSat()))  {
					Config.getConfig().debug("no new pre found or already initial!");
					Config.getConfig().stopTimer();
					Config.getConfig().stopTimer();

					if(!bad.and(initial).isSat())
						return null;

					Collections.reverse(onionrings);
					List<Expr> cex = new ArrayList<Expr>();
					// compute a path through the onionrings
					Expr prestate = onionrings.remove(0).and(initial).getSolution();
					Expr tmp2 = prestate;
					for(Expr postring : onionrings) {
						tmp2 = this.transrel.and(prestate).and(postring.prime()).getSolution();
						cex.add(tmp2);
						prestate = tmp2.getTarget().unprime();
					}

					
					// ignore the reached end state from now on
					ignorestates = ignorestates.or(tmp2.getTarget().unprime());
					
					invariant = preinvariant;
					return cex;
				}

				// calculate new parameters for the next iteration
				Config.getConfig().stopTimer();
				Config.getConfig().startTimer("nbad");
				// Removes s from the safe set so the next query picks a different start state.
				nbad = nbad.and(s.not());
				Config.getConfig().stopTimer();

				Config.getConfig().startTimer("sinv");
				sinv = sinv.and(s.not());
				Config.getConfig().stopTimer();

				Config.getConfig().startTimer("ctrans");
				ctformula = this.transrel.and(sinv).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
				Config.getConfig().stopTimer();

		}
	}



	/**
	 * Variant of strengthenInvarMC that grows bad only by each counter state s rather than by
	 * pre-images, and builds the path from stored counter transitions instead of onion rings.
	 */
	public List<Expr> strengthenInvarNew(Expr bad) {
		Config.getConfig().startTimer("strengthen (total)");
		Config.getConfig().outputnl("Strenghening invariant to make it inductive");
		/*
		 * Basic idea is to block transitions where a
		 * counter-example has been found
		 */
		Expr preinvariant = invariant;

		List<Expr> blockedtrans = new ArrayList<Expr>();
		List<Expr> errstack = new ArrayList<Expr>();

		Config.getConfig().startTimer("nbad");
		Expr nbad = bad.not();
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("sinv");
		Expr sinv = BDDExpr.getTrue(getVC()).and(invariant).and(nbad);
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("ctrans");
		Expr ctformula = this.transrel.and(sinv ).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
		Config.getConfig().stopTimer();

		while(true) {
			Config.getConfig().startTimer("ctrans");
			Expr countertrans = ctformula.getSolution();
			Config.getConfig().stopTimer();

			Expr s = countertrans.getStart();

			if(s.and(initial).isSat())  {
				if(Config.getConfig().getBool("secondrun")) Config.getConfig().debug("second run - check result");
				List<Expr> cex = new ArrayList<Expr>();
				errstack.add(countertrans);
				// compute a path through the collected counter transitions
				Expr current = s;
				Collections.reverse(errstack);
				for(Expr step : errstack) {
					// A stored transition is kept only when it starts in the current state; steps
					// off the path are skipped.
					Expr next = current.and(step).getTarget().unprime();
					if(!next.isFalse()){
						cex.add(step);
						current = next;
					}
				}
				// ignore the reached end state from now on
				ignorestates = ignorestates.or(current);

				// TODO: other pathes?
				invariant = preinvariant;
				Config.getConfig().outputnl("f");
				Config.getConfig().stopTimer();
				return cex;
			}

			if(s.isFalse()) {
				Config.getConfig().outputnl("\n");
				Config.getConfig().stopTimer();
				return null;
			}

			Config.getConfig().startTimer("lic");
			Expr lic = largeIndinv(this.transrel, sinv, s);
			Config.getConfig().stopTimer();

			if(!lic.isFalse()) {
				Config.getConfig().startTimer("Compute invar");

				// calculate largest implication invariant
				Expr impl = implicate(lic);
				Expr mic = up(lic, sinv, impl);

				invariant =  invariant.and(mic);

				if(blockedtrans.size() > 0) {
					blockedtrans.remove(blockedtrans.size()-1);
					System.out.print("+");
				}
				Config.getConfig().stopTimer();

			} else {
					System.out.print("-");
					errstack.add(countertrans);
					blockedtrans.add(countertrans);
			}


			Config.getConfig().startTimer("bad");
			Expr tmp = bad;
			// bad grows by s so later queries look for transitions into s as well.
			bad = bad.or(s);
			if(tmp.equals(bad))  {
				Config.getConfig().debug("no new pre found!");
			}

			// calculate new parameters for the next iteration
			Config.getConfig().stopTimer();
			Config.getConfig().startTimer("nbad");
			nbad = nbad.and(s.not());
			Config.getConfig().stopTimer();

			Config.getConfig().startTimer("sinv");
			sinv = sinv.and(s.not());
			Config.getConfig().stopTimer();

			Config.getConfig().startTimer("ctrans");
			ctformula = this.transrel.and(sinv).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
			Config.getConfig().stopTimer();
		}
	}

	/* *************************************************************************************
	 * get all State s which relative to the recent invariant p can not be transformed into it!
	 */
	public List<Expr> strengthenInvar2() {
		// Each pass finds one transition leaving the candidate p; its start is either blocked by a
		// new invariant clause or recorded, until a start is initial or nothing leaves p.
		Config.getConfig().startTimer("strengthen (total)");
		Config.getConfig().outputnl("Strenghening invariant to make it inductive");
		/*
		 * Basic idea is to block transitions where a
		 * counter-example has been found
		 */
		Expr preinvariant = invariant;
		// Transitions whose start could not be blocked; their starts are cut out of p so the
		// search can look past them.
		List<Expr> blockedtrans = new ArrayList<Expr>();
		// Every unblockable counter transition in the order found, reversed later to chain a path
		// from the newest one.
		List<Expr> errstack = new ArrayList<Expr>();

		// Set after a pass ended with blocked transitions still present; a second such end makes
		// their exclusion permanent.
		boolean retry = false;
		while(true) {
			// Candidate for this pass: the invariant with the starts of blocked transitions
			// removed.
			Expr p = invariant.and(notin(blockedtrans));
			Expr countertrans = BDDExpr.getFalse(getVC());

			countertrans = isInductiveRelative(p);

			Expr s = countertrans.getStart();


			// Initial counter state gives a path: newest transition first, then each stored one
			// that continues from the current state. Example: errstack [t1,t2] plus countertrans
			// t3 becomes [t3,t2,t1]; t2 is kept only if it starts in t3's target.
			if(s.and(initial).isSat()) {
				if (Config.getConfig().getBool("secondrun")) Config.getConfig().debug("second run - check result");
				List<Expr> cex = new ArrayList<Expr>();
				errstack.add(countertrans);
				// compute a path through the collected counter transitions
				Expr current = s;
				Collections.reverse(errstack);
				for(Expr step : errstack) {
					Expr next = current.and(step).getTarget().unprime();
					if (Config.getConfig().getBool("secondrun")) {
					}
					// dont add dummy transitions!
					if(!next.isFalse()){
						cex.add(step);
						current = next;
					}
				}
				// ignore the reached end state from now on
				ignorestates = ignorestates.or(current);

				// TODO: other pathes?
				invariant = preinvariant;
				Config.getConfig().outputnl("f");
				Config.getConfig().stopTimer();
				return cex;
			}


			// Nothing leaves p: with nothing blocked the invariant is returned as inductive;
			// otherwise blocking is dropped and retried once, and if it ends the same way the
			// blocked starts are removed from the invariant for good.
			if(s.isFalse()) {
				if(blockedtrans.size() == 0) {
					Config.getConfig().outputnl("\n");
					Config.getConfig().stopTimer();
					return null;
				} else if(retry) {
					invariant = invariant.and(notin(blockedtrans));
					Config.getConfig().outputnl("b");
					Config.getConfig().stopTimer();
					return null;
				} else {
					System.out.print("r");
					retry = true;
					blockedtrans.clear();
					continue;
				}
			}

			Config.getConfig().startTimer("lic");
			// Looks for a clause excluding s that is inductive relative to p and excludes no
			// initial state.
			Expr lic = largeIndinv(this.transrel, p, s);
			Config.getConfig().stopTimer();

			if(!lic.isFalse()) {  // have an large inductive invariant

				Config.getConfig().startTimer("Compute invar");
				if(lic.isTrue()) {
					Config.getConfig().warn("lic is true!!! (must not happen)");
					Config.getConfig().warn("p: " + p);
					Config.getConfig().warn("lic " + lic);
					Config.getConfig().warn("countertrans " + countertrans);
					Config.getConfig().warn("s " + countertrans.getStart());
					Config.getConfig().warn("s and initial " + countertrans.getStart().and(initial));
					Config.getConfig().warn("s and initial issat?" + countertrans.getStart().and(initial).isSat());
					Config.getConfig().warn("s.not " + s.not());
					Config.getConfig().warn("invariant: " + invariant);
				}

				// calculate largest implication invariant
				Expr impl = implicate(lic);
				// up widens the clause to a fixpoint relative to p before it joins the invariant.
				Expr mic = up(lic, p, impl);

				invariant =  invariant.and(mic);
				Config.getConfig().debug("found invar:" + mic);

				// A successful block clears retry and releases the most recently blocked
				// transition, so its start is tried again against the stronger invariant.
				retry = false;
				if(blockedtrans.size() > 0) {
					blockedtrans.remove(blockedtrans.size()-1);
					System.out.print("+");
				}
				Config.getConfig().stopTimer();

			} else {
					// s cannot be blocked: its transition is kept for path building and its start
					// is excluded from p in the next pass.
					System.out.print("-");
					errstack.add(countertrans);
					blockedtrans.add(countertrans);
			}
		}
	}

	/**
	 * Conjunction of the negated start states of the given transitions; true for an empty list.
	 */
	private Expr notin(List<Expr> slist) {
		Expr notstates = BDDExpr.getTrue(getVC());
		for (Expr state : slist) {
			notstates = notstates.and(state.getStart().not());
		}
		return notstates;
	}


	/* *****************************************************************************************
	 * returns a transition that leaves c1 (relative to the invariant), or false if there is none
	 */
	private Expr isInductiveRelative(Expr c1) {
		Config.getConfig().startTimer("checkind");
		// Targets in ignorestates do not count as leaving c1, so already reported path ends are
		// not found again.
		Expr checkind = this.transrel.and(invariant).and(c1).and(c1.prime().not()).and(ignorestates.prime().not());
		Expr result = checkind.getSolution();
		Config.getConfig().stopTimer();

		return result;
	}


	/* **********************************************************************************************
	 * fixpoint calculation to get maximal inductive strengthening
	 */
	private Expr up(Expr c, Expr p, Expr d) {
		// Keeps only the primed literals of c needed to cover every transition from d within p and
		// c, then maps them back to current-state variables.
		Expr result = implicate(this.transrel.and(d).and(p).and(c), c.prime());

		result = new BDDExpr(result).getTarget().unprime();

		// Adding d makes the result grow each round, so recursion stops once a round adds nothing.
		result = result.or(d);

		if(result.equals(d)) {
			return result;
		} else {
			return up(c, p, result);
		}
	}

	private Expr implicate(Expr e) {
		return implicate(initial, e);
	}

	/**
	 * e is a disjunction of literals; negating it, splitting the conjunction and negating each
	 * part recovers those literals, from which a subset still covering formula is chosen greedily
	 * in list order.
	 */
	private Expr implicate(Expr formula, Expr e) {
		Config.getConfig().startTimer("implicate");
		List<Expr> tocheck = new ArrayList<Expr>();
		for(Expr lit: new BDDExpr(e.not()).splitConjunction())  {
			tocheck.add(lit.not());
		}

		Expr result = implicate(new BDDExpr(formula), tocheck, BDDExpr.getFalse(getVC()));
		Config.getConfig().stopTimer();

		return result;
	}

	/* **************************************************************************************
	 * keeps the first literal of tocheck if formula is not covered without it, then recurses on the rest
	 */
	private Expr implicate(Expr formula, List<Expr> tocheck, Expr required) {

		// Example: tocheck [a,b,c], required false, formula a∧¬b∧¬c. Round 1: formula∧¬(b∨c) is
		// satisfiable, so a is kept. Round 2: formula∧¬(a∨c) is not, so b is dropped; round 3
		// likewise drops c; the result is a.
		Expr first = null;
		Expr current = BDDExpr.getFalse(getVC());
		for(Expr act : tocheck) {
			if(first == null)
				first = act;
			else {
				current = current.or(act);
			}
		}

		if(required.or(current).not().and(formula).isSat()){
			required = required.or(first);
		}

		// Consumes the caller's list; tocheck must hold at least one literal on entry.
		tocheck.remove(0);
		if(tocheck.size() == 0) {
			return required;
		} else {
			return implicate(formula, tocheck, required);
		}
	}


	/**
	 * Shrinks the cube cex until no transition within p enters it from outside, then returns its
	 * negation as a clause; returns false when no literal survives or the clause would exclude an
	 * initial state.
	 */
	private Expr largeIndinv(Expr srctrans, Expr p, Expr cex) {
		Expr tmp = cex.not();
		// Literals of the cube cex, e.g. [a,b,c] for a∧b∧c.
		List<Expr> cex_literals = ((BDDExpr)cex).splitConjunction();

		Expr buf, s;

		// compute new candidate for l and compute M
		Expr inter = srctrans.and(p);
		((BDDExpr)inter).simplify(p.and(p.prime()));

		while(true) {

			Config.getConfig().startTimer("scomputation");
			// A transition within p from a state outside cex into cex.
			buf = inter.and(tmp).and(cex.prime());

			s = buf.getSolution();

			Config.getConfig().stopTimer();

			if(s.isFalse()) { // does not have a s to seperate
				// tmp now has no predecessor outside it, but is rejected if an initial state lies
				// in cex.
				if(initial.and(tmp.not()).isSat()) {
					return BDDExpr.getFalse(getVC());
				}
				return tmp;
			} else {
				s = s.getStart(); // remove action
				List<Expr> neitems = ((BDDExpr)s).splitConjunction();

				// Keeps only literals shared with the predecessor s, so the cube grows to contain
				// s. Example: cex a∧b∧c and s a∧¬b∧c leave a∧c, giving tmp ¬a∨¬c.
				for (Iterator<Expr> it = cex_literals.iterator(); it.hasNext();) {
					Expr cexp = it.next();
					if (!neitems.contains(cexp)) {
						it.remove();
					}
				}

				if(cex_literals.size() == 0) {
					return BDDExpr.getFalse(getVC());
				}

				tmp = BDDExpr.getFalse(getVC());
				cex = BDDExpr.getTrue(getVC());
				for (Expr cexp : cex_literals) {
					tmp = tmp.or(cexp.not());
					cex = cex.and(cexp);
				}
			}
		}
	}

	/**
	 * Clause counterpart of largeIndinv on EMF expressions: while some transition from cex within
	 * p leaves cex, the disjuncts true at its start are dropped, and the rest recurse as the new
	 * clause.
	 */
	public Expr licEMF(Expr p, Expr cex) {
		Expr s = p.and(cex).and(this.transrel).and(cex.not().prime()).getSolution();

		if(s.isFalse()) {
			if(initial.and(cex.not()).isSat()) {
				return EMFExpr.getFalse(getVC());
			}

			return cex;

		} else {
			s = s.getStart();

			// Example: cex x∨y∨z and s ¬x∧y∧¬z give items x,¬y,z, so citems keeps x and z and newe
			// is x∨z, which is false at s.
			List<Expr> items = s.not().splitDisjunction();

			List<Expr> citems = cex.splitDisjunction();

			for(Iterator<Expr> it = citems.iterator(); it.hasNext();) {
				Expr bexp = it.next();
				if (!items.contains(bexp)) {
					it.remove();
				}
			}

			Expr newe = EMFExpr.getFalse(getVC());
			for(Expr cexp : citems) {
				newe = newe.or(cexp);
			}

			if(cex.isFalse()) {
				return EMFExpr.getFalse(getVC());
			} else
				return licEMF(p, newe);
		}
	}
}
