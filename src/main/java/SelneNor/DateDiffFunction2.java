/*
 * Formatter that compares the date parsed from the attribute value with a second date, which is
 * either the first argument or the current time, and returns the comparison result as a string.
 * The optional second argument is an input format, and it is used to parse both dates. getName
 * builds the rsb:info descriptor that documents the two inputs. format wraps any failure in a
 * QbException3 that carries the class name.
 */
package SelneNor;

/**
 * This formatter function returns a signed number comparing the date represented by the attribute value with another date.
 */
public class DateDiffFunction2 extends AttributeFormatter2 implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    // Despite its name, this returns an XML descriptor listing the optional value and inputformat
    // inputs, not a plain name.
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getClassName(this)).append("([value][, inputformat])]'");
    buf.append(" desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>");
    buf.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
    buf.append("<input name='value' desc='The optional string representation of the date that will be compared with the attribute value. Default is now.'/>");
    buf.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
    buf.append("<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/>");
    buf.append("</rsb:info>");
    return(buf.toString());
  }

  @Override
  public String format(String input, String args[])
    throws QbException3
  {
    try
    {
      // Defaults the comparison date to the current time; this default is kept when args is null
      // or args[0] is null or empty.
      DateFormatter2 instanceDate = DateFormatter2.now();
      String informat = null;
      if (args != null)
      {
        if (args.length > 1) {
          // The format is read before args[0] is parsed, so one format applies to both the
          // argument date and the attribute value.
          informat = args[1];
        }
        if (args.length > 0 && !StringUtils2.isNullOrEmpty(args[0]))
          instanceDate = DateFormatter2.parse(args[0], informat);
      }
      StringBuffer resultBuf = new StringBuffer();
      // The attribute value is parsed with the current time as its fallback, and the string form
      // of compare's result is returned.
      resultBuf.append(StringUtils2.valueOf(StringUtils2.parseDate(input, DateFormatter2.now(), informat).compare(instanceDate)));
      return(resultBuf.toString());
    }
    catch(Exception e)
    {
      // Every failure, including a parse error, is reported under this formatter's class name.
      throw new QbException3(StringUtils2.getClassName(this), StringUtils2.getMessage(e));
    }
  }
}
