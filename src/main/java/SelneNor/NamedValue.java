package SelneNor;

/**
 * Holds an optional name and an optional SqlValue. A name of digits marks a positional ?
 * placeholder, and a value without a name is a literal.
 */
public final class NamedValue extends AbstractCopyableDigest {
	private final String name;

	private SqlValue value;

	/**
	 * Creates an unnamed value of the given data type.
	 *
	 * @param k
	 *            the data type.
	 * @param name
	 *            the string form of the value.
	 */
	public NamedValue(ValueType k, String name) {
		this(null, new SqlValue(k, name));
	}

	/**
	 * Creates a named value that does not hold a value yet.
	 *
	 * @param n
	 *            the name.
	 */
	public NamedValue(String n) {
		this(n, null);
	}

	/**
	 * Creates an unnamed value from the type and string form of another value.
	 *
	 * @param v
	 *            the SQL value to encapsulate.
	 */
	public NamedValue(SqlValue v) {
		// Rebuilds from type and string form, so v itself is not kept.
		this(v.getValueType(), v.asString((String) null));
	}

	/**
	 * Creates a value with a name and a value to encapsulate.
	 *
	 * @param n
	 *            the name.
	 * @param v
	 *            the SQL value to encapsulate.
	 */
	public NamedValue(String n, SqlValue v) {
		value = v;
		name = n;
	}

	@Override
	public SqlValue createContext() {
        // Never returns null. A missing value becomes the SQL null value.
        if (value == null)
            return SqlValue.nullValue();
        else
		    return value;
	}

	@Override
	public boolean isValid() {
		return value != null;
	}

	/** A literal, or a parameter once its value is bound. */
	@Override
	public boolean isConstant() {
		return value != null;
	}

	/** A ? placeholder (named by its number as it is read). */
	public boolean isPlaceholder() {
		// Needs at least one digit, so an empty name is not a placeholder.
		return name != null && name.matches("\\d+");
	}

	public boolean hasName() {
		return name != null && !name.equals("");
	}

	public String getName() {
		return name;
	}

	public Object getRawValue() {
		if (value != null)
			return value.getValue();
		return null;
	}

	/**
	 * @return string representation of the nested value, or null if there is none
	 */
	public String getStringValue() {
		if (value != null)
			return value.asString((String) null);
		return null;
	}

	public int getValueType() {
		if (value != null)
			return value.getSqlType();
		return -1;
	}

	public String toQueryText(SqlQuoter format) {
		StringBuilder buffer = new StringBuilder();
		String n = StringUtils2.escapeWith(format.getQuoteChar(), "?");
		String val = "";
		if (name != null && name.length() > 0) {
			// Drops the first character of the name. A null or empty name yields "".
			val = name.substring(1);
		}
		n = StringUtils2.replaceAll(n, new String[] { val });
		return buffer.append(n).toString();
	}

	/**
	 * Replaces the encapsulated value.
	 *
	 * @param newValue
	 *            the new value.
	 */
	public void setValue(SqlValue newValue) {
		this.value = newValue;
	}

	@Override
	public Object clone() {
		// The name is shared and the value is deep-copied by copyFrom.
		NamedValue copy = new NamedValue(name, null);
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * Make this value a deep copy of another
	 * @param other
	 *            The item we are copying.
	 *
	 */
	@Override
	protected void copyFrom(AbstractCopyableDigest other) {
		NamedValue o = (NamedValue) other;

		value = o.value == null ? null : (SqlValue) o.value.clone();
	}

	/**
	 * The value as written in SQL: a parameter by its name, NULL, a number or boolean as it is,
	 * anything else as a quoted string with ' doubled.
	 */
	@Override
	public String toString() {
		if (hasName())
			return isPlaceholder() ? "?" : name;
		if (value == null || value.getValueType() == ValueType.NULL || value.getValue() == null)
			return "NULL";
		String text = value.asString((String) null);
		if (value.getValueType() == ValueType.NUMBER || value.getValueType() == ValueType.BOOLEAN)
			return text;
		return "'" + text.replace("'", "''") + "'";
	}
}
