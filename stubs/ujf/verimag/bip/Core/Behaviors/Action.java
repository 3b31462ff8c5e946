// Stand-in for ujf.verimag.bip.Core.Behaviors.Action of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * An action of the action language (expressions are actions too).
 */
public interface Action {
	Object eContainer();
}
