/*
 * Adds nothing to AbstractComponentType; the constructor passes the atom type and model straight
 * through.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;

public class LockAbstractComponentType extends AbstractComponentType {
	public LockAbstractComponentType(DAtomType orig, DModel dModel) {
		super(orig, dModel);
	}
	
	
}
