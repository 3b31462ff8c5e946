// Stand-in for ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression of the outside BIP2 model library, written for this project from its callers.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * a.f (not produced by the parser).
 */
public interface FieldNavigationExpression extends Expression {
}
