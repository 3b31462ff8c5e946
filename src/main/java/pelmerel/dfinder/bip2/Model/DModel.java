/*
 * Parses a BIP file into a single module and fills the inherited caches with wrapper types for
 * every top-level component and connector type, then builds the wrapped component tree from the
 * module's root. The invariants (CI, RCI, II, DIS), the initial condition and the transition
 * relation are all computed by delegating to that root component; most are cached in fields on
 * first request. A set of edit operations copies or alters atom types, compound types, connectors,
 * transitions and ports in the metamodel, re-registers the affected wrappers and mostly calls
 * reset on the root type. Every delegating accessor needs rootcomp, so it must come from the
 * filename constructor, which ends the process when the module or its root is missing.
 */
package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.NamedElement;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.Root;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;
import ujf.verimag.bip.parser.actions.Parser;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.ParserErrorMessage;
import pelmerel.dfinder.bip2.AbstractComponentType;
import pelmerel.dfinder.bip2.DefaultAtomType;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Expr.YicesExpr;
import pelmerel.dfinder.bip2.PredicateAbstractComponentType;
import pelmerel.dfinder.bip2.SplitType;
import pelmerel.dfinder.bip2.TSet;

/**
 * This class is the Model of the computation. This class uses the metamodel EMF
 * and then add all the required structure to the component to be able to do
 * compositional invariant generation
 * 
 */
@SuppressWarnings("javadoc")
public class DModel extends ModelStructure {
	protected VarContext vc1;
	private Expr ci; // component invariants
	private Expr rci; // reachable component invariants
	private Expr dis; // disabled states
	protected Expr ii; // interaction invariants
	/**
	 * Filled on the first getTransrel call and never cleared afterwards.
	 */
	protected Expr transrel;
	/**
	 * Filled on the first getInitial call and never cleared afterwards.
	 */
	protected Expr initial;
	/**
	 * The single module returned by the parser; the copy and build operations add their new types
	 * into it.
	 */
	Module bipModel;
	/**
	 * Collects the parser's error messages, because it is handed to Parser.parse.
	 */
	public final ParserErrorMessage msg = new ParserErrorMessage();
	DComponent rootcomp; // Model component tree;
	HashMap<String, BipType> types; // Bip type Cache
	
	Class<?> alternativeabstract = null; // eg pelmerel.dfinder.bip2.PredicateAbstractComponentType
                            // will be used to override abstractatom method.
                            // if null the inherited abstractatom is used

	@Override
	protected Class<?> abstractatom() {
		// Stays null with the no-argument constructor or a null filename, so the inherited
		// abstraction class is used then.
		if (alternativeabstract == null) {
			return super.abstractatom();
		} else {
			return alternativeabstract;
		}
	}

	/**
	 * Constructor without a model file
	 */
	public DModel() {
	}

	/**
	 * Default constructor
	 * 
	 * @param filename
	 */
	public DModel(String filename) {
		Config.getConfig().startTimer("generating model", true);
		
		// With no filename the model stays empty: bipModel, rootcomp and alternativeabstract all
		// stay null, so getRoot returns null and every accessor that delegates to it cannot work.
		if (filename == null) {
			Config.getConfig().warn("called DModel without filename!");
			return;
		}

		Module[] tmp = Parser.parse(filename, new ArrayList<>(), null, msg);
		types = new HashMap<String, BipType>();

		// Exactly one module is expected; more than one ends the process, and a null first module
		// also ends it.
		if (tmp.length > 1) {
			Config.getConfig().warn("Module array has more than one element... did not expect that!");
			System.exit(1);
		} else {
			bipModel = tmp[0];
			if (bipModel == null) {
				Config.getConfig().warn("bipmodel is null.  Error in module? " + tmp);
				System.exit(1);
			}
		}

		// The "abstraction.class" setting names the abstraction class to load; if that class
		// cannot be loaded, AbstractComponentType is used instead.
		String abstractclassname = Config.getConfig().getString("abstraction.class");
		try {
			alternativeabstract = getClass().getClassLoader().loadClass(abstractclassname);
			Config.getConfig().debug("default abstraction " + alternativeabstract);
		} catch (ClassNotFoundException e) {
			Config.getConfig().warn("class " + abstractclassname + " not found.  using AbstractComponentType instead ");
			alternativeabstract = AbstractComponentType.class;
		}

		// One pass over the module's top-level elements: component types and connector types are
		// registered, and a Root element instantiates the component tree; any other element is
		// only logged.
		for (Object x : bipModel.eContents()) {
			if (x instanceof ComponentType) {
				mkBaseComponentType((ComponentType) x);
			} else if (x instanceof ConnectorType)
				mkConnectorType((ConnectorType) x);
			else if (x instanceof Root) {
				mkComponent((Root) x, null);
				// The wrapper that mkComponent stored for the root is looked up again and kept as
				// rootcomp.
				rootcomp = getComponent((Root) x);
			} else {
				Config.getConfig().debug("no init for type " + x.getClass().getSimpleName());
			}
		}
		
		// A module without a Root element ends the process here.
		if (rootcomp == null) {
			Config.getConfig().warn("rootcomp is null.  It seems that bip model does not have any root compononent... ");
			System.exit(1);
		}
		
		Config.getConfig().stopTimer();

	}

	@Override
	Module getModel() {
		return bipModel;
	}

	// ************************
	// *** Predicate Abstraction
	// ************************

	public void makePAbstractions() {

		// Only atom types are swapped for predicate-abstracted types; compound types keep their
		// current wrappers.
		for (ComponentType ct : cTypeCache.keySet())
			if (ct instanceof AtomType) {
				Config.getConfig().debug("make Predicate Abstraction for " + ct);
				replaceBaseComponentType(ct, PredicateAbstractComponentType.class);
			}
	}

	public void makeAbstractions() {
		// Atom types get an abstract type, and every other type is copied unchanged into
		// cTypeAbstrCache, so the abstract cache ends up holding an entry for every cached type.
		for (ComponentType key : cTypeCache.keySet())
			if (key instanceof AtomType)
				mkAbstractComponentType(key);
			else
				cTypeAbstrCache.put(key, cTypeCache.get(key));
	}

	public boolean isPredAbstr() {
		// Returns true as soon as any cached type is predicate-abstracted, which is the case after
		// makePAbstractions.
		for (DComponentType dct : cTypeCache.values()) {
			if (dct instanceof PredicateAbstractComponentType)
				return true;
		}
		return false;
	}

	// ************************

	// ********************
	// *** Access to the different invariants
	// ********************
	
	/**
	 * @return The initial condition of the model
	 */
	public Expr getInitial() {
		// Computed once; later edits that reset the root type do not clear this cached value.
		if (initial == null)
			initial = getRoot().initialCondition();

		return initial;
	}

	/**
	 * Saves the component invariant under the name "CI"
	 */
	public void resetCI() {
		// Requires that getCI has already run, because ci stays null until then.
		ci.save("CI");
	}
	
	/**
	 * The Component invariant is calculated based on the initial states of the components
	 * @return the component invariant of the model
	 */
	public Expr getCI() {
		// Computed on the first call only; every call, including the first, invokes load on the
		// cached expression, which pairs with the save made in resetCI.
		if (ci == null) {
			System.out.println();System.out.println("********************************************");
			System.out.println("***** COMPUTING COMPONENT INVARIANTS *******");
			System.out.println("********************************************");
			Config.getConfig().startTimer("compute CI", true);
			ci = getRoot().computeCI();
			Config.getConfig().stopTimer();
		}
		ci.load();
		return ci;
	}
    /**
	 * The reachable Component invariant is calculated based on the reachable states of the components
	 * @return the reachable component invariant of the model
	 */
	public Expr getRCI(Expr invar) {
	
		// The invar argument is only used on the first call; later calls return the cached rci
		// whatever invariant they pass.
		if (rci == null) {
			System.out.println();System.out.println("********************************************");
			System.out.println("***** COMPUTING COMPONENT INVARIANTS *******");
			System.out.println("********************************************");
			Config.getConfig().startTimer("compute RCI", true);
			rci = getRoot().computeRCI(invar);
			Config.getConfig().stopTimer();

		}
		
		return rci;
	}
    /**
     * Requires that getII has already run, because ii stays null until then.
     */
    public void resetII() {
        ii.save("II");
    }
	/**
	 * The interaction invariant is calculated based on the enabledness of the connectors
	 * @return the interaction invariant
	 */
	public Expr getII() {
		// Computed once from the connectors of the root; load is called on every access, matching
		// the save made in resetII.
		if (ii == null) {

			System.out.println();System.out.println("**********************************************");
			System.out.println("***** COMPUTING INTERACTION INVARIANTS *******");
			System.out.println("**********************************************");
			Config.getConfig().startTimer("compute II", true);
			ii = getRoot().computeII();

			Config.getConfig().stopTimer();

		}
		ii.load();
		
		return ii;
	}
	
	/**
	 * The disabled states is used as an interaction invariant to avoid unwanted states
	 * @return the disabled states
	 */
	public Expr getDIS() {
		// Cached after the first computation; unlike getRDIS it takes no invariant.
		if (dis == null) {
			System.out.println();System.out.println("***************************************");
			System.out.println("***** COMPUTING DISABLED STATES *******");
			System.out.println("***************************************");
			Config.getConfig().startTimer("compute DIS", true);
			dis = getRoot().computeDIS();
			Config.getConfig().stopTimer();
		}
		return dis;
	}
	
	/**
	 * the reachable disabled states is used as an interaction invariant to avoid unwanted states
	 * @return the reachable disabled states
	 */
	public Expr getRDIS(Expr invariant) {
		// Not cached: each call recomputes the result from the invariant it is given.
		Config.getConfig().startTimer("compute RDIS", true);
		Expr rdis = getRoot().computeRDIS(invariant);
		Config.getConfig().stopTimer();

		return rdis;
	}
    
	/**
	 * The overall invariant is the conjunction of CI and II
	 * @return the overall global invariant of the model 
	 */
	public Expr getInvariant() {
		
		// The neutral "true" starting expression is chosen by backend: with bdd2yices set, a Yices
		// expression wrapping a BDD true; otherwise an EMF true when the model has integer
		// variables; otherwise a BDD true.
		Expr invar;
		if(Config.getConfig().getBool("bdd2yices"))
			invar = new YicesExpr(BDDExpr.getTrue(getVC()));
		else if(hasIntVariables())
			invar = EMFExpr.getTrue(getVC());
		else
			invar = BDDExpr.getTrue(getVC());
		
		

	
		// Reachable mode: II is conjoined first and the result seeds the RCI computation. Because
		// getRCI caches its result, this seed only matters on the first call. resetII then saves
		// II under "II".
		if (Config.getConfig().getBool("rci")) { // Compute reachable CI
			
			if(Config.getConfig().getBool("bdd2yices"))
				((YicesExpr)invar).addComment("Interaction Invariants");
			
			invar = invar.and(getII());
			invar = getRCI(invar);
			resetII();
		} else {
			// The value returned here is not assigned, so this line has effect only through the
			// invar object itself.
			invar.andWithPreserveParamenter(getCI());
			Expr ii = getII();
			// For a Yices II, andWith is applied to the II object, which is the same object cached
			// in ii, and that object becomes the result; for the other backends a new conjunction
			// is built.
			if (ii instanceof YicesExpr) {
				((YicesExpr) ii).andWith(invar);
				invar = ii;
			} else
				invar = invar.and(ii);
		}
		
		return invar;
	}

	// ********************
	// *** End Access to the different invariants
	// ********************

	/**
	 * get the list of the transitions generated from each connector
	 * @return the set of transition generated by each connector
	 */
	public List<TSet> getTransset() {
		// Not cached; the transition sets are rebuilt from the root on each call.
		Config.getConfig().startTimer("Compute Transset", true);

		List<TSet> transset = getRoot().getTransitionSet();
		Config.getConfig().stopTimer();
		return transset;
	}

	public Expr getInteractionExpression(){
		return getRoot().getInteractionExpression();
	}
	
	public Expr getTransrel() {
		// Built once and reused on later calls; the edit operations below do not clear it.
		if (transrel == null) {
			Config.getConfig().startTimer("Compute Transrel", true);
			transrel = getRoot().getTransitionRelation();
			Config.getConfig().stopTimer();
		}

		return transrel;
	}

	/**
	 * check feasability of a counter example
	 * @param cex
	 *            the counterexample
	 * @return true/false
	 */
	public boolean checkFeasibility(List<Expr> cex) {
		return getRoot().checkFeasibility(cex);
	}

	/**
	 * get the varcontext of the Model
	 * @return the varcontext
	 */
	public VarContext getVC() {
		return getRoot().getVC();
	}

	/**
	 * the root component
	 * 
	 * @return
	 */
	public DComponent getRoot() {
		return rootcomp;
	}

	/**
	 * get all the state variables of the model
	 * @return
	 */
	public List<Expr> stateVars() {
		return getRoot().getStateVars();
	}

	/**
	 * Linear search by name that matches only atom types, so a compound type with the same name is
	 * skipped. Every inspected name is printed to stderr, and the method returns null when nothing
	 * matches.
	 */
	private AtomType getAtomType(String atomTypeName) {
		
		AtomType at = null;
	
		for (ComponentType ct : cTypeCache.keySet()) {
			System.err.println("CT:" + ct.getName());
			if (ct.getName().equals(atomTypeName) && ct instanceof AtomType){
				at = (AtomType) ct;
				break;
			}
		}
		if (at == null) {
			System.err.println("Atomic Type" + atomTypeName + " not found");
		}
		return at;
	}

	
	/**
	 * JUnit assertions throw AssertionError when no cached element has this name, or when the
	 * first match is a Root rather than a plain Component.
	 */
	private Component getComponent(String compName) {
		Component component = null;
		for (NamedElement c: compCache.keySet()) {
			if (c.getName().equals(compName)) {
				Assert.assertTrue("Component " + compName + " is root", c instanceof Component);
				component = (Component) c;
				break;
			}
		}
		Assert.assertTrue("Component " + compName + " not found", component != null);
		return component;
	}
	
	/**
	 * Returns the first Root among the cached elements; an AssertionError is raised if there is
	 * none.
	 */
	private Root getMetaModelRoot() {
		Root root = null;
		for (NamedElement c: compCache.keySet()) {
			if (c instanceof Root) {
				root = (Root) c;
				break;
			}
		}
		Assert.assertTrue("Root component not found", root != null);
		return root;
	}
	
	
	/**
	 * The base type is cast to DefaultAtomType. Resetting the root type afterwards makes the
	 * root's derived data get rebuilt with the new state.
	 */
	public void addStateToAtomType(String atomTypeName, String stateName) {
		DefaultAtomType at = (DefaultAtomType) getBaseComponentType(getAtomType(atomTypeName));
		at.addState(stateName);
		rootcomp.type().reset();
	}

	// Metamodel only
	private AtomType copyAtomType(AtomType at, String copyName) {
		// The copy is made in the metamodel first and then registered as a base component type, so
		// it has a wrapper like the parsed types.
		AtomType atCopy = BipCreator.copyAtomType(at, copyName , bipModel);
		mkBaseComponentType(atCopy);
		return atCopy;
	}
	
	private CompoundType copyCompoundType(CompoundType ct, String copyName) {
		CompoundType ctCopy = BipCreator.copyCompoundType(ct, copyName , bipModel);
		mkBaseComponentType(ctCopy);
		return ctCopy;
	}

	
	/**
	 * Looks up a compound type and a connector by name, ending the process if either is missing.
	 * The copy is named connName + "_Copy" (for example "c1" becomes "c1_Copy"). The copy is
	 * registered with the compound type's variable context, and that type is reset.
	 */
	public String copyConnector(String ctName, String connName) {
		CompoundType ct = BipUtil.getCompoundTypeDefinition(ctName, bipModel);
		if(ct == null) {
			System.err.println(ctName + " is not a compound type");
			System.exit(1);
		}
		Connector conn = null;
		
		for (Connector c: ct.getConnector()) 
			if (c.getName().equals(connName)) {
				conn = c;
				break;
			}
		
		if (conn == null) {
			System.err.println("Connector instance "+connName+" not found in compound type " + ctName);
			System.exit(1);
		}
		
		Connector connCopy = BipCreator.copyConnector(conn, ct,  connName+"_Copy");
		
		DComponentType dct = getBaseComponentType(ct);
		mkConnector(connCopy, dct.vc());
		dct.reset();
		return connCopy.getName();
	}
	
	/**
	 * Gives one instance its own atom type: for type "Buf" and instance "b1" the copy is named
	 * "Buf_b1Copy". The instance is rebound to the copy and built again with the model's variable
	 * context, then the root type is reset.
	 */
	public String copyComponentAtomType(String compName) {
		
		Component bipComp = getComponent(compName);
		
		DComponent comp = getComponent(bipComp);
		
		AtomType at = BipUtil.getAtomTypeDefinition(comp.type().getName(), bipModel);
		
		AtomType atCopy = copyAtomType(at, at.getName()+ "_" + compName +"Copy");
		
		bipComp.setType(atCopy);
		compCache.remove(comp);
		mkComponent(bipComp, this.getVC());
		
		
		rootcomp.type().reset();
		return atCopy.getName();
	}
	
	/**
	 * The root is handled separately because getComponent(String) asserts that its match is not a
	 * Root. The copy is named the same way as for atom types, and the instance is rebuilt with the
	 * model's variable context.
	 */
	public String copyComponentCompoundType(String compName) {
		
		Root root = null;
		Component comp = null;
		ComponentType ct = null;
		
		if (rootcomp.getName().equals(compName)) {
			root = getMetaModelRoot();
			ct = root.getType();
		}
		else {
			comp  = getComponent(compName);
			ct = comp.getType();
		}
		
		Assert.assertTrue(compName + "is not a compound type", ct instanceof CompoundType);
		CompoundType ctCopy = copyCompoundType((CompoundType)ct, ct.getName()+ "_" + compName +"Copy");
		
		if (root != null) {
			root.setType(ctCopy);
			compCache.remove(root);
			mkComponent(root, getVC());
		}
		else {
			comp.setType(ctCopy);
			compCache.remove(comp);
			mkComponent(comp, getVC());
		}
		
		return ctCopy.getName();
	}
	
	/**
	 * Rebinds the instance to an existing atom type named after its current type plus "Copy", for
	 * example "Buf" becomes "BufCopy". No wrapper is rebuilt and nothing is reset here.
	 */
	public String changeTypetoCopy(String compName) {
		
		Component bipComp = getComponent(compName);
		
		DComponent comp = getComponent(bipComp);
		
		String atomTypeName = comp.type().getName();
		AtomType at = BipUtil.getAtomTypeDefinition(atomTypeName + "Copy", bipModel);
		bipComp.setType(at);
		
		return at.getName();
		
	}
	
	public String getComponentTypeName(String compName){
		Component bipComp = getComponent(compName);
		
		DComponent comp = getComponent(bipComp);
		
		return comp.type().getName();
	}
	
	/**
	 * The null check comes after the cast to DefaultAtomType; on success the root type is reset so
	 * derived data is recomputed.
	 */
	public void splitTransitionInAtomType(String atomTypeName, String portName,
			String startStateName, String destinationStateName, SplitType way) {
		
		DefaultAtomType atomType = (DefaultAtomType) getBaseComponentType(getAtomType(atomTypeName));
		if (atomType == null) {
			System.err.println("AtomType " + atomTypeName + " not found");
			return;
		}
		
		atomType.splitTransition(portName, startStateName, destinationStateName, way);
		rootcomp.type().reset();
		
	}
	
	/**
	 * Return a port that is an exact copy of the transition
	 * @param atomName
	 * @param portName
	 * @param startStateName
	 * @param destinationStateName
	 * @return
	 */
	public Port copyTransitionInAtomType(String atomName, String portName,
			String startStateName, String destinationStateName) {
		// Ends the process when no base type is found; otherwise it returns the port created by
		// copyTransition.
		DefaultAtomType atomType = (DefaultAtomType) getBaseComponentType(getAtomType(atomName) );
		if (atomType == null) {
			System.err.println("AtomType " + atomName + " not found");
			System.exit(1);
		}
	    return atomType.copyTransition(portName, startStateName, destinationStateName);
	}

	/**
	 * Ends the process when no base type is found; otherwise it returns the port created by
	 * copyPort.
	 */
	public Port copyPortInsideAtomType(String atomName, String portName)  {
		DefaultAtomType atomType = (DefaultAtomType) getBaseComponentType(getAtomType(atomName) );
		if (atomType == null) {
			System.err.println("AtomType " + atomName + " not found");
			System.exit(1);
		}
	    return atomType.copyPort(portName);
	}
	
	
	/**
	 * Returns the existing port object with this name from the metamodel atom type, without
	 * copying it; the process ends if the type or the port is missing.
	 */
	public Port copyPortInAtomType(String atomName, String portName) {
		AtomType atomType = getAtomType(atomName);
		if (atomType == null) {
			System.err.println("AtomType " + atomName + " not found");
			System.exit(1);
		}
	    	
		Port port = null;
		for (Port p: atomType.getPort())
			if (p.getName().equals(portName)) {
				port = p;
				break;
			}
		if (port == null) {
			System.err.println("Atomic type " + atomName + " has no port named " + portName);
			System.exit(1);
		}

		return port;
		
	}

	/**
	 * Change the port named "oldName" bound to the "compName" in the Connector instance to the port "port"
	 * 
	 * 
	 * @param ctName
	 * @param connName
	 * @param compName
	 * @param oldName
	 * @param port
	 */

	public void changePortInConnector(String ctName, String connName, String compName, String oldName, Port port) {
	
		CompoundType ct = BipUtil.getCompoundTypeDefinition(ctName, bipModel);
		if(ct == null) {
			System.err.println(ctName + " is not a compound type");
			System.exit(1);
		}
		Connector conn = null;
	
		for (Connector c: ct.getConnector()) 
			if (c.getName().equals(connName)) {
				conn = c;
				break;
			}
		if (conn == null) {
			System.err.println("Connector instance "+connName+" not found in compound type " + ctName);
			System.exit(1);
		}
	
		// Each actual port is cast to InnerPortReference. Every reference whose instance name and
		// port name both match is retargeted, so duplicates all change; when nothing matches, the
		// connector is left unchanged without any message.
		for (ActualPortParameter p: conn.getActualPort()) {
			InnerPortReference pRef = (InnerPortReference) p;
			String targetInstance = pRef.getTargetInstance().getTargetPart().getName();
			Port oldPort = pRef.getTargetPort();
			if (targetInstance.equals(compName) && oldPort.getName().equals(oldName)) {
				Config.getConfig().debug ("Target Port found: " + oldPort.getName());
				pRef.setTargetPort(port);
			}
		}		
	}
	
	// *********************
	// Low level interface to BIP
	// *********************

	public AtomType buildAtomType(String name) {
		// Any existing component type with the same name causes a NullPointerException; otherwise
		// the atom type is created with an empty Petri net behaviour.
		for (Object x : bipModel.eContents()) {
			if (x instanceof ComponentType && ((ComponentType) x).getName().equals(name))
				throw new NullPointerException("the atom type already exists!");
		}
		PetriNet behav = BipCreator.createPetriNet();
		return BipCreator.createAtomType(behav, name, bipModel);
	}

	public PortType buildPortType(String name) {
		// The name clash check looks only at component types, not at existing port types.
		for (Object x : bipModel.eContents()) {
			if (x instanceof ComponentType && ((ComponentType) x).getName().equals(name))
				throw new NullPointerException("the atom type already exists!");
		}
		return BipCreator.createPortType(name, bipModel);
	}

	/**
	 * Builds an atom type with a single state "L" and two self-loop transitions on ports "inc" and "dec"
	 * @return the new atom type
	 */
	public AtomType buildControlAtomType() {
		PetriNet behav = BipCreator.createPetriNet();
		AtomType at = BipCreator.createAtomType(behav, "ControlType", bipModel);
		State s = BipCreator.createState(behav, "L", Boolean.valueOf(true));
		PortType pt = null;
		// Both port definitions receive a null port type.
		PortDefinition incDef = BipCreator.createPortDefinition(pt, "inc", at);
		PortDefinition decDef = BipCreator.createPortDefinition(pt, "dec", at);
		BipCreator.createTransition(incDef, null, s, s, at);
		BipCreator.createTransition(decDef, null, s, s, at);
		return at;
	}

}
