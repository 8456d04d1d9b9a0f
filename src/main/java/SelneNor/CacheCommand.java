package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes simplified syntax for indicating command caching.
 */
class CacheCommand extends CommandBase {
  private CacheContext cacheContext;

  /**
   * Translates the statement for the cache when needed and resolves the target table.
   * @throws Exception
   */
  @Override protected void prepareExecution() throws Exception {
    if( parameters==null )
      parameters = new ArrayList();
    if( new SchemaChecker(connection, parameters).needsTranslation(statement) ) {
      statement = Query.parse(SqlBuilder.forDialect("Sqlite").translate(statement.getText()));
    }
    targetTable = resolveTargetTable();
    super.prepareExecution();
  }

  /**
   * Build an optional cache table as the query executes.
   * @return The query results
   * @throws Exception If an error occurs
   */
  @Override protected ResultCursor executeQuery() throws Exception {
    ResultCursor result = null;
    BaseConnection db = connection;
    DataCache cache = db.getCache();
    if( cache.activeDatabase==null )
      throw ErrorFactory2.create("ExecutionException", "Cannot execute command: Cache has not been configured.", new Object[0]);
    CacheSession session = cache.activeDatabase;
    session.acquire();
    try {
      if( statement.getSelection()!=null ) {
        createCacheTable(db, session, targetTable.getName(), statement.getSelection().getColumns(), parameters);
      }

      DatabaseSession dbSession_ = new DatabaseSession(db, session);
      try {
        dbSession_.startTransaction();
        result = dbSession_.openResultSet(new PreparedQuery(statement, arguments), parameters, resultOptions);
      } catch(Exception e) {
        db.log("Executed query: "+statement.getSql()+". ", 0);
        db.log("Cache failed: "+ StringUtils2.getMessage(e)+".", 0);
        throw SqlErrors.wrap(e);
      } finally {
        dbSession_.endTransaction();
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
            ValueType clientType = column.getDataType().getValueType();
            String columnType;
            if( clientType==ValueType.NUMBER )
              columnType = dbConnection.getTypeName(8, -1, -1, -1);
            else if( clientType==ValueType.NUMBER )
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
