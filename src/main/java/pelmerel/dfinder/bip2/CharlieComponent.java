/*
 * Renders an atomic component's control states as text, with one place or integer variable per
 * state named component_state_var. getLocs writes place definitions of capacity 1, marked 1 only
 * for initial states, and genVarDef and genVarContraints write declarations and an assertion tying
 * each state to its variable. When the type is not a DAtomType, output is empty, or an empty
 * conjunction.
 */
package pelmerel.dfinder.bip2;

import java.util.Iterator;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;
import pelmerel.dfinder.bip2.Model.DState;

public class CharlieComponent extends VerificationComponent {

	public CharlieComponent(NamedElement comp, DModel dModel, VarContext parent) {
		super(comp, dModel, parent);
	}

	
	public String getLocs(){

		String def="";
		if(atype() instanceof DAtomType){
			DAtomType type= (DAtomType) atype();
			for(DState state :  type.getStates()){
				// Example: component C with initial state s gives place C_s_var with init 1.
				String name = getName()+"_"+state.getName()+"_var";
				def+="\\place{"+name+"}{"+"\\name{"+name+"}\\capacity{1}\\init{";
				if(state.isInitial())
					def+="1}}\n";
				else
					def+="0}}\n";
			}
		}
		return def;
	}
	
	public String genVarDef(){
		String def="";
		if(atype() instanceof DAtomType){
			DAtomType type= (DAtomType) atype();
			for(DState state :  type.getStates()){
				// Names here and in genVarContraints end with "-", unlike those in getLocs and
				// getInitial.
				String varName = getName()+"_"+state.getName()+"_var-";
				def+="(define "+varName+"::int)\n";
			}
		}
		return def;
	}
	
	public String genVarContraints(){
		String def="(assert (and ";
		if(atype() instanceof DAtomType){
			DAtomType type= (DAtomType) atype();
			
			for(DState state :  type.getStates()){
				String stateName = getName()+"_"+state.getName()+"-";
				String varName = getName()+"_"+state.getName()+"_var-";

				// the state variable is 1 exactly when the component is in this state
				def+="(and (=> "+stateName+" (= "+varName+" 1)) (=> (not "+stateName+") (= "+varName+" 0))) ";
				
			}
		}
		def+="))";
		return def;
	}
	
	/**
	 * Returns the first initial state's variable, or an empty string when none exists.
	 */
	public String getInitial(){
		if(atype() instanceof DAtomType){
			DAtomType type= (DAtomType) atype();
			for(DState state :  type.getStates()){
				if(state.isInitial()){
					return getName()+"_"+state.getName()+"_var";
				}
			}
		}
		return "";		
	}

}
