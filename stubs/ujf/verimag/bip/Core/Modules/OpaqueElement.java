// Stand-in for ujf.verimag.bip.Core.Modules.OpaqueElement of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Modules;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.DataType;

/**
 * An opaque text; used as data type whose body is the type name.
 */
public interface OpaqueElement extends DataType, Action {
	String getBody();
	void setBody(String body);
}
