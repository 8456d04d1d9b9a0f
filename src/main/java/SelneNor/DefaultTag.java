package SelneNor;

/**
 * rsb:default: the branch of rsb:select taken when no rsb:case is.
 */
public class DefaultTag implements ValidationRule {
  private final ElementNode element;

  public DefaultTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (!(element.getParent() != null && element.getParent().tag instanceof SelectTag))
      throw new ScriptErrorException("rsb:default", "rsb:default can only be within rsb:select.", element);
    if (element.attributes.size() != 0)
      throw new ScriptErrorException("rsb:default", "rsb:default should not have any attributes.", element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.runChildren(element);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("default:", "RSBDefaultKeyWord", element, new Object[0]);
    else
      visitor.unsupported("rsb:default");
  }
}
