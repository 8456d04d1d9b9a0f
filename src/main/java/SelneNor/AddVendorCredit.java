package SelneNor;

/** Adds a VendorCredit to QuickBooks (the add mode of VendorCreditRequestAdapter). */
public class AddVendorCredit extends VendorCreditRequestAdapter implements Searchable {

	@Override
	public void execute(RequestContext3 ic) throws QbException3 {
		QbConnection m = new QbConnection();
		applyConnectionOptions(ic, m);
		addRequestFields(ic, m);
		logRequest(ic, m);
		m.add(); // add
		addCustomFields(ic, m);
		extractRows(ic, m);
	}

	@Override
	public String getDescription() {
		StringBuffer buff = new StringBuffer();
		buff.append("<rsb:info                   desc='Adds a VendorCredit in QuickBooks.'>")
			.append(connectionParams)
			.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>")
			.append(buildHeaderInputs())
			.append(customFieldInputParams)
			.append(buildExpenseInputs())
			.append(buildItemInputs())
			.append(OUTPUT_TXN_FIELDS)
			.append(OUTPUT_EXPENSE_FIELDS)
			.append(OUTPUT_ITEM_FIELDS)
			.append(OUTPUT_LINKED_TXN_FIELDS)
			.append("</rsb:info>");
		return buff.toString();
	}

	@Override
	protected int getRequestMode() {
		return 0;
	}
}
