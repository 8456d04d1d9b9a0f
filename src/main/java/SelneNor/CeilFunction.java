package SelneNor;

/**
 * Returns the smallest integer greater than or equal to a numeric attribute value.
 */
public class CeilFunction extends AttributeFormatter2 implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    // This returns descriptive info markup for the function, not a bare name.
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getFunctionName(this)).append("()]' desc='Returns the smallest integer greater than or equal to a numeric attribute value.'>");
    buf.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
    buf.append("<output desc='The smallest integer greater than or equal to the specified attribute value.'/>");
    buf.append("</rsb:info>");
    return buf.toString();
  }

  @Override
  public String format(String val, String[] vals) throws QbException3
  {
    // A value that does not parse as a number is treated as 0.0, giving "0". For example, 2.1
    // gives 3 and -2.7 gives -2.
    double v = StringUtils2.toDouble(val, 0.0);
    v = Math.ceil(v);
    return StringUtils2.formatNumber(v);
  }
}
