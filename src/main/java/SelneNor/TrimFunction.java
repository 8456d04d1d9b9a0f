/*
 * TRIM expression function that returns its single argument as a trimmed string.
 */
package SelneNor;

public class TrimFunction extends AbstractFunction
{
	public TrimFunction()
	{
		super("TRIM", 12, 1, 1);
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

		// String.trim removes leading and trailing spaces and control characters, so " ab " gives
		// "ab".
		return sharedParser.asString(params[0], "").trim();
	}
}
