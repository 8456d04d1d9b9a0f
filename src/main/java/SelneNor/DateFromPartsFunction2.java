/*
 * Implements the DATEFROMPARTS scalar function: getName returns its info descriptor, and evaluate
 * parses year, month and day as integers and formats them with DateFormatter2.
 */
package SelneNor;

/**
 * Helper class for DATEFROMPARTS function.
 */
public class DateFromPartsFunction2 extends BaseScalarFunction implements XmlRequestResolver
{
	/** {@inheritDoc} */
	@Override
	public String getName()
	{
		return "<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)' desc='Returns the datetime value for the specified year, month, and day.'>"
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />" + "<input name='year' desc='The integer expression specifying the year.' req='true'/>" + "<input name='month' desc='The integer expression specifying the month.' req='true'/>" + "<input name='day' desc='The integer expression specifying the day.' req='true'/>"
				+ "<output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/>" + "</rsb:info>";
	}

	/** {@inheritDoc} */
	@Override
	public String evaluate(String[] args) throws QbException3
	{
		int year = 0;
		int month = 0;
		int day = 0;
		// Only zero arguments or more than three are rejected here. With one or two, reading the
		// missing index throws inside the later try blocks and is reported as an invalid month or
		// day.
		if (args.length <= 0 || args.length > 3)
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "You must set three parameters.");
		try
		{
			// Integer.valueOf accepts only an optional sign and decimal digits, so an argument
			// such as "12.0" fails and becomes the year error.
			year = Integer.valueOf(args[0]).intValue();
		}
		catch (Exception ex)
		{
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "Year is not a valid value.");
		}
		try
		{
			month = Integer.valueOf(args[1]).intValue();
		}
		catch (Exception ex)
		{
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "Month is not a valid value.");
		}
		try
		{
			day = Integer.valueOf(args[2]).intValue();
		}
		catch (Exception ex)
		{
			throw ErrorFactory2.create(StringUtils2.nameOf(this), "Day is not a valid value.");
		}
		// The parsed values are handed to DateFormatter2 without any range check here.
		return new DateFormatter2(year, month, day).format();
	}
}
