package SelneNor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the name-value pairs of a query string written by {@link QueryBuilder3}, one by one.
 */
public class RecordReader {
  private final String[] parts;
  private int index = 0;

  public RecordReader(String text) {
    this.parts = text == null || text.length() == 0 ? new String[0] : text.split("&");
  }

  /** The next pair; null after the last. */
  public NameValuePair next() throws QbException3 {
    while (index < parts.length) {
      String part = parts[index++];
      if (part.length() == 0)
        continue;
      int eq = part.indexOf('=');
      String name = eq < 0 ? part : part.substring(0, eq);
      String value = eq < 0 ? null : part.substring(eq + 1);
      return new NameValuePair(decode(name), value == null ? null : decode(value));
    }
    return null;
  }

  private static String decode(String s) throws QbException3 {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new QbException3("RecordReader", e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new QbException3("RecordReader", "Invalid record text: " + e.getMessage());
    }
  }
}
