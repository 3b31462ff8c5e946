/*
 * Wraps a JavaBDD decision diagram together with its VarContext and implements the Expr operations
 * on it: boolean connectives, quantification, projection, substitution and solution enumeration.
 * Most operations take a copy of the other operand through toBDD, which returns bdd.id(), compute
 * a new BDD, free the temporaries through the context's BDDExprHandler, and wrap the result in a
 * new BDDExpr. The in-place variants (andWith, existWith, replaceWith, posMapping and others)
 * replace this object's bdd instead. save writes the BDD to a temporary file and nulls bdd, load
 * reads it back, and free or finalize release both the BDD and the file while a static counter
 * tracks live instances. Renaming methods borrow the handler's BDDPairing and reset it to identity
 * afterwards.
 */
package pelmerel.dfinder.bip2.Expr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;

public class BDDExpr implements Expr {
	/**
	 * The wrapped diagram; null after save or free, or after andWith has consumed this object as
	 * its other operand.
	 */
	BDD bdd;
	/**
	 * Temporary file holding this BDD, set by save; every in-place change resets it to null so
	 * that save() writes the file again instead of trusting stale content.
	 */
	String filename = null;
	VarContext vc;
	/**
	 * Instances constructed but not yet freed or finalized; updated only under the class lock.
	 */
	static int count = 0;
	/**
	 * Makes free and finalize act at most once, so the counter is decremented once and the file
	 * deleted once.
	 */
	boolean alive = true;
	
	/**
	 * Takes its own copy of the expression's BDD, so the source expression stays usable and must
	 * still be freed by its owner.
	 */
	public BDDExpr(Expr expr) {
		synchronized (BDDExpr.class) { count++; }
		vc = expr.getVC();
		bdd = expr.toBDD();
	}
	
	/**
	 * Takes ownership of the given BDD without copying it; callers pass freshly computed BDDs.
	 */
	public BDDExpr(BDD bdd,VarContext vc) {
		synchronized (BDDExpr.class) { count++; }
		this.vc = vc;
		this.bdd = bdd;
	}

	/**
	 * An expression whose conversion throws NullPointerException is kept in EMF form instead.
	 */
	public static Expr saveToBDD(Expr expr) {
		try {
			return new BDDExpr(expr.toBDD(), expr.getVC());
		} catch (NullPointerException e) {
			return new EMFExpr(expr);
		}		
	}

	/**
	 * id gives an independent reference, so the copy and the original can each be freed on their
	 * own.
	 */
	public Expr copy() {
		return new BDDExpr(bdd.id(), vc);
	}
	
	public VarContext getVC() {
		return vc;
	}
	
	//You are responsible to free after the result is not needed
	public Set<Set<Expr>> getMinimalSetSolutions() {
		Set<Set<Expr>> listOfSolutions = new HashSet<Set<Expr>>();
		BDD bdd = this.toBDD();
		BDDExprHandler handler = this.getVC().getBH();
		
		// Compute the minimal positive solutions
		Set<Set<BDD>> bddSolutions = handler.fastGetMinimalPositiveSolutions(bdd);
		handler.free(bdd);
		
		// Converting BDD solutions into Expr solutions
		for(Set<BDD> s : bddSolutions) {
			Set<Expr> solutions = new HashSet<Expr>();
			for(BDD b : s) {
				BDDExpr bddExpr = new BDDExpr(b, this.getVC());
				solutions.add(bddExpr);
			}
			listOfSolutions.add(solutions);
		}
		return listOfSolutions;
	}
	
	/**
	 * Returns a new reference that the caller must free.
	 */
	public BDD toBDD() {
		return bdd.id();
	}
	
	public Expression toEMF() {
		return vc.getBH().bddToExpr(bdd, vc);
	}
	
	/**
	 * Returns the index of the BDD's top variable, which identifies the variable when the BDD is a
	 * single positive literal.
	 */
	public Integer toInt() {
		return bdd.var();
	}

	/**
	 * A BDDExpr operand is used directly with no copy; any other Expr is converted to a temporary
	 * BDD that is freed afterwards. Neither operand changes.
	 */
	public Expr and(Expr other) {
		// Incompatible contexts are reported as a NullPointerException carrying both context
		// names.
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
					               +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
					               " not compatible");
		Expr result;
		if( other instanceof BDDExpr )
			result = new BDDExpr(bdd.and(((BDDExpr)other).bdd),vc);
		else {
			BDD tmp = other.toBDD();
			result = new BDDExpr(bdd.and(tmp),vc);
			vc.getBH().free(tmp);
		}
		return result;
	}
	
	/**
	 * Consumes other: JavaBDD's andWith releases its argument, so a BDDExpr operand has its bdd
	 * nulled, and any other operand is freed after its copy is used. other must not be used
	 * afterwards.
	 */
	public void andWith(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
   		               +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
   		               " not compatible");
		this.filename=null;
		if( other instanceof BDDExpr ) {
			this.bdd.andWith(((BDDExpr)other).bdd);
			((BDDExpr)other).filename = null;
			((BDDExpr)other).bdd = null;
		} else {
			this.bdd.andWith(other.toBDD());
			other.free();
		}
	}
	
	/**
	 * Conjoins only a copy of other, so other stays valid and remains owned by the caller.
	 */
	public void andWithPreserveParamenter(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
  		               +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
  		               " not compatible");
		this.filename = null;				
		this.bdd.andWith(other.toBDD());
	}
	
	public Expr or(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
   		               +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
   		               " not compatible");
		Expr result;
		if( other instanceof BDDExpr )
			result = new BDDExpr(bdd.or(((BDDExpr)other).bdd),vc);
		else {
			BDD otherCopy = other.toBDD();
			result = new BDDExpr(bdd.or(otherCopy),vc);
			vc.getBH().free(otherCopy);
		}
		return result;
	}
	
	/**
	 * Builds (a∧b) ∨ ¬(a∨b), the equivalence a ↔ b; for a=true, b=false: a∧b is false, a∨b is true
	 * so its negation is false, giving false. Each intermediate is freed right after its last use.
	 */
	public Expr equal(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
   		               +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
   		               " not compatible");
		BDD tmp = other.toBDD();
		BDD tmp2 = bdd.or(tmp);
		BDD tmp3 = bdd.and(tmp);
		vc.getBH().free(tmp);
		tmp = tmp2.not();
		vc.getBH().free(tmp2);
		tmp2 = tmp3.or(tmp);
		vc.getBH().free(tmp3);
		vc.getBH().free(tmp);
		return new BDDExpr(tmp2,vc);
	}

	public String toStringrep() {
		return vc.getEH().toStringrep(this.toEMF(),vc);
	}

	/**
	 * Quantifies out the variables of vc.pprimedBDD(), then renames variables simultaneously
	 * through the getBDDprime map using veccompose.
	 */
	public Expr prime() {
		Map<Integer,Integer> primemap = vc.getBDDprime();
		int[] indices = new int[primemap.size()];
		int[] newindx = new int[primemap.size()];
		int index = 0;
		// indices[i] and newindx[i] are filled together in the map's iteration order, so each pair
		// stays aligned whatever that order is.
		for( Integer key: primemap.keySet() ) {
			indices[index] = key;
			newindx[index] = primemap.get(key);
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, newindx);
		BDD pprimed = vc.pprimedBDD();
		BDD nopprimed = this.bdd.exist(pprimed.toVarSet());
		BDD result = nopprimed.veccompose(pair);
		vc.getBH().free(pprimed);
		vc.getBH().free(nopprimed);
		// The pairing is shared through getPair, so it is reset to identity before the next method
		// borrows it.
		pair.set(indices, indices);
		return new BDDExpr(result,vc);
	}
	
	/**
	 * Quantifies out the start variables, then renames variables through the getBDDunprime map,
	 * the counterpart of prime.
	 */
	public Expr unprime() {
		Map<Integer,Integer> primemap = vc.getBDDunprime();
		int[] indices = new int[primemap.size()];
		int[] newindx = new int[primemap.size()];
		int index = 0;
		for( Integer key: primemap.keySet() ) {
			indices[index] = key;
			newindx[index] = primemap.get(key);
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, newindx);
		
		BDDVarSet start = vc.startBDDVarSet();
		BDD nostart = this.bdd.exist(start);
		BDD result = nostart.veccompose(pair);
		start.free();
		vc.getBH().free(nostart);
		pair.set(indices, indices);
		return new BDDExpr(result,vc);
	}
	
	/**
	 * Keeps only the variables in newvc.localBDD() and attaches the result to newvc rather than to
	 * this context.
	 */
	public Expr project(VarContext newvc) {
		if( !vc.compatible(newvc) )
			throw new NullPointerException(vc.getName()+"  VC "+this.vc+ " and "+newvc.getName()+"  "+newvc+
			               " not compatible");

		BDDVarSet locbdd = newvc.localBDD();
		BDD result = vc.getBH().retain(this.bdd, locbdd);
		locbdd.free();
		return new BDDExpr(result,newvc);
	}
	
	/**
	 * Keeps only the start variables, using the handler's retain on this BDD.
	 */
	public Expr getStart() {
		Collection<Integer> start = vc.startIDs();
		BDD result = vc.getBH().retain(this.bdd, start);
		return new BDDExpr(result,vc);
	}
	
	public Expr getTarget() {
		Collection<Integer> target = vc.primedIDs();
		BDD result = vc.getBH().retain(this.bdd, target);
		return new BDDExpr(result,vc);
	}

	public Expr getNonstate() {
		Collection<Integer> nonst = vc.nonstateIDs();
		BDD result = vc.getBH().retain(this.bdd, nonst);
		return new BDDExpr(result,vc);
	}
	
	/**
	 * Keeps only the variables in other's support; other must be a BDDExpr because of the cast.
	 */
	public Expr reduceTo(Expr other) {
		BDDVarSet support = ((BDDExpr)other).bdd.support();
		BDD result = vc.getBH().retain(this.bdd, support);
		support.free();
		return new BDDExpr(result,vc);			
	}

	/**
	 * other serves only as a variable set: every variable in its support is quantified out, so for
	 * other = x∧y both x and y are removed.
	 */
	public Expr exist(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
	                  +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
	   		          " not compatible");
		Expr result;
		if( other instanceof BDDExpr) {
			BDDVarSet varset = ((BDDExpr)other).bdd.support();
			result =  new BDDExpr(bdd.exist(varset),vc);
			varset.free();
		} else {
			BDD otherCopy = other.toBDD();		
			BDDVarSet varset = otherCopy.support();
			result =  new BDDExpr(bdd.exist(varset),vc);
			vc.getBH().free(otherCopy);
			varset.free();
		}
		return result;
	}

	/**
	 * Consumes other; the old BDD is held in tmp because exist returns a new BDD, and it is freed
	 * only after the replacement exists.
	 */
	public void existWith(Expr other) {
		this.filename = null;
		BDD tmp = this.bdd;
		BDDVarSet varset = ((BDDExpr)other).bdd.support();
		this.bdd = this.bdd.exist(varset);
		other.free();
		varset.free();
		vc.getBH().free(tmp);
	}
	
	// Leave only transitions:
	public void onlyTrans() {
		this.filename = null;								
		BDDVarSet nonst = vc.nonstateBDDVarSet();
		BDD tmp = this.bdd;
		this.bdd = this.bdd.exist(nonst);
		vc.getBH().free(tmp);
		nonst.free();
	}

	public Expr getSolution() {
		return new BDDExpr(bdd.satOne(),vc);		
	}
	
	/**
	 * Returns the first assignment the iterator yields over the support of the given expression; a
	 * false BDD yields a copy of false.
	 */
	public Expr getOneSolution(Expr support) {
		if( !bdd.isZero() ) {
			BDD supBdd = support.toBDD();
			BDDVarSet supVars = supBdd.support();
			vc.getBH().free(supBdd);
			BDD.BDDIterator biter = bdd.iterator( supVars );
			BDD sol = (BDD)biter.next();
			supVars.free();
			return new BDDExpr(sol,vc);
		} else return new BDDExpr(bdd.id(),vc);
	}

	public List<Expr> getSolutions(int number) {		
		throw new UnsupportedOperationException("getSolutions for BDDs not implemented yet - check getSolution");
	}

	public List<Expr> getSolutions() {
		throw new UnsupportedOperationException("getSolutions for BDDs not implemented yet - check getSolution");
	}

	/**
	 * Enumerates every satisfying assignment over the BDD's own support; for x∨y this yields the
	 * three minterms x∧y, x∧¬y and ¬x∧y.
	 */
	public List<Expr> splitDisjunction() {
		List<Expr> result = new ArrayList<Expr>();
		BDD.BDDIterator biter = bdd.iterator(bdd.support());
		while( biter.hasNext() )
			result.add(new BDDExpr((BDD)biter.next(),vc));
		return result;
	}

	/**
	 * True has no literals, so it yields an empty list.
	 */
	public List<Expr> splitConjunction() {
		List<Expr> result = new ArrayList<Expr>();
		if( bdd.isOne() )
			return result;
		for( BDD nbdd: vc.getBH().getLiterals(bdd,vc) ) {
			result.add(new BDDExpr(nbdd,vc));
		}
		return result;
	}
	

	public boolean isSat() {
		return !bdd.isZero();
	}

	public Expr ignoreInt() {
		return new BDDExpr(bdd.id(),vc);
	}

	public boolean isFalse() {
		return bdd.isZero();
	}

	public boolean isTrue() {
		return bdd.isOne();
	}

	public Expr not() {
		return new BDDExpr(bdd.not(),vc);
	}

	/**
	 * Chooses the rendering by size: under 500 nodes through the EMF pretty printer, under 1000 as
	 * raw BDD text, otherwise only the node count. A saved BDD prints its file name.
	 */
	public String pP() {
		if (bdd == null) {
			return ("Saved to file "+filename);
		}
		int nodenum = bdd.nodeCount();
		if( nodenum < 500 )
			return vc.getEH().pP(this.toEMF(),vc);
		else if( nodenum < 1000 )
			return bdd.toString();
		else return ("BDD too big to print ("+nodenum+" nodes)");
	}

	/**
	 * Builds the implication this → other, freeing a converted copy of other afterwards.
	 */
	@Override
	public Expr impl(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
	                  +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
	   		          " not compatible");
		Expr result;
		if( other instanceof BDDExpr ) 
			result =  new BDDExpr(bdd.imp(((BDDExpr)other).bdd),vc);
		else {
			BDD otherCopy = other.toBDD();
			result =  new BDDExpr(bdd.imp(otherCopy),vc);
			vc.getBH().free(otherCopy);
		}
		return result;
	}

	/**
	 * When other's bdd is null, equality rests on whether the two filename references are
	 * identical. A non-BDDExpr is cast to EMFExpr and converted; if conversion fails, the result
	 * is false.
	 */
	@Override
	public boolean equals(Object other) {
		if( !(other instanceof Expr) ) return false;
		
		if( other instanceof BDDExpr ) {
			if( ((BDDExpr)other).bdd == null ) {
				if( this.filename == ((BDDExpr)other).filename )
					return true;
				else return false;
			}
			return this.bdd.equals(((BDDExpr)other).bdd);
		} else {
			Expr otherBdd = ((EMFExpr)other).saveToBddExpr();
			if( !(otherBdd instanceof BDDExpr) )
				return false;
			return this.bdd.equals(((BDDExpr)otherBdd).bdd);
		}
	}
	
	/**
	 * Matches equals: the BDD's hash while loaded, otherwise the file name's hash.
	 */
	public int hashCode() {
		if( bdd != null )
			return bdd.hashCode();
		return filename.hashCode();
	}

	public String pospP() {
		return vc.getBH().bddPosToString(bdd,vc);
	}
	
	public static Expr getVariable(String name, VarContext vc) {
		BDD bdd = vc.getBDD(name);
		if( bdd == null )
			throw new NullPointerException("BDD for "+name+" not found in VC "+vc.getName());
		return new BDDExpr(bdd,vc);		
	}
	
	public Collection<Expr> getVariables() {
		List<Expr> result = new ArrayList<Expr>();
		Collection<Integer> allbdds = BDDExprHandler.getVariables(bdd);
		for(Integer var: allbdds )
			result.add(new BDDExpr( vc.getBH().ithVar(var), vc ));
		return result;
	}
	
	public static Expr getTrue(VarContext vc) {
		return new BDDExpr(vc.getBH().getFactory().one(),vc);
	}

	public static Expr getFalse(VarContext vc) {
		return new BDDExpr(vc.getBH().getFactory().zero(),vc);
	}
	
	public Expr getFalse() {
		return new BDDExpr(vc.getBH().getFactory().zero(),vc);
	}

	public Expr getTrue() {
		return new BDDExpr(vc.getBH().getFactory().one(),vc);
	}
	
	public List<Integer> getVarIDs() {
		return BDDExprHandler.getVariables(bdd);
	}

	/**
	 * Replaces every support variable by its negation and negates the result, giving ¬f(¬x); for f
	 * = x∧y this yields x∨y.
	 */
	public Expr dual() {
		Collection<Integer> allbdds = BDDExprHandler.getVariables(bdd);
		int[] indices = new int[allbdds.size()];
		BDD[] bdds = new BDD[allbdds.size()];
		int index = 0;
		for( Integer what: allbdds ) {
			indices[index] = what;
			BDD tmp = vc.getBH().ithVar(what);
			bdds[index] = tmp.not();
			vc.getBH().free(tmp);
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, bdds);
		BDD r1 = this.bdd.veccompose(pair);
		BDD result = r1.not();
		vc.getBH().free(r1);
		for(BDD cbdd: bdds)
			vc.getBH().free(cbdd);
		pair.set(indices, indices);
		return new BDDExpr(result,vc);	
	}
	
	/**
	 * Computes JavaBDD's constrain of this BDD by other, freeing a converted copy of other
	 * afterwards.
	 */
	public Expr cofactor(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
	                  +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
	   		          " not compatible");
		Expr result;
		if( other instanceof BDDExpr )
			result = new BDDExpr(bdd.constrain(((BDDExpr)other).bdd),vc);
		else {
			BDD otherCopy = other.toBDD();
			result = new BDDExpr(bdd.constrain(otherCopy),vc);
			vc.getBH().free(otherCopy);
		}
		return result;
	}

	/**
	 * For each support variable v, sets f to f ∨ f[v:=0], making f upward closed in v. For f =
	 * x∧¬y: step x leaves f unchanged, and step y gives x∧¬y ∨ x = x.
	 */
	public void posMapping() {
		
		this.filename = null;
		Collection<Integer> supp = BDDExprHandler.getVariables(bdd);
		for(int i: supp) {
			BDD var = vc.getBH().ithVar(i);
			BDD buf = bdd.id();
			bdd.restrictWith(var.not());
			bdd.orWith(buf);
			vc.getBH().free(var);
		}
	}

	/**
	 * Same step as above, but with other as the restriction: f becomes f ∨ f restricted by other.
	 */
	public void posMapping(Expr other) {
		if( !vc.compatible(other.getVC()) )
			throw new NullPointerException(other+"\n"+getVC().getName()
                   +"  VC "+this.vc+ " and "+other.getVC().getName()+"  "+other.getVC()+
                   " not compatible");
		this.filename = null;
		BDD otherCopy = other.toBDD();
		BDD buf = bdd.id();
		bdd.restrictWith(otherCopy);
		bdd.orWith(buf);
	}	
	

	public Expr gt(Expr arg) {
		throw new UnsupportedOperationException("gt not implemented for BDDs - use EMF instead!");
	}

	/**
	 * Each key must be a single variable whose index is taken by var(); veccompose substitutes all
	 * values simultaneously, and the temporary value copies are freed afterwards.
	 */
	@Override
	public Expr replace(Map<Expr, Expr> replacements) {
		int[] indices = new int[replacements.keySet().size()];
		BDD[] bdds = new BDD[replacements.keySet().size()];
		int index = 0;
		for( Expr what: replacements.keySet() ) {
			BDD tmp = what.toBDD();
			indices[index] = tmp.var();
			vc.getBH().free(tmp);
			bdds[index] = replacements.get(what).toBDD();
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, bdds);
		BDD result = bdd.veccompose(pair);
		for(BDD cbdd: bdds)
			vc.getBH().free(cbdd);
		pair.set(indices, indices);
		return new BDDExpr(result,vc);
	}

	/**
	 * Uses the operands' own BDDs without copies and frees the value BDDs at the end, so the
	 * replacement expressions are consumed. Returns true only when the substitution changed the
	 * BDD.
	 */
	public boolean replaceWith(Map<Expr, Expr> replacements) {
		int[] indices = new int[replacements.keySet().size()];
		BDD[] bdds = new BDD[replacements.keySet().size()];
		int index = 0;
		this.filename = null;
		for( Expr what: replacements.keySet() ) {
			BDD tmp = ((BDDExpr)what).bdd;
			indices[index] = tmp.var();
			bdds[index] = ((BDDExpr)replacements.get(what)).bdd;
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, bdds);
		BDD result = bdd.veccompose(pair);
		pair.set(indices, indices);
		boolean sameresult = result.equals(this.bdd);
		vc.getBH().free(this.bdd);
		this.bdd = result;
		for(BDD cbdd: bdds)
			vc.getBH().free(cbdd);
		return !sameresult;
	}
	
	/**
	 * Keys are sorted before filling the arrays, so the pairing gets indices in ascending order.
	 */
	public Expr replaceIDs(Map<Integer, Integer> replacements) {
		int[] indices = new int[replacements.keySet().size()];
		int[] newindex = new int[replacements.keySet().size()];
		List<Integer> origindex = new ArrayList<Integer>(replacements.keySet());
		Collections.sort(origindex);
		int index = 0;
		for( Integer orig: origindex ) {
			indices[index] = orig;
			newindex[index] = replacements.get(orig);
			index++;
		}
		BDDPairing pair = vc.getBH().getPair();
		pair.set(indices, newindex);
		BDD result = bdd.veccompose(pair);
		pair.set(indices, indices);
		return new BDDExpr(result,vc);
	}

	/**
	 * compose substitutes by for the variable index of what; by and what are expected to be
	 * single-variable BDDs on the what side.
	 */
	public Expr replace(Expr what, Expr by) {
		if( what instanceof BDDExpr & by instanceof BDDExpr )
			return new BDDExpr(bdd.compose(((BDDExpr)by).bdd, ((BDDExpr)what).bdd.var()),vc);
		
		BDD whatcopy = what.toBDD();
		BDD bycopy = by.toBDD();
		
		Expr result = new BDDExpr(bdd.compose(bycopy, whatcopy.var()) ,vc);
		vc.getBH().free(whatcopy);
		vc.getBH().free(bycopy);
		return result;
	}

	/**
	 * Writes to a new temporary file from Config and then frees the BDD; an I/O failure surfaces
	 * as a NullPointerException.
	 */
	public String save(String namehint) {
		String fn = Config.getConfig().newTmpFile(namehint,"bdd");
		try {
			vc.getBH().getFactory().save(fn,bdd);
		} catch (IOException e) {
			throw new NullPointerException("cannot save bdd to "+fn+": "+e.getMessage());
		}
		vc.getBH().free(bdd);
		bdd = null;
		filename = fn;
		return fn;
	}
	
	/**
	 * A filename that survives means no in-place change happened since the last save, so only the
	 * BDD is dropped; otherwise the BDD is written to a new file.
	 */
	public void save() {
		if( filename!=null ) {
			vc.getBH().free(bdd);
			bdd = null;				
		} else
			filename = save("tmp");
	}
	
	/**
	 * Reads the BDD back from the file, which is kept; a loaded object is returned unchanged.
	 */
	public Expr load() {
		if( bdd!=null )
			return this;					
		try {
			bdd = vc.getBH().getFactory().load(filename);
			return this;
		} catch (IOException e) {
			throw new NullPointerException("cannot load bdd from "+filename+e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "BDD "+this.pP();
	}

	/**
	 * Releases the BDD, deletes any temporary file and decrements the counter once per instance.
	 */
	@Override
	public synchronized void free() {
		if( !this.alive ) return;
		if( bdd != null ) {
			vc.getBH().free(bdd);
			bdd = null;
		}
		if( filename != null ) {
			File file = new File(filename);
			file.delete();
		}
		filename = null;
		synchronized (BDDExpr.class) { count--; }
		this.alive = false;
	}

	/**
	 * The BDD is handed to the handler's free queue rather than freed on the finalizer thread.
	 */
	protected synchronized void finalize() {
		if( !this.alive ) return;
		vc.getBH().enqueueFree(bdd);
		bdd = null;
		if( filename != null ) {
			File file = new File(filename);
			file.delete();
		}
		filename = null;
		synchronized (BDDExpr.class) { count--; }
		this.alive = false;
	}

	public static int getCount() {
		return count;
	}
	
	public Action asAction() {
		return vc.getBH().asAction(bdd, vc);
	}

	/**
	 * Image computation: conjoin with the state, keep the target variables, then rename them back
	 * with unprime. post2 does the same.
	 */
	public Expr post(Expr sstate) {
		return this.and(sstate).getTarget().unprime();
	}

	public Expr post2(Expr sstate) {
		return this.and(sstate).getTarget().unprime();
	}
	
	/**
	 * Preimage: primes the destination states, conjoins, and keeps the start variables.
	 */
	public Expr pre(Expr dstate) {
		return this.and(dstate.prime()).getStart();
	}

	public double pathCount() {
		if( bdd == null )
			return 0;
		return bdd.pathCount();
	}
	
	/**
	 * Counts assignments over the support's variables one by one with an int counter, so the time
	 * grows with the number of solutions.
	 */
	public double countSolutions(Expr support) {
		if( !bdd.isZero() ) {
			BDD supBdd = support.toBDD();
			BDDVarSet supVars = supBdd.support();
			vc.getBH().free(supBdd);
			BDD.BDDIterator biter = bdd.iterator( supVars );
			int count = 0;
			while( biter.hasNext() ) {
				biter.next();
				count++;
			}
			supVars.free();
			return count;				
		} else return 0;
	}

	/**
	 * The simplified BDD replaces the current one only when it has fewer nodes; otherwise it is
	 * freed.
	 */
	public void simplify(Expr intr) {
		BDD buf = bdd.simplify(((BDDExpr)intr).bdd);
		if( buf.nodeCount() < bdd.nodeCount() ) {
			vc.getBH().free(bdd);
			bdd = buf;				
		} else
			vc.getBH().free(buf);				
		filename = null;
	}

	public int nodeCount() {
		if( bdd == null ) return 0;
		return bdd.nodeCount();
	}
	
	public String pPs() {
		return vc.pPs(bdd);
	}

	protected BDD getBdd() {
		return bdd;
	}
	
	public Expr oneOf(List<Expr> support) {
		return BDDExpr.oneOf(support, vc);
	}
	
	/**
	 * Each support expression must be a single variable; its index comes from var(). The sorted
	 * indices are passed to the handler's constantMatrix with 0, while oneOf passes 1.
	 */
	public Expr noneOf(List<Expr> support) {
		List<Integer> varnums = new ArrayList<Integer>();
		for(Expr sup: support) {
			BDD supBdd = sup.toBDD();
			varnums.add(supBdd.var());
			vc.getBH().free(supBdd);
		}
		Collections.sort(varnums);
		return new BDDExpr(vc.getBH().constantMatrix(0, varnums),vc);
	}
	
	public static Expr oneOf(List<Expr> support, VarContext vc) {
		List<Integer> varnums = new ArrayList<Integer>();
		for(Expr sup: support) {
			BDD supBdd = sup.toBDD();
			varnums.add(supBdd.var());
			vc.getBH().free(supBdd);
		}
		Collections.sort(varnums);
		return new BDDExpr(vc.getBH().constantMatrix(1, varnums),vc);
	}
	
}
