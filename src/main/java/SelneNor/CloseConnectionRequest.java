/*
 * Closes each QuickBooks connection named by the connectionguid inputs, looking up every guid in
 * the shared openConnections map, and describes its inputs as rsb:info XML.
 */
package SelneNor;

public class CloseConnectionRequest
  extends QuickBooksRequestBuilder
  implements Searchable
{
  private static String requestName = "closeconnection";
  
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    // Guids that are not in openConnections are skipped without an error, and a count of zero
    // closes nothing.
    int count = context.getCount("connectionguid");
    for (int j = 0; j < count; j++)
    {
      String guid = context.getInputAt("connectionguid", j);
      if (openConnections.containsKey(guid)) {
        closeConnection(context, (QueryBuilder2)openConnections.get(guid), guid);
      }
    }
  }
  
  @Override
  public String getDescription()
  {
    StringBuffer buffer = new StringBuffer();
    // The shared connectionParams markup is placed between the opening info tag and the
    // connectionguid# input.
    buffer.append("<rsb:info                        desc='Closes all specified connections in QuickBooks.'>");
    buffer.append(connectionParams);
    buffer.append("<input name='connectionguid#'    desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    buffer.append("</rsb:info>");
    return buffer.toString();
  }
}
