/*
 * Deletes one price level. It applies the connection options, requires a non-empty "id" input and
 * sends the delete request. It then echoes the id together with a success flag. getDescription
 * returns the markup that lists these inputs and outputs.
 */
package SelneNor;

public class DeletePriceLevel extends PriceLevel implements Searchable
{
    @Override
	public void execute(RequestContext3 p_rc) throws QbException3
	{
		QbxmlMessageWriterO qbxmlWriter = new QbxmlMessageWriterO();
		try
		{
			
			this.applyConnectionOptions(p_rc,qbxmlWriter);
			// The id is checked before anything is sent. A null or empty id raises code 500, with
			// "PriceLevel" filling the {0} in the message.
			if(StringUtils2.isNullOrEmpty(p_rc.getInput("id")))
				throw ErrorFactory2.createException("500", "Please enter the ID of the {0} you want to delete.",new Object[] {"PriceLevel" });
			
			qbxmlWriter.setId(p_rc.getInput("id"));
			
			this.logRequest(p_rc,qbxmlWriter);
			qbxmlWriter.send();
			p_rc.setOutput("id",p_rc.getInput("id"));
			p_rc.setOutput("success","true");
			// Outputs are pushed only after send returns, so a failed send produces no success
			// output.
			p_rc.pushOutput();
		}
		catch (Exception e)
		{
			// Every failure, including the missing-id error above, leaves wrapped in this one
			// type.
			throw new WrappedOAuthException(e);
		}
	}
	
	
	@Override
	public String getDescription()
	{
		StringBuffer srtBuf = new StringBuffer();
		srtBuf.append("<rsb:info " + 
	   			"                    desc='Deletes a single Price Level from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		srtBuf.append(connectionParams);
		srtBuf.append("<input name=id              desc='Price Level ID. Price Level must exist in the QuickBooks Price Level list.' required=true/>");
		srtBuf.append("<output name=id             desc='ID of the deleted Price Level.' />");
		srtBuf.append("<output name=success        desc='Boolean indicating that the Price Level has been successfully deleted from QuickBooks.'/>");
		srtBuf.append("</rsb:info>");
		return srtBuf.toString();
	}

	
}
