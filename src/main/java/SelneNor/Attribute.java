package SelneNor;

/**
 * An attribute of a parsed script element. Its name is the local name (<code>xs:type</code>
 * reads as <code>type</code> with the prefix <code>xs</code>).
 */
public class Attribute {
  private final String qualifiedName;
  private final String localName;
  private final String namespaceUri;
  private final String value;

  public Attribute(String qualifiedName, String localName, String namespaceUri, String value) {
    this.qualifiedName = qualifiedName;
    this.localName = localName == null ? qualifiedName : localName;
    this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
    this.value = value == null ? "" : value;
  }

  public String getName() {
    return localName;
  }

  /** The prefix of the qualified name; empty when there is none. */
  public String getPrefix() {
    int colon = qualifiedName.indexOf(':');
    return colon > 0 ? qualifiedName.substring(0, colon) : "";
  }

  public String getValue() {
    return value;
  }

  /** The attribute as written in markup. */
  String toXml() {
    return qualifiedName + "=\"" + StringUtils2.escapeXml(value) + "\"";
  }
}
