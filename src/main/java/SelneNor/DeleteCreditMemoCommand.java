package SelneNor;

public class DeleteCreditMemoCommand extends AbstractAction implements Searchable {

	@Override
	public void execute(RequestContext3 request) throws QbException3 {
		CreditMemoResponse response = new CreditMemoResponse();

		try {
			this.applyConnectionOptions(request, response);
			
			if (StringUtils2.isBlank(request.getParam("id"))) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] { "CreditMemo" });
			}
				
			response.get(request.getParam("id"));
			this.logRequest(request, response);

			response.delete();

			request.setParam("id", request.getParam("id"));
			request.setParam("success", "true");
			
			request.finish();
		} catch (Exception ex) {
			throw new WrappedOAuthException(ex);
		}
	}

	@Override
	public String getDescription() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<rsb:info                       desc='Deletes a single Credit Memo from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
		buffer.append(connectionParams);
		buffer.append("<input name=id              desc='Credit Memo ID. Credit Memo must exist in QuickBooks.' required=true/>");
		buffer.append("<output name=id             desc='ID of the deleted Credit Memo.' />");
		buffer.append("<output name=success        desc='Boolean indicating that the Credit Memo has been successfully deleted from QuickBooks.'/>");
		buffer.append("</rsb:info>");

		return buffer.toString();
	}
}
