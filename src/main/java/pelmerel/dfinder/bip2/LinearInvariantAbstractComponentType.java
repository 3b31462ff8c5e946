/*
 * Abstract component type for the linear invariant technique, built exactly as
 * AbstractComponentType with nothing added.
 */
package pelmerel.dfinder.bip2;

import pelmerel.dfinder.bip2.Model.DAtomType;
import pelmerel.dfinder.bip2.Model.DModel;

public class LinearInvariantAbstractComponentType extends AbstractComponentType
{
	public LinearInvariantAbstractComponentType(DAtomType orig, DModel dModel)
	{
		super(orig, dModel);
	}
}
