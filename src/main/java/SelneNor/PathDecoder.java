package SelneNor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes a file path given in a connection property: a file URL (file:/// or file:) becomes a
 * path, and environment variables written %NAME% or ${NAME} are replaced by their values
 * (unknown ones are left as written).
 */
public final class PathDecoder {
  private static final Pattern PERCENT_VAR = Pattern.compile("%([A-Za-z_][A-Za-z0-9_()]*)%");
  private static final Pattern DOLLAR_VAR = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_.]*)\\}");

  private PathDecoder() {
  }

  public static String decode(String path) {
    if (path == null || path.length() == 0)
      return path;
    String result = path;
    String lower = result.toLowerCase();
    if (lower.startsWith("file:")) {
      result = result.substring(5);
      if (result.startsWith("///"))
        result = result.substring(2);
      else if (result.startsWith("//"))
        result = result.substring(1);
      if (result.length() > 2 && result.charAt(0) == '/' && result.charAt(2) == ':')
        result = result.substring(1);
      try {
        result = URLDecoder.decode(result.replace("+", "%2B"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is always supported
      }
    }
    result = expand(result, PERCENT_VAR);
    result = expand(result, DOLLAR_VAR);
    return result;
  }

  private static String expand(String text, Pattern pattern) {
    Matcher m = pattern.matcher(text);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String name = m.group(1);
      String value = System.getenv(name);
      if (value == null)
        value = System.getProperty(name);
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group(0) : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
