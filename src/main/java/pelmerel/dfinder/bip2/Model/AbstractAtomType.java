package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.metamodelAPI.BipCreator;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;

/**
 * Class for abstract atomic types. Builds EMF AtomType from given DAtomType
 * according to implemented abstraction.
 */
public abstract class AbstractAtomType extends DAtomType {
	private AtomType atom;

	// the original atom type
	private DAtomType orig;

	/**
	 * Maps a state to the list of states related to it; addStateRelation keeps duplicates.
	 */
	protected HashMap<DState, ArrayList<DState>> staterelation;
	protected HashMap<DState, Expr> abstrfunction;

	public AbstractAtomType(DComponentType orig,ModelStructure modelStructure) {
		super(modelStructure);
		this.orig=(DAtomType)orig;
		// The atom is built before the maps exist, and performAbstraction runs last, once both
		// maps are allocated. Because this is still the superclass constructor, subclass field
		// initializers have not run yet when performAbstraction is called.
		this.atom=mkAtom();
		this.staterelation = new HashMap<DState, ArrayList<DState>>();
		abstrfunction = new HashMap<DState, Expr>();
		performAbstraction();
	}

	protected void addStateRelation(DState state, DState newstate) {
		// The list is created lazily, on the first relation added for a state.
		ArrayList<DState> statelist = staterelation.get(state);
		if (statelist == null)
			staterelation.put(state, statelist = new ArrayList<DState>());
		statelist.add(newstate);
	}

	@Override
	public String getName(){
		return "(A)"+orig().getName();
	}

	private AtomType mkAtom(){
		// For example, a subclass named X abstracting an atom named Buf yields an EMF atom named
		// X_Buf.
		String prefix=this.getClass().getSimpleName();
		this.atom=((DModel)model).buildAtomType(prefix+"_"+this.orig.getName());
		List<PortDefinition> pl=this.orig.ct().getPortDefinition();
		for(PortDefinition pd:pl){
			// Each copy keeps the original's type and name and is exported under that same name.
			PortDefinition pd_copy=BipCreator.createPortDefinition(pd.getType(), pd.getName() , this.atom);
			BipCreator.exportPortDefinition(pd_copy, pd.getName());
		}
		return this.atom;
	}

	/**
	 * Returns true if no port of the original atom uses the given port
	 * definition.
	 */
	@Override
	protected boolean isInternal(PortDefinition portdef){

		for(Iterator iterator = orig.ct().getPort().iterator(); iterator.hasNext();) {
			Port port = (Port) iterator.next();
			if(portdef.equals(getPortDefinition(port))){
				return false;
			}
		}
		return true;
	}

	@Override
	public AtomType ct(){
		return this.atom;
	}

	@Override
	public VarContext vc(){
		return this.orig().vc();
	}

	@Override
	public boolean isAbstration(){
		return true;
	}

	protected DAtomType orig(){
		return orig;
	}

	/**
	 * Performs the (over-)abstraction, deterministic or indeterministic. This
	 * methods builds an abstract version of the atom with a subset of the
	 * locations of the original atomic component. It modifies the staterelation
	 * and abstrfunction maps.
	 */
	protected abstract void performAbstraction();

	protected void clearAbstraction() {
		staterelation.clear();
		abstrfunction.clear();
		clearEMFModel();
	}

	@Override
	public String toDot() {
		String result = "digraph finite_state_machine { \n\trankdir=LR;\n\tsize=\"8,5\"\n\tnode [shape = diamond];";


		// An atom with no states fails here before any output is built.
		if(getStates().size()==0)	// no states!!!
			throw new NullPointerException("no states!!!");

		for (DState state : this.getStates()) {
			if (state.isInitial()) {
				result += " " + state.getName();
			}
		}

		result += ";\n\tnode [shape = circle];\n";

		for( Transition t : this.transitions() ){
			String guard = "";

			DTransition trans = model.getTransition(t);

			guard += trans.getPort().getName() + " ";


			if (!trans.getGuard().isTrue())
				guard += "{" + trans.getGuard().pP() + "}";

			result += "\t  "	+ trans.getOrigin().getName() + " -> " + trans.getDestination().getName()
					+ " [ label = \"" + guard;

			if(trans.getAction() != null) {
				// The action is pretty-printed in the original's variable context and placed in
				// brackets inside the edge label.
				result += " [" + cf.getPrettyPrint().pP(trans.getAction(), this.vc()) + "]\" ];\n";
			}
			else result += "\" ];\n";
		}
		result += "node [shape=record];\n struct1 [label=\"";
		for(DState astate : this.abstrfunction.keySet()) {
			// Angle brackets are escaped because Graphviz record labels treat them as field
			// delimiters.
			result += astate + " = " +
					abstrfunction.get(astate).pP()
					.replaceAll("\\<", "\\\\<")
					.replaceAll("\\>", "\\\\>") +
					" | ";
		}
		// Drops the trailing " | " when at least one entry was written.
		if (!abstrfunction.isEmpty())
			result = result.substring(0, result.length()-3);
		result += "\"];\n  }\n";

		return result;
	}

	public Map<DState,Expr> getAbstmap() {
		return this.abstrfunction;
	}

	public Expr getAbstractTransitionRelation() {
		return getTransitionRelation();
	}
}
