package pelmerel.dfinder.bip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.DModel;

public class RMFPAnalysis extends Analysis {


  private Expr invariant = null;

  private Expr statevars = null;

  protected Expr initial = null;

  private Expr transrel = null;

  // maximal number of BDD nodes allowed for a single onionring
  private int sizelimit = 1000000;

  private Config cf = Config.getConfig();
  Map<Integer, Expr> foundinit = new HashMap<Integer, Expr>();

  public RMFPAnalysis(DModel model) {
    super(model);
    // Only Boolean models are accepted; the process exits before any abstraction is built.
    if(model.hasIntVariables()) {
      cf.warn("model contains integer variables - predicate abstraction " +
	      "neccessary.  Use "+ RMFPAnalysisWithSomeSplitting.class.getSimpleName() +" instead");
      System.exit(1);
    }
    model.makeAbstractions();

    initial = model.getInitial();

    try {
      sizelimit = Config.getConfig().getInt("sizelimit");
    } catch( Exception e) {
      // derive the limit from the initial BDD node table size
      sizelimit = Config.getConfig().getInt("bdd.initialnodenum")/50;
      if (sizelimit > 300000) {
	sizelimit = 300000;
      }
    }
  }

  @Override
  public List<List<Expr>> getReachWitness(Expr destination, int limit) {
    cf.startTimer("CEX generation", true);
    if (destination instanceof EMFExpr)
      destination = new BDDExpr(destination);

    if (invariant == null) {
      if(cf.getBool("no_invar")) {
        cf.outputnl("perform standard modelchecking without invar - enable oneshot");
        // Without an invariant the search is not strengthened, so only one round of
        // counterexamples is produced.
        cf.setString("oneshot", "true");
        invariant = destination.getTrue();
      } else {
        invariant = model.getInvariant();
      }
    }
    if (transrel == null)
      transrel = model.getTransrel();

    if(cf.getBool("mk_inductive_invariant"))
      mkInvarInductive();


    if (cf.getBool("restrict_transrel")) {
      if (cf.debug())
	System.err.println("pre restrict transrel:  "+
                         ((BDDExpr) transrel).nodeCount());
      // Transitions are kept only if both the source and the primed target satisfy the invariant.
      transrel = transrel.and(invariant).and(invariant.prime());
      if (cf.debug())
	System.err.println("post restrict transrel: "+
                         ((BDDExpr) transrel).nodeCount());
    }

    if (cf.getBool("simplify_transrel")) {
      Config.getConfig().debug("pre simplify transrel:  "+
			       ((BDDExpr) transrel).nodeCount());
      ((BDDExpr)transrel).simplify(invariant.or(invariant.prime()));
      Config.getConfig().debug("post simplify transrel: "+
                               ((BDDExpr) transrel).nodeCount());
    }

    if (!cf.getBool("print_DL") ) ((BDDExpr)transrel).onlyTrans();

    // The conjunction of all state variables is built once; getOneSolution uses it to pick single
    // states.
    if (statevars == null) {
      List<Expr> statelist = model.stateVars();
      statevars = BDDExpr.getTrue(model.getVC());
      for (Expr exp :statelist) {
        statevars = statevars.and(exp);
      }
    }

    // Only bad states inside the invariant are searched backward.
    Expr reachsuspects = destination.and(invariant);


    List<List<Expr>> cex = isReachPrePostExact(reachsuspects);

    cf.stopTimer();
    return cex;
  }

  /**
   * Backward reachability from the bad states to the initial states. Spurious
   * bad states found by single step refinement are used to strengthen the invariant.
   *
   * @param bad a <code>Expr</code> value
   * @return a <code>List<List<Expr>></code> value
   */
  private List<List<Expr>> isReachPrePostExact(Expr bad) {
    List<List<Expr>> result = new ArrayList<List<Expr>>();

    List<Expr> onionrings = new ArrayList<Expr>();

    //add target
    onionrings.add(bad);
    while(result.size() < Config.getConfig().getInt("limit")) {

      cf.startTimer("backward analysis", true);
      // try to reach initial
      computePre(onionrings, foundinit);
      cf.stopTimer();

      // initial states are reachable
      if(!foundinit.isEmpty()) {

	List<List<Expr>> cexlist = extractCEX(onionrings, foundinit);

        for(List<Expr> cex :cexlist) {
	  // Bad states already covered by a counterexample are dropped, so the restarted search can
	  // only find new ones.
	  bad = bad.and(cex.get(cex.size()-1).getTarget().unprime().not());
        }

        result.addAll(cexlist);
	//restart the backward search from the remaining bad states
	onionrings.clear();
	onionrings.add(bad);

        if(cf.getBool("oneshot") || (result.size() >= cf.getInt("limit")))
          break;
      } else if( onionrings.get(onionrings.size()-1).load().isFalse() ) {
        Config.getConfig().debug("NO INIT AND BACKWARD MAIN LOOP FIXEDPOINT " +
                                 "REACHED!");
        System.out.println("NO POTENTIA DEADLOCK REACHABLE!");
        break;
      } else {
        Expr invarupdate = invariant.getFalse();
	//fixedpoint without initial node found create single step CEXes
	System.err.println("FIXEDPOINT COULD NOT BE REACHED! - refine by "+
                          "single step computation");
	Expr onebad = null;
	// At most 20 single-state probes per refinement round; the loop stops early once bad has no
	// state left.
	for(int i=0;i < 20; i++) {
	  List<Expr> secondtrace = new ArrayList<Expr>();
	  onebad = bad.load().getOneSolution(statevars);
	  if (onebad.isFalse())
	    break;
	  secondtrace.add(onebad);
	  this.computePre(secondtrace, foundinit);
	  //if we find an initial states
	  if(foundinit.isEmpty() != true) {
	    cf.progressMsg("found initial state - generate CEX and restart");
	    result.addAll(this.extractCEX(secondtrace, foundinit));
	    //move one bad out of the focus
	    if (cf.getBool("oneshot") || result.size() >= cf.getInt("limit"))
	      return result;
	    else {
	      onionrings.clear();
	      // This probed state now has a trace, so it is excluded and the backward search restarts
	      // from the remaining bad states.
	      bad = bad.and(onebad.not());
	      onionrings.add(bad);
	      break;
	    }
	  } else {
	    // A false last ring means this single state's backward closure never meets initial, so
	    // every ring of its trace is spurious and goes into invarupdate.
	    if (secondtrace.get(secondtrace.size()-1).isFalse()) {
	      bad = bad.and(onebad.not());
	      cf.progressMsg("found a false positive generate invarupdate");
	      for(int j=0; j < secondtrace.size() ; j++) {
                secondtrace.get(j).load();
	        invarupdate = invarupdate.or(secondtrace.get(j));
	      }
	    } else {
	      // Otherwise the search stopped on the node limit, so the limit grows by 20000 for later
	      // searches.
	      System.err.println("E\nR\nR\nO\nR\ncannot even compute the "+
                               "pre for single state...");
	      sizelimit += 20000;
	      System.err.println("increase allowed number of nodes to "+
                               sizelimit);
	    }
	  }
	}
        int precount  = 0, postcount = 0;
        // invarupdate held the spurious states; its complement now strengthens the invariant and
        // shrinks the rings saved so far.
        invarupdate = invarupdate.not();
        for (int j=0; j <onionrings.size(); j++) {
          onionrings.get(j).load();
          precount += ((BDDExpr)onionrings.get(j)).nodeCount();
          onionrings.set(j, onionrings.get(j).and(invarupdate));
          postcount += ((BDDExpr)onionrings.get(j)).nodeCount();
          onionrings.get(j).save("onionring");
        }
        int savednodes = precount- postcount;
        // After strengthening, the restricted transition relation is rebuilt so it matches the new
        // invariant.
        invariant = invariant.and(invarupdate);
        if (cf.getBool("restrict_transrel"))
          transrel = transrel.and(invariant).and(invariant.prime());
        System.err.println("simplification from spurious cex saved "+
                           savednodes+" bddnodes");
      }
    }
    return result;
  }


  /*
   * compute pre image
   * orings:      list of states we pass through
   * reachedinit: a map of states that where found to be initial states
   */
  private void computePre(List<Expr> orings, Map<Integer, Expr> reachedinit) {
    computePreShortest(orings, reachedinit);
  }


  /*
   * compute the predecessor states and try greedy to find the shortest path to initial
   */
  private void computePreShortest(List<Expr> orings, Map<Integer, Expr> reachedinit) {
    Expr target = orings.get(orings.size()-1);
    //init next;
    Expr next = target, tmp, buf;
    int count = orings.size()-1;
    //iterate until no new predecessors are found (fixedpoint)
    while(!next.load().isFalse()) {
      //make sure we don't exceed the sizelimit
      cf.startTimer("bw.nc", false);
      // Returning here leaves the last ring non-false and foundinit empty, which
      // isReachPrePostExact treats as an unreached fixpoint and answers with single-state
      // refinement.
      if (((BDDExpr)next).nodeCount () > sizelimit) {
	System.err.println("node has " +
	                   ((BDDExpr) next).nodeCount()+
			   " nodes - stop");
	cf.stopTimer();
	return;
      }
      cf.stopTimer();

      //check if targets hit the initial state
      cf.startTimer("bw.isinit", false);
      if (!(tmp = next.and(initial)).isFalse()) {
        System.out.print("*");
	//this state is our initial state
	reachedinit.put(new Integer(count-1), tmp);
	cf.stopTimer();
	return;
      } else
        System.out.print(".");
      cf.stopTimer();

      cf.startTimer("bw.next", false);
      if (cf.getBool("nomonotarget")) {
        //compute the plain preimage
        next = transrel.pre(next);
        //remove states that where already reached
        for(Expr ex: orings) {
          next = next.and(ex.load().not());
          ((BDDExpr)ex).save();
        }
      } else {
	//full incremental
        buf = next;
        cf.startTimer("bw.actualnext", false);
        next = ((BDDExpr) transrel).pre(next);
        cf.stopTimer();
        // save current target for later use
        cf.startTimer("bw.save", false);
        buf.save("onionring");
        cf.stopTimer();
	cf.startTimer("bw.restrict to invar", false);
	next.andWithPreserveParamenter(invariant);
	cf.stopTimer();
	cf.startTimer("bw.adjust target", false);
	// This keeps only predecessors not yet in the accumulated target, so next becomes false
	// exactly at the fixpoint and the while loop ends.
	next.andWith(target.load().not());
	//adjust target
	target = target.or(next);
	cf.stopTimer();
      }
      cf.stopTimer();
      cf.startTimer("bw.listadd", false);
      if(cf.getBool("smallor")) {
	((BDDExpr)next).simplify(invariant);
	orings.add(next);
      } else
	orings.add(next);
      cf.stopTimer();
      count ++;
    }
  }

  /**
   * create a counter example leading from an initial state to the states in the onionrings
   *
   * @param orings a <code>List<Expr></code> value of onionrings
   * @param reachedinit a <code>Map</code> from reachbility depth to initial state
   * @return a <code>List<List<Expr>></code> all counter examples
   */
  private List<List<Expr>> extractCEX(List<Expr> orings, Map<Integer, Expr> reachedinit) {
    List<List<Expr>> result = new ArrayList<List<Expr>>();
    for(Integer i: reachedinit.keySet()) {
      cf.debug("create CEX");
      Expr init = reachedinit.remove(i);
      List<Expr> fan = createDLFAN(orings, init.load(), i.intValue());
      Collections.reverse(fan);
      //the last element is our deadlock or false_posive
      Expr reachedbad = fan.remove(0);
      Expr onebad = null;
      // Every distinct bad state reached gets its own trace, stopping as soon as the result holds
      // "limit" traces.
      while(!(onebad = reachedbad.getOneSolution(statevars)).isFalse()) {
        // add result
        List<Expr> ctrace = createBWTrace(fan, onebad, fan.size()-1);
	Collections.reverse(ctrace);
        result.add(ctrace);
	//remove the bad found state from reachedbad and try again
        reachedbad = reachedbad.and(onebad.not());
        if(result.size() < Config.getConfig().getInt("limit"))
          continue;
        else
          return result;
      }
      System.out.print("*");
    }
    return result;
  }

  /**
   * the method computes the complete CEX cex[0] is initial state and cex[i].unprime = cex[i+1]
   *
   * @param onionrings a <code>List<Expr></code> all onionringes starting with the initial state
   * @param startstate a <code>Expr</code> value
   * @return a <code>List<Expr></code> value
   */
  private List<Expr> createBWTrace(List<Expr> onionrings, Expr startstate, int endring) {
    cf.startTimer("createCEX", true);
    Expr next = startstate;
    List<Expr> cex = new ArrayList<Expr>();
    if(endring == -1) {
      //state is initial
      cex.add(next);
      cf.stopTimer();
      return cex;
    }

    for(int i=0; i<=endring;i++) {
      //compute next step  pre
      Expr step = onionrings.get(i);
      step.load();
      //get the state transition a state from the previous onioring and me
      Expr trans = transrel.and(next.prime()).and(step).getSolution();
      cex.add(trans);
      //fix next i.e. target is last state of pre
      next = trans.getStart().getOneSolution(statevars);
    }
    cf.stopTimer();
    return cex;
  }

  /**
   * the method computes a list where e0: &#92;  exist &#124; a0    e1: &#92;  exist &#124; a1 ...
   *
   * @param onionrings a <code>List<Expr></code> value
   * @param initial a <code>Expr</code> value
   * @param startring an <code>int</code> value of the pre that reached init
   * @return a <code>List<Expr></code> value
   */
  private List<Expr> createDLFAN(List<Expr> onionrings, Expr initial,
                                 int startring) {
    cf.startTimer("createFAN", true);
    Expr next = initial;
    List<Expr> cex = new ArrayList<Expr>();


    //add the initial state in unprimed form to the list
    cex.add(next);
    for(int i=startring; i >= 0; i--) {
      Expr step = onionrings.get(i);
      step.load();
      // This is the forward image of the current states restricted to ring i, unprimed so that it
      // can be conjoined with the next ring.
      next = transrel.and(next).and(step.prime()).getTarget().unprime();
      cex.add(next);
    }
    cf.stopTimer();
    return cex;
  }

  private void mkInvarInductive() {
    cf.startTimer("making invariant inductive", true);

    Expr oldinvar = invariant.getFalse();

    // oldinvar starts false, so the loop runs at least once unless the invariant is already false.
    // Each pass drops states that have a successor outside the invariant, until nothing changes.
    while(!oldinvar.equals(invariant)) {
      oldinvar = invariant;
      Expr indviolators = transrel.and(invariant)
	.and(invariant.not().prime());
      indviolators = indviolators.getStart();
      //make invar inductive
      invariant = invariant.and(indviolators.not());

      if(cf.getBool("debug")) {
	System.out.println("invar is still the same? " +
                           invariant.equals(oldinvar));

      }
    } //while

    cf.stopTimer();
  }

  /**
   * Each solution is removed from exp before the next query, so the states are distinct and the
   * loop ends when exp is false.
   */
  private List<Expr> enumerateStates(Expr exp) {
    List<Expr> retlist = new ArrayList<Expr>();
    Expr onesolution;
    while(!(onesolution = exp.getOneSolution(statevars)).isFalse()) {
      retlist.add(onesolution);
      exp = exp.and(onesolution.not());
    }
    return retlist;
  }

  public void prettyPrintWitness(List<List<Expr>> cex) {
    int count = 1;
    for(List<Expr> path: cex) {
      cf.outputnl("------------------------- Counterexample #"+count+
		  " --------------------------------");
      for(Expr trans :path) {
	// Each entry is a transition; its target is printed unprimed so it reads as the next state.
	cf.outputnl("from: "+ trans.getStart().pospP());
	cf.outputnl("with: "+ trans.getNonstate().pospP());
	cf.outputnl("  to: "+trans.getTarget().unprime().pospP());
      }
      cf.outputnl("----------------------------------------------------------------------------\n");
      count++;
    }
  }
}
