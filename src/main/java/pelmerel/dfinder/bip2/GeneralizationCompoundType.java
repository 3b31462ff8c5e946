/*
 * Compound type for the generalization model, built exactly like DefaultCompoundType with no added
 * behaviour.
 */
package pelmerel.dfinder.bip2;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

import pelmerel.dfinder.bip2.Model.ModelStructure;

public class GeneralizationCompoundType extends DefaultCompoundType
{
	public GeneralizationCompoundType(ComponentType type, ModelStructure dModel)
	{
		super(type, dModel);
	}
}
