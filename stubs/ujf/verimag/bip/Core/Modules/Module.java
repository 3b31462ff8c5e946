// Stand-in for ujf.verimag.bip.Core.Modules.Module of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Modules;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.NamedElement;

/**
 * A model file: its types and root in declaration order.
 */
public interface Module extends NamedElement {
	List<Object> getContents();
	List<Object> eContents();
}
