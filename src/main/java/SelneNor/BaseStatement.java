package SelneNor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;

/**
 * Base implementation of the JDBC <code>Statement</code> methods. This class
 * provides support for processing queries and updates.
 */
public abstract class BaseStatement
{
  /**
   * The statement holds at most one current query and one current result; every execute method
   * closes the previous query before preparing the next.
   */
  protected AbstractConnection connection;
  protected BaseConnection session;
  protected GeneratedKeysQuery generatedKeysQuery;
  protected DataQuery currentStatement;
  protected ResultCursor currentResult;
  protected ResultSet resultSet;
  protected BatchQueue batch;
  private int maxRows;

  /**
   * Creates a new <code>BaseStatement</code> instance.
   *
   * @param connection
   *    The database connection from which to create the statement.
   *
   * @throws SQLException
   *    If an error occurs obtaining the database connection.
   */
  public BaseStatement(AbstractConnection connection) throws SQLException
  {
    this.connection = connection;
    // The session is fixed here, while isClosed() reads the connection's dataConnection again on
    // each call.
    this.session = this.connection.dataConnection;
    this.maxRows = 0;

    // Only the value "General", in any case, selects GeneralBatchQueue; an unset value or any
    // other value gives StandardBatchQueue.
    String driver = Config.settings.getString (ConnectionProperty.BatchOperationMode, (String) null);
    if (driver != null && driver.equalsIgnoreCase ("General"))
      this.batch = new GeneralBatchQueue (this.session);
    else
      this.batch = new StandardBatchQueue (this.session);
  }

  // JDBC statement methods

  /**
   * Adds text to the list of batch commands to be sent to the database.
   *
   * @param text
   *    The SQL text to add to the batch.
   *
   * @throws SQLException
   *    If an error occurs handling the new batch command.
   */
  public void addBatch (String text) throws SQLException
  {
    try
    {
      // The text is parsed now, so a syntax error surfaces from addBatch, but nothing runs until
      // executeBatch().
      this.batch.add (Query.parse (text));
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  /**
   * Cancelling a running query is not supported; this method does nothing.
   *
   * @throws SQLException
   *    Never thrown.
   */
  public void cancel() throws SQLException
  {
  }

  /**
   * Clears all the batch commands from the statement.
   *
   * @throws SQLException
   *    If an error occurs while reseting the batch.
   */
  public void clearBatch() throws SQLException
  {
    try
    {
      this.batch.clear();
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  /**
   * Clears all warnings from the statement.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public void clearWarnings() throws SQLException
  {
  }

  /**
   * Closes the statement and also closes the current result associated
   * with this <code>Statement</code>.
   *
   * @throws SQLException
   *    If an error occurs closing this <code>Statement</code>.
   */
  public void close() throws SQLException
  {
    // If closing the result throws, the method exits before the query is closed, and both stay
    // referenced.
    if (this.currentResult != null)
    {
      try
      {
      	this.currentResult.close();
      }
      catch (Exception e)
      {
        throw new CacheException (EncodingException.messageOf (e));
      }
    }

    // Results are dropped only after the cursor is closed, since resetResults() just clears the
    // references.
    this.resetResults();
    if (this.currentStatement != null)
    {
      try
      {
        this.currentStatement.close();
      }
      catch (Exception e)
      {
        throw new CacheException (EncodingException.messageOf (e));
      }
    }
    this.currentStatement = null;
  }

  /**
   * Executes the given SQL statement. The column indexes are ignored.
   *
   * @param query
   *    The query text to be executed.
   * @param columnIndexes
   *    Ignored.
   * 
   * @return
   *    <code>true</code> if the result is a result set; <code>false</code>
   *    otherwise.
   *
   * @throws SQLException
   *    If an error occurs executing the query.
   *
   * @see java.sql.Statement#execute(java.lang.String,int[])
   */
  public boolean execute (String query, int[] columnIndexes) throws SQLException
  {
  	return this.execute (query);
  }

  /**
   * Executes the given SQL statement. The column names are ignored.
   *
   * @param query
   *    The query text to be executed.
   * @param columnNames
   *    Ignored.
   * 
   * @return
   *   <b>true</b>  - if the result is a result set
   *   <b>false</b> - otherwise.
   *
   * @throws SQLException
   *    If an error occurs executing the query.
   *
   * @see java.sql.Statement#execute(java.lang.String,java.lang.String[])
   */
  public boolean execute (String query, String[] columnNames) throws SQLException
  {
  	return this.execute (query);
  }

  /**
   * @see java.sql.Statement#execute(java.lang.String)
   */
  public boolean execute (String query) throws SQLException
  {
    logSql("Execute Statement: [" + query + "]");

    try
    {
      // The previous query is closed first, so a failed prepare leaves no current query behind.
      closeCurrentStatement();
      // This is null when there is no result factory or the factory declines the text; doExecute()
      // then reports an invalid query.
      this.currentStatement = this.prepareStatement (query);

      return this.doExecute();
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    // The key flag is ignored; getGeneratedKeys() fetches keys through its own query.
    return execute(sql);
  }

  /**
   * Runs every queued command and returns one count per command. A failed command's slot becomes
   * EXECUTE_FAILED, and a BatchUpdateException carrying the first error and the whole array is
   * thrown. For three commands where the second fails, the counts read {n, EXECUTE_FAILED, m}.
   */
  public int[] executeBatch() throws SQLException
  {
    int[] result;

  	try
    {
    	// A failure of the batch as a whole is wrapped without any counts.
    	result = this.batch.execute();
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }

  	Exception firstThrowable = null;

  	for (int j = 0; j < result.length; j++)
  	{
  	  Exception throwable = this.batch.getError (j);
  	  if (throwable != null)
  	  {
  	  	if (firstThrowable == null)
  	  	  firstThrowable = throwable;

  	  	result[j] = Statement.EXECUTE_FAILED;
  	  }
  	}

  	if (firstThrowable != null)
  	  throw new BatchUpdateException (EncodingException.messageOf (firstThrowable), result);

    return result;
  }

  /**
   * Executes an SQL statement that returns a single <code>ResultSet</code>.
   *
   * @param query
   *    The query text to be executed.
   *
   * @return
   *    The <code>ResultSet</code> containing the data produced by the query.
   *
   * @throws SQLException
   *    If an error occurs executing the query.
   *
   * @see java.sql.Statement#executeQuery(java.lang.String)
   */
  public ResultSet executeQuery (String query) throws SQLException
  {
    logSql("Execute Query: [" + query + "]");

    try
    {
    	closeCurrentStatement();
      this.currentStatement = this.prepareStatement (query);
      // Checked after preparing, since the rule reads the parsed query.
      checkQueryAllowed();

    	return doExecuteQuery();
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  /**
   * The key flag is ignored, as in execute(String, int).
   */
  public int executeUpdate (String query, int autoGeneratedKeys) throws SQLException
  {
  	return this.executeUpdate (query);
  }

  /**
   * Executes an SQL statement that can return a number, such as an "INSERT",
   * "UPDATE" or "DELETE".
   *
   * @param query
   *    The query text to be executed.
   *
   * @return
   *    An integer representing either:
   *    <ul>
   *      <li>the number of rows affected for any row-update statement ("INSERT",
   *          "UPDATE", or "DELETE")</li>
   *      <li>0 for queries returning no results</li>
   *    </ul>
   *
   * @throws SQLException
   *    If an error occurs executing the query.
   *
   * @see java.sql.Statement#executeUpdate(java.lang.String)
   */
  public int executeUpdate (String query) throws SQLException
  {
    logSql("Execute Update: [" + query + "]");

    try
    {
      closeCurrentStatement();
      this.currentStatement = this.prepareStatement (query);
      // Updates are refused for stored procedures and for any query with a SELECT part.
      checkUpdateAllowed();

      return this.doExecuteUpdate();
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  public int executeUpdate (String query, String[] columnNames) throws SQLException
  {
    return this.executeUpdate (query);
  }

  public int executeUpdate (String query, int[] columnIndexes) throws SQLException
  {
    return this.executeUpdate (query);
  }

  /**
   * Returns the <code>Connection</code> that produced this
   * <code>Statement</code>.
   *
   * @return
   *    The produced database connection.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public Connection getConnection() throws SQLException
  {
    return (Connection) this.connection;
  }

  /**
   * Returns the direction for fetching rows from the database, which is given
   * to a <code>ResultSet</code> produced from this <code>Statement</code>
   * object.
   *
   * @return
   *    The fetch direction.
   *
   * @throws SQLException
   *    If an error occurs.
   *
   * @see ResultSet
   */
  public int getFetchDirection() throws SQLException
  {
    return 0;
  }

  /**
   * Returns the fetch size specified as the number of rows to fetch.
   *
   * @return
   *    The fetch size.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public int getFetchSize() throws SQLException
  {
    return 0;
  }

  /**
   * Returns a <code>ResultSet</code> containing the auto-generated keys
   * generated by the execution of this <code>Statement</code> object.
   *
   * @return
   *    A <code>ResultSet</code> containing the automatically generated keys.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public ResultSet getGeneratedKeys() throws SQLException
  {
    // Created once per statement and reused by later calls.
    if (this.generatedKeysQuery == null)
      this.generatedKeysQuery = new GeneratedKeysQuery (this.session);

    // This local shadows the field, so fetching keys leaves the statement's current result
    // untouched.
    ResultCursor currentResult = null;
    try
    {
      // Each call runs the query again and returns a new ResultSet.
      currentResult = this.generatedKeysQuery.execute ((List) null);

      return this.connection.createClassFactory()
        .createResultSet (currentResult, this.connection);
    }
    catch (Exception e)
    {
    	throw new CacheException (EncodingException.messageOf (e));
    }
  }

  /**
   * @return
   *    the maximum number of bytes allowed for any column value.
   *
   * @throws SQLException
   *    If an error occurs retrieving the maximum allowed field size.
   */
  public int getMaxFieldSize() throws SQLException
  {
    return 0;
  }

  /**
   * @return
   *    The maximum rows that can be displayed in the result set.
   *
   * @throws SQLException
   *    If an error occurs retrieving a result set.
   */
  public int getMaxRows() throws SQLException
  {
    return this.maxRows;
  }

  /**
   * @return
   *    <b>true</b> if there are more results; <b>false</b> otherwise.
   *
   * @throws SQLException
   *    If an error occurs retrieving the result set.
   */
  public boolean getMoreResults() throws SQLException
  {
    return this.getMoreResults (-1);
  }

  /**
   * Closes the current result. This statement never has further results.
   *
   * @param current
   *    Ignored.
   *
   * @return
   *    Always <b>false</b>.
   */
  public boolean getMoreResults (int current) throws SQLException
  {
    if (this.currentResult != null)
    {
      try
      {
      	this.currentResult.close();
      }
      catch (Exception e)
      {
        throw new CacheException (EncodingException.messageOf (e));
      }
    }

    this.resetResults();

    // The session's connection handle is cleared too. False is returned because a statement has at
    // most one result.
    if (this.session != null)
    	this.session.clearConnectionHandle();

    return false;
  }

  /**
   * Returns the length in seconds the driver will wait for a
   * <code>Statement</code> object to execute query.
   *
   * @return
   *    The query timeout value in seconds.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public int getQueryTimeout() throws SQLException
  {
    return 0;
  }

  /**
   * @return
   *    The <code>ResultSet</code> produced from this <code>Statement</code>.
   *
   * @throws SQLException
   *    If an error occurs retrieving the result set.
   */
  public ResultSet getResultSet() throws SQLException
  {
    // Update-count results (IntegerResult) and the no-result case give null. Otherwise one
    // ResultSet is built and cached until the next execute or close.
    if ((this.currentResult != null) &&
    	(!(this.currentResult instanceof IntegerResult)) &&
      this.resultSet == null)
    {
      this.resultSet = this.connection.createClassFactory()
        .createResultSet (this.currentResult, this.connection);
    }

    return this.resultSet;
  }

  /**
   * @return
   *    ResultSet.CONCUR_READ_ONLY.
   */
  public int getResultSetConcurrency() throws SQLException
  {
    return ResultSet.CONCUR_READ_ONLY;
  }

  /**
   * @return
   *    ResultSet.CLOSE_CURSORS_AT_COMMIT.
   */
  public int getResultSetHoldability() throws SQLException
  {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * @return
   *    ResultSet.TYPE_FORWARD_ONLY.
   */
  public int getResultSetType() throws SQLException
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  /**
   * @see java.sql.Statement#getUpdateCount()
   */
  public int getUpdateCount() throws SQLException
  {
    // -1 is the JDBC value for "no update count".
    if (this.currentResult != null)
      try { return this.currentResult.getUpdateCount(); } catch (Exception e) { throw new CacheException (EncodingException.messageOf (e)); }

    return -1;
  }

  /**
   * @return
   *    Always null.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public SQLWarning getWarnings() throws SQLException
  {
    return null;
  }

  /**
   * @return
   *    <b>true</b> if this <code>Statement</code> objects has been closed;
   *    <b>false</b> otherwise.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public boolean isClosed() throws SQLException
  {
  	// The state comes from the connection alone: a null or disconnected connection means closed.
  	BaseConnection conn = this.connection.dataConnection;
  	if (conn != null)
  		return !conn.isConnected();
  	else
  		return true;
  }

  /**
   * @return
   *    <b>false</b> - If we do not support pooling of statements
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public boolean isPoolable() throws SQLException
  {
    return false;
  }

  /**
   * @param interfaze
   *   A class defining an interface.
   *
   * @return
   *   Never returns; the feature is not supported.
   *
   * @throws SQLException
   *   Always.
   */
  public boolean isWrapperFor( Class<?> interfaze ) throws SQLException
  {
    throw new CacheException (
      ErrorFactory2.create ("Feature is not supported."));
  }

  /**
   * Cursor names are not supported; the name is ignored.
   *
   * @param name
   *    The cursor name.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public void setCursorName (String name) throws SQLException
  {
  }

  /**
   * Escape processing cannot be configured; the setting is ignored.
   *
   * @param enable
   *    <code>true</code> to enable escape processing, or<br/>
   *    <code>false</code> to disable escape processing.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public void setEscapeProcessing (boolean enable) throws SQLException
  {
  }

  /**
   * Gives the driver a hint as to the direction in which the rows in a result
   * set will be fetched.
   *
   * @param direction
   *    The direction value.
   *    It can be one of the following:
   *    {@link ResultSet#FETCH_FORWARD},
   *    {@link ResultSet#FETCH_REVERSE}, or
   *    {@link ResultSet#FETCH_UNKNOWN}. 
   *
   * @throws SQLException
   *    If an error occurs.
   *
   * @see ResultSet
   */
  public void setFetchDirection (int direction) throws SQLException
  {
  }

  /**
   * Gives the driver a hint as to the number of rows that should be fetched from
   * the database when more rows are needed.
   *
   * @param rows
   *    The number of rows to fetch.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public void setFetchSize (int rows) throws SQLException
  {
  }

  /**
   * Sets the limit for the maximum number of bytes that can be returned for
   * character and binary column values. The setting is ignored.
   *
   * @param max
   *    The new column size limit in bytes; zero means there is no limit.
   *
   * @throws SQLException
   *    If an error occurs.
   *
   * @see java.sql.Statement#setMaxFieldSize(int)
   */
  public void setMaxFieldSize (int max) throws SQLException
  {
  }

  /**
   * Sets the limit for the maximum number of rows.
   *
   * @param max
   *    The new row limit; zero means there is no limit.
   *
   * @throws SQLException
   *    If the value is negative.
   *
   * @see java.sql.Statement#setMaxRows(int)
   */
  public void setMaxRows (int max) throws SQLException
  {
    // Zero is accepted and means no limit; only negative values are refused.
    if (max < 0)
    {
      throw new CacheException (ErrorFactory2.create ("Value out of range: The value must be greater than {0}.", new Object[] { "-1" }));
    }

    this.maxRows = max;
  }

  /**
   * Statement pooling is not supported.
   *
   * @param poolable
   *   - requests that the statement be pooled if <code>true</code> and that the
   *   statement not be pooled if <code>false</code>
   *
   * @throws SQLException
   *  Always.
   */
  public void setPoolable( boolean poolable ) throws SQLException
  {
    throw new CacheException (
      ErrorFactory2.create ("Feature is not supported."));
  }

  /**
   * Sets the number of seconds to wait for an <code>Object</code> to execute.
   *
   * @param seconds
   *    The number of seconds for the timeout to occur.
   *
   * @throws SQLException
   *    If an error occurs.
   */
  public void setQueryTimeout (int seconds) throws SQLException
  {
    /* Query timeouts are not supported by this service. */
  }

  /**
   * @param iface A class defining an interface.
   * @return Never returns; the feature is not supported.
   *
   * @throws SQLException Always.
   */
  public <T> T unwrap( Class<T> iface ) throws SQLException
  {
    throw new CacheException (
      ErrorFactory2.create ("Feature is not supported."));
  }

  // Service methods

  /**
   * Gets the current query result set.
   *
   * @return
   *    The current result set for this query.
   */
  ResultCursor getCurrentResult() throws SQLException
  {
    return this.currentResult;
  }

  /**
   * The query passes when the session is offline or passthrough. It also passes when the parsed
   * query has a filter, ORDER BY, GROUP BY, HAVING or a start index of 4. Any other query is
   * refused.
   */
  protected void checkQueryAllowed()
    throws SQLException
  {
    boolean permitAllQueries = !session.getBooleanProperty ("offline", false) &&
      !session.isPassthrough();

    Query query = this.currentStatement.getQuery();
    if ((!permitAllQueries) ||
       (query.getFilter() != null) ||
       (query.getOrderBy() != null) ||
       (query.getGroupBy() != null) ||
       (query.getHaving() != null) ||
       (this.currentStatement.getStartIndex() == 4))
    {
      return;
    }

 		throw new CacheException (ErrorFactory2.create ("executeQuery only accepts the SELECT statement. Use executeUpdate instead."));
 	}

  protected void checkUpdateAllowed() throws SQLException
  {
    // Stored procedure calls and any query with a SELECT part are refused, both with the same
    // message.
    if (this.currentStatement instanceof StoredProcedureStatement)
      throw new CacheException (ErrorFactory2.create ("executeUpdate does not accept SELECT statements. Use executeQuery instead."));

    if (this.currentStatement.getQuery().getSelect() != null)
      throw new CacheException (ErrorFactory2.create ("executeUpdate does not accept SELECT statements. Use executeQuery instead."));
  }

  /**
   * Creates a parsed statement for some query or update.
   *
   * @param session
   *    Data connection that will be used to parse the query.
   * @param flags
   *    Flags sent to the statement.
   * @param queryText
   *    Text of the query or update to be parsed.
   *
   * @return
   *    The statement that was parsed for the given query, or null if no
   *    factory is available.
   *
   * @throws Exception
   *    If an error occurs parsing the query.
   */
  protected DataQuery createStatement (BaseConnection session, int flags,
    String queryText) throws Exception
  {
    // The factory comes from this statement's session, while the parse uses the session passed in.
    ResultFactory factory = this.session.getResultFactory();
    if (factory != null)
    {
      DataQuery result = factory.create (session, flags, queryText);
      if (result != null)
        return result;
    }

    // Null means there is no factory or the factory declined; callers meet it as an invalid query
    // at execution.
    return null;
  }

  /**
   * Clears all of the current parameters.
   *
   * @throws SQLException
   *    If an error occurs clearing the parameters.
   */
  protected void clearParameters() throws SQLException
  {
    if (this.currentStatement != null)
      this.currentStatement.getParams().clear();
  }

  /**
   * Creates a parsed statement for a query or update.
   *
   * @param query
   *    Text of the query or update to be parsed.
   *
   * @return
   *    The query result that was parsed for the given query, or null if the
   *    query could not be parsed.
   *
   * @throws SQLException
   *    If an error occurs handling the query.
   */
  protected DataQuery prepareStatement (String query) throws SQLException
  {
    try
    {
      // Parse errors from the factory are wrapped here; a null result is passed on unchecked.
      DataQuery queryResult = this.createStatement (
        this.session, this.getStatementFlags(), query);

      /* NOTE: We donot throw an exception if the statement fails to parse here
       * as it will be done again in BaseStatement.doExecute()
       */

      return queryResult;
    }
    catch (Exception e)
    {
      throw new CacheException (EncodingException.messageOf (e));
    }
  }

  /**
   * @return
   *    The flags passed when a statement is created.
   */
  protected int getStatementFlags()
  {
    // Subclasses override this to send other flags to the factory.
    return 1;
  }

  protected int doExecuteUpdate()
    throws QbException3
  {
    // Earlier results are dropped before the null check, so a failed call still leaves no stale
    // result.
    this.resetResults();

    if (this.currentStatement == null)
    {
      throw ErrorFactory2.create ("ExecutionException", "Invalid query [{0}].",
        new Object[] { "" });
    }

  	try
    {
      this.currentResult = this.currentStatement.execute (this.currentStatement.getParams());
      // A null result counts as zero rows.
      return this.currentResult == null ? 0 : this.currentResult.getUpdateCount();
    }
    catch (Exception err)
    {
      throw new QbException3 ("JDBCStatementImpl",
      EncodingException.messageOf (err));
    }
  }

  protected boolean doExecute()
    throws QbException3
  {
    this.resetResults();

    if (this.currentStatement == null)
    {
      throw ErrorFactory2.create ("ExecutionException", "Invalid query [{0}].",
        new Object[] { "" });
    }

    try
    {
      this.currentResult = this.currentStatement.execute (this.currentStatement.getParams());

      // An update count reports false, as JDBC requires; any other non-null result is a result
      // set.
      if (this.currentResult instanceof IntegerResult)
        return false;
      else
        return this.currentResult != null;
    }
    catch (Exception err)
    {
      throw new QbException3 ("JDBCStatementImpl",
        EncodingException.messageOf (err));
    }
  }
  protected ResultSet doExecuteQuery()
    throws QbException3
  {
    this.resetResults();

    if (this.currentStatement == null)
    {
      throw ErrorFactory2.create ("ExecutionException", "Invalid query [{0}].",
        new Object[] { "" });
    }

  	try
    {
      this.currentResult = this.currentStatement.execute (this.currentStatement.getParams());
      ResultSet resultSet = this.connection.createClassFactory()
        .createResultSet (this.currentResult, this.connection);
      ((StatementAwareResultSet) resultSet).setStatement (this);

      // This set is not stored in resultSet.
      return resultSet;
    }
    catch (Exception err)
    {
      throw new QbException3 ("ExecutionException",
      EncodingException.messageOf (err));
    }
  }

  protected void logSql (String logEntry)
  {
    // An entry is written only when a log file is configured and verbosity is at least 5; it is
    // logged at level 5.
    if ( this.session.getLogFilePath().length() > 0 &&
    this.session.getVerbosity() >= 5 )
    {
      this.session.log ( logEntry, 5 );
    }
  }

    /**
     * @see java.sql.Statement#closeOnCompletion()
     */
    public void closeOnCompletion () throws SQLException
    {
        // UnsupportedOperationException is unchecked, so callers catching SQLException will not
        // see it.
        throw new UnsupportedOperationException ("Not supported yet.");
    }

    /**
     * @see java.sql.Statement#isCloseOnCompletion()
     */
    public boolean isCloseOnCompletion () throws SQLException
    {
        throw new UnsupportedOperationException ("Not supported yet.");
    }

    public DataQuery getStatement ()
    {
        return currentStatement;
    }

    /**
     * Drops the references only; callers that hold a live cursor close it first.
     */
    private void resetResults ()
    {
        this.currentResult = null;
        this.resultSet = null;
    }

    private void closeCurrentStatement ()
    {
        if (currentStatement != null)
        {
            try
            {
                // Close failures are ignored so a new query can always replace the old one;
                // close() rethrows them instead.
                currentStatement.close ();
            }
            catch (Exception e)
            {
            }
        }

        currentStatement = null;
    }
}
