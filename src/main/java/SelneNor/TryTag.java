package SelneNor;

import java.util.Vector;

/**
 * rsb:try: runs its body; an error is handed to its rsb:catch parts (the first whose code pattern
 * matches handles it, or the error goes on), and its rsb:finally part runs in any case.
 */
public class TryTag implements ValidationRule, ContainerTag {
  private final ElementNode element;
  private final Vector catches = new Vector();
  private ValidationRule finallyPart;

  public TryTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (element.attributes.size() != 0)
      throw new ScriptErrorException("rsb:try", "rsb:try should not have any attributes.", element);
  }

  @Override
  public void handle(ElementNode node) {
    if (node.tag instanceof CatchNode) {
      element.removeChild(node);
      catches.add(node.tag);
    } else if (node.tag instanceof FinallyTag) {
      element.removeChild(node);
      finallyPart = node.tag;
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    int depth = context.scopeDepth();
    try {
      context.runChildren(element);
    } catch (QbException3 e) {
      context.restoreScope(depth);
      if (!CallTag.runCatches(context, catches, e))
        throw e;
    } finally {
      if (finallyPart != null)
        finallyPart.execute(context);
    }
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter) {
      CodeWriter w = (CodeWriter) visitor;
      w.writeLocation(element).newLine().write("try {").newLine().indent();
      Vector kids = element.getChildren();
      for (int i = 0; i < kids.size(); i++)
        if (((ElementNode) kids.elementAt(i)).tag != null)
          ((ElementNode) kids.elementAt(i)).tag.accept(w);
      w.dedent().write("} catch (RSBException exr) {").newLine().indent().write("boolean _caughtEx = false").endStatement();
      for (int i = 0; i < catches.size(); i++)
        ((ValidationRule) catches.elementAt(i)).accept(w);
      w.write("if (!_caughtEx) throw exr").endStatement().dedent().write("}");
      if (finallyPart != null) {
        w.write(" finally {").newLine().indent();
        finallyPart.accept(w);
        w.dedent().write("}");
      }
      w.newLine();
    } else {
      visitor.unsupported("rsb:try");
    }
  }
}
