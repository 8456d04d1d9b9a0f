package SelneNor;

/**
 * rsb:include: runs another script in the current run, as if its tags stood here
 * (<code>&lt;rsb:include file="common.rsb"/&gt;</code>, relative to the including script).
 */
public class IncludeTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression file;

  public IncludeTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.startsWith("file") || n.startsWith("document"))
        file = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:include", "Unknown attribute " + a.getName() + ".", element);
    }
    if (file == null)
      throw new ScriptErrorException("rsb:include", "The attribute 'file' must be specified for rsb:include.", element);
  }

  /** The path of a file named in a script: relative to the script's folder unless rooted. */
  static String resolve(RequestContext context, ElementNode element, String name) {
    if (name.startsWith("~") || new java.io.File(name).isAbsolute() || StringUtils2.isJarPath(name))
      return name;
    String dir = element.document == null ? "" : element.document.directory;
    return dir.length() == 0 ? name : StringUtils2.combinePath(dir, name);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    String name = file.evaluate(context);
    ScriptLoader loader = context.lookup(resolve(context, element, name));
    if (loader == null)
      throw new ScriptErrorException("rsb:include", "Could not include the file " + name + ": it was not found.", element);
    context.runChildren(loader.getScript().getElement());
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBIncludeKeyWord", element, file);
    else
      visitor.unsupported("rsb:include");
  }
}
