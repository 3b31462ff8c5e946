/*
 * Component whose initial states, enabled conditions and state variables come from its type and
 * are passed through adj. Initial states come from LockCompoundType.initialStates when the type is
 * a LockCompoundType and from the atom type otherwise. getInit ORs that set starting from false,
 * so an empty set gives false.
 */
package pelmerel.dfinder.bip2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Behaviors.Port;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DComponent;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class LockComponent extends VerificationComponent {

	protected int increment = -1;

	@Override
	public void verif(final String incrSetFile, final String method)
			throws IOException {
		if (type() instanceof LockCompoundType) {
		} else {
		}
	}

	protected LockComponent(final NamedElement comp, final ModelStructure dModel,
			final VarContext parent) {
		super(comp, dModel, parent);
	}
	
	
	@Override
	public Expr getInit(final Map<String, DComponent> compList) {
		Expr result = BDDExpr.getFalse(getVC());
		final Set<Expr> init = getInitSet(compList);
		for (final Expr state : init) {
			result = result.or(state);
		}
		return result;
	}
	
	@Override
	public Set<Expr> getInitSet(final Map<String, DComponent> compList) {
		final Set<Expr> init = new HashSet<Expr>();
		if (type() instanceof LockCompoundType) {
			final Set<Expr> istates = ((LockCompoundType) type())
					.initialStates(compList);
			for (final Expr istate : istates) {
				init.add(adj(istate));
			}
			return init;
		}
		final List<Expr> istates = ((DAtomType) atype()).initialStates();
		for (final Expr istate : istates) {
			init.add(adj(istate));
		}
		return init;
	}
	
	@Override
	protected List<Expr> getAbstractEnabledConditions(final Port dport) {
		// Each enabling condition of the port is adjusted with adj, in the atom type's order.
		final List<Expr> encondition = atype().getEnabledConditions(dport);
		final List<Expr> buf = new ArrayList<Expr>();
		for(final Expr exp : encondition) {
			buf.add(adj(exp));
		}
		return buf;
		
	}
	
	@Override
	protected List<Expr> getAbstractStateVars() {
		final List<Expr> exprs = new LinkedList<Expr>();
		// Anything but a DAtomType gets a warning and an empty list instead of an exception.
		if (!(atype() instanceof DAtomType)) {
			Config
					.getConfig()
					.warn(
							"LockComponent.getAbstractStateVars called in a way it shoudn't...(expect to be DAtomType)");
			return exprs;
		}

		// One expression per state, in getStates order.
		final List<DState> stateVars = ((DAtomType) atype()).getStates();
		for (final DState st : stateVars) {
			exprs.add(adj(st.asExpression()));
		}
		return exprs;
	}
}
