/*
 * Strengthens the interaction invariant from VerificationCompoundType with linear invariants over
 * component locations. computeII takes the dual of that invariant and enumerates its minimal set
 * solutions. For each set, compare asks every connector whether its interactions keep, lower or
 * raise how many of the set's locations hold. That common answer, together with the count of
 * initial locations in the set, gives an =, <= or >= constraint. Constraints are built as BDDs and
 * conjoined, or written as assert lines to a file that is loaded as a YicesExpr; getNextStates
 * serves explicit successor search from cached per-interaction relations.
 */
package pelmerel.dfinder.bip2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.BDDExprHandler;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DConnector;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class LinearInvariantCompoundType extends VerificationCompoundType {
	/**
	 * Loaded lazily: an empty collection means not yet loaded, so a genuinely empty result is
	 * fetched again on each use.
	 */
	List<DConnector> connectors = new ArrayList<DConnector>();
	List<DComponent> components = new ArrayList<DComponent>();
	Set<Expr> initialStates = new HashSet<Expr>();

	public LinearInvariantCompoundType(
			ComponentType type, ModelStructure dModel) {
		super(type, dModel);
	}


	@Override
	protected Expr computeII(String method) throws IOException {
		Config.getConfig().setString("II_TESTCASE", "true");
		Expr ii = super.computeII(method);

		// not_linear_ii returns the superclass invariant unchanged, before any timer starts.
		if (Config.getConfig().getBool("not_linear_ii")) {
			System.out.println("Using default Interaction Invariant");
			return ii;
		}

		Config.getConfig().startTimer("Start computing linear invariants", true);
		if (Config.getConfig().getBool("bddlinearinv")) {
			Expr bddInv = genBddLinearInv(ii);
			Config.getConfig().stopTimer();
			return bddInv;
		}

		String fileName = Config.getConfig().getString("output") + "charlie.ys";
		genLinearInv(ii, fileName);
		Config.getConfig().stopTimer();

		YicesExpr linearInv = new YicesExpr(fileName, vc());
		// ii is replaced by a true expression of its own kind, so only that kind still decides how
		// the linear invariant is combined below.
		ii = ii.getTrue();

		if (ii instanceof YicesExpr) {
			ii = ii.and(linearInv);
			return ii;
		} else {
			Expr concrete_ii = BDDtoSatnew(ii);
			concrete_ii = concrete_ii.and(linearInv);
			return concrete_ii;
		}
	}

	private void genLinearInv(Expr ii, String output) {
		try {
			ii = ii.dual();
			// RandomAccessFile in rw mode does not truncate, so without the delete a shorter new
			// file would keep stale bytes of the old one past its end.
			delFile(output);
			genVarDef(output);
			RandomAccessFile outputFile = new RandomAccessFile(output, "rw");
			// genVarDef closed its own handle; seeking to the end appends the asserts after the
			// definitions instead of overwriting them.
			outputFile.seek(outputFile.length());

			Set<Set<Expr>> minSolutions = ii.getMinimalSetSolutions();
			System.out.println("#    " + minSolutions.size()
					+ " linear invariants to be generated");
			int counter = 0;
			for (Set<Expr> solutions : minSolutions) {
				Config.getConfig().debug("# " + "linear invariant: "
						+ ++counter);
				int compared = compare(solutions);
				String inv = toLinearInvariant(solutions, compared);
				outputFile.writeBytes(inv);
			}
			outputFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String toLinearInvariant(Set<Expr> inv, int compared) {
		// -2: the connectors give no common comparison result
		if (compared == -2) {
			return toLinearInvariant(inv, 1, 1);
		} else {
			if (initialStates.size() == 0) {
				components = getComponents();
				Map<String, DComponent> comps = new HashMap<String, DComponent>();
				for (DComponent comp : components) {
					comps.put(comp.getName(), comp);
				}
				initialStates = initialStates(comps);
			}
			// The constant counts set locations that are initial, e.g. {a0, b1} with only a0
			// initial gives 1.
			int count = 0;
			for (Expr expr : inv) {
				if (initialStates.contains(expr)) {
					count++;
				}
			}
			return toLinearInvariant(inv, compared, count);
		}
	}

	/**
	 * Builds a nested prefix sum: for {a, b, c}, compared 1 and constant 1 it yields (assert (>=
	 * (+ a__var- (+ b__var- c__var-)) 1)) and a newline; each element but the last opens one (+
	 * that the second loop closes, in the set's iteration order.
	 */
	private String toLinearInvariant(Set<Expr> inv, int compared, int constant) {
		String str = "(assert ";
		if (compared == 0) {
			str += "(= ";
		} else if (compared == -1) {
			str += "(<= ";
		} else {
			str += "(>= ";
		}

		int count = 0;
		for (Expr expr : inv) {
			if (count < inv.size() - 1) {
				str += "(+ " + expr.pP() + "__var- ";
			} else {
				str += expr.pP() + "__var-";
			}
			count++;
		}
		for (count = 0; count < inv.size() - 1; count++) {
			str += ")";
		}

		str += " " + constant + "))\n";
		return str;
	}

	/**
	 * BDD counterpart of genLinearInv: starts from true and conjoins each constraint in place with
	 * andWithPreserveParamenter; on any exception it prints the trace and returns null, which
	 * computeII passes on.
	 */
	private Expr genBddLinearInv(Expr ii) {
		try {
			Expr linearInv = BDDExpr.getTrue(vc());
			ii = ii.dual();
			Set<Set<Expr>> minSolutions = ii.getMinimalSetSolutions();
			System.out.println("Number of min invariants = " + minSolutions.size());
			for (Set<Expr> solutions : minSolutions) {
				int compared = compare(solutions);
				Expr inv = toBddLinearInvariant(solutions, compared);
				linearInv.andWithPreserveParamenter(inv);
			}
			return linearInv;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Expr toBddLinearInvariant(Set<Expr> inv, int compared) {
		if (compared == -2) {
			return toBddLinearInvariant(inv, 1, 1);
		} else {
			if (initialStates.size() == 0) {
				components = getComponents();
				Map<String, DComponent> comps = new HashMap<String, DComponent>();
				for (DComponent comp : components) {
					comps.put(comp.getName(), comp);
				}
				initialStates = initialStates(comps);
			}
			int count = 0;
			for (Expr expr : inv) {
				if (initialStates.contains(expr)) {
					count++;
				}
			}
			return toBddLinearInvariant(inv, compared, count);
		}
	}

	private Expr toBddLinearInvariant(Set<Expr> inv, int compared, int constant) {
		if (compared == 1 && constant == 1) {
			Expr expr = BDDExpr.getFalse(vc());
			for (Expr e : inv) {
				expr = expr.or(e);
			}
			return expr;
		}

		BDDExprHandler bdd_handler = new BDDExprHandler();
		List<Integer> indlist = new ArrayList<Integer>();
		for (Expr e : inv) {
			indlist.add(e.toBDD().var());
		}
		Expr bound = new BDDExpr(bdd_handler.constantMatrix(constant, indlist), vc());
		// As in toLinearInvariant, 1 allows every larger sum and -1 every smaller one.
		for (int k = constant + compared; compared != 0 && k >= 0 && k <= indlist.size(); k += compared)
			bound = bound.or(new BDDExpr(bdd_handler.constantMatrix(k, indlist), vc()));
		return bound;
	}

	/**
	 * Returns the answer all connectors share, or -2 if any connector gives -2, two connectors
	 * differ, or there are none; answers 0, 0, 1 give -2. Each connector must be a
	 * LinearInvariantConnector for the cast to succeed.
	 */
	public int compare(Set<Expr> inv) {
		if (connectors.size() == 0) {
			connectors = getConnectors();
		}
		int result = -2;
		for (DConnector conn : connectors) {
			int compared = ((LinearInvariantConnector)conn).compare(inv);
			if (compared == -2)
				return -2;
			if (!(result == -2) && result != compared) {
				return -2;
			}
			result = compared;
		}
		return result;
	}

	private void genVarDef(String fileName) {
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			for (DComponent comp : getComponents()) {
				file.writeBytes(((LinearInvariantComponent) comp).genVarDef());
			}
			for (DComponent comp : getComponents()) {
				file.writeBytes(((LinearInvariantComponent) comp)
						.genVarContraints() + "\n");
			}
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void delFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
	}

	private List<DConnector.DInteraction> interactions = null;
	private List<Expr> translist = null;

	@Override
	public Expr getTransitionRelation() {
		return super.getTransitionRelation();
	}

	/**
	 * Successors of current, one post image per interaction that is not false; images equal as
	 * Expr values collapse in the set.
	 */
	public Set<Expr> getNextStates(Expr current) {
		Set<Expr> nexts = new HashSet<Expr>();
		if (interactions == null) {
			Config.getConfig().startTimer("computing transition relation", true);
			interactions = getInteractions();
			translist = new ArrayList<Expr>();
			for (DConnector.DInteraction interaction : interactions) {
				Expr trans = getTransitionRelation(interaction);
				translist.add(trans);
			}
			Config.getConfig().stopTimer();
		}

		for (Expr trans : translist) {
			Expr next = trans.post(current);
			if (!next.isFalse()) {
				nexts.add(next);
			}
		}
		return nexts;
	}

	protected Expr getTransitionRelation(DConnector.DInteraction interaction) {
		Expr transrel;
		if (model.hasIntVariables()) {
			transrel = EMFExpr.getTrue(vc());
		} else {
			transrel = BDDExpr.getTrue(vc());
		}
		transrel = transrel.and(getInteractionExpression(interaction));

		for (DComponent comp : getComponents()) {
			transrel.andWith(((LinearInvariantComponent) comp)
					.getTransitionRelation());
			cf.progressStep();
		}
		return transrel;
	}

	public Expr getInteractionExpression(DConnector.DInteraction interaction) {
		Expr intrexprs;
		if (model.hasIntVariables()) {
			intrexprs = EMFExpr.getFalse(vc());
		} else {
			intrexprs = BDDExpr.getFalse(vc());
		}

		List<Expr> allports = new ArrayList<Expr>();
		// Always a BDD, even when integer variables make intrexprs an EMF expression, because
		// exist is called on it as a BDDExpr.
		Expr allportexpr = BDDExpr.getTrue(vc());
		for (DComponent comp : getComponents()) {
			List<Expr> cports = comp.getPorts();

			allports.addAll(cports);
			for (Expr exp : cports) {
				allportexpr.andWith(exp.not());
			}
		}

		Expr portpred = interaction.getPortPredicate();
		// Quantifying the interaction's own variables out of the conjunction of all negated ports
		// leaves the negation of the other ports, so no port outside the interaction may fire with
		// it.
		portpred.andWith(((BDDExpr) allportexpr).exist(portpred));

		if (!interaction.getGuard().isTrue()) {
			intrexprs = intrexprs.or(interaction.getGuard().and(portpred));
		} else {

			intrexprs = intrexprs.or(portpred);

		}

		return intrexprs;
	}
}
