package SelneNor;

/**
 * An attribute name as declared in an info block: <code>rss:title</code>, a multi-valued
 * <code>items#</code> or a pattern <code>other:*</code>.
 */
public class AttrDescriptor {
  /** The name without the value marker: <code>items</code> for <code>items#</code>. */
  public String name;
  /** The name as declared. */
  public String fullName;
  /** The prefix (namespace) of the name; empty when there is none. */
  public String namespace;
  /** The name without its prefix. */
  public String label;
  public boolean isArray;
  public boolean isPattern;

  /** Reads a declared name; null when it is not a valid attribute name. */
  public static AttrDescriptor parse(String declared) {
    if (declared == null)
      return null;
    String s = declared.trim();
    if (s.length() == 0)
      return null;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (Character.isWhitespace(ch) || ch == '[' || ch == ']' || ch == '|' || ch == '<' || ch == '>' || ch == '"' || ch == '\'')
        return null;
    }
    AttrDescriptor ad = new AttrDescriptor();
    ad.fullName = s;
    int hash = s.indexOf('#');
    ad.isArray = hash >= 0;
    ad.name = hash >= 0 ? s.substring(0, hash) : s;
    if (ad.name.length() == 0)
      return null;
    ad.isPattern = ad.name.indexOf('*') >= 0 || ad.name.indexOf('?') >= 0;
    int colon = ad.name.indexOf(':');
    ad.namespace = colon > 0 ? ad.name.substring(0, colon) : "";
    ad.label = colon > 0 ? ad.name.substring(colon + 1) : ad.name;
    return ad;
  }
}
