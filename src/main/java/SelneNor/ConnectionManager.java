package SelneNor;

/**
 * Closes the QuickBooks sessions that searches keep open between pages, by the connection id
 * they are kept under (the connectionguid of the search).
 */
public class ConnectionManager
{
  /** Stops the search's iterator at QuickBooks and closes its connection; an unknown id is already closed. */
  public static void closeConnection(String connectionId) throws QbException3
  {
    if (StringUtils2.isNullOrEmpty(connectionId))
      throw ErrorFactory2.formatException("500", "The connection id must be specified.", new Object[0]);
    Object session = QuickBooksRequestBuilder.openConnections.remove(connectionId);
    if (!(session instanceof QbxmlComponent))
      return;
    try
    {
      if (session instanceof QueryBuilder2 && ((QueryBuilder2)session).getIteratorCount() > 0)
        ((QueryBuilder2)session).closeQuery();
    }
    finally
    {
      ((QbxmlComponent)session).closeConnection();
    }
  }
}
