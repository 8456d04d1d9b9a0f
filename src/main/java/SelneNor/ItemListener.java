package SelneNor;

import java.util.ArrayList;

/**
 * Receives the items a reader (XML, JSON) or an operation produces, one at a time or in
 * batches, instead of the request context they would otherwise be pushed to.
 */
public interface ItemListener {

  /** An item: the current row of the context. */
  public void collect(RequestContext3 context) throws QbException3;

  /** A batch of items. */
  public void onBatch(ArrayList<ParamMap> items) throws QbException3;

  // ---------------------------------------------------------------- other names

  public default void onItem(RequestContext3 context) throws QbException3 {
    collect(context);
  }

  public default void process(RequestContext3 context) throws QbException3 {
    collect(context);
  }

  public default void onItems(ArrayList<ParamMap> items) throws QbException3 {
    onBatch(items);
  }
}
