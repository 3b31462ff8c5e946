// Stand-in for the error reporting interface of the BIP2 parser (ujf.verimag.bip.parser), written for this project from its callers.
package ujf.verimag.bip.parser.actions;

/**
 * Receives the errors the parser finds in a model file.
 */
public interface ErrorSink {
	/**
	 * report one error
	 * 
	 * @param file
	 *            name of the model file
	 * @param line
	 *            line of the error (from 1)
	 * @param col
	 *            column of the error (from 1)
	 * @param message
	 *            what was found and what was expected
	 */
	public void error(String file, int line, int col, String message);
}
