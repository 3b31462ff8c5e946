// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * a[i] (not produced by the parser).
 */
public interface ArrayNavigationExpression extends Expression {
}
