package SelneNor;

class RemoteRequestTask extends CachedQuery
{

  @Override
  protected ResultCursor executeUncached() throws Exception
  {
    // With the readonly option set, a query that is not read-only is rejected before it reaches
    // the executor.
    if (connection.getBoolean("readonly", false) && !connection.isReadOnlyQuery())
      throw ErrorFactory2.create("ExecuteException", "The read-only data source supports only SELECT queries.");
    PreparedQuery request = new PreparedQuery(query, options);
    return connection.getExecutor().executeQuery(request, params, maxRows);
  }

}
