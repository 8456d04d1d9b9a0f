package SelneNor;

/**
 * Updates a Journal Entry in QuickBooks (the update mode of JournalEntryRequest): the journal entry
 * of the id given is read with its lines, the fields and lines given change it (lines by their
 * linebehavior: ADD, UPDATE or DELETE, or the first credit and debit lines by the First* inputs),
 * and it is sent as a JournalEntryMod.
 */
public class UpdateJournalEntry extends JournalEntryRequest implements Searchable {
	@Override
	public void execute(RequestContext3 ctx) throws QbException3 {
		TransactionWrapper wrapper = new TransactionWrapper();
		try {
			applyConnectionOptions(ctx, wrapper);

			String id = ctx.getInput("id");
			if (StringUtils2.isNullOrEmpty(id)) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] {"JournalEntry"});
			}

			// the journal entry is read whole (with its lines and its EditSequence)
			wrapper.get(id);

			// the elements asked for are those of the JournalEntryMod reply
			if (!StringUtils2.isNullOrEmpty(ctx.getInput("includeretelements"))) {
				wrapper.config("IncludeRetElements=" + ctx.getInput("includeretelements"));
			}

			buildHeaderFields(ctx, wrapper);
			buildLineItems(ctx, wrapper);
			logRequest(ctx, wrapper);
			if (StringUtils2.isNullOrEmpty(ctx.getInput("writetofile"))) {
				// sends the changes as a JournalEntryMod
				wrapper.update();
				buildCustomFields(ctx, wrapper);
				handleOutput(ctx, wrapper);
			} else {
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
		sb.append("<rsb:info             desc='Updates a Journal Entry in QuickBooks.'>");
		sb.append(connectionParams);
		sb.append(writeToFileParam);
		sb.append("<input name=id            desc='The journal entry ID. The journal entry must exist in QuickBooks.' required=true/>");
		sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
		sb.append(getInputSpec());
		sb.append(customFieldInputParams);
		sb.append(OUTPUT_SPEC);
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	protected int getRequestMode() {
		return 1;
	}
}
