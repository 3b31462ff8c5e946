/*
 * Component type that passes its atom type and model straight to AbstractComponentType.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;

public class CharlieAbstractComponentType extends AbstractComponentType {

	public CharlieAbstractComponentType(DAtomType orig, DModel dModel) {
		super(orig, dModel);
	}

}
