/*
 * Formatter that wraps the attribute value in an HTML anchor whose name attribute is the first
 * argument. Before it is inserted, the name goes through escapeAttribute, which replaces the five
 * HTML-special characters with entities. The attribute value itself is inserted unchanged. getName
 * returns the rsb:info descriptor that marks url as required.
 */
package SelneNor;

/**
 * This formatter function creates a named anchor.
 */
public class NamedAnchorFunction extends AttributeFormatter2 implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getClassName(this)).append("(url)]' desc='Creates a named anchor.'>");
    buf.append("<ns prefix=HTML");
    buf.append("             name=http://www.vendor.example/formatters/html />");
    buf.append("<input name='url' desc='The location of the resource.' required='true' /> ");
    buf.append("<output desc='The named anchor.' />");
    buf.append("</rsb:info>");
    return(buf.toString());
  }

  @Override
  public String format(String input, String args[])
    throws QbException3
  {
    // Rejects an empty argument array, because the anchor name comes from args[0].
    if (args.length < 1)
      throw new QbException3(StringUtils2.getClassName(this), "You must set one parameter.");

    // Example: input "Top" and args[0] "a&b" give <a name="a&amp;b">Top</a>.
    return "<a name=\""+ escapeAttribute(args[0]) +"\">"+ input +"</a>";
  }

  private static String escapeAttribute(String value)
  {
    // A null name becomes an empty string, which yields name="".
    if (value == null)
      return "";
    // The builder starts at the input length; it grows only when entities replace characters.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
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
