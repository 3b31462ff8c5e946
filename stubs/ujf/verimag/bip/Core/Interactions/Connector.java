// Stand-in for ujf.verimag.bip.Core.Interactions.Connector of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import java.util.List;

/**
 * A connector instance; actual port i goes to port parameter i of its type.
 */
public interface Connector extends Part {
	ConnectorType getType();
	void setType(ConnectorType type);
	List<ActualPortParameter> getActualPort();
}
