package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.InteractionsFactory;
import ujf.verimag.bip.Core.Interactions.PartElementReference;
import ujf.verimag.bip.Core.Modules.Root;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.AbstractComponentType;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.ExprHelper;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.TSet;

/**
 * Instance of a component type, or the model root. Translates type-level formulas into this
 * instance's variable context through adj().
 */
public class DComponent extends DNode {

	// true if this component is the root of the model, i.e., it has no instance
	// name
	boolean isroot;

	protected ComponentType ctype;

	// the actual dataParameters of its type
	private List<Expression> arguments = new ArrayList<Expression>();

	private VarContext vc;

	private Component comp;

	/**
	 * Constructor.
	 *
	 * @param comp
	 *            {@link NamedElement}
	 * @param modelStructure
	 *            {@link ModelStructure}
	 * @param parent
	 *            {@link VarContext}
	 */
	@SuppressWarnings("rawtypes")
	protected DComponent(NamedElement comp, ModelStructure modelStructure, VarContext parent) {
		super(modelStructure);
		// Only used for non-root instances; getVC() returns the type's context for the root.
		vc = new VarContext(comp.getName(), parent);

		if (comp instanceof Component) {
			this.comp = (Component) comp;

			// Actual arguments are kept in declaration order; adj() matches them to data
			// parameters by position.
			for (Iterator iterator = this.comp.getActualData().iterator(); iterator.hasNext();) {
				Expression param = (Expression) iterator.next();
				this.arguments.add(param);
			}

			this.ctype = ((Component) comp).getType();
			isroot = false;
		}
		else {
			// Any element that is not a Component is cast to Root, so other kinds raise
			// ClassCastException.
			this.ctype = ((Root) comp).getType();
			isroot = true;
		}
	}

	@Override
	public String getName() {
		return this.getVC().getName();
	}

	/**
	 * Reset that builds the component, and its abstract type, again.
	 */
	public void reset() {
		this.type().reset();
		this.atype().reset();
	}

	/**
	 * Adjust <code>e1</code> with {@link #arguments} of this
	 * {@link DComponent}. <b>Important:</b> This does not work for BDDs.
	 *
	 * @param e1
	 *            {@link Expr} to adjust
	 *
	 * @return Adjusted expression
	 */
	public Expr adj(Expr e1) {

		// The root has no actual arguments, so only the context is adjusted.
		if (isroot)
			return (getVC().adj(e1));

		if (e1 instanceof EMFExpr) {

			Expression exp = e1.toEMF();

			int index = 0;
			for (Iterator<DataParameter> datait = type().getDataParameter().iterator(); datait.hasNext(); ) {
				DataParameter param = datait.next();
				// The index advances even for skipped parameters so it stays aligned with
				// arguments. With parameters (u of unknown type, n of int), n is replaced by
				// arguments.get(1).
				if (!EMFExprHandler.isKnownType(param)) {
					index++;
					continue;
				}
				getVC().getEH();
				exp = ExprHelper.replace(EMFExprHandler.dataParameterReference(param), this.arguments.get(index), exp, getVC());
				index++;
			}

			// The result keeps the original expression's context. Non-EMF expressions skip
			// parameter substitution entirely.
			e1 = new EMFExpr(exp, e1.getVC());
		}
		return (getVC().adj(e1));
	}

	/**
	 * Create the DIS for this component, adjusted to its VC.
	 *
	 * @return DIS for this component
	 */
	public Expr internalDIS() {
		DComponentType type = type();

		if (type instanceof DAtomType) {
			Expr expr = ((DAtomType) type).internalDIS();
			// A true formula is returned without adjusting it to this context.
			if (!expr.isTrue()) {
				return this.getVC().adj(expr);
			}
			return expr;
		}
		// Compound types contribute no internal DIS.
		return EMFExpr.getTrue(getVC());
	}

	/**
	 * Get the abstract representation of this component.
	 *
	 * @return DComponentType
	 */
	public DComponentType atype() {
		return this.model.getAbstractComponentType(this.ctype);
	}

	/**
	 * Get the (base) {@link DComponentType}. Could be concurrent, if underlying
	 * component type is hierarchical.
	 *
	 * @return
	 */
	public DComponentType type() {
		return this.model.getBaseComponentType(this.ctype);
	}

	public void testComputeTraps() {
		if (this.type() instanceof DCompoundType)
			((DCompoundType) this.type()).testComputeTraps();
	}

	public String toDot() {
		String retstr = type().toDot();
		if (this.atype() != null)
			retstr += "\n" + this.atype().toDot();
		return retstr;
	}

	/**
	 * Get all incoming and outgoing locations for a given port. Returns one
	 * array of size 2 per transition on the port, with value at i=0 being the
	 * incoming state formula and at i=1 being the outgoing state formula. If
	 * more than one location on a given type, the locations are combined using
	 * AND.
	 */
	public List<Expr[]> getAbstractStartDest(Port dport) {
		List<Expr[]> retlist = new ArrayList<Expr[]>();

		for (DTransition trans : this.atype().getTransitions(dport)) {
			Expr[] buf = new Expr[2];
			// Starting from true makes a transition without start locations yield true.
			Expr formula = BDDExpr.getTrue(getVC());
			for (DState loc : trans.startLocs()) {
				formula = formula.and(this.adj(loc.asExpression()));
			}
			buf[0] = formula;
			formula = BDDExpr.getTrue(getVC());
			for (DState loc : trans.destLocs()) {
				formula = formula.and(this.adj(loc.asExpression()));
			}
			buf[1] = formula;

			retlist.add(buf);
		}
		return retlist;
	}

	/**
	 * Get the enabled conditions for the given port, adjusted to this component
	 * (only works for EMFExpr). This is computed on-demand and not saved,
	 * because the computation is very easy.
	 *
	 * @param dport
	 *            the port to check
	 * @return a list of formulas FORALL values FORALL data: ENABLED for any
	 *         transition transition
	 */
	protected List<Expr> getEnabledConditions(Port dport) {
		// Each startTimer is closed by the matching stopTimer before the next one starts.
		Config.getConfig().startTimer("comp.gec.encond");
		List<Expr> encondition = type().getEnabledConditions(dport);
		Config.getConfig().stopTimer();
		Config.getConfig().startTimer("comp.gec.add&adjust");

		List<Expr> result = new ArrayList<Expr>();

		for (Expr exp : encondition)
			result.add(adj(exp));


		Config.getConfig().stopTimer();

		return result;
	}

	/** Get the computation invariant for this component, modified to correct data
	 * variables
	 */
	public Expr computeCI() {
		return adj(this.type().getCI());
	}

	protected Expr computeRCI(Expr invar) {
		DComponentType type = type();
		// The invariant is moved from its own context up to the type's context before getRCI().
		return type.getRCI(invar.getVC().up(invar, type.vc()));
	}

	/** Get the constant invariant for this component, modified to correct data
	 * variables
	 */
	public Expr computeDIS() {
		return adj(type().getDIS());
	}

	protected Expr computeRDIS(Expr dc) {
		DComponentType type = type();
		return type.getRDIS(dc.getVC().up(dc, type.vc()));
	}

	public Expr computeII() {
		return adj(this.type().getII());
	}

	public List<List<Expr>> computeLocks() {
		List<List<Expr>> result = new ArrayList<List<Expr>>();
		for (Set<Expr> lock : this.type().getLocks()) {
			List<Expr> adjlock = new ArrayList<Expr>();
			for (Expr lit : lock) {
				adjlock.add(adj(lit));
			}
			result.add(adjlock);
		}
		return result;
	}

	public List<List<Expr>> computeTraps() {
		List<List<Expr>> result = new ArrayList<List<Expr>>();
		for (Set<Expr> lock : this.type().getAllTraps()) {
			List<Expr> adjlock = new ArrayList<Expr>();
			for (Expr lit : lock) {
				adjlock.add(adj(lit));
			}
			result.add(adjlock);
		}
		return result;
	}

	/**
	 * Get Incidence Map {p: [r ,[(l,v) in r | l = +1]]} for this component
	 * adjusted to correct data variables
	 *
	 */
	public Map<Expr, List<List<List<Expr>>>> getIncidenceMap() {
		// Keys and every nested entry are adjusted, and the nesting is kept. Keys that adjust to
		// equal expressions overwrite each other.
		Map<Expr, List<List<List<Expr>>>> result = new HashMap<Expr, List<List<List<Expr>>>>();
		Map<Expr, List<List<List<Expr>>>> result_p = new HashMap<Expr, List<List<List<Expr>>>>();

		result = type().getIncidenceMap();

		Set<Expr> keys = result.keySet();

		for (Expr key : keys) {
			Expr adj_key = adj(key);

			List<List<List<Expr>>> adj_val = new ArrayList<List<List<Expr>>>();
			for (List<List<Expr>> list_exp : result.get(key)) {
				List<List<Expr>> mod_list = new ArrayList<List<Expr>>();

				for (List<Expr> list_int : list_exp) {
					List<Expr> mod_list_int = new ArrayList<Expr>();

					for (Expr exp : list_int) {
						mod_list_int.add(adj(exp));
					}
					mod_list.add(mod_list_int);
				}
				adj_val.add(mod_list);
			}
			result_p.put(adj_key, adj_val);

		}
		return result_p;
	}

	/**
	 * Get the abstract initial condition for this component, all variables
	 * substituted by the current variable context.
	 *
	 * @return Initial condition
	 */
	public Expr getAbstractInitialCondition() {
		return adj(atype().abstractInitialCondition());
	}

	/**
	 * Get the initial condition for this component, all variables substituted
	 * by the current variable context.
	 *
	 * @return Initial condition
	 */
	public Expr initialCondition() {
		return adj(type().initialCondition());
	}

	public List<Expr> initialStates() {
		List<Expr> result = new ArrayList<Expr>();
		for (Expr state : type().initialStates()) {
			result.add(adj(state));
		}
		return result;
	}

	protected Expr getTransitionRelation() {
		return adj(type().getTransitionRelation());
	}

	protected Expr getInteractionExpression() {
		if (type() instanceof DCompoundType) {
			return adj(((DCompoundType) type()).getInteractionExpression());
		}
		return BDDExpr.getTrue(getVC());
	}

	protected List<TSet> getTransitionSet() {
		List<TSet> tlist = new ArrayList<TSet>();

		// Only valid for compound types; an atomic type raises ClassCastException. The component
		// and connections are copied without adjustment.
		List<TSet> otlist = ((DCompoundType) type()).getTransitionSet();
		for (TSet ts : otlist) {
			Expr newtrans = adj(ts.getTrans());
			List<Expr> orig_statevars = ts.getStatevars();
			List<Expr> adj_statevars = new ArrayList<Expr>();
			for (Expr exp : orig_statevars)
				adj_statevars.add(adj(exp));
			List<Expr> orig_portvars = ts.getPorts();
			List <Expr> adj_portvars = new ArrayList<Expr>();
			for (Expr exp : orig_portvars)
				adj_portvars.add(adj(exp));
			TSet nts = new TSet(newtrans, adj_statevars, adj_portvars);
			nts.addComponent(ts.getComponent());
			nts.addConnections(ts.getConnections());
			tlist.add(nts);
		}
		return tlist;
	}

	/**
	 * Get the concretize invariant for this component, all variables substituted
	 * by the current variable context. If the atom type is abstract, substitute
	 * all occurring abstract states by the respective concrete abstractions.
	 *
	 * @return Concretized invariant
	 */
	public Expr concretize(Expr invariant) {
		Expr exp = invariant;

		// With integer variables the invariant is converted to an EMFExpr before substitution.
		if(model.hasIntVariables()) {
			exp = new EMFExpr(invariant);
		}

		// Each abstract state formula is replaced by its concrete formula. Without an abstract
		// type, exp is returned with only the conversion above.
		if(this.atype() instanceof AbstractComponentType) {
			Map<DState,Expr> abstmap = ((AbstractComponentType)atype()).getAbstmap();
			for(DState abststate : abstmap.keySet()) {
				Expr abstfun = this.adj(abststate.asExpression());
				Expr concfun = this.adj(abstmap.get(abststate));
				exp = exp.replace(abstfun, concfun);
			}
			return exp;
		}
		return exp;
	}

	/**
	 * Get the map from abstract states to their concrete abstractions, both
	 * adjusted to the current variable context. Empty if the atom type is not
	 * abstract.
	 *
	 * @return Abstraction map
	 */
	public Map<Expr,Expr> getAbstMap() {
		Map<Expr,Expr> result = new HashMap<Expr,Expr>();
		if(this.atype() instanceof AbstractComponentType) {
			Map<DState,Expr> abstmap = ((AbstractComponentType)atype()).getAbstmap();
			for(DState abststate : abstmap.keySet()) {
				Expr abstfun = this.adj(abststate.asExpression());
				Expr concfun = this.adj(abstmap.get(abststate));
				result.put(abstfun,concfun);
			}
			return result;
		}
		return result;
	}

	/**
	 * Build concretization map for BDD representation
	 * @return
	 */
	public Map<Integer,Integer> BDDConcmap() {
		HashMap<Integer,Integer> concmap = new HashMap<Integer,Integer>();

		if(this.atype() instanceof AbstractComponentType) {
			Map<DState,Expr> abstmap = ((AbstractComponentType)atype()).getAbstmap();
			for(DState abststate : abstmap.keySet()) {
				Expr abstfun = this.adj(abststate.asExpression());
				Expr concfun = this.adj(abstmap.get(abststate));
				// The adjusted abstract state must be a BDDExpr. The concrete formula is converted
				// to one, and both are stored by their integer form.
				concmap.put(((BDDExpr)abstfun).toInt(), new BDDExpr(concfun).toInt());
			}
			return concmap;
		}
		return concmap;
	}

	public Expr getInternalTrapFormula() {
		return adj(this.atype().getInternalTrapFormula());
	}

	public Expr getInternalLockFormula() {
		return adj(this.atype().getInternalLockFormula());
	}

	public Map<Expr, List<List<List<Expr>>>> getInternalSourceDest() {
		Map<Expr, List<List<List<Expr>>>> result = new HashMap<Expr, List<List<List<Expr>>>>();
		Map<Expr, List<List<List<Expr>>>> result_p = new HashMap<Expr, List<List<List<Expr>>>>();

		result = atype().getInternalSourceDest();

		Set<Expr> keys = result.keySet();

		for (Expr key : keys) {
			Expr adj_key = adj(key);
			List<List<List<Expr>>> adj_val = new ArrayList<List<List<Expr>>>();

			for (List<List<Expr>> list : result.get(key)) {
				List<List<Expr>> mod_list = new ArrayList<List<Expr>>();

				for (List<Expr> list_int : list) {
					List<Expr> mod_list_int = new ArrayList<Expr>();

					for (Expr entry : list_int) {
						Expr mod_entry = adj(entry);
						mod_list_int.add(mod_entry);
					}
					mod_list.add(mod_list_int);
				}
				adj_val.add(mod_list);
			}
			result_p.put(adj_key, adj_val);

		}
		return result_p;
	}

	public List<Expr> getPorts() {
		List<Expr> result = new ArrayList<Expr>();
		for (Expr port : type().getPorts()) {
			result.add(adj(port));
		}
		return result;
	}

	public DComponentType getAbstractType() {
		return this.atype();
	}

	public Expr getPortVar(Port targetPort) {
		// Only valid when the type is atomic.
		return adj(((DAtomType) type()).getPortVar(targetPort));
	}

	@SuppressWarnings("restriction")
	public boolean checkFeasibility(List<Expr> cex) {
		if (isroot)
			return type().checkFeasibility(cex);
		else {
			// project each step onto this component and move it to the type's context
			List<Expr> upcex = new ArrayList<Expr>();
			for(Expr trans : cex) {
				// Each step must be a BDDExpr. It is projected onto this component's variables,
				// then moved into the type's context, as type().checkFeasibility expects.
				Expr projected = ((BDDExpr)trans).project(getVC());
				Expr upped = getVC().up(projected, type().vc());
				upcex.add(upped);
			}
			return type().checkFeasibility(upcex);
		}
	}

	/**
	 * Get the {@link VarContext} of this component.
	 *
	 * @return Component's {@link VarContext}
	 */
	public VarContext getVC() {
		// The root uses its type's context, so it adds no naming level of its own.
		if (isroot)
			return type().vc();
		return this.vc;
	}

	@Override
	public List<DNode> children() {
		List<DNode> children = new ArrayList<DNode>();
		DComponentType type = this.type();
		if (type instanceof DCompoundType) {
			for (DNode dnode : ((DCompoundType) type).getComponents())
				children.add(dnode);
			for (DNode dnode : ((DCompoundType) type).getConnectors())
				children.add(dnode);
			return children;
		}
		else if (type instanceof DAtomType) {
			// Atomic components list the states of their abstract type, which must be a DAtomType.
			children.addAll(((DAtomType)this.atype()).dstates());
		}
		return children;
	}

	@Override
	public Map<DNode, List<String>> childrenPath() {
		// Always null for components.
		return null;
	}

	@Override
	public String getNodeName() {
		DComponentType type = this.type();
		if (type instanceof DCompoundType) {
			return "Compound Component " + this.getName();
		}
		else {
			return "Atomic Component " + this.getName();
		}
	}

	public List<Expr> getStateVars() {
		List<Expr> buf = this.type().getStateVars();
		List<Expr> statevars = new ArrayList<Expr>();
		for(Expr exp : buf)
			statevars.add(adj(exp));
		return statevars;
	}

	@Override
	public String getDescription() {
		return this.type().getDescription();
	}

	public List<Expr> getInternalTransStates() {
		List<Expr> result = new ArrayList<Expr>();
		DComponentType type = this.atype();
		if (type instanceof DAtomType) {
			List<Expr> compinternals =((DAtomType)type).getInternalTransStates();
			for (Expr state : compinternals) {
				result.add(adj(state));
			}
			return result;
		}
		return result;
	}

	public Expr getInternalImplication() {
		Config.getConfig().debug("create internal implication for component " + this.getName());
		return adj(this.atype().getInternalImplication());
	}

	@Override
	public String toString() {
		return this.type() + " " + this.getName();
	}

	/**
	 * Returns null if the type has no port with that name. Otherwise it builds a new reference on
	 * each call, bound to this component's part.
	 */
	public InnerPortReference getInnerPortReference(String portname) {
		Port port = this.type().getPort(portname);

		if (port == null)
			return null;

		InteractionsFactory interFactory = InteractionsFactory.eINSTANCE;
		InnerPortReference port_ref = interFactory.createInnerPortReference();
		PartElementReference part_reference = interFactory.createPartElementReference();

		part_reference.setTargetPart(this.comp);
		part_reference.setExportBinding(port_ref);
		port_ref.setTargetPort(port);

		return port_ref;
	}

}
