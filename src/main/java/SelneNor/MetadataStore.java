package SelneNor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The SQLite database that holds the driver's metadata (the asys_* tables of tables, columns and
 * procedures) so that queries on the metadata run in SQL. Without a database of its own it uses
 * the one of its connection's cache, filled from the connection's metadata when first used.
 */
class MetadataStore {
  private CacheSession database;
  private BaseConnection connection;

  public MetadataStore(CacheSession database) {
    this.database = database;
  }

  public void setConnection(BaseConnection connection) {
    this.connection = connection;
  }

  private CacheSession open() throws Exception {
    if (database == null) {
      if (connection == null) {
        throw ErrorFactory2.create("ConnectionException", "The metadata store has no connection.", new Object[0]);
      }
      DataCache cache = connection.getMetadataCache();
      cache.createSqliteDatabase();
      if (!cache.sqliteDatabase.isConnected()) {
        cache.sqliteDatabase.createSystemTables();
        cache.populateSqliteSchema();
      }
      database = cache.sqliteDatabase;
    }
    return database;
  }

  /** The store's database (opened and set up when first asked for). */
  public CacheSession getDatabase() throws Exception {
    return open();
  }

  /** Sets the store's database up: its system tables (asys_*), filled from the connection's metadata. */
  public void initialize() throws Exception {
    open();
  }

  /** Whether the metadata database has the table. */
  public boolean hasTable(String table) throws Exception {
    return open().tableExists(table);
  }

  /** The columns of a table as the store keeps them (asys_tablecolumns), in their order. */
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    CacheSession db = open();
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    db.open();
    ResultSet rs = null;
    try {
      rs = db.executeQuery("SELECT * FROM asys_tablecolumns", 0, null);
      String suffix = ("[" + table + "]").toLowerCase();
      while (rs.next()) {
        String parent = rs.getString("ParentId");
        String rowCatalog = rs.getString("CatalogName");
        String rowSchema = rs.getString("SchemaName");
        if (parent == null || !parent.toLowerCase().endsWith(suffix)
            || (catalog != null && !catalog.equalsIgnoreCase(rowCatalog))
            || (schema != null && !schema.equalsIgnoreCase(rowSchema))) {
          continue;
        }
        String typeName = rs.getString("DataType");
        columns.add(new ColumnInfo(rs.getInt("Ordinal"), DbConnection.sqlTypeOf(typeName), rowCatalog, rowSchema,
            table, rs.getString("ColumnName"), typeName, 0, 0, rs.getInt("Scale"), "", rs.getInt("IsDbGenerated") != 0,
            rs.getInt("IsOwnedByDB") != 0, false, rs.getInt("IsNullable") != 0, false, false, false, null, null, null));
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
      db.release();
    }
    Collections.sort(columns, new Comparator<ColumnInfo>() {
      @Override
      public int compare(ColumnInfo a, ColumnInfo b) {
        return a.getOrdinal() - b.getOrdinal();
      }
    });
    return columns.toArray(new ColumnInfo[columns.size()]);
  }

  /** Runs a query on the metadata database. */
  public ResultCursor execute(PreparedQuery query, List<TypedParameter> params, int maxRows) throws Exception {
    return new DatabaseSession(connection, open()).executeQuery(query, params, maxRows);
  }

  public void close() throws Exception {
    if (database != null) {
      CacheSession db = database;
      database = null;
      db.close();
    }
  }
}
