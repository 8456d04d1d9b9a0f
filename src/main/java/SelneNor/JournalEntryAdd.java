/*
 * Adds a journal entry by copying header fields and line items from the inputs into a
 * TransactionWrapper. The request is then either sent or written to a file, and every failure is
 * rethrown as WrappedOAuthException.
 */
package SelneNor;

public class JournalEntryAdd extends JournalEntryRequest implements Searchable {
	@Override
	public void execute(RequestContext3 ctx) throws QbException3 {
		TransactionWrapper wrapper = new TransactionWrapper();
		try {
			applyConnectionOptions(ctx, wrapper);
			buildHeaderFields(ctx, wrapper);
			buildLineItems(ctx, wrapper);
			logRequest(ctx, wrapper);
			// An empty writetofile input sends the entry, and custom fields and output are handled
			// only after add.
			if (StringUtils2.isNullOrEmpty(ctx.getInput("writetofile"))) {
				wrapper.add();
				buildCustomFields(ctx, wrapper);
				handleOutput(ctx, wrapper);
			} else {
				// With writetofile set, the full request aggregate is saved instead of being sent.
				wrapper.config("FullRequest=True");
				saveRequestToFile(ctx, wrapper.getRequestAggregate());
			}
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
	}

	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info             desc='Adds a Journal Entry in QuickBooks.'>");
		sb.append(connectionParams);
		sb.append(writeToFileParam);
		sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
		sb.append(getInputSpec());
		sb.append(customFieldInputParams);
		sb.append(OUTPUT_SPEC);
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	protected int getRequestMode() {
		return 0;
	}
}
