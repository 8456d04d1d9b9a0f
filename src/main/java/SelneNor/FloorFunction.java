/*
 * getName returns the XML descriptor of FLOOR. evaluate takes exactly one string argument, parses
 * it as a number, floors it, and formats the result back to text.
 */
package SelneNor;

/**
 * Implements the FLOOR function.
 */
public class FloorFunction extends BaseScalarFunction implements XmlRequestResolver {

	@Override
	public String getName() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info title='FLOOR ( numeric_expression )'");
		sb.append(" desc='Returns the largest integer less than or equal to the numeric expression.'>");
		sb.append("<ns prefix=SqlMath        name=http://formatters.example/formatters/string />");
		sb.append("<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />");
		sb.append("<output desc='The largest integer less than or equal to the specified number.' xs:type='int'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public String evaluate(String[] atts) throws QbException3 {
		if (atts.length != 1) 
			throw ErrorFactory2.create("FLOOR", "You must set one parameter.", new Object[0]);

		// This one-element array serves as an out-parameter that tryParse fills. For example,
		// "-2.5" parses to -2.5 and floors to -3.0 before formatting.
		double[] numValue = new double[1];

		if (!NumberUtils.tryParse(atts[0], numValue))
			NumberUtils.reportInvalidNumber("FLOOR", atts[0]);

		return "" + NumberUtils.formatNumber(Math.floor(numValue[0]));
	}
}
