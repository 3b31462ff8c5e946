package pelmerel.dfinder.bip2.Expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;
import com.github.javabdd.JFactory;

import ujf.verimag.bip.Core.ActionLanguage.Actions.ActionsFactory;
import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;

/**
 * The BDD side of the expressions. All handlers share one BDD factory and one variable index
 * space, so a BDD built with any handler may be used with any VarContext (BDDExpr, VarContext.adj).
 * The factory is made by the first handler from the options "bddpackage" ("j" is the pure Java
 * factory; a package that cannot be loaded falls back to it), "bdd.initialnodenum",
 * "bdd.cachesize", "bdd.maxincrease" and "bdd.suppressmessages".
 */
public class BDDExprHandler {

	private static BDDFactory factory = null;

	// one pairing for all callers; they set it and reset it to identity after use
	private static BDDPairing pair = null;

	// BDDs handed over by finalizers (another thread); freed on the next free or gcCallback
	private static ConcurrentLinkedQueue<BDD> freequeue = new ConcurrentLinkedQueue<BDD>();

	public BDDExprHandler() {
		init(this);
	}

	/**
	 * Makes the shared factory once. With bdd.suppressmessages the factory's reports on garbage
	 * collections and node table resizes are replaced by gcCallback of the first handler.
	 */
	private static synchronized void init(BDDExprHandler first) {
		if (factory != null)
			return;
		Config cf = Config.getConfig();
		String bddpackage = cf.getString("bddpackage");
		int nodenum = cf.getInt("bdd.initialnodenum");
		int cachesize = cf.getInt("bdd.cachesize");
		if (bddpackage == null || bddpackage.equals("j") || bddpackage.equals("java")) {
			factory = JFactory.init(nodenum, cachesize);
		} else {
			try {
				factory = BDDFactory.init(bddpackage, nodenum, cachesize);
			} catch (Throwable e) {
				factory = null;
			}
			// BDDFactory.init itself falls back to the Java factory for a package it cannot load
			if (factory == null || factory instanceof JFactory) {
				cf.warn("BDD package " + bddpackage + " not available - using the Java BDD package");
				if (factory == null)
					factory = JFactory.init(nodenum, cachesize);
			}
		}
		factory.setMaxIncrease(cf.getInt("bdd.maxincrease"));
		if (cf.getBool("bdd.suppressmessages")) {
			try {
				factory.registerGCCallback(first, BDDExprHandler.class.getMethod("gcCallback"));
				factory.registerResizeCallback(first, BDDExprHandler.class.getMethod("gcCallback"));
			} catch (NoSuchMethodException e) {
				throw new NullPointerException("gcCallback missing: " + e.getMessage());
			}
		}
		pair = factory.makePair();
	}

	public BDDFactory getFactory() {
		return factory;
	}

	/**
	 * the shared pairing; whoever sets entries resets them to identity afterwards
	 */
	public BDDPairing getPair() {
		return pair;
	}

	public BDD ithVar(int var) {
		return factory.ithVar(var);
	}

	/**
	 * one new variable, returns its index
	 */
	public int newVariable() {
		return factory.extVarNum(1);
	}

	/**
	 * n adjacent new variables for a state variable and its primed versions (x, x', x''),
	 * returns the index of the first
	 */
	public int newStateVariable(int n) {
		return factory.extVarNum(n);
	}

	public BDDVarSet toVarSet(Collection<Integer> ids) {
		int[] vars = new int[ids.size()];
		int index = 0;
		for (Integer id : ids)
			vars[index++] = id;
		return factory.makeSet(vars);
	}

	/**
	 * projection: all variables of bdd not in keep are quantified existentially
	 */
	public BDD retain(BDD bdd, BDDVarSet keep) {
		List<Integer> keepids = new ArrayList<Integer>();
		for (int id : keep.toArray())
			keepids.add(id);
		return retain(bdd, keepids);
	}

	public BDD retain(BDD bdd, Collection<Integer> keep) {
		List<Integer> drop = getVariables(bdd);
		drop.removeAll(keep);
		BDDVarSet dropset = toVarSet(drop);
		BDD result = bdd.exist(dropset);
		dropset.free();
		return result;
	}

	/**
	 * null is ignored; also frees the BDDs queued by finalizers
	 */
	public void free(BDD bdd) {
		if (bdd != null)
			bdd.free();
		freeQueued();
	}

	/**
	 * Called from finalizers, which run in their own thread while the factory is not thread
	 * safe: the BDD is only queued here.
	 */
	public void enqueueFree(BDD bdd) {
		if (bdd != null)
			freequeue.add(bdd);
	}

	/**
	 * Frees the BDDs queued by finalizers. Registered with the factory, which then calls it
	 * around each of its garbage collections and after each node table resize instead of
	 * printing a report; long analyses also call it between their rounds.
	 */
	public void gcCallback() {
		freeQueued();
	}

	private static void freeQueued() {
		BDD bdd;
		while ((bdd = freequeue.poll()) != null)
			bdd.free();
	}

	/**
	 * number of BDD nodes in use by the factory
	 */
	public int nodeCount() {
		return factory.getNodeNum();
	}

	/**
	 * the support variables of bdd in ascending order
	 */
	public static List<Integer> getVariables(BDD bdd) {
		List<Integer> result = new ArrayList<Integer>();
		BDDVarSet support = bdd.support();
		for (int id : support.toArray())
			result.add(id);
		support.free();
		Collections.sort(result);
		return result;
	}

	/**
	 * The literals implied by bdd, ithVar for a variable that must be true and nithVar for one
	 * that must be false; for a cube these are its conjuncts. true and false give none.
	 */
	public List<BDD> getLiterals(BDD bdd, VarContext vc) {
		List<BDD> result = new ArrayList<BDD>();
		if (bdd.isZero())
			return result;
		for (int id : getVariables(bdd)) {
			BDD pos = factory.ithVar(id);
			BDD neg = factory.nithVar(id);
			BDD withneg = bdd.and(neg);
			BDD withpos = bdd.and(pos);
			if (withneg.isZero()) {
				result.add(pos);
				neg.free();
			} else if (withpos.isZero()) {
				result.add(neg);
				pos.free();
			} else {
				pos.free();
				neg.free();
			}
			withneg.free();
			withpos.free();
		}
		return result;
	}

	/**
	 * The BDD "exactly k of the variables are true" (k=0: none of them, k=1: exactly one). Built
	 * from the last variable upwards: row[j] is "exactly j of the variables seen so far".
	 */
	public BDD constantMatrix(int k, List<Integer> sortedVarIdx) {
		if (k < 0)
			return factory.zero();
		BDD[] row = new BDD[k + 1];
		row[0] = factory.one();
		for (int j = 1; j <= k; j++)
			row[j] = factory.zero();
		for (int i = sortedVarIdx.size() - 1; i >= 0; i--) {
			BDD var = factory.ithVar(sortedVarIdx.get(i));
			// descending j, so row[j-1] still holds the previous row when row[j] is replaced
			for (int j = k; j >= 0; j--) {
				BDD ifset = (j > 0) ? row[j - 1] : factory.zero();
				BDD next = var.ite(ifset, row[j]);
				if (j == 0)
					ifset.free();
				row[j].free();
				row[j] = next;
			}
			var.free();
		}
		for (int j = 0; j < k; j++)
			row[j].free();
		return row[k];
	}

	/**
	 * The minimal sets S of variables such that setting S to true and every other variable to
	 * false satisfies bdd; each variable is given as its ithVar.
	 */
	public Set<Set<BDD>> fastGetMinimalPositiveSolutions(BDD bdd) {
		Map<BDD, Set<Set<Integer>>> memo = new HashMap<BDD, Set<Set<Integer>>>();
		Set<Set<Integer>> solutions = minimalPositive(bdd.id(), memo);
		Set<Set<BDD>> result = new HashSet<Set<BDD>>();
		for (Set<Integer> solution : solutions) {
			Set<BDD> vars = new HashSet<BDD>();
			for (Integer id : solution)
				vars.add(factory.ithVar(id));
			result.add(vars);
		}
		for (BDD node : memo.keySet())
			node.free();
		return result;
	}

	/**
	 * Minimal positive solutions of a node: those of the low branch, and x added to those of the
	 * high branch that contain no solution of the low branch. node is kept as key of memo (or
	 * freed if it is already one).
	 */
	private Set<Set<Integer>> minimalPositive(BDD node, Map<BDD, Set<Set<Integer>>> memo) {
		Set<Set<Integer>> result = memo.get(node);
		if (result != null) {
			node.free();
			return result;
		}
		result = new HashSet<Set<Integer>>();
		if (node.isOne()) {
			result.add(new HashSet<Integer>());
		} else if (!node.isZero()) {
			Set<Set<Integer>> low = minimalPositive(node.low(), memo);
			Set<Set<Integer>> high = minimalPositive(node.high(), memo);
			result.addAll(low);
			for (Set<Integer> hsol : high) {
				boolean covered = false;
				for (Set<Integer> lsol : low) {
					if (hsol.containsAll(lsol)) {
						covered = true;
						break;
					}
				}
				if (!covered) {
					Set<Integer> sol = new HashSet<Integer>(hsol);
					sol.add(node.var());
					result.add(sol);
				}
			}
		}
		memo.put(node, result);
		return result;
	}

	/**
	 * The paths of bdd to true, each as its list of literals in variable order: a variable
	 * index i for i true, -(i+1) for i false.
	 */
	private List<List<Integer>> cubes(BDD bdd) {
		List<List<Integer>> result = new ArrayList<List<Integer>>();
		cubes(bdd, new ArrayList<Integer>(), result);
		return result;
	}

	private void cubes(BDD node, List<Integer> path, List<List<Integer>> result) {
		if (node.isZero())
			return;
		if (node.isOne()) {
			result.add(new ArrayList<Integer>(path));
			return;
		}
		int var = node.var();
		BDD high = node.high();
		path.add(var);
		cubes(high, path, result);
		path.remove(path.size() - 1);
		high.free();
		BDD low = node.low();
		path.add(-(var + 1));
		cubes(low, path, result);
		path.remove(path.size() - 1);
		low.free();
	}

	/**
	 * The EMF expression of bdd as a disjunction of its paths to true, each the conjunction of
	 * its literals.
	 */
	public Expression bddToExpr(BDD bdd, VarContext vc) {
		if (bdd.isZero())
			return EMFExprHandler.getFalse();
		if (bdd.isOne())
			return EMFExprHandler.getTrue();
		Expression result = EMFExprHandler.getFalse();
		for (List<Integer> cube : cubes(bdd)) {
			Expression term = EMFExprHandler.getTrue();
			for (Integer lit : cube) {
				if (lit >= 0)
					term = EMFExprHandler.and(term, EMFExprHandler.dtReference(vc.getDTE(lit)));
				else
					term = EMFExprHandler.and(term,
							EMFExprHandler.not(EMFExprHandler.dtReference(vc.getDTE(-lit - 1))));
			}
			result = EMFExprHandler.or(result, term);
		}
		return result;
	}

	/**
	 * The true variables of bdd by name. A single path prints as its true variables joined by
	 * " & " ("C1_s0 & C2_s1"), or "<>" if it has none; several paths print as "<C1_s0 C2_s1> |
	 * <C1_s1>"; the constants as "true" and "false".
	 */
	public String bddPosToString(BDD bdd, VarContext vc) {
		if (bdd.isZero())
			return "false";
		if (bdd.isOne())
			return "true";
		List<List<Integer>> cubes = cubes(bdd);
		String sep = (cubes.size() == 1) ? " & " : " ";
		String result = "";
		for (List<Integer> cube : cubes) {
			String term = "";
			for (Integer lit : cube) {
				if (lit < 0)
					continue;
				if (term.length() > 0)
					term += sep;
				term += vc.getName(vc.getDTE(lit));
			}
			if (cubes.size() == 1)
				return (term.length() > 0) ? term : "<>";
			if (result.length() > 0)
				result += " | ";
			result += "<" + term + ">";
		}
		return result;
	}

	/**
	 * The assignments that make the literals of the cube bdd true (x = true, y = false); several
	 * are put in sequence. A cube without literals gives no action (null).
	 */
	public Action asAction(BDD bdd, VarContext vc) {
		List<Action> assignments = new ArrayList<Action>();
		for (BDD lit : getLiterals(bdd, vc)) {
			// a positive literal (ithVar) has false as its low branch
			BDD low = lit.low();
			AssignmentAction assign = ActionsFactory.eINSTANCE.createAssignmentAction();
			assign.setAssignedTarget(EMFExprHandler.dtReference(vc.getDTE(lit.var())));
			assign.setAssignedValue(EMFExprHandler.boolLiteral(low.isZero()));
			assignments.add(assign);
			low.free();
			lit.free();
		}
		if (assignments.isEmpty())
			return null;
		if (assignments.size() == 1)
			return assignments.get(0);
		CompositeAction composite = ActionsFactory.eINSTANCE.createCompositeAction();
		composite.getContent().addAll(assignments);
		return composite;
	}
}
