package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class LinearInvariantComponent extends VerificationComponent
{
	public LinearInvariantComponent(NamedElement comp, ModelStructure dModel, VarContext parent)
	{
		super(comp, dModel, parent);
	}

	/*
	 * Generates one integer variable per state. Declares a global variable for
	 * the Linear Invariant technique, the variable is of the form (x_s__var-) where
	 * x is the name of the component, s is the state's name
	 */
	public String genVarDef()
	{
		// A non-atom type gives an empty string.
		String def = "";

		if (atype() instanceof DAtomType)
		{
			DAtomType type = (DAtomType) atype();
			for (DState state : type.getStates())
			{
				// Component c with state s gives "(define c_s__var-::int)".
				String varName = getName() + "_" + state.getName() + "__var-";
				def = def + "(define " + varName + "::int)\n";
			}

			return def;
		}

		return def;
	}

	/*
	 * Links each state variable to its state: 1 when the state is active, 0 otherwise
	 */
	public String genVarContraints()
	{
		// A non-atom type gives "(assert (and ))".
		String def = "(assert (and ";

		if (atype() instanceof DAtomType)
		{
			DAtomType type = (DAtomType) atype();
			for (DState state : type.getStates())
			{
				String stateName = getName() + "_" + state.getName() + "-";
				// Must be built exactly as in genVarDef, or the constraint names an undefined
				// variable.
				String varName = getName() + "_" + state.getName() + "__var-";
				def += "(and " + "(=> " + stateName + " (= " + varName + " 1)) " + "(=> (not " + stateName + ") (= "
						+ varName + " 0))) ";
			}

		}

		def += "))";
		return def;
	}

	@Override
	public Expr getTransitionRelation()
	{
		// No constraint is added to the inherited relation.
		Expr trapformula = super.getTransitionRelation();

		return trapformula;
	}
}
