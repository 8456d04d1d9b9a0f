/*
 * Supplies a no-argument scalar function: getName returns its XML self-description, and evaluate
 * rejects any argument and formats the current instant as text in UTC.
 */
package SelneNor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CurrentDateTimeFunction extends BaseScalarFunction implements XmlRequestResolver {

	@Override
	public String getName() {
		return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as a UTC datetime value. It is equal to GETUTCDATE.'>"+
			"<ns prefix=SqlDate         name=http://www.connector.example/formatters/string />"+
			"<output desc='The current system date formatted as specified.' xs:type='datetime'/>"+
			"</rsb:info>";
	}

	@Override
	public String evaluate(String[] arguments) throws QbException3 {

		// Any argument count other than zero fails before the clock is read.
		if ( arguments.length != 0 ) {
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "No parameters are accepted.", new Object[0]);
		}

	    Date now = Calendar.getInstance().getTime();
	    SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z" );
	    // The formatter is pinned to UTC, so the Z pattern always prints +0000 whatever the JVM's
	    // default zone.
	    dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		return dateFormat.format(now);		
	}

}
