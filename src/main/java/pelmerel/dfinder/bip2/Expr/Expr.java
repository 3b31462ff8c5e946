/*
 * Declares the operations shared by the expression forms used here, such as EMFExpr, BDDExpr and
 * YicesExpr: logical and arithmetic combinators, conversion to EMF trees and BDDs, enumeration of
 * solutions, priming, pre and post images, and saving to and loading from a file.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

public interface Expr {

	Expression toEMF();

	BDD toBDD();

	Expr or(Expr rval);

	Expr and(Expr rval);

	/**
	 * In-place conjunction; the EMF implementation consumes the argument.
	 */
	void andWith(Expr expr);

	void free();

	/**
	 * In-place conjunction that leaves the argument usable.
	 */
	void andWithPreserveParamenter(Expr expr);

	Expr copy();

	String toStringrep();

	String pP();

	Expr getSolution();

	Expr getOneSolution(Expr supportexp);

	List<Expr> getSolutions(int limit);

	List<Expr> getSolutions();

	Set<Set<Expr>> getMinimalSetSolutions();

	boolean isFalse();

	Expr ignoreInt();

	Expr not();

	boolean isSat();

	Expr equal(Expr other);

	boolean equals(Object obj);

	Expr impl(Expr other);

	Expr getStart();

	Expr getTrue();

	Expr getFalse();

	Collection<Expr> getVariables();

	double pathCount();

	List<Expr> splitDisjunction();

	List<Expr> splitConjunction();

	String pospP();

	VarContext getVC();

	Expr gt(Expr other);

	boolean isTrue();

	Expr replace(Expr what, Expr by);

	Expr replace(Map<Expr,Expr> replacements);

	Expr dual();

	Expr getTarget();

	Expr prime();

	Expr unprime();

	Expr getNonstate();

	Action asAction();

	Expr pre(Expr dstate);

	Expr post(Expr sstate);

	Expr exist(Expr other);

	@Deprecated
	Expr post2(Expr sstate);

	/**
	 * Returns the file name; load reads the expression back.
	 */
	String save(String baseFileName);

	Expr load();

	Expr noneOf(List<Expr> support);

	Expr oneOf(List<Expr> support);

}
