package pelmerel.dfinder.bip2;

import java.util.ArrayList;

import ujf.verimag.bip.Core.Behaviors.Transition;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.Expr.BDDExpr;
import pelmerel.dfinder.bip2.Expr.EMFExprHandler;
import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Model.AbstractAtomType;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DComponentType;
import pelmerel.dfinder.bip2.Model.DState;
import pelmerel.dfinder.bip2.Model.DTransition;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class CoarseAbstractComponentType extends AbstractAtomType{
	

	public CoarseAbstractComponentType(DComponentType orig, ModelStructure dModel) {
		super(orig, dModel);
	}

	@Override
	protected void performAbstraction() {
		// The previous abstraction is cleared first, so running this again does not add duplicate
		// states or transitions.
		clearAbstraction();
	
		Config.getConfig().startTimer("Coarse Abstraction", false);

		ArrayList<DState> newstates = new ArrayList<DState>();
		ArrayList<DTransition> newtransitions = new ArrayList<DTransition>();
		

		Config.getConfig().progressMsg("copy states");
		for(DState state : orig().getStates()){//create corresponding states in the abstraction
			ArrayList<DState> statelist = new ArrayList<DState>();
			DState newstate;
			if(state.isInitial()){
				newstate = addInitialState(state.getName());
				Expr newinit = BDDExpr.getTrue(vc());
				newstate.setInitial(newinit);
			}else{
				newstate = addState(state.getName());
			}
			statelist.add(newstate);
			// Each original state maps to a one-element list, and the loop below reads entry 0 of
			// that list.
			staterelation.put(state, statelist);
			newstates.add(newstate);

			abstrfunction.put(newstate, state.getInvariant().and(state.asExpression()));
		}

		Config.getConfig().progressMsg("copy transitions");
		// Going through incoming transitions of every state visits each original transition once,
		// through its destination. The origin must also be in staterelation, or get(0) fails with
		// a NullPointerException.
		for(DState od_state : staterelation.keySet()){
			DState ad_state = staterelation.get(od_state).get(0);
			
			Expr adinv = ad_state.getInvariant().prime();
			for(DTransition trans : od_state.incomingTransitions()){ 
				if(adinv.getVC() != vc())
					throw new NullPointerException("wrong VC in adinv of state " + ad_state);
				DState as_state = staterelation.get(trans.getOrigin()).get(0);
				// The copied transition keeps only its port; the guard is true and the action is
				// null.
				DTransition newtrans = addTransition(trans.getPort(), EMFExprHandler.getTrue(), null, as_state, ad_state);
				newtransitions.add(newtrans);
			}
		}
		vartype = DAtomType.Vartype.NONE;
		
		Config.getConfig().stopTimer();
	}
	
    @Override
    public String toDot()
    {
        String result = "digraph finite_state_machine { \n" +
        		"\trankdir=LR;\n" +
        		"\tsize=\"8,5\"\n" +
        		"\tnode [shape = diamond];";
        
        if(getStates().size() == 0)
        	throw new NullPointerException("no states!!!");
        // Initial states are listed after the diamond node declaration, so only they are drawn as
        // diamonds.
        for (DState state : getStates())
        {
            if (state.isInitial())
            {
                result += " " + state.getName();
            }
        }

        result += ";\n\tnode [shape = circle];\n";

        for (Transition t : this.transitions())
        {
            DTransition trans = model.getTransition(t);
            String guard = "";
            guard += trans.getPort().getName() + " ";
            // A guard that is true is left out of the label, leaving only the port name.
            if(!trans.getGuard().isTrue())
            	guard += "{" +  trans.getGuard().pP() + "}";
            result += "\t  " + trans.getOrigin().getName() + " -> " +
                      trans.getDestination().getName() +
                      " [ label = \"" + guard;
            if (trans.getAction() != null)
            {
                result += " " + "["+ Config.getConfig().getPrettyPrint().pP(trans.getAction(), vc()) + "]\" ];\n";
            }
            else
                result += "\" ];\n";
        }
        
        result += "node [shape=record];\n struct1 [label=\"";
        for(DState astate : abstrfunction.keySet())
            result += astate + " = " + abstrfunction.get(astate).pP()
            			.replaceAll("\\<", "\\\\<")
            			.replaceAll("\\>", "\\\\>")
            			.replaceAll("\\|", "\\\\|") + " | ";
        // Drops the trailing " | " left by the last entry, which is three characters.
        result = result.substring(0, result.length() - 3);
        result += "\"];\n";
        
        return result + "  }\n";
    }
}
