/*
 * Formats attribute values as dates: getName returns a descriptor of the syntax and its two
 * optional parameters, and format parses the value and prints it again.
 */
package SelneNor;

public class DateFormatFunction extends AttributeFormatter2
  implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    return "<rsb:info title='[rss:attr | todate([outputformat][,inputformat])]' desc='Returns the date specified by the attribute value formatted as specified by the parameter if one was provided.'><ns prefix='Date'           name=http://www.vendor.example/formatters/date /><input name='outputformat' desc='The optional output format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' /><input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/><output desc='The current system date formatted as specified.'/></rsb:info>";
  }

  @Override
  public String format(String strValue, String[] formatString)
    throws QbException3
  {
    try
    {
      String format = null;
      String inputFormat = null;
      // The first element is the output format and the second the input format. An empty output
      // format falls back to the input one, so {"", "yyyy-MM-dd"} both parses and prints with
      // yyyy-MM-dd.
      if (formatString != null) {
        if (formatString.length > 0) format = formatString[0];
        if (formatString.length > 1) inputFormat = formatString[1];
        if (StringUtils2.isNullOrEmpty(format)) format = inputFormat;
      }

      return StringUtils2.parseDate(strValue, DateFormatter2.getDefault(), inputFormat).format(format);
    }
    catch (Exception ex) {
      throw new QbException3(StringUtils2.nameOf(this), StringUtils2.getMessage(ex));
    }
  }
}
