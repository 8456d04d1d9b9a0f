/*
 * Wraps another session and serves table, view, column, procedure and procedure-parameter metadata
 * from a cache database. It calls the wrapped session only when the cache yields no rows, and then
 * writes that answer into the cache tables sys_tables, sys_views, sys_tablecolumns, sys_sps and
 * sys_spparams. Each lookup opens a cache connection from the owning connection's cache settings,
 * checks and queries the table with tableExists, reads the open result through a row mapper, and
 * closes the connection in a finally block. Every other call is forwarded to the wrapped session,
 * with an empty or default answer when there is none.
 */
package SelneNor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CachingMetaData implements QbSession {
  /**
   * Supplies the metadata cache settings and the identifier-case properties, so it must be set
   * before getCapabilities or any cached lookup is called.
   */
  private BaseConnection connection;
  /**
   * May be null; the pass-through methods check for that, but the cached lookups call it without a
   * check whenever the cache misses.
   */
  private QbSession delegate;
  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private QueryResult callback;

  public CachingMetaData(ConnectionOwner owner, QbSession delegate) {
    this.connection = ((BaseConnection) owner);
    this.delegate = delegate;
  }

  /**
   * Leaves connection null until setListener is called.
   */
  public CachingMetaData(QbSession delegate) {
    this.delegate = delegate;
  }

  @Override
  public void setContext(QueryResult callback) {
    this.callback = callback;
  }

  @Override
  public QueryResult getContext() {
    return this.callback;
  }

  @Override
  public ConnectorCapabilities getCapabilities() {
    return this.connection.getConnectorCapabilities();
  }

  @Override
  public void setListener(ConnectionOwner owner) {
    this.connection = ((BaseConnection) owner);
  }

  @Override
  public boolean isConnected() throws Exception {
    // With no wrapped session the answer is true.
    if (this.delegate != null) {
      return this.delegate.isConnected();
    }
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (this.delegate != null)
      this.delegate.setAutoCommit(autoCommit);
  }

  @Override
  public void begin() throws Exception {
    if (this.delegate != null)
      this.delegate.begin();
  }

  @Override
  public void commit() throws Exception {
    if (this.delegate != null)
      this.delegate.commit();
  }

  @Override
  public void rollback() throws Exception {
    if (this.delegate != null)
      this.delegate.rollback();
  }

  @Override
  public int getTimeout() throws Exception {
    if (this.delegate != null) {
      return this.delegate.getTimeout();
    }
    return 0;
  }

  @Override
  public void setTimeout(int timeout) throws Exception {
    if (this.delegate != null)
      this.delegate.setTimeout(timeout);
  }

  @Override
  public String[] getTableNames() throws Exception {
    if (this.delegate != null)
      return this.delegate.getTableNames();
    return new String[0];
  }

  @Override
  public NamedParameters[] getSchemas(String name) throws Exception {
    // Forwards to the wrapped session's getNamedParameters, or returns an empty array when there
    // is none.
    if (this.delegate != null)
      return this.delegate.getNamedParameters(name);
    return new NamedParameters[0];
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema) throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    // openConnection returns null on any failure. tableExists then reports false and storeResults
    // writes nothing, so the answer comes straight from the wrapped session.
    DbConnection cacheDb = openConnection(cache.getCacheDriver(), cache.getCacheConnectionUrl());
    TableInfo[] tables = null;
    try {
      TableMetadataColumns columns = new TableMetadataColumns();
      // tableExists leaves its select open on cacheDb and readTables walks those rows, so the two
      // calls must stay in this order on the same connection.
      if (tableExists(cacheDb, "sys_tables", null)) {
        tables = readTables(cacheDb, columns);
      }
      // A cache table with zero rows reads as null, so an empty cached result is fetched from the
      // wrapped session again on every call.
      if (tables == null) {
        tables = this.delegate.getTables(catalog, schema);
        storeResults(cacheDb, "sys_tables", columns, tables);
      }
      return tables;
    } finally {
      // Runs even when the wrapped session throws, so the cache connection is never left open by a
      // failed lookup.
      if (cacheDb != null)
        cacheDb.close();
    }
  }

  @Override
  public TableInfo[] getViews(String catalog, String schema) throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    DbConnection cacheDb = openConnection(cache.getCacheDriver(), cache.getCacheConnectionUrl());
    TableInfo[] views = null;
    try {
      TableMetadataColumns columns = new TableMetadataColumns();
      // Same flow as getTables against sys_views, with the rows read through the TableInfo reader.
      if (tableExists(cacheDb, "sys_views", null)) {
        views = readTables(cacheDb, columns);
      }
      if (views == null) {
        views = this.delegate.getViews(catalog, schema);
        storeResults(cacheDb, "sys_views", columns, views);
      }
      return views;
    } finally {
      if (cacheDb != null)
        cacheDb.close();
    }
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    DbConnection cacheDb = openConnection(cache.getCacheDriver(), cache.getCacheConnectionUrl());
    ColumnInfo[] tableColumns = null;
    try {
      ColumnInfoTable columns = new ColumnInfoTable();
      String filter = null;
      if (tableName != null) {
        // Quotes are doubled and the name is lowercased, so a table named O'Brien gives
        // LOWER(tablename) = 'o''brien'.
        filter = "LOWER(tablename) = '" + tableName.toLowerCase().replace("'", "''") + "'";
      }
      // Only rows for the requested table are selected. On a miss, the fetched columns are
      // inserted into the existing sys_tablecolumns table next to the rows already cached for
      // other tables.
      if (tableExists(cacheDb, "sys_tablecolumns", filter)) {
        tableColumns = readColumns(cacheDb, columns);
      }
      if (tableColumns == null) {
        tableColumns = this.delegate.getColumns(catalog, schema, tableName);
        storeResults(cacheDb, "sys_tablecolumns", columns, tableColumns);
      }
      return tableColumns;
    } finally {
      if (cacheDb != null)
        cacheDb.close();
    }
  }

  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    DbConnection cacheDb = openConnection(cache.getCacheDriver(), cache.getCacheConnectionUrl());
    ProcedureInfo[] procedures = null;
    try {
      MetadataMapper mapper = new ProcedureMetadataColumns();
      if (tableExists(cacheDb, "sys_sps", null)) {
        procedures = readProcedures(cacheDb, mapper);
      }
      if (procedures == null) {
        procedures = this.delegate.getProcedures(catalog, schema);
        storeResults(cacheDb, "sys_sps", mapper, procedures);
      }
      return procedures;
    } finally {
      if (cacheDb != null)
        cacheDb.close();
    }
  }

  @Override
  public ForeignKeyInfo[] getProcedureParameters(String catalog, String schema, String procedureName) throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    DbConnection cacheDb = openConnection(cache.getCacheDriver(), cache.getCacheConnectionUrl());
    ForeignKeyInfo[] parameters = null;
    try {
      MetadataMapper mapper = new ProcedureParamMetadataColumns();
      String filter = null;
      if (procedureName != null) {
        // Same escaping as for table names, e.g. Get'It gives LOWER(procedurename) = 'get''it'.
        filter = "LOWER(procedurename) = '" + procedureName.toLowerCase().replace("'", "''") + "'";
      }
      if (tableExists(cacheDb, "sys_spparams", filter)) {
        parameters = readProcedureParams(cacheDb, mapper);
      }
      if (parameters == null) {
        parameters = this.delegate.getProcedureParameters(catalog, schema, procedureName);
        storeResults(cacheDb, "sys_spparams", mapper, parameters);
      }
      return parameters;
    } finally {
      if (cacheDb != null)
        cacheDb.close();
    }
  }

  @Override
  public ResultCursor executeQuery(PreparedQuery query) throws Exception {
    // Returns null when there is no wrapped session.
    if (this.delegate != null)
      return this.delegate.execute(query);
    return null;
  }

  @Override
  public ResultCursor executeQuery(PreparedQuery query, List<TypedParameter> parameters, int options) throws Exception {
    if (this.delegate != null)
      return this.delegate.executeWithParameters(query, parameters, options);
    return null;
  }

  @Override
  public void connect() throws Exception {
    if (this.delegate != null)
      this.delegate.connect();
  }

  @Override
  public void disconnect() throws Exception {
    if (this.delegate != null)
      this.delegate.disconnect();
  }

  @Override
  public void testConnection() throws Exception {
    if (this.delegate != null)
      this.delegate.testConnection();
  }

  @Override
  public QbSession openSession() throws Exception {
    // Hands back the wrapped session itself, which may be null.
    return this.delegate;
  }

  private DbConnection openConnection(String driver, String url) {
    try {
      // Any exception from opening is swallowed and null is returned, which turns caching off for
      // this one lookup only.
      return TableUtils.openConnection(driver, url, this.connection.getMetadataCache().getCacheSettings());
    } catch (Exception e) {
    }
    return null;
  }

  private boolean tableExists(DbConnection cacheDb, String tableName, String filter) {
    // A null or empty name, or a missing connection, means no cache table.
    if ((tableName == null) || (tableName.length() == 0) || (cacheDb == null))
      return false;
    if (filter == null) {
      filter = "";
    }
    // Upper case wins when both properties are set. The filter is lowercased only in lower-case
    // mode, e.g. to LOWER(tablename) = 'orders'.
    if (this.connection.getBooleanProperty("StoresUpperCaseIdentifiers", false)) {
      tableName = tableName.toUpperCase();
    } else if (this.connection.getBooleanProperty("StoresLowerCaseIdentifiers", false)) {
      tableName = tableName.toLowerCase();
      filter = filter.toLowerCase();
    }
    try {
      if (!TableUtils.hasTable(cacheDb, tableName))
        return false;
      Object row = null;
      // On success the selected rows stay on cacheDb for the caller's read method.
      cacheDb.query(TableUtils.buildSelect(cacheDb, tableName, filter), false);
      cacheDb.fetch();
    } catch (Exception e) {
      try {
        // The name is lowercased before the prefix test, so SYS_TABLES is kept as well. Every
        // caller here passes a sys_ name, so on failure the table is kept and false is returned.
        if (!tableName.toLowerCase().startsWith("sys_"))
          TableUtils.dropTable(cacheDb, tableName);
      } catch (Exception dropError) {
        return false;
      }
      return false;
    }
    return true;
  }

  /**
   * Maps each remaining row until next returns false. Zero rows, or any exception while reading,
   * give null, which the caller treats as a cache miss.
   */
  private TableInfo[] readTables(DbConnection cacheDb, MetadataMapper mapper) {
    try {
      List list = new ArrayList<TableInfo>();
      while (cacheDb.next()) {
        list.add((TableInfo) mapper.readRow(cacheDb));
      }
      if (list.size() <= 0) {
        return null;
      }
      return (TableInfo[]) list.toArray(new TableInfo[list.size()]);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Same as readTables, for column rows.
   */
  private ColumnInfo[] readColumns(DbConnection cacheDb, MetadataMapper mapper) {
    try {
      List list = new ArrayList<ColumnInfo>();
      while (cacheDb.next()) {
        list.add((ColumnInfo) mapper.readRow(cacheDb));
      }
      if (list.size() <= 0) {
        return null;
      }
      return (ColumnInfo[]) list.toArray(new ColumnInfo[list.size()]);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Same as readTables, for procedure rows.
   */
  private ProcedureInfo[] readProcedures(DbConnection cacheDb, MetadataMapper mapper) {
    try {
      List list = new ArrayList<ProcedureInfo>();
      while (cacheDb.next()) {
        list.add((ProcedureInfo) mapper.readRow(cacheDb));
      }
      if (list.size() <= 0) {
        return null;
      }
      return (ProcedureInfo[]) list.toArray(new ProcedureInfo[list.size()]);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Same as readTables, for rows cast to ForeignKeyInfo.
   */
  private ForeignKeyInfo[] readProcedureParams(DbConnection cacheDb, MetadataMapper mapper) {
    try {
      List list = new ArrayList<ForeignKeyInfo>();
      while (cacheDb.next()) {
        list.add((ForeignKeyInfo) mapper.readRow(cacheDb));
      }
      if (list.size() <= 0) {
        return null;
      }
      return (ForeignKeyInfo[]) list.toArray(new ForeignKeyInfo[list.size()]);
    } catch (Exception e) {
    }
    return null;
  }

  private void storeResults(DbConnection cacheDb, String tableName, MetadataMapper mapper, Object[] rows) throws SQLException {
    // Applies the same case rule as tableExists, so rows are written to the table that later
    // lookups query.
    if (this.connection.getBooleanProperty("StoresUpperCaseIdentifiers", false)) {
      tableName = tableName.toUpperCase();
    } else if (this.connection.getBooleanProperty("StoresLowerCaseIdentifiers", false)) {
      tableName = tableName.toLowerCase();
    }
    if (cacheDb != null) {
      // Resets the connection whenever it exists, even when nothing is written afterwards.
      cacheDb.reset();
    }
    int i = 0;
    // Nothing is stored for a missing connection, null or empty rows, or an empty table name.
    if ((cacheDb != null) && (rows != null) && (rows.length != 0) && (tableName != null) && (!tableName.equals(""))) {
      try {
        StringBuilder columnDefinitions = new StringBuilder();
        StringBuilder columnNames = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        Vector names = new Vector();
        // Builds three comma lists in one pass over the mapper's columns. For columns a and b this
        // gives an insert of (a,b) VALUES (?,?), with names quoted by cacheDb and types taken from
        // getColumnTypeSql.
        for (ColumnDef column : mapper.getColumnDefinitions()) {
          if (columnNames.length() > 0) {
            columnDefinitions.append(",");
            columnNames.append(",");
            placeholders.append(",");
          }
          names.add(column.name);
          columnDefinitions.append(cacheDb.quoteIdentifier(column.name)).append(" ").append(cacheDb.getColumnTypeSql(column.type, column.size));
          columnNames.append(cacheDb.quoteIdentifier(column.name));
          placeholders.append("?");
        }
        String insertSql = "INSERT INTO " + cacheDb.quoteIdentifier(tableName) + " (" + columnNames.toString() + ") VALUES (" + placeholders.toString() + ")";

        String createSql = "CREATE TABLE " + cacheDb.quoteIdentifier(tableName) + " (" + columnDefinitions.toString() + ")";

        // The table is created only when absent, so rows already cached in it are kept and the new
        // rows are appended.
        if (!TableUtils.hasTable(cacheDb, tableName)) {
          TableUtils.executeStatement(cacheDb, createSql);
        }
        for (Object row : rows) {
          // Each row is turned into insert parameters by the same mapper that later reads it back.
          TableUtils.executeInsert(cacheDb, insertSql, mapper.toParameters(row));
        }
      } catch (Exception e) {
        // Any failure while creating or inserting drops the whole cache table, sys_ names
        // included, so no partly written table is left for later reads.
        if (cacheDb != null)
          TableUtils.dropTable(cacheDb, tableName);
      }
      return;
    }
  }
}
