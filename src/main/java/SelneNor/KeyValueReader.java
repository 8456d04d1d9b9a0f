package SelneNor;

/**
 * Reads the Name=Value pairs of a connection string, separated by semicolons. A value may be
 * quoted with " or ' (a doubled quote stands for itself), so that it can hold semicolons; names
 * and unquoted values are trimmed, names given in lower case as their callers look them up. A part
 * without = gives its name with a null value.
 */
public class KeyValueReader {
  private final String text;
  private int pos;

  public KeyValueReader(String text) {
    this.text = text == null ? "" : text;
  }

  /** The next pair, null at the end. */
  public KeyValuePair next() {
    while (pos < text.length() && (text.charAt(pos) == ';' || Character.isWhitespace(text.charAt(pos))))
      pos++;
    if (pos >= text.length())
      return null;
    int start = pos;
    while (pos < text.length() && text.charAt(pos) != '=' && text.charAt(pos) != ';')
      pos++;
    String key = text.substring(start, pos).trim().toLowerCase();
    if (pos >= text.length() || text.charAt(pos) == ';')
      return new KeyValuePair(key, null);
    pos++; // '='
    while (pos < text.length() && text.charAt(pos) != ';' && Character.isWhitespace(text.charAt(pos)))
      pos++;
    String value;
    if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
      char quote = text.charAt(pos++);
      StringBuilder sb = new StringBuilder();
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == quote) {
          if (pos < text.length() && text.charAt(pos) == quote) {
            sb.append(quote);
            pos++;
          } else {
            break;
          }
        } else {
          sb.append(c);
        }
      }
      value = sb.toString();
      while (pos < text.length() && text.charAt(pos) != ';')
        pos++;
    } else {
      int vstart = pos;
      while (pos < text.length() && text.charAt(pos) != ';')
        pos++;
      value = text.substring(vstart, pos).trim();
    }
    return new KeyValuePair(key, value);
  }
}
