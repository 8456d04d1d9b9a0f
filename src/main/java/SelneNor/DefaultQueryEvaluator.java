package SelneNor;

/**
 * The evaluator used when the provider sets none (SupportEnhancedSQL): a statement that is not a
 * SELECT, and a SELECT that reads no table, are the data source's whole; so is any SELECT where
 * the source evaluates SQL itself (joins). Any other SELECT is left to the SQL engine, which asks
 * the source for the rows of each table with the conditions the source can apply (inputs such as
 * pseudo-columns among them) and evaluates the WHERE, joins, grouping, aggregates, functions,
 * ORDER BY and LIMIT over those rows.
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
    PagedRequestBase select = q == null ? null : q.getSelect();
    if (select == null || !(select instanceof UnionStatement) && select.getTable() == null)
      return new EvaluationResult(ResultCompleteness.Complete, null, null);
    if (connection != null && connection.getCapabilities().isJoinSupported())
      return new EvaluationResult(ResultCompleteness.Complete, null, null);
    return new EvaluationResult(null, null, null);
  }
}
