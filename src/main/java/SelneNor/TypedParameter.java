/*
 * Holds one named parameter with a numeric type, a direction and a value, and renders the value as
 * text. Strings pass through unchanged, and dates use the first supplied format or the yyyy-MM-dd
 * HH:mm:ss pattern.
 */
package SelneNor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypedParameter {

  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public final static int DIRECTION_INPUT = 0,
      DIRECTION_OUTPUT = 1,
      DIRECTION_INOUT = 2;

  private String name;
  private int type;
  private int direction;
  private Object value;

  private String[] formats = null;

  public TypedParameter(String paramName, Object paramValue) {
    // The short form uses type code 12 and input direction.
    this(paramName, 12, DIRECTION_INPUT, paramValue);
  }

  public TypedParameter(String paramName, int paramType, Object paramValue) {
    this(paramName, paramType, DIRECTION_INPUT, paramValue);
  }

  public TypedParameter(String paramName, int paramType, int paramDirection,
                        Object paramValue) {
    this.name = paramName;
    this.type = paramType;
    this.direction = paramDirection;
    this.value = paramValue;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getDirection() {
    return direction;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public void setFormats(String[] parameters) {
    formats = parameters;
  }

  public String getValueAsString() {
    // A null value gives null here, whereas formatValue returns the empty string for null.
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return (String) value;
    }

    // Only the first entry of formats is used, and a null or empty array falls back to
    // DATE_FORMAT.
    String dateFormat = ((formats != null) && (formats.length > 0)) ? formats[0] :
        DATE_FORMAT;
    return formatValue(value, dateFormat);
  }

  @Override
  public Object clone() {
    // The copy starts without formats, so it formats dates with DATE_FORMAT until setFormats is
    // called on it.
    return new TypedParameter(name, type, direction, value);
  }

  public static String formatValue(Object val, String format) {
    if (val == null) {
      return "";
    }

    // DateFormatter2 values format themselves, Date and Timestamp go through a new
    // SimpleDateFormat on each call, and anything else uses toString.
    if (val instanceof DateFormatter2) {
      return ( (DateFormatter2) val).format(format);
    }

    if ( (val instanceof Date) || (val instanceof Timestamp)) {
      return new SimpleDateFormat(format).format(val);
    }

    return val.toString();
  }

}
