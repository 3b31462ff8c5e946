// Stand-in for ujf.verimag.bip.Core.Behaviors.DataType of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.Behaviors;

/**
 * A data type (an OpaqueElement whose body is the type name).
 */
public interface DataType {
}
