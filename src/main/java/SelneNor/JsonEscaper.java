package SelneNor;

/**
 * Escapes text for a JSON string.
 */
public class JsonEscaper {

  public static String escape(String s) {
    if (s == null)
      return "";
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
      case '"': sb.append("\\\""); break;
      case '\\': sb.append("\\\\"); break;
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      case '\b': sb.append("\\b"); break;
      case '\f': sb.append("\\f"); break;
      case '/': sb.append("\\/"); break;
      default:
        if (ch < 0x20)
          sb.append(String.format("\\u%04x", (int) ch));
        else
          sb.append(ch);
      }
    }
    return sb.toString();
  }
}
