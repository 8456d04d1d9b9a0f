package SelneNor;

/**
 * rsb:set: sets an attribute of an item (<code>&lt;rsb:set attr="item.name" value="[x]"/&gt;</code>);
 * without a value attribute the element's text is the value. With <code>ns</code> it declares a
 * namespace on the item.
 */
public class SetTag implements ValidationRule {
  private ElementNode element;
  private ValueExpression item;
  private ValueExpression attr;
  private ValueExpression value;
  private ValueExpression ns;

  public SetTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("item"))
        item = new ValueExpression(a.getValue(), element);
      else if (n.equals("attr") || n.equals("name"))
        attr = new ValueExpression(a.getValue(), element);
      else if (n.equals("value"))
        value = new ValueExpression(a.getValue(), element);
      else if (n.equals("ns"))
        ns = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:set", "Unknown attribute " + a.getName() + ".", element);
    }
    if (value == null && element.getText().length() > 0)
      value = new ValueExpression(element.getText(), element);
    if (attr == null && ns == null)
      throw new ScriptErrorException("rsb:set", "The attribute 'attr' must be specified for rsb:set.", element);
  }

  /** A set made from an item, attribute, value and namespace (e.g. one line of rsb:setm). */
  public SetTag(String item, String attr, String value, String ns, ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (item != null)
      this.item = new ValueExpression(item, element);
    if (attr != null)
      this.attr = new ValueExpression(attr, element);
    if (value != null)
      this.value = new ValueExpression(value, element);
    if (ns != null)
      this.ns = new ValueExpression(ns, element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    if (element != null)
      context.setLine(element.line);
    executeTag(this, context);
  }

  public static void executeTag(SetTag tag, RequestContext context) throws QbException3 {
    DataItem target = tag.item != null ? context.getItem(tag.item.evaluate(context)) : context.getCurrentItem();
    if (tag.attr != null) {
      String path = tag.attr.evaluate(context);
      int dot = path.indexOf('.');
      if (dot > 0 && tag.item == null) {
        target = context.getItem(path.substring(0, dot));
        path = path.substring(dot + 1);
      }
      if (path.length() == 0)
        throw new ScriptErrorException("rsb:set", "The attribute name is empty.", tag.element);
      target.set(path, tag.value == null ? "" : tag.value.evaluate(context));
    }
    if (tag.ns != null) {
      String decl = tag.ns.evaluate(context);
      XmlNamespaceDecl d = new XmlNamespaceDecl(decl);
      if (d.prefix == null)
        throw new ScriptErrorException("rsb:set", "Invalid namespace declaration: " + decl, tag.element);
      target.addNamespace(d.prefix, d.uri);
    }
  }

  public void validate(ValidationVisitor visitor) throws QbException3 {
    accept(visitor);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBSetKeyWord", element, item, attr, value, ns);
    else
      visitor.unsupported("rsb:set");
  }
}
