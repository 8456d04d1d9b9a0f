/*
 * Wraps an attribute value in a span element whose style attribute is the formatter's first
 * argument, and describes itself with markup naming the style input.
 */
package SelneNor;

public class StyleFormatter extends AttributeFormatter2 implements XmlRequestResolver{

	@Override
	public String getName()
	{
		// Returns description markup rather than a plain name, titled with this class's name.
		StringBuffer s = new StringBuffer();
    	s.append("<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "(style)]'");
		s.append(" desc='Adds style to the string represented by the attribute value.'>");
        	s.append("<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />");
		s.append("<input  name='style' desc='The style to apply to the string represented by the attribute value.' required='true' />");
		s.append("<output desc='The string after the style was added.' />");
    	s.append("</rsb:info>");
    	return s.toString();
	}


	@Override
	public String format(String attrValue, String[] args) throws QbException3
  	{
   		// At least one argument is required; any extra arguments are ignored.
   		if(args.length < 1)
   		{
            throw new QbException3(StringUtils2.nameOf(this), "You must set one parameter.");
   		}
   		return new StringBuffer("<span style=\"").append(escapeAttribute(args[0])).append("\">").append(attrValue).append("</span>").toString();
	}

	/**
	 * Escapes the five markup-special characters so a quote in the style stays inside the
	 * attribute value, e.g. a"b becomes a&quot;b; null gives an empty string.
	 */
	private static String escapeAttribute(String value) {
		if(value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
