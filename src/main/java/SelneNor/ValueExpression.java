package SelneNor;

import java.util.Vector;

/**
 * A script value: text with attribute references in brackets, each optionally passed through
 * formatters: <code>Hello [_input.name | toupper]!</code>. An attribute is named as
 * <code>item.attr</code>, or as <code>attr</code> of the current item; <code>attr#</code> is
 * the number of its values and <code>attr#2</code> its second value. A backslash makes the
 * next character plain (<code>\[</code>). Formatter arguments are quoted texts or values.
 */
public class ValueExpression {
  private final String source;
  private final ElementNode element;
  /** Plain texts (String) and references (Reference) in order. */
  private final Vector parts = new Vector();

  public ValueExpression(String text, ElementNode element) throws ScriptErrorException {
    this.source = text == null ? "" : text;
    this.element = element;
    parse();
  }

  /** True when the value has no reference and so is always its text. */
  public boolean isConstant() {
    for (int i = 0; i < parts.size(); i++)
      if (parts.elementAt(i) instanceof Reference)
        return false;
    return true;
  }

  public boolean isDynamic() {
    return !isConstant();
  }

  /** The value against the given context. */
  public String evaluate(RequestContext context) throws QbException3 {
    if (parts.size() == 1 && parts.elementAt(0) instanceof String)
      return (String) parts.elementAt(0);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.size(); i++) {
      Object p = parts.elementAt(i);
      if (p instanceof String) {
        sb.append((String) p);
      } else {
        String v = ((Reference) p).evaluate(context);
        if (v != null)
          sb.append(v);
      }
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return source;
  }

  // ---------------------------------------------------------------- parsing

  private void parse() throws ScriptErrorException {
    StringBuilder text = new StringBuilder();
    int i = 0;
    while (i < source.length()) {
      char ch = source.charAt(i);
      if (ch == '\\' && i + 1 < source.length()) {
        text.append(source.charAt(i + 1));
        i += 2;
      } else if (ch == '[') {
        int end = closing(source, i);
        if (end < 0)
          throw new ScriptErrorException("rsb:evaluation", "The value '" + source + "' has a '[' that is not closed.", element);
        if (text.length() > 0) {
          parts.add(text.toString());
          text.setLength(0);
        }
        parts.add(new Reference(source.substring(i + 1, end).trim()));
        i = end + 1;
      } else {
        text.append(ch);
        i++;
      }
    }
    if (text.length() > 0 || parts.size() == 0)
      parts.add(text.toString());
  }

  /** The index of the ']' closing the '[' at a position, skipping quotes and nested brackets. */
  private static int closing(String s, int open) {
    int depth = 0;
    char quote = 0;
    for (int i = open; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (quote != 0) {
        if (ch == '\\')
          i++;
        else if (ch == quote)
          quote = 0;
      } else if (ch == '\'' || ch == '"') {
        quote = ch;
      } else if (ch == '\\') {
        i++;
      } else if (ch == '[') {
        depth++;
      } else if (ch == ']') {
        depth--;
        if (depth == 0)
          return i;
      }
    }
    return -1;
  }

  /** Splits a text at a separator standing outside quotes, brackets and parentheses. */
  static Vector splitOutside(String s, char separator) {
    Vector out = new Vector();
    int depth = 0;
    char quote = 0;
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (quote != 0) {
        if (ch == '\\')
          i++;
        else if (ch == quote)
          quote = 0;
      } else if (ch == '\'' || ch == '"') {
        quote = ch;
      } else if (ch == '\\') {
        i++;
      } else if (ch == '[' || ch == '(') {
        depth++;
      } else if (ch == ']' || ch == ')') {
        depth--;
      } else if (ch == separator && depth == 0) {
        out.add(s.substring(start, i));
        start = i + 1;
      }
    }
    out.add(s.substring(start));
    return out;
  }

  private static boolean isQuoted(String s) {
    return s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
  }

  private static String unquote(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < s.length() - 1; i++) {
      char ch = s.charAt(i);
      if (ch == '\\' && i + 1 < s.length() - 1) {
        char next = s.charAt(++i);
        sb.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == 'r' ? '\r' : next);
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /** A bracketed reference: an attribute (or a quoted text) and the formatters applied to it. */
  private class Reference {
    private final String name;
    private final String literal;
    private final Vector formatters = new Vector();
    private final Vector arguments = new Vector();

    Reference(String body) throws ScriptErrorException {
      Vector pipes = splitOutside(body, '|');
      String first = ((String) pipes.elementAt(0)).trim();
      if (isQuoted(first)) {
        literal = unquote(first);
        name = null;
      } else {
        if (first.length() == 0)
          throw new ScriptErrorException("rsb:evaluation", "The value '" + source + "' names no attribute in brackets.", element);
        literal = null;
        name = first;
      }
      for (int i = 1; i < pipes.size(); i++) {
        String call = ((String) pipes.elementAt(i)).trim();
        int paren = call.indexOf('(');
        String fname = paren < 0 ? call : call.substring(0, paren).trim();
        Vector args = new Vector();
        if (paren >= 0) {
          int close = call.lastIndexOf(')');
          if (close < paren)
            throw new ScriptErrorException("rsb:evaluation", "The formatter call '" + call + "' is not closed.", element);
          String inner = call.substring(paren + 1, close).trim();
          if (inner.length() > 0) {
            Vector raw = splitOutside(inner, ',');
            for (int k = 0; k < raw.size(); k++) {
              String a = ((String) raw.elementAt(k)).trim();
              args.add(isQuoted(a) ? (Object) unquote(a) : new ValueExpression(a, element));
            }
          }
        }
        if (fname.length() == 0)
          throw new ScriptErrorException("rsb:evaluation", "The value '" + source + "' has a formatter without a name.", element);
        formatters.add(fname);
        arguments.add(args);
      }
    }

    String evaluate(RequestContext context) throws QbException3 {
      String value = literal != null ? literal : context.resolveAttribute(name, element);
      if (value == null && formatters.size() == 0) {
        if (!context.options.relaxed)
          throw new ScriptErrorException("rsb:evaluation", "The attribute '" + name + "' does not exist.", element);
        return "";
      }
      for (int i = 0; i < formatters.size(); i++) {
        Vector args = (Vector) arguments.elementAt(i);
        String[] params = new String[args.size()];
        for (int k = 0; k < params.length; k++) {
          Object a = args.elementAt(k);
          params[k] = a instanceof String ? (String) a : ((ValueExpression) a).evaluate(context);
        }
        value = context.applyFormatter((String) formatters.elementAt(i), value, params);
      }
      return value;
    }
  }
}
