// Stand-in for ujf.verimag.bip.Core.Behaviors.BehaviorsFactory of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

import ujf.verimag.bip.Core.impl.FactoryImpl;

/**
 * Creates the objects of this package.
 */
public interface BehaviorsFactory {
	BehaviorsFactory eINSTANCE = FactoryImpl.INSTANCE;
	AtomType createAtomType();
	PetriNet createPetriNet();
	State createState();
	Transition createTransition();
	Variable createVariable();
	DataParameter createDataParameter();
	PortType createPortType();
	PortDefinition createPortDefinition();
	PortDefinitionReference createPortDefinitionReference();
	Port createPort();
	DefinitionBinding createDefinitionBinding();
}
