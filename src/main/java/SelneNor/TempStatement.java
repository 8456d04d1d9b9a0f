/*
 * Executes its query by replicating a table through TableReplicator, under a connection-factory
 * name registered for this statement and the current time. That name is unregistered afterwards
 * even if replication throws.
 */
package SelneNor;

class TempStatement extends DataQuery
{
  protected void markStart()
    throws Exception
  {
  }

  protected ResultCursor processResult(ResultCursor r)
    throws Exception
  {
    return r;
  }

  protected ResultCursor doExecute()
    throws Exception
  {
    String connectionFactory = ConnectionRegistry.register(this, DateFormatter2.now());
    try {
      return new TableReplicator(connection, this, 
        query).replicate(connectionFactory);
    }
    finally
    {
      ConnectionRegistry.unregister(connectionFactory);
    }
  }
}
