/*
 * Wraps an EMF expression tree with the VarContext it is written in, and implements every Expr
 * operation by passing the tree to EMFExprHandler, either its static helpers or the handler
 * instance taken from the context. Binary operations first check that the two contexts are
 * compatible and then wrap the combined tree in a new EMFExpr; andWith and
 * andWithPreserveParamenter instead replace this object's own tree. Image operations (pre, post,
 * post2) conjoin with a state, pass start or primed variables to eliminateVariables, and prime or
 * unprime. save writes the string form to a temporary file and sets the tree to null until load
 * parses it back.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.Variable;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.VerificationCompoundType;

public class EMFExpr implements Expr {
	/**
	 * The wrapped tree; set to null by free and by save.
	 */
	private Expression exp;
	private VarContext vc;
	/**
	 * Path written by save and cleared by load or free; while it is set, the tree exists only on
	 * disk.
	 */
	private String fileName;

	/**
	 * Takes the other expression's EMF form and context, so any Expr implementation can be wrapped
	 * through its toEMF.
	 */
	public EMFExpr(Expr other) {
		this.exp = other.toEMF();
		this.vc = other.getVC();
	}

	public EMFExpr(Expression exp, VarContext vc) {
		this.vc = vc;
		this.exp = exp;
	}

	public Expr copy() {
		// The tree is deep-copied through the handler, but the context object is shared with the
		// copy.
		return new EMFExpr(EMFExprHandler.copy(exp), this.vc);
	}

	@Override
	public VarContext getVC() {
		return vc;
	}

	public void setExp(Expression exp) {
		this.exp = exp;
	}

	public Expression toEMF() {
		return exp;
	}

	@Override
	public BDD toBDD() {
		return vc.getEH().exprToBDD(exp, vc);
	}

	@Override
	public Expr and(Expr other) {
		// Incompatible contexts are reported as a NullPointerException naming both contexts.
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException(other + "\n" + getVC().getName() + "  VC " + vc
					+ " and " + other.getVC().getName() + "  " + other.getVC()
					+ " not compatible");

		// A Yices operand builds the conjunction itself, so the result is whatever its and returns
		// rather than an EMFExpr.
		if (other instanceof YicesExpr)
			return other.and(this);
		return new EMFExpr(EMFExprHandler.and(exp, other.toEMF()), vc);
	}

	@Override
	public void free() {
		// Clears every field; any later call that reaches vc.getEH() will fail.
		fileName = null;
		exp = null;
		vc = null;
	}

	@Override
	public void andWith(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException(other + "\n" + getVC().getName() + "  VC " + vc
					+ " and " + other.getVC().getName() + "  " + other.getVC()
					+ " not compatible");
		// The operand is consumed: an EMFExpr operand has its tree and context set to null
		// directly, and any other kind is freed after conversion, so callers must not use it
		// again.
		if (other instanceof EMFExpr) {
			exp = EMFExprHandler.andWith(exp, ((EMFExpr) other).exp);
			((EMFExpr) other).exp = null;
			((EMFExpr) other).vc = null;
		} else {
			exp = EMFExprHandler.andWith(exp, other.toEMF());
			other.free();
		}
	}

	@Override
	public void andWithPreserveParamenter(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException(other + "\n" + getVC().getName() + "  VC " + vc
					+ " and " + other.getVC().getName() + "  " + other.getVC()
					+ " not compatible");
		// Same in-place conjunction as andWith, but the operand is left usable.
		exp = EMFExprHandler.andWith(exp, other.toEMF());
	}

	public Expr or(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException(other + "\n" + getVC().getName() + "  VC " + vc
					+ " and " + other.getVC().getName() + "  " + other.getVC()
					+ " not compatible");
		return new EMFExpr(EMFExprHandler.or(exp, other.toEMF()), vc);
	}

	public String toStringrep() {
		return vc.getEH().toStringrep(toEMF(), vc);
	}

	@Override
	public Expr prime() {
		vc.getEH();
		// Priming is done by the static handler helper, which takes the context to find the primed
		// counterparts.
		return new EMFExpr(EMFExprHandler.prime(exp, vc), vc);
	}

	@Override
	public Expr unprime() {
		vc.getEH();
		return new EMFExpr(EMFExprHandler.unprime(exp, vc), vc);
	}

	@Override
	public Expr getSolution() {
		return new EMFExpr(vc.getEH().getSolution(exp, vc), vc);
	}

	@Override
	public Expr getOneSolution(Expr supportexp) {
		throw new UnsupportedOperationException("not implemented yet");
	}

	@Override
	public List<Expr> getSolutions() {
		return getSolutions(0);
	}

	@Override
	public List<Expr> getSolutions(final int limit) {
		List<Expr> result = new ArrayList<Expr>();
		// Every solution the handler returns is wrapped in this same context.
		for (Expression res : vc.getEH().getSolutions(exp, limit, vc))
			result.add(new EMFExpr(res, vc));
		return result;

	}

	@Override
	public Set<Set<Expr>> getMinimalSetSolutions() {
		// Collects the minimal sets of positive literals over all solutions: each solution's
		// positive literals are compared with the sets kept so far, kept sets that contain them
		// are dropped, and the new set is rejected if a kept set is contained in it. Example:
		// after {a,b} is kept, a solution giving {a} removes {a,b} and keeps {a}; a later {a,c} is
		// rejected. The loop ends when getSolution returns false.
		List<List<Expression>> minimal = new ArrayList<List<Expression>>();
		EMFExprHandler eh = vc.getEH();
		Expression remaining = exp;
		Expression solution;
		while (!EMFExprHandler.isFalse(solution = eh.getSolution(remaining, vc))) {
			List<Expression> poslit = eh.getPositiveLiterals(solution);
			boolean isminimal = true;
			Iterator<List<Expression>> it = minimal.iterator();
			while (it.hasNext()) {
				List<Expression> old = it.next();
				if (eh.subset(poslit, old)) {
					it.remove();
				} else if (eh.subset(old, poslit)) {
					isminimal = false;
					break;
				}
			}
			if (isminimal) {
				// Starting from true, the conjunction of an empty literal list stays true, so the
				// exclusion below conjoins not(true).
				Expression tmp = EMFExprHandler.getTrue();
				for (Expression expr : poslit)
					tmp = EMFExprHandler.and(tmp, expr);

				// exclude this set of positive literals from further solutions
				remaining = EMFExprHandler.and(remaining, EMFExprHandler.not(tmp));

				minimal.add(poslit);
			}
		}
		// Literal lists become sets of EMFExpr, so duplicates merge according to equals and
		// hashCode.
		Set<Set<Expr>> result = new HashSet<Set<Expr>>();
		for (List<Expression> minsol : minimal) {
			Set<Expr> minresult = new HashSet<Expr>();
			result.add(minresult);
			for (Expression item : minsol)
				minresult.add(new EMFExpr(item, vc));
		}

		return result;
	}

	@Override
	public boolean isSat() {
		return vc.getEH().isSat(exp, vc);
	}

	@Override
	public Expr ignoreInt() {
		return new EMFExpr(vc.getEH().ignoreInt(exp), vc);
	}

	public Expr ignoreInt(VerificationCompoundType root) {
		return new EMFExpr(vc.getEH().ignoreInt(exp, vc, root), vc);
	}

	@Override
	public boolean isFalse() {
		return EMFExprHandler.isFalse(exp);
	}

	@Override
	public boolean isTrue() {
		return EMFExprHandler.isTrue(exp);
	}

	@Override
	public Expr not() {
		return new EMFExpr(EMFExprHandler.not(exp), vc);
	}

	@Override
	public String pP() {
		return vc.getEH().pP(exp, vc);
	}

	@Override
	public String pospP() {
		return vc.getEH().pospP(exp, vc);
	}

	@Override
	public Expr equal(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.equal(exp, other.toEMF()), vc);
	}

	public static Expr getTrue(VarContext vc) {
		return new EMFExpr(EMFExprHandler.getTrue(), vc);
	}

	public static Expr getFalse(VarContext vc) {
		return new EMFExpr(EMFExprHandler.getFalse(), vc);
	}

	public Expr getTrue() {
		return new EMFExpr(EMFExprHandler.getTrue(), vc);
	}

	public Expr getFalse() {
		return new EMFExpr(EMFExprHandler.getFalse(), vc);
	}

	public static Expr fromString(String srep, VarContext vc) {
		Expression exp = vc.getEH().fromString(srep, vc);
		// A string the handler cannot parse yields null; it is replaced by true after a warning,
		// so callers never receive null.
		if (exp == null) {
			Config.getConfig()
					.warn("problems parsing " + srep + " to an expression - using true instead");
			exp = EMFExprHandler.getTrue();
		}
		return new EMFExpr(exp, vc);
	}

	public static Expr fromAction(Action action, List<Expr> variables, VarContext vc) {
		// The handler builds the transition expression directly from the action and the variable
		// list.
		return vc.getEH().asTransition(action, variables, vc);
	}

	@Override
	public Expr impl(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.impl(exp, other.toEMF()), vc);
	}

	@Override
	public Expr gt(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.gt(exp, other.toEMF()), vc);
	}

	public Expr lt(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.lt(exp, other.toEMF()), vc);
	}

	public Expr add(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.add(exp, other.toEMF()), vc);
	}

	public Expr subst(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.subst(exp, other.toEMF()), vc);
	}

	public Expr mul(Expr other) {
		if (!vc.compatible(other.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(EMFExprHandler.mul(exp, other.toEMF()), vc);
	}

	// get a collection of all variables not primed that are startvariables
	private Collection<DataTypedElement> startvars() {
		// The collection returned by getVariables is filtered in place with the iterator.
		Collection<DataTypedElement> litlist = EMFExprHandler.getVariables(exp);
		Iterator<DataTypedElement> it = litlist.iterator();
		while (it.hasNext()) {
			DataTypedElement next = it.next();
			// Any element that is not a Variable aborts with a NullPointerException instead of
			// being skipped.
			if (!(next instanceof Variable))
				throw new NullPointerException("Should be Variable! check getVariables");
			if (!vc.isStart(next))
				it.remove();
		}
		return litlist;

	}

	@Override
	public Expr getStart() {
		// The partial solution is restricted to the variables that the context marks as start
		// variables.
		Expression result = vc.getEH().getPartialSolution(exp, startvars(), vc);
		return new EMFExpr(result, vc);
	}

	// get a collection of all primed variables
	private Collection<DataTypedElement> primedvars() {
		// Unlike startvars and nonvars, this filter does not check that each element is a
		// Variable.
		Collection<DataTypedElement> litlist = EMFExprHandler.getVariables(exp);
		Iterator<DataTypedElement> it = litlist.iterator();
		while (it.hasNext()) {
			DataTypedElement next = it.next();
			if (!vc.isPrimed(next))
				it.remove();
		}
		return litlist;

	}

	@Override
	public Expr getTarget() {
		Expression result = vc.getEH().getPartialSolution(exp, primedvars(), vc);
		return new EMFExpr(result, vc);
	}

	// get a collection of all non-state variables
	private Collection<DataTypedElement> nonvars() {
		Collection<DataTypedElement> litlist = EMFExprHandler.getVariables(exp);
		Iterator<DataTypedElement> it = litlist.iterator();
		while (it.hasNext()) {
			DataTypedElement next = it.next();
			if (!(next instanceof Variable))
				throw new NullPointerException("Should be Variable! check getVariables");
			if (!vc.isNonstat(next))
				it.remove();
		}
		return litlist;

	}

	@Override
	public Expr getNonstate() {
		Expression result = vc.getEH().getPartialSolution(exp, nonvars(), vc);
		return new EMFExpr(result, vc);
	}

	@Override
	public List<Expr> splitDisjunction() {
		List<Expression> elist = vc.getEH().splitDisjunction(exp);
		List<Expr> exprlist = new ArrayList<Expr>();
		for (Expression d : elist)
			exprlist.add(new EMFExpr(d, vc));
		return exprlist;

	}

	@Override
	public List<Expr> splitConjunction() {
		List<Expression> elist = vc.getEH().splitConjunction(exp);
		List<Expr> exprlist = new ArrayList<Expr>();
		for (Expression d : elist)
			exprlist.add(new EMFExpr(d, vc));
		return exprlist;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Expr))
			return false;
		// Any Expr can be compared, because its EMF form is handed to the handler's equality test.
		return vc.getEH().isEqual(exp, ((Expr) obj).toEMF(), vc);
	}

	public static Expr varReference(Variable var, VarContext vc) {
		return new EMFExpr(EMFExprHandler.varReference(var), vc);
	}

	public static Expr intLiteral(int value, VarContext vc) {
		return new EMFExpr(EMFExprHandler.intLiteral(value), vc);
	}

	@Override
	public Expr replace(Expr what, Expr by) {
		// Both the pattern and its replacement must have a context compatible with this one.
		if (!vc.compatible(what.getVC()) || !vc.compatible(by.getVC()))
			throw new NullPointerException("VC not compatible");
		return new EMFExpr(vc.getEH().replace(what.toEMF(), by.toEMF(), exp), vc);
	}

	@Override
	public Expr replace(Map<Expr, Expr> replacements) {
		throw new UnsupportedOperationException(
				"concurrent replace of a set for EMF expressions not supportet yet");
	}

	@Override
	public Expr dual() {
		throw new UnsupportedOperationException("dual for EMF expressions not supportet yet");
	}

	@Override
	public double pathCount() {
		throw new UnsupportedOperationException(
				"path count for EMF Expression is not supported yet");
	}

	public String toString() {
		return "EMF " + pP();
	}

	public static Expr getVariable(String varname, VarContext vc) {
		// The named element is cast to Variable, so a name that resolves to another kind of
		// element throws ClassCastException.
		Variable var = (Variable) vc.getDTE(varname);
		vc.getEH();
		return new EMFExpr(EMFExprHandler.dtReference(var), vc);
	}

	public int hashCode() {
		// variable references hash by their target variable
		if (exp instanceof VariableReference)
			return ((VariableReference) exp).getTargetVariable().hashCode();
		return exp.hashCode();
	}

	public Expr saveToBddExpr() {
		try {
			// If building the BDD throws NullPointerException, this EMF expression is returned
			// unchanged.
			return new BDDExpr(toBDD(), vc);
		} catch (NullPointerException e) {
			return this;
		}
	}

	@Override
	public Action asAction() {
		// Conversion goes through the BDD form and the context's BDD handler rather than the EMF
		// tree.
		return vc.getBH().asAction(toBDD(), vc);
	}

	@Override
	public Expr exist(Expr other) {
		// The variables of this tree that also occur in other are removed from the list handed to
		// eliminateVariables.
		Collection<DataTypedElement> vars = EMFExprHandler.getVariables(exp);
		vars.removeAll(EMFExprHandler.getVariables(other.toEMF()));
		return new EMFExpr(EMFExprHandler.eliminateVariables(exp, vars, vc), vc);
	}

	@Override
	public Expr post(Expr sstate) {
		// Conjoins with the source state and passes this expression's primed variables, computed
		// from its own tree, to eliminateVariables before unpriming.
		Expression intermediate = and(sstate).toEMF();
		intermediate = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);
		return new EMFExpr(EMFExprHandler.unprime(intermediate, vc), vc);
	}

	@Override
	@Deprecated
	public Expr post2(Expr sstate) {
		EMFExprHandler eh = vc.getEH();
		Expr result = sstate;
		Expression intermediate = and(sstate).toEMF();
		int i = 1;
		int count2 = 0;
		int count3 = 0;
		Expr postCondition = getFalse(vc);
		List<Expr> check = new ArrayList<Expr>();
		/*
		 * count the occurrences of 'temp__ = 1' and 'temp__ = -1' in the string
		 * representation ---> count2, count3
		 */
		int count1 = 0;
		// Slides a window over pP() to count "temp__ = 1" and "temp__ = -1"; the loop runs while
		// an 11-character window still fits.
		while (count1 <= pP().length() - 11) {
			if (pP().substring(count1, count1 + 10).equals("temp__ = 1"))
				count2++;
			if (pP().substring(count1, count1 + 11).equals("temp__ = -1"))
				count3++;
			count1++;
		}
		// At least two "= 1" and no "= -1": the conjunction's string form is rewritten to "temp__
		// > 0", reparsed, and a single post step is taken; the next branch does the same for "-1"
		// and "< 0".
		if (count2 >= 2 && count3 == 0) {
			String exchange = and(sstate).toStringrep().replaceAll("temp__ = 1", "temp__ > 0");
			intermediate = eh.fromString(exchange, vc);
			vc.getEH();
			intermediate = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);
			vc.getEH();
			return new EMFExpr(EMFExprHandler.unprime(intermediate, vc), vc);
		} else if (count3 >= 2 && count2 == 0) {
			String exchange = and(sstate).toStringrep().replaceAll("temp__ = -1", "temp__ < 0");
			intermediate = eh.fromString(exchange, vc);
			vc.getEH();
			intermediate = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);
			vc.getEH();
			return new EMFExpr(EMFExprHandler.unprime(intermediate, vc), vc);
		}
		if (pP().contains("temp__ > 0")) {
			vc.getEH();
			intermediate = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);
			vc.getEH();
			return new EMFExpr(EMFExprHandler.unprime(intermediate, vc), vc);
		} else {
			// Otherwise the post step is repeated: each round unprimes a new postcondition, stops
			// if it equals one already seen (the first entry is false), or else adds it to result
			// by or and conjoins this expression with it. With i starting at 1 there are at most
			// 10 rounds.
			Expression inter = EMFExprHandler.getTrue();
			boolean fixedpoint = false;
			// iterate the post image at most 10 times, stopping at a fixed point
			do {
				vc.getEH();
				inter = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);

				check.add(postCondition);
				vc.getEH();
				postCondition = new EMFExpr(EMFExprHandler.unprime(inter, vc), vc);
				if (check.contains(postCondition)) {
					fixedpoint = true;
					break;
				}

				result = result.or(postCondition);
				intermediate = and(postCondition).toEMF();
				i++;
			} while (i <= 10);
			// At a fixed point one more post step is taken from the accumulated result; after 10
			// rounds without one, true is returned.
			if (fixedpoint) {
				intermediate = and(result).toEMF();
				vc.getEH();
				inter = EMFExprHandler.eliminateVariables(intermediate, primedvars(), vc);
				vc.getEH();
				postCondition = new EMFExpr(EMFExprHandler.unprime(inter, vc), vc);
			} else {
				postCondition = getTrue();
			}
		}
		return postCondition;
	}

	@Override
	public Expr pre(Expr dstate) {
		// The target state is primed before the conjunction, and the start variables of this
		// expression go to eliminateVariables.
		Expression intermediate = and(dstate.prime()).toEMF();
		vc.getEH();
		intermediate = EMFExprHandler.eliminateVariables(intermediate, startvars(), vc);
		return new EMFExpr(intermediate, vc);

	}

	public EMFExpr projectTo(List<Expr> variables) {
		List<DataTypedElement> keeplist = new ArrayList<DataTypedElement>();
		for (Expr var : variables) {
			// Each entry must be a variable reference; any other expression throws
			// ClassCastException.
			keeplist.add(((VariableReference) var.toEMF()).getTargetVariable());
		}
		vc.getEH();
		return new EMFExpr(EMFExprHandler.eliminateVariables(toEMF(), keeplist, vc), vc);
	}

	@Override
	public Collection<Expr> getVariables() {
		Collection<DataTypedElement> allvars = EMFExprHandler.getVariables(exp);
		List<Expr> result = new ArrayList<Expr>();
		for (DataTypedElement var : allvars) {
			vc.getEH();
			// Each variable comes back as a fresh reference expression in this context.
			result.add(new EMFExpr(EMFExprHandler.dtReference(var), vc));
		}
		return result;
	}

	@Override
	public String save(String namehint) {
		String newname = Config.getConfig().newTmpFile(namehint,"expr");
		try {
			FileWriter outfile = new FileWriter(newname);
			// The whole expression is written as a single string representation.
			outfile.write(vc.getEH().toStringrep(toEMF(), vc));
			outfile.flush();
			outfile.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NullPointerException("cannot save EMFExpr to file " + newname);
		}
		// The tree is set to null only after a successful write, so a failed save keeps the
		// expression in memory.
		this.fileName = newname;
		this.exp = null;
		return newname;
	}

	@Override
	public Expr load() {
		// An expression that was never saved, or is already loaded, is returned as is.
		if (fileName == null)
			return this;
		try {
			try (BufferedReader infile = new BufferedReader(new FileReader(fileName))) {
				// Only the first line is read, so the representation written by save is expected
				// to fit on one line.
				String stringrep = infile.readLine();
				exp = vc.getEH().fromString(stringrep, vc);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new NullPointerException(
					"cannot load emf from " + fileName + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new NullPointerException(
					"cannot load emf from " + fileName + e.getMessage());
		}
		fileName = null;
		return this;
	}

	public Expr executeAction(Action action) {
		Expression result = EMFExprHandler.executeAction(action, exp, vc);
		return new EMFExpr(result, vc);
	}

	@Override
	public Expr oneOf(List<Expr> support) {
		// The result depends only on the support list and the context, not on this expression.
		return ExprHelper.oneOf(support, vc);
	}

	@Override
	public Expr noneOf(List<Expr> support) {
		return ExprHelper.noneOf(support, vc);
	}
}
