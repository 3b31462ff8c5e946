// Stand-in for ujf.verimag.bip.Core.PortExpressions.PortExpressionsFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.PortExpressions;

import ujf.verimag.bip.Core.Interactions.PortParameterReference;
import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface PortExpressionsFactory {
	PortExpressionsFactory eINSTANCE = FactoryImpl.INSTANCE;
	ACFusion createACFusion();
	PortParameterReference createPortParameterReference();
}
