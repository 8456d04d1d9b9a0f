/*
 * Implements the CEILING scalar function: getName returns its XML metadata block, and evaluate
 * parses the first argument as a number and returns the ceiling of that number as a string.
 */
package SelneNor;

public class CeilingFunction2 extends BaseScalarFunction implements XmlRequestResolver {

	@Override
	public String getName() {
		String name = "<rsb:info title='CEILING ( numeric_expression )' desc='Returns the smallest integer greater than or equal to the specified numeric expression.'>" +
				"<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
				"<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
				"<output desc='The smallest integer greater than or equal to the specified numeric expression.' xs:type='int'/>" +
				"</rsb:info>";

		return name;
	}
	
	@Override
	public String evaluate(String[] args) throws QbException3 {
		// Only args[0] is read, so any extra arguments are ignored.
		if (args.length < 1) throw ErrorFactory2.create("CEILING", "At least one parameter is required.", new Object[0]);
		
		// This one-element array acts as an out-parameter that tryParse fills with the parsed
		// value.
		double n[] = new double[1];
		if (!NumberUtils.tryParse(args[0], n)) {
			NumberUtils.reportInvalidArgument("CEILING", args[0]);
		}
		
		return "" + NumberUtils.ceil(n[0]);
	}
}
