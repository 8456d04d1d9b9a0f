/*
 * Repeats a string a given number of times; getName holds the XML usage text.
 */
package SelneNor;

public class ReplicateFunction extends BaseScalarFunction implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='REPLICATE ( string_expression ,integer_expression ) ' desc='Repeats the string value the specified number of times.'>" +
				"<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
				"<input name='string_expression' desc='The string to replicate.' req='true' />" +
				"<input name='integer_expression' desc='The repeat count.' req='true' />" +
				"<output desc='The replicated string.'/>" + 
				"</rsb:info>";
	}

	@Override
	public String evaluate(String[] parameters) throws QbException3
	{
		if(parameters.length != 2) {
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "You must set two parameters.");
		}
		
		// A null string returns an empty string without checking the count.
		if (parameters[0] == null)
			return "";
		
		int count = 0;
		try
		{
			// Non-integer count text, including null, raises the repeat-count error.
			count = Integer.parseInt(parameters[1]);
		}
		catch(Exception ex)
		{
			throw ErrorFactory2.create("replicate", "You must provide a positive number for the repeat count.");
		}
		
		// Zero or negative counts yield null, not an empty string.
		if (count < 1)
			return null;
		
		StringBuffer buffer = new StringBuffer();
		String str = parameters[0];
		
		// Appends the string count times, e.g. "ab" with "3" gives "ababab".
		for(int i=count; i>0; i--)
			buffer.append(str);
		
		return buffer.toString();
	}
}
