package SelneNor;

import java.util.Vector;

/**
 * Writes the HTML page a phone shows to call an operation: a header, one field per input and a
 * footer.
 */
public class MobilePageWriter {

  public static String header(String title) {
    String t = StringUtils2.escapeXml(title == null ? "" : title);
    return "<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width\"/><title>" + t
        + "</title></head>\n<body><h1>" + t + "</h1>\n";
  }

  /** A labelled field: a list of the allowed values, a text area (style multi-line) or a text box. */
  public static String field(String name, String id, String style, String defaultValue, String description, Vector values) {
    String n = StringUtils2.escapeXml(name);
    String d = defaultValue == null ? "" : defaultValue;
    StringBuilder sb = new StringBuilder("<p><label for=\"" + id + "\">" + n + "</label><br/>");
    if (values != null && values.size() > 0) {
      sb.append("<select id=\"" + id + "\" name=\"" + n + "\">");
      for (int i = 0; i < values.size(); i++) {
        String v = String.valueOf(values.elementAt(i));
        sb.append("<option" + (v.equals(d) ? " selected=\"selected\"" : "") + ">" + StringUtils2.escapeXml(v) + "</option>");
      }
      sb.append("</select>");
    } else if ("multi-line".equalsIgnoreCase(style)) {
      sb.append("<textarea id=\"" + id + "\" name=\"" + n + "\">" + StringUtils2.escapeXml(d) + "</textarea>");
    } else {
      sb.append("<input type=\"text\" id=\"" + id + "\" name=\"" + n + "\" value=\"" + StringUtils2.escapeXml(d) + "\"/>");
    }
    if (description != null && description.length() > 0)
      sb.append("<br/><small>" + StringUtils2.escapeXml(description) + "</small>");
    return sb.append("</p>\n").toString();
  }

  public static String footer() {
    return "</body></html>\n";
  }
}
