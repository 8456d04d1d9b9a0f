package SelneNor;

/**
 * rsb:finally: the part of rsb:try that runs whether or not its body failed.
 */
public class FinallyTag implements ValidationRule {
  private final ElementNode element;

  public FinallyTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (!(element.getParent() != null && element.getParent().tag instanceof TryTag))
      throw new ScriptErrorException("rsb:finally", "rsb:finally can only be within rsb:try.", element);
    if (element.attributes.size() != 0)
      throw new ScriptErrorException("rsb:finally", "rsb:finally should not have any attributes.", element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.setLine(element.line);
    context.runChildren(element);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("finally", "RSBFinallyKeyWord", element, new Object[0]);
    else
      visitor.unsupported("rsb:finally");
  }
}
