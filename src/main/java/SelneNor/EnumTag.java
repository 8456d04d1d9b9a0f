package SelneNor;

import java.util.Vector;

/**
 * rsb:enum: runs its body once for each entry of a list, setting <code>_index</code> (from 1),
 * <code>_attr</code> and <code>_value</code> on the current item while it runs. The list is the
 * attributes of an item matching <code>attr</code> (each value apart with
 * <code>expand="true"</code>), the parts of <code>list</code> split at <code>separator</code>
 * (default ","), or the numbers of <code>range="1..10"</code>.
 */
public class EnumTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression item;
  private ValueExpression attr;
  private ValueExpression list;
  private ValueExpression separator;
  private ValueExpression range;
  private boolean expand = false;

  public EnumTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("item"))
        item = new ValueExpression(a.getValue(), element);
      else if (n.equals("attr"))
        attr = new ValueExpression(a.getValue(), element);
      else if (n.equals("list") || n.equals("values"))
        list = new ValueExpression(a.getValue(), element);
      else if (n.equals("separator"))
        separator = new ValueExpression(a.getValue(), element);
      else if (n.equals("range"))
        range = new ValueExpression(a.getValue(), element);
      else if (n.equals("expand"))
        expand = a.getValue().equalsIgnoreCase("true");
      else
        throw new ScriptErrorException("rsb:enum", "Unknown attribute " + a.getName() + ".", element);
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    Vector names = new Vector();
    Vector values = new Vector();
    entries(context, names, values);
    DataItem target = context.getCurrentItem();
    for (int i = 0; i < values.size(); i++) {
      target.set("_index", String.valueOf(i + 1));
      target.set("_attr", (String) names.elementAt(i));
      target.set("_value", (String) values.elementAt(i));
      if (!CallTag.runBody(context, element, i == 0, i == values.size() - 1))
        break;
    }
    target.clear("_index");
    target.clear("_attr");
    target.clear("_value");
  }

  private void entries(RequestContext context, Vector names, Vector values) throws QbException3 {
    if (range != null) {
      String r = range.evaluate(context).trim();
      int dots = r.indexOf("..");
      if (dots < 0)
        throw new ScriptErrorException("rsb:enum", "The range '" + r + "' is not written as from..to.", element);
      int from, to;
      try {
        from = Integer.parseInt(r.substring(0, dots).trim());
        to = Integer.parseInt(r.substring(dots + 2).trim());
      } catch (NumberFormatException e) {
        throw new ScriptErrorException("rsb:enum", "The range '" + r + "' is not written as from..to.", element);
      }
      int step = from <= to ? 1 : -1;
      for (int n = from; n != to + step; n += step) {
        names.add(String.valueOf(n));
        values.add(String.valueOf(n));
      }
    } else if (list != null) {
      String sep = separator == null ? "," : separator.evaluate(context);
      Vector parts = StringUtils2.splitVector(list.evaluate(context), sep.length() == 0 ? "," : sep);
      for (int i = 0; i < parts.size(); i++) {
        names.add(String.valueOf(i + 1));
        values.add(parts.elementAt(i));
      }
    } else {
      DataItem source = item != null ? context.getItem(item.evaluate(context)) : context.getCurrentItem();
      String pattern = attr == null ? "*" : attr.evaluate(context);
      Vector attrs = source.getFieldNames(pattern, false);
      for (int i = 0; i < attrs.size(); i++) {
        String n = (String) attrs.elementAt(i);
        if (n.equals("_index") || n.equals("_attr") || n.equals("_value"))
          continue;
        Vector v = source.getValues(n, false);
        if (expand) {
          for (int k = 0; k < v.size(); k++) {
            names.add(n);
            values.add(v.elementAt(k));
          }
        } else {
          names.add(n);
          values.add(v.size() == 0 ? "" : v.elementAt(0));
        }
      }
    }
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("while", "RSBEnumKeyWord", element, new Object[] { item, attr, list, separator, range });
    else
      visitor.unsupported("rsb:enum");
  }
}
