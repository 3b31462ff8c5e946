// Stand-in for ujf.verimag.bip.Core.Behaviors.DataTypedElement of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A named element with a data type.
 */
public interface DataTypedElement extends NamedElement {
	DataType getType();
	void setType(DataType type);
}
