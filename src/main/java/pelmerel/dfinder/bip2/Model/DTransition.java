/*
 * Wraps one BIP behavior transition that has exactly one origin and one destination, and builds
 * symbolic expressions for it. The constructor reads the guard once and stores it in BDD form.
 * computePost then sets the postcondition: for a normal edge it runs the action symbolically from
 * the origin invariant; for a self-loop it models any number of repetitions with a counter
 * variable temp__. reset sets the postcondition back to true. State expressions come from the
 * shared ModelStructure, and expressions are built in the VarContext given at construction.
 */
package pelmerel.dfinder.bip2.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.IfAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FunctionCallExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Modules.OpaqueElement;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.PrettyPrinter;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.ExprHelper;
import pelmerel.dfinder.bip2.Expr.UnknownDataTypeException;
import pelmerel.dfinder.bip2.Expr.VarContext;

public class DTransition {
	
	/**
	 * Holds a BDD expression once the constructor ends; it is true when the transition has no
	 * guard or its guard uses an unsupported type.
	 */
	private Expr guard;
	/**
	 * Starts as BDD true. computePost or setPost replaces it, and reset sets it back to an EMF
	 * true.
	 */
	private Expr postcondition;
	private ModelStructure model;
	private VarContext vc;
	private ujf.verimag.bip.Core.Behaviors.Transition t;
	
	protected DTransition(Transition t, ModelStructure model, VarContext vc) {
		this.vc = vc;
		this.t = t;
		this.model = model;
		// Every later get(0) on origin and destination relies on this exactly-one check; any other
		// count throws NullPointerException with the actual number.
		if (t.getOrigin().size()!=1)
			throw new NullPointerException("problem reading model: DTranstion only handles exactly one Origin.  Current number "+t.getOrigin().size());
		if (t.getDestination().size()!=1)
			throw new NullPointerException("problem reading model: DTranstion only handles exactly one Destination.  Current number "+t.getDestination().size());
		
		if (t.getGuard() == null){
			guard = new EMFExpr(EMFExprHandler.getTrue(), vc);
		}else{
			try{
				vc.getEH();
				guard= new EMFExpr(EMFExprHandler.filterExpr(t.getGuard()), vc);
			}catch(UnknownDataTypeException udte){
				Config.getConfig().debug("unsupported type: "+udte);
				guard = new EMFExpr(EMFExprHandler.getTrue(), vc);
			}
		}
		// The cast holds because both branches above assign an EMFExpr.
		guard = ((EMFExpr) guard).saveToBddExpr();
		postcondition = BDDExpr.getTrue(vc);
	}
	

	
	public Transition getTransition(){
		return t;
	}

	public void reset() {
		postcondition=EMFExpr.getTrue(vc);
	}
	
	boolean isLoop() {
		// A self-loop is a transition whose single destination equals its single origin.
		return t.getDestination().get(0).equals(t.getOrigin().get(0));
	}
	@Override
	public String toString(){
		// The result looks like "origin->dest{guard}[action]".
		return 
			model.getState(t.getOrigin().get(0))+
			"->"+model.getState(t.getDestination().get(0))+
			"{"+getGuard().pP()+"}"+
			"["+Config.getConfig().getPrettyPrint().simplepPAct(t.getAction())+"]";			
	}

	public Expr getPost(){
		return postcondition;
	}
	protected void setPost(Expr newpost){
		postcondition = newpost;
	}
	public Expr getGuard(){
		return guard;
	}
	public Action getAction() {
		return t.getAction();
	}
	public DState getOrigin(){
		return model.getState(t.getOrigin().get(0));
	}
	public DState getDestination(){
		return model.getState(t.getDestination().get(0));
	}
	/**
	 * Assumes the trigger is a PortDefinitionReference; any other trigger type throws
	 * ClassCastException.
	 */
	public PortDefinition getPort(){return ((PortDefinitionReference) t.getTrigger()).getTarget();}
	public Expr portExpr(){
		// The port is a boolean variable named after the port definition.
		return BDDExpr.getVariable(((PortDefinitionReference) t.getTrigger()).getTarget().getName(), vc);
	}
	/**
	 * 
	 * @return the conjunction of the expressions of the origin states
	 */
	public Expr startExpr(){
		// Starts from true, so the single origin gives true AND that state's expression.
		Expr retexpr = EMFExpr.getTrue(vc);
		for (State s:t.getOrigin()){
			retexpr=retexpr.and(model.getState(s).asExpression());}
		return retexpr;
	}
	public Expr destExpr(){
		// Unprimed here; getTransitionRelation primes it to describe the post-state.
		Expr retexpr = EMFExpr.getTrue(vc);
		for (State s:t.getDestination()){
			retexpr=retexpr.and(model.getState(s).asExpression());}
		return retexpr;
	}

	public Collection<DState> startLocs(){
		// A new list on each call, holding one element given the constructor check.
		List<DState> startstates = new ArrayList<DState>();
		for (State s:t.getOrigin()){
			startstates.add( model.getState(s));}
		return startstates;
	}
	public Collection<DState> destLocs() {
		List<DState> destinationstates = new ArrayList<DState>();
		for (State s:t.getDestination()){
			destinationstates.add( model.getState(s));}
		return destinationstates;
	}

	public void computePost(List<Expr> variables) {
		// A copy, because loopTransition removes assigned targets from the list it is given, and
		// the caller's list must stay as it is.
		List<Expr> locvars = new ArrayList<Expr>(variables);
		if (isLoop()){
		    postcondition = loopPostByTransrelSmallExp(t.getAction(),locvars);
		}
		else{//"normal"
			postcondition = postByTransrel();
		}
	}
	
	private Expr postByTransrel() {
		// Starts from false so the loop builds the disjunction of origin invariants. The result is
		// then restricted by the guard, and the action is executed on it symbolically.
		Expr startstate = EMFExpr.getFalse(vc);
		for (State s:t.getOrigin()){
			startstate=startstate.or(model.getState(s).getInvariant());}
		startstate=startstate.and(getGuard());
		return ((EMFExpr) startstate).executeAction(t.getAction());
	}

	private Expr loopPostByTransrelSmallExp(Action act, List<Expr> variables) {
		// Taken before loopTransition shrinks variables. With variables [x,y,z] and an action
		// assigning x, variables becomes [y,z], and after removeAll assignedvars is [x].
		List<Expr> assignedvars = new ArrayList<Expr>(variables);
		Expr trans = loopTransition(act, variables,false);
		assignedvars.removeAll(variables);//what we have now are only the assigned variables
		Expr startstate = EMFExpr.getFalse(vc);
		for (State s:t.getOrigin()){
			// Uses the initial invariant, not the current one used by postByTransrel.
			startstate=startstate.or(model.getState(s).getInitialInvariant());}
		startstate=startstate.and(getGuard());
		Collection<Expr> neededvars = startstate.getVariables();
		// Every variable the start state mentions that the loop does not assign is framed as v' =
		// v, so the image keeps its value.
		neededvars.removeAll(assignedvars);
		for (Expr freshvar : neededvars){
			trans = trans.and(freshvar.equal(freshvar.prime()));
		}
		// Also requires the primed post of one action run from the guard. The loop post is
		// therefore the state after at least one iteration.
		trans = trans.and(EMFExpr.fromAction(t.getAction(),variables, vc).post(getGuard()).prime());
		return trans.post(startstate);
	}
	
	private Expr loopPostByTransrel(Action act, List<Expr> variables) {
		Expr trans = loopTransition(act, variables,false);
		for (Expr freshvar : variables){
			trans = trans.and(freshvar.equal(freshvar.prime()));
		}
		Expr startstate = EMFExpr.getFalse(vc);
		for (State s:t.getOrigin()){
			startstate=startstate.or(model.getState(s).getInitialInvariant());}
		startstate=startstate.and(getGuard());
		trans = trans.and(EMFExpr.fromAction(t.getAction(),variables, vc).post(getGuard()).prime());
		return trans.post(startstate);
	}
	/**
	 * Turns one assignment target := expr into a relation between target' and target. With
	 * branching true, temp__ is fixed to a single step (1 or -1). With branching false, temp__ > 0
	 * stands for any number of repetitions.
	 */
	private Expr loopExpr(Expr expr, EMFExpr target, boolean branching) {
		Expression exp = expr.toEMF();
		// temp__ is created in the VarContext on first use and reused by every later call.
		if(!vc.hasVar("temp__")) vc.createIntVar("temp__");
		EMFExpr temp =(EMFExpr) EMFExpr.getVariable("temp__",vc);
		if (exp instanceof UnaryExpression ){
			UnaryExpression uexp = (UnaryExpression) exp;
			// Handles ++/-- applied to the target itself.
			if (uexp.getOperand().equals(target.toEMF())){
				/*
				 * x = x_  ==> x' = x_ - temp__ & temp__ > 0
				 */
				if (uexp.getOperator()==UnaryOperator.DECREMENT){
					if(branching)
						return target.prime().equal(target.add(temp)).and(temp.equal(EMFExpr.intLiteral(-1,vc)));
					return target.prime().equal(target.subst(temp)).and(temp.gt(EMFExpr.intLiteral(0, vc)));
				}
				/*
				 * x = x_ ==> x' = x_ + temp__ & temp__ > 0
				 */
				if (uexp.getOperator()==UnaryOperator.INCREMENT){
					if(branching)
						return target.prime().equal(target.add(temp)).and(temp.equal(EMFExpr.intLiteral(1,vc)));
					// Example: x++ repeated from x = 3 allows x' to be 4, 5, and so on.
					return target.prime().equal(target.add(temp)).and(temp.gt(EMFExpr.intLiteral(0, vc)));
				}
			}
			else{
				// ++/-- on some other operand is a single step: target' equals that operand minus
				// or plus 1, with no counter.
				if (uexp.getOperator()==UnaryOperator.DECREMENT){
					Expr tmp = new EMFExpr(uexp.getOperand(),vc).subst(EMFExpr.intLiteral(1,vc));
					return target.prime().equal(tmp);
				}
				if (uexp.getOperator()==UnaryOperator.INCREMENT){
					Expr tmp = new EMFExpr(uexp.getOperand(),vc).add(EMFExpr.intLiteral(1,vc));
					return target.prime().equal(tmp);
				}
			}
			// A negated variable is copied as is, so target' equals the whole expression.
			if(uexp.getOperator()==UnaryOperator.NEGATIVE && uexp.getOperand() instanceof VariableReference){
				return target.prime().equal(expr);
			}
		}
		else if(exp instanceof BinaryExpression){
			/*
			 * x = x_ &(+/-) y ==> x' = x_ - y * temp__ & temp__ > 0
			 * x = y + x_			x' = x_ + y * temp__ & temp__ > 0 
			 * y = y_ &(+/-) x ==> undefined y
			 */
			BinaryExpression bexp = (BinaryExpression) exp;
			Expression left = bexp.getLeftOperand();
			Expression right = bexp.getRightOperand();
			// Two variable operands throw UnknownDataTypeException. Inside a composite action, the
			// catch below drops that assignment.
			if(left instanceof VariableReference & right instanceof VariableReference)
				throw new UnknownDataTypeException("cannot compute postcondition for two variables "+expr);//FIXME gegebenenfalls postcondition genauer machen??
			/*
			 * try to infer if the statement looks like i = i + k
			 */
			if (vc.getEH().isEqual(left,target.toEMF(),vc)){
				if (bexp.getOperator()==BinaryOperator.ADDITION){
					if(branching){
						return target.prime().equal(target.add(temp.mul(new EMFExpr(right,vc)))).
		    			and(temp.equal(EMFExpr.intLiteral(1,vc)));
					}else
						return target.prime().equal(target.add(temp.mul(new EMFExpr(right,vc)))).
		    			and(temp.gt(EMFExpr.intLiteral(0,vc)));
				}
				if (bexp.getOperator()==BinaryOperator.SUBSTRACTION){//SUBSTRACTION
					if(branching){//if(condition) x-1 branching=true
						// In a branch, subtraction is encoded as adding temp__*y with temp__ = -1,
						// which gives x' = x - y.
						return target.prime().equal(target.add(temp.mul(new EMFExpr(right,vc)))).
			    		and(temp.equal(EMFExpr.intLiteral(-1,vc)));
					}//while(condition){x = x + y; condition = y!=0} branching=false
					else
						return target.prime().equal(target.subst(temp.mul(new EMFExpr(right,vc)))).
							and(temp.gt(EMFExpr.intLiteral(0,vc)));
				}
			}/*
			 * that is for i = k + i;
			 */
			if(vc.getEH().isEqual(right,target.toEMF(),vc)){
				//i = i_ + j
				if (bexp.getOperator()==BinaryOperator.ADDITION){
					if(!branching)
						return target.prime().equal(target.add(temp.mul(new EMFExpr(left,vc)))).
			    		and(temp.gt(EMFExpr.intLiteral(0,vc)));
					else
						return target.prime().equal(target.add(temp.mul(new EMFExpr(left,vc)))).
			    		and(temp.equal(EMFExpr.intLiteral(1,vc)));
				}
				//i = i_ - j doesnt make sense...
			}
		}
		else if (exp instanceof RealLiteral){
			//FIXME don't handle strings
			try{
			// The literal text must parse as an int; otherwise an UnknownDataTypeException is
			// raised.
			return target.prime().equal((Expr) EMFExprHandler.
					intLiteral(Integer.parseInt(((RealLiteral) exp).getRValue())));}catch(NumberFormatException nbe){throw new UnknownDataTypeException("don't handle strings in DFinder");}
		}
		else if(exp instanceof IntegerLiteral){
			return target.prime().equal(expr);
		}
		else if(exp instanceof BooleanLiteral){
			return target.prime().equal(expr);
		}
		else if (exp instanceof FunctionCallExpression){
			// The call's result is unknown, so target' is equated with expr.getTrue() rather than
			// with the call itself.
			return target.prime().equal(expr.getTrue());
		}else if (exp instanceof VariableReference){
			return target.prime().equal(expr);
		}
		// Any expression form not matched above is logged and then raises NullPointerException.
		Config.getConfig().warn("expression not handled for loop transition! ....  "+expr);
		throw new NullPointerException("unhandled loop-postcondition computation for "+expr);
	}

	/**
	 * Recurses over the action tree and conjoins one relation per assignment. It also removes each
	 * assigned target from variables, which loopPostByTransrelSmallExp depends on.
	 */
	private Expr loopTransition(Action act, List<Expr> variables, boolean branching) {
		Expr result = null;
		PrettyPrinter pp = Config.getConfig().getPrettyPrint();
		if (act == null) {
			//no action on the edge
			return new EMFExpr(EMFExprHandler.and(getGuard().toEMF(), getOrigin().getInvariant().toEMF()), vc);
		}if (act instanceof AssignmentAction){
			EMFExpr target = new EMFExpr(((AssignmentAction) act).getAssignedTarget(), vc);
			Expr expr = new EMFExpr(((AssignmentAction) act).getAssignedValue(), vc);
			variables.remove(target);
			return loopExpr(expr, target, branching);
		}else if (act instanceof CompositeAction) {
			// Composite actions need the configuration key postcond.compositehandling to be
			// "simple".
			if (!Config.getConfig().getString("postcond.compositehandling").equals("simple"))
				throw new NullPointerException("only naive handling is implemented right now");
			/*
			 * FIXME we can't infer something from i=i+j; i=i+k; (similarly i=i+j; i=i-k;)
			 * i.e. there is no check whether the same variable is assigned again and again.
			 * */
			result = EMFExpr.getTrue(vc);
			for (Object subaction : ((CompositeAction) act).getContent()) {
					try {
						// A sub-action that throws UnknownDataTypeException adds nothing. The
						// conjunction is then weaker, which over-approximates the loop.
						result = result.and(loopTransition((Action) subaction, variables,branching));
					} catch (UnknownDataTypeException udte) {
						Config.getConfig().debug("no infos about "+udte.getMessage());
					}
			}
		}
		else if (act instanceof OpaqueElement){
			Config.getConfig().debug("ignore opaque Element "+act);
			result=EMFExpr.getTrue(vc);
		}
		/*
		 * if condition then A else B end
		 * post:= (cond & post(A)) | (!cond & post(B)), both branches computed with branching=true
		 */
		else if(act instanceof IfAction){
			// Both branches use branching=true, so each assignment in them is a single step.
			branching = true;
			result=EMFExpr.getTrue(vc);
			Action ifCase = ((IfAction) act).getIfCase();
			Expr ifResult = loopTransition(ifCase, variables,branching);
			Action elseCase = ((IfAction)act).getElseCase();
			Expr elseResult = loopTransition(elseCase, variables,branching);
			Expression condition = ((IfAction)act).getCondition();
			// Builds (cond AND ifResult) OR (NOT cond AND elseResult). A null else case goes back
			// through the act == null path above.
			result = new EMFExpr(EMFExprHandler.
				or(EMFExprHandler.and(condition,ifResult.toEMF()),
				EMFExprHandler.and(EMFExprHandler.not(condition),elseResult.toEMF())),vc);
		}
		// Action types not matched above give true after a warning.
		if (result==null){
			Config.getConfig().warn("did not handle action "+pp.pP(act, vc)+" "+act);
			result = EMFExpr.getTrue(vc);
		}
		return result;
	}

	
	public Expr getTransitionRelation(List<Expr> variables) {
		// The relation combines the action encoding, guard, origin expression, primed destination
		// expression and port variable.
		Expr transrel = ExprHelper.asTransition(t.getAction(), variables, vc);
		transrel = transrel.and(getGuard());
		transrel = transrel.and(startExpr());
		transrel = transrel.and(destExpr().prime());
		transrel = transrel.and(portExpr());
		return transrel;
	}
	public Expr getLoopTransition(List<Expr> variables) {
		// Non-loop transitions use the plain relation; only self-loops use asLoopTransition.
		if (!this.isLoop())
			return getTransitionRelation(variables);
		Expr transrel = ExprHelper.asLoopTransition(t.getAction(), variables, vc);
		transrel = transrel.and(getGuard());
		transrel = transrel.and(startExpr());
		transrel = transrel.and(destExpr().prime());
		transrel = transrel.and(portExpr());
		return transrel;
	}

}
