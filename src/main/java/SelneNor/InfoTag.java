package SelneNor;

/**
 * rsb:info: describes the script's inputs, outputs and data attributes. The info is read when the
 * script is parsed; when the tag runs, the inputs of the run are checked against it and the
 * declared defaults are filled in. A run asked for the info (input @info) gets the info's rows
 * (the summary, then each attribute, input and output) and the script ends there.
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

  /**
   * Ends the run of a script once its info has been written for a request for the info; the
   * script's document catches it.
   */
  public static class Done extends QbException3 {
    public Done() {
      super("rsb:info", "The info of the script was written.");
    }
  }

  /** The input that asks a script for its info instead of a run (its value true or 1). */
  public static final String INFO_INPUT = "@info";

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.setName(element.name);
    DataItem inputs = context.getInput();
    if (StringUtils2.toBoolean(inputs.get(INFO_INPUT), false)) {
      info.writeInfo(context);
      throw new Done();
    }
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
