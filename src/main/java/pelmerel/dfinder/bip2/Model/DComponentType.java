package pelmerel.dfinder.bip2.Model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.Port;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;

/**
 * Abstract class for BIP component types. loads the content form the given EMF
 * model.
 *
 */
public abstract class DComponentType extends DNode {
	protected boolean computed = false;

	/**
	 * Shared configuration, fetched once at construction.
	 */
	protected Config cf = Config.getConfig();

	protected DComponentType(ModelStructure modelStructure){
		super(modelStructure);
	}

	/**
	 * get the port with "portname" as the name
	 */
	public Port getPort(String portname) {
		// Returns the first port whose name equals portname, or null if none does; a null portname
		// also yields null.
		for(Iterator iterator = ct().getPort().iterator(); iterator.hasNext();) {
			Port port = (Port) iterator.next();
			if (port.getName().equals(portname))
				return port;
		}
		return null;
	}

	@Override
	public abstract String getName();

	/**
	 * EMF type backing this component type; getPort() searches its ports.
	 */
	protected abstract ComponentType ct();

	/**
	 * print a representation of this object
	 */
	abstract String printDModel();

	/**
	 * print a meta model I can recognize
	 */
	abstract String printMetaModel();

	public abstract void reset();

	/*
	 * Data part of invariants
	 */

	/** Get Constant Invariant for this component type
	 *
	 * @return
	 */
	public abstract Expr getDIS();

	/** Get DC for this component
	 *
	 * @return constant invariant of this component
	 */
	public abstract Expr getRDIS(Expr dc);

	/** Get Internal Invariant for this component type
	 *
	 * @return
	 */
	public abstract Expr getII();

	/** Get Computation Invariant for this component type
	 *
	 * @return
	 */
	public abstract Expr getCI();

	/**
	 * @return the base VarContext of this component
	 */
	public abstract VarContext vc();

	/** returns a dot description of this component type */
	public abstract String toDot();

	/** return all transitions on the given port */
	public abstract List<DTransition> getTransitions(Port port);

	/**
	 * get the enabled-conditions for all locations for the given port test
	 */
	public abstract List<Expr> getEnabledConditions(Port testport);

	/**
	 *
	 * @return a set of sets where each inner set contains the predicates that
	 *         represent one lock in this CT
	 */
	public abstract Set<Set<Expr>> getLocks();

	/**
	 *
	 * @return Map {p: [r ,[(l,v) in r | l = +1]]}
	 */
	public abstract Map<Expr, List<List<List<Expr>>>> getIncidenceMap();

	public abstract Set<Set<Expr>> getTraps();

	public abstract Set<Set<Expr>> getAllTraps();

	protected abstract List<DataParameter> getDataParameter();

	protected abstract Expr getTransitionRelation();

	public abstract Expr getInternalTrapFormula();

	public abstract List<Expr> getPorts();

	public abstract Expr initialCondition();

	public abstract Expr getInternalLockFormula();

	public abstract Map<Expr, List<List<List<Expr>>>> getInternalSourceDest();

	/**
	 * The steps are expected in this type's context; DComponent moves them there before calling.
	 */
	public abstract boolean checkFeasibility(List<Expr> cex);

	public abstract Expr abstractInitialCondition();

	/**
	 * The invariant is expected in this type's context; DComponent.computeRCI moves it there.
	 */
	public abstract Expr getRCI(Expr invar);

	/**
	 * Component types are not tree nodes; DComponent provides the children of an instance instead.
	 */
	@Override
	public List<DNode> children() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<DNode, List<String>> childrenPath() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNodeName() {
		// Simple class name, then the type name, separated by a space.
		return this.getClass().getSimpleName() + " " + this.getName();
	}

	protected abstract List<Expr> getStateVars();

	public abstract Expr getInternalImplication();

	public abstract List<Expr> initialStates();

}
