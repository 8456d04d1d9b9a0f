package SelneNor;

/**
 * The name of an element or attribute of a parsed script: qualified name, prefix, local name and
 * namespace URI.
 */
public class TypeRef {
  public String name;
  public String prefix;
  public String localName;
  public String namespaceUri;

  public TypeRef(String name, String prefix, String localName, String namespaceUri) {
    this.name = name;
    this.prefix = prefix == null ? "" : prefix;
    this.localName = localName;
    this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
  }
}
