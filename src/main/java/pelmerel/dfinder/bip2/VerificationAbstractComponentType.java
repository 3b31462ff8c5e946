/*
 * Subclass of AbstractComponentType that adds no behaviour; its constructor only forwards the atom
 * type and model.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;

public class VerificationAbstractComponentType extends AbstractComponentType {

	public VerificationAbstractComponentType(DAtomType orig, DModel dModel) {
		super(orig, dModel);
	}

}
