/*
 * Turns an attribute value into an HTML anchor whose href is the first formatter parameter. Both
 * the link and the text are entity-encoded by htmlEncode. getName returns info markup describing
 * the parameter and the output.
 */
package SelneNor;

/**
 * A formatter that creates links. 
 *
 */
public class LinkFormatter extends AttributeFormatter2 implements XmlRequestResolver {

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "<rsb:info title='[rss:attr | " + StringUtils2.getShortName(this) + "(url)]' " +
		   "desc='Creates a link to the resource specified by the parameter. The text represented by the attribute value is displayed as a hyperlink.'>" +
		   "<ns prefix=HTML             name=http://www.connector.example/formatters/html />" +
		   "<input name='url' desc='The location of the resource.' required='true' /> " +
		   "<output desc='The text represented by the attribute value displayed as a hyperlink.' />" +
		   "</rsb:info>";
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public String format(String p_attributeValue, String[] p_parameters) throws QbException3 {
    	   // Parameters beyond the first are ignored, and a null array throws
    	   // NullPointerException.
    	   if (p_parameters.length < 1) throw new QbException3(StringUtils2.getShortName(this), "You must set one parameter.");
        
        // For example, value "a<b" with url "x?y=1&z=2" gives <a href="x?y=1&amp;z=2">a&lt;b</a>.
        // A null value becomes the text "null" through string concatenation.
        return "<a href=\"" + htmlEncode(p_parameters[0]) +"\">" + htmlEncode(p_attributeValue)  + "</a>";
    }

	private static String htmlEncode(String p_text) {
		// Null passes through unchanged rather than throwing.
		if (p_text == null) return null;
		StringBuilder sb = new StringBuilder(p_text.length());
		for (int i = 0; i < p_text.length(); i++) {
			char c = p_text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
