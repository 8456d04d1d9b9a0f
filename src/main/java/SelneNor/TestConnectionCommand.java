package SelneNor;

public class TestConnectionCommand extends QuickBooksRequestBuilder implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    NoteBuilder n = new NoteBuilder();

    try
    {
      // test the remote connection
      String remoteConnStr = context.getParameter("conn");
      // The remote connection string is applied only when one is supplied.
      if (!StringUtils2.isEmpty(remoteConnStr))
        n.setConnectionString(remoteConnStr);

      // now test the QB connection.
      applyConnectionOptions(context, n);

      String status = n.getValue("QBFileStatus");
      // An empty status is reported as -1, the "could not be determined" value in the description.
      if (StringUtils2.isEmpty(status))
        status = "-1";
      context.setParameter("qbfilestatus", status);
      context.pushItem();
    } 
    catch (Exception e)
    {
      String msg = e.getMessage();
      // A null message becomes empty so the text checks below can run.
      if (msg == null)
        msg = "";
      // Errors are classified by message text, and each check accepts both wordings of the same
      // network failure.
      if (msg.indexOf("Connection timed out: connect") >= 0 || msg.indexOf("Connection failed: A connection attempt failed because the connected party did not properly respond after a period of time") >= 0)
        throw ErrorFactory2.createError("500", "Could not connect to the remote machine. Please check the specified URL, the firewall configuration, and the remote machine.", new Object[0]);
      else if (msg.indexOf("Connection refused: connect") >= 0 || msg.indexOf("Connection failed: No connection could be made because the target machine actively refused it") >= 0)
        throw ErrorFactory2.createError("500", "Could not connect to the Remote Connector. Please make sure the Remote Connector is configured and running, and the connection string is correct.", new Object[0]);
      else if (msg.indexOf("401 Authorization Required") >= 0)
        throw ErrorFactory2.createError("500", "Authorization failed. Please specify the correct User and Password.", new Object[0]);
      else
        throw new WrappedOAuthException(e);
    } 
    finally
    {
      // The builder is closed in every case, including when an error is rethrown.
      n.close();
    }
  }

  @Override
  public String getDescription()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info                        desc='Test and verify the QuickBooks connection.'>");
    buf.append(connectionParams);
    buf.append("<output name=qbfilestatus        desc='The status of the qbfile. 0 indicates it can be connected to. 1 indicates it cannot be connected to (another file may be opened). -1 indicates it could not be determined.'/>");
    buf.append("</rsb:info>");
    return buf.toString();
  }
}
