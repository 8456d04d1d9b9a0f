package SelneNor;

import java.math.BigDecimal;
import java.util.Hashtable;

/**
 * Compares the values of a filter with the values of records: as numbers when both are
 * numbers, as dates when both are dates, else as text without regard to case.
 */
public final class ValueUtils {
  private ValueUtils() {
  }

  /**
   * Compares two values: negative when a comes first, 0 when they are equal, positive when b
   * comes first. locale may give the format dates are written in ("dateformat"); null values
   * come before all others.
   */
  public static int compare(String a, String b, Hashtable locale) {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    String x = a.trim();
    String y = b.trim();
    BigDecimal nx = toNumber(x);
    BigDecimal ny = toNumber(y);
    if (nx != null && ny != null)
      return nx.compareTo(ny);
    DateFormatter2 dx = toDate(x, locale);
    DateFormatter2 dy = toDate(y, locale);
    if (dx != null && dy != null)
      return Long.compare(dx.toMillis(), dy.toMillis());
    return x.compareToIgnoreCase(y);
  }

  private static BigDecimal toNumber(String s) {
    if (s.length() == 0)
      return null;
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static DateFormatter2 toDate(String s, Hashtable locale) {
    if (s.length() < 6 || !Character.isDigit(s.charAt(0)))
      return null;
    Object format = locale == null ? null : locale.get("dateformat");
    try {
      return format == null ? DateFormatter2.parse(s) : DateFormatter2.parse(s, format.toString());
    } catch (Exception e) {
      return null;
    }
  }

  /** Replaces every occurrence of a text. */
  public static String replace(String s, String find, String with) {
    return StringUtils2.replace(s, find, with);
  }
}
