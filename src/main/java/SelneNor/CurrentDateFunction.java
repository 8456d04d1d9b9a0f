/*
 * Returns the current date and time as text, formatted by the shared DateFormatter2 instance with
 * an optional format specifier. getName describes the accepted specifiers in XML metadata.
 */
package SelneNor;

public class CurrentDateFunction extends BaseScalarFunction implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    return new StringBuilder().append("<rsb:info title='CURRENT_DATE()' desc='Returns the current datetime value.'>").
        append("<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />").
        append("<input name='outputformat' desc='The format specifier. Valid specifiers: d (short date pattern), D (long date pattern), f (long date/short time pattern), F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern), t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' />").
        append("<output desc='Returns the current system time stamp.' xs:type='datetime'/>").
        append("</rsb:info>").toString();
  }

  @Override
  public String evaluate(String[] params) throws QbException3
  {
    // A null or empty params array is allowed; only two or more entries are rejected.
    if (params != null && params.length > 1)
    {
      throw ErrorFactory2.build("current_date", "You must set one parameter.", new Object[0]);
    }
    // Without a specifier the format falls back to "G"; for example, evaluate(null) and
    // evaluate(new String[0]) both format with "G".
    return DateFormatter2.getInstance().format(params != null && params.length > 0 ? params[0] : "G");
  }
}
