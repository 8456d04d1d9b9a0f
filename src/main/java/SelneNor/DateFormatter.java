/*
 * Parses date strings by trying a fixed list of SimpleDateFormat patterns in the US locale,
 * returning the first that succeeds. It also formats dates with a given pattern. An instance wraps
 * a Calendar set to one instant and formats that instant on request.
 */
package SelneNor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateFormatter {
	/**
	 * Order matters: the first pattern that parses wins. Because parse(String) may succeed without
	 * consuming the whole input, an earlier pattern can claim text meant for a later one.
	 */
	public static final String[] FORMATS = {
		"EEE, d MMM yy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss Z",
		"d MMM yy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss Z",
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss",
		"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
		"M/d/yyyy hh:mm:ss a",
		"M/d/yyyy hh:mm a",
		"MM/dd/yyyy HH:mm:ss",
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"EEEE, MMMM dd yyyy h:mm a",
		"yyMMddHHmmssZ",
		"yyyyMMddHHmmssZ",
		"yyyyMMddHHmmss'Z'",
		"yyMMddHHmmss'Z'",
		"yyMMddHHmmsszzzz",
		"yyyyMMddHHmmsszzzz",
		"yyyyMMddHHmmssSSSS",
		"dd-MMM-yyyy HH:mm:ss"
	};

	private static Locale LOCALE = Locale.US;

	private Calendar calendar = null;

	/**
	 * A new formatter is built on each call, and any parse or pattern error yields null.
	 */
	static Date parseDateWithFormat(String format, String s) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
			return sdf.parse(s);
		} catch (Exception e) {
			// Skip all exceptions.
		}
		return null;
	}

	public static String formatNow(String format) {
		return new DateFormatter().formatWith(format);
	}

	static Date parseDateLenient(String s) {
		return parseDate(s, true);
	}

	static Date parseDate(String s, boolean isLenient) {
		return parseDateAnyFormat(s, FORMATS, isLenient);
	}

	/**
	 * Also throws the 202 error when the formats array is empty.
	 */
	static Date parseDateAnyFormat(String s, String[] formats,
			boolean isLenient) {
		try {
			Date date = null;

			for (int i = 0; i < formats.length; i++) {
				if ((date = parseDateWithFormat(formats[i], s)) != null) {
					return date;
				}
			}
		} catch (Exception e) {
		}
		throw new EncodingException(202, "Date string is in an unknown format.");
	}

	static String formatDate(Date date, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
			return sdf.format(date);
		} catch (Exception e) {
			throw new EncodingException(202,
					"Could not understand date format string.");
		}
	}

	public DateFormatter() {
		this(new Date());
	}

	public DateFormatter(Date date) {
		calendar = Calendar.getInstance();
		calendar.setTime(date);
	}

	public DateFormatter(long timeInMillis) {
		calendar = Calendar.getInstance();
		TimeZone tz = calendar.getTimeZone();
		// The instant is set while the zone is GMT, and then the original zone is restored.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(timeInMillis));
		calendar.setTimeZone(tz);
	}

	public String toString() {
		return formatWith("MM/dd/yyyy HH:mm:ss");
	}

	public String formatWith(String format) {
		Date date = getTime();
		return formatDate(date, format);
	}

	public Date getTime() {
		return calendar.getTime();
	}
}
