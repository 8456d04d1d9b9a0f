package SelneNor;

/**
 * rsb:setc: sets a cookie of the response (<code>&lt;rsb:setc name="lang" value="en"
 * domain="example.org"/&gt;</code>), held as an attribute of the <code>_cookies</code> item
 * (<code>domain:name</code> when a domain is given).
 */
public class SetCellTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression name;
  private ValueExpression value;
  private ValueExpression domain;

  public SetCellTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("name") || n.equals("attr"))
        name = new ValueExpression(a.getValue(), element);
      else if (n.equals("value"))
        value = new ValueExpression(a.getValue(), element);
      else if (n.equals("domain"))
        domain = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:setc", "Unknown attribute " + a.getName() + ".", element);
    }
    if (name == null)
      throw new ScriptErrorException("rsb:setc", "The attribute 'name' must be specified for rsb:setc.", element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    String key = name.evaluate(context);
    String d = domain == null ? "" : domain.evaluate(context);
    if (d.length() > 0)
      key = d + ":" + key;
    context.getItem(CookieStore.COOKIE_PREFIX).setValue(key, value == null ? element.getText() : value.evaluate(context));
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBSetcKeyWord", element, name, value, domain);
    else
      visitor.unsupported("rsb:setc");
  }
}
