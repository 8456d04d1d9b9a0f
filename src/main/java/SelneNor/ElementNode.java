package SelneNor;

import java.util.Vector;

/**
 * An element of a parsed script: its name, attributes, text and children, the tag that runs it
 * (made by {@link TagFactory} for <code>rsb:</code> elements), and where it stands in its script.
 */
public class ElementNode {
  /** The qualified name, e.g. <code>rsb:set</code>. */
  public String name;
  public String prefix;
  public String localName;
  public String namespaceUri;
  /** The {@link Attribute}s in document order. */
  public Vector attributes;
  /** The namespace declarations in scope ({@link XmlNamespaceDecl}). */
  public Vector namespaces;
  /** The text directly inside the element. */
  public StringBuilder text = new StringBuilder();
  /** The tag running this element; null for plain markup. */
  public ValidationRule tag;
  /** The item made current while the element's body runs; null keeps the current one. */
  public DataItem body;
  /** Line and column in the script (1-based), and the line in the whole file. */
  public int line;
  public int column;
  public int absoluteLine;
  /** The script the element belongs to. */
  public ScriptTag document;
  /** True for an element written as <code>&lt;name/&gt;</code>. */
  boolean selfClosed;
  /** The position of the element's content in the source text, and its end. */
  int contentStart = -1;
  int contentEnd = -1;

  private ElementNode parent;
  private final Vector children = new Vector();

  public ElementNode(ElementNode parent, TypeRef type, Vector attributes, Vector namespaces, int line, int column,
      ScriptParser parser, int absoluteLine) {
    this.parent = parent;
    this.name = type.name;
    this.prefix = type.prefix;
    this.localName = type.localName;
    this.namespaceUri = type.namespaceUri;
    this.attributes = attributes == null ? new Vector() : attributes;
    this.namespaces = namespaces == null ? new Vector() : namespaces;
    this.line = line;
    this.column = column;
    this.absoluteLine = absoluteLine < 0 ? line : absoluteLine;
    if (parser != null)
      this.document = parser.document;
    else if (parent != null)
      this.document = parent.document;
  }

  public ElementNode getParent() {
    return parent;
  }

  public ElementNode parent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  public Vector children() {
    return children;
  }

  public void addChild(ElementNode child) {
    child.parent = this;
    children.addElement(child);
  }

  public void removeChild(ElementNode child) {
    children.removeElement(child);
  }

  /** The local name: <code>set</code> for <code>rsb:set</code>. */
  public String getName() {
    return localName;
  }

  public String getTagName() {
    return localName;
  }

  public String keyword() {
    return localName;
  }

  public String fullName() {
    return name;
  }

  /** How the element is named in messages: <code>rsb:call</code> (line 12). */
  public String getDescription() {
    return (name == null || name.length() == 0 ? "the script" : name) + (line > 0 ? " (line " + line + ")" : "");
  }

  public String getText() {
    return text.toString();
  }

  /** The value of the attribute with the given (local) name, ignoring case; null when absent. */
  String getAttribute(String attrName) {
    for (int i = 0; i < attributes.size(); i++) {
      Attribute a = (Attribute) attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase(attrName))
        return a.getValue();
    }
    return null;
  }

  /** The element and its content written back as markup. */
  String toXml() {
    StringBuilder sb = new StringBuilder();
    sb.append('<').append(name);
    for (int i = 0; i < attributes.size(); i++)
      sb.append(' ').append(((Attribute) attributes.elementAt(i)).toXml());
    if (children.size() == 0 && text.length() == 0)
      return sb.append("/>").toString();
    sb.append('>').append(StringUtils2.escapeXml(text.toString()));
    for (int i = 0; i < children.size(); i++)
      sb.append(((ElementNode) children.elementAt(i)).toXml());
    return sb.append("</").append(name).append('>').toString();
  }
}
