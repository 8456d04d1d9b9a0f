/*
 * Deletes one sales order by transaction ID and reports the id with a success flag as one output
 * item. Any failure, a missing id included, is rethrown as a WrappedOAuthException. getDescription
 * lists the single id input and both outputs.
 */
package SelneNor;

/**
 * Deletes a single Sales Order from QuickBooks. Not supported when using
 * QuickBooks Online Edition.
 */
public class SalesOrderDelete extends SalesOrderMapper implements Searchable
{

	@Override
	public void execute(RequestContext3 ctx) throws QbException3
	{

		SalesOrderRequest oq = new SalesOrderRequest();
		// Holds the caught exception so that the finally block can rethrow it wrapped.
		Exception ee = null;

		try
		{
			applyConnectionOptions(ctx, oq);

			// The id check runs after connection options are applied but before any request is
			// logged or sent.
			if (StringUtils2.isNullOrEmpty(ctx.getValue("id")))
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] { "SalesOrder" });

			oq.setTxnId(ctx.getValue("id"));

			logRequest(ctx, oq);

			// The outputs are set only after delete returns, so a failed delete pushes no item.
			oq.delete();

			ctx.setOutput("id", ctx.getValue("id"));
			ctx.setOutput("success", "true");
			ctx.pushItem();
		}
		catch (Exception e)
		{
			ee = e;
		}
		finally
		{
			// Now rethrow the exception, if any...
			if (ee != null)
				throw new WrappedOAuthException(ee);
		}
	}

	@Override
	public String getDescription()
	{
		// The spec's required=true marks id as mandatory, matching the check in execute.
		StringBuffer buf = new StringBuffer();

		// Operation Spec Description
		buf.append("<rsb:info                   desc='Deletes a single Sales Order from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		buf.append(connectionParams);

		// Query Inputs
		buf.append("<input name=id              desc='Sales Order ID. Sales Order must exist in QuickBooks.' required=true/>");

		// Query Outputs
		buf.append("<output name=id             desc='ID of the deleted Sales Order.' />");
		buf.append("<output name=success        desc='Boolean indicating that the Sales Order has been successfully deleted from QuickBooks.'/>");

		// Finish Tag
		buf.append("</rsb:info>");

		return buf.toString();

	}
}
