package SelneNor;

/**
 * rsb:info: describes the script's inputs, outputs and data attributes. The info is read when the
 * script is parsed; when the tag runs, the inputs of the run are checked against it and the
 * declared defaults are filled in.
 */
public class InfoTag implements ValidationRule {
  private final ElementNode element;
  private final OperationInfo info;

  public InfoTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    String name = element.document == null ? "script" : element.document.getName();
    this.info = new OperationInfo(name);
    this.info.loadFromString(element.toXml());
    if (element.document != null)
      element.document.setInfo(info);
  }

  public OperationInfo getInfo() {
    return info;
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.setName(element.name);
    DataItem inputs = context.getInput();
    DataItem resolved = info.resolveInputs(inputs, context);
    inputs.merge(resolved);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBInfoKeyWord", element, element.toXml());
    else
      visitor.unsupported("rsb:info");
  }
}
