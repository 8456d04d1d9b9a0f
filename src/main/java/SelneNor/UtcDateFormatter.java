package SelneNor;

/** 
 Returns the current system UTC date and time
 */
public class UtcDateFormatter extends AttributeFormatter implements XmlRequestResolver
{
    /**
     * Provide the formatter's name(namespace-prefix), description, parameter/output metadata, and other info.
     * @return name, description, and metadata info formatted as XML
     */
    @Override
    public String getName()
    {
        // The title uses the lowercased class name, so renaming the class renames the advertised
        // formatter.
        return "<rsb:info title='[rss:attr | " + StringUtils2.getClassName(this).toLowerCase() + "([outputformat])]' " +
               "desc='Returns the current system UTC date and time.'>" +
               "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
               "<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), " +
                               "F (long date/time pattern),  g(general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern)," +
                               " t (short time pattern), T (long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />" +
                "<output desc='Current date and time expressed as (UTCCoordinated Universal Time ).'/>" +
               "</rsb:info>";
    }

    /**
     * Format the passed value.
     * @param value The value(null if using the functional formatter).
     * @param parms The format-parameter values.
     * @return the formatted value.
     * @throws QbException3 Thrown when invalid parameters are used.
     */
    @Override
    public String format(String value, String[] parms) throws QbException3
    {
        // The value argument is ignored; the result depends only on the current clock and the
        // optional first parameter. Without parameters, a null format is passed on.
        String outputFormat = parms != null && parms.length > 0 ? parms[0] : null;
        String result = DateFormatter2.now().format(outputFormat, true);
        return result;
    }
}
