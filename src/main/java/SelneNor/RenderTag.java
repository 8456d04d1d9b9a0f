package SelneNor;

/**
 * rsb:render: runs a template script with an item as its current item and writes what it writes
 * to the output (<code>&lt;rsb:render template="row.rst" item="_out1"/&gt;</code>). Its rsb:catch
 * parts handle the template's errors.
 */
public class RenderTag implements ValidationRule, ContainerTag {
  private final ElementNode element;
  private ValueExpression template;
  private ValueExpression item;
  private final java.util.Vector catches = new java.util.Vector();

  public RenderTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("template") || n.startsWith("file"))
        template = new ValueExpression(a.getValue(), element);
      else if (n.equals("item"))
        item = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:render", "Unknown attribute " + a.getName() + ".", element);
    }
    if (template == null)
      throw new ScriptErrorException("rsb:render", "The attribute 'template' must be specified for rsb:render.", element);
  }

  @Override
  public void handle(ElementNode node) {
    if (node.tag instanceof CatchNode) {
      element.removeChild(node);
      catches.add(node.tag);
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    String name = template.evaluate(context);
    ScriptLoader loader = context.lookup(IncludeTag.resolve(context, element, name));
    if (loader == null)
      throw new ScriptErrorException("rsb:render", "The template " + name + " was not found.", element);
    int depth = context.scopeDepth();
    context.pushScope();
    try {
      if (item != null)
        context.setCurrent(context.getItem(item.evaluate(context)));
      context.runChildren(loader.getScript().getElement());
    } catch (QbException3 e) {
      context.restoreScope(depth);
      if (!CallTag.runCatches(context, catches, e))
        throw e;
    } finally {
      context.restoreScope(depth);
    }
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBRenderKeyWord", element, template, item);
    else
      visitor.unsupported("rsb:render");
  }
}
