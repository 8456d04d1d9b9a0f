package SelneNor;

/**
 * The evaluator used when the provider sets none: a statement that is not a SELECT, and a
 * SELECT that reads one table without joins, are evaluated by the data source whole (their
 * scripts apply the filters they know and the engine the rest); for any other SELECT nothing
 * is claimed, and the SQL engine evaluates it.
 */
public class DefaultQueryEvaluator implements QueryEvaluator {
  private BaseConnection connection;

  @Override
  public void setConnection(BaseConnection connection) {
    this.connection = connection;
  }

  @Override
  public ConnectionOwner getListener() {
    return connection;
  }

  @Override
  public EvaluationResult evaluate(PreparedQuery query) {
    Query q = query == null ? null : query.getQuery();
    if (q == null || q.getSelect() == null)
      return new EvaluationResult(ResultCompleteness.Complete, null, null);
    CloneableList joins = q.getSelect().getJoins();
    if (joins == null || joins.size() == 0)
      return new EvaluationResult(ResultCompleteness.Complete, null, null);
    if (connection != null && connection.getCapabilities().isJoinSupported())
      return new EvaluationResult(ResultCompleteness.Complete, null, null);
    return new EvaluationResult(null, null, null);
  }
}
