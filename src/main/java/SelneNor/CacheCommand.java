package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes simplified syntax for indicating command caching.
 */
class CacheCommand extends DataQuery {
  private DataCache cacheContext;

  /**
   * Translates the statement for the cache when needed and resolves the target table.
   * @throws Exception
   */
  @Override protected void prepareStatement() throws Exception {
    if( params==null )
      params = new ArrayList();
    if( new SchemaChecker(connection, params).needsTranslation(query) ) {
      query = Query.parse(SqlBuilder.forDialect("Sqlite").translate(query.getText()));
    }
    sqlExpression = createSqlExpression();
    super.prepareStatement();
  }

  /**
   * Build an optional cache table as the query executes.
   * @return The query results
   * @throws Exception If an error occurs
   */
  @Override protected ResultCursor doExecute() throws Exception {
    ResultCursor result = null;
    BaseConnection db = connection;
    DataCache cache = db.getCache();
    if( cache.activeDatabase==null )
      throw ErrorFactory2.create("ExecutionException", "Cannot execute command: Cache has not been configured.", new Object[0]);
    CacheSession session = cache.activeDatabase;
    session.acquire();
    try {
      if( query.getSelect()!=null ) {
        createCacheTable(db, session, sqlExpression.getName(), query.getSelect().getColumns(), params);
      }

      DatabaseSession dbSession_ = new DatabaseSession(db, session);
      try {
        dbSession_.connect();
        result = dbSession_.executeQuery(new PreparedQuery(query, options), params, maxRows);
      } catch(Exception e) {
        db.log("Executed query: "+query.getSql()+". ", 0);
        db.log("Cache failed: "+ StringUtils2.getMessage(e)+".", 0);
        throw SqlErrors.wrap(e);
      } finally {
        dbSession_.disconnect();
      }
    } finally {
      session.release();
    }

    return result;
  }

  private static void createCacheTable(BaseConnection db, CacheSession session, String tableName, CloneableList<ColumnAlias> columnNames, List<TypedParameter> params) throws Exception {
    if( !session.hasTable(tableName) )
    {
      DbConnection dbConnection = session.getConnection();
      if(Config.current.getBoolean(ConnectionProperty.FlexibleSchema, false)) {
        // Proceed with loose syntax.
        StringBuilder columns = new StringBuilder();
        for( int m=0; m<columnNames.size(); ++m ) {
          ColumnAlias column = columnNames.get(m);
          if( column instanceof ColumnRef ) {
            ValueType clientType = column.getValue().getValueType();
            String columnType;
            if( clientType==ValueType.NUMBER )
              columnType = dbConnection.getTypeName(8, -1, -1, -1);
            else if( clientType==ValueType.DATETIME )
              columnType = dbConnection.getTypeName(93, -1, -1, -1);
            else // anything else is stored as text.
              columnType = dbConnection.getTypeName(12, 65535, -1, -1);

            if( columns.length()>0 ) {
              columns.append(", ");
            }
            columns.append(dbConnection.quoteIdentifier(column.getName())).append(" ").append(columnType);
          }
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TABLE ").append(dbConnection.quoteIdentifier(tableName)).append(" (").append(columns).append(")");
        session.execute(buffer.toString(), new ArrayList());
      } else {
        // Create a table to hold the cached content, copying the metadata of the selected table.
        String command = "CACHE SCHEMA ONLY SELECT * FROM ["+tableName+"]";

        DataQuery q = new QueryBuilder().prepare(db, 1, command);
        try {
          q.execute((List) null).consume(); // consume the result
        } finally {
          // commit the create statement.
          session.getConnection().commit(true);
          q.close();
        }
      }
    }
  }
}
