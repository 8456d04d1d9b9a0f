package SelneNor;

import java.util.Vector;

/**
 * rsb:push: sends an item to the caller of the script: the item named by <code>item</code> or the
 * current one, with the other attributes set on the copy pushed.
 */
public class PushTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression item;
  private final Vector values = new Vector();

  public PushTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase("item")) {
        item = new ValueExpression(a.getValue(), element);
      } else {
        values.add(a.getName());
        values.add(new ValueExpression(a.getValue(), element));
      }
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    DataItem source = item != null ? context.getItem(item.evaluate(context)) : context.getCurrentItem();
    DataItem pushed = DataItem.copy(source, true);
    for (int i = 0; i < values.size(); i += 2)
      pushed.set((String) values.elementAt(i), ((ValueExpression) values.elementAt(i + 1)).evaluate(context));
    context.pushItem(pushed);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBPushKeyWord", element, item);
    else
      visitor.unsupported("rsb:push");
  }
}
