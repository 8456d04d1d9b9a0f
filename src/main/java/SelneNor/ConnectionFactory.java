package SelneNor;

/**
 * Makes the statement that runs a SQL text on a data source's connection.
 */
public interface ConnectionFactory {
  DataQuery createStatement(BaseConnection connection, int flags, String sql) throws Exception;
}
