package SelneNor;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts the argument values the SQL functions and comparisons receive (strings, numbers, booleans,
 * dates, or null) to the type they work in. A null value gives the default; a value that cannot be
 * read as the type asked for is an error.
 */
public class SharedParser {

	/** The value as text; numbers without a needless fraction, dates as yyyy-MM-dd HH:mm:ss. */
	public String convert(Object value, String defaultValue) {
		if (value == null)
			return defaultValue;
		if (value instanceof String)
			return (String) value;
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				return String.valueOf(d);
			return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		}
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (value instanceof DateFormatter2)
			return ((DateFormatter2) value).formatDateTime();
		if (value instanceof Date || value instanceof Calendar)
			return toDateValue(value).formatDateTime();
		return value.toString();
	}

	public String asString(Object value, String defaultValue) { return convert(value, defaultValue); }
	public String toText(Object value, String defaultValue) { return convert(value, defaultValue); }

	/** The value as a whole number; fractions are cut off, booleans are 1 or 0. */
	public long convert(Object value, long defaultValue) throws QbException3 {
		if (value == null)
			return defaultValue;
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1L : 0L;
		String s = value.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(s).longValue();
			} catch (NumberFormatException e2) {
				throw invalid(value, "an integer");
			}
		}
	}

	public long toLong(Object value, long defaultValue) throws QbException3 { return convert(value, defaultValue); }
	public long toNumber(Object value, long defaultValue) throws QbException3 { return convert(value, defaultValue); }

	public int toInt(Object value, int defaultValue) throws QbException3 { return (int) convert(value, (long) defaultValue); }
	public int asInt(Object value, int defaultValue) throws QbException3 { return toInt(value, defaultValue); }

	/** The value as a floating point number; booleans are 1 or 0. */
	public double convert(Object value, double defaultValue) throws QbException3 {
		if (value == null)
			return defaultValue;
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1.0 : 0.0;
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			throw invalid(value, "a number");
		}
	}

	public double toDouble(Object value, double defaultValue) throws QbException3 { return convert(value, defaultValue); }
	public double asDouble(Object value, double defaultValue) throws QbException3 { return convert(value, defaultValue); }

	/** The value as a boolean: true/false, yes/no, on/off or a number (not 0 is true). */
	public boolean convert(Object value, boolean defaultValue) throws QbException3 {
		if (value == null)
			return defaultValue;
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off"))
			return false;
		try {
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			throw invalid(value, "a boolean");
		}
	}

	public boolean toBoolean(Object value, boolean defaultValue) throws QbException3 { return convert(value, defaultValue); }

	/** The value as a date: a date object, milliseconds since 1970, or a text in one of the known formats. */
	public DateFormatter2 convert(Object value, DateFormatter2 defaultValue) throws QbException3 {
		if (value == null)
			return defaultValue;
		if (value instanceof DateFormatter2 || value instanceof Date || value instanceof Calendar)
			return toDateValue(value);
		if (value instanceof Number)
			return new DateFormatter2(new Date(((Number) value).longValue()));
		return DateFormatter2.parse(value.toString());
	}

	/** The value as a date, its text tried in the options' formats first. */
	public DateFormatter2 toDate(Object value, ConversionOptions options) throws QbException3 {
		if (value instanceof String && options != null) {
			for (String format : options.dateFormats) {
				try {
					return DateFormatter2.parseWithFormat((String) value, format, false);
				} catch (QbException3 e) {
					// not in this format: the next one, then the known formats
				}
			}
		}
		if (value == null)
			throw new QbException3("Function", "A date is required.");
		return convert(value, (DateFormatter2) null);
	}

	private static DateFormatter2 toDateValue(Object value) {
		if (value instanceof DateFormatter2)
			return (DateFormatter2) value;
		return new DateFormatter2(value instanceof Calendar ? ((Calendar) value).getTime() : (Date) value);
	}

	private static QbException3 invalid(Object value, String what) {
		return new QbException3("Function", ErrorFactory2.format("The value {0} cannot be read as {1}.", value, what));
	}
}
