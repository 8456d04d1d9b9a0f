package SelneNor;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * FROM_UNIXTIME(value [, seconds])
 *
 * Returns the Unix timestamp as a timestamp. When the second argument is true
 * (the default), the value is taken as seconds.
 */
public class FromUnixTimeFunction extends AbstractFunction
{
  public FromUnixTimeFunction()
  {
    super("FROM_UNIXTIME", 93, 1, 2);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception
  {
    this.checkParams(args);

    // A value that cannot be read as a number becomes -1, one unit before the epoch.
    long value = this.sharedParser.toLong(args[0], -1L);
    boolean inSeconds = true;
    if (args.length > 1)
      inSeconds = this.sharedParser.toBoolean(args[1], true);

    // Seconds are scaled to milliseconds, so 1700 becomes 1700000.
    if (inSeconds)
      value = value * 1000;

    return this.toDate(value);
  }

 /**
  * Converts a millisecond timestamp from GMT to a Date object.
  */
  private DateFormatter2 toDate(long timestamp) throws Exception
  {
    try
    {
      GregorianCalendar calGMT = new GregorianCalendar();
      calGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
      calGMT.setTimeInMillis(timestamp);
      Date dt = calGMT.getTime();
      return new DateFormatter2(dt);
    }
    catch (Exception e)
    {
      // Any conversion failure is reported as a Function error that carries the original message.
      throw ErrorFactory2.create("Function", e.getMessage(), new Object[0]);
    }
  }
}
