/*
 * Parses the attribute value as a date, using an optional input format from the first variable,
 * and returns the English weekday name.
 */
package SelneNor;

public class DayOfWeekFormatter extends AttributeFormatter2  implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "([inputformat])]' desc='Returns the day of week for the date represented by the attribute value.'>" +
				"<ns prefix='Date'           name=http://www.formatters.example/formatters/date />" +
				"<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" + 
				"<output desc='The day of the week.' />" +
		"</rsb:info>";
	}

	@Override
	public String format(String value, String[] variables) throws QbException3 
	{		
		try
		{
			String inputFormat = null;
			if (variables != null && variables.length > 0 )
				inputFormat = variables[0]; 		
			// Day numbers 1 to 7 map to 0 to 6, so 1 gives Monday and 3 gives Wednesday.
			int day = StringUtils2.parseDate(value, DateFormatter2.defaultFormatter(), inputFormat).getDayNumber() -1;
			// day number 0 wraps around to Sunday at the end of the week
			if(day < 0) day = 6;
			switch(day)
			{
			case 0:
				return "Monday";		
			case 1:
				return "Tuesday";
			case 2:
				return "Wednesday";
			case 3:
				return "Thursday";
			case 4:
				return "Friday";
			case 5:
				return "Saturday";
			case 6:
				return "Sunday";
			}
			// Reached for day numbers above 7; like any other failure in the try, it is rewrapped
			// below with the formatter's name and the exception's message.
			throw new QbException3(StringUtils2.nameOf(this), "Unknown day of week.");
		}
		catch(Exception e)
		{
			throw new QbException3(StringUtils2.nameOf(this), StringUtils2.messageOf(e));
		}
	}
}
