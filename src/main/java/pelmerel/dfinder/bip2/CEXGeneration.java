/*
 * Searches a model for paths that reach deadlock states, or any given destination, and builds them
 * as lists of BDD transitions. The constructor abstracts the model and keeps its transition
 * relation and initial states as BDD expressions. Witness searches run either once on the whole
 * destination set or, when DLCheck_one_by_one is set, on each deadlock suspect from the
 * superclass. Both kinds of search call strengthenInvarMC, which refines the shared invariant
 * field and returns either null or a path starting at an initial state. Each returned path adds
 * its final state to ignorestates, which later searches exclude as a target; under predicate
 * abstraction a path is kept only if the concrete model confirms it.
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
import pelmerel.dfinder.bip2.Model.DModel;

public class CEXGeneration extends Analysis {

	/**
	 * Transition relation over current and primed variables; pre gives predecessor states and
	 * getStart/getTarget split a solution into its two halves.
	 */
	private Expr transrel;
	private Expr initial;
	/**
	 * Starts as false and grows by the final state of every path strengthenInvarMC returns; it
	 * persists across calls and is excluded from the targets of later searches.
	 */
	private Expr ignorestates;
	/**
	 * Reset at the start of each witness search to the conjunction of getCI and getII;
	 * strengthenInvarMC conjoins learned clauses and restores the earlier value only when it
	 * returns a path, so a null result leaves the clauses in place.
	 */
	private Expr invariant;

	public CEXGeneration(DModel bipmodel) {
		super(bipmodel);

		// Integer variables need predicate abstraction before the ordinary abstraction, so
		// makeAbstractions runs on both branches.
		if (model.hasIntVariables()) {
			Config.getConfig().warn("model contains integer variables - predicate abstraction neccessary");
			model.makePAbstractions();
			model.makeAbstractions();
		} else
			model.makeAbstractions();

		transrel = new BDDExpr(model.getTransrel());
		initial = new BDDExpr(model.getInitial());
		ignorestates = transrel.getFalse();

	}

	@Override
	public List<Expr> getDeadlocks() {
		// A limit of 0 is treated as no limit by getReachWitnessComplete.
		return computeDeadlocks(0);
	}

	@Override
	public List<Expr> computeDeadlocks(int limit) {
		Expr dis = model.getDIS(); // deadlock
		return getReachable(dis, limit);
	}

	@Override
	public List<List<Expr>> getDeadlockWitness() {
		return getDeadlockWitness(0);
	}

	@Override
	public List<List<Expr>> getDeadlockWitness(int limit) {
		Expr dis = model.getDIS(); // deadlock
		return getReachWitness(dis, limit);
	}

	@Override
	public List<Expr> getReachable(Expr destination, int limit) {
		List<Expr> result = new ArrayList<Expr>();
		for (List<Expr> path : getReachWitness(destination, limit)) {
			// The last transition's target is in primed variables; unprime maps it back to a
			// current-state expression.
			result.add(path.get(path.size() - 1).getTarget().unprime());
		}
		return result;
	}

	@Override
	public List<List<Expr>> getReachWitness(Expr destination, int limit) {
		if (Config.getConfig().getBool("DLCheck_one_by_one"))
			return getReachWitnessObO(destination, limit);
		return getReachWitnessComplete(destination, limit);
	}

	public List<List<Expr>> getReachWitnessComplete(Expr destination, int limit) {

		// The search works on BDD expressions, so an EMF destination is converted first.
		if (destination instanceof EMFExpr) {
			destination = new BDDExpr(destination);
		}

		invariant = new BDDExpr(model.getCI().and(model.getII()));

		List<List<Expr>> results = new ArrayList<List<Expr>>();

		Config.getConfig().setString("refinementtest", "false");

		int count = 0, feascount = 0;
		while (true) {
			// A limit of 0 or less never stops the loop here; with limit 3 the loop returns once
			// count reaches 3.
			if (!(limit <= 0 || limit > count)) {
				Config.getConfig().debug("recursion limit reached!");
				return results;
			}
			// check with MC
			Config.getConfig().debug(
					"MC check if is reachable:" + isReachMC(destination.and(ignorestates.not())));
			// Each path found grows ignorestates, which changes what the next call can pick; a
			// null result ends the loop.
			List<Expr> error = strengthenInvarMC(destination);
			if (error == null)
				break;
			Config.getConfig().debug("found error trace");
			List<List<Expr>> tmp = new ArrayList<List<Expr>>();
			tmp.add(error);
			// compute real counter example in
			// predicate abstracted version of BIP
			if (model.isPredAbstr()) {
				feascount++;
				boolean isfeasible = model.checkFeasibility(error);
				// An infeasible path is left out of results, but it still counts toward the limit
				// and its end state stays in ignorestates.
				if (!isfeasible) {
					Config.getConfig().outputnl("PATH NOT FEASIBLE in concrete model");
					Config.getConfig().outputnl("do recomputation of abstraction to be sound:\n");
					Config.getConfig().setString("secondrun", "true");
					Config.getConfig().getBool("refinementtest");
				} else {
					Config.getConfig().outputnl("Feasible CEX found!\n");
					results.add(error);
				}
			} else
				results.add(error);
			count++;
		}
		Config.getConfig().debug("no more errors found");
		Config.getConfig().debug("TOTAL errors:" + count + "; performed feasibility checks: " + feascount);
		return results;
	}

	public List<List<Expr>> getReachWitnessObO(Expr destination, int limit) {

		if (destination instanceof EMFExpr) {
			destination = new BDDExpr(destination);
		}

		invariant = new BDDExpr(model.getCI().and(model.getII()));

		List<List<Expr>> results = new ArrayList<List<Expr>>();
		// The superclass applies the limit to the suspect list, and this loop does not apply it
		// again.
		List<Expr> dl_suspects = super.computeDeadlocks(limit);
		if (dl_suspects.size() == 0) {
			Config.getConfig().debug("no deadlocks found");
			return results;
		}
		Config.getConfig()
				.outputnl(dl_suspects.size() + " suspects for deadlocks found - making invariant inductive");

		Config.getConfig().setString("refinementtest", "false");

		int count = 0, feascount = 0;
		for (Expr dl_suspect : dl_suspects) {
			// check with MC
			Config.getConfig().debug("MC check if is reachable:" + isReachMC(dl_suspect));
			// The invariant is not reset between suspects, so clauses learned while rejecting one
			// suspect carry over to the next.
			List<Expr> error = strengthenInvarMC(dl_suspect);
			if (error == null) {
				Config.getConfig().debug("Deadlock rejected by reachability check");
				continue;
			} else {
				Config.getConfig().debug("found error trace");
				List<List<Expr>> tmp = new ArrayList<List<Expr>>();
				tmp.add(error);
				// compute real counter example in
				// predicate abstracted version of BIP
				if (model.isPredAbstr()) {
					feascount++;
					boolean isfeasible = model.checkFeasibility(error);
					if (!isfeasible) {
						Config.getConfig().outputnl("PATH NOT FEASIBLE in concrete model");
						Config.getConfig().outputnl("do recomputation of abstraction to be sound:\n");
						Config.getConfig().setString("secondrun", "true");
						Config.getConfig().getBool("refinementtest");
					} else {
						Config.getConfig().outputnl("Feasible CEX found!\n");
						results.add(error);
					}
				} else
					results.add(error);
				count++;
			}
		}
		return results;
	}

	/**
	 * Paths are numbered from 1, and each transition prints as start state, non-state part and
	 * unprimed target.
	 */
	public void prettyPrintWitness(List<List<Expr>> cex) {
		int count = 1;
		for (List<Expr> path : cex) {
			Config.getConfig()
					.outputnl("------------------------- Counterexample #" + count + " --------------------------------");
			for (Expr trans : path) {
				Config.getConfig().outputnl("from: " + trans.getStart().pospP());
				Config.getConfig().outputnl("with: " + trans.getNonstate().pospP());
				Config.getConfig().outputnl("  to: " + trans.getTarget().unprime().pospP());
			}
			Config.getConfig()
					.outputnl("----------------------------------------------------------------------------\n");
			count++;
		}
	}

	// ===================================================================================

	// simple backward reachability check
	public boolean isReachMC(Expr bad) {
		// Grows the bad set (minus ignorestates) by its predecessors until it meets an initial
		// state (true) or stops changing (false); the first pass compares against null, so at
		// least one pre step always runs.
		Expr tmp = null;
		int count = 0;
		System.out.print("MC ");
		Config.getConfig().startTimer("model checking");
		bad = bad.and(ignorestates.not());
		do {
			if (bad.equals(tmp)) {
				Config.getConfig().debug("MC: " + count + " iteration steps");
				Config.getConfig().stopTimer();
				return false;
			}
			count++;
			tmp = bad;
			bad = bad.or(transrel.pre(bad));
			System.out.print(".");
		} while (!(bad.and(initial)).isSat());
		Config.getConfig().debug(" " + count + " iteration steps");
		Config.getConfig().stopTimer();
		return true;
	}

	/**
	 * The onion rings hold bad within the invariant, followed by successive predecessor sets. Each
	 * round takes one transition from sinv (invariant outside bad) into bad. If that transition's
	 * start state is initial, a path is built. Otherwise the method tries to learn a clause that
	 * blocks that start state, then extends bad one step backward.
	 */
	public List<Expr> strengthenInvarMC(Expr bad) {
		List<Expr> onionrings = new ArrayList<Expr>();
		Expr tmp, tmp2, nbad, m, lic;

		Expr origbad = bad;
		Config.getConfig().startTimer("strengthen (total)");
		Config.getConfig().outputnl("Strenghening invariant to make it inductive");

		// Saved so the invariant can be restored when a path is returned.
		Expr preinvariant = invariant;
		List<Expr> blockedtrans = new ArrayList<Expr>();
		List<Expr> errstack = new ArrayList<Expr>();

		Config.getConfig().startTimer("nbad");
		nbad = bad.not();
		bad = bad.and(invariant);
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("sinv");
		Expr sinv = invariant.and(nbad);
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("ctrans");
		// ctpart allows transitions that start in sinv and whose target satisfies the invariant
		// and lies outside ignorestates; ctformula also requires the target to be in bad.
		Expr ctpart = transrel.and(sinv).and(invariant.prime()).and(ignorestates.not().prime());
		Expr ctformula = ctpart.and(bad.prime());
		Config.getConfig().stopTimer();

		onionrings.add(bad);

		Expr s, countertrans;
		while (true) {

			Config.getConfig().startTimer("ctrans");
			// getSolution yields one satisfying transition; a false solution gives a false start
			// state s.
			countertrans = ctformula.getSolution();
			Config.getConfig().stopTimer();

			s = countertrans.getStart();

			if (s.and(initial).isSat()) {
				// Reversing puts the outermost ring first; for example rings [bad, m1, m2] become
				// [m2, m1, bad], giving three transitions, each chosen from the previous target
				// into the next ring.
				Collections.reverse(onionrings);
				List<Expr> cex = new ArrayList<Expr>();
				Expr prestate = s;
				tmp2 = prestate;
				for (Expr postring : onionrings) {
					tmp2 = transrel.and(prestate).and(postring.prime()).getSolution();
					cex.add(tmp2);
					prestate = tmp2.getTarget().unprime();
				}
				ignorestates = ignorestates.or(tmp2.getTarget().unprime());
				invariant = preinvariant;
				Config.getConfig().stopTimer();
				return cex;
			}

			// No transition from sinv into bad remains, so bad is treated as unreachable.
			if (s.isFalse()) {
				Config.getConfig().outputnl("\n");

				Config.getConfig().stopTimer();
				return null;
			}

			Config.getConfig().startTimer("lic");
			lic = largeIndinv(transrel, sinv, s);
			Config.getConfig().stopTimer();
			// A false clause means s could not be generalised, so the transition is stacked;
			// otherwise implicate and up turn the clause into mic, which is conjoined to both the
			// invariant and sinv.
			if (lic.isFalse()) {
				System.out.print("-");
				errstack.add(countertrans);
				blockedtrans.add(countertrans);
			} else {
				Config.getConfig().startTimer("Compute invar");
				Expr impl = implicate(lic);
				Expr mic = up(lic, sinv, impl);
				invariant = invariant.and(mic);
				sinv = sinv.and(mic);
				Config.getConfig().debug("found ind. invariant ", mic);
				// If the strengthened invariant excludes every original bad state, bad cannot be
				// reached.
				if (!origbad.and(invariant).isSat()) {
					Config.getConfig().debug("strenghtening showed that <bad> is unreachable!");
					Config.getConfig().stopTimer();
					Config.getConfig().stopTimer();
					return null;
				}
				if (blockedtrans.size() > 0) {
					blockedtrans.remove(blockedtrans.size() - 1);
					System.out.print("+");
				}
				Config.getConfig().stopTimer();
			}

			// compute new predecessor
			Config.getConfig().startTimer("bad");
			// Predecessors are taken only from bad states outside ignorestates.
			m = transrel.pre(bad.and(ignorestates.not()));
			onionrings.add(m);
			tmp = bad;
			bad = bad.or(m);
			Config.getConfig().stopTimer();
			if (bad.and(initial).isSat()) {
				Config.getConfig().debug("initial state reached");

				Config.getConfig().stopTimer();
				Collections.reverse(onionrings);
				List<Expr> cex = new ArrayList<Expr>();
				// The outermost ring is consumed as the initial start state, so one transition is
				// built per remaining ring.
				Expr prestate = onionrings.remove(0).and(initial).getSolution();
				tmp2 = prestate;
				for (Expr postring : onionrings) {
					tmp2 = transrel.and(prestate).and(postring.prime()).getSolution();
					cex.add(tmp2);
					prestate = tmp2.getTarget().unprime();
				}
				ignorestates = ignorestates.or(tmp2.getTarget().unprime());
				invariant = preinvariant;
				return cex;
			}

			// An unchanged bad set means backward expansion reached a fixed point without touching
			// initial states.
			if (tmp.equals(bad) | bad.and(initial).isSat()) {
				Config.getConfig().debug("fixedpoint reached (non initial)");
				Config.getConfig().stopTimer();
				return null;
			}

			Config.getConfig().startTimer("nbad");
			// Excluding s from nbad, sinv and ctpart stops the next round from picking the same
			// start state.
			nbad = nbad.and(s.not());
			Config.getConfig().stopTimer();
			Config.getConfig().startTimer("sinv");
			sinv = sinv.and(s.not());
			Config.getConfig().stopTimer();
			Config.getConfig().startTimer("ctrans");
			ctpart = ctpart.and(s.not());
			ctformula = ctpart.and(bad.prime());
			Config.getConfig().stopTimer();
		}
	}

	/**
	 * Grows the clause d to a fixed point. Each round keeps the primed literals of c that
	 * implicate needs relative to transitions from p∧c∧d, takes their unprimed target part and ORs
	 * it into d; recursion stops when d no longer changes.
	 */
	private Expr up(Expr c, Expr p, Expr d) {
		Expr result;
		// 1. Der Block (des vierten Teils von d) / das Literal c soll
		// eingefuehrt werden
		result = implicate(transrel.and(d).and(p).and(c), c.prime());
		result = (new BDDExpr(result)).getTarget().unprime();
		result = result.or(d);
		if (result.equals(d)) {
			return result;
		} else {
			return up(c, p, result);
		}
	}

	private Expr implicate(Expr e) {
		// The clause is minimised relative to the initial states.
		return implicate(initial, e);
	}

	private Expr implicate(Expr formula, Expr e) {
		Config.getConfig().startTimer("implicate");
		List<Expr> tocheck = new ArrayList<Expr>();
		// Negating e and splitting the result into a conjunction, then negating each part, gives
		// the literals of e as candidates.
		for (Expr lit : new BDDExpr(e.not()).splitConjunction()) {
			tocheck.add(lit.not());
		}
		Expr result = implicate(new BDDExpr(formula), tocheck, formula.getFalse());
		Config.getConfig().stopTimer();
		return result;
	}

	/**
	 * Keeps the first candidate only if formula has a state that falsifies both required and every
	 * later candidate, then drops it and recurses. For candidates a, b, c, the first call tests a
	 * against b∨c. tocheck must hold at least one literal on entry.
	 */
	private Expr implicate(Expr formula, List<Expr> tocheck, Expr required) {
		Expr first = null, current = formula.getFalse();
		for (Expr act : tocheck) {
			if (first == null) {
				first = act;
			} else {
				current = current.or(act);
			}
		}
		if (required.or(current).not().and(formula).isSat()) {
			required = required.or(first);
		}
		tocheck.remove(0);
		if (tocheck.size() == 0) {
			return required;
		} else {
			return implicate(formula, tocheck, required);
		}
	}

	private Expr largeIndinv(Expr trans, Expr invar, Expr cex) {
		Expr e1;
		e1 = largeIndinvLit(trans, invar, cex);
		return e1;
	}

	/**
	 * Starts from the literals of the cube cex and looks for a transition inside invar from
	 * outside cex into cex. Literals absent from that transition's start state are dropped and the
	 * search repeats. When no such transition exists, the result is notcex, or false if an initial
	 * state lies in cex.
	 */
	private Expr largeIndinvLit(Expr trans, Expr invar, Expr cex) {
		Expr notcex, inter, buf, s;
		notcex = cex.not();
		List<Expr> neitems, cex_literals;
		cex_literals = ((BDDExpr) cex).splitConjunction();
		inter = trans.and(invar);
		// unsat transitions removed from trans
		((BDDExpr) inter).simplify(invar.and(invar.prime()));

		while (true) {
			Config.getConfig().startTimer("scomputation");
			// check, if a state satisfies notcex.not() => runs of the
			// model
			// intersecting cex were found
			buf = inter.and(notcex).and(cex.prime());
			s = buf.getSolution();
			Config.getConfig().stopTimer();
			if (s.isFalse()) {
				if (initial.and(notcex.not()).isSat()) {
					return initial.getFalse();
				} else {
					return notcex;
				}
			}
			s = s.getStart();
			neitems = ((BDDExpr) s).splitConjunction();
			// Example: cex a∧b∧c with predecessor a∧¬b∧c keeps a and c, so the next round uses cex
			// a∧c and notcex ¬a∨¬c.
			for (Iterator<Expr> it = cex_literals.iterator(); it.hasNext();) {
				if (!neitems.contains(it.next())) {
					it.remove();
				}
			}
			// Every literal was dropped, so no clause can block the state.
			if (cex_literals.size() == 0)
				return notcex.getFalse();
			notcex = notcex.getFalse();
			cex = notcex.getTrue();
			for (Expr cexp : cex_literals) {
				notcex = notcex.or(cexp.not());
				cex = cex.and(cexp);
			}
		}
	}

	// simple new version of strenghtening invaraiants, this version is progress
	// based
	public List<Expr> strengthenInvarNew(Expr bad) {
		// Unlike strengthenInvarMC, this version grows bad only by each start state s rather than
		// by full predecessor sets. It rebuilds ctformula every round, adds learned clauses to the
		// invariant but not to sinv, and builds the path from errstack.
		Expr tmp, nbad;

		Config.getConfig().startTimer("strengthen (total)");
		Config.getConfig().outputnl("Strenghening invariant to make it inductive");

		Expr preinvariant = invariant;
		List<Expr> blockedtrans = new ArrayList<Expr>();
		List<Expr> errstack = new ArrayList<Expr>();

		Config.getConfig().startTimer("nbad");
		nbad = bad.not();
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("sinv");
		Expr sinv = invariant.and(nbad);
		Config.getConfig().stopTimer();

		Config.getConfig().startTimer("ctrans");
		Expr ctformula = transrel.and(sinv).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
		Config.getConfig().stopTimer();

		Expr s, countertrans;
		while (true) {

			Config.getConfig().startTimer("ctrans");
			countertrans = ctformula.getSolution();
			Config.getConfig().stopTimer();

			s = countertrans.getStart();

			if (s.and(initial).isSat()) {
				if (Config.getConfig().getBool("secondrun")) {
					Config.getConfig().debug("second run - check result");
				}

				List<Expr> cex = new ArrayList<Expr>();
				errstack.add(countertrans);
				Expr current = s;
				// Stacked transitions are replayed from s in reverse order; a step whose image
				// from the current state is empty is skipped and left out of the path.
				Collections.reverse(errstack);
				for (Expr step : errstack) {
					Expr next = current.and(step).getTarget().unprime();
					if (!next.isFalse()) {
						cex.add(step);
						current = next;
					}
				}
				// The replayed end state joins ignorestates and the saved invariant is restored.
				ignorestates = ignorestates.or(current);
				invariant = preinvariant;

				Config.getConfig().outputnl("f");
				Config.getConfig().stopTimer();
				return cex;
			}

			if (s.isFalse()) {
				Config.getConfig().outputnl("\n");

				Config.getConfig().stopTimer();
				return null;
			}

			Config.getConfig().startTimer("lic");
			Expr lic = largeIndinv(transrel, sinv, s);
			Config.getConfig().stopTimer();
			if (lic.isFalse()) {
				System.out.print("-");
				errstack.add(countertrans);
				blockedtrans.add(countertrans);
			} else {
				Config.getConfig().startTimer("Compute invar");
				Expr impl = implicate(lic);
				Expr mic = up(lic, sinv, impl);
				invariant = invariant.and(mic);

				if (blockedtrans.size() > 0) {
					blockedtrans.remove(blockedtrans.size() - 1);
					System.out.print("+");
				}

				Config.getConfig().stopTimer();
			}

			// compute new predecessor
			Config.getConfig().startTimer("bad");
			tmp = bad;
			// Only the chosen start state joins bad; an unchanged set is merely logged.
			bad = bad.or(s);
			if (tmp.equals(bad))
				Config.getConfig().debug("no new pre found!");
			Config.getConfig().stopTimer();

			Config.getConfig().startTimer("nbad");
			nbad = nbad.and(s.not());
			Config.getConfig().stopTimer();

			Config.getConfig().startTimer("sinv");
			sinv = sinv.and(s.not());
			Config.getConfig().stopTimer();

			Config.getConfig().startTimer("ctrans");
			ctformula = transrel.and(sinv).and(bad.prime()).and(invariant.prime()).and(ignorestates.not().prime());
			Config.getConfig().stopTimer();

		}

	}

}
