/*
 * Deletes one bill payment chosen by the id input. getDescription returns the inputs and outputs
 * as rsb:info text. execute applies the connection options, loads the record by id, logs the
 * request, deletes the record and pushes one item carrying the id and success=true.
 */
package SelneNor;

public class BillPaymentDelete extends BillPaymentRequest implements Searchable {

	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                  desc='Deletes a single BillPayment from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		sb.append(connectionParams);
		sb.append("<input name=id              desc='BillPayment ID. BillPayment must exist in QuickBooks.' required=true/>");

		sb.append("<output name=id             desc='ID of the deleted BillPayment.' />");
		sb.append("<output name=success        desc='Boolean indicating that the BillPayment has been successfully deleted from QuickBooks.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void execute(RequestContext3 context) throws QbException3 {
		BillPaymentData deletedBillPayment = new BillPaymentData();
		try {
			applyConnectionOptions(context, deletedBillPayment);
			deletedBillPayment.setPaymentMethod(0);

			// The id check comes after the connection options are set but before any lookup, so an
			// empty id never reaches get.
			if (StringUtils2.isNullOrEmpty(context.getInput("id"))) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] { "BillPayment" });
			}
			deletedBillPayment.get(context.getInput("id"));

			// The request is logged after get has loaded the record and before delete removes it.
			logRequest(context, deletedBillPayment);
			deletedBillPayment.delete();

			context.setOutput("id", context.getInput("id"));
			context.setOutput("success", "true");
			context.pushItem();
		} catch (Exception ex) {
			// Every exception, including the missing-id error above, leaves this method wrapped in
			// WrappedOAuthException.
			throw new WrappedOAuthException(ex);
		}
	}
}
