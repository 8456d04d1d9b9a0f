/*
 * Runs a query through the connection's session and turns the cursor into an IntegerResult of
 * string-valued ParamMap rows plus a row count, then drops the target table from the query cache.
 * Preparation converts dates and normalizes the query, rebuilding sqlExpression when normalization
 * succeeds. processResult may swap the rows for the connection's LastResultInfo parameter rows,
 * then hands the result to a ResultRecorder registered as a connection listener.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.List;

class CachedQueryCommand extends DataQuery {
    private int rowCount = 0;

    @Override
    protected ResultCursor doExecute() throws Exception {
        // A connection flagged readonly (default false) rejects anything but a SELECT before any
        // session work happens.
        if (connection.getBoolean("readonly", false) && !connection.isSelectQuery()) {
            throw ErrorFactory2.create("ExecuteException", "The read-only data source supports only SELECT queries.");
        }

        ResultCursor resultSet = null;
        QbSession session = connection.getSession();

        // A prepared query is reused as is; otherwise sqlExpression is rebuilt and a fresh
        // PreparedQuery is built from query and options.
        if (preparedQuery != null) {
            resultSet = session.executeQuery(preparedQuery, params, maxRows);
        } else {
            sqlExpression = createSqlExpression();
            resultSet = session.executeQuery(new PreparedQuery(query, options), params, maxRows);
        }

        if (resultSet != null) {
            rowCount = resultSet.getRowCount();
        } else {
            rowCount = 0;
        }

        // notifyResultCount reads sqlExpression's table name, so in the prepared-query branch it
        // depends on an expression set earlier, such as by prepareStatement.
        notifyResultCount();

        try {
            return new IntegerResult(toRecordList(resultSet), rowCount);
        } finally {
            // Close failures are swallowed so they don't replace the returned result.
            try {
                resultSet.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void prepareStatement() throws Exception {
        convertDates();
        if (tryNormalize()) {
            sqlExpression = createSqlExpression();
        }
    }

    @Override
    protected void preSetup() throws Exception {
        super.preSetup();
    }

    @Override
    protected ResultCursor processResult(ResultCursor dataResult) throws Exception {
        ResultCursor result = super.processResult(dataResult);        
        // Needs sqlExpression set, since the recorder is tied to its table name.
        ResultRecorder recorder = new ResultRecorder(connection, sqlExpression.getTableName(), query);
        // Inject LastResultInfo parameters
        if (hasLastResultInfo() &&
             (result instanceof IntegerResult) && 
             connection.getParams().has("LastResultInfo")) 
        {
          // Raw list holding the ParamMap rows from getRows; the original row count is kept, not
          // the number of these rows.
          List recordList = new ArrayList();
          ParamMap[] maps = connection.getParams().getRows("LastResultInfo");
          if (maps != null) 
            for(ParamMap m : maps) recordList.add(m);
          result = new IntegerResult(recordList, result.getRowCount());
        }
        if (result instanceof IntegerResult) {
            // The recorder receives a new IntegerResult built from the result, and is then
            // registered for later connection events.
            recorder.record(new IntegerResult((IntegerResult) result));            
        }
        connection.addListener(recorder);

        return result;
    }

    @Override
    public boolean tryNormalize() throws Exception {
        // Parameter values are prepared only on the first call and reused afterwards.
        if (null == parameterValues) {
            parameterValues = connection.prepare(createSqlExpression(), null, null);            
        }

        // When SqlEvaluator accepts the query it is passed back through setQuery before the base
        // normalization runs.
        if (new SqlEvaluator(connection).evaluate(query)) {
            setQuery(query);                        
        }

        return super.tryNormalize();        
    }

    protected boolean hasLastResultInfo() {
      return ((query != null) && (query.getParams() != null) && (query.getParams().getParams() != null));
    }

    private List<ParamMap> toRecordList(ResultCursor resultSet) throws Exception {
        // A QueryResultSet already holds ParamMap rows, which are returned directly; any other
        // cursor is walked row by row.
        if (resultSet instanceof QueryResultSet) {
            return ((QueryResultSet) resultSet).getRows();
        } else {
            List<ParamMap> recordList = new ArrayList<ParamMap>();
            while (resultSet.next()) {
                ParamMap record = PropertyBagFactory.create();
                for (ColumnInfo column : resultSet.getColumns()) {
                    Object value = resultSet.getValue(column.getName());
                    // Each column is stored under its alias with the value's toString text, and a
                    // null value stays null.
                    String key = column.getAlias();
                    String sValue = null;                  
                    if (value != null) {
                        sValue = value.toString();                        
                    }
                    record.put(key, sValue);
                }

                recordList.add(record);
            }

            return recordList;
        }
    }
    
    private void notifyResultCount() throws QbException3 {
        DataCache cache = connection.getCache();

        if (cache.queryCache != null) {
            cache.queryCache.dropTable(sqlExpression.getTableName());            
        }
    }    
}
