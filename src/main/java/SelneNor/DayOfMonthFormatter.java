/*
 * Formats an attribute value as its day of the month. format parses the input as a date, using the
 * first argument as the input format when one is given, and returns the day text. evaluate passes
 * its first parameter to format with an empty argument array, so no input format is used. Any
 * failure inside format is rethrown as QbException3 carrying this class's name and a description
 * of the cause.
 */
package SelneNor;

/**
 * Returns the day component, expressed as a value between 1 and 31, for the
 * date represented by an attribute value.
 */
public class DayOfMonthFormatter extends AttributeFormatter2 implements XmlRequestResolver
{


    @Override
    public String getName()
    {
    	return "<rsb:info title='[rss:attr | " + StringUtils2.getClassName(this) + 
                    "([inputformat])]'" +
                    " desc='Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.'>" +
    				"<ns prefix='Date'           " +
    				     "name=http://www.formatters.example/formatters/date />" +
					"<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
	    			"<output desc='The number representation of the day of the month.'/>" +
					"</rsb:info>";
    }
    
    @Override
    public String format( String str,  String[] formatParms) throws QbException3
    {
        try { 
            String informat = null;
            // Only the first argument is read. A null or empty argument array leaves informat
            // null, and that null is passed straight to parseDate.
            if (formatParms != null && formatParms.length > 0)informat = formatParms[0];
            return StringUtils2.formatText(StringUtils2.parseDate(str, DateFormatter2.getDefault(),informat).getDayOfMonthText());
        }
        catch(Exception e) { throw new QbException3(StringUtils2.getClassName(this), StringUtils2.describe(e)); }
    }
    
    public String evaluate(String[] parms) throws QbException3 
	{
		// At least one parameter is required. An empty array fails here, before format's try block
		// is reached, so that error is not wrapped in QbException3.
		return format(parms[0],new String[]{});
	}
}
