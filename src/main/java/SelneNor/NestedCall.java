package SelneNor;

import java.util.Vector;

/**
 * A call an operation makes of another one through its context, collecting every item the called
 * operation pushes. The first item also goes to the caller's output item (or to the item given to
 * {@link #runInto}), and leads the results as the call's result item. With an input, the call reads the inputs the caller put on the context.
 */
public class NestedCall {
  public static final int DEFAULT_MODE = 0;

  public int mode = DEFAULT_MODE;
  public boolean hasInput = false;

  private final String parentName;
  private final String operationName;
  private final Searchable operation;
  private final Vector results = new Vector();

  public NestedCall(RequestContext engine, String parentName, String operation) {
    this.parentName = parentName;
    this.operationName = operation;
    this.operation = null;
  }

  public NestedCall(RequestContext engine, String parentName, Searchable operation) {
    this.parentName = parentName;
    this.operationName = null;
    this.operation = operation;
  }

  /** The name of the operation making the call. */
  public String getParentName() {
    return parentName;
  }

  public void run(RequestContext engine) throws QbException3 {
    runInto(engine, engine.getOutputContext());
  }

  /** Runs the call; the first item it pushes goes to the given item. */
  public void runInto(RequestContext engine, DataItem out) throws QbException3 {
    results.clear();
    DataItem input = hasInput ? DataItem.copy(engine.getInput(), true) : new DataItem("_input");
    ItemVisitor collect = new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        results.add(DataItem.copy(item, true));
      }
    };
    if (operation != null)
      engine.execute(operation, input, collect, out, null);
    else
      engine.execute(operationName, input, collect, out, null);
    // the call's result item leads the items it pushed
    DataItem result = out != null ? out : (results.isEmpty() ? new DataItem() : (DataItem) results.get(0));
    results.insertElementAt(DataItem.copy(result, true), 0);
  }

  /** The call's result item (the first item pushed, as its output item holds it), then the items pushed, first to last. */
  public Vector getResults() {
    return results;
  }
}
