/*
 * Rounds its first argument up to a whole number and rejects a null argument.
 */
package SelneNor;

public class CeilingFunction extends AbstractFunction {
	public CeilingFunction() {
		super("CEILING", 8, 1, 255);
	}

	@Override
	public Object evaluate3(Object[] params)
			throws Exception {
		checkParams(params);
		if (params[0] == null) {
			throw ErrorFactory2.create("Function", ErrorFactory2.localize("The parameter is not a valid value."), new Object[] {});
		}
		// The argument is converted with 0.0 as fallback, so 2.1 gives 3.0 and -2.1 gives -2.0.
		return Math.ceil(sharedParser.toDouble(params[0], 0.0));
	}
}
