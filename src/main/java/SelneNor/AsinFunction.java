/*
 * Returns the arcsine of one argument: a null argument raises a localized error, otherwise the
 * value is converted to a double and passed to Math.asin.
 */
package SelneNor;

public class AsinFunction extends AbstractFunction {

	public AsinFunction() {
		super("ASIN", 8, 1, 1);
	}

	@Override
	public Object evaluate3(Object[] args) throws Exception {
		checkParams(args);
		if (args[0] == null) {
			throw ErrorFactory2.create("Function",ErrorFactory2.localize(
	                "The parameter is not a valid value."),
	                new Object[]{});
		}
		// The result is in radians, and Math.asin gives NaN for inputs outside -1 to 1.
		return Math.asin(sharedParser.toDouble(args[0], 0.0));
	}

}
