// Stand-in for ujf.verimag.bip.Core.Interactions.PartElementReference of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

/**
 * Reference to a part; its export binding is the InnerPortReference that holds it.
 */
public interface PartElementReference {
	Part getTargetPart();
	void setTargetPart(Part targetPart);
	InnerPortReference getExportBinding();
	void setExportBinding(InnerPortReference exportBinding);
}
