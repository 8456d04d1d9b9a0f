/*
 * Formatter that multiplies the numeric attribute value by the first argument and formats the
 * product; getName returns rsb:info markup naming the optional factor and its default.
 */
package SelneNor;

public class MultiplyFunction extends AttributeFormatter2 implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils2.getFormatterName(this) + "([value])]' desc='Returns the result of multiplying the numeric attribute value with the specified value of the parameter.'>" +
				"<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
				"<input name='value' desc='The optional numeric value to multiply the numeric attribute value by. Default is 2.' default='2'/>" +
				"<output desc='The results of multiplying the numeric attribute value with the specified parameter value.'/>" +
				"</rsb:info>";
	}

	@Override
	public String format(String value, String[] args) throws QbException3
	{
		double v = StringUtils2.toDouble(value, 0.0);
		// With no arguments the factor stays 2; otherwise the first argument is read with 2.0 as
		// its fallback, so "4" with ["1.5"] gives 6.
		double factor = 2.0;
		if (args != null && args.length > 0)
			factor = StringUtils2.toDouble(args[0], 2.0);
		return StringUtils2.formatNumber(v * factor);
	}
}
