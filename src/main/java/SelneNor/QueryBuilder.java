package SelneNor;

/**
 * Makes the task (DataQuery) that runs a SQL text on a connection, the way the connection's
 * result factory makes the tasks of its statements: the text parsed, the task chosen by what
 * it reads. The cache layer builds its CACHE and SELECT statements with it.
 */
public class QueryBuilder {

  /**
   * @param connection the connection the task runs on
   * @param mode the mode of the statement (1: a statement on a table)
   * @param sql the SQL text
   */
  public DataQuery createStatement(BaseConnection connection, int mode, String sql) throws Exception {
    return connection.getResultFactory().create(connection, mode, sql);
  }

  public DataQuery prepare(BaseConnection connection, int mode, String sql) throws Exception {
    return createStatement(connection, mode, sql);
  }

  public DataQuery build(BaseConnection connection, int mode, String sql) throws Exception {
    return createStatement(connection, mode, sql);
  }
}
