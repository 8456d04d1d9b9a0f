package SelneNor;

/**
 * rsb:break: ends the loop it stands in (rsb:call, rsb:enum); the loop catches the signal.
 */
public class BreakTag implements ValidationRule {

  /** Thrown by rsb:break to the enclosing loop. */
  public static class Signal extends ScriptErrorException {
    public Signal(ElementNode element) {
      super("rsb:break", "rsb:break may only be used inside a loop.", element);
    }
  }

  private final ElementNode element;

  public BreakTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (element.attributes != null && element.attributes.size() != 0)
      throw new ScriptErrorException("rsb:break", "rsb:break should not have any attributes.", element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    throw new Signal(element);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeLocation(element).newLine().write("throw new RSBBreakException(null)").endStatement();
    else
      visitor.unsupported("rsb:break");
  }
}
