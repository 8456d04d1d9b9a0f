/*
 * Builds a date-time string from eight integer arguments: year, month, day, hour, minute, second,
 * a fraction value and a precision. getName returns the rsb:info markup that describes the inputs
 * and the output. evaluate parses the arguments in order and throws an error naming the first one
 * that fails. DateFormatter2 formats the date and time parts as yyyy-MM-dd HH:mm:ss, and the
 * fraction, padded or cut to the precision, is appended after a dot.
 */
package SelneNor;

/**
 * Returns a datetime for the specified date and time values
 */
public class DateTime2FromPartsFunction extends BaseScalarFunction implements
    XmlRequestResolver {

  @Override
  public String getName() {
    return "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the datetime value for the specified year, month, and day.'>"
        + "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
        + "<input name='year' desc='The integer expression specifying the year.' req=true/>"
        + "<input name='month' desc='The integer expression specifying the month.' req=true/>"
        + "<input name='day' desc='The integer expression specifying the day.' req=true/>"
        + "<input name='hour' desc='The integer expression specifying the hour.' req=true/>"
        + "<input name='minute' desc='The integer expression specifying the minute.' req=true/>"
        + "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>"
        + "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>"
        + "<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>"
        + "<output desc='The datetime value for the specified date and time and with the specified precision.'" +
        " xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws QbException3 {
    // Any argument count other than eight is rejected before parsing begins.
    if (args.length != 8)
      throw ErrorFactory2.build(StringUtils2.className(this),
          "Eight parameters are required.", new Object[0]);

    int year;
    try {
      // Integer.parseInt throws on null, empty or non-numeric text and on values outside int
      // range. Each such case becomes the field-specific error below.
      year = Integer.parseInt(args[0]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Year is not a valid value.", new Object[0]);
    }
    int month;
    try {
      month = Integer.parseInt(args[1]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Month is not a valid value.", new Object[0]);
    }
    int day;
    try {
      day = Integer.parseInt(args[2]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Day is not a valid value.", new Object[0]);
    }
    int hour;
    try {
      hour = Integer.parseInt(args[3]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Hour is not a valid value.", new Object[0]);
    }
    int min;
    try {
      min = Integer.parseInt(args[4]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Minutes is not a valid value.", new Object[0]);
    }
    int sec;
    try {
      sec = Integer.parseInt(args[5]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Seconds is not a valid value.", new Object[0]);
    }

    int frac;
    try {
      frac = Integer.parseInt(args[6]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this), "Fraction is not valid.", new Object[0]);
    }

    int prec;
    try {
      prec = Integer.parseInt(args[7]);
    }
    catch (Exception ex) {
      throw ErrorFactory2.build(StringUtils2.className(this),"Precision parameter is not valid.", new Object[0]);
    }


    DateFormatter2 df = new DateFormatter2(year,month,day,hour,min,sec);
    String retval = df.format("yyyy-MM-dd HH:mm:ss");
    // The fraction's digits are made exactly prec characters long. For frac 5 and prec 3, "5"
    // becomes "500"; for frac 12345 and prec 2 it becomes "12". A prec of zero or less drops the
    // fraction.
    String fractions = frac+"";
    if (prec > fractions.length()) {
      for (int i=prec-fractions.length(); i>0; i--) fractions += "0";
    } else if (prec <= 0) {
      fractions = "";
    } else {
      fractions = fractions.substring(0, prec);
    }
    // When no fraction digits remain, no dot is added and the result ends at the seconds.
    if (fractions.length()>0) retval += "." + fractions;
    return retval;
  }
}
