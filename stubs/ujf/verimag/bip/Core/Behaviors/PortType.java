// Stand-in for ujf.verimag.bip.Core.Behaviors.PortType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A port type (e.g. Port).
 */
public interface PortType extends BipType {
}
