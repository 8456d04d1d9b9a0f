/*
 * Turns an epoch time stamp into a formatted date string for FROM_UNIXTIME. evaluate reads the
 * time, an optional pattern and a seconds flag, scales seconds to milliseconds, and toDate wraps
 * that instant for formatting.
 */
package SelneNor;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 
 Provides a representation of unix_timestamp argument as a value in YYYY-MM-DD HH:MM:SS or YYYYMMDDHHMMSS format
 */
public class UnixTimeFormatter extends BaseScalarFunction implements XmlRequestResolver
{
    /**
     * Provide the formatter's name(namespace-prefix), description, parameter/output metadata, and other info.
     * @return name, description, and metadata info formatted as XML
     */
    @Override
    public String getName()
    {
        return "<rsb:info title='FROM_UNIXTIME(time, format, issecond)' desc='Returns a representation of the unix_timestamp argument as a value in " +
                "'YYYY-MM-DD HH:MM:SS' or YYYYMMDDHHMMSS format.  The default format value is expressed in the current time zone'>" +
                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                "<input name='time' desc='The time stamp value from epoch time, milliseconds is accepted.' required='true'/>" +
                "<input name='format' desc='The format of output.'/>" +
                "<input name='issecond' desc='Indicate the time stamp value is milliseconds to epoch time.'/>" +
                "<output desc='Returns a representation of the unix_timestamp argument as a value in 'YYYY-MM-DD HH:MM:SS' or YYYYMMDDHHMMSS format.' xsi:type='string'/>" +
                "</rsb:info>";
    }

    /**
     * Format the passed value.
     * @throws QbException3 Thrown when invalid parameters are used.
     */
    @Override
    public String evaluate(String[] parameters) throws QbException3
    {
        if (parameters.length < 1)
        {
            throw ErrorFactory2.create("FROM_UNIXTIME", "You must set at least one parameter.", new Object[0]);
        }
        // A value that does not parse becomes -1, which is still formatted rather than rejected.
        long time = StringUtils2.toLong(parameters[0], -1L);       
        String format = "";
        if (parameters.length > 1)
        {
            format = parameters[1];            
        }
        boolean issecond = true;
        if (parameters.length > 2)
        {
            issecond = StringUtils2.toBoolean(parameters[2],issecond);
        }
        // Unless the third parameter turns it off, the time is taken as seconds: 1500 becomes
        // 1500000 milliseconds, while with issecond false 1500 stays 1500 milliseconds.
        if (issecond)
        {
            time *= 1000;
        }
        DateFormatter2 outputDate = toDate(time);
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; any other pattern goes to
        // DateFormatter2 unchanged.
        if (StringUtils2.isNullOrEmpty(format))
        {
            format = "yyyy-MM-dd HH:mm:ss";
            return outputDate.format(format);
        }
        else
        {
            return outputDate.format(format);
        }
    }
    public DateFormatter2 toDate(long time) throws QbException3 {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            // The calendar is set to GMT before the instant is applied; getTime then yields the
            // Date that many milliseconds from the epoch.
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(time);
            return new DateFormatter2(cal.getTime());
        }
        catch (Exception e) {
            // Any failure building the date is rethrown wrapped in a WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }
    }
}
