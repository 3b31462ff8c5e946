// Stand-in for ujf.verimag.bip.Core.Interactions.InnerPortReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Behaviors.Port;

/**
 * A port of a component inside a compound (instance.port).
 */
public interface InnerPortReference extends ActualPortParameter {
	PartElementReference getTargetInstance();
	void setTargetInstance(PartElementReference targetInstance);
	Port getTargetPort();
	void setTargetPort(Port targetPort);
}
