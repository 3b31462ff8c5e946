/*
 * Models one BIP atom type as symbolic expressions for a checker: its places, transitions and
 * variables become Expr values over the type's variable context vc(). getCI runs a fixpoint over
 * transition posts and state invariants, then caches the result in ci_cache until reset or resetCI
 * clears it. getTransitionRelation builds a step relation over current and primed copies, and
 * initialCondition gives the start states. The remaining methods edit the underlying Petri net
 * behaviour (add states, ports and transitions, split or copy transitions). Each edit first
 * changes the EMF model and then registers the new element with this.model, so later lookups
 * through model.getState and model.getTransition find a wrapper.
 */
package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDDException;

import org.junit.Assert;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.Behavior;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DefinitionBinding;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.ExprHelper;
import pelmerel.dfinder.bip2.SplitType;

/**
 * Operations that only make sense for composite types throw UnsupportedOperationException here.
 * Atom-level results come from getCI, internalDIS and getTransitionRelation instead.
 */
public abstract class DAtomType extends DComponentType {

	/**
	 * Holds the result of computeCI. It is null until the first getCI call and again after reset
	 * or resetCI.
	 */
	private Expr ci_cache;
	
	protected enum Vartype {
		NONE, BOOL, INT, REAL
	};
	
	/**
	 * Stays NONE until addPortVariable or addBoolVariable sets it to BOOL. Subclasses may set INT
	 * or REAL. hasVars and hasInt read this field, not the variable list.
	 */
	protected Vartype vartype = Vartype.NONE;
	
	protected DAtomType(ModelStructure modelStructure){
		super(modelStructure);
	}

	protected Vartype vartype(){
		return this.vartype;
	}
	
	public abstract AtomType ct();
	
	/**
	 * Only variables whose type EMFExprHandler recognises are kept. Boolean ones are wrapped in a
	 * BDDExpr and the rest stay EMF expressions, so a caller can get a mixed list. A fresh list is
	 * built on every call.
	 */
	public List<Expr> variables() {
		ArrayList<Expr> variables = new ArrayList<Expr>();
		List<Variable> vl = this.ct().getVariable();	
		
		for(Variable var : vl){
			if(! EMFExprHandler.isKnownType(var)){
				continue;
			}						
			Expr nexp = new EMFExpr(EMFExprHandler.varReference(var), vc());
			if(EMFExprHandler.isBool(var)){
				variables.add(new BDDExpr(nexp));
			} else {
				variables.add(nexp);
			}
		}
		return variables;
	}

	@Override
	protected List<DataParameter> getDataParameter() {
		return this.ct().getDataParameter();
	}

	public String getName() {
		return this.ct().getName();		
	}
	
	protected void mkState(State state){
		this.model.mkState(state, this.vc());
	}
	
	protected void mkTransition(Transition transition){
		this.model.mkTransition(transition, vc());
	}
	
	/**
	 * Assumes the port is bound directly to a definition. Any other binding kind fails the cast
	 * with a ClassCastException.
	 */
	protected PortDefinition getPortDefinition(Port port) {
		return ((DefinitionBinding)port.getBinding()).getDefinition();	
	}
	
	/**
	 * A port definition counts as internal when none of the type's exported ports binds to it. For
	 * example, a definition created by createPortDefinition but never exported is internal.
	 */
	protected boolean isInternal(PortDefinition portdef){
		for(Port port : this.ct().getPort()){
			if(portdef.equals(this.getPortDefinition(port))){
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Also clears the inherited computed flag, so both the CI cache and whatever the parent type
	 * derives are rebuilt on next use.
	 */
	public void reset(){
		this.ci_cache = null;
		this.computed = false;
	}
	
	protected void resetCI(){
		this.ci_cache = null;		
	}
	
	/**
	 * Lazily computes the invariant, so the first call runs the fixpoint and later calls reuse the
	 * same Expr until reset.
	 */
	public Expr getCI(){
		if(this.ci_cache == null){
			this.ci_cache = this.computeCI();
		}		
		return this.ci_cache;
	}

	public boolean hasVars() {		
		if(this.vartype() != Vartype.NONE){
			return true;
		} else {
			return false;
		}
	}

	public boolean hasInt() {
		if(this.vartype() == Vartype.INT){
			return true;
		} else {
			return false;
		}
	}

	public boolean isAbstration() {
		return false;
	}

	/**
	 * These helpers assume the behaviour is a PetriNet; any other behaviour kind throws
	 * ClassCastException.
	 */
	private List<State> states(){
		return ((PetriNet)this.ct().getBehavior()).getState();
	}

	private List<State> initialstates(){
		return ((PetriNet)this.ct().getBehavior()).getInitialState();		
	}
	
	public List<Transition> transitions(){
		return ((PetriNet)this.ct().getBehavior()).getTransition();
	}
	
	public List<DState> dstates(){
		List<DState> list = new ArrayList<DState>();
		for(State s : this.states()){
			list.add(this.model.getState(s));
		}
		return list;
	}

	/**
	 * getVars on Atoms without variables does not mean that the atom is stateless.
	 */
	public List<Expr> getStateVars() {
		// Variables come first and then one expression per place, in the behaviour's state order.
		List<Expr> statevars = new ArrayList<Expr>();
		for(Expr exp : this.variables()){
			statevars.add(exp);
		}
		for(State s : this.states()){
			statevars.add(this.model.getState(s).asExpression());
		}				
		return statevars;
	}
	
	@Override
	public String toDot(){
		// Produces Graphviz text: initial places are listed as diamond nodes, the others default
		// to circles. Each edge is labelled with the port name, the guard in braces when it is not
		// true, and the action in brackets when present.
		String result = "digraph finite_state_machine { \n\trankdir=LR;\n\tsize=\"8,5\"\n\tnode [shape = diamond];";
		
		for(State state : this.states()){
			if(this.model.getState(state).isInitial())					
				result += " " + state.getName();
		}
		result += ";\n\tnode [shape = circle];\n";
		
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			
			String guard = "";
			
			guard += dt.getPort().getName() + " ";
			
			if(!dt.getGuard().isTrue()){
				guard += "{" + dt.getGuard().pP() + "}";				
			}
			
			result += "\t  " + dt.getOrigin().getName()
					+ " -> "			
					+ dt.getDestination().getName() 
					+ " [ label = \"" 
					+ guard;
			
			if(trans.getAction() != null){
				result += " [" + Config.getConfig().getPrettyPrint().pP(trans.getAction(), this.vc()) + "]\" ];\n";
			} else {
				result += "\" ];\n";				
			}
		}
		result += "}\n";		
		
		return result;
	}

	/**
	 * Fixpoint for the component invariant. It starts from the precomputed assumption for this
	 * type and refines each place's invariant until no transition post changes or the iteration
	 * limit is hit.
	 */
	private Expr computeCI() {
		cf.startTimer("Compute CI", " for "+this.getName(), true);
		// Stored assumption for this type name. It is the seed for every place's invariant and is
		// conjoined into the final result again.
		Expr precomputed = cf.getCTAssumption(this.getName(), vc());

		// Initialize Invariants.
		for(State state : this.states()){
			DState ds = this.model.getState(state);
			// Conjoining with the place and then existentially quantifying the place variable
			// gives the part of the assumption compatible with being in that place.
			Expr init = precomputed.and(ds.asExpression());
			init = init.exist(ds.asExpression());
			cf.debug("initialize invariant of state "+ds+" with "+init);
			ds.setInvariant(init);						
		}
		
		Expr invar = EMFExpr.getFalse(vc());
		boolean newresults = true;
		int iteration = 0;
		// Bounds the loop. With abstractionIterations set to 3, at most three rounds run even if
		// posts are still changing.
		int maxit = Config.getConfig().getInt("abstractionIterations");		
		List<Expr> stateexpr = new ArrayList<Expr>();
				
		while(newresults && iteration < maxit){
			ArrayList<DTransition> loops = new ArrayList<DTransition>();
			iteration += 1;
			Config.getConfig().progressMsg("Iteration "+iteration);
			newresults = false;
			
			// compute and check post
			for(Transition trans : this.transitions()){
				DTransition dt = this.model.getTransition(trans);
				if(dt.isLoop()){
					loops.add(dt);
				} else {
					// Saves the previous post so it can be restored. A recomputed post that is
					// true, or equal to the old one, counts as no progress, and the old value is
					// put back.
					Expr buf = dt.getPost();
					dt.computePost(variables());
					Expr newtrans = dt.getPost();
					if(newtrans.isTrue() || buf.equals(newtrans)){
						dt.setPost(buf);
					} else {
						newresults = true;
					}
				}
			}
			
			// Loops
			for(DTransition trans : loops){
				Expr buf = trans.getPost();
				trans.computePost(variables());
				Expr newtrans = trans.getPost();
				if(newtrans.isTrue() || buf.equals(newtrans)){
					trans.setPost(buf);
				} else {
					newresults = true;
				}				
			}
			
			// Update Invariants
			for(State state : this.states()){
				this.model.getState(state).computeInvariant();
			}			
		}

		// compute CI
		for(State state : this.states()){
			DState ds = this.model.getState(state);
			stateexpr.add(ds.asExpression());
			invar = invar.or(ds.getInvariant().and(ds.asExpression()));
		}		
		invar = invar.and(precomputed);
		invar = invar.and (ExprHelper.oneOf(stateexpr, this.vc()));
		invar = ((EMFExpr)invar).saveToBddExpr();
		cf.stopTimer();
		return invar;
	}


	/**
	 * Conjoins the destination place of every transition on this port. One matching transition
	 * gives its target place, and none gives true.
	 */
	public Expr getForwardPredicateForPort(Port dport) {
		Expr predicate = BDDExpr.getTrue(this.vc());

		PortDefinition pdef = getPortDefinition(dport);
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			if (dt.getPort() == pdef)
				predicate = predicate.and(dt.getDestination().asExpression());
		}
		return predicate;		
		
	}

	/**
	 * Same as the forward predicate but over origin places, so it is true when the port labels no
	 * transition.
	 */
	public Expr getBackwardPredicateForPort(Port dport) {
		Expr predicate = BDDExpr.getTrue(vc());
		PortDefinition pdef = getPortDefinition(dport);
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			if (dt.getPort() == pdef)
				predicate = predicate.and(dt.getOrigin().asExpression());
		}
		return predicate;
	}

	public List<DState> getStates() {
		List<DState> sl = new ArrayList<DState>();
		for (State s : states())
			sl.add(this.model.getState(s));
		return sl;
	}

	/**
	 * Compares port definitions by reference, so only the exact definition bound to dport matches.
	 */
	public List<DTransition> getTransitions(Port dport) {
		ArrayList<DTransition> retlist = new ArrayList<DTransition>();
		PortDefinition pdef = getPortDefinition(dport);
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			if (dt.getPort() == pdef)
				retlist.add(dt);
		}
		return retlist;
	}

	/**
	 * One enabling condition per transition on the port: its guard conjoined with its origin
	 * place. The list is empty when the port has no transitions.
	 */
	public List<Expr> getEnabledConditions(Port dport) {
		List<Expr> econdlist = new ArrayList<Expr>();
		for( DTransition trans : this.getTransitions(dport))
			econdlist.add(trans.getGuard().and(trans.getOrigin().asExpression()));
		return econdlist;	}

	/**
	 * Should not be called anymore for an atomtype - use getCI
	 */
	@Override
	public Expr getRCI(Expr invar) {
		throw new UnsupportedOperationException("Compute RCI for AtomTypes not supportet - just use getCI");
	}

	/**
	 * Computes the disabledness of internal transitions in the current state - the
	 * disabledness of internal transitions is somehow global so one can't avoid to
	 * compute it again and again
	 */
	public Expr internalDIS() {
		// Starts from false and ORs each internal transition's enabling condition; the negation
		// then means no internal transition is enabled. With no internal transitions the result is
		// true.
		Expr result = EMFExpr.getFalse(vc());
		
		for (Transition t :this.transitions()){
			DTransition trans = this.model.getTransition(t);
			
			if (isInternal(trans.getPort())){
				Config.getConfig().debug("internal port " + trans.getPort().getName());
				result = result.or(trans.getGuard().and(trans.getOrigin().asExpression()));
			}
		}
		
		return result.not();
	}

	@Override
	public Expr getDIS() {
		throw new UnsupportedOperationException("Compute DIS for AtomTypes not supportet");
	}

	@Override
	public Expr getRDIS(Expr invar) {
		throw new UnsupportedOperationException("Compute RDIS for AtomTypes not supportet");
	}

	@Override
	public Expr getII() {
		throw new UnsupportedOperationException("Compute II for AtomTypes not supportet");
	}

	@Override
	public Set<Set<Expr>> getLocks() {
		throw new UnsupportedOperationException("Compute Locks for AtomTypes not supportet");
	}

	@Override
	public Set<Set<Expr>> getTraps() {
		throw new UnsupportedOperationException("Compute Traps for AtomTypes not supportet");
	}
	
	@Override
	public Set<Set<Expr>> getAllTraps(){
		throw new UnsupportedOperationException("Compute Traps for AtomTypes not supportet");
	}

	@Override
	public Map<Expr, List<List<List<Expr>>>> getIncidenceMap() {
		throw new UnsupportedOperationException("Incidence Map for AtomTypes not supportet");		
	}
	
	/**
	 * Disjunction over initial places of (place, exactly one place active, the place's
	 * initialization). With no initial places it stays false before conversion to a BDD.
	 */
	public Expr initialCondition() {
		Expr initialstates = EMFExpr.getFalse(vc());

		for(State state : this.initialstates()){
			DState ds = this.model.getState(state);
			
			initialstates = initialstates.or(ds.asExpression().and(executionRestriction()).and(ds.getInitialization()));
		}
		return ((EMFExpr)initialstates).saveToBddExpr();
	}

	public List<Expr> initialStates(){
		List<Expr> istates = new ArrayList<Expr>();
		for(State state : this.initialstates()){
			istates.add(this.model.getState(state).asExpression());
		}
		return istates;
	}

	/**
	 * For atom types the abstract initial condition is the initial condition.
	 */
	public Expr abstractInitialCondition() {
		return this.initialCondition();
	}
	
	/**
	 * Builds a constraint that exactly one place of the atom is active, as used for both current
	 * and primed copies in getTransitionRelation.
	 */
	private Expr executionRestriction() {
		List<Expr> places = new ArrayList<Expr>();
		for(DState ds : this.dstates()){
			places.add(ds.asExpression());
		}
		return BDDExpr.oneOf(places, vc());
	}	
	
	/**
	 * Intended to gather origin-implies-destination for every internal transition. Each
	 * implication is passed to andWith on the accumulated result, which starts as true.
	 */
	public Expr getInternalImplication(){
		Expr result = BDDExpr.getTrue(vc());

		for (Transition t :this.transitions()){
			DTransition trans = this.model.getTransition(t);
			
			if (isInternal(trans.getPort())){
				Config.getConfig().debug("internal port " + trans.getPort().getName());	
				result.andWith(trans.getOrigin().asExpression().impl(trans.getDestination().asExpression()));
			}
		}
		return result;
	}
	

	/**
	 * Collects origin and destination places of internal transitions without duplicates, in order
	 * of first appearance.
	 */
	public List<Expr> getInternalTransStates(){
		List<Expr> result = new ArrayList<Expr>();
		for (Transition t :this.transitions()){
			DTransition trans = this.model.getTransition(t);
			if (isInternal(trans.getPort())){
				if (!result.contains(trans.getOrigin().asExpression()))
					result.add(trans.getOrigin().asExpression());
				if (!result.contains(trans.getDestination().asExpression()))
					result.add(trans.getDestination().asExpression());
			}
		}
		return result;
	}
	
	/**
	 * translate the atomtype into a transitionrelation.
	 */
	public Expr getTransitionRelation(){
		// The starting false value is an EMF expression when the atom has variables and a BDD
		// otherwise, and later disjunctions build on that representation.
		Expr transrel;
		// start from an EMF expression if the atom has variables, from a BDD otherwise
		if(this.hasVars()){
			transrel = EMFExpr.getFalse(vc());
		} else {
			transrel = BDDExpr.getFalse(vc());
		}

		// Distinct port definitions used by transitions, in first-seen order. They become the port
		// variables of the relation.
		List<PortDefinition> ports = new ArrayList<PortDefinition>();
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			
			PortDefinition tport = dt.getPort();
			if(!ports.contains(tport)){
				ports.add(tport);
			}
			transrel = transrel.or(dt.getTransitionRelation(this.variables()));
		}

		List<Expr> portexprs = new ArrayList<Expr>();
		for(PortDefinition port : ports){
			portexprs.add(EMFExpr.getVariable(port.getName(), vc()));
		}
		
		// Idle step: every place and every variable keeps its value and no port variable is set.
		// This lets the atom stay still while others move.
		Expr idlerel = EMFExpr.getTrue(vc());

		for(State state : this.states()){
			Expr e1 = null;
			Expr e2 = null;
			Expr e3 = null;
			
			// If a BDD operation fails while relating a place to its primed copy, the three
			// intermediate values are printed and the exception is rethrown unchanged.
			try{
				e1 = this.model.getState(state).asExpression();
				e2 = e1.prime();
				e3 = e1.equal(e2);
				idlerel = idlerel.and(e3); // and together all state equalities
			}catch (BDDException e) {
				System.err.println("BDDException with bdd e1: " + e1);
				System.err.println("BDDException with bdd e2: " + e2);
				System.err.println("BDDException with bdd e3: " + e3);
				throw e;
			}
		}
		for (Expr var : variables()) {
			idlerel = idlerel.and(var.equal(var.prime()));
		}

		idlerel = idlerel.and(ExprHelper.noneOf(portexprs, this.vc()));

        transrel = transrel.or(idlerel);

        // Enforce only one port transition at a time
        transrel = transrel.and(transrel.oneOf(portexprs).or(transrel.noneOf(portexprs)));

		// executionRestriction is applied to both the current and the primed copy, so source and
		// target of every step are in exactly one place.
		Expr exrel = executionRestriction();
		transrel = transrel.and(exrel);
        transrel = transrel.and(exrel.prime());
        return transrel;
	}
	
	/**
	 * Empties transitions, initial states and places of the EMF behaviour. Wrappers already
	 * registered in this.model are not touched here.
	 */
	protected void clearEMFModel(){
		Behavior behav = this.ct().getBehavior();
		((PetriNet)behav).getTransition().clear();
		((PetriNet)behav).getInitialState().clear();
		((PetriNet)behav).getState().clear();
	}

	@Override
	public List<Expr> getPorts() {
		List<Expr> ports = new ArrayList<Expr>();
		for(Port port : this.ct().getPort()){
			ports.add(EMFExpr.getVariable(port.getName(), vc()));
		}
		return ports;
	}

	public Expr getPortVar(Port targetPort) {
		return EMFExpr.getVariable(targetPort.getName(), vc());
	}
		
	@Override
	public Expr getInternalTrapFormula(){
		Expr trapformula = BDDExpr.getTrue(vc());
				
		for (Transition trans :this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			if (isInternal(dt.getPort()))
				trapformula = trapformula.and(dt.startExpr().impl(dt.destExpr()));
		}
		return trapformula;
	}
	
	@Override
	public Expr getInternalLockFormula(){
		Expr lockformula = EMFExpr.getTrue(vc());
		
		for (Transition trans :this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			if (isInternal(dt.getPort()))
				lockformula = lockformula.and(dt.destExpr().impl(dt.startExpr()));
		}
		return lockformula;
	}
	
	@Override
	public Map<Expr, List<List<List<Expr>>>> getInternalSourceDest() {
		
		// port expression -> list of source/destination covers
		Map<Expr, List<List<List<Expr>>>> result = new HashMap<Expr, List<List<List<Expr>>>>();
		
		// A single false expression shared as the guard slot of every entry.
		Expr NE = EMFExpr.getFalse(vc());
		
		for (Transition t : this.transitions()){
			DTransition trans = this.model.getTransition(t);
						
			// Each entry is [source, destination, port, guard], wrapped in a one-element cover
			// list and grouped under the port expression.
			if (isInternal(trans.getPort())){
				List<List<Expr>> SD_cover = new ArrayList<List<Expr>>();
				List<Expr> SD = new ArrayList<Expr>();
				
				// sourcestate , deststate , port, guard
				
				SD.add(trans.startExpr());		//source state
				SD.add(trans.destExpr());		//dest state
				SD.add(trans.portExpr());		//port
				SD.add(NE);		    //guard
								
				SD_cover.add(SD);
				
				// When the port already has entries, the list is copied, extended and put back, so
				// a port with two internal transitions maps to two covers.
				if (result.containsKey(trans.portExpr())){
					List<List<List<Expr>>> x = new ArrayList<List<List<Expr>>>(result.get(trans.portExpr()));
					x.add(SD_cover);
					result.put(trans.portExpr(), x);
				} else {
					List<List<List<Expr>>> x =new ArrayList<List<List<Expr>>>();
					x.add(SD_cover);
					result.put(trans.portExpr(), x);
				} 
			
			}
		}
					
		return result;
	}
	
	@Override
	public boolean checkFeasibility(List<Expr> path) {
		return true;
	}

	
	
	/* 
	 * A few methods for modifying the Type.
	 * 
	 */
	
	private State getState(String name){
		PetriNet behav = (PetriNet)this.ct().getBehavior();
		
		State state = null;
		for(Object o : behav.getState()){
			if(((State)o).getName().equals(name)){
				state = (State)o;
			}
		}
		
		assert(state != null);
		
		return state;
	}
	
	/**
	 * Creates the place in the EMF model and registers its wrapper before returning it. A wrapper
	 * only exists after mkState.
	 */
	public DState addState(String name){
		State s = BipCreator.createState(this.ct(), name);
		this.model.mkState(s, vc());
		return this.model.getState(s);
	}

	/**
	 * Marks the new place initial both in the EMF model and on the wrapper, with a true
	 * initialization.
	 */
	public DState addInitialState(String name){
		State s = BipCreator.createState((PetriNet)this.ct().getBehavior(), name, true);
		this.model.mkState(s, vc());
		DState ds = this.model.getState(s);
		ds.setInitial(BDDExpr.getTrue(vc()));
		return ds;
	}

	
	/**
	 * Each call creates a fresh port type named Port in the module, defines the port on this type
	 * and exports it under the same name.
	 */
	private PortDefinition addDefaultPort(String portname){
		PortType pt = BipCreator.createPortType("Port",this.ct().getModule());
        PortDefinition pd = BipCreator.createPortDefinition(pt, portname, this.ct());
        BipCreator.exportPortDefinition(pd, portname);
        
        return pd;
	}
	
	/**
	 * Removes every transition on pt from src to dst and returns their guards in order, so callers
	 * can rebuild transitions with the same guards.
	 */
	private List<Expression> removeTransitionFromTo(PortDefinition pt, State src, State dst){
		List<Expression> guards = new ArrayList<Expression>();
		
		Behavior behav = this.ct().getBehavior();
		Assert.assertTrue(behav instanceof PetriNet);
	        
		List<Transition> toRemove = getTransitionFromTo(pt, src, dst);
		((PetriNet)behav).getTransition().removeAll(toRemove);
		
		for(Transition t : toRemove){
			guards.add(t.getGuard());
		}
		
		return guards;
	}
	
	protected void removeTransition(DTransition trans){
		Config.getConfig().debug("remove transition " + trans);
		Behavior behav = this.ct().getBehavior();
		
		((PetriNet)behav).getTransition().remove(trans.getTransition());
		
	}
	
	/**
	 * Matches transitions that both leave src and enter dst and whose trigger refers to pt. It
	 * assumes every trigger is a PortDefinitionReference.
	 */
	private List<Transition> getTransitionFromTo(PortDefinition pt, State src, State dst){
		Behavior behav = this.ct().getBehavior();
		Assert.assertTrue(behav instanceof PetriNet);
		
		List<Transition> from = BipUtil.getTransitionFrom((PetriNet)behav, src);
		List<Transition> to = BipUtil.getTransitionTo((PetriNet)behav, dst);
		List<Transition> trans = new ArrayList<Transition>();
		for(Transition t : from){
			if(to.contains(t)){
				PortDefinitionReference pDefRef = (PortDefinitionReference) t.getTrigger();
                PortDefinition pDef = pDefRef.getTarget();
                if(pt.equals(pDef)){
                	trans.add(t);
                }
			}
		}
		return trans;		
	}
	
	/**
	 * All transitions triggered by pt, whatever their places.
	 */
	private List<Transition> getTransition(PortDefinition pt){
		Behavior behav = this.ct().getBehavior();
		Assert.assertTrue(behav instanceof PetriNet);
		
		List<Transition> behavTrans = ((PetriNet)behav).getTransition();

		List<Transition> trans = new ArrayList<Transition>();
		for(Transition t : behavTrans){
				PortDefinitionReference pDefRef = (PortDefinitionReference) t.getTrigger();
                PortDefinition pDef = pDefRef.getTarget();
                if(pt.equals(pDef)){
                	trans.add(t);
                }
			
		}
		return trans;		
	}

	/**
	 * The addTransition overloads each create the EMF transition and register it through
	 * mkTransition before returning the wrapper. Without registration, model.getTransition would
	 * not find it.
	 */
	protected DTransition addTransition(PortDefinition pt, Expression guard, State src, State dst){
		Transition t = BipCreator.createTransition(pt, guard, src, dst, this.ct());
		this.model.mkTransition(t, this.vc());
		return this.model.getTransition(t);
	}
	
	public DTransition addTransition(Port pt, Expression guard, DState src, DState dst){
		Transition t = BipCreator.createTransition(getPortDefinition(pt), guard, src.getState(), dst.getState(), this.ct());
		this.model.mkTransition(t, vc());
		return this.model.getTransition(t);
	}
	
	public DTransition addTransition(PortDefinition pt, Expression guard, DState src, DState dst){
		Transition t = BipCreator.createTransition(pt, guard, src.getState(), dst.getState(), this.ct());
		this.model.mkTransition(t, this.vc());
		return this.model.getTransition(t);
	}
	
	/**
	 * The action is set before registration, so the wrapper is built from a transition that
	 * already carries it.
	 */
	protected DTransition addTransition(PortDefinition pt, Expression guard, Action act, DState src, DState dst){
		Transition t = BipCreator.createTransition(pt, guard, src.getState(), dst.getState(), this.ct());
		t.setAction(act);
		this.model.mkTransition(t, this.vc());
		return this.model.getTransition(t);
	}
	
	private DTransition addTransition(PortDefinition pt, Expression guard, List<State> src, List<State> dst){
		Transition t = BipCreator.createTransition(pt, guard, src, dst, this.ct());
		this.model.mkTransition(t, this.vc());
		return this.model.getTransition(t);
	}
	
	/**
	 * Registers a boolean variable for the port (switching vartype from NONE to BOOL), then
	 * defines and exports the port under the same name.
	 */
	public Port addPort(String portname, PortType pt){
		this.addPortVariable(portname);
		PortDefinition pd = BipCreator.createPortDefinition(pt, portname, this.ct());
        return BipCreator.exportPortDefinition(pd, portname);
	}
	
	/**
	 * Creates the variable only if the context does not already have one with this name, so
	 * repeated calls are harmless.
	 */
	protected Expr addPortVariable(String name){
		if(! vc().hasVar(name)){
			vc().createBoolVar(name);
		}
		if (vartype == Vartype.NONE)
			vartype = Vartype.BOOL;
		return BDDExpr.getVariable(name, vc());				
	}

	/**
	 * Unlike addPortVariable, this also adds a bool variable to the EMF atom type before
	 * registering it with the context.
	 */
	protected Expr addBoolVariable(String name){
		if(! vc().hasVar(name)){
			Variable var = BipCreator.createVariable(EMFExprHandler.getDataType("bool"), name, this.ct(), false, false);
			vc().registerVariable(var);
		}
		if (vartype == Vartype.NONE)
			vartype = Vartype.BOOL;
		return BDDExpr.getVariable(name, vc());				
	}
	
	/**
	 * For example, port p from A to B gives pFromAToB.
	 */
	public static String newStateName(String portName, String srcStateName, String dstStateName){
		return portName + "From" + srcStateName + "To" + dstStateName;
	}
	
	/*
	 * splits a transition by inserting intermediate states and new ports
	 */
	protected void splitTransition(String portName, String srcStateName, String dstStateName, SplitType way){
		State src = getState(srcStateName);
		State dst = getState(dstStateName);
		
		PortDefinition pDef = BipUtil.getPortDefinition(this.ct(), portName);
		// A missing port definition ends the whole process with exit status 1 instead of throwing.
		if(pDef == null){
			System.err.println("PortDef "+portName+" not found in atomic type " + this.getName());
			System.exit(1);
		}

		List<Expression> guards = removeTransitionFromTo(pDef, src, dst);
		
		String interName = newStateName(portName, srcStateName, dstStateName);

		DState inter1 = addState(interName);
		DState inter2 = null;
		if(way == SplitType.BOTH) inter2 = addState(interName+"1");
		
		for(Expression e : guards){
			switch(way){
				case IN:
					addTransition(pDef, e, inter1.getState(), dst);					
					break;
				case OUT:
					addTransition(pDef, e, src, inter1.getState());					
					break;
				case BOTH:
					addTransition(pDef, e, inter1, inter2);					
					break;
			}
		}

		PortDefinition pt1 = null;
		if(way ==SplitType.IN) pt1 = addDefaultPort("p"+inter1.getName()+"IN");
		if(way ==SplitType.OUT) pt1 = addDefaultPort("p"+inter1.getName()+"OUT");
		PortDefinition pt2 = null;
		if(way ==SplitType.BOTH) pt1 = addDefaultPort("p"+inter1.getName()+"IN");
		if(way ==SplitType.BOTH) pt2 = addDefaultPort("p"+inter1.getName()+"OUT");
		

		// True guard for the new ports, taken from the root variable context and converted to EMF
		// form.
		Expr exp = EMFExpr.getTrue(this.vc().getVCRoot());
		
		switch(way){
			case IN:
				addTransition(pt1, exp.toEMF(), src, inter1.getState());
				break;
			case OUT:
				addTransition(pt1, exp.toEMF(), inter1.getState(), dst);					
				break;
			case BOTH:
				addTransition(pt1, exp.toEMF(), src, inter1.getState());					
				addTransition(pt2, exp.toEMF(), inter2.getState(), dst);
				break;
		}		
	}
	
	
	
	
	/**
	 * Exports a new port named portName_Copy and adds a transition on it for each original
	 * transition between the two places, with the same guard and places. The originals are kept.
	 */
	protected Port copyTransition(String portName, String srcStateName, String dstStateName){
		State src = getState(srcStateName);
		State dst = getState(dstStateName);
		
		PortDefinition pDef = BipUtil.getPortDefinition(this.ct(), portName);
		if(pDef == null){
			System.err.println("PortDef "+portName+" not found in atomic type " + this.getName());
			System.exit(1);
		}

	/* create and associate a port copy*/		
		String portCopy=portName+"_Copy";
		PortDefinition pDefCopy = BipCreator.copyPortDefinition(pDef, portCopy, this.ct());
        Port port = BipCreator.exportPortDefinition(pDefCopy, portCopy);
		
	
	/* create and associate a transition to the associated port copy */	
		
		List<Transition> trans = getTransitionFromTo(pDef, src, dst);
		DTransition tCopy=null;
		for(Transition t : trans){		
			tCopy=addTransition(pDefCopy, t.getGuard(), t.getOrigin(),t.getDestination());
			System.err.println(""+tCopy);
		}
	 return port;
	}
	

	/**
	 * Number of copies made per port name. It lets copyPort give distinct suffixes: the first copy
	 * of send is send_Copy1, the next send_Copy2.
	 */
	protected Map<String,Integer> portCopyCount = new HashMap<String,Integer>();
	/**
	 * Like copyTransition, but every transition on the port is duplicated onto the copy, whatever
	 * its places.
	 */
	protected Port copyPort(String portName){
		
		PortDefinition pDef = BipUtil.getPortDefinition(this.ct(), portName);
		if(pDef == null){
			System.err.println("PortDef "+portName+" not found in atomic type " + this.getName());
			System.exit(1);
		}

	/* create and associate a port copy*/		
		String portCopy="";
		
		if(portCopyCount.containsKey(portName)){
			int copyNumber=portCopyCount.get(portName)+1;
			portCopy=portName+"_Copy"+copyNumber;
			portCopyCount.put(portName, copyNumber);
		}	
		else {
			portCopy=portName+"_Copy1";
			portCopyCount.put(portName, 1);
		}
	
		PortDefinition pDefCopy = BipCreator.copyPortDefinition(pDef, portCopy, this.ct());
	    Port port = BipCreator.exportPortDefinition(pDefCopy, portCopy);
		
	/* create and associate a transition to the associated port copy */	
		List<Transition> trans = getTransition(pDef);
		DTransition tCopy=null;
		for(Transition t : trans){		
			tCopy=addTransition(pDefCopy, t.getGuard(), t.getOrigin(),t.getDestination());
			System.err.println(""+tCopy);
		}
	 return port;
	}
	

	/*
	 * Printer
	 */
	public String printMetaModel(){
		PetriNet behav = (PetriNet)this.ct().getBehavior();

		String result;
		
		result = "States: ";
		for(Object o : behav.getState()){
			State s = (State)o;
			result += s.getName() + " ";
		}
		result += "\nTransitions: ";
		for(Object o : behav.getTransition()){
			Transition t = (Transition)o;
			
			result += "(";
			for(Object d : t.getOrigin()){
				result += ((State)d).getName() + " ";				
			}
			result += " -> ";
			for(Object d : t.getDestination()){
				result += ((State)d).getName() + " ";
			}
			result += ") ";
		}
		return result;
	}
	
	/**
	 * Initial places get a -> prefix. Transitions are printed from their registered wrappers.
	 */
	public String printDModel(){
		String result = "DStates: ";
		for(State state : this.states()){
			if(this.model.getState(state).isInitial()){
				result += "->" + state.getName() + " ";
			} else {
				result += " " + state.getName();
			}
		}
		result += "\nDTransitions: ";
		for(Transition trans : this.transitions()){
			DTransition dt = this.model.getTransition(trans);
			result += dt.getOrigin().getName() + " -> " + dt.getDestination().getName() + " ";
		}
		return result;		
	}
	
	public String getDescription(){
		return "DAtom Type " + this.getName() + " in \n" + this.model.decompileMetaModel();		
	}
	
	public String toString(){
		return "atom "+this.getName();
	}

	@Override
	public Map<DNode, List<String>> childrenPath() {
		return null;
	}
	
}
