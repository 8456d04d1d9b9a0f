/*
 * Computes ATAN of one numeric argument and returns it as text, with getName supplying the XML
 * usage description.
 */
package SelneNor;

public class AtanFunction extends BaseScalarFunction  implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'>" +
				"<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />" +
				"<input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' />" +
				"<output desc='The angle in radians.' xs:type='double'/>" + 
				"</rsb:info>";
	}


	@Override
	public String evaluate(String[] params) throws QbException3
	{
		double afparam; 
		if(params.length == 1) 
		{
			// The one-element array is an out-parameter: tryParse reports success and writes the
			// parsed value into slot 0.
			double[] result = new double[1]; 
			if(!NumberUtils.tryParse(params[0], result))
			{
			   NumberUtils.reportInvalidNumber("ATAN", params[0]);
			}
			afparam = result[0];
		}
		else
		{
			throw ErrorFactory2.create("ATAN", "You must set one parameter.");
		}
		// String concatenation turns the double into text, e.g. "1" gives 0.7853981633974483.
		return Math.atan(afparam) + "";
	}
}
