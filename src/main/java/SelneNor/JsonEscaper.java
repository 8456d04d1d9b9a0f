package SelneNor;

/**
 * Escapes text for a JSON string: as {@link StringUtils2#escapeJson}, with '/' escaped too and
 * null written as the empty string.
 */
public class JsonEscaper {

  public static String escape(String s) {
    return s == null ? "" : StringUtils2.escapeJson(s).replace("/", "\\/");
  }
}
