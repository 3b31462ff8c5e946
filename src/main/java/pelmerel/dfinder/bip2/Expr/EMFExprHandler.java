/*
 * Builds, rewrites and analyses expression trees of the action-language model. Static builders
 * create literals, references and unary or binary nodes, fold true/false shortcuts, and copy any
 * operand that already sits in another tree; instance helpers compare, split, substitute and
 * filter expressions. Actions are turned into relations over primed variables (asTransition*,
 * executeAction): assigned variables lose their frame conjunct x' = x, and priming copies a tree
 * and then retargets its references in place through the VarContext maps. Satisfiability,
 * solutions and variable elimination go to solver wrappers. Expressions can also be written to and
 * read from a bracketed string form, parsed from QEPCAD output, or turned into BDDs, and a static
 * cache of data types is shared by every caller.
 */
package pelmerel.dfinder.bip2.Expr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.IfAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BooleanLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataParameterReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ExpressionsFactory;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FunctionCallExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.VariableReferenceImpl;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.BehaviorsFactory;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.DataTypedElement;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Interactions.PortParameterReference;
import ujf.verimag.bip.Core.Modules.ModulesFactory;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.PortExpressions.ACFusion;
import ujf.verimag.bip.Core.PortExpressions.PortExpression;

import pelmerel.dfinder.Config;
import pelmerel.dfinder.bip2.VerificationCompoundType;
import pelmerel.dfinder.parsers.qepcadoutputLexer;
import pelmerel.dfinder.parsers.qepcadoutputParser;
import pelmerel.dfinder.parsers.stringrepLexer;
import pelmerel.dfinder.parsers.stringrepParser;

/**
 * Static builders can be called without an instance, while comparison and rewriting helpers are
 * instance methods built on isSame; priming reaches replaceDTE through the handler returned by
 * vc.getEH(), not through this instance.
 */
public class EMFExprHandler {

	/**
	 * caching of known data types
	 */
	private static HashMap<String, OpaqueElement> typeDictionnary = new HashMap<String, OpaqueElement>();


	/**
	 * create a binary expression, copy if necessary
	 * @param left
	 * @param right
	 * @param type
	 * @return
	 */
	private static Expression getBExpr(Expression left, Expression right, BinaryOperator type){
		// Operands that already have a container are copied, because attaching a contained node to
		// the new expression would detach it from its current tree. The identity check then copies
		// the right side when both arguments are the same fresh node, since one node cannot be
		// both operands. Example: add(x, x) with a fresh x gives x + copy(x).
		BinaryExpression expr = ExpressionsFactory.eINSTANCE
		.createBinaryExpression();
		if (left.eContainer() != null){
			left = copy(left);
		}
		if (right.eContainer() != null){
			right = copy(right);
		}
		if (left == right){
			right = copy(right);
		}
		expr.setOperator(type);
		expr.setLeftOperand(left);
		expr.setRightOperand(right);
		return expr;
	}

	/**
	 * create a binary expression, without copy left and right have to be fresh
	 * @param left
	 * @param right
	 * @param type
	 * @return
	 */
	private static Expression getBExprNoCopy(Expression left, Expression right, BinaryOperator type){
		// No container check or copy is done, so a node that already belongs to another tree is
		// moved into this one; callers such as andWith must hand over fresh operands.
		BinaryExpression expr = ExpressionsFactory.eINSTANCE
		.createBinaryExpression();
		expr.setOperator(type);
		expr.setLeftOperand(left);
		expr.setRightOperand(right);
		return expr;
	}
	
	/***
	 * test if e1 is a subset of e2 (expressed as conjunctive lists)
	 * @param e1
	 * @return
	 */
	protected boolean subset(List<Expression> e1, List<Expression> e2){		
		// A longer e1 can never be contained, so this returns early; otherwise each literal of e1
		// must match some literal of e2 under isSame. Duplicates are not counted, so [a, a] is a
		// subset of [a, b], and an empty e1 is a subset of any list.
		if (e1.size() > e2.size()){
			return false;
		}
		for (Expression lit1: e1){
			boolean found = false;
			for (Expression lit2: e2){
				if (isSame(lit1, lit2)){				
					found=true;
					break;
				}
			
			}
			if (!found){
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Used only by copy; the new call node has the original name but no arguments, so a copied
	 * call loses its actual data.
	 */
	private static Expression getFCExpr(Expression expr){
		// only the function name is copied, the actual data is just logged
		FunctionCallExpression newfc = ExpressionsFactory.eINSTANCE
		.createFunctionCallExpression();
		newfc.setFunctionName(((FunctionCallExpression) expr).getFunctionName());
		Config.getConfig().debug("Copying function call, actual data:");
		for (Object actdata: ((FunctionCallExpression) expr).getActualData()){
			Config.getConfig().debug(actdata.toString());
		}
		return newfc;
	}

	/**
	 * builds a unary expression, copies first argument if necessary
	 * @param operand
	 * @param type
	 * @return
	 */
	public static Expression getUExpr(Expression operand,UnaryOperator type){
		// Copying keeps the operand in its original tree; the new node is always a prefix operator
		// because postfix is set false.
		if (operand.eContainer() != null){
			operand = copy(operand);
		}
		UnaryExpression expr = ExpressionsFactory.eINSTANCE
		.createUnaryExpression();
		expr.setOperator(type);
		expr.setOperand(operand);
		expr.setPostfix(false);
		return expr;		
	}

	public static Expression not(Expression e1) {
		// Constants fold first, then a double negation is stripped and AND/OR are pushed inward by
		// De Morgan, recursing into each side. Example: not(a && !b) gives !a || b. The stripped
		// operand is returned as is, still inside the old negation node, so the builder it is
		// passed to will copy it.
		if (isTrue(e1)) {
			return getFalse();
		}
		if (isFalse(e1)) {
			return getTrue();
		}
		if (e1 instanceof UnaryExpression){
			if (((UnaryExpression) e1).getOperator()==UnaryOperator.LOGICAL_NOT){
				return ((UnaryExpression) e1).getOperand();
			} 
		}
		if (e1 instanceof BinaryExpression){
			if (((BinaryExpression) e1).getOperator()==BinaryOperator.LOGICAL_AND){
				return or(not(((BinaryExpression) e1).getLeftOperand()),
						  not(((BinaryExpression) e1).getRightOperand()));
			} else if (((BinaryExpression) e1).getOperator()==BinaryOperator.LOGICAL_OR){
				return and(not(((BinaryExpression) e1).getLeftOperand()),
						   not(((BinaryExpression) e1).getRightOperand()));
			}
		}
		return EMFExprHandler.getUExpr(e1, UnaryOperator.LOGICAL_NOT);
	}
	
	public static Expression negative(Expression e1) {
		// Only a directly nested NEGATIVE is cancelled, so -(-x) returns x itself; anything else
		// is wrapped in a new negation node.
		if (e1 instanceof UnaryExpression){
			if (((UnaryExpression) e1).getOperator()==UnaryOperator.NEGATIVE){
				return ((UnaryExpression) e1).getOperand();
			} 
		}
		return EMFExprHandler.getUExpr(e1, UnaryOperator.NEGATIVE);
	}
	
	
	public static Expression or(Expression left, Expression right){
		// Shortcuts return one of the arguments itself rather than a copy: identical operands give
		// left, a true operand gives that true literal, a false one gives the other side. Identity
		// only catches the same object, so or(x, copy(x)) still builds x || x.
		if (left == right){
			return left;
		}
		if (isTrue(left)){
			return left;
		}
		if (isFalse(left)){
			return right;
		}
		if (isTrue(right)){
			return right;
		}
		if (isFalse(right)){
			return left;
		}		
		return getBExpr(left,right,BinaryOperator.LOGICAL_OR);
	}
	
	public static Expression and(Expression left, Expression right){
		// The non-short-circuit | evaluates both null checks and either null throws with both
		// values in the message. The shortcuts mirror or: and(true, e) returns e, and and(e,
		// false) returns that false literal.
		if (left == null | right == null){
			throw new NullPointerException("and of null pointers not valid" + left + right);
		}
		if (left == right){
			return left;
		}
		if (isTrue(left)){
			return right;
		}
		if (isFalse(left)){
			return left;
		}
		if (isTrue(right)){
			return left;
		}
		if (isFalse(right)){
			return right;
		}		
		return getBExpr(left,right,BinaryOperator.LOGICAL_AND);
	}
	
	public static Expression andWith(Expression left, Expression right){
		// Same constant folding as and, but without the identity shortcut and without copying: the
		// final node takes left and right directly, so both must be fresh, uncontained
		// expressions.
		if (left == null | right == null){
			throw new NullPointerException("and of null pointers not valid" + left + right);
		}
		if (isTrue(left)){
			return right;
		}
		if (isFalse(left)){
			return left;
		}
		if (isTrue(right)){
			return left;
		}
		if (isFalse(right)){
			return right;
		}		
		return getBExprNoCopy(left,right,BinaryOperator.LOGICAL_AND);
	}
	
	
	public static Expression equal(Expression left, Expression right){
		// Equality and the arithmetic builders below never fold; each always creates a node
		// through getBExpr, copying contained operands.
		return getBExpr(left, right, BinaryOperator.EQUALITY);
	}
	
	public static Expression notequal(Expression left, Expression right){
		return getBExpr(left, right, BinaryOperator.INEQUALITY);
	}
	
	
	public static Expression add(Expression left, Expression right){
		return getBExpr(left,right,BinaryOperator.ADDITION);
	}
	
	public static Expression mul(Expression left, Expression right){
		return getBExpr(left,right,BinaryOperator.MULTIPLICATION);
	}
	
	public static Expression subst(Expression left, Expression right){
		return getBExpr(left,right,BinaryOperator.SUBSTRACTION);
	}
	
	public static Expression geq(Expression left, Expression right){
		// Only the same object on both sides is recognised, making x >= x true; structurally equal
		// but distinct operands build a normal comparison.
		if (left==right){
			return getTrue();
		}
		return getBExpr(left, right, BinaryOperator.GREATER_THAN_OR_EQUAL);
	}
	
	public static Expression lt(Expression left, Expression right){
		// An object is never strictly less than itself, so this folds to false; gt below likewise
		// folds to false and leq to true.
		if (left==right){
			return getFalse();
		}
		return getBExpr(left, right, BinaryOperator.LESS_THAN);
	}
	
	public static Expression gt(Expression left, Expression right){
		if (left==right){
			return getFalse();
		}
		return getBExpr(left, right, BinaryOperator.GREATER_THAN);
	}
	
	public static Expression leq(Expression left, Expression right){
		if (left==right){
			return getTrue();
		}
		return getBExpr(left, right, BinaryOperator.LESS_THAN_OR_EQUAL);
	}

	
	public static Expression impl(Expression left, Expression right){
		// Encodes left -> right as !left || right. getBExpr is called directly, so the result is
		// not folded even when right is a constant, although not() itself folds a literal left
		// side. Example: impl(a, b) builds !a || b.
		if (left==right){
			return getTrue();
		}
		return getBExpr(not(left), right, BinaryOperator.LOGICAL_OR);
	}
	
	
	public static IntegerLiteral intLiteral(int value){
		// Each literal and reference builder returns a new, uncontained node, so its result can be
		// placed into a tree without a copy.
		IntegerLiteral lit = ExpressionsFactory.eINSTANCE.createIntegerLiteral();
		lit.setIValue(value);
		return lit;
	}
	
	public static BooleanLiteral boolLiteral(boolean value){
		BooleanLiteral lit = ExpressionsFactory.eINSTANCE.createBooleanLiteral();
		lit.setBValue(value);
		return lit;
	}
	
	public static StringLiteral stringLiteral(String value){
		StringLiteral lit = ExpressionsFactory.eINSTANCE.createStringLiteral();
		lit.setSValue(value);
		return lit;
	}
	
		
	public static DataParameterReference dataParameterReference(DataParameter param){
		DataParameterReference ref = ExpressionsFactory.eINSTANCE.createDataParameterReference();
		ref.setTargetParameter(param);
		return ref;
	}
	
	public static VariableReference varReference(Variable var) {
		VariableReference ref = ExpressionsFactory.eINSTANCE.createVariableReference();
		ref.setTargetVariable(var);
		return ref;
	}
	
	public static Expression dtReference(DataTypedElement dt){
		// Only Variable and DataParameter are handled; any other element, including null, throws a
		// NullPointerException whose message names the element.
		if (dt instanceof Variable) {
			return varReference((Variable) dt);
		}
		if (dt instanceof DataParameter) {
			return dataParameterReference((DataParameter) dt);
		}
		throw new NullPointerException("unknown DataTypedelement " + dt);
	}
	
	Variable boolVar(String name) {
		// The type comes from getDataType, so every bool variable created here shares the one
		// cached element for "bool".
		if (name == null) {
			throw (new NullPointerException("invalid name null for variable"));
		}
		Variable var = BehaviorsFactory.eINSTANCE.createVariable();
		var.setType(EMFExprHandler.getDataType("bool"));
		var.setName(name);
		return var;
	}
	
	
	Variable intVar(String name) {
		// Like boolVar but typed with the cached "int" element; a null name throws before any
		// object is built.
		if (name == null) {
			throw (new NullPointerException("invalid name null for variable"));
		}
		Variable var = BehaviorsFactory.eINSTANCE.createVariable();
		var.setType(EMFExprHandler.getDataType("int"));
		var.setName(name);
		return var;		
	}
	
	public static DataType getDataType(String dataTypeName) {
		// One OpaqueElement per type name is created on first request and returned again
		// afterwards, so types made through this method can be compared by identity. The map is
		// static, so the cache is shared by all handler instances.
		OpaqueElement dt = typeDictionnary.get(dataTypeName);
		if (dt == null) {
			dt = ModulesFactory.eINSTANCE.createOpaqueElement();
			dt.setBody(dataTypeName);
			typeDictionnary.put(dataTypeName, dt);
		}
		return dt;
	}
	
	public static Expression getTrue() {
		// A fresh literal is made on every call, so two results are never the same object; test
		// them with isTrue/isFalse rather than ==.
		BooleanLiteral boollit = ExpressionsFactory.eINSTANCE
		.createBooleanLiteral();
		boollit.setBValue(true);
		return boollit;
	}
	
	public static Expression getFalse() {
		BooleanLiteral boollit = ExpressionsFactory.eINSTANCE
		.createBooleanLiteral();
		boollit.setBValue(false);
		return boollit;
	}
	
	public static boolean isTrue(Expression exp) {
		// Anything other than a boolean literal, including null, counts as not true, so isTrue and
		// isFalse are both false for a variable reference.
		if (exp instanceof BooleanLiteral) {
			return ((BooleanLiteral) exp).isBValue();
		}
		return false;
	}

	public static boolean isFalse(Expression exp) {
		if (exp instanceof BooleanLiteral) {
			return !((BooleanLiteral) exp).isBValue();
		}
		return false;
	}
	
	/***
	 * detects if sub is an subexpression of exp
	 * @param sub
	 * @param exp
	 * @return
	 */
	public boolean in(Expression sub, Expression exp){
		// Recursion descends only through unary and binary nodes; the non-short-circuit |
		// evaluates both subtrees even after a match. Example: in(x, !(x + 1 > y)) matches at the
		// leaf x.
		if (isSame(sub,exp)){
			return true;
		}
		if (exp instanceof BinaryExpression){
			return in(sub, ((BinaryExpression) exp).getLeftOperand()) | in(sub, ((BinaryExpression) exp).getRightOperand());
		}
		if (exp instanceof UnaryExpression){
			return in(sub, ((UnaryExpression) exp).getOperand()); 
		}
		return false;
	}
	
	
	/***
	 * tests if sub is in the list 
	 * @param sub
	 * @param list
	 * @return
	 */
	protected boolean inList(Expression sub, List<Expression> list) {
		// Linear scan with isSame, so a reference to the same variable matches even when it is a
		// different node.
		for (Expression exp: list){
			if (isSame(sub,exp)){
				return true;
			}
		}
		return false;
	}
	
	protected boolean isConstant(Expression expr){
		// Only integer and boolean literals count; string and real literals give false.
		return (expr instanceof IntegerLiteral | expr instanceof BooleanLiteral);
	}
	
	public static Expression copy(Expression expr) throws  UnknownDataTypeException{
		// Builds a deep, uncontained copy: literals and references are recreated, unary and binary
		// nodes are rebuilt recursively, and function calls keep only their name.
		// UnknownDataTypeException is thrown here to callers such as getBExpr and prime that
		// declare nothing, so it is unchecked and propagates through them.
		if (expr instanceof IntegerLiteral) {
			return intLiteral(((IntegerLiteral) expr).getIValue());
		}
		if (expr instanceof BooleanLiteral) {
			return boolLiteral(((BooleanLiteral) expr).isBValue());
		}
		if (expr instanceof StringLiteral) {
			return stringLiteral(((StringLiteral) expr).getSValue());
		}
		if (expr instanceof VariableReference) {
			return varReference(((VariableReference)expr).getTargetVariable());
		}
		if (expr instanceof BinaryExpression) {
			return getBExpr(copy(((BinaryExpression)expr).getLeftOperand()), copy(((BinaryExpression)expr).getRightOperand()),
						((BinaryExpression)expr).getOperator());
		}
		if (expr instanceof UnaryExpression) {
			return getUExpr(copy(((UnaryExpression)expr).getOperand()),((UnaryExpression)expr).getOperator());
		}
		if (expr instanceof FunctionCallExpression) {
			return EMFExprHandler.getFCExpr(expr);
		}
		if (expr instanceof ArrayNavigationExpression) {
			// Navigation expressions are refused with UnknownDataTypeException, which filterExpr
			// callers catch, while any unlisted kind ends in the NullPointerException below.
			throw new UnknownDataTypeException("dont know what to do about ArrayNavigationExpression... ");		
		}
		if (expr instanceof FieldNavigationExpression) {
			throw new UnknownDataTypeException("dont know what to do about FieldNavigationExpression... ");		

		}
		if (expr instanceof DataParameterReference) {
			return dataParameterReference(((DataParameterReference)expr).getTargetParameter());
		}
		throw new NullPointerException("Don't know how to copy "+Config.getConfig().getPrettyPrint().simplepP(expr)+expr);
	}
	

	/**
	 * replaces all occurences of what with by in exp
	 * @param what
	 * @param by
	 * @param in
	 * @return
	 */
	protected Expression replace(Expression what, Expression by, Expression in){
		// Returns a rebuilt tree and leaves in unchanged. A match returns by itself, and
		// getBExpr/getUExpr copy it only once it is already contained, so a second match gets a
		// copy. Example: replace(x, 0, x + 1 > y) gives (0 + 1) > y.
		if (isSame(what,in)){
			return by;
		}
		if (in instanceof BinaryExpression){
			return getBExpr(replace(what,by,((BinaryExpression) in).getLeftOperand()),
					   		replace(what,by,((BinaryExpression) in).getRightOperand()),
							((BinaryExpression) in).getOperator());
		}
		if (in instanceof UnaryExpression){
			return getUExpr(replace(what,by, ((UnaryExpression) in).getOperand()), 
							((UnaryExpression) in).getOperator());
		}
		// Leaves are copied so the result never shares nodes with in; function calls and
		// navigation expressions reach the exception below.
		if (in instanceof IntegerLiteral | in instanceof VariableReference
				| in instanceof BooleanLiteral 
				| in instanceof StringLiteral
				| in instanceof DataParameterReference){
			return copy(in);
		}
		throw(new NullPointerException("Don't know how to replace \"" + pP(what) + "\" in " + Config.getConfig().getPrettyPrint().simplepP(in) + in));
		
	}

	
	private void splitDisjunction(Expression expr, List<Expression> list){
		// Flattens nested ORs left to right into list; any other node, including an AND, is added
		// whole. Example: (a || b) || (c && d) yields [a, b, c && d].
		if (expr instanceof BinaryExpression && ((BinaryExpression) expr).getOperator()==BinaryOperator.LOGICAL_OR){
			splitDisjunction(((BinaryExpression) expr).getLeftOperand(), list);
			splitDisjunction(((BinaryExpression) expr).getRightOperand(), list);
		} else {		
			list.add(expr);
		}
	}
	
	/**
	 * split into list of disjunctive literals
	 * only support binary operator up to now
	 * no real semantik analysis is performed
	 * @param expr
	 */
	public ArrayList<Expression> splitDisjunction(Expression expr){
		// The entries are the original subtrees, not copies, so they stay contained in expr; pass
		// them to builders that copy rather than to andWith.
		ArrayList<Expression> results=new ArrayList<Expression>();
		splitDisjunction(expr,results);
		return results;
	}
	

	private void splitConjunction(Expression expr, List<Expression> list){
		// Same flattening for AND: a && (b && c) gives [a, b, c], and an expression without a
		// top-level AND gives a one-element list.
		if (expr instanceof BinaryExpression && ((BinaryExpression) expr).getOperator()==BinaryOperator.LOGICAL_AND){
			splitConjunction(((BinaryExpression) expr).getLeftOperand(), list);
			splitConjunction(((BinaryExpression) expr).getRightOperand(), list);
		} else {		
			list.add(expr);
		}
	}
	
	/**
	 * split into list of conjunctive literals
	 * only support binary operator up to now
	 * no real semantik analysis is performed
	 * @param expr
	 */
	public ArrayList<Expression> splitConjunction(Expression expr){
		ArrayList<Expression> results=new ArrayList<Expression>();
		splitConjunction(expr,results);
		return results;
	}
	

	
	/**
	 * recursively build list of used dataTypedElements
	 * @param expression
	 * @param list
	 */
	private static void gatherVariables(Expression expression, List<DataTypedElement> list){
		// Collects referenced variables and data parameters in order of first appearance, skipping
		// duplicates via contains. Example: x + y * x gives [x, y]. Literals add nothing; other
		// kinds, such as function calls, only log a warning, so their arguments are not scanned.
		if (expression instanceof VariableReference){
			if (!list.contains(((VariableReference) expression).getTargetVariable())){
				list.add(((VariableReference) expression).getTargetVariable());
			}
		} else if (expression instanceof DataParameterReference){
			if (!list.contains(((DataParameterReference) expression).getTargetParameter())){
				list.add(((DataParameterReference) expression).getTargetParameter());
			}
		} else if (expression instanceof BinaryExpression){
			gatherVariables(((BinaryExpression) expression).getLeftOperand(),list);
			gatherVariables(((BinaryExpression) expression).getRightOperand(),list);
		} else if (expression instanceof UnaryExpression){
			gatherVariables(((UnaryExpression) expression).getOperand(),list);
		} else if (expression instanceof IntegerLiteral |expression instanceof BooleanLiteral | expression instanceof StringLiteral| expression instanceof RealLiteral ){
			// ok
		} else {
			Config.getConfig().warn(" gather Veriables cannot handle expression "+Config.getConfig().getPrettyPrint().simplepP(expression)+expression);
		}	
	}
	
	/**
	 * see gather Variables
	 * @param expression
	 * @return
	 */
	public static List<DataTypedElement> getVariables(Expression expression){
		// Returns a new mutable list, which callers such as executeAction and primedvars modify
		// freely.
		ArrayList<DataTypedElement> allvars=new ArrayList<DataTypedElement>();
		gatherVariables(expression,allvars);
		return allvars;
	}

	
	private void listRemove(List<Expression> from, Expression what){
		// Removes every element isSame to what, not just the first, using the iterator so removal
		// during traversal is allowed.
		Iterator<Expression> iter = from.iterator();
		while (iter.hasNext()){
			Expression next = iter.next();
			if (isSame(what,next)){
				iter.remove();
			}
		}
	}
	
	public boolean notSame(Expression e1, Expression e2) {
		// Answers "certainly different" only for two variable references to different variables or
		// two parameter references to different parameters. Every other pair gives false, meaning
		// undecided, so isEqual falls back to the solver.
		if (e1.equals(e2)) {
			return false;
		}
		if ((e1 instanceof VariableReferenceImpl) & (e2 instanceof VariableReferenceImpl)) {
			if (((VariableReferenceImpl) e1).getTargetVariable() != ((VariableReferenceImpl) e2).getTargetVariable()) {
				return true;
			} else {
				return false;
			}
		}
		if ((e1 instanceof DataParameterReference) & (e2 instanceof DataParameterReference)) {
			if (((DataParameterReference) e1).getTargetParameter() != ((DataParameterReference) e2).getTargetParameter()) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * TODO: fix isSame to isEqual
	 * @param e1
	 * @param e2
	 * @return
	 */
	public boolean isSame(Expression e1, Expression e2) {
		// Structural comparison: references match by target, unary and binary nodes by operator
		// and then recursively by operands (the & evaluates both sides), boolean literals by
		// value. Other pairs, such as two distinct integer literal nodes, reach the final false
		// unless equals holds.
		if (e1.equals(e2)) {
			return true;
		}
		if ((e1 instanceof VariableReferenceImpl) & (e2 instanceof VariableReferenceImpl)) {
			if (((VariableReferenceImpl) e1).getTargetVariable() == ((VariableReferenceImpl) e2).getTargetVariable()) {
				return true;
			} else {
				return false;
			}
		}
		if ((e1 instanceof DataParameterReference) & (e2 instanceof DataParameterReference)) {
			if (((DataParameterReference) e1).getTargetParameter() == ((DataParameterReference) e2).getTargetParameter()) {
				return true;
			} else {
				return false;
			}
		}
		if (e1 instanceof UnaryExpression & e2 instanceof UnaryExpression) {
			if (((UnaryExpression) e1).getOperator() == ((UnaryExpression) e2).getOperator()) {
				return isSame(((UnaryExpression) e1).getOperand(),((UnaryExpression) e2).getOperand());
			}
			return false;
		}
		if ((e1 instanceof BinaryExpression) & (e2 instanceof BinaryExpression)) {
			if (((BinaryExpression) e1).getOperator() == ((BinaryExpression) e2).getOperator()) {
				return isSame(((BinaryExpression) e1).getLeftOperand(), ((BinaryExpression) e2).getLeftOperand())
					   & isSame(((BinaryExpression) e1).getRightOperand(), ((BinaryExpression) e2).getRightOperand());
			}
			return false;
		}
		// A unary node over a variable is never the same as a bare variable reference, in either
		// order.
		if (e1 instanceof UnaryExpression & e2 instanceof VariableReference 
				&& ((UnaryExpression) e1).getOperand() instanceof VariableReference) {
			return false;
		}
		if (e2 instanceof UnaryExpression & e1 instanceof VariableReference 
				&& ((UnaryExpression) e2).getOperand() instanceof VariableReference) {
			return false;
		}
		// A boolean literal matches only another boolean literal with the same value; a boolean
		// literal on just one side never matches.
		if (e1 instanceof BooleanLiteral) {
			if (e2 instanceof BooleanLiteral) {
				if (((BooleanLiteral) e1).isBValue() == ((BooleanLiteral) e2).isBValue()) {
					return true;
				}
				return false;
			}
			return false;
		}
		if (e2 instanceof BooleanLiteral) {
			return (false);
		}
		return false;
	}
	
	
	/***
	 * test if two expressions are semantically equal
	 * relies on the yices engine
	 * @param e1
	 * @param e2
	 * @return
	 */
	public boolean isEqual(Expression e1, Expression e2, VarContext vc){
		// Two cheap syntactic checks come first; only when both are undecided is the solver asked
		// whether e1 != e2 is satisfiable. Unsatisfiable means no assignment over vc separates
		// them, so, for example, x + 1 and 1 + x, which isSame rejects, go to the solver.
		if (isSame(e1,e2)){
			return true;
		}
		if (notSame(e1,e2)){
			return false;
		}
		// create expression equal(e1,e2)
		Expression equalrel = not(equal(e1,e2));
		// negative result = true
		return (!isSat(equalrel, vc));
	}
	
	
	/**
	 * Solver calls go through static YicesWrapper methods; the handler only delegates.
	 */
	public boolean isSat(Expression expr, VarContext vc){
		return YicesWrapper.isSat(expr, vc);
	}
	
	/**
	 * A null variable list is passed here, while getPartialSolution passes litlist to the same
	 * method.
	 */
	public Expression getSolution(Expression expr, VarContext vc){
		return YicesWrapper.getSolution(expr, null, vc);
	}
	
	public List<Expression> getSolutions(Expression expr, int limit, VarContext vc){
		return YicesWrapper.getSolutions(expr, limit, vc);
	}
	
	public Expression getPartialSolution(Expression exp, Collection<DataTypedElement> litlist, VarContext vc) {
		return YicesWrapper.getSolution(exp, litlist, vc);
	}
	
	
	public static Expression eliminateVariables(Expression result, Collection<DataTypedElement> targets, VarContext vc){
		// The useQEPCAD flag picks the backend on each call: a new QEPCAD wrapper every time,
		// otherwise the static Omega wrapper. targets are the elements to be eliminated from
		// result.
		if (Config.getConfig().getBool("useQEPCAD")){
			QEPCADBWrapper qepcad = new QEPCADBWrapper();
			return qepcad.eliminateVariables(result, targets,vc);
		} else {
			return OmegaWrapper.eliminateVariables(result,targets,vc);
		}
	}
	
	
	/***
	 * convert actions to transition represented as simultanious assignments
	 * simple approach uses fixes list
	 * @param action
	 * @param variables
	 * @param vc
	 * @return
	 */
	public EMFExpr asTransition(Action action, List<Expr> variables, VarContext vc){
		// Each Expr is converted to its EMF form first, and the resulting relation is wrapped
		// together with vc.
		List<Expression> varlist = new ArrayList<Expression>();
		for (Expr expr: variables){
			varlist.add(expr.toEMF());
		}
		return new EMFExpr(asTransitionE(action, varlist, vc),vc);
	}
	
	/** convert a sequence of coded actions to Expressions
	 * @param act an action
	 * @param variables the expressions need be variable references
	 */
	public Expression asTransitionE(Action act, List<Expression> variables, VarContext vc) {
		// The list is copied because asTransition2 removes every assigned variable from it; each
		// variable left gets a frame conjunct var' = var. Example: variables [x, y] and action x =
		// y + 1 give (x' = y + 1) && (y' = y).
		List<Expression> locvars = new ArrayList<Expression>(variables);
		Expression result = asTransition2(act, locvars, vc);
		if (locvars.size() > 0) {
			for (Expression var : locvars) {
				result = and(result, equal(prime(var, vc), var));
			}
			return result;
		}
		return result;
	}	
	
	/***
	 * as asTransition but with the extraction of loop effects
	 * do not use unless you know it what you do ...
	 * @param act
	 * @param variables
	 * @param vc
	 * @return
	 */
	public Expression asLoopTransition(Action act, List<Expression> variables, VarContext vc) {
		// Same construction as asTransitionE but built by asLoopTransition2, which scales steps by
		// the counter temp__. Example: x = x + 2 with variables [x] yields (x' = x + 2 * temp__)
		// && temp__ > 0.
		List<Expression> locvars = new ArrayList<Expression>(variables);
		Expression result = asLoopTransition2(act, locvars, vc);
		if (locvars.size() > 0) {
			for (Expression var : locvars) {
				result = and(result, equal(prime(var, vc), var));
			}
		}
		List<DataTypedElement> keepvars = new ArrayList<DataTypedElement>();
		for (Expression varref: variables){
			keepvars.add(((VariableReference) varref).getTargetVariable());
		}
		
		// temp__ is created by asLoopTransition2 in the call above, so this lookup depends on that
		// call running first.
		return and(result, gt( dtReference( vc.getDTE("temp__")), intLiteral(0)));
	}
	
	/***
	 * lift expressions to primed vars
	 * 
	 * @param exp
	 * @param vc
	 * @return
	 */
	protected static Expression prime(Expression exp, VarContext vc){
		// The expression is copied before retargeting because replaceDTE edits references in
		// place; the caller's tree stays unchanged. Example: prime(x + y) gives x' + y' for each
		// variable that vc maps to a primed one.
		vc.getEH();
		Expression newexp = copy(exp); 
		Map<DataTypedElement, DataTypedElement> replacemap = vc.getDTEprime();
		vc.getEH().replaceDTE(replacemap, newexp);
		return newexp;
	}
	
	/***
	 * unprime the expection.  does not check if variables are primed or not
	 * primes that are not in vc will be ignored
	 * 
	 * @param exp
	 * @param vc
	 * @return
	 */
	protected static Expression unprime(Expression exp, VarContext vc){
		// Same copy-then-retarget scheme with the unprime map; elements absent from the map keep
		// their target.
		Map<DataTypedElement, DataTypedElement> replacemap = vc.getDTEunprime();
		vc.getEH();
		Expression newexp = copy(exp);
		vc.getEH().replaceDTE(replacemap, newexp);
		return newexp;
	}
	

	
	/**
	 * removes the parts DFinder cannot handle (strings, function calls,
	 * navigation expressions, variables of unknown type)
	 * TODO: must be refined for intervals e.g. !(x > 5) && x > 5 ===false
	 * @param expr
	 * @throws UnknownDataTypeException
	 */
	public static Expression filterExpr(Expression expr){
		// Returns a version of expr that uses only bool and int constructs, or throws
		// UnknownDataTypeException. Literals are rebuilt, but an accepted variable reference is
		// returned as the same node, so attaching it elsewhere relies on the builders' copying.
		if (expr instanceof IntegerLiteral) {
			return intLiteral(((IntegerLiteral) expr).getIValue());
		}
		if (expr instanceof BooleanLiteral) {
			return boolLiteral(((BooleanLiteral) expr).isBValue());
		}
		if (expr instanceof StringLiteral) {
			throw new UnknownDataTypeException("don't handle strings in DFinder");					
		}
		if (expr instanceof RealLiteral ) {
			// try to parse an Integer from the string, else throw original exception
			try{
				// Real literals are truncated at the decimal point, so "3.7" gives 3 and "-2.5"
				// gives -2; text that still does not parse as an int, including values outside int
				// range, is rejected.
				String temp1 = ((RealLiteral)expr).getRValue();
				
				if (temp1.contains(".")){
					String temp2= temp1.substring(0, temp1.indexOf("."));
					return intLiteral(Integer.parseInt(temp2));
				} else{
					return intLiteral(Integer.parseInt(temp1));
				}
			}
			catch(NumberFormatException e){
				throw new UnknownDataTypeException("don't handle strings in DFinder");
			}
		}
		if (expr instanceof FunctionCallExpression) {
			throw new UnknownDataTypeException("don't handle function calls ");					
		}

		if (expr instanceof ArrayNavigationExpression) {
			throw new UnknownDataTypeException("dont know what to do about ArrayNavigationExpression... ");		
		}
		if (expr instanceof FieldNavigationExpression) {
			throw new UnknownDataTypeException("dont know what to do about FieldNavigationExpression... ");		
		}
		if (expr instanceof VariableReference) {
			// Only variables whose type passes isKnownType (bool or int) are kept; the message
			// casts the type to OpaqueElement to print its body.
			if (!isKnownType(((VariableReference)expr).getTargetVariable())){
				throw new UnknownDataTypeException("dont know type " +
						((OpaqueElement) ((VariableReference)expr).getTargetVariable().getType()).getBody() +" of variable "+ ((VariableReference)expr).getTargetVariable().getName()); 
			} else {
				return expr;
			}			
		}
		if (expr instanceof BinaryExpression) {
			BinaryOperator op = ((BinaryExpression)expr).getOperator();
			if (op==BinaryOperator.LOGICAL_AND){
				// get filtered operands if not, use true / false as return values;
				Expression left;
				// Inside a conjunction an operand that cannot be filtered becomes true, so only
				// that conjunct is dropped. Example: (s == "a") && x > 0 filters to x > 0, since
				// the string literal makes the left side fail.
				try{
					left = filterExpr(((BinaryExpression)expr).getLeftOperand());
				} catch (UnknownDataTypeException e){
					Config.getConfig().debug(e.getMessage()+" use TRUE");
					left = EMFExprHandler.getTrue();					
				}
				Expression right;
				try {
					right = filterExpr(((BinaryExpression)expr).getRightOperand());
				} catch (UnknownDataTypeException e){
					Config.getConfig().warn(e.getMessage()+" use TRUE");
					right = EMFExprHandler.getTrue();					
				}
				return EMFExprHandler.and(left,right);
				
			} else if (op==BinaryOperator.LOGICAL_OR){
				// get filtered operands if not, use true / false as return values;
				Expression left;
				// Inside a disjunction an unfilterable operand becomes false, which or() folds
				// away, leaving the other side; if both fail the disjunction is false.
				try{
					left = filterExpr(((BinaryExpression)expr).getLeftOperand());
				} catch (UnknownDataTypeException e){
					Config.getConfig().warn(e.getMessage()+" use FALSE");
					left = EMFExprHandler.getFalse();					
				}
				Expression right;
				try {
					right = filterExpr(((BinaryExpression)expr).getRightOperand());
				} catch (UnknownDataTypeException e){
					Config.getConfig().warn(e.getMessage()+" use FALSE");
					right = EMFExprHandler.getFalse();					
				}
				return EMFExprHandler.or(left,right);
				
			} else {
				// Operator codes follow the mapping encodeFormula prints: 0 to 2 are +, -, *, 5 to
				// 10 the comparisons, 11 and 12 the logical ones. A listed operator is rebuilt
				// from filtered operands, left first, and a failure in either operand propagates;
				// any other code is rejected.
				switch (op.getValue()){
					case 0:
					case 1:
					case 2:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						return EMFExprHandler.getBExpr(filterExpr(((BinaryExpression)expr).getLeftOperand()), filterExpr(((BinaryExpression)expr).getRightOperand()), ((BinaryExpression)expr).getOperator());
					default:
						throw new UnknownDataTypeException(" don't know how tho handle operator "+op.getValue()+" "+op);
				}
			}
		}
		if (expr instanceof UnaryExpression) {
			UnaryOperator op = ((UnaryExpression)expr).getOperator();
			// Increment, decrement, negation and logical not keep their operator over a filtered
			// operand; any other unary operator is rejected.
			if (op == UnaryOperator.INCREMENT | op==UnaryOperator.DECREMENT | op == UnaryOperator.NEGATIVE | op == UnaryOperator.LOGICAL_NOT){
				return EMFExprHandler.getUExpr(filterExpr(((UnaryExpression) expr).getOperand()), ((UnaryExpression) expr).getOperator());
			} else {
				throw new UnknownDataTypeException(" don't know how tho handle operator "+op.getValue()+" "+op);
			}	
		}
		if (expr instanceof DataParameterReference) {
			// Unlike a variable reference, an accepted parameter reference is recreated rather
			// than returned as is.
			if (isKnownType(((DataParameterReference)expr).getTargetParameter())){
				return dataParameterReference(((DataParameterReference)expr).getTargetParameter());
			}
			throw new UnknownDataTypeException(" datatype parameter of wrong type "+expr);
		}
		throw new NullPointerException("Don't know how to handle "+Config.getConfig().getPrettyPrint().simplepP(expr)+expr);
		
	}
	


	/***
	 * execute action on a given start expression
	 * the primed variables introduced by the action are eliminated on return,
	 * although we cannot use all constraints in action in every case.
	 * 
	 * @param action
	 * @param start
	 * @param vc
	 * @return
	 */
	public static Expression executeAction(Action action, Expression start, VarContext vc){
		// Computes symbolically the states reached from start by action. Composite actions are
		// chained, an if action runs its branches under the condition and its negation and joins
		// them with or, and function calls and opaque elements leave start unchanged. Any other
		// action becomes a one-step relation over primed variables, is conjoined with start, and
		// its primed variables are eliminated before unpriming.
		Expression result = start;
		if (action instanceof CompositeAction) {
			Iterator it = ((CompositeAction)action).getContent().iterator();
			while (it.hasNext()){
				// start is advanced so the next sub-action sees the state after this one; an empty
				// composite returns start itself.
				result = executeAction((Action)it.next(), start, vc);
				start = result;
			}
		} else if (action instanceof IfAction){
			Expression condition;
			try {
				condition = EMFExprHandler.filterExpr(((IfAction) action).getCondition());
			} catch (UnknownDataTypeException e1){
				// if predicate is not decidable, symbolically consider both branches
				condition = EMFExprHandler.getTrue();
			}
			// symbolically track the two branches
			Action ifaction = ((IfAction) action).getIfCase(); 
			Expression ifresult = executeAction(ifaction, and(condition, start), vc);
			Action elseaction = ((IfAction) action).getElseCase();
			Expression elseresult = executeAction(elseaction, and(not(condition),start), vc);
			// The two branch results are joined by or, so the outcome covers the post-states of
			// both branches.
			result = or(ifresult, elseresult);			
		}else if (action instanceof FunctionCallExpression) {
			Config.getConfig().debug(	 "call to "+((FunctionCallExpression) action).getFunctionName()+" is treated side effect free");
		} else if (action instanceof OpaqueElement){
			if (Config.getConfig().getBool("parsing_debug")){
				Config.getConfig().warn("ignore opaque element "+((OpaqueElement) action).getBody());
			}
		} else {
			
			// lhs stays true for actions that assign nothing, so no variable is dropped from the
			// frame; transition defaults to true, which leaves the target unconstrained.
			Expression lhs = EMFExprHandler.getTrue();
			Expression transition = EMFExprHandler.getTrue();
			
			// Collection of tolerated unpredicted variables
			List<DataTypedElement> usedvars = EMFExprHandler.getVariables(start);
			

			if (action instanceof AssignmentAction){
				lhs = ((AssignmentAction) action).getAssignedTarget();
				// An assignment becomes x' = filtered right side only for a known-typed variable
				// target; a function-call or unfilterable right side leaves the target free, and
				// other targets add no constraint. Variables read by the filtered right side join
				// usedvars so they get frame conjuncts as well.
				if (lhs instanceof VariableReference && isKnownType(((VariableReference) lhs).getTargetVariable())) {
					Expression rhs = ((AssignmentAction) action).getAssignedValue();
					if (rhs instanceof FunctionCallExpression) {
						Config.getConfig().debug(	 "call to "+((FunctionCallExpression) rhs).getFunctionName()+" is treated side effect free and nondet value is assigned to "+Config.getConfig().getPrettyPrint().pP(lhs, vc));
						transition = EMFExprHandler.getTrue();
					} else {
						try {
							Expression filtered = EMFExprHandler.filterExpr(rhs);
							transition = EMFExprHandler.equal(prime(lhs, vc), filtered);
							usedvars.addAll(getVariables(filtered));
						} catch (UnknownDataTypeException e) {
							transition = EMFExprHandler.getTrue();
						}
					}
				} else {
					transition = EMFExprHandler.getTrue();
				}	
				
			} else if (action instanceof UnaryExpression) {
				// Increments and decrements become x' = x + 1 and x' = x - 1; other unary actions
				// throw.
				if (((UnaryExpression) action).getOperator() == UnaryOperator.INCREMENT) {
					lhs = ((UnaryExpression) action).getOperand();
					transition = EMFExprHandler.equal(prime(lhs, vc), EMFExprHandler.add(lhs, EMFExprHandler.intLiteral(1)));
				} else if (((UnaryExpression) action).getOperator() == UnaryOperator.DECREMENT) {
					lhs = ((UnaryExpression) action).getOperand();
					transition = EMFExprHandler.equal(prime(lhs, vc), EMFExprHandler.subst(lhs, EMFExprHandler.intLiteral(1)));
				} else {
					throw new NullPointerException("do not know how to handle unary expressions of the form " + action);
				}
			}
			
			// remove assigned values
			usedvars.removeAll(EMFExprHandler.getVariables(lhs));
			
			// add literals (variables) that are not subject to change
			for (DataTypedElement var: usedvars){
				// Each variable of start or of the right side other than the target gets var' =
				// var. Example: start y = 2 && x > 0 with action x = y + 1 gives x' = y + 1 plus
				// y' = y, conjoined with start; since addAll keeps duplicates, y' = y may be added
				// more than once.
				transition = and(transition,equal(prime(dtReference(var),vc),dtReference(var)));
			}
			
			// make literal from (action && start)
			transition = EMFExprHandler.and(transition,start);
			
			// quantify all primed variables
			result =  unprime(eliminateVariables(transition, primedvars(transition, vc),vc), vc);
		}
		return(result);
	} 
	
	
	/**
	 * Keeps only the elements vc reports as primed, removing the others through the iterator of
	 * the fresh list that getVariables returns.
	 */
	private static Collection<DataTypedElement> primedvars(Expression exp, VarContext vc){
		Collection<DataTypedElement> litlist = EMFExprHandler.getVariables(exp);
		Iterator<DataTypedElement> it = litlist.iterator();
		while (it.hasNext()){
			DataTypedElement next = it.next();
			if (!vc.isPrimed(next)){
				it.remove();
			}
		}
		return litlist;
	}
	
	
	
	/**
	 * converts an action into a transition relation over primed variables;
	 * assigned variables are removed from locvars
	 * @param act
	 * @param locvars
	 * @param vc
	 * @return
	 */
	private Expression asTransition2(Action act, List<Expression> locvars, VarContext vc) {
		// Returns the relation for act and, as a side effect, removes each variable it assigns
		// from locvars so the caller frames only the rest. An UnknownDataTypeException escaping
		// from any branch is caught at the end and makes the result true, but removals already
		// made from locvars remain.
		Expression result = EMFExprHandler.getTrue();
		try{
			// A missing action, such as an absent else case, is the relation true and assigns
			// nothing.
			if (act == null) {
				return result;
			} else if (act instanceof CompositeAction) {
				Iterator it = ((CompositeAction) act).getContent().iterator();
				while (it.hasNext()) {
					Object subaction = it.next();
					// Sub-actions are conjoined as if simultaneous; each reads unprimed values, so
					// x = 1 followed by y = x gives x' = 1 && y' = x.
					result = and(result, asTransition2((Action) subaction, locvars, vc));
				}
				return result;
			} else if (act instanceof AssignmentAction) {
				Expression lhs = ((AssignmentAction) act).getAssignedTarget();
				if (lhs instanceof VariableReference && isKnownType(((VariableReference) lhs).getTargetVariable())) {
					Expression rhs = ((AssignmentAction) act).getAssignedValue();
					// A function-call right side leaves the target unconstrained: the result is
					// true and the variable is still removed from locvars, so no frame x' = x is
					// added for it.
					if (rhs instanceof FunctionCallExpression) {
						Config.getConfig().warn("changed this behavior to true.  theck if that is correct");
						listRemove(locvars, lhs);
						return EMFExprHandler.getTrue();
						
					}
					// An unfilterable right side also yields true, and the target is removed after
					// the try in either case, so it too ends up unconstrained.
					try {
						result = equal(prime(lhs, vc), filterExpr(rhs));
					} catch (UnknownDataTypeException e) {
						Config.getConfig().warn(e.getMessage()+" use TRUE");
						result = EMFExprHandler.getTrue();
					}
					listRemove(locvars, ((AssignmentAction) act).getAssignedTarget());
					return result;
				}
				// Targets that are not known-typed variables contribute true and stay in locvars,
				// so they keep their frame conjunct.
				result = EMFExprHandler.getTrue();					
				return result;
			} else if (act instanceof FunctionCallExpression) {
				Config.getConfig().debug(	 "call to "+((FunctionCallExpression) act).getFunctionName()+" is treated side effect free");
				return result;
			} else if (act instanceof OpaqueElement){
				if (Config.getConfig().getBool("parsing_debug")){
					Config.getConfig().warn("ignore opaque element "+((OpaqueElement) act).getBody());
				}
				return result;
			} else if (act instanceof UnaryExpression) {
				// Increment and decrement become x' = x + 1 and x' = x - 1 and remove x from
				// locvars.
				if (((UnaryExpression) act).getOperator() == UnaryOperator.INCREMENT) {
					result = equal(prime(((UnaryExpression) act).getOperand(), vc), EMFExprHandler
							.add(((UnaryExpression) act).getOperand(), EMFExprHandler.intLiteral(1)));
					listRemove(locvars, ((UnaryExpression) act).getOperand());
					return result;
				} else if (((UnaryExpression) act).getOperator() == UnaryOperator.DECREMENT) {
					result = equal(prime(((UnaryExpression) act).getOperand(), vc), EMFExprHandler
							.subst(((UnaryExpression) act).getOperand(), EMFExprHandler.intLiteral(1)));
					listRemove(locvars, ((UnaryExpression) act).getOperand());
					return result;
				} else {
					throw new NullPointerException("do not know how to handle unary expressions of the form " + act);
				}
			} else if (act instanceof IfAction) {
				Action ifCase = ((IfAction) act).getIfCase();
				Action elseCase = ((IfAction) act).getElseCase();
				try {
					// With a usable condition c the result is (c && if) || (!c && else); otherwise
					// the branches are simply or-ed. Both branches remove from the same locvars,
					// so a variable assigned in only one branch gets no frame conjunct in either.
					Expression condition = filterExpr(((IfAction) act).getCondition());
					 result = or(and(condition, asTransition2(ifCase, locvars, vc)),
							and(not(condition), asTransition2(elseCase, locvars, vc))); 
				} catch (UnknownDataTypeException e) {
					result = or(asTransition2(ifCase, locvars, vc),
							            asTransition2(elseCase, locvars, vc)); 
				} 
				return result;
			} else if (act instanceof BooleanLiteral) {
				// A boolean literal action clears locvars, dropping all frame conjuncts, and
				// yields its own value as a fresh literal.
				locvars.clear();
				if (((BooleanLiteral) act).isBValue()) {
					return EMFExprHandler.getTrue();
				}
				return EMFExprHandler.getFalse();
			}
			// Any other action kind throws a NullPointerException, which the catch below does not
			// intercept.
			throw new NullPointerException("do not know how to handle actions of the form " + act);
		} catch (UnknownDataTypeException e){				
			Config.getConfig().warn(e.getMessage()+" return true ");
			result = EMFExprHandler.getTrue();
			return result;
		}
		
	}
	
	
	
	/**
	 * convert a sequence of coded actions to initial approximations of loops
	 * 
	 */
	private Expression asLoopTransition2(Action act, List<Expression> locvars, VarContext vc) {
		// Creates the int counter temp__ in vc on first use; later calls and the caller's temp__ >
		// 0 conjunct all refer to that one element.
		if (!vc.hasVar("temp__")){
			vc.createIntVar("temp__");
		}
		Expression temp = dtReference(vc.getDTE("temp__"));
		
		
		Expression result = EMFExprHandler.getTrue();
		if (act == null) {
			return result;
		} else if (act instanceof CompositeAction) {
			Iterator it = ((CompositeAction) act).getContent().iterator();
			while (it.hasNext()) {
				Object subaction = it.next();
				result = EMFExprHandler.and(result, asLoopTransition2((Action) subaction, locvars, vc));
			}
			return result;
		} else if (act instanceof AssignmentAction) {
			Expression lhs = ((AssignmentAction) act).getAssignedTarget();
			Expression rhs = ((AssignmentAction) act).getAssignedValue();
			// A function-call right side contributes true, yet the target is still removed from
			// locvars at the end of this branch.
			if (rhs instanceof FunctionCallExpression) {
				// skip
				;
			} else if (rhs instanceof BinaryExpression){					
					// Only a binary right side is modelled. The first integer literal found,
					// checking the left operand first, is multiplied by temp__, so a constant step
					// is scaled by the iteration count. Example: x = x + 2 gives x' = x + 2 *
					// temp__, and x = 5 - x gives x' = 5 * temp__ - x.
					boolean constantseen = false;
					Expression lrhs = ((BinaryExpression) rhs).getLeftOperand();
					Expression rrhs = ((BinaryExpression) rhs).getRightOperand();
					if (lrhs instanceof IntegerLiteral ){
						constantseen = true;
						lrhs = EMFExprHandler.mul(lrhs,temp);						
					} else if (rrhs instanceof IntegerLiteral ){
						constantseen = true;
						rrhs = mul(rrhs, temp);						
					}
					BinaryOperator bo = ((BinaryExpression) rhs).getOperator();
					
					// Codes 0, 1 and 2 are +, -, * as in encodeFormula; multiplication needs a
					// constant operand, and any other operator throws. The break inside the if
					// leaves the switch, so an accepted multiplication never reaches default.
					switch (bo.getValue()){
					case 0: result = EMFExprHandler.add(lrhs,rrhs);break;
					case 1: result = EMFExprHandler.subst (lrhs,rrhs);break;
					case 2: 
						if (constantseen){
								result = EMFExprHandler.mul(lrhs,rrhs);break;
							} else {
								throw new NullPointerException("one of the parameter needs to be a constant");
							}
					default: throw(new NullPointerException( lrhs + "[unknown "+bo.getValue()+" "+bo.getName()+"] " + rrhs));
					}										
					result = equal(prime(lhs, vc), result);
				
			} else { 
				// Right sides that are neither function calls nor binary expressions, such as a
				// plain constant, throw.
				throw new NullPointerException("do not know how to handle unary expressions of the form " + act);
			}
			listRemove(locvars, ((AssignmentAction) act).getAssignedTarget());
			
		} else if (act instanceof FunctionCallExpression) {			
			Config.getConfig().debug(	 "call to "+((FunctionCallExpression) act).getFunctionName()+" is treated side effect free");
		} else if (act instanceof OpaqueElement){
			// skip
			;
		} else if (act instanceof UnaryExpression) {
			// Increment and decrement step by temp__ instead of 1, giving x' = x + temp__ or x' =
			// x - temp__.
			if (((UnaryExpression) act).getOperator() == UnaryOperator.INCREMENT) {
				result = equal(prime(((UnaryExpression) act).getOperand(), vc), EMFExprHandler
					.add(((UnaryExpression) act).getOperand(), temp));
				listRemove(locvars, ((UnaryExpression) act).getOperand());
			} else if (((UnaryExpression) act).getOperator() == UnaryOperator.DECREMENT) {
				result = equal(prime(((UnaryExpression) act).getOperand(), vc), EMFExprHandler
						.subst(((UnaryExpression) act).getOperand(), temp));
				listRemove(locvars, ((UnaryExpression) act).getOperand());
			} else {
				throw new NullPointerException("do not know how to handle unary expressions of the form " + act);
			}
		} else {
			// This method has no catch, so this exception, and any raised while priming, reaches
			// asLoopTransition's caller; boolean literal actions also end here.
			throw new NullPointerException("do not know how to handle actions of the form " + act);
			}
		return result;
	}

	
	

	public static Set<Set<PortParameterReference>> asSets(PortExpression pexpr) {
		// Always returns a set holding exactly one set: the fusion's operands, each cast to a port
		// parameter reference, or the single reference itself. Other port expressions log a
		// warning and throw.
		Set<PortParameterReference> retset = new HashSet<PortParameterReference>();
		if (pexpr instanceof ACFusion){
			for (Object operand: ((ACFusion) pexpr).getOperand()){
				retset.add((PortParameterReference) operand);
			}
		} else if (pexpr instanceof PortParameterReference){
			retset.add((PortParameterReference) pexpr);
		} else {
			Config.getConfig().warn("Dont know how to pcope with  "+pexpr);
			throw(new NullPointerException("missing case port set generation"));
		}
		HashSet<Set<PortParameterReference>> outerset = new HashSet<Set<PortParameterReference>>();
		outerset.add(retset);
		return outerset;
	}

	
	/**
	 * returns the positive Term of a mixedterma
	 * faulty if strict deMorgan is used (e.g. !(a && b))
	 * @param mixedterm
	 * @return
	 */
	public Expression getPositiveTerm(Expression mixedterm){
		
		// Keeps the positive part of a conjunction: negated subterms become true and are folded
		// away by and(), while variable references and integer literals are returned as they are.
		// Example: a && !b gives a. Any other shape, including an OR or a comparison, throws.
		if (mixedterm instanceof BinaryExpression){
			if (((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LOGICAL_AND){
				return and(getPositiveTerm(((BinaryExpression) mixedterm).getLeftOperand()),getPositiveTerm(((BinaryExpression) mixedterm).getRightOperand()));
			}
		} else if (mixedterm instanceof UnaryExpression) {
			if (((UnaryExpression) mixedterm).getOperator() == UnaryOperator.LOGICAL_NOT) {
				return(getTrue());
			}
		} else if (mixedterm instanceof VariableReference){
			return mixedterm;
		} else if (mixedterm instanceof IntegerLiteral){
			return mixedterm;
		}
		throw(new NullPointerException("unable to extract positive term from "+mixedterm));
	}
	
	
	/***
	 * recursively convert a literal with numeric values to true -> cut down to boolean
	 * @param mixedterm
	 * @return
	 */
	public Expression ignoreInt(Expression mixedterm){
		// Comparisons collapse to true, leaving only the boolean skeleton; AND and OR are rebuilt
		// from the reduced sides, and any other binary operator, such as +, throws. Example: (x >
		// 3) && b gives b. Leaves are returned unchanged and unary nodes are rebuilt around their
		// reduced operand.
		if (mixedterm instanceof BinaryExpression){
			if (((BinaryExpression) mixedterm).getOperator()==BinaryOperator.GREATER_THAN |
				((BinaryExpression) mixedterm).getOperator()==BinaryOperator.GREATER_THAN_OR_EQUAL |
				((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LESS_THAN |
				((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LESS_THAN_OR_EQUAL |
				((BinaryExpression) mixedterm).getOperator()==BinaryOperator.INEQUALITY |
				((BinaryExpression) mixedterm).getOperator()==BinaryOperator.EQUALITY
				){
				return getTrue();
			}
			Expression left = ignoreInt(((BinaryExpression) mixedterm).getLeftOperand());
			Expression right = ignoreInt(((BinaryExpression) mixedterm).getRightOperand());
			if (((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LOGICAL_AND){
				return and(left,right);
			} else if (((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LOGICAL_OR){
				return or(left, right);
			} else {				
				throw new NullPointerException("missing case in ignore int:"+ mixedterm);
			}
		} else if (mixedterm instanceof UnaryExpression) {
			return getUExpr(ignoreInt(((UnaryExpression)mixedterm).getOperand()),((UnaryExpression) mixedterm).getOperator());
		} else {
			return mixedterm;
		}
	}
	
	
	/**
	 * recursively convert a literal with numeric values to true -> cut down to boolean
	 * return true if literal does not appear in the system (not a state variable)
	 * @param mixedterm
	 * @return
	 */
	public Expression ignoreInt(Expression mixedterm, VarContext vc, VerificationCompoundType root) {
		// Same reduction, but a leaf is kept only if its pretty-printed positive name is a state
		// variable of root; other leaves, and unary nodes whose operand's name is not one, become
		// true. Example: if t is not a state variable, !t && s reduces to s.
		if (mixedterm instanceof BinaryExpression) {
			if (((BinaryExpression) mixedterm).getOperator() == BinaryOperator.GREATER_THAN |
					((BinaryExpression) mixedterm).getOperator() == BinaryOperator.GREATER_THAN_OR_EQUAL |
					((BinaryExpression) mixedterm).getOperator() == BinaryOperator.LESS_THAN |
					((BinaryExpression) mixedterm).getOperator() == BinaryOperator.LESS_THAN_OR_EQUAL |
					((BinaryExpression) mixedterm).getOperator() == BinaryOperator.INEQUALITY |
					((BinaryExpression) mixedterm).getOperator() == BinaryOperator.EQUALITY
					) {
				return getTrue();
			}
			Expression left = ignoreInt(((BinaryExpression) mixedterm).getLeftOperand(),vc,root);
			Expression right = ignoreInt(((BinaryExpression) mixedterm).getRightOperand(),vc,root);
			if (((BinaryExpression) mixedterm).getOperator() == BinaryOperator.LOGICAL_AND) {
				return and(left, right);
			} else if (((BinaryExpression) mixedterm).getOperator() == BinaryOperator.LOGICAL_OR) {
				return or(left, right);
			} else {
				throw new NullPointerException("missing case in ignore int:" + mixedterm);
			}
		} else if (mixedterm instanceof UnaryExpression) {
			String varStr = Config.getConfig().getPrettyPrint().pospP(((UnaryExpression)mixedterm).getOperand(), vc);
			if (root.isStateVar(varStr)) {
				return getUExpr(ignoreInt(((UnaryExpression)mixedterm).getOperand(),vc,root), ((UnaryExpression) mixedterm).getOperator());
			}
			return getTrue();
		} else {
			String varStr = Config.getConfig().getPrettyPrint().pospP(mixedterm, vc);
			if (root.isStateVar(varStr)) {
				return mixedterm;
			} 
		    return getTrue();
		}
	}

	
	
	/**
	 * returns a list of positive literals of a mixedterm
	 * positive only supports variable references and integer literals
	 * faulty if strict deMorgan is used ( e.g. !(a && b) )
	 * 
	 * @param mixedterm
	 * @return
	 */
	public List<Expression> getPositiveLiterals(Expression mixedterm){
		// Boolean constants give an empty list, a conjunction concatenates both sides' lists
		// keeping duplicates, and a negation contributes nothing. Example: a && !b && c gives [a,
		// c]. Other shapes throw.
		if (isTrue(mixedterm) | isFalse(mixedterm)){
			return new ArrayList<Expression>();
		}
		
		if (mixedterm instanceof BinaryExpression){
			if (((BinaryExpression) mixedterm).getOperator()==BinaryOperator.LOGICAL_AND){
				List<Expression> retlist = getPositiveLiterals(((BinaryExpression) mixedterm).getLeftOperand());
				retlist.addAll(getPositiveLiterals(((BinaryExpression) mixedterm).getRightOperand()));
				return retlist;
			}
		} else if (mixedterm instanceof UnaryExpression) {
			if (((UnaryExpression) mixedterm).getOperator() == UnaryOperator.LOGICAL_NOT) {
				return (new ArrayList<Expression>());
			}
		} else if (mixedterm instanceof VariableReference){
			List<Expression> retlist = new ArrayList<Expression>();
			retlist.add(mixedterm);
			return retlist;
		} else if (mixedterm instanceof IntegerLiteral){
			List<Expression> retlist = new ArrayList<Expression>();
			retlist.add(mixedterm);
			return retlist;
		}
		throw(new NullPointerException("unable to extract positive term from "+pP(mixedterm)));
	}

	
	/**
	 * encodes the expression into its string representation
	 *
	 */
	public String toStringrep(Expression bv, VarContext vc) {
		// A new encoder is made on each call; it holds no state between calls.
		return (new StringEncoder()).toString(bv,vc);
	}
	


	/***
	 * read an expression from its string representation
	 * 
	 * @param str
	 * @param vc1
	 * @return
	 */
	public Expression fromString(String str, VarContext vc1){
		// The parser resolves variable names through vc1. On a syntax error two warnings are
		// logged and true is returned, so a failed parse looks like the formula true.
		CharStream cs = new ANTLRStringStream(str);
		stringrepLexer lexer = new stringrepLexer(cs);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		stringrepParser parser = new stringrepParser(tokens);
		parser.setVC(vc1);
		
		try{
	    	return parser.phrase();
		} catch (RecognitionException e) {
			Config.getConfig().warn("failed to parse string representation "+ str);
			e.printStackTrace();
			Config.getConfig().warn("STRINGREP ERROR: failed to parse" + str);
			return EMFExprHandler.getTrue();
		}
		
	}
	
	
	
	/**
	 * parses QEPCAD output into an expression
	 * @param str
	 * @param vc1
	 * @return
	 */
	public Expression fromStringQEPCAD(String str, VarContext vc1){
		// Same pipeline as fromString but with the grammar for QEPCAD output; parse errors
		// likewise log warnings and return true.
		CharStream cs = new ANTLRStringStream(str);
		qepcadoutputLexer lexer = new qepcadoutputLexer(cs);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		qepcadoutputParser parser = new qepcadoutputParser(tokens);
		parser.setVC(vc1);
		
		try{
	    	return parser.phrase();
		} catch (RecognitionException e) {
			Config.getConfig().warn("failed to parse omega output "+ str);
			e.printStackTrace();
			Config.getConfig().warn("QEPCAD ERROR failed to parse" + str);
			return EMFExprHandler.getTrue();
		}
		
	}
	
	
	/**
	 * Serialises an expression as a declaration list followed by its formula. Example: x + 1 > y
	 * over int variables x and y gives [int x, int y]((x + 1) > y).
	 */
	private class StringEncoder {
		
		/**
		 * A null expression maps to the marker [NULL]. Declarations list each variable once, in
		 * order of first appearance, as its type body and its vc name; the trailing ", " is cut
		 * before the closing bracket.
		 */
		String toString (Expression expr, VarContext vc){
			if (expr == null){
				return "[NULL]";
			}
			String retstring="[";
			// variables
			Collection<DataTypedElement> varlist = EMFExprHandler.getVariables(expr);
			// An expression with no variables, such as a bare literal, encodes as "[]" followed by
			// its formula.
			if (varlist.size()==0){
				return "[]"+encodeFormula(expr, vc);
			}
			
			for (DataTypedElement varref: varlist ){
				retstring+=((OpaqueElement)varref.getType()).getBody()+" "+vc.getName(varref)+", ";			
			}
			retstring=retstring.substring(0, retstring.length()-2)+"]";
			// formula:
			retstring+= encodeFormula(expr, vc);
			return retstring;
		}
		
		private String encodeFormula(Expression expr, VarContext vc){
			// Binary nodes are fully parenthesised by operator code, unary codes 1 and 2 print as
			// - and !, and unknown codes print a marker with the code and name instead of failing.
			// Variable references print via vc.getName, while any other node, such as a data
			// parameter reference, falls back to toString.
			if (expr instanceof BooleanLiteral){
				if (EMFExprHandler.isTrue(expr)){
					return "true";
				} else {
					return "false";
				}
			}
			String rs="";
			if (expr instanceof BinaryExpression){
				// make variable string for left and right
				String left = encodeFormula(((BinaryExpression) expr).getLeftOperand(), vc);
				String right = encodeFormula(((BinaryExpression) expr).getRightOperand(), vc);
				
				BinaryOperator bo = ((BinaryExpression) expr).getOperator();
				switch (bo.getValue()){
				case 0: rs+="("+left+" + "+ right+")";break;
				case 1: rs+="("+left+" - "+right+")";break;
				case 2: rs+="("+left+" * "+right+")";break;
				case 5:  rs+="("+left+" = "+right+")";break;
				case 6: rs+="("+left+" != "+right+")";break;
				case 7: rs+="("+left+" < "+right+")";break;
				case 8: rs+="("+left+" > "+right+")";break;
				case 9: rs+="("+left+" <= "+right+")";break;
				case 10: rs+="("+left+" >= "+right+")";break;
				case 11: rs += "("+left+" || "+right+")"; break;
				case 12: rs += "("+left+" && "+right+")"; break;
				default: rs+=left+"[unknown "+bo.getValue()+" "+bo.getName()+"] " + right;
				}
			} else if (expr instanceof UnaryExpression){ 
				String oper = encodeFormula(((UnaryExpression) expr).getOperand(), vc);
				UnaryOperator uo = ((UnaryExpression) expr).getOperator();
				switch (uo.getValue()){
				case 1: rs+="-"+oper;break;
				case 2: rs+="! "+oper;break;
				default: rs+="[unknown "+uo.getValue()+" "+uo.getName()+"] " + oper;
				}
			} else if (expr instanceof VariableReference){
				 rs+=vc.getName(((VariableReference)expr).getTargetVariable());
			} else if (expr instanceof IntegerLiteral){
				rs+=((IntegerLiteral)expr).getIValue()+"";
			} else {
				rs+=((Object) expr).toString();
			}
			return rs;
		}

	}                                                                                                      
	
	/**
	 * Thin wrappers over the configured pretty printer; the vc variants resolve names through the
	 * context.
	 */
	public String pP(Expression bv) {
		return(Config.getConfig().getPrettyPrint().simplepP(bv));
	}
	
	public String pospP(Expression exp, VarContext vc){
		return Config.getConfig().getPrettyPrint().pospP(exp, vc);
	}
	
	public String pP(Expression bv,VarContext vc){
		return Config.getConfig().getPrettyPrint().pP(bv,vc);
	}	
	
	
	
	/***
	 * converts an expression into a BDD representation
	 * 
	 * currently works for boolean expression mainly!
	 * I dont know how to treat other stuff
	 * @param expr
	 * @param vc
	 * @return
	 */
	public BDD exprToBDD(Expression expr, VarContext vc){
		// Translates boolean structure to a BDD built from the factory of vc's BDD handler:
		// literals and the integers 0 and 1 become the constants, variable references come from
		// vc.getBDD, and equality, <=, >=, || and && map to biimplication, implication, reversed
		// implication, or and and. Any other operator or integer throws.
		if (expr instanceof BooleanLiteral){
			if (EMFExprHandler.isTrue(expr)){
				return vc.getBH().getFactory().one();
			} else {
				return vc.getBH().getFactory().zero();
			}
		}
		if (expr instanceof BinaryExpression){
			BinaryOperator bo = ((BinaryExpression) expr).getOperator();
			
			// (-x) + 1 is handled as the negation of x
			if (bo.getValue() == 0){
				Expression lexp = ((BinaryExpression) expr).getLeftOperand();
				Expression rexp = ((BinaryExpression) expr).getRightOperand();
				// The pattern needs the literal 1 on the right and a unary code-1 node on the
				// left; 1 + (-x) does not match and reaches the operator switch, where code 0
				// throws.
				if (rexp instanceof IntegerLiteral && ((IntegerLiteral)rexp).getIValue() == 1){
					if (lexp instanceof UnaryExpression && ((UnaryExpression) lexp).getOperator().getValue() == 1){
						return exprToBDD(((UnaryExpression) lexp).getOperand(),vc).not();
					}
				}
			}
			// Both sides are translated before the switch, so an unsupported operator is rejected
			// only after its operands have been built.
			BDD left = exprToBDD(((BinaryExpression) expr).getLeftOperand(), vc);
			
			BDD right = exprToBDD(((BinaryExpression) expr).getRightOperand(), vc);
			switch (bo.getValue()){
			// The JavaBDD *With operations reuse left for the result and consume right.
			case 5:  return left.biimpWith(right);
			case 9: return left.impWith(right);
			case 10: return right.impWith(left);
			case 11: return left.orWith(right); 
			case 12: return left.andWith(right);
			default: throw(new NullPointerException("don't know how to translate " + bo.getValue()+" "+bo.getName()+" to BDDs  "));
			}
		} else if (expr instanceof UnaryExpression){ 
			BDD oper = exprToBDD(((UnaryExpression) expr).getOperand(), vc);
			UnaryOperator uo = ((UnaryExpression) expr).getOperator();
			switch (uo.getValue()){
			case 2: return oper.not();
			default: throw(new NullPointerException("don't know how to translate " + uo.getValue()+" "+uo.getName()+" to BDDs  "));			}
		} else if (expr instanceof VariableReference){
			DataTypedElement dte = ((VariableReference)expr).getTargetVariable();
			return vc.getBDD(dte);
		} else if (expr instanceof IntegerLiteral){
			if (((IntegerLiteral) expr).getIValue()==0){
				return vc.getBH().getFactory().zero();
			} else if (((IntegerLiteral) expr).getIValue()==1){
			return vc.getBH().getFactory().one();
			} else {
				throw(new NullPointerException("don't know how to translate integer: " + expr));
			}
		}
		throw(new NullPointerException("don't know how o translate to BDD:" + expr));
		
	}
	
	
	/***
	 * replaces expressions (in place) evaluated from the replacemap in 
	 * the expression exp
	 * used to priming / unpriming expressions
	 * or to substitute varables 
	 * disregards wether variable is primed or un primed
	 * @param replacemap
	 * @param exp
	 */
	public void replaceDTE(	Map<DataTypedElement, DataTypedElement> replacemap, Expression exp){
		// Retargets references in place, so callers pass a copy when the original must survive, as
		// prime and unprime do. A reference whose target is a key is pointed at the mapped
		// element; a variable's replacement is cast to Variable, while a parameter is only
		// replaced by another parameter.
		if (exp instanceof VariableReference) {
			Variable var = ((VariableReference) exp).getTargetVariable();
			if (replacemap.containsKey(var)) {
				((VariableReference) exp).setTargetVariable((Variable) replacemap.get(var));
			}
		} else if (exp instanceof DataParameterReference) {
			DataParameter dp = ((DataParameterReference) exp).getTargetParameter();
			if (replacemap.containsKey(dp)) {
				if (replacemap.get(dp) instanceof DataParameter){
					((DataParameterReference) exp).setTargetParameter((DataParameter) replacemap.get(dp));
				} else {
					Config.getConfig().debug("strange replacemap = try to replece a datapraram with an variable?");
				}
			}
		} else if (exp instanceof BinaryExpression) {
			replaceDTE(replacemap, ((BinaryExpression) exp).getLeftOperand());
			replaceDTE(replacemap, ((BinaryExpression) exp).getRightOperand());
		} else if (exp instanceof UnaryExpression) {
			// Unary operands are rewritten too; literals and function calls are then skipped, so
			// references inside function-call arguments keep their targets, array navigation only
			// warns, and any other kind throws.
			replaceDTE(replacemap, ((UnaryExpression) exp).getOperand());
		} else if (exp instanceof IntegerLiteral | exp instanceof BooleanLiteral
				| exp instanceof StringLiteral | exp instanceof FunctionCallExpression) {
			// do nothing
		} else if (exp instanceof ArrayNavigationExpression) {
			Config.getConfig().warn("ArrayNavigationExpression!  dont really know what to do about it");
			// do nothing
		} else {
			throw (new NullPointerException("cannot handle expression " + Config.getConfig().getPrettyPrint().simplepP(exp) + exp));
		}
	}
	
	/**
	 * does simple analysis on the name of the type
	 * TODO: make complete check of type decent code
	 * @param dte
	 * @return
	 */
	public static boolean isBool(DataTypedElement dte){
		// Decides by searching the type's toString for "body: bool" or "body: int", so it depends
		// on that text form, and a prefix match counts: a body "integer" is taken as int.
		// Unrecognised types log a warning and count as not bool.
		if (dte.getType().toString().indexOf("body: bool")>=0){
			return true;
		}					
		if (dte.getType().toString().indexOf("body: int")>=0){
			return false;
		}
		Config.getConfig().warn("unknown type! " + dte.getType().toString());		
		return false;
	}
	
	/**
	 * Same text test as isBool, accepting bool and int types and rejecting anything else without a
	 * warning; filterExpr and the transition builders use it to decide which variables they model.
	 */
	public static boolean isKnownType(DataTypedElement dte){
		if (dte.getType().toString().indexOf("body: bool")>=0){
			return true;
		}					
		if (dte.getType().toString().indexOf("body: int")>=0){
			return true;
		}					
		return false;
	}
	
	
	
}
