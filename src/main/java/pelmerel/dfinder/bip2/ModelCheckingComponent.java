/*
 * Component wrapper for model checking. Its transition relation is the one from
 * VerificationComponent, left unchanged by the override.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.NamedElement;

import pelmerel.dfinder.bip2.Expr.Expr;
import pelmerel.dfinder.bip2.Expr.VarContext;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class ModelCheckingComponent extends VerificationComponent {


    protected ModelCheckingComponent(NamedElement comp, ModelStructure dModel, VarContext parent) {
        super(comp, dModel, parent);
    }


    @Override
    public Expr getTransitionRelation() {
        return super.getTransitionRelation();
    }

}
