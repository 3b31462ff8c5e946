// Stand-in for ujf.verimag.bip.Core.Behaviors.DataParameter of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A data parameter of a component type.
 */
public interface DataParameter extends DataTypedElement {
}
