package SelneNor;

import java.util.Map;
import java.util.Vector;

/**
 * A node of a text template: plain text, a placeholder <code>{name}</code> filled from the value
 * bound to the template (a map or item by name, else the value itself), or a list of such nodes.
 */
class TemplateNode {
  static final int KIND_TEXT = 0;
  static final int KIND_LIST = 1;
  static final int KIND_PLACEHOLDER = 2;

  protected int kind = KIND_TEXT;
  protected String prefix = "";
  protected String suffix = "";
  /** A java.util.Formatter pattern the placeholder's value is written with; empty for none. */
  protected String format = "";
  /** The name a placeholder reads from the bound value; empty for the value itself. */
  protected String pattern = "";
  protected String source = "";
  protected String text = "";
  protected int line;
  protected int column;
  protected int depth;
  protected boolean parsed = false;
  protected int state = 0;
  protected TemplateNode[] children = new TemplateNode[0];
  protected int childCount = 0;
  protected Object owner;
  private Object value;

  TemplateNode() {
  }

  TemplateNode(Object owner, String source, String text, int line, int column, int depth) {
    this.owner = owner;
    this.source = source;
    this.line = line;
    this.column = column;
    this.depth = depth;
    setSourceText(text);
  }

  /** Parses a text with placeholders into the nodes of this list. */
  protected void setSourceText(String text) {
    this.text = text == null ? "" : text;
    this.kind = KIND_LIST;
    Vector nodes = new Vector();
    int i = 0;
    StringBuilder plain = new StringBuilder();
    while (i < this.text.length()) {
      char ch = this.text.charAt(i);
      int close = ch == '{' ? this.text.indexOf('}', i + 1) : -1;
      if (close > i) {
        if (plain.length() > 0) {
          nodes.add(textNode(plain.toString()));
          plain.setLength(0);
        }
        TemplateNode p = new TemplateNode();
        p.kind = KIND_PLACEHOLDER;
        String spec = this.text.substring(i + 1, close).trim();
        int colon = spec.indexOf(':');
        p.pattern = colon >= 0 ? spec.substring(0, colon).trim() : spec;
        p.format = colon >= 0 ? spec.substring(colon + 1).trim() : "";
        p.depth = depth + 1;
        nodes.add(p);
        i = close + 1;
      } else {
        plain.append(ch);
        i++;
      }
    }
    if (plain.length() > 0)
      nodes.add(textNode(plain.toString()));
    children = (TemplateNode[]) nodes.toArray(new TemplateNode[nodes.size()]);
    childCount = children.length;
    parsed = true;
  }

  private TemplateNode textNode(String s) {
    TemplateNode t = new TemplateNode();
    t.kind = KIND_TEXT;
    t.text = s;
    t.depth = depth + 1;
    return t;
  }

  /** Binds the value placeholders read from; null unbinds. */
  void bind(Object value) {
    this.value = value;
    for (int i = 0; i < childCount; i++)
      children[i].bind(value);
  }

  /** True when the node's text depends on the bound value. */
  boolean isDynamic() {
    if (kind == KIND_PLACEHOLDER)
      return true;
    for (int i = 0; i < childCount; i++)
      if (children[i].isDynamic())
        return true;
    return false;
  }

  /** The text of the node with its placeholders filled. */
  protected String buildText() {
    if (kind == KIND_TEXT)
      return text;
    if (kind == KIND_PLACEHOLDER) {
      Object v = value;
      if (v != null && pattern.length() > 0) {
        if (v instanceof DataItem)
          v = ((DataItem) v).get(pattern);
        else if (v instanceof Map)
          v = ((Map) v).get(pattern);
      }
      if (v == null)
        return "";
      return prefix + (format.length() > 0 ? String.format(format, v) : v.toString()) + suffix;
    }
    StringBuilder sb = new StringBuilder(prefix);
    for (int i = 0; i < childCount; i++)
      sb.append(children[i].buildText());
    return sb.append(suffix).toString();
  }
}
