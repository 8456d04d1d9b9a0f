package SelneNor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A lenient markup parser for scripts (.rsb, .rsd), info blocks and small XML documents.
 * Attribute values may be quoted or not (<code>&lt;input name=mask default='*'/&gt;</code>). It
 * builds a tree of {@link ElementNode}s under {@link #root}, tells its listener (a
 * {@link ParserListener}) what it reads, and can walk the tree by path (setPath, readName,
 * readValue). {@link #load} parses a script and makes the tags that run it.
 */
public class ScriptParser {
  /** The document node: its children are the top-level elements. */
  public ElementNode root;
  /** The element being read (during events) or selected by {@link #setPath}. */
  public ElementNode currentElement;
  /** The child elements of the element selected by {@link #setPath}. */
  public Vector nodes = new Vector();
  /** The line being read (1-based). */
  public int lineNumber = 1;

  /** The script the parsed elements belong to. */
  ScriptTag document;

  private final ParserListener listener;
  private final Object owner;
  private boolean lenient = false;
  private boolean namespaceAware = true;
  private boolean compiled = false;
  private boolean cacheContent = true;
  private int columnNumber = 1;
  private Vector currentAttributes = new Vector();
  private final Hashtable names = new Hashtable();

  private String src;
  private int pos;
  private Stack declaredCounts = new Stack();
  private int[] lineStarts;

  /**
   * @param listener the object told about what is read: a {@link ParserListener}, or anything
   *                 else for none
   * @param owner    the object the parser works for
   */
  public ScriptParser(Object listener, Object owner) {
    this.listener = listener instanceof ParserListener ? (ParserListener) listener : null;
    this.owner = owner;
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void setNamespaceAware(boolean namespaceAware) {
    this.namespaceAware = namespaceAware;
  }

  public void setCompiled(boolean compiled) {
    this.compiled = compiled;
  }

  public boolean isCompiled() {
    return compiled;
  }

  /** Applies a setting given as <code>Name=Value</code> (CacheContent, Lenient, NamespaceAware). */
  public void config(String setting) {
    int eq = setting == null ? -1 : setting.indexOf('=');
    if (eq < 0)
      return;
    String key = setting.substring(0, eq).trim();
    boolean value = StringUtils2.toBoolean(setting.substring(eq + 1).trim(), false);
    if (key.equalsIgnoreCase("CacheContent"))
      cacheContent = value;
    else if (key.equalsIgnoreCase("Lenient"))
      lenient = value;
    else if (key.equalsIgnoreCase("NamespaceAware"))
      namespaceAware = value;
  }

  /** Forgets the parsed tree and the settings. */
  public void reset() {
    clear();
    lenient = false;
    namespaceAware = true;
    compiled = false;
    cacheContent = true;
  }

  /** Forgets the parsed tree. */
  public void clear() {
    root = null;
    currentElement = null;
    nodes = new Vector();
    lineNumber = 1;
    columnNumber = 1;
    currentAttributes = new Vector();
  }

  /** The name of an element or attribute; names are shared across the parser. */
  public TypeRef getTypeRef(String qName, String prefix, String localName, String uri) {
    String key = qName + "\u0000" + (uri == null ? "" : uri);
    TypeRef t = (TypeRef) names.get(key);
    if (t == null) {
      t = new TypeRef(qName, prefix, localName, uri);
      names.put(key, t);
    }
    return t;
  }

  public int getAttributeCount() {
    return currentAttributes.size();
  }

  public String getAttributeName(int index) {
    return ((Attribute) currentAttributes.elementAt(index)).getName();
  }

  public String getAttributeValue(int index) {
    return ((Attribute) currentAttributes.elementAt(index)).getValue();
  }

  public int getColumnNumber() {
    return columnNumber;
  }

  // ---------------------------------------------------------------- parsing

  /** Parses a file (UTF-8). */
  public void parseFile(String path) throws QbException3 {
    String text;
    try {
      text = StringUtils2.readFile(path);
    } catch (IOException e) {
      throw new QbException3("rsb:parse", "Could not read the script " + path + ": " + e.getMessage());
    }
    if (document != null && document.sourcePath == null)
      document.setPath(path);
    if (listener != null)
      listener.onScriptOpened(path);
    parse(text);
    if (listener != null)
      listener.onScriptClosed(path);
  }

  public void setXml(String xml) throws QbException3 {
    parse(xml);
  }

  /** Parses a text into the tree under {@link #root}. */
  public void parse(String text) throws QbException3 {
    try {
      parseText(text);
    } catch (ParseError e) {
      throw new QbException3("rsb:parse", e.getMessage(), document != null && document.sourcePath != null ? "File: " + document.sourcePath : "");
    }
  }

  private void parseText(String text) {
    clear();
    src = text == null ? "" : text;
    if (src.length() > 0 && src.charAt(0) == '\uFEFF')
      src = src.substring(1);
    pos = 0;
    indexLines();
    root = new ElementNode(null, getTypeRef("", "", "", ""), null, null, 0, 0, this, 0);
    Stack open = new Stack();
    open.push(root);
    Vector scope = new Vector();
    declaredCounts = new Stack();
    while (pos < src.length()) {
      ElementNode top = (ElementNode) open.peek();
      char ch = src.charAt(pos);
      if (ch != '<') {
        readText(top);
      } else if (src.startsWith("<!--", pos)) {
        int end = find("-->", pos + 4);
        if (listener != null)
          listener.onComment(src.substring(pos + 4, end));
        pos = Math.min(src.length(), end + 3);
      } else if (src.startsWith("<![CDATA[", pos)) {
        int end = find("]]>", pos + 9);
        String data = src.substring(pos + 9, end);
        top.text.append(data);
        if (listener != null)
          listener.onCdata(data);
        pos = Math.min(src.length(), end + 3);
      } else if (src.startsWith("<?", pos)) {
        int end = find("?>", pos + 2);
        if (listener != null)
          listener.onProcessingInstruction(src.substring(pos + 2, end));
        pos = Math.min(src.length(), end + 2);
      } else if (src.startsWith("<!", pos)) {
        int end = find(">", pos + 2);
        if (listener != null)
          listener.onDoctype(src.substring(pos + 2, end).trim());
        pos = Math.min(src.length(), end + 1);
      } else if (src.startsWith("</", pos)) {
        readEndTag(open, scope);
      } else if (pos + 1 < src.length() && isNameStart(src.charAt(pos + 1))) {
        readStartTag(open, scope);
      } else {
        // a lone '<' is text
        top.text.append(ch);
        pos++;
      }
    }
    if (open.size() > 1) {
      ElementNode unclosed = (ElementNode) open.peek();
      error(3, "The element " + unclosed.name + " (line " + unclosed.line + ") is not closed.");
      while (open.size() > 1)
        close((ElementNode) open.pop(), scope, src.length());
    }
    currentElement = root;
    nodes = elements(root);
  }

  private void readText(ElementNode top) {
    int end = src.indexOf('<', pos);
    if (end < 0)
      end = src.length();
    String raw = src.substring(pos, end);
    String text = StringUtils2.unescapeXml(raw);
    position(pos);
    if (cacheContent || top != root)
      top.text.append(text);
    if (listener != null) {
      listener.onCharacters(text);
      listener.onText(text);
    }
    pos = end;
  }

  private void readStartTag(Stack open, Vector scope) {
    int start = pos;
    position(start);
    int line = lineNumber;
    int column = columnNumber;
    pos++;
    String qName = readXmlName();
    Vector attributes = new Vector();
    Vector declared = new Vector();
    boolean selfClosed = false;
    while (true) {
      skipSpace();
      if (pos >= src.length()) {
        error(2, "The tag " + qName + " (line " + line + ") is not complete.");
        break;
      }
      char ch = src.charAt(pos);
      if (ch == '>') {
        pos++;
        break;
      }
      if (ch == '/' && pos + 1 < src.length() && src.charAt(pos + 1) == '>') {
        pos += 2;
        selfClosed = true;
        break;
      }
      if (!isNameStart(ch)) {
        error(2, "Unexpected character '" + ch + "' in the tag " + qName + " (line " + line + ").");
        pos++;
        continue;
      }
      String attrName = readXmlName();
      skipSpace();
      String value = "";
      if (pos < src.length() && src.charAt(pos) == '=') {
        pos++;
        skipSpace();
        value = readAttributeValue();
      }
      if (attrName.startsWith("xmlns:"))
        declared.add(new XmlNamespaceDecl(value, attrName.substring(6)));
      else if (attrName.equals("xmlns"))
        declared.add(new XmlNamespaceDecl(value, ""));
      attributes.add(attrName);
      attributes.add(value);
    }
    for (int i = 0; i < declared.size(); i++)
      scope.add(declared.elementAt(i));
    Vector attrs = new Vector();
    for (int i = 0; i < attributes.size(); i += 2) {
      String an = (String) attributes.elementAt(i);
      int colon = an.indexOf(':');
      String ap = colon > 0 ? an.substring(0, colon) : "";
      attrs.add(new Attribute(an, colon > 0 ? an.substring(colon + 1) : an, colon > 0 ? uriOf(scope, ap) : "",
          (String) attributes.elementAt(i + 1)));
    }
    int colon = qName.indexOf(':');
    String prefix = colon > 0 ? qName.substring(0, colon) : "";
    String local = colon > 0 ? qName.substring(colon + 1) : qName;
    TypeRef type = getTypeRef(qName, prefix, local, uriOf(scope, prefix));
    ElementNode parent = (ElementNode) open.peek();
    ElementNode node = new ElementNode(parent, type, attrs, new Vector(scope), line, column, this, line);
    node.selfClosed = selfClosed;
    node.contentStart = pos;
    parent.addChild(node);
    currentElement = node;
    currentAttributes = attrs;
    if (listener != null) {
      listener.onStartTag(type.namespaceUri, qName, local, true);
      String[] flat = new String[attributes.size()];
      attributes.copyInto(flat);
      listener.onAttributes(type.namespaceUri, flat);
      for (int i = 0; i < attrs.size(); i++) {
        Attribute a = (Attribute) attrs.elementAt(i);
        listener.onAttribute(a.getName(), a.getValue());
      }
      listener.onBlock(qName, local, src.substring(start, pos), selfClosed);
    }
    if (selfClosed) {
      node.contentEnd = pos;
      close(node, scope, pos);
    } else {
      open.push(node);
      declaredCounts.push(Integer.valueOf(declared.size()));
    }
  }

  private void readEndTag(Stack open, Vector scope) {
    int start = pos;
    position(start);
    pos += 2;
    String qName = readXmlName();
    int end = find(">", pos);
    pos = Math.min(src.length(), end + 1);
    int depth = -1;
    for (int i = open.size() - 1; i > 0; i--) {
      if (((ElementNode) open.elementAt(i)).name.equals(qName)) {
        depth = i;
        break;
      }
    }
    if (depth < 0) {
      error(4, "The end tag </" + qName + "> (line " + lineNumber + ") has no start tag.");
      return;
    }
    while (open.size() > depth + 1) {
      ElementNode unclosed = (ElementNode) open.pop();
      error(3, "The element " + unclosed.name + " (line " + unclosed.line + ") is not closed.");
      close(unclosed, scope, start);
    }
    close((ElementNode) open.pop(), scope, start);
  }

  /** Ends an element: drops the namespaces it declared and tells the listener. */
  private void close(ElementNode node, Vector scope, int contentEnd) {
    if (!node.selfClosed) {
      node.contentEnd = contentEnd;
      int count = declaredCounts.isEmpty() ? 0 : ((Integer) declaredCounts.pop()).intValue();
      for (int i = 0; i < count && scope.size() > 0; i++)
        scope.removeElementAt(scope.size() - 1);
    } else {
      // a self-closed element's declarations end with it
      int declared = 0;
      for (int i = 0; i < node.attributes.size(); i++) {
        String an = ((Attribute) node.attributes.elementAt(i)).getPrefix();
        String local = ((Attribute) node.attributes.elementAt(i)).getName();
        if (an.equals("xmlns") || (an.length() == 0 && local.equals("xmlns")))
          declared++;
      }
      for (int i = 0; i < declared && scope.size() > 0; i++)
        scope.removeElementAt(scope.size() - 1);
    }
    currentElement = node;
    if (listener != null) {
      listener.onOpenTag(node.namespaceUri, node.name, node.localName, true);
      listener.onBlockEnd(node.localName);
    }
  }

  private String uriOf(Vector scope, String prefix) {
    for (int i = scope.size() - 1; i >= 0; i--) {
      Object o = scope.elementAt(i);
      if (o instanceof XmlNamespaceDecl && prefix.equalsIgnoreCase(((XmlNamespaceDecl) o).getPrefix()))
        return ((XmlNamespaceDecl) o).getUri();
    }
    return "";
  }

  private String readXmlName() {
    int start = pos;
    while (pos < src.length()) {
      char ch = src.charAt(pos);
      if (Character.isWhitespace(ch) || ch == '>' || ch == '=' || ch == '<' || (ch == '/' && pos + 1 < src.length() && src.charAt(pos + 1) == '>'))
        break;
      pos++;
    }
    return src.substring(start, pos);
  }

  private String readAttributeValue() {
    if (pos >= src.length())
      return "";
    char quote = src.charAt(pos);
    if (quote == '"' || quote == '\'') {
      int end = src.indexOf(quote, pos + 1);
      if (end < 0) {
        error(2, "An attribute value (line " + lineNumber + ") is not closed.");
        end = src.length();
      }
      String v = src.substring(pos + 1, end);
      pos = Math.min(src.length(), end + 1);
      return StringUtils2.unescapeXml(v);
    }
    int start = pos;
    while (pos < src.length()) {
      char ch = src.charAt(pos);
      if (Character.isWhitespace(ch) || ch == '>' || (ch == '/' && pos + 1 < src.length() && src.charAt(pos + 1) == '>'))
        break;
      pos++;
    }
    return StringUtils2.unescapeXml(src.substring(start, pos));
  }

  private void skipSpace() {
    while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
      pos++;
  }

  private static boolean isNameStart(char ch) {
    return Character.isLetter(ch) || ch == '_' || ch == ':';
  }

  /** The index of a marker from a position; the end of the text when it is missing. */
  private int find(String marker, int from) {
    int i = src.indexOf(marker, from);
    if (i < 0) {
      error(1, "'" + marker + "' was expected after line " + lineNumber + ".");
      return src.length();
    }
    return i;
  }

  private void indexLines() {
    int count = 1;
    for (int i = 0; i < src.length(); i++)
      if (src.charAt(i) == '\n')
        count++;
    lineStarts = new int[count];
    int n = 1;
    for (int i = 0; i < src.length(); i++)
      if (src.charAt(i) == '\n')
        lineStarts[n++] = i + 1;
  }

  /** Sets lineNumber and columnNumber to those of a position. */
  private void position(int at) {
    int lo = 0, hi = lineStarts.length - 1;
    while (lo < hi) {
      int mid = (lo + hi + 1) / 2;
      if (lineStarts[mid] <= at)
        lo = mid;
      else
        hi = mid - 1;
    }
    lineNumber = lo + 1;
    columnNumber = at - lineStarts[lo] + 1;
  }

  /** Reports a malformed part: an error, or in lenient mode an event only. */
  private void error(int code, String message) {
    if (listener != null)
      listener.onError(code, message);
    if (!lenient)
      throw new ParseError(message);
  }

  /** Carries a parse error out of the reading loop. */
  private static class ParseError extends RuntimeException {
    ParseError(String message) {
      super(message);
    }
  }

  // ---------------------------------------------------------------- paths

  /**
   * Selects an element by path: names (or <code>*</code>) select the first child element of that
   * local name, <code>[n]</code> the n-th child element (1-based). {@link #nodes} then holds the
   * selected element's children.
   */
  public void setPath(String path) throws QbException3 {
    if (root == null)
      throw new QbException3("rsb:parse", "No document was parsed.");
    ElementNode at = root;
    String[] parts = path == null ? new String[0] : path.split("/");
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      if (part.length() == 0)
        continue;
      Vector kids = elements(at);
      ElementNode next = null;
      if (part.startsWith("[") && part.endsWith("]")) {
        int n;
        try {
          n = Integer.parseInt(part.substring(1, part.length() - 1).trim());
        } catch (NumberFormatException e) {
          throw new QbException3("rsb:parse", "Invalid path " + path + ".");
        }
        if (n >= 1 && n <= kids.size())
          next = (ElementNode) kids.elementAt(n - 1);
      } else {
        for (int k = 0; k < kids.size() && next == null; k++) {
          ElementNode c = (ElementNode) kids.elementAt(k);
          if (part.equals("*") || part.equals(c.name) || part.equals(c.localName))
            next = c;
        }
      }
      if (next == null)
        throw new QbException3("rsb:parse", "The path " + path + " selects no element.");
      at = next;
    }
    currentElement = at;
    nodes = elements(at);
  }

  /** The local name of the selected element. */
  public String readName() {
    return currentElement == null ? null : currentElement.localName;
  }

  /** The text of the selected element. */
  public String readValue() {
    return currentElement == null ? null : currentElement.getText();
  }

  private static Vector elements(ElementNode node) {
    Vector out = new Vector();
    if (node != null)
      out.addAll(node.getChildren());
    return out;
  }

  // ---------------------------------------------------------------- scripts

  /**
   * Parses a script and makes the tags that run it. The script is returned as its document
   * tag, whose element is the document node.
   */
  public static ScriptTag load(String text, String sourcePath) throws QbException3 {
    ScriptParser parser = new ScriptParser(null, null);
    parser.document = new ScriptTag(sourcePath);
    parser.parse(text);
    parser.document.setElement(parser.root);
    parser.root.tag = parser.document;
    makeTags(parser.root);
    return parser.document;
  }

  /** Makes the tags of the rsb: elements below a node, parents before their children. */
  static void makeTags(ElementNode node) throws QbException3 {
    Vector kids = new Vector(node.getChildren());
    for (int i = 0; i < kids.size(); i++) {
      ElementNode child = (ElementNode) kids.elementAt(i);
      if (child.tag == null && child.name.startsWith("rsb:"))
        TagFactory.createTag(child);
      if (!(child.tag instanceof InfoTag))
        makeTags(child);
    }
  }
}
