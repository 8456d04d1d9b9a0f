package SelneNor;

import java.util.Hashtable;
import java.util.List;

/**
 * The connection that the engine's sessions and the SQL engine work for (BaseConnection): its
 * settings, metadata, functions and log.
 * <p>
 * The first group of methods is what an implementation provides; the others are the names the
 * callers use for the same operations and hand on to the first group.
 */
public interface ConnectionOwner extends MetadataProvider {

  public List<String> getPropertyNames();

  public void setProperty(String name, String value);

  /** A property of the connection, null when it is not set. */
  public String getProperty(String name);

  /** Sets a property that holds an object rather than text (e.g. an input stream). */
  public void setStreamProperty(String name, Object value);

  public void log(String message, int level);

  public ObjectStore getFunctionRegistry();

  public void registerFunction(FunctionDefinition function);

  public FunctionDefinition lookupFunction(String name) throws Exception;

  public ConnectorCapabilities getCapabilities();

  /** The tables matching a pattern (% wildcards). */
  public TableList getTableSet(String catalog, String schema, String table) throws QbException3;

  /** The views matching a pattern (% wildcards). */
  public TableList getViewSet(String catalog, String schema, String table) throws QbException3;

  /** The columns of a table, with the pseudo columns set on the connection. */
  public ColumnInfoList getPseudoColumns(String catalog, String schema, String table) throws QbException3;

  /** The primary key and reference columns of a table. */
  public ValueRow getColumnSet(String catalog, String schema, String table) throws QbException3;

  /** The columns of the tables a FROM clause, its joins and its filters name, by table name. */
  public Hashtable<String, ColumnInfoList> buildTableMap(TableReference fromClause, CloneableList<TableReference> joins, CloneableList<ColumnFilter> filters) throws Exception;

  /** The columns of the tables a statement reads, by table name. */
  public Hashtable<String, ColumnInfoList> getMetadataTables(ResultSink3 statement) throws Exception;

  /** The location of the schema files (Location). */
  public String getLocation2();

  /** Whether identifiers are given in upper case. */
  public boolean isUpperCaseNames();

  /** Registers a handler the SQL engine calls on the connection. */
  public void register(ConnectionHandler handler);

  /** The handler registered for a kind, null when none. */
  public ConnectionHandler getHandler(String kind);

  // ---------------------------------------------------------------- other names

  public default String getSetting(String name) {
    return getProperty(name);
  }

  /** A boolean property, the default when it is not set or not a boolean. */
  public default boolean getSetting(String name, boolean defaultValue) {
    String value = getProperty(name);
    if (value == null || value.trim().length() == 0)
      return defaultValue;
    String v = value.trim();
    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1"))
      return true;
    if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0"))
      return false;
    return defaultValue;
  }

  public default List<String> getSettingNames() {
    return getPropertyNames();
  }

  public default String getLocation() {
    return getLocation2();
  }

  public default TableList getTables(String catalog, String schema, String table) throws QbException3 {
    return getTableSet(catalog, schema, table);
  }

  public default TableList getViews(String catalog, String schema, String table) throws QbException3 {
    return getViewSet(catalog, schema, table);
  }

  public default ColumnInfoList getColumnInfos(String catalog, String schema, String table) throws QbException3 {
    return getPseudoColumns(catalog, schema, table);
  }

  public default ValueRow getColumnEntries(String catalog, String schema, String table) throws QbException3 {
    return getColumnSet(catalog, schema, table);
  }

  public default Hashtable<String, ColumnInfoList> getReferenceSchema(TableReference fromClause, CloneableList<TableReference> joins, CloneableList<ColumnFilter> filters) throws Exception {
    return buildTableMap(fromClause, joins, filters);
  }

  public default Hashtable<String, ColumnInfoList> prepare(TableReference fromClause, CloneableList<TableReference> joins, CloneableList<ColumnFilter> filters) throws Exception {
    return buildTableMap(fromClause, joins, filters);
  }

  public default Hashtable<String, ColumnInfoList> getTableSchema(ResultSink3 statement) throws Exception {
    return getMetadataTables(statement);
  }
}
