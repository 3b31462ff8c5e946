// Stand-in for ujf.verimag.bip.Core.PortExpressions.PortExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.PortExpressions;

/**
 * A port expression (define part of a connector type).
 */
public interface PortExpression {
}
