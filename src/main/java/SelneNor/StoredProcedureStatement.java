/*
 * Runs a stored-procedure query: getResultSet fetches and caches the procedure's result columns
 * through the connection, preSetup rejects the call on a read-only source unless the query is
 * read-only, prepareStatement rewrites the parameters before execution, and doExecute hands the
 * prepared query, parameters and row limit to the session.
 */
package SelneNor;

class StoredProcedureStatement extends DataQuery {

  protected ProcedureParameterList resultSet2 = null, cachedResult = null;

  /**
   * @return the stored proc's result columns
   * @throws QbException3
   */
  public ProcedureParameterList getResultSet() throws QbException3 {
    // Only the first call queries the connection; later calls reuse the cached list, and any
    // lookup failure is rethrown as QbException3 carrying the original message.
    if (resultSet2 == null) {
      TableReference ci = getConnectionInfo();
      try {        
        String catalog = ci.getCatalog();
        String schema = ci.getSchema();
        String procedureName = ci.getProcedureName();        
        resultSet2 = connection.getProcedureColumns(catalog, schema, procedureName);
      } catch (Exception ex) {
        throw new QbException3("StoredProcedureStatement", EncodingException.messageOf(ex));
      }
    }
    return resultSet2;
  }

  /**
   * @return the result of executing the query
   */
  @Override
  protected ResultCursor doExecute() throws Exception {
    QbSession session = connection.getSession();
    PreparedQuery query = new PreparedQuery(this.query,getStartIndex());
    int rows = getMaxRecords();
    return session.execute(query, params, rows);
  }

  @Override
  protected void preSetup() throws Exception {
    if (connection.getBoolean("readonly", false) && !connection.isReadOnlyQuery()) {
      throw ErrorFactory2.create("ExecuteException", "The read-only data source supports only SELECT queries.");
    }
  }

  /**
   * prepare the statement for execution 
   */
  @Override
  protected void prepareStatement() throws Exception {
    if (query.getProcedureCall() != null)
      params = query.getProcedureCall().getCallParameters(params, getResultSet());
    ProcedureParameterList rs2 = null;
    if (params != null)
      for (TypedParameter e: params) {
        String name = e.getName();
        if (name == null || name.length() < 1)
          continue;
        if (name.startsWith("@"))
          name = name.substring(1);
        int i = -1;
        char c;
        // Positional parameters take the matching result column
        if (name.length() > 0 && ((c = name.charAt(0)) >= '1' && (c <= '9'))) {
          try {
            i = Integer.parseInt(name);
            if (rs2 == null)
              rs2 = getResultSet();
            if (i-1 < rs2.size())
              e.setValue(rs2.get(i-1));
          }
          catch (Exception ex) { }
        }
      }
    QuickBooksUtil.applyDateFormats(query, params, Config.defaults.getStrings(ConnectionProperty.PreferredDateFormats,
    		new String[] { }));
  }

  protected TableReference getConnectionInfo() {
    // A procedure call supplies its own reference; otherwise a reference is built from the query's
    // SQL text.
    if (query.getProcedureCall() != null)
      return query.getStatement().getProcedureRef();
    return new TableReference(query.getSql());
  }


}
