/*
 * Turns each state of an atomic component into text: place declarations with an initial token,
 * per-state variable definitions, constraints tying a boolean state flag to a 0/1 integer, and the
 * name of the initial state's variable. All names follow component_state, with _var for the
 * integer form and a trailing hyphen in solver text. A component whose type is not a DAtomType
 * yields empty text, or an empty assert in the constraint case.
 */
package pelmerel.dfinder.bip2;

import java.util.Iterator;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;
import pelmerel.dfinder.bip2.Model.DState;

public class SimplifyComponent extends VerificationComponent {
    public SimplifyComponent(NamedElement comp, DModel dModel, VarContext parent) {
        super(comp, dModel, parent);
    }

    /**
     * Each place has capacity 1 and starts with one token only if its state is initial; e.g.
     * component c with initial state s gives \place{c_s_var}{\name{c_s_var}\capacity{1}\init{1}}.
     */
    public String getLocs(){
    	String def =  "";
        if (atype() instanceof DAtomType) {
            DAtomType type = (DAtomType) atype();
            for (DState state : type.getStates()) {
            	String name = this.getName() + "_" + state.getName() + "_var";
            	def += "\\place{" + name + "}{";
            	def += "\\name{" + name+"}" ;
            	def += "\\capacity{1}";
            	def += "\\init{";
            	if(state.isInitial()){
            		def += "1}}"+"\n";
            	}else{
            		def += "0}}"+"\n";
            	}
            }
            return def;
        }
        return def; 
    }
    
    
    /**
     * Two definitions per state, a bool c_s- and an int c_s_var-; the compound type writes these
     * before any constraint that names them.
     */
    public String genVarDef(){
    	String def =  "";
        if (atype() instanceof DAtomType) {
            DAtomType type = (DAtomType) atype();
            for (DState state : type.getStates()) {
            	String varName = this.getName() + "_" + state.getName();
            	def +=  "(define " + varName+"-" + "::bool)\n";
            	varName = varName +"_var";
            	def +=  "(define " + varName+"-" + "::int)\n";
            }
            return def;
        }
        return def; 
    }
    
    /**
     * For state s of component c it emits (and (=> c_s- (= c_s_var- 1)) (=> (not c_s-) (= c_s_var-
     * 0))), so the integer is 1 exactly when the state flag holds; all states share one (assert
     * (and ...)).
     */
    public String genVarContraints(){
    	String def =  "(assert (and ";
        if (atype() instanceof DAtomType) {
            DAtomType type = (DAtomType) atype();
            for (DState state : type.getStates()) {
            	String stateName = this.getName() + "_" + state.getName()+"-";
            	String varName = this.getName() + "_" + state.getName() + "_var-";
            	def +=  "(and (=> " + stateName + " (= "+ varName + " 1)) ";
            	def +=  "(=> (not " + stateName + ") (= " + varName + " 0))) ";
            }
        }
        
        def += "))";
        
        return def; 
    }
    
    /**
     * Returns the integer variable of the first initial state in type order, without the hyphen
     * used in solver text, or an empty string when no state is initial.
     */
    public String getInitial(){
    	if (atype() instanceof DAtomType) {
            DAtomType type = (DAtomType) atype();
            for (DState state : type.getStates()) {
            	if(state.isInitial()){
            		return this.getName()+"_"+state.getName()+"_var";
            	}
            }
    	}
    	return "";
    }

    @Override
    public Expr getTransitionRelation() {
        return super.getTransitionRelation();
    }
}
