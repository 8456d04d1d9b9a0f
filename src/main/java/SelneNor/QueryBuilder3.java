package SelneNor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a query string of name-value pairs: <code>name=value&amp;other=value</code>, each part
 * URL-encoded (UTF-8). {@link RecordReader} reads it back.
 */
public class QueryBuilder3 {
  private final StringBuilder text = new StringBuilder();

  public QueryBuilder3 add(String name, String value) {
    if (text.length() > 0)
      text.append('&');
    text.append(encode(name)).append('=').append(encode(value == null ? "" : value));
    return this;
  }

  public String build() {
    return text.toString();
  }

  @Override
  public String toString() {
    return build();
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
