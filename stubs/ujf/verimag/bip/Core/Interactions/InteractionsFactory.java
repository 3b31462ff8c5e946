// Stand-in for ujf.verimag.bip.Core.Interactions.InteractionsFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface InteractionsFactory {
	InteractionsFactory eINSTANCE = FactoryImpl.INSTANCE;
	Component createComponent();
	CompoundType createCompoundType();
	Connector createConnector();
	ConnectorType createConnectorType();
	InnerPortReference createInnerPortReference();
	PartElementReference createPartElementReference();
	PortParameter createPortParameter();
	PortParameterReference createPortParameterReference();
}
