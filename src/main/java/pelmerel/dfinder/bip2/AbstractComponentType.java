/*
 * Builds an abstract version of a concrete component type. Each concrete state is split into
 * copies, one per satisfiable combination of the posts on its incoming transitions (plus its
 * initialization when "abstraction.considerinitial" is set). Each copy is recorded in
 * staterelation and mapped in abstrfunction to its invariant conjoined with the concrete state's
 * expression. An abstract transition with the original port is then added between two copies when
 * the original action, guard, source invariant and primed destination invariant are jointly
 * satisfiable. Finally, unreachable non-initial copies are pruned until none remain, and dot
 * graphs are optionally written.
 */
package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.ExprHelper;
import pelmerel.dfinder.bip2.Model.AbstractAtomType;
import pelmerel.dfinder.bip2.Model.DComponentType;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.DTransition;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class AbstractComponentType extends AbstractAtomType {

	public AbstractComponentType(DComponentType orig, ModelStructure modelStructure) {
		super(orig, modelStructure);
	}

	/**
	 * performs the abstraction of the type by removing all internal variables and all conditions on internal locations
	 * (by copying relevant states and adding their concrete counterpart as invariant)
	 */
	@Override
	protected void performAbstraction() {
		// clean up from eventual (failed) previous runs...
		clearAbstraction();
		
		cf.startTimer("Eliminate Variables Abstraction", "(" + getName() + ")", true);
		Expr trueexp;

		// Models with integer variables use the EMF backend for the constant true, others the BDD
		// backend. It seeds the invariant combinations and serves as the initial condition of
		// initial copies.
		if (orig().hasInt())
			trueexp = EMFExpr.getTrue(this.vc());
		else
			trueexp = BDDExpr.getTrue(this.vc());

		orig().getCI();

		ArrayList<DState> newstates = new ArrayList<DState>();
		ArrayList<DTransition> newtransitions = new ArrayList<DTransition>();

		cf.debug("Computing abstract transitions");

		// Add states
		for (DState state : orig().getStates()) {
			staterelation.put(state, new ArrayList<DState>());
			// A state with exactly one incoming transition gets a single copy "_0" without
			// splitting. A state with no incoming transitions takes the splitting branch.
			if (state.incomingTransitions().size() == 1) {
				DState newstate;
				if (state.isInitial()) {
					newstate = addInitialState(state.getName() + "_0");
					newstate.setInitial(trueexp);
				} else
					newstate = addState(state.getName() + "_0");
				staterelation.get(state).add(newstate);
				newstates.add(newstate);
				abstrfunction.put(newstate, state.getInvariant().and(state.asExpression()));
			} else {
				// subinvars: list of parts the limit the possible paths to a state
				ArrayList<Expr> subinvars = new ArrayList<Expr>();
				ArrayList<Expr> newinvars = new ArrayList<Expr>();

				// generate all incoming posts of transitions, which are disjoint subinvariants
				for (DTransition trans : state.incomingTransitions()) {
					Expr post = trans.getPost();
					// skip "true" as a post as this 'postrestricts' nothing for building the subinvars
					if (post.isTrue())
						continue;
					// Posts already present by equals are added only once, so a repeated post does
					// not double the number of combinations again.
					boolean inlist = false;
					for (Expr tmp : subinvars) {
						if (tmp.equals(post)) {
							inlist = true;
							break;
						}
					}
					if (!inlist)
						subinvars.add(post);
				}
				// if the state is (one of) the initial states, add the initialization to the list of invariants
				if (state.isInitial() && cf.getBool("abstraction.considerinitial")) {
					subinvars.add(state.getInitialization());
				}
				// special care of states with only 'true' incoming
				if (subinvars.size() == 0)
					subinvars.add(trueexp);

				// build the invars
				newinvars.add(trueexp);

				// Each subinvariant doubles newinvars, so n subinvariants give 2^n candidates.
				// Example with posts p then q: after p the list is [p, ¬p]; after q it is [p∧q,
				// ¬p∧q, p∧¬q, ¬p∧¬q]. The counter only drives console progress output.
				int counter = 0;
				for (Expr post : subinvars) {
					ArrayList<Expr> pos = new ArrayList<Expr>();
					ArrayList<Expr> neg = new ArrayList<Expr>();
					// generate both posibilities for each element
					for (Expr expr : newinvars) {
						counter++;
						if (counter % 10 == 0) {
							System.out.print(".");
						}
						counter++;
						if (counter % 1000 == 0) {
							cf.outputnl("\n");
						}
						pos.add(expr.and(post));
						neg.add(expr.and(post.not()));
					}
					// merge both results
					newinvars = pos;
					newinvars.addAll(neg);
				}

				// namecounter advances only for satisfiable combinations, so copy names run _0,
				// _1, … without gaps.
				int namecounter = 0;
				for (Expr exp : newinvars) {
					if (exp.getVC() != vc())
						throw new NullPointerException("wrong VC");
					boolean issat = exp.isSat();
					if (issat) {
						DState newstate = null;
						// A copy becomes initial only if the concrete initialization is consistent
						// with its invariant.
						if (state.isInitial() && state.getInitialization().and(exp).isSat()) {
							newstate = addInitialState(state.getName() + "_" + namecounter);
							newstate.setInitial(trueexp);
						}
						if (newstate == null) {
							newstate = addState(state.getName() + "_" + namecounter);
						}
						staterelation.get(state).add(newstate);
						newstate.setInvariant(exp);
						newstates.add(newstate);
						abstrfunction.put(newstate, exp.and(state.asExpression()));
						namecounter++;
					}
				}

			}
		}

		// Add Transitions
		cf.debug("Computing abstract transitions");
		boolean progress = false;
		int counter = 0;
		// max is the total number of (copy, incoming transition) checks. A percentage is printed
		// at each new multiple of 5 only when max exceeds 100.
		int max = 0;
		for (DState od_state : staterelation.keySet())
			max += od_state.incomingTransitions().size() * staterelation.get(od_state).size();
		if (max > 100)
			progress = true;
		int lastprinted = 0;
		for (DState od_state : staterelation.keySet()) {
			for (DState ad_state : staterelation.get(od_state)) {
				// The destination invariant is primed because it constrains the state after the
				// action.
				Expr adinv = ad_state.getInvariant().prime();
				for (DTransition otransition : od_state.incomingTransitions()) {
					if (progress && counter * 100 / max % 5 == 0 && counter * 100 / max != lastprinted) {
						System.out.print(counter * 100 / max + "%  ");
						lastprinted = counter * 100 / max;
					}
					counter++;
					if (adinv.getVC() != vc())
						throw new NullPointerException("wrong VC in adinv of state " + ad_state);
					// The action is turned into a relation over current and primed variables. It
					// is first checked against the destination copy alone, so source copies are
					// only tried when that copy can be entered at all.
					Expr actiontrans = ExprHelper.asTransition(otransition.getAction(), orig().variables(), vc());
					Expr guard = otransition.getGuard();
					Expr transition = trueexp.and(actiontrans.and(adinv));
					if (transition.isSat()) {
						for (DState as_state : staterelation.get(otransition.getOrigin())) {
							Expr asinv = as_state.getInvariant();
							// The source copy's invariant and the guard constrain the unprimed
							// variables before the action.
							Expr completetrans = transition.and(asinv).and(guard);
							boolean issat = completetrans.isSat();
							if (issat) {
								DTransition newtrans = addTransition(otransition.getPort(), EMFExprHandler.getTrue(), null, as_state, ad_state);
								newtransitions.add(newtrans);
							}
						}
					}
				}
			}
		}
		if (progress)
			System.out.print("100%\n");

		// Remove unreachable states
		boolean filtered = true;
		cf.debug("Filter unreachable states");
		// Removing a state's outgoing transitions can leave its successors with no other incoming
		// edge, so passes repeat until one removes nothing. Self-loops do not count as reaching a
		// state.
		while (filtered) {
			filtered = false;
			Iterator<DState> stateit = newstates.iterator();
			while (stateit.hasNext()) {
				DState state = stateit.next();
				if (state.isInitial())
					continue;
				boolean reachable = false;
				for (DTransition trans : state.incomingTransitions()) {
					if (trans.getOrigin() != state) {
						reachable = true;
						break;
					}
				}
				if (!reachable) {
					filtered = true;
					for (DTransition trans : state.outgoingTransitions()) {
						// Dropping the transition from the destination's incoming list makes the
						// next pass see that destination as possibly unreachable.
						trans.getDestination().incomingTransitions().remove(trans);
						newtransitions.remove(trans);
						removeTransition(trans);
					}
					abstrfunction.remove(state);
					stateit.remove();
					for (List<DState> abstlist : staterelation.values()) {
						abstlist.remove(state);
					}
				}
			}
		}

		cf.stopTimer();

		if (cf.getBool("makedot")) {
			cf.output(Config.getConfig().outputDir() + "/" + getName() + "_abst.dot", toDot());
			cf.output(Config.getConfig().outputDir() + "/" + orig().getName() + "_conc.dot", orig().toDot());
		}

		return;
	}
}
