package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.Transition;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.AbstractAtomType;
import pelmerel.dfinder.bip2.Model.DComponentType;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.DTransition;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class PredicateAbstractComponentType extends AbstractAtomType {
	/**
	 * Maps each fresh predicate variable (b0, b1, ...) to the original guard it stands for; it
	 * stays null until clearAbstraction first runs.
	 */
	private Map<Expr, Expr> guardmap;
	/**
	 * Filled by checkFeasibility on refutation; clearAbstraction does not empty it, so these
	 * predicates reach the next performAbstraction as extra guards.
	 */
	private List<Expr> extrapredicates;

	public PredicateAbstractComponentType(DComponentType orig,
			ModelStructure dModel) {
		super(orig, dModel);
		extrapredicates = new ArrayList<Expr>();
	}
	
	/**
	 * input guard that is unsat on the abstract level must be prevented in the next abstraction 
	 */
	public void addExtraPredicate(Expr pred) {
		extrapredicates.add(pred);
	}
	
	/**
	 * clear extra predicates
	 */
	public void clearExtraPredicates() {
		extrapredicates.clear();
	}

	@Override
	public void clearAbstraction() {
		if (guardmap == null)
			guardmap = new HashMap<Expr, Expr>();
		guardmap.clear();
		if (extrapredicates==null) extrapredicates = new ArrayList<Expr>();
		super.clearAbstraction();
	}

	@Override
	public List<Expr> getEnabledConditions(Port dport) {
		List<Expr> econdlist = new ArrayList<Expr>();
		// Each result pairs the abstract origin state with the predicate variable whose guard
		// equals this transition's guard; true guards have no variable, so only the state
		// expression is used.
		for (DTransition trans : orig().getTransitions(dport)) {
			Expr econ = staterelation.get(trans.getOrigin()).get(0)
					.asExpression();
			// Guards were deduplicated when variables were made, so at most one variable matches
			// and the loop can stop at the first.
			for (Expr pred : guardmap.keySet()) {
				if (trans.getGuard().equals(guardmap.get(pred))) {
					econ = econ.and(pred);
					break;
				}
			}
			econdlist.add(econ);
		}
		return econdlist;
	}

	@Override
	protected void performAbstraction() {
		Config.getConfig().startTimer("Predicate Abstraction", true);
		clearAbstraction();

		// new states
		ArrayList<DState> newstates = new ArrayList<DState>();
		// new transitions
		ArrayList<DTransition> newtransitions = new ArrayList<DTransition>();
		// new variables
		ArrayList<Expr> newvars = new ArrayList<Expr>();
		// map of new guards
		HashMap<Expr, Expr> newguards = new HashMap<Expr, Expr>();

		// ------------------------------
		// collect predicates
		// assume guards don't impose initial constraints!
		// ------------------------------
		Config.getConfig().debug("Collect predicates and build combinations");
		int guardcount = 0;
		List<Expr> predcombi = new ArrayList<Expr>();
		List<Expr> guardcombi = new ArrayList<Expr>();
		// Both lists start with one "true" entry so the first guard can split it into at most two
		// combinations; the lists stay aligned by index throughout.
		predcombi.add(BDDExpr.getTrue(vc()));
		guardcombi.add(EMFExpr.getTrue(vc()));

		// collect guards
		List<Expr> guardlist = new ArrayList<Expr>();
		for (Transition trans : orig().transitions()) {
			Expr guard = model.getTransition(trans).getGuard();
			// contains relies on Expr equality, so a guard shared by several transitions gets a
			// single predicate.
			if (guardlist.contains(guard))
				continue;
			guardlist.add(guard);
		}
		for (Expr guard : extrapredicates) {
			if (guardlist.contains(guard))
				continue;
			guardlist.add(guard);
		}

		// build combinations
		for (Expr guard : guardlist) {
			// A true guard never restricts anything, so it gets no variable and splits no
			// combination.
			if (guard.isTrue())
				continue;

			Expr pred = addBoolVariable("b" + guardcount);
			newvars.add(pred);
			Config.getConfig().debug("guard:" + guard + " = " + pred);
			guardmap.put(pred, guard);

			List<Expr> pcbuf = new ArrayList<Expr>();
			List<Expr> gcbuf = new ArrayList<Expr>();
			int index = 0;
			// check all combinations
			for (Iterator<Expr> git = guardcombi.iterator(); git.hasNext();) {
				Expr newguard;
				Expr cguard = git.next();
				// if cguard -> guard & predcombi -> pred
				newguard = cguard.and(guard);
				if (newguard.isSat()) {
					gcbuf.add(newguard);
					pcbuf.add(predcombi.get(index).and(pred));
				}
				newguard = cguard.and(guard.not());
				if (newguard.isSat()) {
					gcbuf.add(newguard);
					pcbuf.add(predcombi.get(index).and(pred.not()));
				}
				index++;

			}

			predcombi = pcbuf;
			guardcombi = gcbuf;
			guardcount++;
		}
		// guardcount is reused here as the shared index into the two aligned lists.
		guardcount = 0;

		for (Expr pred : predcombi) {
			// Each predicate combination is keyed to its concrete guard combination; with no
			// non-true guards the map holds a single true-to-true entry.
			newguards.put(pred, guardcombi.get(guardcount));
			guardcount++;
		}

		// --------------------------
		// copy states
		// --------------------------
		Config.getConfig().debug("copy states");
		for (DState state : orig().getStates()) {
			DState newstate = null;
			if (state.isInitial()) {
				Expr newinit = BDDExpr.getFalse(vc());
				// The initial predicate value is the disjunction of every combination whose guard
				// can hold together with the state's initialization.
				for (Expr predguard : newguards.keySet()) {
					if (newguards.get(predguard).and(state.getInitialization())
							.isSat())
						newinit = newinit.or(predguard);
				}
				if (newinit.isFalse())
					throw new NullPointerException(
							"no initial values for the predicates???");
				newstate = addInitialState(state.getName() + "p");
				newstate.setInitial(newinit);
			}
			if (newstate == null) {
				newstate = addState(state.getName() + "p");
			}
			// Each original state maps to a list whose first entry is its copy; other methods
			// always read index 0.
			addStateRelation(state, newstate);
			newstates.add(newstate);
			// compute the state abstraction function
			abstrfunction.put(newstate, state.getInvariant().and(
					state.asExpression()));
		}

		// -------------------------------------
		// copy transitions
		// -------------------------------------
		Config.getConfig().debug("copy transitions");
		if (Config.getConfig().getBool("secondrun"))
			Config.getConfig().debug("check me now");
		// Walking each state's incoming transitions visits each original transition once, with
		// both endpoints found through staterelation.
		for (DState od_state : staterelation.keySet()) {

			DState ad_state = staterelation.get(od_state).get(0);

			for (DTransition trans : od_state.incomingTransitions()) {
				DState as_state = staterelation.get(trans.getOrigin()).get(0);
				// add an abstract transition for every predicate combination
				// compatible with the original guard, whose action reaches a
				// satisfiable predicate combination

				Expr origguard = trans.getGuard();
				// A source combination is kept only if it can hold together with the original
				// guard; for each such one, every target combination reachable through the action
				// gets its own abstract transition.
				for (Expr newguard : newguards.keySet()) {
					Expr guard = newguards.get(newguard);
					if (guard.and(origguard).isSat()) {

						// The action is turned into a transition relation over the original
						// variables, so it can be conjoined with the current guard and the primed
						// target guard.
						Expr actionexpr = vc().getEH().asTransition(
								trans.getAction(), orig().variables(), vc());
						for (Expr predupdate : newguards.keySet()) {
							Expr tocheck = guard.and(actionexpr).and(
									newguards.get(predupdate).prime());
							try {
								boolean predvalue = tocheck.isSat();
								if (predvalue) {

									Action action;
									// A true target key means there are no predicates, so the new
									// transition carries no action.
									if (predupdate.isTrue()) {
										action = null;
									} else
										action = predupdate.asAction();

									DTransition newtrans = addTransition(trans
											.getPort(), newguard.toEMF(), action,
											as_state, ad_state);
									newtransitions.add(newtrans);
								}
							} catch (NullPointerException e1) {
								// If the check throws NullPointerException, a transition with true
								// guard and true action is added between the same states instead.
								Config
										.getConfig()
										.warn(
												"check if the transition generates a postcond - it should not!");
								DTransition newtrans = addTransition(trans
										.getPort(), EMFExprHandler.getTrue(),
										EMFExprHandler.getTrue(), as_state,
										ad_state);
								newtransitions.add(newtrans);
							}

						}
					}
				}
			}
		}
		resetCI();
		Config.getConfig().stopTimer();
		if (Config.getConfig().getBool("makedot")) {
			Config.getConfig().output(
					Config.getConfig().outputDir() + "/" + getName()
							+ "_predabst.dot", toDot());
		}
	}

	@Override
	public String toDot() {
		String result = "";
		// Emits Graphviz text: initial states as diamonds, the rest as circles, edges labelled by
		// port, guard in braces and action in brackets, then a record node listing each predicate
		// and its guard.
		result += "digraph finite_state_machine { \n\trankdir=LR;\n\tsize=\"8,5\"\n\tnode [shape = diamond];";

		// write initial states
		if (getStates().size() == 0)
			throw new NullPointerException("no states!!!");

		for (DState state : getStates())
			if (state.isInitial())
				result += " " + state.getName();
		result += ";\n\tnode [shape = circle];\n";
		String guard;
		DTransition trans;
		for (Transition t : transitions()) {
			trans = model.getTransition(t);
			guard = "";
			guard += trans.getPort().getName() + " ";
			if (!trans.getGuard().isTrue())
				guard += "{" + trans.getGuard().pP() + "}";
			result += "\t  " + trans.getOrigin().getName() + " -> "
					+ trans.getDestination().getName() + " [ label = \"" + guard;
			if (trans.getAction() != null) {
				result += " [" + Config.getConfig().getPrettyPrint().pP(trans.getAction(), vc())
						+ "]\" ];\n";

			} else {
				result += "\" ];\n";
			}

		}
		result += "node [shape=record];\n struct1 [label=\"";
		for (Expr predicate : guardmap.keySet()) {
			// The characters <, > and | are escaped because they are field syntax inside a
			// Graphviz record label.
			result += predicate
					+ " = "
					+ guardmap.get(predicate).pP().replaceAll("\\<", "\\\\<")
							.replaceAll("\\>", "\\\\>").replaceAll("\\|",
									"\\\\|") + " | ";
		}
		// strip the trailing separator
		if (!guardmap.isEmpty())
			result = result.substring(0, result.length() - 3);
		result += "\"];\n  }\n";

		return result;
	}

	// make a concrete expression
	private Expr concretize(Expr e1) {
		// Predicate variables (plain and primed) are replaced by their guards, and abstract state
		// expressions by the original state expressions, so a path element can be conjoined with
		// original transition relations.
		Expr e2 = new EMFExpr(e1);
		for (Expr pred : guardmap.keySet()) {
			e2 = e2.replace(pred, guardmap.get(pred));
			e2 = e2.replace(pred.prime(), guardmap.get(pred).prime());
		}
		for (DState cstate : staterelation.keySet()) {
			e2 = e2.replace(staterelation.get(cstate).get(0).asExpression(),
					cstate.asExpression());
			e2 = e2.replace(staterelation.get(cstate).get(0).asExpression()
					.prime(), cstate.asExpression().prime());

		}
		return e2;
	}

	@Override
	public boolean checkFeasibility(List<Expr> path) {
		Config.getConfig().startTimer(
				"feasibility check", " in " + getName(),true);
		// The path is processed last step first; currstate starts as true and becomes the set of
		// concrete states from which the rest of the path can still be taken.
		List<Expr> reversepath = new ArrayList<Expr>(path);
		Collections.reverse(reversepath);

		Expr currstate = EMFExpr.getTrue(vc());
		Expr lastcond = EMFExpr.getFalse(vc());

		for (Expr trans : reversepath) {
			Expr port = trans.getNonstate();
			// Steps whose port text contains "<>" are skipped and leave currstate unchanged.
			if (port.pospP().contains("<>"))
				continue;
			Expr start = trans.getStart();
			Expr dest = trans.getTarget().unprime();

			// check if it's a loop
			boolean isloop = false;
			// When the abstract step starts and ends in the same state, each concrete transition's
			// loop relation is used instead of its plain relation.
			if (start.equals(dest))
				isloop = true;

			Expr cstart = concretize(start);
			Expr cdest = concretize(dest);
			boolean found = false;
			// check for all transitions in the concrete return new currstate
			// from conjunction
			Expr tpre = EMFExpr.getFalse(vc());
			Expr thispre;
			Expr ctrel;

			for (Transition t : orig().transitions()) {
				DTransition conctrans = model.getTransition(t);
				thispre = EMFExpr.getFalse(vc());

				if (isloop)
					ctrel = conctrans.getLoopTransition(orig().variables());
				else
					ctrel = conctrans.getTransitionRelation(orig().variables());
				ctrel = ctrel.and(cstart).and(cdest.prime()).and(port);
				if (!ctrel.isSat())
					continue;
				found = true;
				thispre = ctrel.pre(currstate);
				// An empty preimage here discards only this concrete transition; under
				// refinementtest the whole check stops instead.
				if (thispre.isFalse())
					if (Config.getConfig().getBool("refinementtest")) {
						// backward search
						List<Expr> keepset = new ArrayList<Expr>(orig()
								.variables());
						if (vc().hasVar("looptemp__"))
							keepset.add(EMFExpr.getVariable("looptemp__", vc()));

						// lastcond holds the most recent non-empty preimage; it is projected onto
						// the original variables (plus looptemp__ if present), and its conjuncts
						// that mention an original variable form the predicate whose negation is
						// stored for the next abstraction.
						Expr currcond = ((EMFExpr) lastcond)
								.projectTo(keepset);
						if (currcond != null) {
							Expr newpred = EMFExpr.getTrue(vc());
							for (Expr exp : currcond.splitConjunction()) {
								for (Expr var : orig().variables())
									if (exp.getVariables().contains(var))
										newpred = newpred.and((exp));
							}
							// trace refuted
							addExtraPredicate(newpred.not());
							Config.getConfig().stopTimer();
							return false;
						} else
							continue;
					} else
						continue;
				lastcond = thispre;

				// For a non-loop step, the start state may first be revisited through a loop
				// transition, so the preimage of thispre through that loop is added to the result.
				if (!isloop) {
					// check if it was a dead end
					ctrel = conctrans.getLoopTransition(orig().variables())
							.and(cstart).and(cstart.prime()).and(port);
					// temp__ and looptemp__ are created if absent so that both getVariable calls
					// below name existing variables.
					if (!vc().hasVar("temp__"))
						vc().createIntStateVar("temp__");

					if (!vc().hasVar("looptemp__"))
						vc().createIntStateVar("looptemp__");
					ctrel = ctrel.replace(
							EMFExpr.getVariable("temp__", vc()), EMFExpr
									.getVariable("looptemp__", vc()));

					if (ctrel.isSat() && !thispre.isFalse()) {
						lastcond = ctrel.pre(thispre);
						thispre = thispre.or(lastcond);
					}
				}
				tpre = tpre.or(thispre);
			}
			// With no matching concrete transition, tpre stays false and the path is rejected just
			// below.
			if (!found) {
				Config.getConfig().debug(
						"****no concrete transition found !!! ");
			}
			if (tpre.isFalse()) {
				Config
						.getConfig()
						.debug(
								"trace rejected!  there is no concrete transition leading to",
								currstate);
				Config.getConfig().stopTimer();
				return false;
			}
			// The union over all concrete transitions becomes the target set for the next earlier
			// step.
			currstate = tpre;

		}

		Config.getConfig().stopTimer();
		// True means every step had a non-empty preimage, so the whole path has a concrete
		// counterpart.
		return true;
	}

}
