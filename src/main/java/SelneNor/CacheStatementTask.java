package SelneNor;

/**
 * The task of the cache statements. CACHE [t] SELECT ... stores the rows of the SELECT in a table
 * of the connection's cache database (DataCache.executeCachedUpdate, with its options: WITH
 * TRUNCATE, transactions ...); with SCHEMA ONLY it creates the table from the source table's
 * columns and caches no rows. CHECKCACHE compares a cache table with its source
 * (CacheConsistencyChecker).
 */
class CacheStatementTask extends DataQuery {

  @Override
  protected ResultCursor doExecute() throws Exception {
    DataCache cache = this.connection.getMetadataCache();
    if (cache.activeDatabase == null) {
      throw ErrorFactory2.create("ExecutionException", "Cannot execute command: Cache has not been configured.", new Object[0]);
    }
    if (this.query.getStatement() instanceof CacheCheckRequest) {
      new CacheConsistencyChecker(this.connection).checkCache((CacheCheckRequest) this.query.getStatement());
      return new IntegerResult(0);
    }
    TransactionRequest request = this.query.getQueryInfo();
    if (request.isSchemaOnly() && request.getQuery() != null) {
      CacheSession session = cache.activeDatabase;
      String table = request.getTableName();
      if (request.isDropExisting() && session.tableExists(table)) {
        session.execute("DROP TABLE [" + table + "]", new java.util.ArrayList<TypedParameter>());
      }
      if (!session.tableExists(table)) {
        ColumnInfo[] columns = this.connection.getColumns(null, null, request.getQuery().getTableName());
        session.createTable(table, request.getQuery(), columns, true);
      }
      return new IntegerResult(0);
    }
    String pid = ConnectionRegistry.register(this, DateFormatter2.now());
    try {
      return cache.executeCachedUpdate(pid, cache.activeDatabase, request, this.params);
    } finally {
      ConnectionRegistry.unregister(pid);
    }
  }
}
