// Stand-in for ujf.verimag.bip.Core.Behaviors.Expression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * An expression of the action language.
 */
public interface Expression extends Action {
}
