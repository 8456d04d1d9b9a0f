/*
 * Holds a value with a JDBC type code and a coarse ValueType, and converts it to strings, numbers,
 * booleans or a parsed date. Every numeric and boolean accessor parses the text from asString, so
 * a date value is first formatted with the first entry of formats, and the locale applies to
 * number parsing. One constructor derives the JDBC code from a ValueType, the other derives the
 * ValueType from a JDBC code.
 */
package SelneNor;

import java.sql.Types;
import java.util.Locale;

/**
 * A typed value with conversions to strings, numbers, booleans and date formatters.
 */

public class SqlValue implements SqlNode {

	/**
	 * These codes match java.sql.Types; the ValueType constructor chooses among DOUBLE_TYPE,
	 * BOOLEAN_TYPE and VARCHAR_TYPE.
	 */
	private static final int BOOLEAN_TYPE = 16;
	private static final int DATE_TYPE = 91;
	private static final int TIMESTAMP_TYPE = 93; 
	private static final int DECIMAL_TYPE = 3;
	private static final int DOUBLE_TYPE = 8;
	private static final int TINYINT_TYPE = -6;
	private static final int SMALLINT_TYPE = 5;
	private static final int INTEGER_TYPE = 4;
	private static final int BIGINT_TYPE = -5;
	private static final int FLOAT_TYPE = 6;
	private static final int VARCHAR_TYPE = 12;
    private static final int TIME_TYPE = 92;

	/**
	 * A single shared instance whose value is the text "NULL", so asString on it returns "NULL"
	 * rather than its argument.
	 */
	private static SqlValue NULL_VALUE = new SqlValue(ValueType.NULL, "NULL");
	protected int sqlType;
	protected ValueType valueType;
	protected Object value;
	protected Locale locale;
    /**
     * Cached by getFormatter once parsing succeeds, and later calls return it without parsing
     * again.
     */
    private DateFormatter2 formatter;

    // Formats for when setting the formatter
    private String[] formats = null;
	
	public SqlValue(ValueType valueType, String value) { 
		this(valueType, value, null); 
	}
	
	/**
	 * NUMBER maps to DOUBLE_TYPE (8), BOOLEAN maps to BOOLEAN_TYPE (16), and every other kind,
	 * DATETIME included, maps to VARCHAR_TYPE (12).
	 */
	public SqlValue(ValueType valueType, String value, Locale locale) {
		this.valueType = valueType;
		if (valueType == ValueType.NUMBER) this.sqlType = DOUBLE_TYPE;
		else if (valueType == ValueType.BOOLEAN) this.sqlType = BOOLEAN_TYPE;
		else this.sqlType = VARCHAR_TYPE;
		this.value = value;
		this.locale = locale;
	}
	
	public SqlValue(int sqlType, Object value, String[] formats) { 
		this.sqlType = sqlType;
		this.valueType = typeOf(sqlType, value);
		this.value = value;
        this.formats = formats;
	}

	private SqlValue() {

	}
	
	public int getSqlType() { 
		return this.sqlType;
	}
	
	public ValueType getValueType() {
		return valueType;
	}

    public Locale getLocale() {
        return this.locale;
    }
	
	public Object getValue() {
		return value;
	}

	/**
	 * Uses formats only when the value is a DateFormatter2, and then only its first entry. A null
	 * value returns the argument itself.
	 */
	public String asString(String encoding) { 
        if (this.value != null) {
            if (formats != null && formats.length > 0 && value instanceof DateFormatter2) {
                return ((DateFormatter2) this.value).format(formats[0]);
            }

            return this.value.toString();
        } else {
            return encoding;
        }
	}

    /**
     * A String value with formats is parsed as a date and reformatted. Values that are neither
     * String nor DateFormatter2, such as an Integer, return the argument.
     */
    public String asStringFormatted(String encoding, boolean removeTime) throws Exception {
        if (this.value != null) {
            if (formats != null && formats.length > 0 && value instanceof DateFormatter2) {
                return ((DateFormatter2) this.value).format(formats[0], removeTime);
            }

            if (this.value instanceof String) {
                if (formats != null && formats.length > 0) {
                    return DateFormatter2.parse((String) this.value).format(formats[0], removeTime);
                } else {
                    return (String) this.value;
                }
            }
        }

        return encoding;
    }

    /**
     * A null or empty text returns the defaults without caching, so the next call tries to parse
     * again.
     */
    public DateFormatter2 getFormatter(final DateFormatter2 defaults) throws Exception {
        if (this.formatter == null) {
            String value = asString((String) null);
            if (StringUtils2.isNullOrEmpty(value)) {
                return defaults;
            }
            this.formatter = DateFormatter2.parse(value);
        }
        return this.formatter;
    }

	/**
	 * Parses the asString text with this locale, so the same text can yield different numbers
	 * under different locales.
	 */
	public int asInt(int defaultValue) throws Exception {
		return StringUtils2.toInt(asString(null), defaultValue, this.locale);
	}

	public double asDouble(double defaultValue) throws Exception {
		return StringUtils2.toDouble(asString(null), defaultValue, this.locale);
	}

	public float asFloat(float defaultValue) throws Exception {
		return StringUtils2.toFloat(asString(null), defaultValue, this.locale);
	}

    public Object asObject(Object defaultValue) throws Exception {
        String value = asString(null);
		if (value == null) return defaultValue;
        try {
            return StringUtils2.parseNumber(value);
        } catch (Exception e) {
            return StringUtils2.toDouble(value, 0.0, this.locale);
        }
    }

	public boolean asBoolean(boolean defaultValue) throws Exception {
		return StringUtils2.toBoolean(asString(null), defaultValue);
	}

	public static SqlValue nullValue() {
		return NULL_VALUE;
	}
	
	/**
	 * A null value yields NULL whatever the code. For example, Types.DATE with a value gives
	 * DATETIME, and Types.CHAR gives UNKNOWN.
	 */
	private static ValueType typeOf(int sqlType, Object value) {
		if (value == null) return ValueType.NULL;
		switch(sqlType) {
			case Types.VARCHAR: return ValueType.STRING; 
			case Types.DOUBLE: return ValueType.NUMBER; 
			case Types.INTEGER: case Types.DECIMAL: case Types.BIGINT: case Types.TINYINT: case Types.SMALLINT: 
				return ValueType.NUMBER;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				return ValueType.DATETIME;
			case Types.FLOAT: return ValueType.NUMBER;
			case Types.BOOLEAN: return ValueType.BOOLEAN;
			case Types.NULL: return ValueType.NULL;
			default: return ValueType.UNKNOWN;
		}
	}

	@Override
	public Object clone() {
		// Uses the private empty constructor so that copyFrom alone fills every field.
		SqlValue clone = new SqlValue();
		clone.copyFrom(this);
		return clone;
	}
	
	/**
	 * Copies fields from another instance of SqlValue
	 * @param other The other instance
	 */
	protected void copyFrom(SqlValue other) {
		this.sqlType = other.sqlType;
		this.valueType = other.valueType;
		this.value = other.value;
        // Gives the clone its own formatter built from the same date, so the two caches are
        // separate, while value and formats keep shared references.
        this.formatter = other.formatter == null ? null : new DateFormatter2(other.formatter.getDate());
        this.formats = other.formats;
		this.locale = other.locale;
	}

	public ValueType getType() {
		return getValueType();
	}

	/** The value as a number, or the default when it is not one. */
	public Number asNumber(Number defaultValue) throws Exception {
		// Returns the default when the parsed result is not a Number.
		Object number = asObject(defaultValue);
		return number instanceof Number ? (Number) number : defaultValue;
	}
}
