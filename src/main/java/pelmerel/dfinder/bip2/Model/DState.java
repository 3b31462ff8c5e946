/*
 * Wraps a metamodel state as a graph node backed by a boolean state variable named after the
 * state, which is created in the shared variable context unless it already exists. The location
 * invariant starts as true and is narrowed by computeInvariant, using the initial condition and
 * the post conditions of incoming transitions. Those transitions are resolved through the model's
 * transition lookup on every call. children and childrenPath follow outgoing transitions to their
 * destination states for graph traversal.
 */
package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;

import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;

public class DState extends DNode {
  /**
   * Starts as true and is replaced by a BDD form each time computeInvariant runs.
   */
  private Expr invariant;
  /**
   * Null means the state is not initial; isInitial depends on this.
   */
  private Expr initial=null;
  private Expr at_here = null;
  private VarContext vc = null;
  /**
   * Holds the same model that the DNode constructor stores.
   */
  private ModelStructure model;
  private State state;

  protected DState(State s, ModelStructure m, VarContext vc){
    super(m);
    model = m;
    this.vc = vc;
    invariant = BDDExpr.getTrue(vc);
    String varname = s.getName();
    // States with equal names share one variable in the context, because an existing variable is
    // reused.
    if(!vc.hasVar(varname))
      vc.createBoolStateVar(varname);
    
    at_here = BDDExpr.getVariable(varname,vc);
    state = s;
  }

  public Expr asExpression() {
    return at_here;
  }

  @Override
  public String toString() {
    return "State_" + state.getName();
  }
  
  /** 
      compute new invariant for location:
      (initial condition, if initial, OR the post conditions of all
      incoming transitions) AND the current invariant
  */
  public void computeInvariant() { 
    // Starts from false, so only the initial condition and the incoming post conditions can add
    // states. Conjoining with the old invariant means repeated calls can only narrow it; with no
    // initial condition and no incoming transitions the result is false.
    Expr constraint = EMFExpr.getFalse(vc);
    if(isInitial()){
      constraint =  constraint.or(initial);
    }    
    for(DTransition x:incomingTransitions()){
        
        constraint = constraint.or( x.getPost());
    }
    invariant = ((EMFExpr) constraint.and(invariant)).saveToBddExpr();
  }

  public Expr getInvariant() {
    return invariant;
  }
  public void setInvariant(Expr invar) {
    invariant=invar;
  }

  public Expr getInitialInvariant(){
    Expr constraint = EMFExpr.getFalse(vc);
    if(isInitial()){
      constraint =  constraint.or(initial);
    }
    // Self-loops are left out of the disjunction. With two or more loops the method gives up and
    // returns true: one loop plus one other incoming post p gives p, while two loops give true.
    boolean loopseen =false;
    for(DTransition trans:incomingTransitions()){
      if(!trans.isLoop()){
        constraint = constraint.or( trans.getPost());
      }
      else{
        if(loopseen){//abort if more than one loop is seen
          return BDDExpr.getTrue(vc);
        }
        else{
          loopseen=true;
        }
      }
    }
    // Always returns a BDD, converting the EMF form when needed.
    if(constraint instanceof BDDExpr)
      return constraint;
    else
      return ((EMFExpr) constraint).saveToBddExpr();
  }


  public List<DTransition> incomingTransitions() {
    ArrayList<DTransition> incoming = new ArrayList<DTransition>();
    // A new list is built on every call by mapping each metamodel transition to its model wrapper.
    for(Object i: state.getIncoming()){
      incoming.add(model.getTransition((Transition) i));
    }
    return incoming;
  }
  public List<DTransition> outgoingTransitions() {
    ArrayList<DTransition> outgoing = new ArrayList<DTransition>();
    for(Object i : state.getOutgoing()){
      outgoing.add(model.getTransition((Transition) i));
    }
    return outgoing;
  }

  public void setInitial(Expr init) {
    initial=init;
  }

  public boolean isInitial() {
    if (initial != null)
      return true;
    else
      return false;
  }

  public Expr getInitialization(){
    return initial;
  }

  @Override
  public String getName(){
    return state.getName();
  }

  public State getState()
  {
    return state;
  }
  
  @Override
  public List<DNode> children(){
    List<DNode> children = new ArrayList<DNode>();
    for(DTransition trans : outgoingTransitions()){
        children.add(trans.getDestination());
    }
    return children;
  }
  
  @Override
  public Map<DNode, List<String>> childrenPath(){
    Map<DNode, List<String>> children = new HashMap<DNode, List<String>>();
    for(DTransition trans : outgoingTransitions()){
    	// Port names are grouped by destination state: two transitions to the same state on ports
    	// a and b give [a, b].
    	List<String> list = children.get(trans.getDestination());
    	if(list == null){
    		list = new ArrayList<String>();
    	}
    	list.add(trans.getPort().getName());
    	children.put(trans.getDestination(), list);
    }
    return children;
  }

  @Override
  public String getNodeName() {
	  return state.getName();
  }

  @Override
  public String getDescription() {
	return null;
  }

}
