package SelneNor;

import java.util.Vector;

/**
 * rsb:call: calls an operation (a script or a Java operation) and runs its body once for each item
 * the operation pushes, the item being current and named by <code>out</code> (by default
 * <code>_out1</code>, <code>_out2</code> ... by nesting). The input is the item named by
 * <code>in</code> or the current item, with the other attributes set on it. rsb:first and
 * rsb:last parts run for the first and last item only, rsb:else when there is none, rsb:catch on
 * an error. As <code>&lt;rsb:push op="..."&gt;</code> each item is also pushed to the caller.
 */
public class CallTag implements ValidationRule, ContainerTag {
  private final ElementNode element;
  private ValueExpression op;
  private ValueExpression in;
  private ValueExpression out;
  private final Vector params = new Vector();
  private boolean push = false;
  private ValidationRule otherwise;
  private final Vector catches = new Vector();

  public CallTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.startsWith("op"))
        op = new ValueExpression(a.getValue(), element);
      else if (n.equals("in") || n.equals("input"))
        in = new ValueExpression(a.getValue(), element);
      else if (n.equals("out") || n.equals("output") || n.equals("item"))
        out = new ValueExpression(a.getValue(), element);
      else if (!a.getPrefix().equals("xmlns")) {
        params.add(a.getName());
        params.add(new ValueExpression(a.getValue(), element));
      }
    }
    if (op == null)
      throw new ScriptErrorException("rsb:call", "The attribute 'op' must be specified for " + element.name + ".", element);
  }

  /** Pushes each item of the call to the caller after its body ran. */
  public void setPush(boolean push) {
    this.push = push;
  }

  @Override
  public void handle(ElementNode node) {
    if (node.tag instanceof ElseTag) {
      element.removeChild(node);
      otherwise = node.tag;
    } else if (node.tag instanceof CatchNode) {
      element.removeChild(node);
      catches.add(node.tag);
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.setName(element.name);
    String operation = op.evaluate(context);
    DataItem source = in != null ? context.getItem(in.evaluate(context)) : context.getCurrentItem();
    DataItem input = DataItem.copy(source, true);
    input.setName("_input");
    for (int i = 0; i < params.size(); i += 2)
      input.set((String) params.elementAt(i), ((ValueExpression) params.elementAt(i + 1)).evaluate(context));
    String outName = out != null ? out.evaluate(context) : context.nextOutName();
    Body body = new Body(context, outName);
    int depth = context.scopeDepth();
    context.enterCall();
    try {
      context.execute(operation, input, body, null, null);
      body.finish();
    } catch (BreakTag.Signal e) {
      // the body ended the loop
    } catch (QbException3 e) {
      context.restoreScope(depth);
      if (!runCatches(context, catches, e))
        throw e;
    } finally {
      context.leaveCall();
    }
    if (body.count == 0 && otherwise != null)
      otherwise.execute(context);
  }

  /** Runs the rsb:catch parts for an error; true when one caught it. */
  static boolean runCatches(RequestContext context, Vector catches, QbException3 error) throws QbException3 {
    if (error instanceof AbortSignal || error instanceof ContinueException || error instanceof BreakTag.Signal)
      return false;
    for (int i = 0; i < catches.size(); i++) {
      CatchNode c = (CatchNode) catches.elementAt(i);
      int depth = context.scopeDepth();
      boolean caught;
      c.setError(error);
      try {
        c.execute(context);
      } finally {
        caught = c.isCaught();
        c.setError(null);
        context.restoreScope(depth);
      }
      if (caught)
        return true;
    }
    return false;
  }

  /**
   * Runs the body of a loop for one item; rsb:first and rsb:last parts only for the first and last
   * item. False when rsb:break ended the loop.
   */
  static boolean runBody(RequestContext context, ElementNode element, boolean first, boolean last) throws QbException3 {
    Vector kids = element.getChildren();
    try {
      for (int i = 0; i < kids.size(); i++) {
        ElementNode child = (ElementNode) kids.elementAt(i);
        if ((child.tag instanceof RsbFirstHandler && !first) || (child.tag instanceof LastTag && !last))
          continue;
        context.runElement(child);
      }
    } catch (ContinueException e) {
      // on with the next item
    } catch (BreakTag.Signal e) {
      return false;
    }
    return true;
  }

  /** Receives the items of the call; keeps one back to know which is the last. */
  private class Body implements ItemVisitor {
    private final RequestContext context;
    private final String outName;
    private DataItem pending = null;
    int count = 0;

    Body(RequestContext context, String outName) {
      this.context = context;
      this.outName = outName;
    }

    @Override
    public void visit(RequestContext caller, DataItem item) throws QbException3 {
      DataItem copy = DataItem.copy(item, true);
      if (pending != null)
        run(pending, false);
      pending = copy;
    }

    void finish() throws QbException3 {
      if (pending != null) {
        DataItem last = pending;
        pending = null;
        run(last, true);
      }
    }

    private void run(DataItem item, boolean last) throws QbException3 {
      count++;
      item.setName(outName);
      context.setItem(outName, item);
      context.pushScope();
      boolean goOn;
      try {
        context.setCurrent(item);
        goOn = runBody(context, element, count == 1, last);
        if (push)
          context.pushItem(item);
      } finally {
        context.popScope();
      }
      if (!goOn)
        throw new BreakTag.Signal(element);
    }
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("while", push ? "RSBPushKeyWord" : "RSBCallKeyWord", element, new Object[] { op, in, out });
    else
      visitor.unsupported(element.name);
  }
}
