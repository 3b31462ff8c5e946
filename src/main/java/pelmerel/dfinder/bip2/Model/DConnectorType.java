package pelmerel.dfinder.bip2.Model;

import java.util.List;
import java.util.Set;

import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.PortParameter;
import ujf.verimag.bip.Core.Interactions.PortParameterReference;

import pelmerel.dfinder.bip2.Expr.EMFExprHandler;

/**
 * Data of a connector type shared by all its connectors: the ordered port parameters and the
 * interactions of its define expression. Not a DNode, it never shows up in the model tree.
 */
public class DConnectorType {

	private ConnectorType ct;

	// built on the first request; the define expression of a type does not change
	private Set<Set<PortParameterReference>> interactions = null;

	/**
	 * The model is not needed yet: the type reads everything from its EMF connector type.
	 */
	DConnectorType(ConnectorType ct, ModelStructure model) {
		this.ct = ct;
	}

	public ConnectorType getType() {
		return ct;
	}

	public String getName() {
		return ct.getName();
	}

	/**
	 * Actual port i of a connector is bound to port parameter i of its type.
	 */
	public List<PortParameter> getPortParameters() {
		return ct.getPortParameter();
	}

	/**
	 * One set of port parameter references per interaction of the define expression.
	 */
	public Set<Set<PortParameterReference>> getInteractionSets() {
		if (interactions == null)
			interactions = EMFExprHandler.asSets(ct.getDefinition());
		return interactions;
	}

	/**
	 * Position of the referenced parameter in the parameter list, -1 if it is not one of them.
	 */
	public int indexOf(PortParameterReference ref) {
		return ct.getPortParameter().indexOf(ref.getTarget());
	}
}
