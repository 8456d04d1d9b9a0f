/*
 * Converts text values into Java objects according to java.sql.Types codes, using per-session
 * settings for locale, date formats, GMT time, leniency and empty-string handling. A static
 * DEFAULT session is built from Config when the class loads and is also published as current.
 * Because the constructor is private, every other instance comes from clone. convert picks a
 * private parser by type code. For the US locale, the numeric parsers try the standard Java parse
 * first and fall back to locale-aware StringUtils2 parsing. All sessions share one static date
 * formatter, which is used under a lock.
 */
package SelneNor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.Locale;

public class Session2
{
	/**
	 * Filled once in the static initializer from the ReportsGMTTime, PreferredDateFormats and
	 * culture settings.
	 */
	public static Session2 DEFAULT;
	/** The converter values are read with when no connection gives one (the default one). */
	public static Session2 current;
	
	/**
	 * Shared by every session, so parseDateWithFormats locks it while parsing.
	 */
	private static DateFormatter2 formatter = new DateFormatter2();

	private boolean gmtTime = false;
	private boolean lenient = false;
	private String[] dateFormats = new String[0];
	private Locale locale;
	private boolean nullOnEmpty = false;
	private boolean replaceInvalidDatesWithNull = false;

	private static Locale defaultLocale = Locale.US;
	/**
	 * Filled lazily by getCulture and cleared by resetCulture.
	 */
	private static Locale cachedLocale;

	static
	{
		DEFAULT = new Session2();

		DEFAULT.gmtTime = Config.current.get(ConnectionProperty.ReportsGMTTime, true);
		DEFAULT.dateFormats = Config.current.get(ConnectionProperty.PreferredDateFormats, new String[0]);
		// Captured at load time, so a later resetCulture does not change the DEFAULT session's
		// locale.
		DEFAULT.locale = getCulture();
		current = DEFAULT;
	}
	
	public static Locale getCulture()
	{
		// CultureName is read only on the first call after a reset. An empty or unsupported name
		// leaves US. For example, "de-DE" becomes de_DE and matches the German locale.
		if (cachedLocale == null) {
			String name = Config.current.get(ConnectionProperty.CultureName, (String) null);
			if (!StringUtils2.isEmpty(name)) {
				try {
					cachedLocale = findLocale(name);
				} catch(QbException3 e) {
				}
			}
			if (cachedLocale == null) {
				cachedLocale = defaultLocale;
			}
		}
		return cachedLocale;
	}

	public static void resetCulture() {
		cachedLocale = null;
	}

	private Session2()
	{
	}
	
	@Override
	public Session2 clone()
	{
		Session2 session = new Session2();

		session.gmtTime=gmtTime;
		session.lenient=lenient;
		// The formats array is shared with the original, not copied. Changing its elements affects
		// both sessions, while setDateFormats replaces only this session's reference.
		session.dateFormats=dateFormats;
		session.locale=locale;
		session.nullOnEmpty=nullOnEmpty;
		session.replaceInvalidDatesWithNull=replaceInvalidDatesWithNull;

		return session;
	}

	public void setGmtTime(boolean gmtTime)
	{
		this.gmtTime = gmtTime;
	}

	public void setLenient(boolean lenient)
	{
		this.lenient = lenient;
	}

	/** Whether values are converted strictly (a timestamp stays a timestamp value; see setLenient). */
	public void setStrict(boolean strict)
	{
		this.lenient = !strict;
	}

	/** A text written as the inside of a SQL string literal: each quote doubled. */
	public String escape(String text)
	{
		return text == null ? null : text.replace("'", "''");
	}

	public void setNullOnEmpty(boolean nullOnEmpty)
	{
		this.nullOnEmpty = nullOnEmpty;
	}

	/** Whether a date or timestamp that cannot be read is read as null instead of failing. */
	public void setReplaceInvalidDatesWithNull(boolean replaceInvalidDatesWithNull)
	{
		this.replaceInvalidDatesWithNull = replaceInvalidDatesWithNull;
	}

	public void setDateFormats(String[] dateFormats)
	{
		this.dateFormats = dateFormats;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public Object convert(String value, int dataType, int precision) throws QbException3
	{
		// VARCHAR returns the value untouched, even when it is null or empty, before the null
		// check and nullOnEmpty are applied.
		if (dataType == Types.VARCHAR)
			return value;

		if (value == null)
			return null;

		Object retVal=null;

		switch (dataType)
		{
			case Types.TINYINT :
				retVal=parseByte(value);
				break;
			case Types.SMALLINT :
				retVal=parseShort(value);
				break;
			case Types.INTEGER :
				retVal=parseInteger(value);
				break;
			case Types.BIGINT :
				retVal=parseLong(value);
				break;
			case Types.FLOAT :
				retVal=parseFloat(value, precision);
				break;
			case Types.DOUBLE :
				retVal=parseDouble(value, precision);
				break;
			case Types.NUMERIC :
			case Types.DECIMAL :
				retVal=parseDecimal(value, precision);
				break;
			case Types.BOOLEAN :
				retVal=parseBoolean(value);
				break;
			case Types.DATE :
				retVal=parseDate(value, false, dateFormats);
				break;
			case Types.TIME :
				retVal=parseTime(value);
				break;
			case Types.TIMESTAMP :
				// Timestamps use the session's gmtTime setting, while DATE values are always
				// parsed with it off.
				retVal=parseDate(value, gmtTime, dateFormats);

				// In lenient mode the parsed DateFormatter2 is replaced by its toDate result.
				if (lenient && retVal != null)
					retVal=((DateFormatter2)retVal).toDate();
				break;
			case Types.NULL :
				retVal=null;
				break;
			default :
					// nullOnEmpty applies only to unlisted types. Empty text for the numeric types
					// yields zero instead of null.
					if (nullOnEmpty && value.isEmpty())
						retVal=null;
					else
						retVal = value;
				break;
		}

		return retVal;
	}
	
	public String toText(Object value)
	{
		if (value == null)
			return null;

		// Dates are formatted with the first preferred format, or with "" when none is set.
		if (value instanceof DateFormatter2)
			return ((DateFormatter2)value).format((dateFormats.length>0) ? dateFormats[0] : "");

		return value.toString();
	}

	private int parseInteger(String value) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0;

		// For example, "1,234" makes Integer.parseInt throw and is then handed to the locale-aware
		// parser.
		if (locale.equals(defaultLocale))
			try {
				return Integer.parseInt(value);
			} catch (Exception ex) {
				return StringUtils2.parseInt(value, 0, locale);
			}
		else
			return StringUtils2.parseInt(value, 0, locale);
	}

	private long parseLong(String value) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0;

		if (locale.equals(defaultLocale))
			try {
				return Long.parseLong(value);
			} catch (Exception ex) {
				// This handles integer text beyond the long range. longValue keeps only the low 64
				// bits, so 18446744073709551621 (2^64 + 5) yields 5.
				try {
					return new BigInteger(value).longValue();
				} catch (Exception ignored) {
					return StringUtils2.parseLong(value, 0, locale);
				}
			}
		else
			return StringUtils2.parseLong(value, 0, locale);
	}

	private boolean parseBoolean(String value) throws QbException3
	{
		return StringUtils2.parseBoolean(value, false);
	}

	private BigDecimal parseDecimal(String value, int precision)
	{
		if (value != null)
			value = value.trim();

		if ((value == null) || (value.equals("")))
			return BigDecimal.ZERO;

		// Precision is capped at 28. A negative value, such as -1, keeps the scale as parsed. With
		// precision 2, "1.005" rounds half-even to 1.00.
		precision = Math.min(precision, 28);

		// Non-numeric text makes this throw NumberFormatException, which is not wrapped in
		// QbException3.
		BigDecimal retVal = new BigDecimal(value);
		if (precision > -1)
			retVal=retVal.setScale(precision, BigDecimal.ROUND_HALF_EVEN);

		return retVal;
	}

	private double parseDouble(String value, int precision) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0.0;

		Double d;

		if (locale.equals(defaultLocale))
			d = StringUtils2.parseDouble(value.toString(), 0);
		else
			d = StringUtils2.parseDouble(value.toString(), 0,locale);

		// Rounds through the double's decimal text. For example, 2.675 with precision 2 becomes
		// "2.675" and rounds half-up to 2.68. Precision 0 or less leaves the value as parsed.
		if (precision > 0)
			d = new BigDecimal(Double.toString(d)).setScale(precision, RoundingMode.HALF_UP).doubleValue();

		return d.doubleValue();
	}

	private float parseFloat(String value, int precision) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0;

		Float f;

		if (locale.equals(defaultLocale))
			f = StringUtils2.parseFloat(value.toString(), 0);
		else
			f = StringUtils2.parseFloat(value.toString(), 0,locale);

		if (precision > 0)
			f=new BigDecimal(Float.toString(f)).setScale(precision, RoundingMode.HALF_UP).floatValue();

		return f.floatValue();
	}

	private short parseShort(String value) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0;

		short retVal;

		if (locale.equals(defaultLocale))			
			try {
				retVal = Short.parseShort(value);
			} catch (Exception ex) {
				retVal=StringUtils2.parseShort(value.toString(), (short)0,locale);
			}
		else
			retVal=StringUtils2.parseShort(value.toString(), (short)0,locale);

		return retVal;
	}

	private byte parseByte(String value) throws QbException3
	{
		if ((value == null) || (value.equals("")))
			return 0;

		byte retVal;

		if (locale.equals(defaultLocale))
			try {
				retVal = Byte.parseByte(value);
			} catch (Exception ex) {
				retVal=StringUtils2.parseByte(value.toString(), (byte)0,locale);
			}
		else
			retVal=StringUtils2.parseByte(value.toString(), (byte)0,locale);

		return retVal;
	}

	/**
	 * Empty text gives a DateFormatter2 built from constant fields, not null.
	 */
	private DateFormatter2 parseDate(String strVal, boolean gmtTime, String[] dateFormats) throws QbException3
	{
		if ((strVal == null) || (strVal.equals("")))
			return new DateFormatter2(1, 1, 1, 0, 0, 0, 0);

		// With this setting on, any parse failure returns null. Otherwise the exception
		// propagates.
		if (replaceInvalidDatesWithNull) {
			try {
				return parseDateWithFormats(strVal, gmtTime, dateFormats);
			} catch (Exception ex) {
				return null;
			}
		}
		return parseDateWithFormats(strVal.toString(), gmtTime, dateFormats);
	}

	private DateFormatter2 parseTime(String strVal) throws QbException3
	{
		if ((strVal == null) || (strVal.equals("")))
			return new DateFormatter2(1, 1, 1, 0, 0, 0, 0);

		// Tries the colon-splitting parser first, then falls back to the fixed HH:mm:ss pattern.
		try {
			return parseTimeOfDay(strVal);
		} catch (Exception ex) {
			return DateFormatter2.parseWithPattern(strVal, "HH:mm:ss");
		}
	}

	private DateFormatter2 parseDateWithFormats(String strVal, boolean gmtTime, String[] dateFormats) throws QbException3
	{
		DateFormatter2 dt = null;

		// The formats are tried in order, the first one that parses wins, and failures are
		// ignored. If none matches, or the list is empty, locale parsing runs and its exceptions
		// propagate.
		synchronized (formatter)
		{
			for (String fmt : dateFormats)
				try
				{
					dt = formatter.parseWithFormat(strVal, fmt, gmtTime);
					break;
				}
				catch (Exception ex)
				{}

			if (dt == null)
				dt = formatter.parseWithLocale(strVal, gmtTime, locale);

			return dt;
		} // synchronized
	}

	public static DateFormatter2 parseTimeOfDay(String value) throws QbException3
	{
		if (StringUtils2.isEmpty(value))
			return new DateFormatter2(1, 1, 1, 0, 0, 0, 0);

		// Requires two colons, or an error is thrown. For example, "13:45:30.250" splits into 13,
		// 45 and 30, and the fraction after the dot is dropped.
		int sep1 = value.indexOf(':');
		if (sep1 == -1)
			throw ErrorFactory2.create("Error parsing date value [{0}].", value, new Object[0]);

		int sep2 = value.indexOf(':', sep1 + 1);
		if (sep2 == -1)
			throw ErrorFactory2.create("Error parsing date value [{0}].", value, new Object[0]);

		int sep3 = value.indexOf('.', sep2 + 1);

		java.lang.String hour = value.substring(0, sep1);
		java.lang.String minute = value.substring(sep1 + 1, sep2);
		// Non-numeric parts make Integer.parseInt fail, and that is reported as a QbException3
		// carrying the original text.
		java.lang.String second = (sep3 == -1) ? value.substring(sep2 + 1) : value.substring(sep2 + 1, sep3);

		try {
			return new DateFormatter2(1, 1, 1, Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
		}
		catch (Exception e ) {
			throw new QbException3("", ErrorFactory2.formatMessage("Error parsing date value [{0}].", new Object[]{value}));
		}
	}

	/**
	 * An empty name gives US, and "Current" in any case gives the JVM default. Any other name must
	 * match an available locale's toString, ignoring case, or an error is thrown.
	 */
	public static Locale findLocale(String name) throws QbException3{

		Locale defaultLocale = Locale.US;

		if (StringUtils2.isEmpty(name))
			return defaultLocale;

		if (name.equalsIgnoreCase("Current"))
			return Locale.getDefault();

		// Hyphens become underscores to match Locale.toString, so "en-GB" becomes en_GB.
		name=name.replace("-", "_");

		for (Locale next : Locale.getAvailableLocales())
			if (name.equalsIgnoreCase(next.toString()))
				return next;

		throw ErrorFactory2.create("GetRealException", "The culture setting [{0}] is not supported.", new Object[]{name});
	}
}
