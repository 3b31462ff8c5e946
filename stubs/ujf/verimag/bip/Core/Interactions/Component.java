// Stand-in for ujf.verimag.bip.Core.Interactions.Component of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

import java.util.List;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * A component instance inside a compound type.
 */
public interface Component extends Part {
	ComponentType getType();
	void setType(ComponentType type);
	List<Expression> getActualData();
}
