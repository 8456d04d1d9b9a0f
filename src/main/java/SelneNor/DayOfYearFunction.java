/*
 * Formatter that parses the attribute value as a date and returns its day of the year as a string.
 * The optional first argument is the input format; without it the format is left to the parser.
 * getName returns the rsb:info descriptor, and format wraps any failure in a QbException3.
 */
package SelneNor;

/**
 * This formatter function returns the day of year of the date represented by the attribute value.
 */
public class DayOfYearFunction extends AttributeFormatter2 implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    StringBuffer buf = new StringBuffer();
    // Builds the descriptor text that documents the single optional inputformat input.
    buf.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getClassName(this)).append("([inputformat])]'");
    buf.append(" desc='Returns the day of year expressed as a value between 1 and 366 for the date represented by the attribute value.'>");
    buf.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
    buf.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
    buf.append("<output desc='The number representation of the day of the year.' />");
    buf.append("</rsb:info>");
    return(buf.toString());
  }

  @Override
  public String format(String input, String args[])
    throws QbException3
  {
    try
    {
      String informat = null;
      if (args != null && args.length > 0) {
        // Only args[0] is read, and any further arguments are ignored.
        informat = args[0];
      }
      StringBuffer resultBuf = new StringBuffer();
      // The current time is passed as the fallback date for parsing, and getDayOfYear supplies the
      // number.
      resultBuf.append(StringUtils2.valueOf(StringUtils2.parseDate(input, DateFormatter2.now(), informat).getDayOfYear()));
      return(resultBuf.toString());
    }
    catch(Exception e)
    {
      throw new QbException3(StringUtils2.getClassName(this), StringUtils2.getMessage(e));
    }
  }
}
