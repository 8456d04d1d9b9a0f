/*
 * Formatter that reads the attribute value as a double, with 0.0 as fallback, floors it and
 * formats the result; getName returns the rsb:info markup that describes it.
 */
package SelneNor;

public class FloorFunction2 extends AttributeFormatter2 implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils2.getFormatterName(this) + "()]' desc='Returns the largest integer less than or equal to the numeric attribute value.'>" +
				"<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" +
				"<output desc='The largest integer greater than or equal to the specified attribute value.'/>" +
				"</rsb:info>";
	}

	@Override
	public String format(String value, String[] prms) throws QbException3
	{
		// Example: "-2.5" gives Math.floor(-2.5) = -3.0 before formatting.
		return StringUtils2.formatNumber(Math.floor(StringUtils2.toDouble(value, 0.0)));
	}
}
