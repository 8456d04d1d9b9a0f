/*
 * Deletes one customer identified by the id parameter through a CustomerBuilder, then writes the
 * id and a success flag back into the request context and flushes it. getDescription describes the
 * connection inputs, the required id and these two outputs in rsb:info markup.
 */
package SelneNor;

public class DeleteCustomer extends BaseTag implements Searchable {

	private static String operationName = "deletecustomer";
	
    public DeleteCustomer() {
    }

    @Override
    public void execute(RequestContext3 control) throws QbException3 {

        CustomerBuilder message = new CustomerBuilder();
        // Every failure in this block, including the missing-id error raised below, is rethrown
        // wrapped in WrappedOAuthException.
        try {
            applyConnectionOptions(control, message);

            // Checked before setCustomerId, so an empty or absent id never reaches delete.
            if (StringUtils2.isEmpty(control.getParameter("id"))) {
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[]{"Customer"});
            }
            message.setCustomerId(control.getParameter("id"));
            // logRequest runs before delete, so it is called even when the deletion later fails.
            logRequest(control, message);
            message.delete();
            // The id is echoed back as an output, and success is set only after delete returns
            // without throwing; flush is called once both values are set.
            control.setParameter("id", control.getParameter("id"));
            control.setParameter("success", "true");
            control.flush();
        } catch(Exception ex) {
			throw new WrappedOAuthException(ex);
		}
    }

    @Override
    public String getDescription() {

		StringBuffer output = new StringBuffer();
		output.append("<rsb:info ");
		output.append("                  ");
		output.append("desc='Deletes a single Customer from QuickBooks. Not supported when using QuickBooks Online Edition.'>");

		output.append(connectionParams);
		output.append("<input name=id              ");
		output.append("desc='Customer ID. Customer must exist in the QuickBooks Customer "
						+ "list.' required=true/>");
		output.append("<output name=id             ");
		output.append("desc='ID of the deleted Customer.' />");
		output.append("<output name=success        ");
		output.append("desc='Boolean indicating that the Customer has been successfully deleted from QuickBooks.'/>");
		

		output.append("</rsb:info>");

		return output.toString();
	}
	
}
