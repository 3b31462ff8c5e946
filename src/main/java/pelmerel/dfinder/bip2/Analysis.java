package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.List;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DModel;

/**
 * allows to 'analyze' (in other words, compute abstract error states) a model
 * abstraction nor any other transformation of the model happens here !
 * If desired, transformations should happen before constructing an instance of this class.
 */
public class Analysis {

	// set from constructor
	protected DModel model;

	// set by computeDeadlocks
	protected List<Expr> deadlocks;

	public Analysis(DModel model) {
		this.model = model;
	}

	/**
	 * returns the (k=infinity) deadlocks
	 */
	public List<Expr> getDeadlocks() {
		// A limit of 0 means no bound on the number of deadlocks.
		return computeDeadlocks(0);
	}

	public List<List<Expr>> getDeadlockWitness() {
		return getDeadlockWitness(0);
	}

	public List<List<Expr>> getDeadlockWitness(int limit) {
		Expr dis = model.getDIS();
		return getReachWitness(dis, limit);
	}

	/**
	 * returns a list of Expression representing the reachable states this method actually returns the destination states
	 * of the witnesses, this may differ from the actual destination for 'checksat' free frameworks
	 */
	public List<Expr> getReachable(Expr destination, int limit) {
		List<Expr> result = new ArrayList<Expr>();
		for (List<Expr> path : getReachWitness(destination, limit)) {
			// The last step of each path is primed; unpriming gives the reached state.
			result.add(path.get(path.size() - 1).getTarget().unprime());
		}
		return result;
	}

	public List<List<Expr>> getReachWitness(Expr destination, int limit) {
		// Subclasses that support witnesses override this.
		throw new UnsupportedOperationException("witness generation not supported in the base class - i just do deadlock check");
	}

	/**
	 * computes k=limit deadlocks
	 * limit=0 disable k
	 */
	public List<Expr> computeDeadlocks(int limit) {
		Config.getConfig().warn("get deadlocks called on the base class. this should not be done, the calling Analysis class is not up to date!");
		Config.getConfig().startTimer("total time", true);
		List<Expr> results = new ArrayList<Expr>();
		int index;
		Expr dc = model.getInvariant();
		if (Config.getConfig().getBool("rdis")) {
			dc = model.getRDIS(dc);
		} else {
			Expr dis = model.getDIS();
			// andWith consumes its argument: a copy keeps the model's DIS usable
			dc.andWith(dis.copy());
		}

		// The non-short-circuit | always evaluates index++. With limit 3, indices 0, 1 and 2 pass,
		// so at most 3 deadlocks are returned; with 0 it runs until no solution is left.
		for (index = 0; (index++ < limit | limit == 0);) {
			Config.getConfig().startTimer("getSolution", true);
			Expr result = dc.getSolution();
			Config.getConfig().stopTimer();
			if (result.isFalse())
				break;
			Config.getConfig().progressMsg("Deadlock #" + index + " found");

			Config.getConfig().startTimer("update file", true);

			// Conjoining the negation excludes this solution, integer part ignored, so the next
			// getSolution returns a different deadlock.
			Expr buf = result.ignoreInt().not();
			Config.getConfig().progressMsg("DL negation computed - start AND");
			dc.andWith(buf);
			Config.getConfig().stopTimer();
			results.add(result);
		}
		Config.getConfig().stopTimer();
		deadlocks = results;
		return results;
	}

	/**
	 * This is null until computeDeadlocks has run.
	 */
	public List<Expr> getDL() {
		return deadlocks;
	}

}
