package SelneNor;

/**
 * rsb:throw: fails the script with an error code, description and details.
 */
public class ThrowTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression code;
  private ValueExpression description;
  private ValueExpression details;

  public ThrowTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("code"))
        code = new ValueExpression(a.getValue(), element);
      else if (n.startsWith("desc") || n.equals("message"))
        description = new ValueExpression(a.getValue(), element);
      else if (n.equals("details"))
        details = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:throw", "Unknown attribute " + a.getName() + ".", element);
    }
    if (code == null)
      throw new ScriptErrorException("rsb:throw", "The attribute 'code' must be specified for rsb:throw.", element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    String message = description != null ? description.evaluate(context) : element.getText().trim();
    throw new QbException3(code.evaluate(context), message, details == null ? "" : details.evaluate(context));
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBThrowKeyWord", element, code, description, details);
    else
      visitor.unsupported("rsb:throw");
  }
}
