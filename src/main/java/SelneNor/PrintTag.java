package SelneNor;

/**
 * rsb:print: writes a value (<code>value</code>, or the element's text) to the output of the run.
 */
public class PrintTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression value;

  public PrintTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase("value"))
        value = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:print", "Unknown attribute " + a.getName() + ".", element);
    }
    if (value == null)
      value = new ValueExpression(element.getText(), element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.append(value.evaluate(context));
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBPrintKeyWord", element, value);
    else
      visitor.unsupported("rsb:print");
  }
}
