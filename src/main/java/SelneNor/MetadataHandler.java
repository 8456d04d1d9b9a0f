package SelneNor;

/**
 * Answers the tables and views matching a name or pattern (kind "metadata") for the SQL
 * engine.
 */
public class MetadataHandler extends ConnectionHandler {
  @Override
  public String getKind() {
    return KIND_METADATA;
  }

  @Override
  public Object resolve(ConnectionOwner connection, String table) throws Exception {
    TableList tables = new TableList();
    tables.addAll(connection.getTableSet(null, null, table));
    tables.addAll(connection.getViewSet(null, null, table));
    return tables;
  }
}
