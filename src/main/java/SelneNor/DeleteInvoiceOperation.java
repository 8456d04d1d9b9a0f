/*
 * Deletes one QuickBooks invoice by id. The id parameter is required, and the invoice is loaded,
 * logged and deleted. The response then carries the id and a success flag, and any failure is
 * rethrown as WrappedOAuthException.
 */
package SelneNor;

/**
 * Handler for Deleting Invoice.
 */
public class DeleteInvoiceOperation extends InvoiceRequestHandler implements Searchable
{
	/** {@inheritDoc} */
	@Override
	public void execute(RequestContext3 context) throws QbException3
	{
		InvoiceMessage message = new InvoiceMessage();

		try
		{
			applyConnectionOptions(context, message);

			if (StringUtils2.isEmpty(context.getParam("id")))
			{
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[]
				{ "Invoice" });
			}
			// Loading comes before logging and delete(), so an exception from any of these stops
			// the method before success is set.
			message.get(context.getParam("id"));

			logRequest(context, message);

			message.delete();

			// Echoes the requested id back as an output parameter next to the success flag.
			context.setParam("id", context.getParam("id"));
			context.setParam("success", "true");
			context.sendResponse();

		}
		catch (Exception ex)
		{
			throw new WrappedOAuthException(ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription()
	{
		StringBuffer r = new StringBuffer();

		r.append("<rsb:info                   desc='Deletes a single Invoice from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		r.append(newline);

		r.append("<input name=id              desc='Invoice ID. Invoice must exist in QuickBooks.' required=true/>");
		r.append("<output name=id             desc='ID of the deleted Invoice.' />");
		r.append("<output name=success        desc='Boolean indicating that the Invoice has been successfully deleted from QuickBooks.'/>");

		r.append("</rsb:info>");
		return r.toString();
	}
}
