/*
 * Builds QuickBooks invoice requests from named request inputs and turns the invoice that comes
 * back into output rows, with behavior split by getRequestMode(): 0 builds a fresh add request,
 * and 1 edits the lines of an already loaded invoice in place. applyInvoiceFields copies the
 * header inputs, buildLineItems creates, changes or removes line items, and addCustomFields
 * attaches document and line custom fields, all writing into one InvoiceMessage. writeResponse and
 * writeResponseRows read that same message back and emit either one row per invoice, or one row
 * per line item or linked transaction with the header fields repeated on each row. logRequest and
 * logResponse copy the request and response aggregates to an event log only when a logfile input
 * is given.
 */
package SelneNor;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Encapsulates the specific details involved in building QuickBooks Invoice requests.
 */
public class InvoiceRequestHandler extends QuickBooksRequestBuilder {

	/**
	 * Descriptor string of every output this handler can produce, built once when the class is
	 * loaded. Names ending in # are indexed, so one value is kept per line item or linked
	 * transaction. The billing and shipping address outputs and the line and document custom field
	 * outputs are spliced in from base-class helpers and fields. The writer methods below set
	 * outputs under these same names, apart from a few extra ones such as transactioncount and
	 * itemcustomfields#.
	 */
	public static String OUTPUT_FIELDS =
					"<output name=referencenumber            desc='The transaction reference number.'/>" +
					"<output name=id                       desc='The unique identifier for the invoice.'/>" +
					"<output name=customername             desc='The name of the customer on the invoice.'/>" +
					"<output name=customerid               desc='The id of the customer on the invoice.'/>" +
					"<output name=account                  desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
					"<output name=accountid                desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
					"<output name=includelinkedtxns        desc='Indicates whether to include linked transactions in the response.' />" +
					"<output name=linktotxnid              desc='The LinkToTxnId property allows you to link to an entire transaction, pulling in all of its line items.'/>"+
					"<output name=date                     desc='The date of the transaction.'/>"+
					"<output name=shipmethod                  desc='The shipping method associated with the invoice.'/>" +
					"<output name=shipmethodid                desc='The shipping method associated with the invoice.'/>" +
					"<output name=shipdate                 desc='The shipping date associated with the invoice.'/>" +
					"<output name=memo                     desc='A memo regarding this transaction.'/>" +
					"<output name=amount                  desc='The total amount for this invoice.'/>"+
					"<output name=fob                      desc='Freight on board.'/>" +
					"<output name=message                  desc='A message to the customer to appear in the invoice.'/>" +
					"<output name=messageid                desc='A message to the customer to appear in the invoice.'/>" +
					"<output name=salesrep                 desc='A reference to (initials of) sales rep.'/>"+
					"<output name=salesrepid               desc='A reference to (initials of) sales rep.'/>"+
					"<output name=class                    desc='A reference to the class of transaction.'/>"+
					"<output name=classid                  desc='A reference to the class of transaction.'/>" +
															outputAddressFields("billing", "Invoice", "billing ") +
															outputAddressFields("shipping", "Invoice", "shipping ") +
					"<output name=subtotal                 desc='The gross subtotal of the invoice. This does not include tax/amount already paid.'/>" +
					"<output name=tax                      desc='The total sales tax applied to this transaction.'/>" +
					"<output name=taxitem                 desc='The agency or group sales tax is paid to.'/>"+
					"<output name=taxitemid               desc='The agency or group sales tax is paid to.'/>"+
					"<output name=taxpercent               desc='The percentage charged for sales tax.'/>"+
					"<output name=itemcount                desc='The count of line items.'/>"+
					"<output name=itemid#                  desc='The item identifier.'/>"+
					"<output name=itemname#                desc='The item name.'/>"+
					"<output name=itemlineid#              desc='The line id of the item. This lineId can be used to update this item.'/>"+
					"<output name=itemunitofmeasure#       desc='Unit of measure describing the Quantity.'/>" +
					"<output name=itemclass#               desc='Reference to the class of the item.'/>" +
					"<output name=itemclassid#             desc='Reference to the class of the item.'/>" +
					"<output name=itemlinktotxnid#         desc='A link to an existing SalesOrder transaction.'/>" +
					"<output name=itemlinktotxnlineid#     desc='A link to a specific line of an existing SalesOrder transaction.'/>" +
					"<output name=itemoverrideaccount#     desc='An account which will override the default account for the line item.'/>" +
					"<output name=itemservicedate#         desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
					"<output name=itemratepercent#         desc='A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" +
					"<output name=itemgroup#               desc='Item group name. Reference to a group of line items this item is part of.'/>" +
					"<output name=itemgroupid#             desc='Item group id. Reference to a group of line items this item is part of.'/>" +
					"<output name=itemdescription#         desc='A description of the item.'/>" +
					"<output name=itemquantity#            desc='The quantity of the Item or ItemGroup specified in this line.'/>" +
					"<output name=itemrate#                desc='The unit rate charged for this item.'/>" +
					"<output name=itemtaxcode#             desc='Sales tax information for this item (taxable or non-taxable).'/>" +
					"<output name=itemtaxcodeid#           desc='Sales tax information for this item (taxable or non-taxable).'/>" +
					"<output name=itemamount#              desc='Total amount for this item.'/>" +
					"<output name=itemother1#              desc='The Other1 field of this lineitem. QBXMLVersion must be set to 6.0 or higher.'/>" +
					"<output name=itemother2#              desc='The Other2 field of this lineitem. QBXMLVersion must be set to 6.0 or higher.'/>" +
					"<output name=iteminventorysiteid#     desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
					"<output name=iteminventorysitename#   desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +
					"<output name=itemserialnumber#        desc='The serial number of this item. This needs QBXML version at least 11.0.'/>" +
					"<output name=itemlotnumber#           desc='The lot number of this item. This needs QBXML version at least 11.0.'/>" +
					itemCustomFieldOutputParams +
					"<output name=transactionid#                   desc='The ID of the linked transaction.'/>"+
					"<output name=transactiontype#                 desc='The type of the linked transaction.'/>"+
					"<output name=transactionreferencenumber#            desc='The reference number of the linked transaction.'/>"+
					"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>"+
					"<output name=transactionamount#               desc='The amount of the linked transaction.'/>"+
					"<output name=transactiondate#                 desc='The date of the linked transaction.'/>"+
					"<output name=txnnumber                desc='The transaction number.'/>"+
					"<output name=template                 desc='The template used by this transaction.'/>"+
					"<output name=templateid               desc='The template used by this transaction.'/>"+
					"<output name=istaxincluded            desc='Determines if tax is included in the transaction amount.'/>"+
					"<output name=suggesteddiscountamount  desc='A suggested discount amount for the Invoice.'/>"+
					"<output name=suggesteddiscountdate    desc='A suggested discount date for the Invoice.'/>"+
					"<output name=exchangerate             desc='Currency exchange rate for this invoice.'/>" +
					"<output name=balanceinhomecurrency    desc='Balance remaining in units of the home currency.'/>" +
					"<output name=currencyname             desc='Name of the currency code used for this invoice.'/>" +
					"<output name=currencyid               desc='Id of the currency code used for this invoice.'/>"+
					"<output name=ponumber                 desc='The purchase order number.'/>"+
					"<output name=duedate                  desc='The date when payment is due.'/>"+
					"<output name=terms                    desc='The payment terms.'/>"+
					"<output name=appliedamount            desc='The total amount of applied credits and payments.'/>"+
					"<output name=balance                  desc='The unpaid amount for this sale.'/>"+
					"<output name=customertaxcode          desc='The tax code specific to this customer.'/>"+
					"<output name=customertaxcodeid        desc='The tax code specific to this customer.'/>"+
					"<output name=istobeprinted            desc='Whether this invoice is to be printed.'/>"+
					"<output name=istobeemailed            desc='Whether this invoice is to be emailed.'/>"+
					"<output name=ispaid                   desc='Whether this invoice has been paid in full.'/>"+
					"<output name=ispending                desc='The transaction status (whether this transaction has been completed or it is still pending).'/>"+
					"<output name=isfinancecharge          desc='Whether this invoice includes a finance charge.'/>"+
					"<output name=timecreated              desc='The time the invoice was created.'/>"+
					"<output name=timemodified             desc='The time the invoice was modified.'/>"+
					"<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>"+
					"<output name=other\t\t                 desc='Other data associated with the invoice. QBXMLVersion must be set to 6.0 or higher.'/>"+
					customFieldOutputParams;



	/** Parts of the operations' descriptions: a line break, and the write-to-file and custom field inputs. */
	public static String newline = "\r\n";
	/**
	 * Static initializers of the base class run before this one, so writeToFileParam and
	 * customFieldInputParams already hold their values when this concatenation is evaluated.
	 */
	public static String optionInputs = writeToFileParam + customFieldInputParams;

	/**
	 * Rebuilt on every call rather than held in a static field, because the item_behavior# and
	 * itemlineid# inputs are listed only when getRequestMode() is 1, which makes the update
	 * descriptor a superset of the add descriptor. Address inputs come from inputAddressFields, in
	 * the same billing-then-shipping order the output descriptor uses.
	 */
	protected String inputFields() {
		return
           		"<input name=ponumber             desc='The purchase order number.'/>" +
				"<input name=terms                     desc='The terms of payment, predefined within QuickBooks (Terms List).'/>"+
				"<input name=duedate                   desc='The date when payment is due (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"+
				"<input name=account                   desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
				"<input name=accountid                 desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
				"<input name=ispending                 desc='The transaction status (whether this transaction has been completed or it is still pending). True or False.'/>" +
				"<input name=isfinancecharge           desc='Indicates whether a finance-charge item has been added to this invoice.' values='NotSet,IsFinanceCharge,NotFinanceCharge' />"+
				"<input name=istobeemailed             desc='Whether this invoice is to be emailed.'/>" +
				"<input name=includelinkedtxns         desc='Indicates whether to include linked transactions in the response.' />" +
				"<input name=istobeprinted             desc='Whether this invoice is to be printed.'/>" +
				"<input name=linktotxnid#              desc='The LinkToTxnId property allows you to link to an entire transaction, pulling in all of its line items.'/>"+
				"<input name=taxitem                   desc='The agency or group sales tax is paid to.'/>"+
				"<input name=taxitemid                 desc='The agency or group sales tax is paid to.'/>"+
				"<input name=customertaxcode           desc='The tax code specific to this customer.'/>"+
				"<input name=customertaxcodeid         desc='The tax code specific to this customer.'/>"+
				"<input name=istaxincluded             desc='Determines if tax is included in the transaction amount.'/>"+
				"<input name=template                  desc='A reference to a template specifying how to print the transaction.'/>"+
				"<input name=templateid                desc='A reference to a template specifying how to print the transaction.'/>"+
				"<input name=exchangerate              desc='Currency exchange rate for this invoice.'/>" +
				"<input name=balanceinhomecurrency     desc='Balance remaining in units of the home currency.'/>" +
				"<input name=currencyname              desc='Name of the currency code used for this invoice.'/>" +
				"<input name=currencyid                desc='Id of the currency code used for this invoice.'/>"+
				"<input name=fob                       desc='Freight on board.'/>" +
				"<input name=date                      desc='The transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
				"<input name=shipmethod                   desc='The shipping method associated with the invoice. This must exist in QuickBooks (in Ship Via List).'/>" +
				"<input name=shipmethodid                 desc='The shipping method associated with the invoice. This must exist in QuickBooks (in Ship Via List).'/>" +
				"<input name=shipdate                  desc='The shipping date associated with the invoice. (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
				inputAddressFields("billing", "Invoice", "billing ") +
				inputAddressFields("shipping", "Invoice", "shipping ") +
				"<input name=memo                      desc='A memo regarding this transaction.'/>" +
				"<input name=template                  desc='The template of the invoice.' />"+
				"<input name=templateid                desc='The template of the invoice.' />"+
				"<input name=message                   desc='A message to customer to appear in the invoice. This must exist in QuickBooks (in Customer Message list).'/>" +
				"<input name=messageid                 desc='A message to customer to appear in the invoice. This must exist in QuickBooks (in Customer Message list).'/>" +
				"<input name=salesrep                  desc='A reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>"+
				"<input name=salesrepid                desc='A reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>"+
				"<input name=class                     desc='A reference to the class of transaction.'/>"+
				"<input name=classid                   desc='A reference to the class of transaction.'/>"+
				"<input name=other\t\t \t\t\t           desc='Other data associated with the invoice. QBXMLVersion must be set to 6.0 or higher.'/>"+
				((getRequestMode() == 1) ? ("<input name=item_behavior#  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>") : "") +
				((getRequestMode() == 1) ? ("<input name=itemlineid#              desc='The line id of the item. This lineId can be used to update this item.'/>") : "") +
				"<input name=itemunitofmeasure#       desc='Unit of measure describing the Quantity. QBXMLVersion must be set to 7.0 or higher.'/>" +
				"<input name=itemclass#               desc='Reference to the class of the item.'/>" +
				"<input name=itemclassid#             desc='Reference to the class of the item.'/>" +
				"<input name=itemlinktotxnid#         desc='A link to an existing SalesOrder transaction. QBXMLVersion must be set to 6.0 or higher.'/>" +
				"<input name=itemlinktotxnlineid#     desc='A link to a specific line of an existing SalesOrder transaction. QBXMLVersion must be set to 6.0 or higher.'/>" +
				"<input name=itemoverrideaccount#     desc='An account which will override the default account for the line item.'/>" +
				"<input name=itemoverrideaccountid#   desc='An account which will override the default account for the line item.'/>" +
				"<input name=itemservicedate#         desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
				"<input name=itemratepercent#         desc='A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" +
				"<input name=itemname#                desc='The item name. Item must exist in QuickBooks (in Item list).'/>" +
				"<input name=itemid#                  desc='The item id. Item must exist in QuickBooks (in Item list).'/>" +
				"<input name=itemgroup#               desc='The item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" +
				"<input name=itemgroupid#             desc='The item group id. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" +
				"<input name=itemdescription#         desc='A description of the item.'/>" +
				"<input name=itemrate#                desc='The unit rate charged for this item. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
				"<input name=itemamount#              desc='The total amount for the item. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
				"<input name=iteminventorysiteid#     desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
				"<input name=iteminventorysitename#   desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +
				"<input name=itemserialnumber#        desc='The serial number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
				"<input name=itemlotnumber#           desc='The lot number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
				"<input name=itemtaxcode#             desc='The item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>" +
				"<input name=itemtaxcodeid#           desc='The item tax code id.'/>" +
				"<input name=itempricelevel#          desc='The item price level name. This must exist in QuickBooks (Price Level list).'/>"+
				"<input name=itemquantity#            desc='The quantity of the Item or ItemGroup specified in this line.'/>" +
				"<input name=itemother1#              desc='The Other1 field of this lineitem. QBXMLVersion must be set to 6.0 or higher.'/>" +
				"<input name=itemother2#              desc='The Other2 field of this lineitem. QBXMLVersion must be set to 6.0 or higher.'/>"+
				"<input name=customFieldMode          desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>";
	}

	/**
	 * Copies header-level inputs onto the invoice. Inputs checked with != null are applied even
	 * when they hold an empty string, while those checked with StringUtils2.isEmpty are skipped
	 * when blank. An input left absent never touches the invoice, so during an update the value
	 * already on the invoice is kept. Values the message has no setter for are passed as
	 * "Key=value" strings through invoice.config.
	 */
	protected void applyInvoiceFields(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		if (ctx.getInput("referencenumber") != null)
			invoice.setRefNumber(ctx.getInput("referencenumber"));

		// NumberParser.toBoolean converts the text. The blank check keeps an empty input from
		// being turned into an explicit false.
		if (!StringUtils2.isEmpty(ctx.getInput("ispending")))
			invoice.setPending(NumberParser.toBoolean(ctx.getInput("ispending")));

		// All three dates pass through toQbDate before they are stored, so the invoice receives
		// the converted form rather than the raw text.
		if (ctx.getInput("date") != null)
			invoice.setTxnDate(toQbDate(ctx.getInput("date")));

		if (ctx.getInput("shipdate") != null)
			invoice.setShipDate(toQbDate(ctx.getInput("shipdate")));

		if (ctx.getInput("duedate") != null)
			invoice.setDueDate(toQbDate(ctx.getInput("duedate")));

		if (ctx.getInput("shipmethod") != null)
			invoice.setShipMethodName(ctx.getInput("shipmethod"));

		if (ctx.getInput("shipmethodid") != null)
			invoice.setShipMethodId(ctx.getInput("shipmethodid"));

		if (ctx.getInput("terms") != null)
			invoice.setTermsName(ctx.getInput("terms"));

		if (ctx.getInput("termsid") != null)
			invoice.setTermsId(ctx.getInput("termsid"));

		if (ctx.getInput("memo") != null)
			invoice.setMemo(ctx.getInput("memo"));

		if (ctx.getInput("ponumber") != null)
			invoice.setPoNumber(ctx.getInput("ponumber"));

		// The value is appended as is after "FOB=", with no parsing. The header writer reads it
		// back with config("FOB").
		if (ctx.getInput("fob") != null)
			invoice.config("FOB=" + ctx.getInput("fob"));

		if (ctx.getInput("message") != null)
			invoice.setCustomerMessageName(ctx.getInput("message"));

		if (ctx.getInput("messageid") != null)
			invoice.setCustomerMessageId(ctx.getInput("messageid"));

		if (ctx.getInput("salesrep") != null)
			invoice.setSalesRepName(ctx.getInput("salesrep"));

		if (ctx.getInput("salesrepid") != null)
			invoice.setSalesRepId(ctx.getInput("salesrepid"));

		// Class and customer tax code use the same config route. Their name and id keys are
		// separate, so giving both sends both.
		if(ctx.getInput("class") != null){
			invoice.config("ClassName=" + ctx.getInput("class"));
		}
		if(ctx.getInput("classid") != null){
			invoice.config("ClassId=" + ctx.getInput("classid"));
		}

		if(ctx.getInput("taxitem") != null){
			invoice.setItemSalesTaxName(ctx.getInput("taxitem"));
		}
		if(ctx.getInput("taxitemid") != null){
			invoice.setItemSalesTaxId(ctx.getInput("taxitemid"));
		}
		if (ctx.getInput("customertaxcode") != null)
			invoice.config("CustomerSalesTaxName=" + ctx.getInput("customertaxcode"));
		if (ctx.getInput("customertaxcodeid") != null)
			invoice.config("CustomerSalesTaxId=" + ctx.getInput("customertaxcodeid"));
		// Indexed link ids are written slot by slot. The count must be set first so that each
		// index picked with LinkToTxnIdIndex already exists. With linktotxnid inputs at indices 0
		// and 1, the sequence is LinkToTxnIdCount=2, then LinkToTxnIdIndex=0 with the first id,
		// then LinkToTxnIdIndex=1 with the second.
		int linktotxnidcount = ctx.getInputCount("linktotxnid");
		if (linktotxnidcount > 0) {
			invoice.config("LinkToTxnIdCount=" + linktotxnidcount);
			for (int i = 0; i < linktotxnidcount; i++) {
				invoice.config("LinkToTxnIdIndex=" + i);
				invoice.setLinkToTxnId(ctx.getIndexedInput("linktotxnid", i));
			}
		}

		// setcreditAggregate is not among the declared inputs; whatever text it holds is passed
		// straight to the SetCreditAggregate config key.
		if (ctx.getInput("setcreditAggregate") != null){
			invoice.config("SetCreditAggregate=" + ctx.getInput("setcreditAggregate"));
		}

		if (ctx.getInput("account") != null)
			invoice.setARAccountName(ctx.getInput("account"));

		if (ctx.getInput("accountid") != null)
			invoice.setARAccountId(ctx.getInput("accountid"));

		// includelinkedtxns and istobeprinted go through typed setters after
		// NumberParser.toBoolean.
		if (!StringUtils2.isEmpty(ctx.getInput("includelinkedtxns")))
			invoice.setIncludeLinkedTxns(NumberParser.toBoolean(ctx.getInput("includelinkedtxns")));
		// istobeemailed has no setter, so it is parsed with StringUtils2.parseBoolean (default
		// false) and stored as text through config. writeHeaderFields parses the stored text back
		// the same way.
		if (!StringUtils2.isEmpty(ctx.getInput("istobeemailed")))
			invoice.config("IsToBeEmailed=" + StringUtils2.parseBoolean(ctx.getInput("istobeemailed"), false));
		if (!StringUtils2.isEmpty(ctx.getInput("istobeprinted")))
			invoice.setIsToBePrinted(NumberParser.toBoolean(ctx.getInput("istobeprinted")));
		// Template name and id are applied only when isValueSet accepts them, a different test
		// from the null checks used above.
		if(isValueSet(ctx.getInput("template")))
			invoice.setTemplateName(ctx.getInput("template"));
		if(isValueSet(ctx.getInput("templateid")))
			invoice.setTemplateId(ctx.getInput("templateid"));
		// These currency and tax values reach config unparsed, so their format is whatever the
		// caller sent.
		if(!StringUtils2.isEmpty(ctx.getInput("istaxincluded")))
			invoice.config("IsTaxIncluded=" + ctx.getInput("istaxincluded"));
		if(!StringUtils2.isEmpty(ctx.getInput("exchangerate")))
			invoice.config("ExchangeRate=" + ctx.getInput("exchangerate"));
		if(!StringUtils2.isEmpty(ctx.getInput("balanceinhomecurrency")))
			invoice.config("BalanceInHomeCurrency=" + ctx.getInput("balanceinhomecurrency"));
		if(!StringUtils2.isEmpty(ctx.getInput("currencyname")))
			invoice.config("CurrencyName=" + ctx.getInput("currencyname"));
		if(!StringUtils2.isEmpty(ctx.getInput("currencyid")))
			invoice.config("CurrencyId=" + ctx.getInput("currencyid"));
		if(!StringUtils2.isEmpty(ctx.getInput("other")))
			invoice.config("Other=" + ctx.getInput("other"));
		// Maps the three accepted words to codes 0, 1 and 2, which writeHeaderFields turns back
		// into the same words. Matching is case-sensitive: "notset" or any other text matches none
		// of the branches and leaves the invoice's current setting unchanged.
		if (ctx.getInput("isfinancecharge") != null) {
			String str = ctx.getInput("isfinancecharge");
			if( str.equals("NotSet") )
				invoice.setIsFinanceCharge(0);
			else if( str.equals("IsFinanceCharge") ) 
				invoice.setIsFinanceCharge(1);
			else if( str.equals("NotFinanceCharge") )
				invoice.setIsFinanceCharge(2);
		}
	}

	/**
	 * Rebuilds the invoice's line items from the indexed item inputs. In add mode (0) it clears
	 * existing lines, appends one line per input index, and splices any line custom field XML into
	 * that line. In update mode (1) each index carries an item_behavior (ADD, DELETE or UPDATE)
	 * that acts on a line found by its line id. Group lines are edited through ItemGroupLine
	 * wrappers and written back at the end. Lines missing from the input can be removed with
	 * deleteabsentlines, and the method refuses to leave the invoice with no lines.
	 */
	protected void buildLineItems(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		// Stays null in add mode; it is read only inside the update-mode block at the end.
		String[] oldLineIds = null;
		// Holds one ItemGroupLine per existing group line in update mode. addOrUpdateItemLine
		// receives it, and after the main loop its contents are written back into the invoice's
		// aggregates.
		java.util.Vector newLines = new java.util.Vector();

		int numLineItems = 0;
		if (getRequestMode() == 1) { // update request
			// Snapshot of the line ids the invoice held before any input is applied.
			// deleteabsentlines compares against this snapshot, not against the lines as they
			// stand after edits.
			oldLineIds = new String[invoice.getLineItemCount()];
			for (int i = 0; i < invoice.getLineItemCount(); i++) {
				oldLineIds[i] = invoice.getItemLineId(i);

				// group line
				if(!StringUtils2.isEmpty(invoice.getItemGroupId(i))) {
					// Each existing group line is wrapped by loading its aggregate, with kind 3
					// and the invoice's qbXML version, so the group can be edited as a structure
					// rather than as raw XML.
					ItemGroupLine groupLine = new ItemGroupLine();
					groupLine.setKind(3);
					groupLine.setQbxmlVersion(invoice.getQbxmlVersion());
					groupLine.setAggregate(invoice.getItemAggregate(i));
					newLines.add(groupLine);
				}
			}

			// In update mode the number of input indices processed is the count of item_behavior
			// inputs, so indexed item values beyond that count are ignored.
			numLineItems = ctx.getInputCount("item_behavior");
		} else if (getRequestMode() == 0) {
			ParamMap input = ctx.getInputs();
			// In add mode the line count is the largest index count over every input whose name
			// starts with "item". For example, three itemname values and two itemrate values give
			// numLineItems = 3, and the third line simply gets no rate.
			String[] indexedNames = input.findNames("item*");

			for (int i = 0; i < indexedNames.length; i++) {
				if (input.getIndexCount(indexedNames[i]) > numLineItems)
					numLineItems = input.getIndexCount(indexedNames[i]);
			}

			// Clearing first keeps the add request to exactly the lines given in the inputs, and
			// it makes line index j equal the input index i in the loop below.
			invoice.clearLineItems();
		}

		java.util.Vector lineids = new java.util.Vector();
		// Comma-terminated list of every line id this update touched, for example "12-3,45-6,".
		// deleteabsentlines keeps any old line listed here.
		String lineCollector = "";

		for (int i = 0; i < numLineItems; i++) {
			String itemname = ctx.getIndexedInput("itemname", i);
			String itemid = ctx.getIndexedInput("itemid", i);
			String itemlineid = ctx.getIndexedInput("itemlineid", i);
			String itemunitofmeasure = ctx.getIndexedInput("itemunitofmeasure", i);
			String itemclass = ctx.getIndexedInput("itemclass", i);
			String itemclassid = ctx.getIndexedInput("itemclassid", i);
			String itemlinktotxnid = ctx.getIndexedInput("itemlinktotxnid", i);
			String itemlinktotxnlineid = ctx.getIndexedInput("itemlinktotxnlineid", i);
			String itemoverrideaccount = ctx.getIndexedInput("itemoverrideaccount", i);
			String itemoverrideaccountid = ctx.getIndexedInput("itemoverrideaccountid", i);
			String itemservicedate = ctx.getIndexedInput("itemservicedate", i);
			String itemratepercent = ctx.getIndexedInput("itemratepercent", i);
			String itempricelevel = ctx.getIndexedInput("itempricelevel", i);
			String itempricelevelid = ctx.getIndexedInput("itempricelevelid", i);
			String itemgroup = ctx.getIndexedInput("itemgroup", i);
			String itemgroupid = ctx.getIndexedInput("itemgroupid", i);
			String itemdescription = ctx.getIndexedInput("itemdescription", i);
			String itemquantity = ctx.getIndexedInput("itemquantity", i);

			String itemrate = ctx.getIndexedInput("itemrate", i);
			// A rate given as a percentage has its trailing % stripped before it is stored, so
			// "10%" is stored as "10".
			if (!StringUtils2.isEmpty(itemrate) && itemrate.endsWith("%"))
				itemrate = itemrate.substring(0, itemrate.length() - 1);

			String itemtaxcode = ctx.getIndexedInput("itemtaxcode", i);
			String itemtaxcodeid = ctx.getIndexedInput("itemtaxcodeid", i);
			String itemamount = ctx.getIndexedInput("itemamount", i);
			String itemother1 = ctx.getIndexedInput("itemother1", i);
			String itemother2 = ctx.getIndexedInput("itemother2", i);
			String iteminventorysiteid = ctx.getIndexedInput("iteminventorysiteid", i);
			String iteminventorysitename = ctx.getIndexedInput("iteminventorysitename", i);
			String itemserialnumber = ctx.getIndexedInput("itemserialnumber", i);
			String itemlotnumber = ctx.getIndexedInput("itemlotnumber", i);
			String item_behavior = ctx.getIndexedInput("item_behavior", i);

			if (!lineids.contains(itemlineid)) {
				lineids.add(itemlineid);
			}

			// j is the invoice line the current inputs are written to. In add mode it stays equal
			// to i, because one line is appended per index after the clear. In update mode it is
			// replaced by the index of the line that was found or appended.
			int j = i;

			if (getRequestMode() == 1) {
				// Every update-mode index must say what to do with its line; a blank behavior
				// stops the whole request.
				if (StringUtils2.isEmpty(item_behavior))
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});

				// group lines are handled by the group line updater when it takes them
				if (!StringUtils2.isEmpty(itemgroup) || !StringUtils2.isEmpty(itemgroupid) || !StringUtils2.isEmpty(itemlineid)) {
					if (addOrUpdateItemLine(newLines, 3, ctx, i))
						continue;
				}

				// The comparison is case-insensitive, and any behavior other than ADD, including
				// UPDATE and DELETE, must name an existing line id. That id is recorded in
				// lineCollector so deleteabsentlines will not remove it.
				if (!item_behavior.toUpperCase().equals("ADD")) {
					if (StringUtils2.isEmpty(itemlineid)) {
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});

					} else {
						lineCollector = lineCollector + itemlineid + ",";
					}

					// Linear search for the line with the given id; finishing the scan with j
					// equal to the line count means the id is unknown, which raises an error.
					j = 0;
					while (j < invoice.getLineItemCount()) {
						if (itemlineid.equals(invoice.getItemLineId(j))) {
							break;
						}

						j++;
					}

					if (j == invoice.getLineItemCount())
						throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{itemlineid});
				} else {
					// ADD lines get the id "-1", marking them as new. j is set to the count before
					// the append, so with 4 existing lines the new line has index 4 and the
					// invoice then has 5 lines.
					itemlineid = "-1";
					j = invoice.getLineItemCount();
					invoice.addLineItem();
				}

				// After a removal, later lines shift down one index. This does not matter here,
				// because each later index looks its line up by id again.
				if (item_behavior.toUpperCase().equals("DELETE")) {
					invoice.removeLineItem(j);
					continue;
				} else if (item_behavior.toUpperCase().equals("UPDATE")) {
					// keep the existing values for fields not given
					if (itemgroup == null) {
						itemgroup = invoice.getItemGroupName(j);
					}

					if (itemgroupid == null) {
						itemgroupid = invoice.getItemGroupId(j);
					}

					if (itemname == null) {
						itemname = invoice.getItemName(j);
					}

					if (itemid == null) {
						itemid = invoice.getItemId(j);
					}
				}

				// Writes the id back onto the line: "-1" for an ADD, or the same id for an update.
				invoice.setItemLineId(j, itemlineid);
			} else if (getRequestMode() == 0) {
				invoice.addLineItem();
			}
			
			// The kind of line is chosen by priority: a group name or id wins, then an item name
			// or id, and only a line with neither is treated as a link to another transaction. The
			// empty middle branch keeps an item line that also carries itemlinktotxnid from being
			// handled as a link line.
			boolean isGroup = false;
			boolean isLinkTxn = false;
			
			if (!StringUtils2.isEmpty(itemgroup) || !StringUtils2.isEmpty(itemgroupid)) {
				isGroup = true;
			}
			else if(!StringUtils2.isEmpty(itemname) || !StringUtils2.isEmpty(itemid)) {
				// plain item line
			}
			else if(!StringUtils2.isEmpty(itemlinktotxnid)) {
				isLinkTxn = true;
			}

			// Quantity and unit of measure are applied to every kind of line before the
			// kind-specific fields.
			if (!StringUtils2.isEmpty(itemquantity))
				invoice.setItemQuantity(j, itemquantity);

			if (isValueSet(itemunitofmeasure))
				invoice.setItemUnitOfMeasure(j, itemunitofmeasure);
			
			// Link fields are written only for add requests. In update mode a link-only line falls
			// through to the plain item branch, because isGroup is false.
			if(isLinkTxn && getRequestMode() == 0) {
				if(isValueSet(itemlinktotxnid))
					invoice.setItemLinkToTxnId(j, itemlinktotxnid);
				
				if(isValueSet(itemlinktotxnlineid))
					invoice.setItemLinkToTxnLineId(j, itemlinktotxnlineid);

				if (!StringUtils2.isEmpty(itemamount))
					invoice.setItemAmount(j, itemamount);

			}
			else {
				// A group line takes only its group name and id from the inputs; the per-item
				// fields are not applied to it.
				if (isGroup) {
					if (!StringUtils2.isEmpty(itemgroup))
						invoice.setItemGroupName(j, itemgroup);

					if (!StringUtils2.isEmpty(itemgroupid))
						invoice.setItemGroupId(j, itemgroupid);
				} else {
					if (!StringUtils2.isEmpty(itemname))
						invoice.setItemName(j, itemname);

					if (!StringUtils2.isEmpty(itemid))
						invoice.setItemId(j, itemid);

					if (isValueSet(itemdescription))
						invoice.setItemDescription(j, itemdescription);

					if(isValueSet(itemclass))
						invoice.setItemClassName(j, itemclass);

					if(isValueSet(itemclassid))
						invoice.setItemClassId(j, itemclassid);

					if(isValueSet(itemservicedate))
						invoice.setItemServiceDate(j, toQbDate(itemservicedate));

					if (isValueSet(itemoverrideaccount))
						invoice.setItemOverrideAccountName(j, itemoverrideaccount);

					if (isValueSet(itemoverrideaccountid))
						invoice.setItemOverrideAccountId(j, itemoverrideaccountid);
							
					// An explicit amount is skipped when itemratepercent is given, so a percentage
					// line never carries both an amount and a percentage.
					if (!StringUtils2.isEmpty(itemamount) && StringUtils2.isEmpty(itemratepercent))
						invoice.setItemAmount(j, itemamount);
					
					if (isValueSet(itemtaxcode))
						invoice.setItemTaxCodeName(j, itemtaxcode);

					if(isValueSet(itemtaxcodeid))
						invoice.setItemTaxCodeId(j, itemtaxcodeid);
					
					if(isValueSet(itemother1))
						invoice.setItemOther1(j, itemother1);

					if(isValueSet(itemother2))
						invoice.setItemOther2(j, itemother2);
					
					// These per-line values have no setters and go through config with the line
					// index in the key, for example "LineItems[2].InventorySiteId=S1".
					// writeLineItems reads them back with the same key form.
					if (isValueSet(iteminventorysiteid))
						invoice.config("LineItems[" + j + "].InventorySiteId=" + iteminventorysiteid);

					if (isValueSet(iteminventorysitename))
						invoice.config("LineItems[" + j + "].InventorySiteName=" + iteminventorysitename);

					if (isValueSet(itemserialnumber))
						invoice.config("LineItems[" + j + "].SerialNumber=" + itemserialnumber);

					if (isValueSet(itemlotnumber))
						invoice.config("LineItems[" + j + "].LotNumber=" + itemlotnumber);

					// Only one price source is written, chosen in this order: rate, then
					// ratepercent, then price level name, then price level id. With itemrate "5"
					// and itemratepercent "10", only the rate is set.
					if (!StringUtils2.isEmpty(itemrate))
						invoice.setItemRate(j, itemrate);
                    else if(!StringUtils2.isEmpty(itemratepercent))
                        invoice.setItemRatePercent(j, itemratepercent);
					else if(!StringUtils2.isEmpty(itempricelevel))
						invoice.setItemPriceLevelName(j, itempricelevel);
					else if(!StringUtils2.isEmpty(itempricelevelid))
						invoice.setItemPriceLevelId(j, itempricelevelid);
								
					// recompute the line amount from rate and quantity
					if(getRequestMode() == 1 &&
							item_behavior.toUpperCase().equals("UPDATE") && 
							StringUtils2.isEmpty(itemamount) && StringUtils2.isEmpty(itemratepercent)) {
						
						// On an UPDATE with no new amount or percentage, the amount is recomputed
						// from the rate and quantity now on the line, including values set just
						// above. dLinePercent is filled from the quantity, so rate 2.50 and
						// quantity 4 give 10.0, which is written through formatAmount. If either
						// parsed value is negative, nothing is written.
						double dLineAmount = 0;
						double dLinePercent = 0;
						
						dLineAmount = parseAmountOrDefault(invoice.getItemRate(j));
						dLinePercent = parseAmountOrDefault(invoice.getItemQuantity(j));
						
						if(dLineAmount >= 0 && dLinePercent >= 0)
							invoice.setItemAmount(j, formatAmount(dLineAmount * dLinePercent));
					}
				}
			}
			
			// Line custom fields are spliced into the line aggregate only for add requests; in
			// update mode addCustomFields handles them through addItemCustomFields.
			if(getRequestMode() == 0) {
				String lineCustomFields = buildCustomFieldXml(ctx, "ItemCustomFields", i);
				if(!StringUtils2.isEmpty(lineCustomFields))
				{
					String lineToken = "<InvoiceLineAdd>";
					String lineTokenEnd = "</InvoiceLineAdd>";
					if(isGroup){
						lineToken = "<InvoiceLineGroupAdd>";
						lineTokenEnd = "</InvoiceLineGroupAdd>";
					}
					
					// splice the custom field XML in before the closing tag of the line
					String line = invoice.getItemAggregate(j);
					// Strips the exact opening and closing tags by their lengths and wraps the
					// inner XML again with the custom fields placed last. For example,
					// "<InvoiceLineAdd><ItemRef>…</ItemRef></InvoiceLineAdd>" becomes
					// "<InvoiceLineAdd><ItemRef>…</ItemRef>" followed by the custom field XML and
					// "</InvoiceLineAdd>". This relies on the aggregate starting and ending with
					// exactly these tags.
					line = line.substring(lineToken.length(), line.length() - lineTokenEnd.length());
					line = lineToken + line + lineCustomFields + lineTokenEnd;
					invoice.setItemAggregate(j, line);
				}
			}
		}

		// Writes the group wrappers back into the invoice. A wrapper with a real line id replaces
		// the aggregate of the line with that id and is recorded in lineCollector; if no line has
		// that id, nothing is written. A wrapper with id "-1" is appended as a new line at the
		// end.
		if (getRequestMode() == 1) {
			for (int i = 0; i < newLines.size(); i++) {
				// Re-read on every pass, because appending a new group line in an earlier pass
				// grows the count; the next append index must be the current end.
				int oldsize = invoice.getLineItemCount();
				ItemGroupLine newgroupline = (ItemGroupLine) newLines.get(i);
				String lineID = newgroupline.getTxnLineId();
				int j = 0;

				if (!lineID.equals("-1")) {
					lineCollector = lineCollector + lineID + ",";

					while (j < oldsize) {
						if (lineID.equals(invoice.getItemLineId(j))) {
							invoice.setItemAggregate(j,
												newgroupline.getAggregate());

							break;
						}

						j++;
					}
				} else {
					invoice.addLineItem();
					invoice.setItemAggregate(oldsize,
										newgroupline.getAggregate());
				}
			}

			// Runs only when deleteabsentlines mentions invoicelineitems, in any case. Each line
			// id from the snapshot that is not in lineCollector is removed.
			if (getRequestMode() == 1 && !StringUtils2.isEmpty(ctx.getInput("deleteabsentlines"))) {
				if (ctx.getInput("deleteabsentlines").toLowerCase().contains("invoicelineitems")) {
					for (int i = 0; i < oldLineIds.length; i++) {
						String id = oldLineIds[i];

						// Both strings are wrapped in commas so only whole ids match. With
						// lineCollector "12-3,45-6," the id "2-3" is searched as ",2-3," in
						// ",12-3,45-6,", is not found, and that line is removed.
						if (("," + lineCollector).indexOf("," + id + ",") == -1) {
							for (int j = 0; j < invoice.getLineItemCount(); j++) {
								if (id.equals(invoice.getItemLineId(j))) {
									invoice.removeLineItem(j);
									break;
								}
							}
						}
					}
				}
			}

			// Checked after every edit and deletion, so an update that would empty the invoice
			// fails instead of being sent.
			if(invoice.getLineItemCount() == 0) {
				throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
			}			
		}
	}

	/**
	 * Attaches document-level custom fields from the indexed customfield_name and
	 * customfield_value inputs. Blank names are skipped, and a missing value is sent as "".
	 * IncludeRetElements is set on every call, even when there are no custom fields.
	 * applyCustomFields runs once before the new fields are added whenever any name inputs exist,
	 * and again after them if at least one name was used. Update requests also get line-level
	 * custom fields here, which add requests already received in buildLineItems.
	 */
	protected void addCustomFields(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		int customFieldCount = ctx.getInputCount("customfield_name");
		boolean foundCustomField = false;

		invoice.config("IncludeRetElements=" + "TxnID,EditSequence,DataExtRet");

		if (customFieldCount > 0) {
			invoice.applyCustomFields(invoice.getTxnId());
		}

		for (int i = 0; i < customFieldCount; i++) {
			String name = ctx.getIndexedInput("customfield_name", i);

			if (!StringUtils2.isEmpty(name)) {
				String value = ctx.getIndexedInput("customfield_value", i);

				invoice.addCustomField(name, (value != null) ? value : "");
				foundCustomField = true;
			}

		}

		if (foundCustomField)
			invoice.applyCustomFields(invoice.getTxnId());

		if(getRequestMode() == 1)
			addItemCustomFields(ctx, invoice);
	}

	/**
	 * Shorthand for a single full response: no next-page link and an empty element filter, which
	 * makes writeHeaderFields emit every header field.
	 */
	protected void writeResponse(RequestContext3 ctx, InvoiceMessage invoice, Locale nlsLocale) throws QbException3 {
		writeResponseRows(ctx, invoice, "", new java.util.Vector(), nlsLocale);
	}

	/**
	 * Logs the response, then picks the row shape from the outputitem input. "lineitem" emits one
	 * row per line and per group sub-item, "linkedtxn" emits one row per linked transaction, and
	 * any other value emits one row holding the header with every line and linked transaction set
	 * as indexed outputs. Any exception, including QbException3, leaves the method wrapped in
	 * WrappedOAuthException.
	 */
	protected void writeResponseRows(RequestContext3 ctx, InvoiceMessage invoice, String baseHref, java.util.Vector fieldElements, Locale nlsLocale) throws QbException3 {
		try {
			logResponse(ctx, invoice);

			String outputitem = ctx.getInput("outputitem");

			if (!StringUtils2.isEmpty(outputitem) && outputitem.equals("lineitem")) {
				writeLineItems(ctx, invoice, true, baseHref, fieldElements, nlsLocale);
			}
			else if (!StringUtils2.isEmpty(outputitem) && outputitem.equals("linkedtxn")) {
				writeLinkedTxns(ctx, invoice, true, baseHref, fieldElements, nlsLocale);
			}
			else {
				writeHeaderFields(ctx, invoice, fieldElements, nlsLocale);
				writeLinkedTxns(ctx, invoice, false, baseHref, fieldElements, nlsLocale);
				writeLineItems(ctx, invoice, false, baseHref, fieldElements, nlsLocale);
				ctx.setOutput("rows@next", baseHref);
				ctx.emitRow();
			}
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
	}

	/**
	 * Sets the header outputs. An empty fieldElements means all fields; otherwise only outputs
	 * whose QuickBooks element name is in the vector are set. linktotxnid, includelinkedtxns and
	 * the custom field outputs are always set, whatever the filter. Dates, times, the suggested
	 * discount date and other are set only when they are non-empty.
	 */
	private void writeHeaderFields(RequestContext3 ctx, InvoiceMessage invoice, java.util.Vector fieldElements, Locale nlsLocale) throws QbException3 {
		int numFieldElements = fieldElements.size();

		if (numFieldElements == 0 || fieldElements.contains("TxnID")) {
			ctx.setOutput("id", invoice.getTxnId());
		}

		if (numFieldElements == 0 || fieldElements.contains("RefNumber")) {
			ctx.setOutput("referencenumber", invoice.getRefNumber());
		}

		if (numFieldElements == 0 || fieldElements.contains("Memo")) {
			ctx.setOutput("memo", invoice.getMemo());
		}

		if (numFieldElements == 0 || fieldElements.contains("PONumber")) {
			ctx.setOutput("ponumber", invoice.getPoNumber());
		}

		if (numFieldElements == 0 || fieldElements.contains("IsPending")) {
			ctx.setOutput("ispending", "" + invoice.isPending());
		}

		if(numFieldElements == 0 || fieldElements.contains("IsPaid")) {
			ctx.setOutput("ispaid", "" + invoice.isPaid());
		}

		if(numFieldElements == 0 || fieldElements.contains("IsTaxIncluded")) {
			ctx.setOutput("istaxincluded", invoice.config("IsTaxIncluded"));
		}

		if(numFieldElements == 0 || fieldElements.contains("SuggestedDiscountAmount")) {
			ctx.setOutput("suggesteddiscountamount", invoice.config("SuggestedDiscountAmount"));
		}

		if(numFieldElements == 0 || fieldElements.contains("ExchangeRate")) {
			ctx.setOutput("exchangerate", invoice.config("ExchangeRate"));
		}

		if(numFieldElements == 0 || fieldElements.contains("BalanceRemainingInHomeCurrency")) {
			ctx.setOutput("balanceinhomecurrency", invoice.config("BalanceInHomeCurrency"));
		}

		if(numFieldElements == 0 || fieldElements.contains("BalanceRemaining")) {
			ctx.setOutput("balance", invoice.getBalanceRemaining());
		}

		if(numFieldElements == 0 || fieldElements.contains("SalesTaxPercentage")) {
			ctx.setOutput("taxpercent", invoice.config("SalesTaxPercentage"));
		}

		if(numFieldElements == 0 || fieldElements.contains("IsToBePrinted")) {
			ctx.setOutput("istobeprinted", "" + invoice.isToBePrinted());
		}

		if (numFieldElements == 0 || fieldElements.contains("AppliedAmount")) {
			ctx.setOutput("appliedamount", invoice.getAppliedAmount());
		}

		if(numFieldElements == 0 || fieldElements.contains("IsToBeEmailed")) {
			ctx.setOutput("istobeemailed", "" + StringUtils2.parseBoolean(invoice.config("IsToBeEmailed"), false));
		}

		if (numFieldElements == 0 || fieldElements.contains("EditSequence")) {
			ctx.setOutput("editsequence", invoice.config("EditSequence"));
		}

		if(numFieldElements == 0 || fieldElements.contains("TxnNumber")) {
			ctx.setOutput("txnnumber", invoice.config("TransactionNumber"));
		}

		if (numFieldElements == 0 || fieldElements.contains("BillAddress")) {
			addAddressFields(ctx, "billing", invoice.getBillAddress());
		}

		if(numFieldElements == 0 || fieldElements.contains("ShipAddress")) {
			addAddressFields(ctx, "shipping", invoice.getShipAddress());
		}

		if(numFieldElements == 0 || fieldElements.contains("FOB")) {
			ctx.setOutput("fob", invoice.config("FOB"));
		}

		ctx.setOutput("linktotxnid", invoice.getLinkToTxnId());
		ctx.setOutput("includelinkedtxns", "" + invoice.isIncludeLinkedTxns());

		if (numFieldElements == 0 || fieldElements.contains("CustomerRef")) {
			ctx.setOutput("customername", invoice.getCustomerName());
			ctx.setOutput("customerid", invoice.getCustomerId());
		}

		if (numFieldElements == 0 || fieldElements.contains("ShipMethodRef")) {
			ctx.setOutput("shipmethod", invoice.getShipMethodName());
			ctx.setOutput("shipmethodid", invoice.getShipMethodId());
		}

		if (numFieldElements == 0 || fieldElements.contains("TermsRef")) {
			ctx.setOutput("terms", invoice.getTermsName());
			ctx.setOutput("termsid", invoice.getTermsId());
		}

		if (numFieldElements == 0 || fieldElements.contains("SalesRepRef")) {
			ctx.setOutput("salesrep", invoice.getSalesRepName());
			ctx.setOutput("salesrepid", invoice.getSalesRepId());
		}

		if (numFieldElements == 0 || fieldElements.contains("ClassRef")) {
			ctx.setOutput("class", invoice.config("ClassName"));
			ctx.setOutput("classid", invoice.config("ClassId"));
		}

		if(numFieldElements == 0 || fieldElements.contains("ARAccountRef")) {
			ctx.setOutput("account", invoice.getARAccountName());
			ctx.setOutput("accountid", invoice.getARAccountId());
		}

		if(numFieldElements == 0 || fieldElements.contains("CurrencyRef")) {
			ctx.setOutput("currencyname", invoice.config("CurrencyName"));
			ctx.setOutput("currencyid", invoice.config("CurrencyId"));
		}

		if(numFieldElements == 0 || fieldElements.contains("CustomerMsgRef")) {
			ctx.setOutput("message", invoice.getCustomerMessageName());
			ctx.setOutput("messageid", invoice.getCustomerMessageId());
		}

		if(numFieldElements == 0 || fieldElements.contains("ItemSalesTaxRef")) {
			ctx.setOutput("taxitem", invoice.getItemSalesTaxName());
			ctx.setOutput("taxitemid", invoice.getItemSalesTaxId());
		}

		if(numFieldElements == 0 || fieldElements.contains("TemplateRef")) {
			ctx.setOutput("template", invoice.getTemplateName());
			ctx.setOutput("templateid", invoice.getTemplateId());
		}

		if(numFieldElements == 0 || fieldElements.contains("CustomerSalesTaxCodeRef")) {
			ctx.setOutput("customertaxcode", invoice.config("CustomerSalesTaxName"));
			ctx.setOutput("customertaxcodeid", invoice.config("CustomerSalesTaxId"));
		}

		// Both counts sit under the InvoiceLineRet element name, so a filter without it omits
		// transactioncount and itemcount.
		if (numFieldElements == 0 || fieldElements.contains("InvoiceLineRet")) {
			int numTransactions = invoice.getLinkedTxnCount();
			int numLineItems = invoice.getLineItemCount();

			ctx.setOutput("transactioncount", "" + numTransactions);
			ctx.setOutput("itemcount", "" + numLineItems);
		}

		// Reverse of the mapping in applyInvoiceFields; any code other than 0, 1 or 2 leaves the
		// output unset.
		if (numFieldElements == 0 || fieldElements.contains("IsFinanceCharge")) {
			if( invoice.getIsFinanceCharge() == 0 )
				ctx.setOutput("isfinancecharge", "NotSet");
			else if( invoice.getIsFinanceCharge() == 1 )
				ctx.setOutput("isfinancecharge", "IsFinanceCharge");
			else if( invoice.getIsFinanceCharge() == 2 )
				ctx.setOutput("isfinancecharge", "NotFinanceCharge");
		}

		// amount is derived as subtotal plus tax, each parsed with nlsLocale (an empty value
		// counts as 0) and formatted to two decimals in that locale. For example, subtotal 100.00
		// and tax 8.25 give 108.25. tax and amount are written only when both Subtotal and
		// SalesTaxTotal pass the filter, because the second test is nested inside the first.
		if (numFieldElements == 0 || fieldElements.contains("Subtotal")) {
			double subtotal = 0;
			double tax = 0;

			if (!invoice.getSubtotal().equals(""))
				subtotal = StringUtils2.parseDouble(invoice.getSubtotal(), 0, nlsLocale);

			ctx.setOutput("subtotal", invoice.getSubtotal());


			if (numFieldElements == 0 || fieldElements.contains("SalesTaxTotal")) {
				if (!invoice.getSalesTaxTotal().equals(""))
					tax = StringUtils2.parseDouble(invoice.getSalesTaxTotal(), 0, nlsLocale);

				ctx.setOutput("amount", String.format(nlsLocale, "%.2f", subtotal + tax));
				ctx.setOutput("tax", invoice.getSalesTaxTotal());
			}
		}

		if ((numFieldElements == 0 || fieldElements.contains("SuggestedDiscountDate")) && !StringUtils2.isEmpty(invoice.config("SuggestedDiscountDate"))) {
			ctx.setOutput("suggesteddiscountdate", invoice.config("SuggestedDiscountDate"));
		}

		if ((numFieldElements == 0 || fieldElements.contains("TxnDate")) && !StringUtils2.isEmpty(invoice.getTxnDate()))
			ctx.setOutput("date", invoice.getTxnDate());

		if ((numFieldElements == 0 || fieldElements.contains("ShipDate")) && !StringUtils2.isEmpty(invoice.getShipDate()))
			ctx.setOutput("shipdate", invoice.getShipDate());

		if ((numFieldElements == 0 || fieldElements.contains("DueDate")) && !StringUtils2.isEmpty(invoice.getDueDate()))
			ctx.setOutput("duedate", invoice.getDueDate());

		if ((numFieldElements == 0 || fieldElements.contains("Other")) && !StringUtils2.isEmpty(invoice.config("other")))
			ctx.setOutput("other", invoice.config("other"));

		if ((numFieldElements == 0 || fieldElements.contains("TimeCreated")) && !StringUtils2.isEmpty(invoice.config("TimeCreated")))
			ctx.setOutput("timecreated", invoice.config("TimeCreated"));

		if ((numFieldElements == 0 || fieldElements.contains("TimeModified")) && !StringUtils2.isEmpty(invoice.config("TimeModified")))
			ctx.setOutput("timemodified", invoice.config("TimeModified"));

		// Custom field outputs are always read from the full response aggregate, regardless of the
		// element filter.
		readCustomFieldOutputs(ctx, invoice.getResponseAggregate());
	}

	/**
	 * Sets the six indexed outputs for each linked transaction. In rowsOnly mode the header is
	 * rewritten and a row is emitted after each transaction, so every row pairs the header with
	 * one transaction. An invoice with no linked transactions then emits no rows at all.
	 */
	private void writeLinkedTxns(RequestContext3 ctx, InvoiceMessage invoice, boolean rowsOnly, String baseHref, java.util.Vector fieldElements, Locale nlsLocale) throws QbException3 {
		for (int i = 0; i < invoice.getLinkedTxnCount(); i++) {
			ctx.setOutput("transactionid#", invoice.getLinkedTxnId(i));
			ctx.setOutput("transactiondate#", invoice.getLinkedTxnDate(i));
			ctx.setOutput("transactionlinktype#", invoice.getLinkedTxnLinkType(i));
			ctx.setOutput("transactionreferencenumber#", "" + invoice.getLinkedTxnRefNumber(i));
			ctx.setOutput("transactiontype#", "" + invoice.getLinkedTxnType(i));
			ctx.setOutput("transactionamount#", invoice.getLinkedTxnAmount(i));

			if( rowsOnly ) {
				writeHeaderFields(ctx, invoice, fieldElements, nlsLocale);
				ctx.setOutput("rows@next", baseHref);
				ctx.emitRow();
			}
		}
	}

	/**
	 * Sets the indexed item outputs for each invoice line; a trailing % is stripped from the rate,
	 * as on input. A line is treated as a group when its group name is non-empty: its total and
	 * custom fields are output, and then each item inside the group overwrites the item outputs in
	 * turn. In rowsOnly mode a row follows every plain line, every group line and every group
	 * child. An invoice with no lines then emits no rows.
	 */
	private void writeLineItems(RequestContext3 ctx, InvoiceMessage invoice,  boolean rowsOnly, String baseHref, java.util.Vector fieldElements, Locale nlsLocale) throws QbException3 {
		int numFieldElements = fieldElements.size();

		for (int i = 0; i < invoice.getLineItemCount(); i++) {
			ctx.setOutput("itemid#", invoice.getItemId(i));
			ctx.setOutput("itemlineid#", invoice.getItemLineId(i));
			ctx.setOutput("itemname#", invoice.getItemName(i));

			ctx.setOutput("itemgroup#", invoice.getItemGroupName(i));
			ctx.setOutput("itemgroupid#", invoice.getItemGroupId(i));
			ctx.setOutput("itemquantity#", invoice.getItemQuantity(i));

			String invoiceLineRate = invoice.getItemRate(i);

			if (!StringUtils2.isEmpty(invoiceLineRate) && invoiceLineRate.endsWith("%"))
				invoiceLineRate = invoiceLineRate.substring(0, invoiceLineRate.length() - 1);

			ctx.setOutput("itemrate#", invoiceLineRate);
			ctx.setOutput("itemdescription#", invoice.getItemDescription(i));
			ctx.setOutput("itemtaxcode#", invoice.getItemTaxCodeName(i));
			ctx.setOutput("itemtaxcodeid#", invoice.getItemTaxCodeId(i));

			ctx.setOutput("itemunitofmeasure#", invoice.getItemUnitOfMeasure(i));
			ctx.setOutput("itemratepercent#", invoice.getItemRatePercent(i));
			ctx.setOutput("itemclass#", invoice.getItemClassName(i));
			ctx.setOutput("itemclassid#", invoice.getItemClassId(i));
			
			if(!StringUtils2.isEmpty(invoice.getItemServiceDate(i)))
				ctx.setOutput("itemservicedate#", invoice.getItemServiceDate(i));
			ctx.setOutput("itemoverrideaccount#", invoice.getItemOverrideAccountName(i));
			ctx.setOutput("itemoverrideaccountid#", invoice.getItemOverrideAccountId(i));
			ctx.setOutput("itemlinktotxnid#", invoice.getItemLinkToTxnId(i));
			ctx.setOutput("itemlinktotxnlineid#", invoice.getItemLinkToTxnLineId(i));
			ctx.setOutput("itemother1#", invoice.getItemOther1(i));
			ctx.setOutput("itemother2#", invoice.getItemOther2(i));

			// Reads back the per-line config keys written by buildLineItems, with the line index
			// in the key.
			ctx.setOutput("iteminventorysiteid#", invoice.config("LineItems[" + i + "].InventorySiteId"));
			ctx.setOutput("iteminventorysitename#", invoice.config("LineItems[" + i + "].InventorySiteName"));
			ctx.setOutput("itemserialnumber#", invoice.config("LineItems[" + i + "].SerialNumber"));
			ctx.setOutput("itemlotnumber#", invoice.config("LineItems[" + i + "].LotNumber"));

			// The override unit-of-measure set uses a different key form, with the index after the
			// property name instead of after LineItems.
			ctx.setOutput("ItemUOMSetListID#", invoice.config("LineItems.OverrideUOMSetId[" + i + "]"));
			ctx.setOutput("ItemUOMSetFullName#", invoice.config("LineItems.OverrideUOMSetName[" + i + "]"));
			
			if (!StringUtils2.isEmpty(invoice.getItemGroupName(i))) {
				// The group aggregate is wrapped the same way buildLineItems wraps it, with kind 3
				// and the invoice's qbXML version, so its total and child items can be read.
				ItemGroupLine itemGroupLine = new ItemGroupLine();
				itemGroupLine.setKind(3);
				itemGroupLine.setQbxmlVersion(invoice.getQbxmlVersion());
				itemGroupLine.setAggregate(invoice.getItemAggregate(i));
				
				ctx.setOutput("itemamount#", itemGroupLine.getTotalAmount());
				ctx.setOutput("itemcustomfields#", extractDataExtXml(ctx, invoice.getItemAggregate(i), true, ctx.getInput("customFieldMode")));

				if( rowsOnly ) {
					writeHeaderFields(ctx, invoice, fieldElements, nlsLocale);
					ctx.setOutput("rows@next", baseHref);
					ctx.emitRow();
				}

				// Child rows do not reset outputs such as itemtaxcodeid#, the inventory site,
				// serial and lot numbers, or the unit-of-measure set. Those keep the values of the
				// parent group line, and the link ids are also taken from the parent line i.
				for (int j = 0; j < itemGroupLine.getItemCount(); j++) {
					ctx.setOutput("itemamount#", itemGroupLine.getItemAmount(j));
					ctx.setOutput("itemid#", itemGroupLine.getItemId(j));
					ctx.setOutput("itemlineid#", itemGroupLine.getItemTxnLineId(j));
					ctx.setOutput("itemname#", itemGroupLine.getItemName(j));
					ctx.setOutput("itemgroup#", itemGroupLine.getItemGroupName());
					ctx.setOutput("itemgroupid#", itemGroupLine.getItemGroupId());				
					ctx.setOutput("itemquantity#", itemGroupLine.getItemQuantity(j));

					String rate = itemGroupLine.getItemRate(j);
					if (!StringUtils2.isEmpty(rate) && rate.endsWith("%"))
						rate = rate.substring(0, rate.length() - 1);
					
					ctx.setOutput("itemrate#", rate);
					ctx.setOutput("itemdescription#", itemGroupLine.getItemDescription(j));
					ctx.setOutput("itemtaxcode#", itemGroupLine.getItemTaxCodeName(j));
					ctx.setOutput("itemunitofmeasure#", itemGroupLine.getItemUnitOfMeasure(j));
					ctx.setOutput("itemratepercent#", itemGroupLine.getItemRatePercent(j));
					ctx.setOutput("itemclass#", itemGroupLine.getItemClassName(j));
					ctx.setOutput("itemclassid#", itemGroupLine.getItemClassId(j));
					ctx.setOutput("itemservicedate#", itemGroupLine.getItemServiceDate(j));
					ctx.setOutput("itemoverrideaccount#", itemGroupLine.getItemOverrideAccountName(j));
					ctx.setOutput("itemoverrideaccountid#", itemGroupLine.getItemOverrideAccountId(j));
					ctx.setOutput("itemlinktotxnid#", invoice.getItemLinkToTxnId(i));
					ctx.setOutput("itemlinktotxnlineid#", invoice.getItemLinkToTxnLineId(i));
					ctx.setOutput("itemother1#", itemGroupLine.getItemOther1(j));
					ctx.setOutput("itemother2#", itemGroupLine.getItemOther2(j));
					ctx.setOutput("itemcustomfields#", getCustomFieldXml(ctx, itemGroupLine.getItemXml(j)));
					ctx.setOutput("itemIsGetPrintItemsInGroup#", "" + itemGroupLine.isPrintItemsInGroup());

					if( rowsOnly ) {
						writeHeaderFields(ctx, invoice, fieldElements, nlsLocale);
						ctx.setOutput("rows@next", baseHref);
						ctx.emitRow();
					}
				}
			} else {
				// Plain lines take custom fields from their own aggregate and the amount straight
				// from the line, with no total to compute.
				ctx.setOutput("itemcustomfields#", getCustomFieldXml(ctx, invoice.getItemAggregate(i)));
				ctx.setOutput("itemamount#", invoice.getItemAmount(i));

				if( rowsOnly ) {
					writeHeaderFields(ctx, invoice, fieldElements, nlsLocale);
					ctx.setOutput("rows@next", baseHref);
					ctx.emitRow();
				}
			}
		}
	}

	/**
	 * Logs at level 3 only when a logfile input is given. Update and add requests log their full
	 * request aggregate; any other mode logs only the class name.
	 */
	protected void logRequest(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		String logFile = ctx.getInput("logfile");

		if (!StringUtils2.isEmpty(logFile)) {
			String message = "";

			if (getRequestMode() == 1)
				message += "Update request:\r\n" + invoice.getRequestAggregate() + "\r\n";
			else if (getRequestMode() == 0)
				message += "Add request:\r\n" + invoice.getRequestAggregate() + "\r\n";
			else
				message += StringUtils2.getClassName(this) + " request sent\r\n";

			EventLogSink.lookup(logFile).log(3, "\r\n" + message);
		}
	}

	/**
	 * Called first by writeResponseRows, so the raw response is logged before any output is
	 * written.
	 */
	protected void logResponse(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		String logFile = ctx.getInput("logfile");

		if (!StringUtils2.isEmpty(logFile)) {
			EventLogSink.lookup(logFile).log(3, "\r\nResponse:\r\n" + invoice.getResponseAggregate());
		}
	}

	/**
	 * The value is wrapped in double quotes inside the config string, so recordtofile "out.xml"
	 * becomes RecordToFile="out.xml". A blank input leaves the setting untouched.
	 */
	@Override
	protected void applyRecordToFile(RequestContext3 ctx, InvoiceMessage invoice) throws QbException3 {
		String recordToFile = ctx.getInput("recordtofile");

		if (!StringUtils2.isEmpty(recordToFile)) {
			invoice.config("RecordToFile=\"" + recordToFile + "\"");
		}
	}
}
