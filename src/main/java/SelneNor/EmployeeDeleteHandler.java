/*
 * Deletes one employee record by ID. execute applies the connection options to a fresh
 * EmployeeRecord, requires the id input, logs the request, deletes the record and reports id and
 * success as a single output item. getDescription publishes the matching inputs and outputs.
 */
package SelneNor;

public class EmployeeDeleteHandler extends EmployeeRequest implements Searchable {
	public EmployeeDeleteHandler() {
	}

	@Override
	public void execute(RequestContext3 req) throws QbException3 {
		EmployeeRecord r = new EmployeeRecord();
		try {
			this.applyConnectionOptions(req, r);
			// The id is checked before anything is sent, so an empty or missing id never reaches
			// delete; this error is then caught below like any other.
			if (StringUtils2.isNullOrEmpty(req.getInput("id"))) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] {
						"Employee"
				});
			}
			r.setEmployeeId(req.getInput("id"));

			logRequest(req, r);

			r.delete();

			// The outputs are set only after delete returns, so success is reported only when no
			// exception was thrown.
			req.setOutput("id", req.getInput("id"));
			req.setOutput("success", "true");
			req.pushItem();
		} catch (Exception e) {
			throw new WrappedOAuthException(e);			
		}
	}

	@Override
	public String getDescription() {
		StringBuffer desc = new StringBuffer();
		desc.append("<rsb:info                   desc='Deletes a single Employee from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		desc.append(connectionParams);
		desc.append("<input name=id              desc='Employee ID. Employee must exist in QuickBooks Employee list.' required=true/>");
		desc.append("<output name=id             desc='ID of the deleted Employee.' />");
		desc.append("<output name=success        desc='Boolean indicating that the Employee has been successfully deleted from QuickBooks.'/>");
		desc.append("</rsb:info>");
		return desc.toString();
	}
}
