/*
 * Deletes one item receipt by its transaction ID and reports the result. execute requires a
 * non-empty id, applies connection options, logs, sends the delete and then pushes one output row.
 * getDescription lists the same id input and the id and success outputs.
 */
package SelneNor;

public class DeleteItemReceipt extends ItemReceiptRequest implements
        Searchable {
	

	@Override
	public void execute(RequestContext3 ps) throws QbException3 {

			ItemReceiptRequest2 pmb = new ItemReceiptRequest2();
			applyConnectionOptions(ps, pmb);
			String id = ps.getInput("id");
			// A null or empty id fails with code 500 before any request is built. ItemReceipt
			// fills the {0} placeholder.
			if (id == null || id.equals("")) {
				throw ErrorFactory2.formatException("500",
				"Please enter the ID of the {0} you want to delete.", new Object[]{"ItemReceipt"});
			} else {
				pmb.useTxnId(id);
			}

			// Output the log message.
			logRequest(ps, pmb);
			// Send the request.
			pmb.delete();

			// Return the ID and success flag.
			ps.setOutput("id", ps.getInput("id"));
			// These outputs are reached only if delete() returns without throwing, so a failed
			// delete pushes no row.
			ps.setOutput("success", "true");
			ps.pushOutput();
		
	}

	@Override
	public String getDescription() {
		StringBuffer output = new StringBuffer();
		output
		.append("<rsb:info                   desc='Deletes a single ItemReceipt from QuickBooks.'>");
		output.append(connectionParams);
		output
		.append("<input name=id              desc='ItemReceipt ID. ItemReceipt must exist in QuickBooks.' required=true/>");
		output
		.append("<output name=id             desc='ID of the deleted ItemReceipt.' />");
		output
		.append("<output name=success        desc='Boolean indicating that the ItemReceipt has been successfully deleted from QuickBooks.'/>");
		output.append("</rsb:info>");
		return output.toString();
	}

}
