// Stand-in for ujf.verimag.bip.Core.Behaviors.Behavior of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * The behaviour of an atom type.
 */
public interface Behavior {
}
