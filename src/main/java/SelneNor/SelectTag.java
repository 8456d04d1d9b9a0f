package SelneNor;

import java.util.Vector;

/**
 * rsb:select (rsb:switch): runs the first rsb:case whose value equals the selected value, or
 * rsb:default when none does. The value is <code>value</code>, or the attribute named by
 * <code>attr</code> (of the item named by <code>item</code> or the current one).
 */
public class SelectTag implements ValidationRule, ContainerTag {
  private final ElementNode element;
  private ValueExpression value;
  private ValueExpression attr;
  private ValueExpression item;
  private final Vector cases = new Vector();
  private DefaultTag fallback;

  public SelectTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("value"))
        value = new ValueExpression(a.getValue(), element);
      else if (n.equals("attr") || n.equals("name"))
        attr = new ValueExpression(a.getValue(), element);
      else if (n.equals("item"))
        item = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:select", "Unknown attribute " + a.getName() + ".", element);
    }
    if (value == null && attr == null)
      throw new ScriptErrorException("rsb:select", "The attribute 'value' or 'attr' must be specified for rsb:select.", element);
  }

  @Override
  public void handle(ElementNode node) throws ScriptErrorException {
    if (node.tag instanceof CaseTag)
      cases.add(node.tag);
    else if (node.tag instanceof DefaultTag)
      fallback = (DefaultTag) node.tag;
    else
      throw new ScriptErrorException("rsb:select", "Only rsb:case and rsb:default may stand in rsb:select.", node);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    String selected;
    if (value != null) {
      selected = value.evaluate(context);
    } else {
      String name = attr.evaluate(context);
      DataItem source = item != null ? context.getItem(item.evaluate(context)) : context.getCurrentItem();
      int dot = name.indexOf('.');
      if (item == null && dot > 0 && context.findItem(name.substring(0, dot)) != null) {
        source = context.findItem(name.substring(0, dot));
        name = name.substring(dot + 1);
      }
      selected = source.getValue(name, true);
      if (selected == null)
        selected = "";
    }
    for (int i = 0; i < cases.size(); i++) {
      CaseTag c = (CaseTag) cases.elementAt(i);
      if (c.matches(selected, context)) {
        c.execute(context);
        return;
      }
    }
    if (fallback != null)
      fallback.execute(context);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("switch", "RSBSelectKeyWord", element, new Object[] { value, attr, item });
    else
      visitor.unsupported("rsb:select");
  }
}
