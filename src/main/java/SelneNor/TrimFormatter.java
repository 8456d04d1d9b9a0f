/*
 * A formatter that strips leading whitespace. getName returns its rsb:info description, and format
 * passes the input to StringUtils2.trimStart and ignores args.
 */
package SelneNor;

public class TrimFormatter extends AttributeFormatter2
  implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info title='");
    desc.append("[rss:attr | ");
    desc.append(StringUtils2.getClassName(this));
    desc.append("()]' ");
    desc.append("desc='Trims leading white space from an attribute.'>");
    desc.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
    desc.append("<output desc='The trimmed string.'/>");
    desc.append("</rsb:info>");
    return desc.toString();
  }

  @Override
  public String format(String input, String[] args)
    throws QbException3
  {
    // Only the start is trimmed, so "  abc " becomes "abc " with its trailing space kept.
    return StringUtils2.trimStart(input);
  }
}
