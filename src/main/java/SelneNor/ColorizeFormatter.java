/*
 * A formatter that only describes itself. getName returns an rsb:info XML block with the class
 * name in its title, and format always throws.
 */
package SelneNor;

public class ColorizeFormatter extends AttributeFormatter2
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
    desc.append("desc='Colorizes RSBScript for easier viewing.'>");
    desc.append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />");
    desc.append("<output desc='The colorized HTML string.' />");
    desc.append("</rsb:info>");
    return desc.toString();
  }

  @Override
  public String format(String input, String[] args)
    throws QbException3
  {
    // Thrown for every input and args value, with the class name as the exception's first
    // argument.
    throw new QbException3(StringUtils2.getClassName(this), "This formatter is not supported.");
  }
}
