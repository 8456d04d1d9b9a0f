/*
 * Formatter that counts the '+'-separated parts of a single attribute value and returns the count
 * as a string.
 */
package SelneNor;

public class ItemCountFormatter implements XmlRequestResolver {
	@Override
	public String resolve(String[] attrs, String[] arguments) throws QbException3 {

		// if specified, attribute 0 is always the attribute value
		if (attrs.length > 1)
			throw new QbException3(StringUtils2.getClassName(this), "This formatter accepts only single valued attributes.");

		// An empty or null-valued attribute array fails before the argument check.
		if (attrs.length < 1 || attrs[0] == null)
			throw new QbException3(StringUtils2.getClassName(this),
								 "The attribute does not exist. This formatter cannot be called with non-existant attributes.");

		// note that this formatter requires no arguments
		if (arguments.length > 0)
			throw new QbException3(StringUtils2.getClassName(this), "Formatter accepts no parameters.");

		// For example, a value split into three tokens on '+' returns "3".
		String[] values = StringUtils2.tokenize(attrs[0], false, "+");
		// A null token array yields "0".
		if (values == null)
			return "0";
		else
			return StringUtils2.fromInt(values.length);
	}

	@Override
	public String getName() {
		// Returns an info descriptor in markup rather than a bare name.
		return "<rsb:info title='[rss:attr | getitemcount()]' desc='"
				+ "Returns the count of line items in a table entry for the parent object (such as Invoice line items)."
				+ "'><output desc='The count of line items.'/></rsb:info>";
	}
}
