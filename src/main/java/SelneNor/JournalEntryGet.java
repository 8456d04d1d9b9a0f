/*
 * Request handler that fetches one journal entry by id and writes it out; getDescription supplies
 * its input and output markup.
 */
package SelneNor;

public class JournalEntryGet extends JournalEntryRequest implements Searchable{
	
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                   " +
				"desc='Gets a single Journal Entry in QuickBooks by ID.'>");

		sb.append(connectionParams);

		sb.append("<input name=id              desc='Journal Entry ID.' required=true/>")
				.append("<input name='outputitem'         " +
				"desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' "
				+
				"default='transaction' values='transaction,lineitem'/>");

		sb.append(OUTPUT_SPEC);

		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void execute(RequestContext3 context)
		throws QbException3 {
			TransactionWrapper wrapper = new TransactionWrapper();

			try {
				// Connection options are applied before the id check. A missing id then returns
				// without logging or output.
				applyConnectionOptions(context, wrapper);

				if (StringUtils2.isEmpty(context.getParam("id")))
					return;

				logRequest(context, wrapper);

				wrapper.get(context.getParam("id"));

				handleOutput(context, wrapper);
			} catch (Exception x) {
				// Exceptions that isNotFoundException accepts are swallowed, so an unknown id
				// produces no output; all others are wrapped and rethrown.
				if (!isNotFoundException(x)) {
					throw new WrappedOAuthException(x);
				}
			}
	}
}
