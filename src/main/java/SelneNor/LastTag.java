package SelneNor;

/**
 * rsb:last: its body runs for the last item of the enclosing rsb:call or rsb:enum only.
 */
public class LastTag implements ValidationRule {
  private final ElementNode element;

  public LastTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    TagValidator.validate(element.getParent());
    if (!(element.getParent().tag instanceof CallTag || element.getParent().tag instanceof EnumTag))
      throw new ScriptErrorException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", element);
    if (element.attributes != null && element.attributes.size() != 0)
      throw new ScriptErrorException("rsb:last", "rsb:last should not have any attributes.", element);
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
      ((CodeWriter) visitor).writeBlock("if", "RSBLastKeyWord", element, new Object[0]);
    else
      visitor.unsupported("rsb:last");
  }
}
