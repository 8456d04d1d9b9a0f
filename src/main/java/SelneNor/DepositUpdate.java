/*
 * Updates an existing Deposit from request parameters. execute requires a qbxml version of at
 * least 7.0 and a non-empty id, passes an optional includeretelements value as config, sets the id
 * and transaction fields, and logs the request. It then calls update, and only afterwards reads
 * custom fields and writes the output. getDescription returns rsb:info markup listing the accepted
 * inputs and the produced outputs, and getRequestMode returns a fixed mode of 1.
 */
package SelneNor;

/**
 * This class updates a Deposit in QuickBooks.
 */
public class DepositUpdate extends DepositRequestHandler implements Searchable {
	/**
	 * The main entry point of this class.
	 */
	@Override
	public void execute(RequestContext3 request) throws QbException3 {
		// The record is filled before update and read after it, so setting fields after update or
		// reading output before it would miss the change.
		DepositRecord qb = new DepositRecord();
		
		// Check the minimum version.
		checkMinQbxmlVersion(request.getParam("qbxmlversion"), 7.0);

		// Populate the response header.
		applyConnectionOptions(request, qb);

		// Get the ID.
		String id = request.getParam("id");
		// A missing or empty id is rejected with code 500 before anything is sent.
		if (id == null || id.equals(""))
			throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] {"Deposit"});

		if (!StringUtils2.isNullOrEmpty(request.getParam("includeretelements"))) {
			// Passed through as the config string "IncludeRetElements=value".
			qb.config("IncludeRetElements=" + request.getParam("includeretelements"));
		}
		
		// Set the ID.
		qb.setId(id);
		
		// Populate the transaction fields.
		populateTransaction(request, qb);

		// Logging comes before update, so the request is logged even when the update fails.
		logRequest(request, qb);

		// Finish the request.
		qb.update();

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
		// Builds the rsb:info markup; the outputs ending in # are the item-level values that go
		// with itemcount.
		StringBuffer sb = new StringBuffer();

		sb.append(
				"<rsb:info " +
				"                  " + 
				"desc='Updates a Deposit in QuickBooks.'" +
				">");
		// Shared prefix and suffix markup from inherited members.
		sb.append(infoPrefix + infoSuffix);
		// The default of 7.0 matches the minimum version checked in execute.
		sb.append(
				"<input name=qbxmlversion    " +
				"desc='The version of QBXML used.  It is recommended that " +
				"you set the QBXMLVersion property to correspond to the " + 
				"version of QuickBooks you are interacting with. " +
				"The default value is 7.0.' " +
				" def='7.0' />");


		// Marked required to match the id check in execute.
		sb.append(
				"<input name=id              " +
				"desc='The Deposit ID. The Deposit must exist in QuickBooks.' required=true/>");


		sb.append(
				"<input name=deleteabsentlines     " +
				"desc='A comma separated list of line item or other 1-n collections that individual " +
				"line items should be deleted from if they are absent in the update. Valid entries include: DepositLineItems.' />");


		sb.append(
				"<input name='outputitem'         " +
				"desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' " +
				"default='transaction' " +
				"values='transaction,lineitem'/>");
		// Transaction, item and custom field inputs and the common OUTPUT_FIELDS come from
		// inherited members, so only deposit-specific entries are written here.
		sb.append(inputFields());
		sb.append(inputItemFields());
		sb.append(customFieldInputParams);
		sb.append(OUTPUT_FIELDS);


		sb.append(
				"<output name=itemcount                     " +
				"desc='The count of line items.'/>");
		sb.append(
				"<output name=itemaccount#                  " +
				"desc='A reference to the account funds are being deposited to.'/>");
		sb.append(
				"<output name=itemaccountid#                " +
				"desc='A reference to the account funds are being deposited to.'/>");
		sb.append(
				"<output name=itemamount#                   " +
				"desc='The total amount of this deposit line item. This should be a positive number.'/>");
		sb.append(
				"<output name=itemchecknumber#              " +
				"desc='The check number for this deposit line item.'/>");
		sb.append(
				"<output name=itemclass#                    " +
				"desc='Specifies the class of the deposit line item.'/>");
		sb.append(
				"<output name=itemclassid#                  " +
				"desc='Specifies the class of the deposit line item.'/>");
		sb.append(
				"<output name=itementityname#               " +
				"desc='An entity name for this deposit line item.'/>");
		sb.append(
				"<output name=itementityid#                 " +
				"desc='An entity name for this deposit line item.'/>");
		sb.append(
				"<output name=itemmemo#                     " +
				"desc='A memo for this deposit line.'/>");
		sb.append(
				"<output name=itempaymentid#                " +
				"desc='The PaymentTxnId for this deposit line item.'/>");
		sb.append(
				"<output name=itempaymentlineid#            " +
				"desc='The PaymentTxnLineId for this deposit line item.'/>");
		sb.append(
				"<output name=itempaymentmethod#            " +
				"desc='The payment method (funding source) for this deposit line item. For example: \"cash\", \"check\", or \"Master Card\".'/>");
		sb.append(
				"<output name=itempaymentmethodid#          " +
				"desc='The payment method (funding source) for this deposit line item.'/>");
		sb.append(
				"<output name=itemlineid#                   " +
				"desc='The line id of the item. This lineId can be used to update this item.'/>");
		sb.append(
				"<output name=itemrefid#                    " +
				"desc='Identification number of the transaction associated with this deposit line.'/>");
		sb.append(
				"<output name=itemtxntype#                  " +
				"desc='Type of a linked transaction.'/>");

		// Closes the rsb:info element opened at the start.
		sb.append("</rsb:info>");
		return sb.toString();
	}
	
	@Override
	protected int getRequestMode() {
		// Fixed request mode read by the inherited request handling.
		return 1;
	}

}
