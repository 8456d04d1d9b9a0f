/*
 * Base for formatters that accept exactly one attribute value and hand it to format.
 */
package SelneNor;

public abstract class AttributeFormatter extends AttributeFormatter2
{
	public abstract String format(String value, String[] format)
		throws QbException3;

	public String resolve(String[] vals, String[] format)
		throws QbException3
		{
		// Every failure is caught here and rethrown as a new QbException3 carrying the class name
		// and the original message. This includes the two count checks below and a null array.
		try
		{
			if (vals.length > 1)
				throw new QbException3(
						StringUtils2.className(this),
						"This formatter accepts only single valued attributes.");

			if (vals.length < 1)
				throw new QbException3(
						StringUtils2.className(this),
						"Attribute value is required.");

			return format(vals[0], format);
		}
		catch (Exception x) {
			throw new QbException3(
					StringUtils2.className(this),
					StringUtils2.messageOf(x));
		}
}
}
