package SelneNor;

/**
 * The metadata a connection gives: its catalog and schema, and the tables, views, columns and
 * procedures of the data source.
 */
public interface MetadataProvider {

  public String getCatalog();

  public String getSchema();

  public TableInfo[] getTables(String catalog, String schema) throws Exception;

  public TableInfo[] getViews(String catalog, String schema) throws Exception;

  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

  public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

  public ForeignKeyInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

  // ---------------------------------------------------------------- other names

  public default TableInfo[] getAllTables(String catalog, String schema) throws Exception {
    return getTables(catalog, schema);
  }

  public default TableInfo[] getAllViews(String catalog, String schema) throws Exception {
    return getViews(catalog, schema);
  }

  public default String getDefaultCatalog() {
    return getCatalog();
  }

  public default String getDefaultSchema() {
    return getSchema();
  }
}
