/*
 * Centers an attribute value in a field of the given width by padding it with a fill character;
 * getName returns the formatter's rsb:info description.
 */
package SelneNor;

public class CenterFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info " +
		"title='[rss:attr | center(integer_width[, character])]' " +
		"desc='Returns the attribute value centered in a string of width specified by the first parameter. " +
			"Padding is done using the fillchar specified by the second parameter.'>" +
			  "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
			  "<input name='width'     desc='The total width of the output string.' required='true'/>" +
			  "<input name='character' desc='The optional character used for padding. If not specified this defaults to a space.' default=' ' />" +
			  "<output desc='The centered string.'/>" +
		"</rsb:info>";
	}

	@Override
	public String format(String value, String[] parameters) throws QbException3 {
		if (parameters.length < 1) {
			throw new QbException3(StringUtils2.getTypeName(this), "You must set one parameter.");
		}
		char fillChar = ' ';
		if (parameters.length > 1) {
			// Only the first character of the second parameter is used as the fill.
			fillChar = parameters[1].charAt(0);
		}
		// If width is not above the value's length, the value is returned unchanged.
		long width = StringUtils2.toLong(parameters[0], 0);
		if (value.length() < width) {
			String fillStr = "";
			long fillLen = width - value.length();

			for (int i = 0; i < fillLen / 2; i++) {
				fillStr += fillChar;
			}

			// When the fill is odd, the extra character goes on the left. Example: value "ab" with
			// width 7 gives fillLen 5, so two characters go on each side plus one more on the
			// left: "***ab**".
			value = fillStr + (((fillLen - fillLen / 2) == fillLen / 2) ? "" : "" + fillChar) + value + fillStr;
		}
		return value;
	}
}
