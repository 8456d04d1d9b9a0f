/*
 * Adds a signed count of one date unit to a date string and formats the result. format reads up to
 * four optional parameters and parses the value through StringUtils2.parseDate, passing the
 * current time as the fallback argument. It then calls the add method for the chosen unit and
 * formats the date with the output format. getName returns the XML help text that describes those
 * parameters.
 */
package SelneNor;

public class DateAddFunction extends AttributeFormatter2 implements XmlRequestResolver {
  @Override
  public String getName() {
      // This is help markup only; the defaults it advertises, Minute and 1, match the initial
      // values set in format.
      return new StringBuilder()
              .append("<rsb:info title='[rss:attr | ")
              .append(StringUtils2.nameOf(this))
              .append("([interval][, integer_value][, outputformat][, inputformat])]' ")
              .append("desc='Returns a string value of the datetime that results from adding the specified number interval (a signed integer) to the specified date part of the date.'>")
              .append("<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />")
              .append("<input name='interval' desc='The optional interval you want to add.  Specify year, month, day, hour, minute, second, or millisecond.' default='Minute' " +
                      "values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>")
              .append("<input name='value' desc='The optional number of intervals you want to add. Can either be positive for dates in the future or negative for dates in the past.' default='1'/>")
              .append("<input name='outputformat' desc='The optional output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), " +
                      "F(long date/time pattern), g(general short date/time pattern), " +
                      "G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), " +
                      "T(long time pattern), file(Windows file time), MM/dd/yy, etc.' />")
              .append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>")
              .append("<output desc='String representation of the modified date and time.'/>")
              .append("</rsb:info>")
              .toString();
  }


  @Override
  public String format(String value, String[] parameters) throws QbException3 {
    try {
      String interval = "Minute";
      int intervalValue = 1;
      String outputFormat = null;
      String inputFormat = null;

      // A null or short parameter array keeps the defaults Minute and 1, and toInt is given 1 as
      // the default for the count.
      if (parameters != null) {
        if (parameters.length > 0)
          interval = StringUtils2.valueOrDefault(parameters[0], interval);
        if (parameters.length > 1)
          intervalValue = StringUtils2.toInt(parameters[1], intervalValue);
        if (parameters.length > 2)
          outputFormat = parameters[2];
        if (parameters.length > 3)
          inputFormat = parameters[3];
        // An empty output format reuses the input format, so a date read with a custom pattern is
        // written back in the same pattern. When parameters is null, both formats stay null.
        if (StringUtils2.isNullOrEmpty(outputFormat))
          outputFormat = inputFormat;
      }

      DateFormatter2 d = StringUtils2.parseDate(value, DateFormatter2.now(), inputFormat);

      // Interval names match case-insensitively. For example, parameters ("Day", "-2") lower-case
      // to day and subtract two days.
      interval = interval.toLowerCase();

      if(interval.equals("year")) {
        d.addYears(intervalValue);
      } else if(interval.equals("month")) {
        d.addMonths(intervalValue);
      } else if(interval.equals("day")) {
        d.addDays(intervalValue);
      } else if(interval.equals("hour")) {
        d.addHours(intervalValue);
      } else if(interval.equals("minute")) {
        d.addMinutes(intervalValue);
      } else if(interval.equals("second")) {
        d.addSeconds(intervalValue);
      } else if(interval.equals("millisecond")) {
        d.addMilliseconds(intervalValue);
      } else {
        throw new QbException3(StringUtils2.nameOf(this), "Wrong interval specified.");
      }

      return d.format(outputFormat);
    } catch(Exception ex) {
      // Every failure, including the wrong-interval exception thrown above, is rewrapped as a new
      // QbException3 that carries the error message text.
      throw new QbException3(StringUtils2.nameOf(this), StringUtils2.errorMessage(ex));
    }

  }


}
