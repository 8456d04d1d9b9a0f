package SelneNor;

class RemoteRequestTask extends DataQuery
{

  @Override
  protected ResultCursor doExecute() throws Exception
  {
    PreparedQuery request = new PreparedQuery(query, options);
    return connection.getExecutor().executeQuery(request, params, maxRows);
  }

}
