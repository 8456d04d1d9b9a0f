/*
 * Formatter that parses its input through StringUtils2.parseDate with the "file" argument and
 * returns the resulting date in the format named by its first parameter. getName returns the
 * descriptor markup that lists the accepted format specifiers, not a plain name.
 */
package SelneNor;

/**
 * Converts a valid file time to a valid datetime value, and formats it as specified by the parameter.
 * See the function call interface definition for the list of valid format specifiers.
 */
public class FileTimeFormatter extends AttributeFormatter2 implements XmlRequestResolver
{

  public FileTimeFormatter()
  {
    // default constructor
  }
  
  @Override
  public String getName() 
  {
    return "<rsb:info title='[rss:attr | fromfiletime([outputformat])]' desc='Converts a valid file time to a valid datetime value formatted as specified by the parameter if one was provided.'>"
        + "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
        + "<input name='outputformat' desc='The optional output format specifier. Valid specifiers include " 
          + "d (short date pattern), D (long date pattern), f (long date/short time pattern), "
          + "F (long date/time pattern), g (general short date/time pattern), "
          + "G (general short date/long time pattern), r or R (RFC1123 pattern), "
          + "s (sortable date/time pattern), t (short time pattern), "
          + "T (long time pattern), file (Windows file time), MM/dd/yy, etc.' />"
        + "<output desc='The filetime converted to a valid datetime string.'/>"
        + "</rsb:info>";
  }
  
  @Override
  public String format(String value, String[] params) throws QbException3
  {
    try
    {
      // Any parse failure here lands in the catch below, like every other exception in this
      // method.
      DateFormatter2 date = StringUtils2.parseDate(value, DateFormatter2.now(), "file");
      String outputFormat = null;
      // A null or empty params array leaves outputFormat null, which is passed to format
      // unchanged; only params[0] is read.
      if(params != null && params.length > 0)
        outputFormat = params[0];
      
      String output = date.format(outputFormat);
      
      return output;
    }
    catch(Exception e)
    {
      // Every exception, including a QbException3 raised inside, is rethrown as a new QbException3
      // that carries this formatter's class name and the original message.
      throw new QbException3(StringUtils2.getClassName(this), StringUtils2.getMessage(e));
    }
  }
}
