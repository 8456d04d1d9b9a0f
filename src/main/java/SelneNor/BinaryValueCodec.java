/*
 * Converts between java.util.Date values and several fixed-width little-endian date and time byte
 * layouts. It also coerces loosely typed column values to long, int, double, boolean, binary, GUID
 * and date forms. Every date path passes through one scale of 100-nanosecond ticks counted from
 * Jan 1 0001 in local wall-clock time: toTicks builds it from epoch milliseconds plus the default
 * zone's offset, and toMillis undoes it. Day counts start either at DATE_BASE_TICKS or at tick
 * zero, and time parts are minutes, 1/300-second units or powers of ten set by a scale. Failures
 * in the readers, encoders and numeric coercions are rewrapped as DatabaseException with code 0.
 */
package SelneNor;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

class BinaryValueCodec
{
  /**
   * Ticks are 100-nanosecond units, so a day is 86400 s × 10^7.
   */
  private static final long TICKS_PER_DAY = 864000000000l;
  private static final long TICKS_PER_MILLISECOND = 10000;
  /**
   * Milliseconds times 0.3 give the 1/300-second units of the eight-byte layout; 1000 ms is 300
   * units.
   */
  private static final double TIME_FACTOR = .3D;
  /**
   * Equals 693595 whole days of ticks and is the origin of the 'days since 1900' counts. Because
   * it is whole days, the time-of-day remainder is the same whether or not it is subtracted first.
   */
  private static final long DATE_BASE_TICKS = 599266080000000000l;
  private static final long SQL_MAX_TICKS = 552878492032780000l;
  private static final long ZERO_TICKS = 0;

  /**
   * Inverse of encodeDateTime4: an unsigned little-endian 16-bit day count past DATE_BASE_TICKS,
   * then an unsigned 16-bit minute count. Example: {1, 0, 30, 0} gives 864000000000 + 30 ×
   * 600000000 ticks past the base, which is 00:30 on the day after the origin.
   */
  public static Date readCompactDateTime(byte[] data)
  throws DatabaseException
  {
    try
    {
      //days since 1900 to days since 0
      long ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l;
      //convert to ticks
      ltime = ltime * TICKS_PER_DAY;
      //add minutes since 00:00:00 to get to the total ticks close to the
      //actual one
      long ms = data[2] & 0xffl | (data[3] << 8) & 0xff00l;
      //minutes + .5 for rounding, times ticks per minute
      ltime += (long)((double) ms + .5D) * 600000000l;

      //add to base ticks to get the actual ticks
      ltime += DATE_BASE_TICKS;
      Date ret = null;

      GregorianCalendar cal = new GregorianCalendar();
      // toMillis removes the zone offset, so the decoded wall-clock time comes back as the
      // matching local instant.
      cal.setTimeInMillis(toMillis(ltime));
      ret = cal.getTime();

      return ret;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Inverse of encodeDateTime8: a 32-bit day count past DATE_BASE_TICKS, then unsigned
   * 1/300-second units. The units become milliseconds by dividing by TIME_FACTOR and rounding, so
   * 300 units give 1000 ms and 1 unit gives 3 ms.
   */
  public static Date readDateTime8(byte[] data)
  throws DatabaseException
  {
    // The top day byte is shifted unmasked in int arithmetic, so its high bit makes the day count
    // negative and reaches dates before the origin.
    try
    {
      //days since 1900 to days since 0
      long ltime = data[0] & 0xff | (data[1] << 8) & 0xff00 | (data[2] << 16) & 0xff0000 | (data[3] << 24);

      //convert to ticks
      ltime = ltime * TICKS_PER_DAY;
      //add the time of day since 00:00:00 to get to the total ticks close to the
      //actual one
      long ms = data[4] & 0xffl | (data[5] << 8) & 0xff00l | (data[6] << 16) & 0xff0000l | (data[7] << 24) & 0xff000000l;

      //time units / TIME_FACTOR + .5 for rounding, times ticks per ms
      ltime += (long)((double) ms / TIME_FACTOR + .5D) * TICKS_PER_MILLISECOND;

      //add to base ticks to get the actual ticks
      ltime += DATE_BASE_TICKS;
      Date ret = null;
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(toMillis(ltime));
      ret = cal.getTime();

      return ret;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Inverse of encodeDate3: a three-byte unsigned day count from tick zero with no time part, so
   * the result is local midnight; {1, 0, 0} is one day past the tick origin.
   */
  public static Date readDate3(byte[] data)
  throws DatabaseException
  {
    try
    {
      //days since 00:00:00 Jan 1 0001
      long ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l;;
      //convert to ticks
      ltime = ltime * TICKS_PER_DAY;
      //add to base ticks to get the actual ticks
      ltime += ZERO_TICKS;
      Date ret = null;

      GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(toMillis(ltime));
      ret = cal.getTime();

      return ret;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Reads a time of day as a count of 10^-scale seconds, in the widths encodeScaledTime writes: 3
   * bytes for scale up to 2, 4 bytes up to 4, and 5 bytes beyond. The count times 10^(7 - scale)
   * is ticks, so with scale 3 a count of 1500 becomes 15000000 ticks, 1.5 seconds on the tick
   * origin's day.
   */
  public static Date readScaledDateTime(byte[] data, short scale)
  throws DatabaseException
  {
    try
    {
      long ltime = 0;
      // The fifth byte is widened to long before shifting, because an int shift by 32 would not
      // move it.
      if (scale <= 2)
        ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l;
      else if (scale <= 4)
        ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l | (data[3] << 24) & 0xff000000l;
      else
        ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l | (data[3] << 24) & 0xff000000l | ((long)data[4] << 32) & 0xff00000000l;
      //change precision from scaled units to ticks
      ltime *= Math.pow(10, 7 - scale);

      Date ret = null;

      GregorianCalendar cal = new GregorianCalendar();
      cal.setTimeInMillis(toMillis(ltime));
      ret = cal.getTime();

      return ret;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Reads the same scaled time as readScaledDateTime, followed by a three-byte unsigned day count
   * from tick zero, so 6, 7 or 8 bytes are needed. Example: scale 7 with a time count of 10^7 and
   * day bytes {2, 0, 0} gives two days and one second past the origin.
   */
  public static Date readScaledDateTimeWithDays(byte[] data, short scale)
      throws DatabaseException
    {
      try
      {
        int offset = 0;
        long ltime = 0;
        if (scale <= 2)
        {
          ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l;
          offset = 3;
        }
        else if (scale <= 4)
        {
          ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l | (data[3] << 24) & 0xff000000l;
          offset = 4;
        }
        else
        {
          ltime = data[0] & 0xffl | (data[1] << 8) & 0xff00l | (data[2] << 16) & 0xff0000l | (data[3] << 24) & 0xff000000l | ((long)data[4] << 32) & 0xff00000000l;
          offset = 5;
        }
        //change precision from scaled units to ticks
        ltime *= Math.pow(10, 7 - scale);
        long days = data[offset] & 0xffl
                  | (data[offset+1] << 8) & 0xff00l
                  | (data[offset+2] << 16) & 0xff0000l;
        //add days to the ticks
        days = days * TICKS_PER_DAY;
        ltime += days;

        Date ret = null;

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(toMillis(ltime));
        ret = cal.getTime();

        return ret;
      }
      catch (Exception ex)
      {
        throw new DatabaseException(0, EncodingException.getMessage(ex));
      }
    }

  /**
   * Writes whole days past DATE_BASE_TICKS and minutes past local midnight as two little-endian
   * bytes each, so only the low 16 bits of the day count survive. Minutes are truncated: 00:30:59
   * on the day after the origin gives {1, 0, 30, 0}.
   */
  public static byte[] encodeDateTime4(Date val)
  throws DatabaseException
  {
    try
    {
      byte[] data = new byte[4];

      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(val);
      long ltime = toTicks(cal.getTimeInMillis());
      long ldays = ltime - DATE_BASE_TICKS;
      // Removing the remainder first makes the division by TICKS_PER_DAY exact.
      ldays -= (ltime % TICKS_PER_DAY);
      ldays /= TICKS_PER_DAY;
      ltime = ltime % TICKS_PER_DAY;
      //cut off to minutes
      ltime /= 600000000l;
      ltime = (long) ((double) ltime + 0.5D);
      data[0] = (byte)(0xff & ldays);
      data[1] = (byte)(0xff & (ldays >> 8));

      data[2] = (byte)(0xff & ltime);
      data[3] = (byte)(0xff & (ltime >> 8));
      return data;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Writes only the whole days from tick zero to the local date, as three unsigned little-endian
   * bytes for readDate3; a day count past 2^24 - 1 keeps only its low 24 bits.
   */
  public static byte[] encodeDate3(Date val)
  throws DatabaseException
  {
    try
    {
      byte[] data = new byte[3];
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(val);
      long ltime = toTicks(cal.getTimeInMillis());
      long ldays = ltime;
      ldays -= (ltime % TICKS_PER_DAY);
      ldays /= TICKS_PER_DAY;
      ltime = (ltime % TICKS_PER_DAY);
      ltime /= TICKS_PER_MILLISECOND;
      ltime = (long) ((double) ltime * TIME_FACTOR + 0.5D);
      //no time section in encoding
      data[0] = (byte)(0xff & ldays);
      data[1] = (byte)(0xff & (ldays >> 8));
      data[2] = (byte)(0xff & (ldays >> 16));

      return data;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }
  /**
   * Writes whole days past DATE_BASE_TICKS as four little-endian bytes, negative before the
   * origin, then the time of day as rounded 1/300-second units in four more bytes. Example: 5 ms
   * past midnight gives 5 × 0.3 + 0.5 = 2.0, truncated to 2 units.
   */
  public static byte[] encodeDateTime8(Date val)
  throws DatabaseException
  {
    try
    {
      byte[] data = new byte[8];

      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(val);
      long ltime = toTicks(cal.getTimeInMillis());
      long ldays = ltime - DATE_BASE_TICKS;
      ldays -= (ltime % TICKS_PER_DAY);
      ldays /= TICKS_PER_DAY;
      ltime = ltime % TICKS_PER_DAY;
      ltime /= TICKS_PER_MILLISECOND;
      ltime = (long) ((double) ltime * TIME_FACTOR + 0.5D);

      data[0] = (byte)(0xff & ldays);
      data[1] = (byte)(0xff & (ldays >> 8));
      data[2] = (byte)(0xff & (ldays >> 16));
      data[3] = (byte)(0xff & (ldays >> 24));

      data[4] = (byte)(0xff & ltime);
      data[5] = (byte)(0xff & (ltime >> 8));
      data[6] = (byte)(0xff & (ltime >> 16));
      data[7] = (byte)(0xff & (ltime >> 24));

      return data;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }

//Maps a Time value to a scaled byte representation according to the
//following rule:
//Time type: storage-dependent datatype storing time of day in specified
//units since midnight
// Size of datatype is in bytes
// <= 2 digits 3
// <= 4 digits 4
// > else      5
  public static byte[] encodeScaledTime(Date val, short scale)
  throws DatabaseException
  {
    // Multiplies the local time of day in ticks by 10^(scale - 7), and the compound assignment
    // truncates the product to long. The count is written little-endian at the widths
    // readScaledDateTime expects; with scale 7 the factor is 1, so 1.5 seconds is written as
    // 15000000 in five bytes.
    try
    {
      long ltime = toTicks(val.getTime());
      ltime = ltime % TICKS_PER_DAY;

      //change precision from ticks to scaled units
      ltime *= Math.pow(10, scale - 7);

      byte[] data = null;

      if(scale <= 2)
      {
        data = new byte[3];
        data[0] = (byte)(0xff & ltime);
        data[1] = (byte)(0xff & (ltime >> 8));
        data[2] = (byte)(0xff & (ltime >> 16));
      }
      else if(scale <=4)
      {
        data = new byte[4];
        data[0] = (byte)(0xff & ltime);
        data[1] = (byte)(0xff & (ltime >> 8));
        data[2] = (byte)(0xff & (ltime >> 16));
        data[3] = (byte)(0xff & (ltime >> 24));
      }
      else
      {
        data = new byte[5];
        data[0] = (byte)(0xff & ltime);
        data[1] = (byte)(0xff & (ltime >> 8));
        data[2] = (byte)(0xff & (ltime >> 16));
        data[3] = (byte)(0xff & (ltime >> 24));
        data[4] = (byte)(0xff & (ltime >> 32));
      }
      return data;
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0, EncodingException.getMessage(ex));
    }
  }

  /**
   * A null value makes toString throw, and the exception comes back rewrapped.
   */
  public static String toStringValue(Object val) throws DatabaseException
  {
    try
    {
      return val.toString();
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  /**
   * Byte arrays come back as the same array, and strings are encoded with Encodings.DEFAULT. Byte,
   * Short, Integer and Long are widened to long and written big-endian without leading zero bytes,
   * so 0x0100 gives {0x01, 0x00}, 0 gives an empty array and -1 gives eight 0xFF bytes. Other
   * types, null included, raise a conversion error.
   */
  public static byte[] toBinary(Object val) throws DatabaseException
  {
    if (val instanceof byte[])
      return (byte[])val;
    else
    if (val instanceof String)
    {
      try
      {
        return ResponseBuffer.encode((String) val, Encodings.DEFAULT);
      }
      catch (IOException ex)
      {
        throw new DatabaseException(0,
          EncodingException.getMessage(ex));
      }
    }
    else
    {
      long lval;
      //try conversions to byte[]
      if (val instanceof String)
        lval = Long.parseLong( (String) val);
      else
      if (val instanceof Byte)
        lval = ( (Byte) val).byteValue();
      else
      if (val instanceof Long)
        lval = ( (Long) val);
      else if (val instanceof Short)
        lval = ( (Short) val).shortValue();
      else if (val instanceof Integer)
        lval = ( (Integer) val).intValue();
      else
        throw new DatabaseException(0,
          MessageFormatter.conversionError(val, "Binary"));

      byte[] vals = new byte[8];
      //stick them in the byte array
      int copied = -1;
      byte curr;
      // copied stays -1 until the first nonzero byte, then marks the next free slot and ends as
      // the array length.
      for (int x = 1; x <= 8; x++)
      {
        curr = (byte) (lval >>> (64 - (x * 8)) & 0xff);
        if (copied > -1)
        {
          vals[copied++] = curr;
        }
        else
        {
          //go until first nonzero...
          if (curr != 0)
          {
            copied = 1;
            vals[0] = curr;
          }
        }
      }

      if (copied >= 0)
      {
        byte[] realvals = new byte[copied];
        System.arraycopy(vals, 0, realvals, 0, copied);
        vals = realvals;
      }
      else
        vals = new byte[0];
      return vals;
    }
  }

  /**
   * Only a case-insensitive 'true' string is true, so '1' is false. Other values go through
   * toInt32 and test the low bit, so 3 is true and 2 is false.
   */
  public static boolean toBoolean(Object val) throws DatabaseException
  {
    if (val instanceof Boolean)
      return ( (Boolean) val).booleanValue();
    else if (val instanceof String)
      if (( (String) val).equalsIgnoreCase("True"))
        return true;
      else
        return false;

    try
    {
      int bval = toInt32(val);
      return ( (bval & 1) > 0);
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Boolean"));
    }
  }

  /**
   * The first attempt narrows exactly, so a Long above Integer.MAX_VALUE fails there; only a
   * string gets a second attempt.
   */
  public static int toInt32(Object val) throws DatabaseException
  {
    try
    {
      return Math.toIntExact(toLongValue(val));
    }
    catch (Exception ex) {}

    try
    {
      //try to convert from string
      if (val instanceof String)
        return Integer.parseInt( (String) val);
      // Caught by the handler below and rethrown with its message passed through
      // EncodingException.getMessage.
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Int32"));
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  public static long toInt64(Object val) throws DatabaseException
  {
    try
    {
      return toLongValue(val);
    }
    catch (Exception ex) {}

    try
    {
      //try to convert from string
      if (val instanceof String)
        return Long.parseLong( (String) val);
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Int64"));
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  /**
   * Floating-point numbers and null fall through to the conversion error.
   */
  private static long toLongValue(Object val)
      throws DatabaseException
  {
    if (val instanceof String)
    {
      return Long.parseLong( (String) val);
    }
    else if (val instanceof Byte)
    {
      return ( (Byte) val).byteValue();
    }
    else if (val instanceof Integer)
    {
      return ( (Integer) val).intValue();
    }
    else if (val instanceof Short)
    {
      return ( (Short) val).shortValue();
    }
    else if (val instanceof Long)
    {
      return ( (Long) val);
    }
    else
    {
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Integer or Long"));
    }
  }

  /**
   * Byte arrays are copied into a new 16-byte array, zero-padded when shorter and cut at 16 when
   * longer. Strings are parsed with UUID.fromString, whose parse error is not rewrapped, and laid
   * out with the first three groups byte-reversed. Example: '00112233-4455-6677-8899-aabbccddeeff'
   * gives 33 22 11 00 55 44 77 66 88 99 AA BB CC DD EE FF, the layout readGuid reads.
   */
  public static byte[] toGuid(Object val) throws DatabaseException
  {
    byte[] ret = null;
    if (val instanceof byte[])
    {
      ret = new byte[16];
      byte[] realval = (byte[]) val;
      for (int x = 0; x < realval.length && x < 16; x++)
      {
        ret[x] = realval[x];
      }
    }
    else if (val instanceof String)
    {
      UUID uuid = UUID.fromString( (String) val);
      long high = 0;
      long low = 0;

      low = uuid.getLeastSignificantBits();
      high = uuid.getMostSignificantBits();

      ret = new byte[16];

      ret[0] = (byte) (high >>> 32 & 0xff);
      ret[1] = (byte) (high >>> 40 & 0xff);
      ret[2] = (byte) (high >>> 48 & 0xff);
      ret[3] = (byte) (high >>> 56 & 0xff);

      ret[4] = (byte) (high >>> 16 & 0xff);
      ret[5] = (byte) (high >>> 24 & 0xff);

      ret[6] = (byte) (high >>> 0 & 0xff);
      ret[7] = (byte) (high >>> 8 & 0xff);

      ret[8] = (byte) (low >>> 56 & 0xff);
      ret[9] = (byte) (low >>> 48 & 0xff);
      ret[10] = (byte) (low >>> 40 & 0xff);
      ret[11] = (byte) (low >>> 32 & 0xff);
      ret[12] = (byte) (low >>> 24 & 0xff);
      ret[13] = (byte) (low >>> 16 & 0xff);
      ret[14] = (byte) (low >>> 8 & 0xff);
      ret[15] = (byte) (low >>> 0 & 0xff);
    }
    else
    {
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Guid"));
    }
    return ret;
  }

  /**
   * Any Number is widened to double. For other values or null the failure is swallowed, and then
   * only a string is parsed.
   */
  public static double toDouble(Object val) throws DatabaseException
  {
    try
    {
      if (val instanceof Float)
      {
        return ((Float) val).floatValue();
      }
      return ((Number) val).doubleValue();
    }
    catch (Exception ex) {}
    //try to convert from string
    try
    {
      if (val instanceof String)
        return Double.parseDouble( (String) val);
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Double"));
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  /**
   * Dates come back as the same object, while strings and DateFormatter2 values go through
   * DateFormatter2. Anything else, null included, ends as a rewrapped conversion error.
   */
  public static Date toDateTime(Object val) throws DatabaseException
  {
    try
    {
      if (val instanceof Date)
        return (Date) val;
      else
      if (val instanceof Timestamp)
        return new Date(((Timestamp)val).getTime());
      else
        if (val instanceof String)
          return DateFormatter2.parse((String) val)
              .toDate();
      else
        if (val instanceof DateFormatter2)
          return ((DateFormatter2)val).toDate();
      throw new DatabaseException(0,
        MessageFormatter.conversionError(val, "Datetime"));
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  /** Reads a uniqueidentifier: the first three groups little-endian, the rest as they are. */
  public static String readGuid(byte[] data) throws DatabaseException
  {
    if (data == null || data.length != 16)
      throw new DatabaseException(0, MessageFormatter.conversionError(data, "Guid"));
    // Maps each output position to an input byte: the first four bytes, the next two and the next
    // two are reversed, and the last eight keep their order.
    int[] order = { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 };
    StringBuilder text = new StringBuilder(36);
    for (int i = 0; i < 16; i++)
    {
      // Dashes give the 8-4-4-4-12 hex grouping of 36 characters, in uppercase.
      if (i == 4 || i == 6 || i == 8 || i == 10)
        text.append('-');
      text.append(String.format("%02X", data[order[i]] & 0xff));
    }
    return text.toString();
  }

  /**
   * Passes readGuid's text through UUID, giving its lowercase toString form. A null or non-16-byte
   * array ends rewrapped by the handler below.
   */
  public static String toGuidString(byte[] val) throws DatabaseException
  {
    try
    {
      UUID uuid = UUID.fromString(readGuid(val));
      return uuid.toString();
    }
    catch (Exception ex)
    {
      throw new DatabaseException(0,
        EncodingException.getMessage(ex));
    }
  }

  /**
   * True when the local ticks are at or after DATE_BASE_TICKS, so the day count computed by
   * encodeDateTime4 and encodeDateTime8 is not negative.
   */
  public static boolean isValidDate(Date val)
  {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(val);
    long ltime = toTicks(cal.getTimeInMillis());
    ltime = ltime - DATE_BASE_TICKS;
    if (ltime < 0)
      return false;
    else
      return true;
  }

  /**
   * True only when the local ticks are at or above SQL_MAX_TICKS.
   */
  public static boolean isValidSqlDate(Date val)
  {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(val);
    long ltime = toTicks(cal.getTimeInMillis());
    ltime = ltime - SQL_MAX_TICKS;
    if (ltime < 0)
      return false;
    else
      return true;
  }

  /**
   * True unless the local instant lies before the tick origin.
   */
  public static boolean isNonNegativeTicks(Date val)
      {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(val);
        long ltime = toTicks(cal.getTimeInMillis());
        ltime = ltime - ZERO_TICKS;
        if (ltime < 0)
          return false;
        else
          return true;
      }


  //conversion from milliseconds since the epoch to ticks since Jan 1 0001
  private static long toTicks(long millis)
  {
    // Adding the default zone's offset makes the count local wall-clock time; 62135596800000 ms is
    // the span from Jan 1 0001 to the 1970 epoch.
    return (millis + java.util.TimeZone.getDefault().getOffset(millis) + 62135596800000l) * 10000l;
  }

  //conversion to milliseconds from ticks - truncates to the millisecond
  private static long toMillis(long _toConvert)
  {
    long ret = 0;
    ret = _toConvert / 10000l;
    ret -= 62135596800000l;
    ret -= java.util.TimeZone.getDefault().getOffset(ret);
    return ret;
  }

}
