package SelneNor;

/**
 * Answers the columns of a table (kind "schema") for the SQL engine: the table's columns with
 * the pseudo columns set on the connection.
 */
public class SchemaHandler extends ConnectionHandler {
  @Override
  public String getKind() {
    return KIND_SCHEMA;
  }

  @Override
  public Object resolve(ConnectionOwner connection, String table) throws Exception {
    return connection.getPseudoColumns(null, null, table);
  }
}
