package SelneNor;

/**
 * A session of the engine that can say how much of a query its data source evaluates
 * (DelegatingConnection asks before handing a SELECT to it).
 */
public interface ConnectionExecutor {

  /** What the data source can do with the query. */
  public EvaluationResult evaluate(PreparedQuery query);

  /** The connection the evaluation is made for. */
  public ConnectionOwner getListener();
}
