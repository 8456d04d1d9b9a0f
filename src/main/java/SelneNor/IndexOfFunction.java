package SelneNor;

/**
 * Attribute formatter that returns, as a string, the zero-based index of its first parameter
 * within the input, searching from an optional start index. getName supplies its rsb:info
 * description.
 */
public class IndexOfFunction extends  AttributeFormatter2 implements XmlRequestResolver {
	@Override
	public String getName() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "(substring[, integer_startindex]) ]'");
        buffer.append(" desc='Returns the lowest zero-based index at which the substring is found in the attribute value.'>");
        buffer.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
        buffer.append("<input name='substring' desc='The string to search for in the attribute value.' required='true' />");
        buffer.append("<input name='startindex' desc='The optional index at which to start the search.' default='0' />");
        buffer.append("<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>");
        buffer.append("</rsb:info>");	
		return buffer.toString();
	}

	@Override
	public String format(String input, String[] parameters) throws QbException3 {
		if (parameters.length < 1)
			throw new QbException3(StringUtils2.nameOf(this), "You must set at least one parameter.");
		
		int start = (parameters.length > 1) ? StringUtils2.parseInt(parameters[1], 0) : 0;
		// start is clamped to the range 0 to length-1: for "abcabc" a start of 10 becomes 5 and a
		// start of -3 becomes 0. An empty input gives max(min(start, -1), 0) = 0, so indexOf still
		// runs.
		start = Math.max(Math.min(start, input.length() - 1), 0);
		return StringUtils2.fromInt(input.indexOf(parameters[0], start));
	}

}
