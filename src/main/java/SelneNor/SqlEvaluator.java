package SelneNor;

/**
 * Tells whether a statement can be evaluated before it runs, without its source: a SELECT that
 * reads no table (its values are constants and functions of constants).
 */
public class SqlEvaluator {
  private final BaseConnection connection;

  public SqlEvaluator(BaseConnection connection) {
    this.connection = connection;
  }

  public BaseConnection getConnection() {
    return connection;
  }

  public boolean evaluate(Query query) throws Exception {
    return query != null && query.getSelect() != null && query.getTable() == null;
  }
}
