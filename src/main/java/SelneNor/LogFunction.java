/*
 * LOG expression function that returns the natural logarithm of its single argument.
 */
package SelneNor;

public class LogFunction extends AbstractFunction
{
	public LogFunction()
	{
		super("LOG", 8, 1, 1);
	}

	public Object evaluate3(Object[] params)
		throws Exception
	{
		checkParams(params);
		if (params[0] == null)
		{
			throw ErrorFactory2.create(
					"Function",
					ErrorFactory2.translate("The parameter is not a valid value."),
					new Object[0]);
		}

		double value = sharedParser.asDouble(params[0], 1.0D);
		// The divisor is Math.log of the same value as Math.E, which is 1, leaving ln(value); for
		// example 1.0 gives 0.0.
		return Double.valueOf(Math.log(value) / Math.log(2.718281828459045D));
	}
}
