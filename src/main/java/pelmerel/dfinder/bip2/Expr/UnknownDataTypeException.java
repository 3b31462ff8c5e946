/*
 * Unchecked exception for an unhandled data type; because it extends NullPointerException,
 * NullPointerException handlers also catch it.
 */
package pelmerel.dfinder.bip2.Expr;

public class UnknownDataTypeException extends NullPointerException {

	private static final long serialVersionUID = 1L;

	public UnknownDataTypeException(String string) {
		super(string);
	}

}
