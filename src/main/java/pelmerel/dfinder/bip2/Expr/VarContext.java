/*
 * Keeps, for one scope, the tables that link EMF DataTypedElements, their names and their BDD
 * variable indices, including the primed copy made for each state variable. Scopes form a tree:
 * each child stores the root, and the root lazily creates the BDD and EMF handlers that every
 * scope in the tree then uses, so indices from one tree never clash. Registration fills the
 * per-scope maps, and most queries merge this scope's entries with those of all descendants. adj
 * and up move expressions between scopes by building localization maps and substituting BDD
 * variables. A static list records every instance for debug search and size totals.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;

import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Modules.OpaqueElement;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Model.ModelStructure;

/**
 * Provides a place for common nameing and maps between all the different BDD/EMF representations of variables and conditions
 * 
 */
public class VarContext {

	/**
	 * Every constructed context is appended here and nothing removes it; searchVC and allSize walk
	 * this list.
	 */
	static List<VarContext> allVC = new ArrayList<VarContext>();

	/**
	 * Used by getPrefix: a non-empty name becomes the prefix "name_" for variable names reported
	 * through a parent.
	 */
	private String vcname;

	protected ModelStructure model;

	/**
	 * Only the root's handler is used, because getBH on any other context delegates to the root; a
	 * handler passed to a child's constructor is stored but not returned.
	 */
	private BDDExprHandler bddh;

	private EMFExprHandler emfh;

	// the children of this VC
	private List<VarContext> children = new ArrayList<VarContext>();

	// the root VC for this VC
	private VarContext vcroot;

	// Collection that contains mappings from EMF to base var name
	private Map<DataTypedElement,String> emfname = new HashMap<DataTypedElement,String>();

	// Collection that contains mapping from base var name to EMF DTE
	private Map<String,DataTypedElement> namecache = new HashMap<String,DataTypedElement>();

	/**
	 * Holds an entry only for Bool elements; int variables and DataParameters get no BDD index.
	 * For a state variable with base index b, the element maps to b and its primed copy to b+1.
	 */
	private Map<DataTypedElement, Integer> emfbdd = new HashMap<DataTypedElement, Integer>();

	// Collection that contains mappings of BDD of variable to BDD of primed
	// variable
	private Map<Integer,Integer> primeBDD = new HashMap<Integer,Integer>();

	// Collection that contains mappings of EMF of variable to EMF of primed
	// variable
	private Map<DataTypedElement,DataTypedElement> primeEMF = new HashMap<DataTypedElement,DataTypedElement>();

	// Mapping of foreign VC to dictionaries for
	// conjunct and formula localization
	private Map<VarContext, Map<Integer, Integer>> locMapsBDD = new HashMap<VarContext, Map<Integer, Integer>>();

	/**
	 * Keyed by foreign context; each map sends a foreign element, or its primed copy, to the local
	 * element created for it by buildLocalizeMaps.
	 */
	private Map<VarContext, Map<DataTypedElement, DataTypedElement>> locMapsEMF = new HashMap<VarContext, Map<DataTypedElement, DataTypedElement>>();

	// List of variables present in stat
	private List<DataTypedElement> startEMF;

	// List of variables present in stat'
	private List<DataTypedElement> primedEMF;

	// List of variables present in stat''
	private List<DataTypedElement> pprimedEMF;

	// disable support for "double primed" variables
	private boolean has_pp = false;

	/**
	 * Leaves both handlers null; getBH and getEH create them on the root when first needed. A
	 * child takes its parent's root, so every context in a tree resolves to the same root however
	 * deep it sits.
	 */
	public VarContext(String name, VarContext parent) {
		startEMF = new ArrayList<DataTypedElement>();
		primedEMF = new ArrayList<DataTypedElement>();
		// pprimedEMF is only allocated when has_pp holds, and every later use of it is guarded by
		// the same flag.
		if (has_pp) {
			pprimedEMF = new ArrayList<DataTypedElement>();
		}

		vcname = name;
		if (parent == null) {
			vcroot = this;
		} else {
			vcroot = parent.vcroot;
			parent.addChild(this);
		}
			
		allVC.add(this);
	}
	
	/**
	 * Same set-up as the other constructor, but stores the given handlers; they take effect only
	 * when this context is itself a root.
	 */
	public VarContext(String name, BDDExprHandler bddh, EMFExprHandler emfh, VarContext parent) {
		startEMF = new ArrayList<DataTypedElement>();
		primedEMF = new ArrayList<DataTypedElement>();
		if (has_pp) {
			pprimedEMF = new ArrayList<DataTypedElement>();
		}
		vcname = name;
		this.bddh = bddh;
		this.emfh = emfh;
		if (parent == null) { // no parent (== global scope)
			 vcroot = this;
		} else {
			vcroot = parent.vcroot;
			parent.addChild(this);
		}
		allVC.add(this);
	}

	/**
	 * searches for the given BDD variable index in all scopes.
	 */
	public static void searchVC(int index) {
		// Debug output only: reports a context as owning the index when the index is in its own
		// emfbdd, otherwise as knowing it when getDTEi finds it somewhere in its subtree.
		for (VarContext vc : allVC) {
			if (vc.emfbdd.containsValue(index)) {
				Config.getConfig().debug(
						"VC " + vc.getName() + "(" + vc + ") contains Var " + vc.getName(index)
								+ " with BDD index " + index);
			} else
			{
				DataTypedElement dte = vc.getDTEi(index);
				if (dte!=null)
				{
					Config.getConfig().debug("  VC "+vc.getName()+"("+vc+") knows Var "+vc.getNamei(dte)+" with BDD index "+index);					
				}
			}
		}
	}

	/**
	 * searches for all variable indices of the given BDD in all scopes.
	 */
	public static void searchVC(BDD bdd) {
		ArrayList<Integer> indices = new ArrayList<Integer>( BDDExprHandler
				.getVariables(bdd));
		// Sorting makes the report list the indices in ascending order.
		Collections.sort(indices);
		for (int index: indices)
		{
			searchVC(index);
		}
	}

	/**
	 * Maps e back from this context into vc, using the table built when vc's expressions were
	 * localized here. The keys of that table are vc's indices and the values are local ones, so
	 * the pairing replaces each local variable with vc's variable; for example, an entry 5->12
	 * turns local 12 into foreign 5.
	 */
	public Expr up(Expr e, VarContext vc) {
		Map<Integer,Integer> lbddmap = this.locMapsBDD.get(vc);
		if (lbddmap == null)
			return e; // nothing to do;

		// NFDUP assume this is a complete mapping with identity mapping for
		// local vars
		int[] foreign = new int[lbddmap.size()];
		// foreign[i] and local[i] are filled from the same entry, so the two arrays stay aligned.
		int[] local = new int[lbddmap.size()];
		int index = 0;
		for (Integer key : lbddmap.keySet()) {
			foreign[index] = key.intValue();
			local[index] = lbddmap.get(key).intValue();
			index++;
		}

		BDDPairing pair = this.getBH().getPair();
		// The pairing comes from the handler and is reset to identity right after the composition,
		// so later users of getPair do not inherit these substitutions.
		pair.set(local, foreign);
		BDD tmp = e.toBDD();
		BDD result = tmp.veccompose(pair);
		this.getBH().free(tmp);
		pair.set(local, local);

		// The translated BDD is passed to vc's handler with the set of all indices in vc's
		// subtree. Each intermediate BDD and the variable set are freed, so only newbdd, owned by
		// the returned BDDExpr, survives.
		BDDVarSet locbdd = vc.localBDD();
		BDD newbdd = vc.getBH().retain(result, locbdd);
		this.getBH().free(result);
		locbdd.free();
		return new BDDExpr(newbdd, vc);
	}

	public static int allSize() {
		int entries = 0;
		// Each context sits in allVC once, so children are summed one time each here, without
		// recursing.
		for (VarContext vc : allVC) {
			entries += vc.thisSize();
		}
		return entries;
	}

	/**
	 * Counts entries of the name, cache, index and prime maps, of every EMF localization map and
	 * of the state lists of this context alone.
	 */
	private int thisSize() {
		int entries = 0;
		entries += emfname.size();
		entries += namecache.size();
		entries += emfbdd.size();
		entries += primeBDD.size();
		entries += primeEMF.size();
		for (Map<DataTypedElement, DataTypedElement> localize : locMapsEMF
				.values()) {
			entries += localize.size();
		}
		entries += startEMF.size();
		entries += primedEMF.size();
		if (has_pp) {
			entries += pprimedEMF.size();
		}
		return entries;
	}

	public int getSize() {
		int entries = 0;
		entries = thisSize();
		// Adds the counts of the whole subtree below this context.
		for (VarContext child : this.children) {
			entries += child.getSize();
		}
		return entries;
	}

	public String getName() {
		return this.vcname;
	}
	
	public BDDExprHandler getBH()
	{
		// Only the root creates the handler, lazily on the first call, so every context in a tree
		// allocates its BDD variables from one factory.
		if (this!=vcroot)
		{
			return vcroot.getBH();
		} else
		{
		  if (bddh==null)
		  {
			  bddh = new BDDExprHandler();
		  }
		  return bddh;
		}
	}

	public EMFExprHandler getEH() {		
		if (this!=vcroot) {
			return vcroot.getEH();
		}
		else
		{
			if (emfh == null) {
				emfh = new EMFExprHandler();
			}
			return emfh;	
		}
	}
	
	private String getPrefix()
	{
		// A context named "comp" yields "comp_"; the empty name yields no prefix, so names pass up
		// unchanged.
		if (!this.vcname.equals(""))
		{
			return this.vcname+"_";
		}
		else
		{
			return "";
		}
	}
	
	public void registerVariable(DataTypedElement dte) {
		// catch dataparameters (given constants) as those require no state
		// priming variables
		if (dte instanceof DataParameter) {
			// no handling needed for constant variables.
			// just store the name mapping
			setUpMaps(dte);
		} else {
			// normal, state dependent variable
			setUpMaps4State(dte);
		}
	}
	
	public void registerVariables(Collection<DataTypedElement> variables) {
		for (DataTypedElement dte : variables) {
			registerVariable(dte);
		}

	}

	public boolean isStart(DataTypedElement var) {
		// These membership checks rebuild the subtree-wide list or set on every call.
		return this.startDTE().contains(var);
	}

	public boolean isPrimed(DataTypedElement var) {
		return this.primedDTE().contains(var);
	}

	public boolean isNonstat(DataTypedElement var) {
		return this.nonstateDTE().contains(var);
	}

	// registers a VC as a child of this VC
	private void addChild(VarContext child) {
		// Keeps a child from being listed twice.
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	// returns the root vc (e.g., global vc)
	public VarContext getVCRoot() {
		return vcroot;
	}

	// this is used to create and store EMF/BDD representations of the state variables and their primed counter parts
	private void setUpMaps4State(DataTypedElement dte) {
		// check if this DTE is already known
		String name = getNamei(dte);
		if (name != null) {
			return; // if it is already present, nothing to be done
		}
		// State registration is refused for DataParameters by throwing NullPointerException.
		if (dte instanceof DataParameter) {
			throw new NullPointerException(
					"Dataparameter are constant there are no \"state dataparameters\"...");
		}
		DataTypedElement pprimed = null;
		DataTypedElement primed = null;

		// A Bool state variable gets a block from newStateVariable; the code treats the returned
		// id as the first index of the block. With baseid 6, the element maps to 6, its primed
		// copy to 7, and primeBDD records 6->7.
		if (EMFExprHandler.isBool(dte)) {
			int baseid = -1;
			if (has_pp) {
				baseid = getBH().newStateVariable(3);
			} else {
				baseid = getBH().newStateVariable(2);
			}
			// The primed copy is a new Bool element named after the base plus "_p", so "x" becomes
			// "x_p".
			primed = getEH().boolVar(dte.getName() + "_" + "p");
			if (has_pp) {
				pprimed = getEH().boolVar(dte.getName() + "_" + "pp");
			}
			emfbdd.put(dte, Integer.valueOf(baseid));
			emfbdd.put(primed, Integer.valueOf(baseid + 1));
			if (has_pp) {
				emfbdd.put(pprimed, Integer.valueOf(baseid + 2));
			}
			primeBDD.put(Integer.valueOf(baseid), Integer.valueOf(baseid + 1));
			if (has_pp) {
				primeBDD.put(Integer.valueOf(baseid + 1), Integer
						.valueOf(baseid + 2));
			}
		} else {
			// An int state variable gets only an EMF primed copy and no BDD indices, so it appears
			// in startEMF but is skipped by startIDs and the BDD builders.
			primed = getEH().intVar(dte.getName() + "_" + "p");
			if (has_pp) {
				pprimed = getEH().intVar(dte.getName() + "_" + "pp");				
			}
		}
		// Both the base and the primed element are entered in both name maps, so getNamei and
		// getDTE resolve either one.
		emfname.put(dte, dte.getName());
		emfname.put(primed, primed.getName());
		if (has_pp) {
			emfname.put(pprimed, pprimed.getName());
		}
		// The name cache is keyed by the bare name; two registrations with the same name in this
		// context leave the later element in the cache.
		namecache.put(dte.getName(), dte);
		namecache.put(primed.getName(), primed);
		if (has_pp) {
			namecache.put(pprimed.getName(), pprimed);
		}
		primeEMF.put(dte, primed);
		if (has_pp) {
			primeEMF.put(primed,pprimed);
		}
		
		// The start and primed lists grow in step, so the i-th primed entry belongs to the i-th
		// start entry.
		startEMF.add(dte);
		primedEMF.add(primed);
		if (has_pp) {
			pprimedEMF.add(pprimed);
		}
	}
	
	// this is used to create and store EMF/BDD representations of static variables
	private void setUpMaps(DataTypedElement dte) {
		// check if this DTE is already known 
		String name = getNamei(dte);
		if (name != null) {
			return; // if it is already present, nothing to be done
		}
		if (dte instanceof DataParameter) {
			emfname.put(dte, dte.getName());
			namecache.put(dte.getName(), dte);
			return;
		}
		if (EMFExprHandler.isBool(dte)) {
			int bddid = getBH().newVariable();
			emfbdd.put(dte, Integer.valueOf(bddid));
		} 
		emfname.put(dte, dte.getName());
		namecache.put(dte.getName(), dte);		
	}

	/**
	 * Collects the BDD indices of the Bool start variables of the whole subtree; int variables are
	 * skipped because they have no emfbdd entry.
	 */
	public Collection<Integer> startIDs() {
		HashSet<Integer> idset = new HashSet<Integer>();
		for (DataTypedElement dte : this.startEMF) {
			if (!EMFExprHandler.isBool(dte)) {
				continue;
			}
			idset.add(emfbdd.get(dte));
		}
		for (VarContext vc : children) {
			idset.addAll(vc.startIDs());
		}
		return idset;
	}

	public Collection<Integer> primedIDs() {
		Set<Integer> idset = new HashSet<Integer>();
		for (DataTypedElement dte : this.primedEMF) {
			if (!EMFExprHandler.isBool(dte)) {
				continue;
			}
			idset.add(emfbdd.get(dte));
		}
		for (VarContext vc : this.children) {
			idset.addAll(vc.primedIDs());
		}
		return idset;
	}

	public Collection<Integer> pprimedIDs()
	{
	  Set<Integer> idset = new HashSet<Integer>();
	  // Without double-primed support there are no such variables, so the result is the empty set.
	  if (!has_pp) { return idset; }
	  for (DataTypedElement dte : this.pprimedEMF)
	  {
	  	if (!EMFExprHandler.isBool(dte))
	  	{
	  		continue;
	  	}
			idset.add(this.emfbdd.get(dte));
		}
		for (VarContext vc: this.children)
		{
			idset.addAll(vc.pprimedIDs());
		}
		return idset;
	}
	
	/**
	 * Takes this context's own indices and removes every start and primed index of the subtree,
	 * then adds the children's results. With own indices {6,7,9}, where 6 is a start index and 7
	 * its primed copy, the result is {9}.
	 */
	public Collection<Integer> nonstateIDs() {
		Collection<Integer> idset = new HashSet<Integer>(this.emfbdd.values());
		if (has_pp) {
			idset.removeAll(this.pprimedIDs());
		}
		idset.removeAll(this.startIDs());
		idset.removeAll(this.primedIDs());
		for (VarContext vc : this.children) {
			idset.addAll(vc.nonstateIDs());
		}
		return idset;
	}

	public BDDVarSet nonstateBDDVarSet() {
		Collection<Integer> nonstateids = this.nonstateIDs();
		return this.getBH().toVarSet(nonstateids);
	}

	public BDDVarSet startBDDVarSet() {
		Collection<Integer> startids = this.startIDs();
		return this.getBH().toVarSet(startids);
	}

	/**
	 * The conjunction of the positive literal of every Bool start variable in the subtree. It
	 * starts from the constant one, so an empty subtree gives true, and andWith consumes each
	 * operand.
	 */
	public BDD startBDDold() {
		BDD startbdd = this.getBH().getFactory().one();
		for (DataTypedElement dte : this.startEMF) {
			if (!EMFExprHandler.isBool(dte)) {
				continue;
			}
			startbdd.andWith(this.getBH().ithVar(emfbdd.get(dte)
					.intValue()));
		}
		for (VarContext vc : this.children) {
			startbdd.andWith(vc.startBDDold());
		}
		return startbdd;
	}
	
	public Collection<DataTypedElement> startDTE() {
		List<DataTypedElement> startret = new ArrayList<DataTypedElement>(
				this.startEMF);
		for (VarContext vc : children) {
			startret.addAll(vc.startDTE());
		}
		return startret;
	}

	/**
	 * Built the same way as startBDDold, over the primed variables.
	 */
	public BDD primedBDD() {
		BDD primedbdd = this.getBH().getFactory().one();
		for (DataTypedElement dte : this.primedEMF) {
			if (!EMFExprHandler.isBool(dte)) {
				continue;
			}
			primedbdd.andWith(this.getBH().ithVar(emfbdd.get(dte)
					.intValue()));
		}
		for (VarContext vc : this.children) {
			primedbdd.andWith(vc.primedBDD());
		}
		return primedbdd;
	}

	public Collection<DataTypedElement> primedDTE() {
		List<DataTypedElement> primedret = new ArrayList<DataTypedElement>(
				this.primedEMF);
		for (VarContext vc : children) {
			primedret.addAll(vc.primedDTE());
		}

		return primedret;
	}
	
	public BDD pprimedBDD() {
		BDD pprimedbdd = this.getBH().getFactory().one();
		if (!has_pp) {
			return pprimedbdd;
		}
		for (DataTypedElement dte : this.pprimedEMF) {
			if (!EMFExprHandler.isBool(dte)) {
				continue;
			}
			pprimedbdd.andWith(this.getBH().ithVar(emfbdd.get(dte).intValue()));
		}
		for (VarContext vc : this.children) {
			pprimedbdd.andWith(vc.pprimedBDD());
		}
		return pprimedbdd;
	}

	/**
	 * Keys of emfbdd minus the state lists leaves only the Bool non-state elements, so each
	 * remaining key has an index to turn into a literal.
	 */
	public BDD nonstateBDD() {
		BDD nonstbdd = this.getBH().getFactory().one();
		Set<DataTypedElement> nonstset = new HashSet<DataTypedElement>(emfbdd.keySet());
		if (has_pp) {
			nonstset.removeAll(pprimedEMF);
		}
		nonstset.removeAll(this.primedEMF);
		nonstset.removeAll(this.startEMF);
		for (DataTypedElement dte : nonstset) {
			nonstbdd.andWith(this.getBH().ithVar(emfbdd.get(dte).intValue()));
		}
		for (VarContext vc : this.children) {
			nonstbdd.andWith(vc.nonstateBDD());
		}
		return nonstbdd;
	}

	/**
	 * The variable set covers every index in emfbdd of this context and its descendants, start,
	 * primed and non-state alike.
	 */
	public BDDVarSet localBDD() {
		Collection<Integer> locvars = this.emfbdd.values();
		int[] locints = new int[locvars.size()];
		int index = 0;
		for (Integer bddid : locvars) {
			locints[index++] = bddid;
		}
		BDDVarSet varset = this.getBH().getFactory().makeSet(locints);
		for (VarContext vc : this.children) {
			varset.unionWith(vc.localBDD());
		}

		return varset;
	}

	public BDD localBDDold() {
		BDD localbdd = this.getBH().getFactory().one();
		for (Integer varindex : this.emfbdd.values()) {
			localbdd.andWith(this.getBH().ithVar(varindex));
		}
		for (VarContext vc : this.children) {
			localbdd.andWith(vc.localBDDold());
		}
		return localbdd;
	}

	/**
	 * Gathers the emfbdd indices of the subtree and returns them sorted ascending.
	 */
	public List<Integer> usedBDDIndices() {
		List<Integer> indices = new ArrayList<Integer>();
		usedBDDIndices(indices);
		Collections.sort(indices);		
		return indices;
	}

	private void usedBDDIndices(List<Integer> indices) {
		indices.addAll(emfbdd.values());
		for (VarContext vc : this.children) {
			vc.usedBDDIndices(indices);
		}
	}

	/**
	 * Starts from emfname keys rather than emfbdd, so int variables and DataParameters are
	 * included here, unlike nonstateIDs.
	 */
	public Collection<DataTypedElement> nonstateDTE() {
		Set<DataTypedElement> nonstatret = new HashSet<DataTypedElement>(emfname
				.keySet());
		if (has_pp) {
			nonstatret.removeAll(pprimedEMF);
		}
		nonstatret.removeAll(primedEMF);
		nonstatret.removeAll(startEMF);
		for (VarContext vc : this.children) {
			nonstatret.addAll(vc.nonstateDTE());
		}
		return nonstatret;
	}

	
	public Map<DataTypedElement, DataTypedElement> getDTEprime() {
		Map<DataTypedElement, DataTypedElement> retmap = new HashMap<DataTypedElement, DataTypedElement>(primeEMF);
		for (VarContext vc : children) {
			retmap.putAll(vc.getDTEprime());
		}
		return retmap;
	}

	/**
	 * Inverts primeEMF, so each primed element maps to its base. Children's entries are merged
	 * last and win on a key clash.
	 */
	public Map<DataTypedElement, DataTypedElement> getDTEunprime() {
		Map<DataTypedElement, DataTypedElement> retmap = new HashMap<DataTypedElement, DataTypedElement>();
		for (DataTypedElement key: primeEMF.keySet()) {
			retmap.put(primeEMF.get(key),key);
		}
		for (VarContext vc : children) {
			retmap.putAll(vc.getDTEunprime());
		}
		return retmap;
	}

	public Map<Integer, Integer> getBDDprime() {
		Map<Integer, Integer> retmap = new HashMap<Integer, Integer>(primeBDD);
		for (VarContext vc : children) {
			retmap.putAll(vc.getBDDprime());
		}
		return retmap;
	}

	/**
	 * Inverts primeBDD in the same way, for example 7->6 for a state variable with base index 6.
	 */
	public Map<Integer, Integer> getBDDunprime() {
		Map<Integer, Integer> retmap = new HashMap<Integer, Integer>();
		for (Integer key:primeBDD.keySet()) {
			retmap.put(primeBDD.get(key), key);
		}
		for (VarContext vc : children) {
			retmap.putAll(vc.getBDDunprime());
		}
		return retmap;
	}


	// this will lookup the DataTypedElement for the given name, it has to be registered before
	public DataTypedElement getDTE(String name) {
		// Looks only in this context's cache, which also holds the prefixed names that getNamei
		// stores for elements found in children. An unknown name throws NullPointerException.
		DataTypedElement dte = namecache.get(name);
		if (dte == null) {
			throw new NullPointerException("getDTE: unknown DataTypedElement "
					+ name + " register first!");
		}
		return dte;
	}

	// this will lookup the BDD associated with the DataTypedElement of the given name, it has to be registered before
	public BDD getBDD(String name) {
		DataTypedElement dte = namecache.get(name);
		if (dte == null) {
			throw new NullPointerException("getDTE: unknown DataTypedElement "
					+ name + " register first!");
		}
		return getBDD(dte);
	}

	// this will lookup the BDD associated with the given DataTypedElement, it has to be registered before
	public BDD getBDD(DataTypedElement dte) {
		// look it up starting from the root VC
		BDD ret = getVCRoot().getBDDi(dte);
		if (ret == null) {
			throw new NullPointerException("no BDD found for " + dte);
		}
		return ret;
	}

	// internal method to recursively find the BDD representation of the given
	// DTE
	private BDD getBDDi(DataTypedElement dte) {
		// Non-Bool elements throw before any lookup, because they have no BDD index.
		if (!EMFExprHandler.isBool(dte)) {
			throw new NullPointerException(
					"cannot create BDD for non Bool variable " + dte.getName());
		}
		if (emfbdd.containsKey(dte)) {
			Integer bddid = emfbdd.get(dte);
			return getBH().ithVar(bddid);
		} else {
			// Depth-first in child order; the first child that knows the element supplies the BDD.
			for (VarContext vc : children) {
				BDD bdd = vc.getBDDi(dte);
				if (bdd != null) {
					return bdd;
				}
			}
			return null;
		}
	}

	public DataTypedElement getDTE(Integer varindex) {
		// Searches the whole tree from the root and throws NullPointerException when no context
		// owns the index.
		DataTypedElement dte = getVCRoot().getDTEi(varindex);
		if (dte == null) {
			throw new NullPointerException(
					"Did not find DTE for BDD index " + varindex);
		} else {
			return dte;
		}
	}

	// internal method to recursively find the DataTypedElement representing the
	// given BDD index
	public DataTypedElement getDTEi(Integer varindex) {
		// emfbdd is keyed by element, so finding the element for an index means a linear scan of
		// this context's entries.
		if (emfbdd.containsValue(varindex)) {
			Iterator it = emfbdd.keySet().iterator();
			while (it.hasNext()) {
				DataTypedElement dte = (DataTypedElement) it.next();
				if (emfbdd.get(dte).equals(varindex)) {
					// BDD VAR idx is kept in this VC, return
					return dte;
				}
			}
		}
		// we dont have it yet, lets see if anyone else does
		for (VarContext vc : children) {
			DataTypedElement dte = vc.getDTEi(varindex);
			if (dte != null) {
				return dte;
			}
		}
		return null;
	}

	/**
	 * hasVar checks only this context's maps, which include cached prefixed names from children. A
	 * clash throws NullPointerException; otherwise an int state variable with a primed EMF copy is
	 * created.
	 */
	public void createIntStateVar(String name) {
		if (hasVar(name)) {
			throw new NullPointerException("Var "+name+" already present");
		}
		DataTypedElement var = getEH().intVar(name);
		setUpMaps4State(var);
	}
	
	/**
	 * As above but Bool, so the variable also gets a base and a primed BDD index.
	 */
	public void createBoolStateVar(String name) {
		if (hasVar(name)) {
			throw new NullPointerException("Var "+name+" already present");
		}
		DataTypedElement var = getEH().boolVar(name);
		setUpMaps4State(var);
	}
	
	/**
	 * Creates an int variable with no primed copy and no BDD index.
	 */
	public void createIntVar(String name) {
		if (hasVar(name)) {
			throw new NullPointerException("Var "+name+" already present");
		}
		DataTypedElement var = getEH().intVar(name);
		setUpMaps(var);
	}
	
	/**
	 * Creates a Bool variable with no primed copy and one BDD index.
	 */
	public void createBoolVar(String name) {
		if (hasVar(name)) {
			throw new NullPointerException("Var "+name+" already present");
		}
		DataTypedElement var = getEH().boolVar(name);
		setUpMaps(var);
	}
		
	public boolean hasVar(String name) {
		// Checks both the registered names and the cached names, prefixed ones included.
		if (emfname.containsValue(name) || namecache.containsKey(name)) {
			return true;
		}
		return false;
	}

	public String getName(DataTypedElement dte) {
		// Looks first in this subtree, then in the whole tree from the root, where the name
		// carries the prefixes of the path from the root.
		String name = getNamei(dte);
		if (name == null) {
			name = vcroot.getNamei(dte);

			if (name == null) {
				// Fallback for an element never registered: the type is cast to OpaqueElement and
				// its body is shown with the name, so type body "int" and name "x" give "<int x>".
				// A warning is logged only for types isKnownType accepts.
				name = "<" + ((OpaqueElement) dte.getType()).getBody() + " "
						+ dte.getName() + ">";
				if (EMFExprHandler.isKnownType(dte)) {
					Config.getConfig()
							.warn(this.getName() + " unknown variable "
									+ dte.getName() + " of type "
									+ dte.getType() + " in DTE " + dte
									+ " register first!");
				}
				return name;
			}
		}
		return name;
	}

	// looks up the name of the given DTE in this VC and its children, names
	// found in a child get the child's prefix
	private String getNamei(DataTypedElement dte) {
		// check if it is present in the current VC
		if (emfname.containsKey(dte)) {
			return emfname.get(dte);
		} else {
			for (VarContext vc : this.children) {
				String varname = vc.getNamei(dte);
				if (varname != null) {
					varname = vc.getPrefix() + varname;
					// register in cache (this might have a performance
					// penalty)
					namecache.put(varname,dte);
					return varname;
				}
			}
			return null;
		}
	}

	public String getName(Integer bddid) {
		// The element is found from the root, but the name is looked up only in this subtree, so
		// the result is null when the element lives elsewhere in the tree.
		DataTypedElement dte = getDTE(bddid);
		if (dte == null) {
			throw new NullPointerException("unknown BDDid " + bddid);
		}
		return getNamei(dte);
	}

	
	/**
	 * Debug listing of indices from 0 upward, with those in exp's support marked "*". The loop
	 * ends at the first index for which getName throws, and the text then records the count
	 * reached.
	 */
	public String pPs(BDD exp)
	{
		String result = "";
		List<Integer> allbdds = new ArrayList<Integer>( BDDExprHandler.getVariables(exp));
		int count = 0;
		try {
			do {
				result += count+" "+(allbdds.contains(count)?"*":" ")+" "+getName(count)+"\n";
			} while ( (++count) != -1);
		} catch (Exception e) {
			result += " max is "+count+"\n";
		}
		return result;
	}
	
	public void buildNonstateLocalizeMap(VarContext fvc) {
		// Localizes every non-state element of fvc's subtree into this context in one step.
		Collection<DataTypedElement> fdte = fvc.nonstateDTE();
		this.buildLocalizeMaps(fdte, fvc);		
	}
	
  // adjust an Expr from one VC to the current VC
	// this will update the mapping tables if necessary!
	public Expr adj(Expr exp) {
		// Order of cases: the same context returns the expression unchanged; a shared root only
		// rewraps, because the tree shares elements and indices; a YicesExpr only logs a warning
		// and returns null; EMF and BDD expressions are renamed through the localization maps.
		if (exp.getVC() == this) {
			Config.getConfig().debug(": localize called for an already local Expression!");
			return exp;
		}
		if (exp.getVC().getVCRoot() == this.getVCRoot()) {
			// we can directly translate between the two due to their equal roots...
			if (exp instanceof EMFExpr) {
				return new EMFExpr(exp.toEMF(),this);
			} else {
				if (exp instanceof BDDExpr) {
					return new BDDExpr(exp.toBDD(),this);
				}
			}
		}
    if (exp instanceof YicesExpr) {
      Config.getConfig().warn("don't really know what to do... lets think about it...");
    } else {
		// The maps are rebuilt when no table exists for the foreign context or it lacks any index
		// of that context's own emfbdd; a rebuild covers every index of the foreign subtree.
		if (exp instanceof EMFExpr) {
			// check if translation is already present
			if (locMapsBDD.get(exp.getVC()) == null
					|| !locMapsBDD.get(exp.getVC()).keySet()
							.containsAll(exp.getVC().emfbdd.values())) {
				// translate missing variables.
				List<Integer> foreignvars = exp.getVC().usedBDDIndices();
				List<DataTypedElement> fdte = new ArrayList<DataTypedElement>();
				for (Integer fvarid : foreignvars) {
					fdte.add(exp.getVC().getDTE(fvarid));
				}
				buildLocalizeMaps(fdte, exp.getVC());
			}
			// The expression's own variables are also mapped, since they can include int elements
			// that have no BDD index.
			Collection<DataTypedElement> vars = EMFExprHandler.getVariables(exp
					.toEMF());
			buildLocalizeMaps(vars, exp.getVC());

			// The foreign expression is copied before the replacement, so only the copy is
			// rewritten; the replacement uses the foreign context's handler and the map for that
			// context.
			Expression newexp = EMFExprHandler.copy(exp.toEMF());
			exp.getVC().getEH().replaceDTE(locMapsEMF.get(exp.getVC()),
					newexp);
			return new EMFExpr(newexp, this);
		} else if (exp instanceof BDDExpr) {
			BDD tmp, result;
			Config.getConfig().startTimer("BDDadjust");
			Config.getConfig().startTimer("BDDAdjust.getVariables");
			List<Integer> allbdds = ((BDDExpr) exp).getVarIDs();
			Config.getConfig().stopTimer();
			// special case with a single variable...
			
			Config.getConfig().startTimer("BDDAdjust.singlereplace");
			// Fast path only for the cudd package, a support of exactly one variable and a map
			// entry for it. compose substitutes the local variable, and both open timers are
			// closed before the early return.
			if (Config.getConfig().getString("bddpackage").equals("cudd") &&
				allbdds.size() == 1 &&  locMapsBDD.get(exp.getVC()) != null) {
        Integer varid;
				if ( (varid = locMapsBDD.get(exp.getVC()).get(allbdds.get(0)))!=null) {
					// only one replacement, and the translation table has everything we need.
					BDD bdd = ((BDDExpr) exp).getBdd();
					BDD newVarBdd = this.getBH().getFactory().ithVar(varid);
					Integer oldVarId = allbdds.get(0);
					tmp = bdd.compose(newVarBdd, oldVarId);
					this.getBH().free(newVarBdd);
					Config.getConfig().stopTimer();
					Config.getConfig().stopTimer();
					return new BDDExpr(tmp, this);
				}
			}
			// Closes BDDAdjust.singlereplace whether or not the fast path was tried.
			Config.getConfig().stopTimer();
			
			// check if translation is already present
		  Config.getConfig().startTimer("BDDAdjust.buildmaps");
			// The maps are rebuilt when no table exists or any support variable of the expression
			// is missing from it.
			if (locMapsBDD.get(exp.getVC()) == null
					|| !locMapsBDD.get(exp.getVC()).keySet()
							.containsAll(allbdds)) {
				// translate missing variables.
				List<Integer> foreignvars = exp.getVC().usedBDDIndices();
				List<DataTypedElement> fdte = new ArrayList<DataTypedElement>();
				for (Integer fvarid : foreignvars) {
					fdte.add(exp.getVC().getDTE(fvarid));
				}
				buildLocalizeMaps(fdte, exp.getVC());
			}
			Config.getConfig().stopTimer();
			
			Config.getConfig().startTimer("BDDAdjust.buildvectors");
			Map<Integer, Integer> lbddmap = locMapsBDD.get(exp.getVC());

			boolean monolith = true;
			result = exp.toBDD();
			if (monolith) {
				// indices[i] is a foreign support variable and newvar[i] its local counterpart;
				// with support {3,4} and map {3->10,4->11} the pairing is 3->10 and 4->11.
				int[] indices = new int[allbdds.size()];
				int[] newvar = new int[allbdds.size()];
				int index = 0;
				for (Integer key : allbdds) {
					indices[index] = key;
					newvar[index] = lbddmap.get(key);
					index++;
				}
				
				// NFDUP bdd var pairing could be prebuild
				BDDPairing pair = this.getBH().getPair();
				pair.set(indices, newvar);
				Config.getConfig().stopTimer();
				Config.getConfig().startTimer("BDDAdjust.replace");
				// replaceWith rewrites result itself, and that BDD is what the returned BDDExpr
				// holds.
				result.replaceWith(pair);
				Config.getConfig().stopTimer();
				Config.getConfig().startTimer("BDDAdjust.reset");
				// Resetting the pairing to identity, as up does, keeps a pairing obtained again
				// from getPair free of these substitutions.
				pair.set(indices, indices);
			} else {
				// split the replacements into blocks of at most 20 variables
				int remaining = allbdds.size();
				int block = 20;
				while (remaining > 0) {
					if (remaining < block) {
						block = remaining;
					}
					int[] indices = new int[block];
					int[] newvar = new int[block];
					for (int i = 0; i < block; i++) {
						indices[i] = allbdds.remove(0);
						newvar[i] = lbddmap.get(indices[i]);
					}
					for (int i = 0; i < indices.length; i++) {
						Config.getConfig().debug(
								"localize "+indices[i]+" to "+newvar[i]);
					}
					// NFDUP bdd var pairing could be prebuild
	        BDDPairing pair = this.getBH().getPair();
					pair.set(indices, newvar);
					BDD tmp1 = result;
					result = result.veccompose(pair);
					this.getBH().free(tmp1);
					pair.set(indices, indices);
					remaining -= block;
				}
				Config.getConfig().debug("done");
			}
			// Closes BDDAdjust.reset and then the outer BDDadjust timer.
			Config.getConfig().stopTimer();
			Config.getConfig().stopTimer();
			return new BDDExpr(result, this);
		}
		}
		return null;
	}
	
	
	/**
	 * For each foreign element not yet mapped, finds its unprimed base, creates a local element of
	 * the same kind, registers it as state or non-state like the foreign one, and records element
	 * and index mappings for the base and its primed copies.
	 */
	private void buildLocalizeMaps(Collection<DataTypedElement> fvars,
			VarContext fvc) {
		Map<DataTypedElement, DataTypedElement> funprimeDTE = fvc.getDTEunprime();
		Map<DataTypedElement, DataTypedElement> fprimeDTE = fvc.getDTEprime();
		Map<Integer, Integer> fprimeBDD = fvc.getBDDprime();

		Map<DataTypedElement, DataTypedElement> localizeEMF = locMapsEMF
				.get(fvc);
		if (localizeEMF == null) {
			localizeEMF = new HashMap<DataTypedElement, DataTypedElement>();
			locMapsEMF.put(fvc, localizeEMF);
		}
		Map<Integer, Integer> localizeBDD = locMapsBDD.get(fvc);
		if (localizeBDD == null) {
			localizeBDD = new HashMap<Integer, Integer>();
			locMapsBDD.put(fvc, localizeBDD);
		}
		for (DataTypedElement fdte : fvars) {
			// Primed copies are mapped together with their base, so a primed element met after its
			// base is skipped here.
			if (localizeEMF.containsKey(fdte)) {
				continue;
			}
			// map primed foreign variables back to their unprimed base variable
			DataTypedElement dte = fdte;
			// Two unpriming steps reach the base from a double-primed element; a single step
			// already reaches it from a singly primed one.
			if (funprimeDTE.containsKey(dte)) {
				dte = funprimeDTE.get(dte);
			}
			if (funprimeDTE.containsKey(dte)) {
				dte = funprimeDTE.get(dte);
			}
			
			DataTypedElement ldte; // local variable

			if (EMFExprHandler.isBool(dte)) {
				// The local name is the foreign root's qualified name, so child prefixes keep
				// names from different foreign scopes apart.
				ldte = getEH().boolVar(fvc.getVCRoot().getName(dte));
			} else {
				ldte = getEH().intVar(fvc.getVCRoot().getName(dte));
			}
			// Only a foreign state variable has a primed entry, so the test decides whether the
			// local copy gets primed versions too.
			if (fprimeDTE.containsKey(dte)) {
				// state variable: register it together with its primed versions
				setUpMaps4State(ldte);
				localizeEMF.put(dte, ldte);
				localizeEMF.put(fprimeDTE.get(dte), primeEMF.get(ldte));
				if (has_pp) {
					localizeEMF.put(fprimeDTE.get(fprimeDTE.get(dte)), primeEMF.get(primeEMF.get(ldte)));
				}
			
				// With a foreign base index of 6 and a new local block of 20, the map gets 6->20
				// and, through both prime tables, 7->21.
				if (EMFExprHandler.isBool(dte)) {
					Integer lbdd = emfbdd.get(ldte);
					BDD fvar = fvc.getBDD(dte);
					// var() reads the index of the single-variable BDD, which is then freed on the
					// foreign handler.
					Integer fbdd = new Integer(fvar.var());
					fvc.getBH().free(fvar);
					
					localizeBDD.put(fbdd, lbdd);
					localizeBDD.put(fprimeBDD.get(fbdd), primeBDD.get(lbdd));
					if (has_pp) {
						localizeBDD.put(fprimeBDD
								.get(fprimeBDD.get(fbdd)), primeBDD.get(primeBDD.get(lbdd)));
					}
				}
			} else {
				// this is a non-state variable, it gets no primed versions
				setUpMaps(ldte);
				// A non-state variable maps only itself, with one index entry when it is Bool.
				localizeEMF.put(dte, ldte);
				if (EMFExprHandler.isBool(dte)) {
					BDD fvar = fvc.getBDD(dte);
					Integer fid = new Integer(fvar.var());
					fvc.getBH().free(fvar);
					localizeBDD.put(fid, emfbdd.get(ldte));
				}
			}
		}
	}

	public boolean compatible(VarContext vc) {
    // Contexts with the same root share handlers, elements and indices, which is what lets adj
    // move expressions between them by rewrapping alone.
    if (this.vcroot == vc.vcroot)
    {
      return true;
    } else
    {
      return false;
    }
  }
	/**
	 * extracts the variables from a given Expr and returns them
	 * @param c the Expr
	 */
	public Collection<Expr> getEMFVariables(Expr c) {
		// For a BDD expression, each support index is resolved to its element through the whole
		// tree and wrapped as an EMF reference in this context; other expressions report their own
		// variables.
		if (c instanceof BDDExpr) {
			Collection<Integer> varids = BDDExprHandler.getVariables(((BDDExpr) c).bdd);
			Collection<Expr> emfvars = new ArrayList<Expr>();
			for (Integer indx : varids) {
				emfvars.add(new EMFExpr(
						EMFExprHandler.varReference((Variable) this.getDTE(indx)),this));
			}
			return emfvars;
		} else {
			return c.getVariables();
		}
	}
}
