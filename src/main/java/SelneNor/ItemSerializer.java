package SelneNor;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Writes the attributes of an item as XML, JSON, an RSS item, an Atom entry or a vCard. The item
 * is the inputs of an operation, less the inputs telling how to write it.
 */
public class ItemSerializer {
  private static final String[] CONTROL = { "file", "overwrite", "format", "prefix", "cardpropertyonly" };
  private static final String[] VCARD = { "FN", "N", "NICKNAME", "BDAY", "ADR", "TEL", "EMAIL", "ORG", "TITLE", "ROLE", "URL", "NOTE", "UID" };

  private final Vector names = new Vector();
  private final Vector values = new Vector();
  private final String format;
  private final boolean cardPropertiesOnly;

  private ItemSerializer(String format, boolean cardPropertiesOnly) {
    this.format = format == null || format.length() == 0 ? "XML" : format.toUpperCase();
    this.cardPropertiesOnly = cardPropertiesOnly;
  }

  /** A serializer of the inputs of an operation, set up by its inputs format, prefix and cardpropertyonly. */
  public static ItemSerializer forContext(RequestContext3 context) throws QbException3 {
    ParamMap inputs = context.getResponse();
    ItemSerializer s = new ItemSerializer(inputs.getValue("format"), "true".equalsIgnoreCase(inputs.getValue("cardpropertyonly")));
    String prefix = inputs.getValue("prefix");
    String[] all = inputs.listNames(prefix == null || prefix.length() == 0 ? "*" : prefix);
    for (int i = 0; i < all.length; i++) {
      boolean control = false;
      for (int k = 0; k < CONTROL.length; k++)
        control |= CONTROL[k].equalsIgnoreCase(all[i]);
      if (control)
        continue;
      int n = inputs.countValues(all[i]);
      for (int k = 0; k < n; k++) {
        s.names.add(all[i]);
        s.values.add(inputs.getValueAt(all[i], k));
      }
    }
    return s;
  }

  public void serialize(Writer out) throws IOException {
    if (format.equals("JSON"))
      writeJson(out);
    else if (format.equals("RSS"))
      writeElements(out, "<item>", "</item>");
    else if (format.equals("ATOM"))
      writeElements(out, "<entry xmlns=\"http://www.w3.org/2005/Atom\">", "</entry>");
    else if (format.equals("VCARD"))
      writeVCard(out);
    else
      writeElements(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<item>", "</item>");
  }

  private void writeElements(Writer out, String open, String close) throws IOException {
    out.write(open + "\n");
    for (int i = 0; i < names.size(); i++) {
      String n = (String) names.elementAt(i);
      out.write("  <" + n + ">" + StringUtils2.escapeXml((String) values.elementAt(i)) + "</" + n + ">\n");
    }
    out.write(close + "\n");
  }

  private void writeJson(Writer out) throws IOException {
    out.write("{");
    for (int i = 0; i < names.size(); i++) {
      if (i > 0)
        out.write(", ");
      out.write("\"" + JsonEscaper.escape((String) names.elementAt(i)) + "\": \"" + JsonEscaper.escape((String) values.elementAt(i)) + "\"");
    }
    out.write("}\n");
  }

  private void writeVCard(Writer out) throws IOException {
    out.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
    for (int i = 0; i < names.size(); i++) {
      String n = ((String) names.elementAt(i)).toUpperCase();
      boolean known = false;
      for (int k = 0; k < VCARD.length; k++)
        known |= VCARD[k].equals(n);
      if (!known && cardPropertiesOnly)
        continue;
      out.write((known ? n : "X-" + n) + ":" + String.valueOf(values.elementAt(i)).replace("\n", "\\n") + "\r\n");
    }
    out.write("END:VCARD\r\n");
  }
}
