/*
 * Component type that adds nothing to AbstractComponentType and passes its atom type and model
 * straight through.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;

public class SimplifyAbstractComponentType extends AbstractComponentType {
    public SimplifyAbstractComponentType(DAtomType orig, DModel dModel) {
        super(orig, dModel);
    }

}
