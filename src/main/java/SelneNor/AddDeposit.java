package SelneNor;

/**
 * This class adds a Deposit to QuickBooks (the add mode of DepositRequestHandler).
 */
public class AddDeposit extends DepositRequestHandler implements Searchable {
	/**
	 * The main entry point of this class.
	 */
	@Override
	public void execute(RequestContext3 request) throws QbException3 {
		DepositRecord qb = new DepositRecord();

		// Check the minimum version.
		checkMinQbxmlVersion(request.getParam("qbxmlversion"), 7.0);

		// Populate the response header.
		applyConnectionOptions(request, qb);

		if (!StringUtils2.isNullOrEmpty(request.getParam("includeretelements"))) {
			qb.config("IncludeRetElements=" + request.getParam("includeretelements"));
		}

		// Populate the transaction fields.
		populateTransaction(request, qb);

		logRequest(request, qb);

		// Finish the request.
		qb.add();

		// Get the custom fields.
		readCustomFields(request, qb);

		// Run the request.
		writeOutput(request, qb);
	}

	/**
	 * Returns the the HTML description of this object.
	 * 
	 * @return The HTML description as a string.
	 */
	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();

		sb.append(
				"<rsb:info " +
				"                  " + 
				"desc='Adds a Deposit in QuickBooks.'" +
				">");
		sb.append(infoPrefix + infoSuffix);
		sb.append(
				"<input name=qbxmlversion    " +
				"desc='The version of QBXML used.  It is recommended that " +
				"you set the QBXMLVersion property to correspond to the " + 
				"version of QuickBooks you are interacting with. " +
				"The default value is 7.0.' " +
				" def='7.0' />");


		sb.append(
				"<input name='outputitem'         " +
				"desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' " +
				"default='transaction' " +
				"values='transaction,lineitem'/>");
		sb.append(inputFields());
		sb.append(inputItemFields());
		sb.append(customFieldInputParams);
		sb.append(OUTPUT_FIELDS);
		sb.append(OUTPUT_ITEM_FIELDS);

		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	protected int getRequestMode() {
		return 0;
	}

}
