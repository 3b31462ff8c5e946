/*
 * Component type for model checking that only passes the original type and model structure to its
 * parent.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DComponentType;
import pelmerel.dfinder.bip2.Model.ModelStructure;

public class ModelCheckingAbstractComponentType extends AbstractComponentType {

    public ModelCheckingAbstractComponentType(DComponentType orig, ModelStructure modelStructure) {

        super(orig, modelStructure);
    }


}
