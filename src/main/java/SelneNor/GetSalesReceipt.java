/*
 * Fetches one sales receipt by the required id input. It applies connection options, logs the
 * request, retrieves the record and emits it as rows, and treats a not-found failure as an empty
 * result.
 */
package SelneNor;

public class GetSalesReceipt extends SalesReceiptMapper implements Searchable {
	@Override
	public void execute(RequestContext3 ctx) throws QbException3 {
		SalesReceiptRequest request = new SalesReceiptRequest();
		try {
			applyConnectionOptions(ctx, request);
			if (StringUtils2.isNullOrEmpty(ctx.getInput("id"))) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.", new Object[]{ "SalesReceipts" });
			}
			logRequest(ctx, request);
			request.get(ctx.getInput("id"));
			addRows(ctx, request);
		} catch (Exception e) {
			// The missing-id error is thrown inside the try, so it also passes through this catch.
			// Anything isNotFoundException rejects is wrapped and rethrown; otherwise nothing is
			// output.
			if (!isNotFoundException(e)) {
				throw new WrappedOAuthException(e);
			}
		}
	}

	@Override
	public String getDescription() {
		StringBuffer info = new StringBuffer();
		info.append("<rsb:info                   desc='Gets a single Sales Receipt in QuickBooks by ID.'>");
		info.append(connectionParams);
		info.append("<input name=id              desc='Sales Receipt ID.' required=true/>");
		info.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
		info.append(outputFields);
		info.append("</rsb:info>");
		return info.toString();
	}
}
