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
		Set<Integer> keepids = new HashSet<Integer>();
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
	 * false satisfies bdd; each variable is given as its ithVar. The sets are first computed as a
	 * family BDD (see minimal) and then read off its paths.
	 */
	public Set<Set<BDD>> fastGetMinimalPositiveSolutions(BDD bdd) {
		List<BDD> made = new ArrayList<BDD>();
		BDD root = bdd.id();
		made.add(root);
		BDD family = minimal(root, new HashMap<BDD, BDD>(),
				new HashMap<BDD, Map<BDD, BDD>>(), made);
		Set<Set<BDD>> result = new HashSet<Set<BDD>>();
		for (List<Integer> path : cubes(family)) {
			Set<BDD> vars = new HashSet<BDD>();
			for (Integer lit : path) {
				if (lit >= 0)
					vars.add(factory.ithVar(lit));
			}
			result.add(vars);
		}
		for (BDD b : made)
			b.free();
		return result;
	}

	/**
	 * The minimal positive solutions of f as a family BDD: a family of sets where each path to
	 * true is one set, the variables taken on the path (a variable not on the path is not in the
	 * set). A node of f on x gives the solutions of its low branch and x added to those of its
	 * high branch that contain none of the low branch. Every BDD made is added to made.
	 */
	private BDD minimal(BDD f, Map<BDD, BDD> memo, Map<BDD, Map<BDD, BDD>> wmemo, List<BDD> made) {
		if (f.isZero() || f.isOne())
			return f;
		BDD result = memo.get(f);
		if (result != null)
			return result;
		BDD low = f.low(), high = f.high(), var = factory.ithVar(f.var());
		made.add(low);
		made.add(high);
		made.add(var);
		BDD m0 = minimal(low, memo, wmemo, made);
		BDD m1 = without(minimal(high, memo, wmemo, made), m0, wmemo, made);
		// m1 and m0 share no set, so they differ unless both are empty: the node on x stays
		result = var.ite(m1, m0);
		made.add(result);
		memo.put(f, result);
		return result;
	}

	/**
	 * The sets of family F that contain no set of family G (both family BDDs of antichains, as
	 * made by minimal). Both are split on the top variable x of the two: the sets with x keep
	 * those containing no set of G with or without x, the sets without x those containing no set
	 * of G without x.
	 */
	private BDD without(BDD F, BDD G, Map<BDD, Map<BDD, BDD>> wmemo, List<BDD> made) {
		if (F.isZero() || G.isOne() || F.equals(G)) {
			BDD zero = factory.zero();
			made.add(zero);
			return zero;
		}
		if (G.isZero())
			return F;
		Map<BDD, BDD> fmemo = wmemo.get(F);
		if (fmemo == null) {
			fmemo = new HashMap<BDD, BDD>();
			wmemo.put(F, fmemo);
		}
		BDD result = fmemo.get(G);
		if (result != null)
			return result;
		// true (the family of the empty set) lies below every variable
		boolean splitF = !F.isOne() && F.level() <= G.level();
		boolean splitG = F.isOne() || G.level() <= F.level();
		BDD var = factory.ithVar(splitG ? G.var() : F.var());
		BDD f1 = splitF ? F.high() : factory.zero();
		BDD f0 = splitF ? F.low() : F.id();
		BDD g1 = splitG ? G.high() : factory.zero();
		BDD g0 = splitG ? G.low() : G.id();
		made.add(var);
		made.add(f1);
		made.add(f0);
		made.add(g1);
		made.add(g0);
		BDD r1 = without(without(f1, g1, wmemo, made), g0, wmemo, made);
		BDD r0 = without(f0, g0, wmemo, made);
		result = var.ite(r1, r0);
		made.add(result);
		fmemo.put(G, result);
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
	 * its literals. Both are built as balanced trees, as a BDD of a few hundred nodes may have
	 * thousands of paths and the expression walkers recurse on its depth.
	 */
	public Expression bddToExpr(BDD bdd, VarContext vc) {
		if (bdd.isZero())
			return EMFExprHandler.getFalse();
		if (bdd.isOne())
			return EMFExprHandler.getTrue();
		List<Expression> terms = new ArrayList<Expression>();
		for (List<Integer> cube : cubes(bdd)) {
			List<Expression> literals = new ArrayList<Expression>();
			for (Integer lit : cube) {
				if (lit >= 0)
					literals.add(EMFExprHandler.dtReference(vc.getDTE(lit)));
				else
					literals.add(EMFExprHandler.not(EMFExprHandler.dtReference(vc.getDTE(-lit - 1))));
			}
			terms.add(balanced(literals, 0, literals.size(), true));
		}
		return balanced(terms, 0, terms.size(), false);
	}

	/**
	 * the conjunction (and) or disjunction of the expressions from index start to end (excluded),
	 * halved at each level
	 */
	private Expression balanced(List<Expression> exprs, int start, int end, boolean and) {
		if (end - start == 1)
			return exprs.get(start);
		int middle = (start + end) / 2;
		Expression left = balanced(exprs, start, middle, and);
		Expression right = balanced(exprs, middle, end, and);
		return and ? EMFExprHandler.and(left, right) : EMFExprHandler.or(left, right);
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
