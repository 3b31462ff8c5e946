/*
 * Static helpers that bridge the Expr wrapper and the EMF Expression model: each call unwraps its
 * Expr arguments with toEMF, passes them to the handler returned by a VarContext's getEH, and
 * wraps any returned Expression in an EMFExpr bound to the given context. noneOf and oneOf instead
 * build formulas directly from the wrappers' own and, or and not operations.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;

import pelmerel.dfinder.Config;

public class ExprHelper {

	public static EMFExpr asTransition(Action action, List<Expr> variables, VarContext vc) {
		return new EMFExpr(vc.getEH().asTransitionE(action, unpack(variables), vc), vc) ;		
	}
	
	public static EMFExpr asLoopTransition(Action action, List<Expr> variables, VarContext vc) {
		return new EMFExpr(vc.getEH().asLoopTransition(action, unpack(variables), vc), vc) ;		
	}
	
	private static List<Expression> unpack(List<Expr> list) {
		List<Expression> unpacked = new ArrayList<Expression>() ;
		for(Expr exp: list) {
			unpacked.add(exp.toEMF()) ;
		}
		return unpacked ;
	}
	
	private static List<Expr> pack(List<Expression> list, VarContext vc) {
		List<Expr> packed = new ArrayList<Expr>() ;
		for(Expression exp: list) {
			packed.add(new EMFExpr(exp, vc)) ;
		}
		return packed ;
	}

	/**
	 * Given an ArrayList argument, Java picks this overload over the List one, and both build the
	 * same transition.
	 */
	public static Expr asTransition(Action action, ArrayList<Expr> variables,
			VarContext vc) {
		return new EMFExpr(vc.getEH().asTransitionE(action, unpack(variables), vc), vc) ;		
	}

	/**
	 * Builds the conjunction of every negation, seeded with the first element's true, so [a, b]
	 * gives true and not a and not b; an empty list returns null.
	 */
	public static Expr noneOf(List<Expr> list, VarContext vc) {
		Expr retexpr = null ;
		for(Expr exp: list) {
			if(retexpr==null) {
				retexpr = exp.getTrue() ;
			}
			retexpr = retexpr.and(exp.not()) ;
		}
		return retexpr ;
	}

	/**
	 * Builds an exactly-one formula: {a, b, c} gives (a, not b, not c) or (not a, b, not c) or
	 * (not a, not b, c), each term seeded with true and the whole seeded with false. Inner
	 * elements are matched to outer by identity, not equals; an empty collection returns null.
	 */
	public static Expr oneOf(Collection<Expr> elist, VarContext vc) {
		Expr retexp = null ;
		for(Expr outer: elist) {
			if(retexp==null) {
				retexp = outer.getFalse() ;
			}
			Expr term = outer.getTrue() ;
			for(Expr inner: elist) {
				if(inner==outer) {
					term = term.and(inner) ;
				}
				else {
					Expr buf = inner.not() ;
					term = term.and(buf) ;
				}
			}
			retexp = retexp.or(term) ;
		}
		return retexp ;
	}

	public static String pP(List<Expr> elist, VarContext vc) {
		return Config.getConfig().getPrettyPrint().pP(unpack(elist),vc) ;
	}
	
	public static boolean isSame(Expr e1, Expr e2) {
		return e1.getVC().getEH().isSame(e1.toEMF(), e2.toEMF()) ;
	}

	public static List<Expr> getPositiveLiterals(Expr exp, VarContext vc) {
		return pack(exp.getVC().getEH().getPositiveLiterals(exp.toEMF()), vc) ;
	}
	
	public static Collection<DataTypedElement> getVariables(Expr exp) {
		return EMFExprHandler.getVariables(exp.toEMF()) ;
	}

	/**
	 * The handler is taken from the first list element, so the empty list is answered before a
	 * handler is needed.
	 */
	public static boolean inList(Expr expr, List<Expr> varlist) {
		if (varlist.size()==0) {
			return false ;
		}
		return varlist.get(0).getVC().getEH().inList(expr.toEMF(), unpack(varlist)) ;
	}
	
	/**
	 * The handler comes from what, but the result is wrapped with the given vc.
	 */
	public static Expr replace(Expr what, Expr by, Expr in, VarContext vc) {
		return new EMFExpr(what.getVC().getEH().replace(what.toEMF(), by.toEMF(), in.toEMF()), vc) ;
	}
	
	public static Expression replace(Expression what, Expression by, Expression in, VarContext vc) {
		return vc.getEH().replace(what, by, in) ;
	}

	public static boolean isConstant(Expression what, VarContext vc) {
		return vc.getEH().isConstant(what) ;
	}

}
