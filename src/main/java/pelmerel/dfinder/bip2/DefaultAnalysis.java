package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.List;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.Model.DModel;

public class DefaultAnalysis extends Analysis
{
	public DefaultAnalysis(DModel model)
	{
		super(model);
		model.makeAbstractions();
	}

	@Override
	public List<Expr> computeDeadlocks(int limit)
	{
		Config.getConfig().startTimer("total time", true);
		List<Expr> results = new ArrayList<Expr>();

		Expr dc = model.getInvariant();
		Expr dis;
		// With rdis set, dc is replaced by getRDIS. Otherwise DIS is conjoined, and since
		// andWith's result is not kept, dc is relied on to change in place. andWith consumes its
		// argument, so it gets a copy: the model's DIS stays usable.
		if(Config.getConfig().getBool("rdis"))
			dc = model.getRDIS(dc);
		else
		{
			dis = model.getDIS();
			dc.andWith(dis.copy());
		}
		String assumptionfile = Config.getConfig().getString("invariant_assumption");
		// The literal string "null" in the configuration counts as no assumption file.
		if (assumptionfile != null && !assumptionfile.equals("null"))
		{
			Config.getConfig().progressMsg("loading invariant assumption");
			Expr assumption = new YicesExpr(Config.getConfig().getString("invariant_assumption"), dc.getVC());
			Config.getConfig().debug("LOADED invariant assumption file " + assumption);
			dc.andWith(assumption);
		}
		int index = 0;

		System.out.println();
		System.out.println("********************************");
		System.out.println("***** CHECKING DEADLOCKS *******");
		System.out.println("********************************");


		Expr result;
		Expr buf;
		// A limit of 0 means no bound, so only an unsatisfiable dc ends the loop. With limit 3, at
		// most 3 deadlocks are collected.
		while (index++ < limit | limit == 0)
		{
			//looking for a state of the system such that Inv & DIS(Inv)
		     Config.getConfig().startTimer("getSolution", true);
		     result = dc.getSolution();
		     Config.getConfig().stopTimer();

			if (result.isFalse())
				break;

			Config.getConfig().progressMsg("Deadlock #" + index + " found");
			Config.getConfig().startTimer("update file", true);
			// The found deadlock, with ignoreInt applied, is negated and conjoined into dc, so the
			// next getSolution must return a different state.
			if (result instanceof EMFExpr)
				buf = ((EMFExpr) result).ignoreInt().not();
			else
				buf = result.ignoreInt().not();
			Config.getConfig().progressMsg("DL negation computed - start AND");
			dc.andWith(buf);
			Config.getConfig().stopTimer();
			results.add(result);
		}

		if (dc instanceof YicesExpr)
			Config.getConfig().output(" Deadlock detection using " + dc);

		Config.getConfig().stopTimer();
		deadlocks = results;
		return results;
	}
}
