// Stand-in for ujf.verimag.bip.Core.Interactions.ActualPortParameter of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Interactions;

/**
 * An actual port of a connector.
 */
public interface ActualPortParameter {
}
