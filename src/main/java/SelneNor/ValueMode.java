package SelneNor;

/**
 * How empty and null values of the source are given back: the EmptyValueMode (EmptyAsEmpty,
 * EmptyAsNull) and NullValueMode (NullAsNull, NullAsEmpty) connection properties.
 */
public enum ValueMode {
  EMPTY_AS_EMPTY("EmptyAsEmpty"),
  EMPTY_AS_NULL("EmptyAsNull"),
  NULL_AS_NULL("NullAsNull"),
  NULL_AS_EMPTY("NullAsEmpty");

  public static final ValueMode EMPTY_DEFAULT = EMPTY_AS_EMPTY;
  public static final ValueMode NULL_DEFAULT = NULL_AS_NULL;

  private final String text;

  ValueMode(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

  /** The mode an EmptyValueMode value names; the default for an empty value. */
  public static ValueMode parseEmptyValueMode(String value) throws QbException3 {
    return parse(value, EMPTY_DEFAULT, EMPTY_AS_EMPTY, EMPTY_AS_NULL, "EmptyValueMode");
  }

  /** The mode a NullValueMode value names; the default for an empty value. */
  public static ValueMode parseNullValueMode(String value) throws QbException3 {
    return parse(value, NULL_DEFAULT, NULL_AS_NULL, NULL_AS_EMPTY, "NullValueMode");
  }

  private static ValueMode parse(String value, ValueMode def, ValueMode a, ValueMode b, String property) throws QbException3 {
    if (StringUtils2.isNullOrEmpty(value))
      return def;
    String v = value.trim();
    if (v.equalsIgnoreCase(a.text))
      return a;
    if (v.equalsIgnoreCase(b.text))
      return b;
    throw ErrorFactory2.create("InvalidConnectionProperty", "Invalid value for the connection property {0}: [{1}]. The value must be {2} or {3}.", property, value, a.text, b.text);
  }

  /** A value of the source as this mode gives it back. */
  public String apply(String value) {
    switch (this) {
      case EMPTY_AS_NULL:
        return value != null && value.length() == 0 ? null : value;
      case NULL_AS_EMPTY:
        return value == null ? "" : value;
      default:
        return value;
    }
  }
}
