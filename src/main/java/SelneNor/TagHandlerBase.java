package SelneNor;

/**
 * The base of the conditional keywords: rsb:exists/rsb:notnull, rsb:null/rsb:notexists,
 * rsb:equals, rsb:notequals, rsb:check and rsb:if. The body runs when the condition holds, the
 * rsb:else part otherwise; <code>action="break"</code> or <code>"continue"</code> ends the
 * enclosing loop or its pass instead.
 */
public class TagHandlerBase implements ValidationRule, ContainerTag {
  protected ElementNode element;
  /** The text written when the condition holds; null for none. */
  protected String content;
  protected ValueExpression attrExpression;
  protected ValueExpression itemExpression;
  protected ValueExpression valueExpression;
  protected ValueExpression conditionExpression;
  protected String action;
  protected boolean ignoreCase = false;
  /** The keyword: null, exists, check, equals, notequals or if. */
  protected String tagName;
  protected ValidationRule otherwise;

  protected TagHandlerBase() {
  }

  /** Reads the attributes common to the conditional keywords. */
  protected void readAttributes(ElementNode node, String keyword) throws ScriptErrorException {
    this.element = node;
    this.tagName = keyword;
    this.content = node.getText().trim().length() == 0 ? null : node.getText();
    for (int i = 0; i < node.attributes.size(); i++) {
      Attribute a = (Attribute) node.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("attr") || n.equals("name"))
        attrExpression = new ValueExpression(a.getValue(), node);
      else if (n.equals("item"))
        itemExpression = new ValueExpression(a.getValue(), node);
      else if (n.equals("value") || n.equals("pattern"))
        valueExpression = new ValueExpression(a.getValue(), node);
      else if (n.equals("exp") || n.equals("expression"))
        conditionExpression = new ValueExpression(a.getValue(), node);
      else if (n.equals("action"))
        action = a.getValue();
      else if (n.equals("case"))
        ignoreCase = a.getValue().equalsIgnoreCase("ignore") || a.getValue().equalsIgnoreCase("false");
      else
        throw new ScriptErrorException("rsb:" + keyword, "Unknown attribute " + a.getName() + ".", node);
    }
  }

  @Override
  public void handle(ElementNode node) {
    if (node.tag instanceof ElseTag) {
      element.removeChild(node);
      otherwise = node.tag;
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.setName(element.name);
    if (test(context)) {
      if ("break".equalsIgnoreCase(action))
        throw new BreakTag.Signal(element);
      if ("continue".equalsIgnoreCase(action))
        throw new ContinueException(element);
      if (content != null)
        context.append(content);
      context.runChildren(element);
    } else if (otherwise != null) {
      otherwise.execute(context);
    }
  }

  /** True when the condition of the keyword holds. */
  protected boolean test(RequestContext context) throws QbException3 {
    if (tagName.equals("null"))
      return !exists(context, false);
    if (tagName.equals("exists"))
      return exists(context, false);
    if (tagName.equals("check"))
      return exists(context, true);
    if (tagName.equals("equals"))
      return equalsValue(context);
    if (tagName.equals("notequals"))
      return !equalsValue(context);
    if (tagName.equals("if"))
      return conditionExpression != null ? Condition.test(conditionExpression.evaluate(context)) : equalsValue(context);
    throw new ScriptErrorException("rsb:" + tagName, "Unknown condition.", element);
  }

  /** The item and attribute name the condition reads. */
  private Object[] target(RequestContext context) throws QbException3 {
    DataItem item = itemExpression != null ? context.findItem(itemExpression.evaluate(context)) : context.getCurrentItem();
    String name = attrExpression == null ? null : attrExpression.evaluate(context);
    if (name != null && itemExpression == null) {
      int dot = name.indexOf('.');
      if (dot > 0 && context.findItem(name.substring(0, dot)) != null) {
        item = context.findItem(name.substring(0, dot));
        name = name.substring(dot + 1);
      }
    }
    return new Object[] { item, name };
  }

  private boolean exists(RequestContext context, boolean notEmpty) throws QbException3 {
    Object[] t = target(context);
    DataItem item = (DataItem) t[0];
    String name = (String) t[1];
    if (item == null)
      return false;
    if (name == null)
      return true;
    java.util.Vector values = item.getValues(name, true);
    if (values.size() == 0)
      return false;
    return !notEmpty || !StringUtils2.isEmpty((String) values.elementAt(0));
  }

  private boolean equalsValue(RequestContext context) throws QbException3 {
    Object[] t = target(context);
    DataItem item = (DataItem) t[0];
    String name = (String) t[1];
    String actual = item == null || name == null ? null : item.getValue(name, true);
    if (actual == null)
      actual = "";
    String expected = valueExpression == null ? "" : valueExpression.evaluate(context);
    return ignoreCase ? actual.equalsIgnoreCase(expected) : actual.equals(expected);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter) {
      String cls = "RSB" + Character.toUpperCase(tagName.charAt(0)) + tagName.substring(1) + "KeyWord";
      ((CodeWriter) visitor).writeBlock("if", cls, element, new Object[] { itemExpression, attrExpression, valueExpression, conditionExpression });
      if (otherwise != null) {
        ((CodeWriter) visitor).write("else {").newLine().indent();
        otherwise.accept(visitor);
        ((CodeWriter) visitor).dedent().write("}").newLine();
      }
    } else {
      visitor.unsupported("rsb:" + tagName);
    }
  }

  /**
   * A condition written as text: comparisons (<code>==, !=, &lt;, &lt;=, &gt;, &gt;=</code>) of
   * quoted texts or numbers, joined by <code>&amp;&amp;</code>/<code>AND</code> and
   * <code>||</code>/<code>OR</code>; a lone value holds when it is "true" or a non-zero number.
   */
  static class Condition {
    static boolean test(String text) throws QbException3 {
      String s = text.trim();
      java.util.Vector ors = splitWord(s, new String[] { "||", " OR ", " or " });
      if (ors.size() > 1) {
        for (int i = 0; i < ors.size(); i++)
          if (test((String) ors.elementAt(i)))
            return true;
        return false;
      }
      java.util.Vector ands = splitWord(s, new String[] { "&&", " AND ", " and " });
      if (ands.size() > 1) {
        for (int i = 0; i < ands.size(); i++)
          if (!test((String) ands.elementAt(i)))
            return false;
        return true;
      }
      String[] ops = { "==", "!=", "<=", ">=", "<", ">", "=" };
      for (int k = 0; k < ops.length; k++) {
        int at = indexOutsideQuotes(s, ops[k]);
        if (at > 0)
          return compare(value(s.substring(0, at)), value(s.substring(at + ops[k].length())), ops[k]);
      }
      String v = value(s);
      return v.equalsIgnoreCase("true") || (isNumber(v) && Double.parseDouble(v) != 0);
    }

    private static boolean compare(String a, String b, String op) {
      int c = isNumber(a) && isNumber(b) ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b);
      if (op.equals("==") || op.equals("="))
        return c == 0;
      if (op.equals("!="))
        return c != 0;
      if (op.equals("<"))
        return c < 0;
      if (op.equals("<="))
        return c <= 0;
      if (op.equals(">"))
        return c > 0;
      return c >= 0;
    }

    private static String value(String s) {
      String v = s.trim();
      if (v.length() >= 2 && (v.charAt(0) == '\'' || v.charAt(0) == '"') && v.charAt(v.length() - 1) == v.charAt(0))
        return v.substring(1, v.length() - 1);
      return v;
    }

    private static boolean isNumber(String s) {
      try {
        Double.parseDouble(s.trim());
        return s.trim().length() > 0;
      } catch (NumberFormatException e) {
        return false;
      }
    }

    private static java.util.Vector splitWord(String s, String[] words) {
      java.util.Vector out = new java.util.Vector();
      int start = 0;
      int i = 0;
      char quote = 0;
      while (i < s.length()) {
        char ch = s.charAt(i);
        if (quote != 0) {
          if (ch == quote)
            quote = 0;
          i++;
          continue;
        }
        if (ch == '\'' || ch == '"') {
          quote = ch;
          i++;
          continue;
        }
        boolean hit = false;
        for (int k = 0; k < words.length && !hit; k++) {
          if (s.startsWith(words[k], i)) {
            out.add(s.substring(start, i));
            i += words[k].length();
            start = i;
            hit = true;
          }
        }
        if (!hit)
          i++;
      }
      out.add(s.substring(start));
      return out;
    }

    private static int indexOutsideQuotes(String s, String op) {
      char quote = 0;
      for (int i = 0; i < s.length(); i++) {
        char ch = s.charAt(i);
        if (quote != 0) {
          if (ch == quote)
            quote = 0;
        } else if (ch == '\'' || ch == '"') {
          quote = ch;
        } else if (s.startsWith(op, i)) {
          if ((op.equals("<") || op.equals(">") || op.equals("=")) && i + 1 < s.length() && s.charAt(i + 1) == '=')
            continue;
          if (op.equals("=") && i > 0 && "!<>=".indexOf(s.charAt(i - 1)) >= 0)
            continue;
          return i;
        }
      }
      return -1;
    }
  }
}
