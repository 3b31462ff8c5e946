// Stand-in for ujf.verimag.bip.Core.Behaviors.Variable of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A variable of an atom type.
 */
public interface Variable extends DataTypedElement {
	Expression getInitialValue();
	void setInitialValue(Expression initialValue);
}
