/*
 * Provides the DEGREES scalar function's descriptor and its evaluation, which takes exactly one
 * argument, parses it as a double and returns it formatted by NumberUtils.
 */
package SelneNor;

/**
 * Helper class for DEGREES function.
 */
public class DegreesFunction extends BaseScalarFunction implements XmlRequestResolver
{
	/** {@inheritDoc} */
	@Override
	public String getName()
	{
		return "<rsb:info title='DEGREES ( numeric_expression )' desc='Returns the angle in degrees for the angle specified in radians.'>"
				+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" + "<input name='numeric_expression' " + "desc='The angle in radians, an expression of an indeterminate numeric data type except for the bit data type.' required='true' />" + "<output desc='The angle in degrees for the angle specified in radians.' xs:type='double'/>"
				+ "</rsb:info>";
	}

	/** {@inheritDoc} */
	@Override
	public String evaluate(String[] args) throws QbException3
	{
		if (args.length != 1)
		{
			throw ErrorFactory2.create("DEGREES", "You must set one parameter.");
		}
		double[] doubles = new double[1];
		// On success parseInto fills doubles[0]. On failure reportInvalid is called, and if it
		// returns, the zero default is formatted.
		if (NumberUtils.parseInto(args[0], doubles) == false)
		{
			NumberUtils.reportInvalid("DEGREES", args[0]);
		}

		return "" + NumberUtils.formatDouble(doubles[0]);
	}
}
