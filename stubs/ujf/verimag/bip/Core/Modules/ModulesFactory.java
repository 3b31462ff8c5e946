// Stand-in for ujf.verimag.bip.Core.Modules.ModulesFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Modules;

import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface ModulesFactory {
	ModulesFactory eINSTANCE = FactoryImpl.INSTANCE;
	Module createModule();
	Root createRoot();
	OpaqueElement createOpaqueElement();
}
