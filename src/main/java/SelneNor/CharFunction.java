/*
 * Converts one integer argument in 0 to 255 into its single character and returns null otherwise;
 * getName holds the XML usage text.
 */
package SelneNor;

public class CharFunction extends BaseScalarFunction implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='CHAR(integer_expression)' desc='Converts the integer ASCII code to the corresponding character.'>" +
				"<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
				"<input name='integer_expression' desc='The integer from 0 through 255.' req=true />" +
				"<output desc='The character corresponding to the specified ASCII code. A value of null is returned if the integer is not in the range from 0 to 255.'/>" + 
				"</rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws QbException3
	{
		if (params.length != 1)
			throw new QbException3("CHAR", ErrorFactory2.create("You must set one parameter."));
		
		// A null argument yields a string holding the NUL character, not null.
		if (params[0] == null)
			return "\0";

		// Starts at -1 so an unparsable argument falls outside the range and returns null, e.g.
		// "abc" gives null while "65" gives "A".
		int n = -1;
		try
		{
			n = Integer.parseInt(params[0]);
		}
		catch(Exception ex)
		{
		}
		
		if ((n >= 0) && (n <= 255))
			return "" + (char)n;
		
		return null;
	}
}
