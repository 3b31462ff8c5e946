/*
 * Builds the verification view of one BIP atom type. Its variables and data parameters are
 * registered in a private VarContext, and its Petri net states and transitions are turned into
 * model objects. An initial-state predicate is then built and attached to every initial state. All
 * of this runs once, from the constructor, after the wrapped AtomType is stored.
 */
package pelmerel.dfinder.bip2;

import java.util.List;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.ExprHelper;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class DefaultAtomType extends DAtomType
{
	private AtomType atom;
	private VarContext vc = new VarContext("", null);

	public DefaultAtomType(ComponentType ati, ModelStructure modelStructure)
	{
		super(modelStructure);
		atom = (AtomType) ati;
		initBehavior();
	}

	@Override
	public AtomType ct()
	{
		return atom;
	}

	@Override
	public VarContext vc()
	{
		return vc;
	}

	/**
	 * Any atom with at least one variable starts as BOOL, and a known-type variable that is not
	 * boolean switches it to INT, so (bool b, int n) gives INT. Variables of unknown type are
	 * skipped: they are neither registered nor constrained.
	 */
	private void initBehavior()
	{
		Expr init = EMFExpr.getTrue(vc());

		List<Variable> vl = ct().getVariable();
		if (vl.size() > 0)
			vartype = DAtomType.Vartype.BOOL;
		for (Variable var : vl)
		{
			if (!EMFExprHandler.isKnownType(var))
				continue;

			if (!EMFExprHandler.isBool(var))
				vartype = DAtomType.Vartype.INT;

			vc().registerVariable(var);
			Expression initval = var.getInitialValue();
			if (initval != null)
			{
				Expr varref = new EMFExpr(EMFExprHandler.varReference(var), vc());
				Expr varinit = new EMFExpr(initval, vc());
				init = init.and(varref.equal(varinit));
			}
		}
		
		List<DataParameter> dl = ct().getDataParameter();
		for(DataParameter dp : dl)
		{
			vc().registerVariable(dp);
		}

		if (ct().getBehavior() instanceof PetriNet)
		{
			PetriNet behavior = (PetriNet) ct().getBehavior();
			for (State state : behavior.getState())
				mkState(state);

			for (Transition transition : behavior.getTransition())
				mkTransition(transition);

			// A port gets a boolean variable only when no variable of that name exists yet, so a
			// name already registered is not created twice.
			for (Object pdef : ct().getPortDefinition())
				if (!vc().hasVar(((PortDefinition) pdef).getName()))
					vc().createBoolVar(((PortDefinition) pdef).getName());

			Action initact = behavior.getInitialization();
			if (initact != null)
			{
				init = init.and(ExprHelper.asTransition(initact, variables(), vc()));
				init = init.post(EMFExpr.getTrue(vc()));
			}

			// The cast requires init to still be an EMFExpr at this point, and the converted
			// predicate is shared by all initial states. Non-Petri-net behaviour ends the process
			// with exit status 1.
			init = ((EMFExpr) init).saveToBddExpr();

			for (Object istate : behavior.getInitialState())
				model.getState((State) istate).setInitial(init);
		}
		else
		{
			Config.getConfig().warn("Behaviour is not a Petri Net.  Don't know what to do with it.");
			System.exit(1);
		}
	}
}
