/*
 * Component used for verification that turns its type's initial states, enabling conditions and
 * state variables into expressions adjusted through adj, and prints the interaction invariant of
 * compound types. Compound types supply initial states through VerificationCompoundType and atoms
 * through DAtomType, and getInit folds the resulting set into one disjunction.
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
import pelmerel.dfinder.bip2.Model.DCompoundType;
import pelmerel.dfinder.bip2.Model.DNode;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class VerificationComponent extends DComponent {

	/**
	 * Starts at -1, and nothing in this class changes it.
	 */
	protected int increment = -1;

	public void verif(String incrSetFile, String method) throws IOException {
		boolean isCompound = type() instanceof VerificationCompoundType;
		// Atoms have no interaction invariant. A compound computes it with the given method over
		// the increments of incrSetFile (none for null) and prints it.
		if (isCompound) {
			Expr ii = adj(((VerificationCompoundType) type()).computeII(incrSetFile, method));
			Config.getConfig().outputnl(" *** INTERACTION INVARIANT *** ");
			Config.getConfig().outputnl(ii.pP());
			Config.getConfig().outputnl(" *** END INTERACTION INVARIANT *** ");
		}
	}

	protected VerificationComponent(NamedElement comp, ModelStructure dModel, VarContext parent) {
		super(comp, dModel, parent);
	}
	
	/**
	 * Starts from false and ORs in every initial state, so an empty initial set gives false.
	 */
	public Expr getInit(Map<String, DComponent> compList){
		Expr result = BDDExpr.getFalse(getVC());
		for(Expr state : getInitSet(compList)){
			result = result.or(state);
		}
		return result;
	}

	/**
	 * Compound types get their initial states from the component map; otherwise atype() is cast to
	 * DAtomType and its own initial states are used.
	 */
	public Set<Expr> getInitSet(Map<String, DComponent> compList){
		Set<Expr> init = new HashSet<Expr>();
		if(type() instanceof VerificationCompoundType) {
			Set<Expr> istates = ((VerificationCompoundType)type()).initialStates(compList);
			for (Expr istate : istates){
				init.add(adj(istate));
			}
			return init;
		}
		List<Expr> istates = ((DAtomType)atype()).initialStates();
		for (Expr istate : istates){
			init.add(adj(istate));
		}
		return init;
	}


	/**
	 * Adjusts each enabling condition of the port, keeping the order in which the type returns
	 * them.
	 */
	protected List<Expr> getAbstractEnabledConditions(Port dport) {
		List<Expr> encondition = atype().getEnabledConditions(dport);
		List<Expr> buf = new ArrayList<Expr>();
		for(Expr exp : encondition){
			buf.add(adj(exp));
		}
		return buf;
	}
	
	protected List<Expr> getAbstractStateVars() {
		List<Expr> exprs = new LinkedList<Expr>();
		// Non-atom types yield an empty list after a warning instead of throwing.
		if( ! (atype() instanceof DAtomType)){
			Config.getConfig().warn("VerificationComponent.getAbstractStateVars called in a way it shoudn't...(expect to be DAtomType)");
			return exprs;
		}
		List<DState> stateVars = ((DAtomType)atype()).getStates();
		for(DState st : stateVars){
			exprs.add(adj(st.asExpression()));
		}
		return exprs;
	}	
	/**
	 * Searches the direct children by name and returns the first match; returns null for
	 * non-compound types or when no child matches.
	 */
	public DNode getComponent(String name){
		if(type() instanceof DCompoundType){
			for (DNode comp : children()){
				if(comp.getName().equals(name)){
					return comp;
				}
			}
		}
		return null;
	}
}
