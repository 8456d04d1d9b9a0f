/*
 * Builds credit memo requests and reads their results. It declares the input and output field
 * descriptions, copies header fields and numbered line item parameters from a RequestContext3 into
 * a CreditMemoResponse, and turns the returned transaction back into context parameters and rows.
 * getRequestMode() selects the path: 0 builds a fresh add with newly created lines, and 1 updates
 * an existing memo, matching lines by itemlineid and applying ADD, DELETE or UPDATE behaviors.
 * Response mapping either emits one row per transaction, or one row per line item or linked
 * transaction when outputitem asks for it. Header fields are written back on each of those rows.
 */
package SelneNor;

import java.util.Vector;

/**
 * Methods called here but not declared here, such as getRequestMode, toQbDate, isValueSet and the
 * address and custom field helpers, are inherited from QuickBooksRequestBuilder, since the class
 * has no other way to reach them unqualified.
 */
public class AbstractAction extends QuickBooksRequestBuilder {
	/**
	 * Output column declarations shared with OUTPUT_FIELDS. Names ending in # are the per-line
	 * keys that mapLineItems writes, such as itemid# and itemrate#. The billing and shipping
	 * address columns come from outputAddressFields with the CreditMemo argument and the given
	 * prefix.
	 */
	public static String BASE_OUTPUT_FIELDS =
		"<output name=referencenumber            desc='Transaction reference number.'/>" +
		"<output name=id                       desc='The transaction ID.'/>" +
		"<output name=customername             desc='Customer name this transaction is recorded under.'/>" +
		"<output name=date                     desc='The transaction date.'/>" +
		"<output name=shipmethod               desc='The shipping method.'/>" +
		"<output name=shipdate                 desc='The shipping date.'/>" +
		"<output name=memo                     desc='A memo regarding this transaction.'/>" +
		"<output name=amount                   desc='Total amount for this transaction.'/>" +
		"<output name=fob                      desc='Freight on board.'/>" +
		"<output name=template                 desc='The name of an existing template to apply to the transaction.'/>" +
		"<output name=templateid               desc='The ID of an existing template to apply to the transaction.'/>" +
		"<output name=customersalestax         desc='Reference to sales tax information for the customer.'/>" +
		"<output name=customersalestaxid       desc='Reference to sales tax information for the customer.'/>" +
		"<output name=class                    desc='A reference to the class of transaction.'/>" +
		"<output name=classid                  desc='A reference to the class of transaction.'/>" +
		"<output name=exchangerate             desc='Indicates the exchange rate for the transaction.'/>" +
		"<output name=message                  desc='A message to the customer.'/>" +
		"<output name=salesrep                 desc='Reference to (initials of) sales rep.'/>" +
		outputAddressFields("billing", "CreditMemo", "billing ") +
		outputAddressFields("shipping", "CreditMemo", "shipping ") +
		"<output name=subtotal                 desc='The gross subtotal. This does not include tax/amount already paid.'/>" +
		"<output name=tax                      desc='Total sales tax applied to this transaction.'/>" +
		"<output name=taxitem                 desc='The agency or group sales tax is paid to.'/>" +
		"<output name=taxitemid               desc='The agency or group sales tax is paid to.'/>" +
		"<output name=taxpercent               desc='Percentage charged for sales tax.'/>" +
		"<output name=itemcount                desc='The count of line items.'/>" +
		"<output name=itemid#                  desc='The item ID.'/>" +
		"<output name=itemlineid#              desc='Identification number of the transaction line, used for Updates.'/>" +
		"<output name=itemname#                desc='The name of the item.'/>" +
		"<output name=itemgroup#               desc='The item group name. Reference to a group of line items this item is a part of.'/>" +
		"<output name=itemdescription#         desc='A description of the item.'/>" +
		"<output name=itemunitofmeasure#       desc='Unit of measure describing the Quantity.'/>" +
		"<output name=itemratepercent#         desc='A markup or discount percentage.'/>" +
		"<output name=itemclass#               desc='Reference to the class of the item.'/>" +
		"<output name=itemservicedate#         desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
		"<output name=itemoverrideaccount#     desc='An account which will override the default account for the line item.'/>" +
		"<output name=itemquantity#            desc='The quantity of the Item or ItemGroup specified in this line.'/>" +
		"<output name=itemrate#                desc='The unit rate charged for this item. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
		"<output name=itemtaxcode#             desc='Sales tax information for this item (taxable or non-taxable).'/>" +
		"<output name=itempricelevel#          desc='Item price level name. This must exist in QuickBooks (Price Level list).'/>" +
		"<output name=itemother1#              desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +
		"<output name=itemother2#              desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +
		"<output name=itemamount#              desc='Total amount for this item.'/>" + 
		"<output name=iteminventorysiteid#     desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
		"<output name=iteminventorysitename#   desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +
		"<output name=itemserialnumber#        desc='The serial number of this item. This needs QBXML version at least 11.0.'/>" + 
		"<output name=itemlotnumber#           desc='The lot number of this item. This needs QBXML version at least 11.0.'/>" +
		AbstractAction.itemCustomFieldOutputParams;
		
	/**
	 * Extends BASE_OUTPUT_FIELDS with linked transaction columns and header-only fields. It reads
	 * BASE_OUTPUT_FIELDS during static initialization, so it has to stay declared after it. The
	 * txnnumber, timecreated, timemodified and editsequence columns are filled from config keys in
	 * mapTransactionFields.
	 */
	public static String OUTPUT_FIELDS =
		BASE_OUTPUT_FIELDS + AbstractAction.linkedTxnOutputParams +
		"<output name=ispending                desc='Transaction status (whether this transaction has been completed or it is still pending).'/>" +
		"<output name=ponumber                 desc='The purchase order number.'/>" +
		"<output name=terms                    desc='The payment terms.'/>" +
		"<output name=termsid                  desc='The payment terms.'/>" +
		"<output name=accountsreceivable       desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>" +
		"<output name=accountsreceivableid     desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>" +
		"<output name=includelinkedtxns        desc='Indicates whether to include linked transactions in the response.'/>" +
		"<output name=istobeprinted            desc='Indicates whether or not the transaction is to be printed.'/>" +
		"<output name=istobeemailed            desc='Indicates whether or not the transaction is to be emailed.'/>" +
		"<output name=istaxincluded            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
		"<output name=creditremaining          desc='Remaining credit.'/>" +
		"<output name=duedate                  desc='Date when credit is due.'/>" +
		"<output name='txnnumber'              desc='The transaction number.' />" +
		"<output name=timecreated              desc='The time the creditmemo was created.'/>" +
		"<output name=timemodified             desc='The time the creditmemo was modified.'/>" +
		"<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>" +
		AbstractAction.customFieldOutputParams;
		
	/**
	 * Line item and header inputs common to add and update. It is rebuilt on each call, so the
	 * result follows the current request mode. itemlineid# and item_behavior# appear only when
	 * getRequestMode() is 1, because addLineItems reads them only on the update path.
	 */
	protected String inputFields() {
		return
		"<input name=date                 desc='Transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format). Required when adding a transaction (Credit Memo, Invoice, etc.) using QuickBooks Online.'/>" +
		"<input name=shipmethod                   desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>" +
		"<input name=shipdate                  desc='Shipping date (in in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
		inputAddressFields("billing", "CreditMemo", "billing ") +
		inputAddressFields("shipping", "CreditMemo", "shipping ") +
		"<input name=memo                      desc='Memo regarding this transaction.'/>" +
		"<input name=fob                       desc='Freight on board.'/>" +
		"<input name=template                  desc='The name of an existing template to apply to the transaction.'/>" +
		"<input name=templateid                desc='The ID of an existing template to apply to the transaction.'/>" +
		"<input name=customersalestax          desc='Reference to sales tax information for the customer.'/>" +
		"<input name=customersalestaxid        desc='Reference to sales tax information for the customer.'/>" +
		"<input name=class                     desc='A reference to the class of transaction.'/>" +
		"<input name=classid                   desc='A reference to the class of transaction.'/>" +
		"<input name=exchangerate              desc='Indicates the exchange rate for the transaction.'/>" +
		"<input name=taxitem                   desc='The agency or group sales tax is paid to.'/>" +
		"<input name=taxitemid                 desc='The agency or group sales tax is paid to.'/>" +
		"<input name=message                   desc='Message to vendor/customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>" +
		"<input name=messageid                 desc='Message to vendor/customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>" +
		"<input name=salesrep                  desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
		"<input name=salesrepid                desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
		"<input name=itemname#                 desc='Item name. Item must exist in QuickBooks (in Item list). For item group, leave empty.'/>" +
		"<input name=itemid#                   desc='Item id. Item must exist in QuickBooks (in Item list). For item group, leave empty.'/>" +
		"<input name=itemgroup#                desc='Item group name. Reference to a group of line items.'/>" +
		"<input name=itemgroupid#              desc='Item group id. Reference to a group of line items.'/>" +
		"<input name=itemdescription#          desc='A description of the item.'/>" +
		"<input name=itemunitofmeasure#        desc='Unit of measure describing the Quantity.'/>" +
		"<input name=itemratepercent#          desc='A markup or discount percentage.'/>" +
		"<input name=itemclass#                desc='Reference to the class of the item.'/>" +
		"<input name=itemclassid#              desc='Reference to the class of the item.'/>" +
		"<input name=itemservicedate#          desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
		"<input name=itemoverrideaccount#      desc='An account which will override the default account for the line item.'/>" +
		"<input name=itemrate#                 desc='The unit rate charged for this item. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
		"<input name=itemamount#               desc='This property represents the total amount of a transaction line. Enter in the form of dollars and cents (i.e. 1.00).'/>" + 
		"<input name=iteminventorysiteid#      desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
		"<input name=iteminventorysitename#    desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +
		"<input name=itemserialnumber#         desc='The serial number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
		"<input name=itemlotnumber#            desc='The lot number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
		"<input name=itemtaxcode#              desc='Item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>" +
		"<input name=itemtaxcodeid#            desc='Item tax code id.'/>" +
		"<input name=itempricelevel#           desc='Item price level name. This must exist in QuickBooks (Price Level list).'/>" +
		"<input name=itempricelevelid#         desc='Item price level name. This must exist in QuickBooks (Price Level list).'/>" +
		"<input name=itemother1#               desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +
		"<input name=itemother2#               desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +
		(getRequestMode() == 1 ? "<input name=itemlineid#      desc='Identification number of the transaction line, used for Updates.' />" : "") +
		(getRequestMode() == 1 ? "<input name=item_behavior#    desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") +
		"<input name=itemquantity#             desc='The quantity of the Item or ItemGroup specified in this line.'/>";
	}
	
	/**
	 * Prepends the header-only inputs to inputFields(). customFieldMode, with its XML default, is
	 * the value that mapLineItems later passes to extractDataExtXml for item group custom fields.
	 */
	protected String allInputFields() {
		return
			"<input name=ponumber             desc='The purchase order number.'/>" +
			"<input name=terms                     desc='Terms of payment, predefined within QuickBooks (in Terms List).'/>" +
			"<input name=termsid                   desc='Terms of payment, predefined within QuickBooks (in Terms List).'/>" +
			"<input name=accountsreceivable        desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>" +
			"<input name=accountsreceivableid      desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>" +
			"<input name=includelinkedtxns         desc='Indicates whether to include linked transactions in the response.'/>" +
			"<input name=istobeprinted             desc='Indicates whether or not the transaction is to be printed.'/>" +
			"<input name=istobeemailed             desc='Indicates whether or not the transaction is to be emailed.'/>" +
			"<input name=istaxincluded             desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
			"<input name=duedate                   desc='Date when credit is due (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
			"<input name=ispending                 desc='Boolean indicating the transaction status (whether this transaction has been completed or it is still pending).'/>" +
			"<input name=customFieldMode           desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>" +
			inputFields();
	}
	
	/**
	 * Copies header parameters onto txnResponse before it is sent. Customer, boolean and pending
	 * fields are skipped when empty. Most other fields are checked only against null, so an empty
	 * string still reaches the setter or config call. A customer name or id also starts a customer
	 * lookup, whose bill and ship addresses become the starting addresses.
	 */
	protected void addRequestFields(RequestContext3 context, CreditMemoResponse txnResponse)
	throws QbException3 {
		// These start as empty strings rather than null, so the combined test below works whether
		// or not either parameter was supplied.
		String name = "";
		String id = "";
		if (!StringUtils2.isEmpty(context.getParam("customername"))) {
			name = context.getParam("customername");
			txnResponse.setCustomerName(name);
		}
		if (!StringUtils2.isEmpty(context.getParam("customerid"))) {
			id = context.getParam("customerid");
			txnResponse.setCustomerId(id);
		}
		// The lookup runs when at least one of customername or customerid is present. With
		// neither, the transaction keeps whatever addresses it already had.
		if (!StringUtils2.isEmpty(name) || !StringUtils2.isEmpty(id)) {
			// The lookup builder gets the same qbxmlversion, connection string and connection
			// options as the transaction, so it talks to the same company file.
			CustomerBuilder req = new CustomerBuilder();
			req.setQbxmlVersion(context.getParam("qbxmlversion"));
			req.config("IgnoreQBOEWarnings=True");
			req.config("EnforceMaxLength=False");
			String conn = context.getParam("conn");
			if (!StringUtils2.isEmpty(conn)) {
				req.setConnectionString(conn);
			}
			applyConnectionOptions(context, req);
			// When both are given, the name wins and customerid is not passed to the lookup,
			// although setCustomerId above has already stored it on the transaction.
			if (!StringUtils2.isEmpty(name)) {
				req.setCustomerName(name);
			} else {
				req.setCustomerId(id);
			}
			// The customer's addresses are read here and stored on the transaction as defaults,
			// before any explicit billing or shipping parameters are applied.
			txnResponse.setBillAddress(req.getBillAddress());
			txnResponse.setShipAddress(req.getShipAddress());
		}
		// This must run after the customer block. The current address, which may be the
		// customer's, is handed to buildAddressXml with the billing or shipping prefix, and its
		// result replaces the address. Swapping the order would let the customer's address
		// overwrite the explicit fields.
		txnResponse.setBillAddress(buildAddressXml(context, "billing", txnResponse.getBillAddress()));
		txnResponse.setShipAddress(buildAddressXml(context, "shipping", txnResponse.getShipAddress()));		
		if (context.getParam("accountsreceivable") != null) {
			txnResponse.setArAccountName(context.getParam("accountsreceivable"));
		}
		if (context.getParam("accountsreceivableid") != null) {
			txnResponse.setArAccountId(context.getParam("accountsreceivableid"));
		}
		// istobeprinted, includelinkedtxns and ispending go through NumberParser.parseBoolean into
		// typed setters. istobeemailed and istaxincluded go into config as text built by
		// toBooleanString with a default of false.
		if (!StringUtils2.isEmpty(context.getParam("istobeprinted"))) {
			txnResponse.setToBePrinted(NumberParser.parseBoolean(context.getParam("istobeprinted")));
		}
		if (!StringUtils2.isEmpty(context.getParam("istobeemailed"))) {
			txnResponse.config("IsToBeEmailed=" + StringUtils2.toBooleanString(context.getParam("istobeemailed"), false));
		}
		if (!StringUtils2.isEmpty(context.getParam("includelinkedtxns"))) {
			txnResponse.setIncludeLinkedTxns(NumberParser.parseBoolean(context.getParam("includelinkedtxns")));
		}
		// Unlike istobeemailed, this is checked only for null, so an empty istaxincluded still
		// produces an IsTaxIncluded config entry.
		if (context.getParam("istaxincluded") != null) {
			txnResponse.config("IsTaxIncluded=" + StringUtils2.toBooleanString(context.getParam("istaxincluded"), false));
		}
		if (context.getParam("taxitem") != null) {
			txnResponse.setItemSalesTaxName(context.getParam("taxitem"));
		}
		if (context.getParam("taxitemid") != null) {
			txnResponse.setItemSalesTaxId(context.getParam("taxitemid"));
		}
		if (context.getParam("referencenumber") != null) {
			txnResponse.setRefNumber(context.getParam("referencenumber"));
		}
		if (!StringUtils2.isEmpty(context.getParam("ispending"))) {
			txnResponse.setPending(NumberParser.parseBoolean(context.getParam("ispending")));
		}
		// Every date input, here and for shipdate and duedate, is passed through toQbDate before
		// it is stored. The raw parameter text is never set directly.
		if (context.getParam("date") != null) {
			txnResponse.setTxnDate(toQbDate(context.getParam("date")));
		}
		if (context.getParam("shipdate") != null) {
			txnResponse.setShipDate(toQbDate(context.getParam("shipdate")));
		}
		if (context.getParam("duedate") != null) {
			txnResponse.setDueDate(toQbDate(context.getParam("duedate")));
		}
		if (context.getParam("shipmethod") != null) {
			txnResponse.setShipMethodName(context.getParam("shipmethod"));
		}
		if (context.getParam("shipmethodid") != null) {
			txnResponse.setShipMethodId(context.getParam("shipmethodid"));
		}
		if (context.getParam("terms") != null) {
			txnResponse.setTermsName(context.getParam("terms"));
		}
		if (context.getParam("termsid") != null) {
			txnResponse.setTermsId(context.getParam("termsid"));
		}
		if (context.getParam("memo") != null) {
			txnResponse.setMemo(context.getParam("memo"));
		}
		// Template, customer sales tax, class, exchange rate and FOB are written as named config
		// keys such as TemplateName=x. mapTransactionFields reads the same key names back, so
		// renaming a key here breaks the round trip.
		if (context.getParam("template") != null) {
			txnResponse.config("TemplateName=" + context.getParam("template"));
		}
		if (context.getParam("templateid") != null) {
			txnResponse.config("TemplateId=" + context.getParam("templateid"));
		}
		if (context.getParam("customersalestax") != null) {
			txnResponse.config("CustomerSalesTaxName=" + context.getParam("customersalestax"));
		}
		if (context.getParam("customersalestaxid") != null) {
			txnResponse.config("CustomerSalesTaxId=" + context.getParam("customersalestaxid"));
		}
		if (context.getParam("class") != null) {
			txnResponse.config("ClassName=" + context.getParam("class"));
		}
		if (context.getParam("classid") != null) {
			txnResponse.config("ClassId=" + context.getParam("classid"));
		}
		if (context.getParam("exchangerate") != null) {
			txnResponse.config("ExchangeRate=" + context.getParam("exchangerate"));
		}
		if (context.getParam("fob") != null) {
			txnResponse.config("FOB=" + context.getParam("fob"));
		}
		if (context.getParam("ponumber") != null) {
			txnResponse.setPoNumber(context.getParam("ponumber"));
		}
		if (context.getParam("message") != null) {
			txnResponse.setCustomerMessageName(context.getParam("message"));
		}
		if (context.getParam("messageid") != null) {
			txnResponse.setCustomerMessageId(context.getParam("messageid"));
		}
		if (context.getParam("salesrep") != null) {
			txnResponse.setSalesRepName(context.getParam("salesrep"));
		}
		if (context.getParam("salesrepid") != null) {
			txnResponse.setSalesRepId(context.getParam("salesrepid"));
		}		
	}
	
	/**
	 * Applies the numbered item parameters to the lines of txnResponse. In add mode the lines are
	 * cleared and rebuilt from scratch. In update mode the existing lines are edited in place by
	 * itemlineid, group lines are edited through ItemGroupLine snapshots and written back at the
	 * end, optional absent-line deletion follows, and an empty result is rejected.
	 */
	protected void addLineItems(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		// The number of parameter indexes to process. It stays 0 for any mode other than 0 or 1,
		// so the loop then does nothing.
		int itemCount = 0;
		String[] itemids = null;
		Vector itemgrouids = new Vector();
		if (getRequestMode() == 1) {
			// Snapshot of the existing line ids by position. It translates an itemlineid into a
			// line index and is kept the same length as the lines by removeIdAt whenever a line is
			// deleted.
			itemids = new String[txnResponse.getLineCount()];
			for (int i =0; i < txnResponse.getLineCount(); i++){
				itemids[i] = txnResponse.getItemLineId(i);
				// Each existing group line is captured as an ItemGroupLine of kind 1, holding its
				// current XML. addOrUpdateItemLine edits these copies, and the loop after the main
				// pass writes their aggregates back.
				if (!StringUtils2.isEmpty(txnResponse.getItemGroupId(i))) {
					ItemGroupLine lineItemRet = new ItemGroupLine();
					lineItemRet.setKind(1);
					lineItemRet.setQbxmlVersion(txnResponse.getQbxmlVersion());
					lineItemRet.setAggregate(txnResponse.getLineXml(i));
					itemgrouids.add(lineItemRet);
				}
			}
			// In update mode, the count of item_behavior values decides how many indexes are
			// processed. Every index therefore needs a behavior, as enforced below.
			itemCount = context.getParamCount("item_behavior");
		} else if (getRequestMode() == 0) {
			ParamMap row = context.getRow();
			// In add mode, the count is the largest row.intValue over all keys matching item*.
			// Zero means no lines are added.
			String[] itemKeys = row.matchingKeys("item*");
			itemCount = 0;
			for (int i = 0; i < itemKeys.length; i++) {
				if (row.intValue(itemKeys[i]) > itemCount) {
					itemCount = row.intValue(itemKeys[i]);
				}
			}
			// Clearing first lets lines added in order sit at index i, which the custom field step
			// below relies on when it calls getLineXml(i).
			txnResponse.clearLines();
		}
		
		
		Vector list = new Vector();
		// A comma-terminated list of the line ids this request touched, for example "12-A,14-B,".
		// It is searched with surrounding commas when absent lines are deleted.
		String updatedIds = "";
		for (int i = 0; i < itemCount; i++) { 
			String grouplineId = context.getParamAt("itemlineid", i);
			String name = context.getParamAt("itemname", i);
			String id = context.getParamAt("itemid", i);
			String groupName = context.getParamAt("itemgroup", i);
			String groupId = context.getParamAt("itemgroupid", i);
			String desc = context.getParamAt("itemdescription", i);
			String uoms = context.getParamAt("itemunitofmeasure", i);
			String rp = context.getParamAt("itemratepercent", i);
			String className = context.getParamAt("itemclass", i);
			String classId = context.getParamAt("itemclassid", i);
			String serviceDate = context.getParamAt("itemservicedate", i);
			String account = context.getParamAt("itemoverrideaccount", i);
			String accountId = context.getParamAt("itemoverrideaccountid", i);
			// A trailing percent sign is dropped, so an itemrate of "5%" is stored as "5".
			String rate = context.getParamAt("itemrate", i);
			if (!StringUtils2.isEmpty(rate) && rate.endsWith("%")) {
				rate = rate.substring(0, rate.length() - 1);
			}
			String amount = context.getParamAt("itemamount", i);
			String tax = context.getParamAt("itemtaxcode", i);
			String taxId = context.getParamAt("itemtaxcodeid", i);
			String priceLevel = context.getParamAt("itempricelevel", i);
			String priceLevelId = context.getParamAt("itempricelevelid", i);
			String other1 = context.getParamAt("itemother1", i);
			String other2 = context.getParamAt("itemother2", i);
			String quantity = context.getParamAt("itemquantity", i);
			String siteId = context.getParamAt("iteminventorysiteid", i);
			String siteName = context.getParamAt("iteminventorysitename", i);
			String serialNumber = context.getParamAt("itemserialnumber", i);
			String lotNumber = context.getParamAt("itemlotnumber", i);
			String behavior = context.getParamAt("item_behavior", i);
			if (!list.contains(grouplineId)) {
				list.add(grouplineId);
			}
			// nbr is the position of the line being edited. It starts as i for add mode, becomes
			// the matched position for an update or delete, and becomes the new last position for
			// an update-mode ADD.
			int nbr = i;
			if ( getRequestMode() == 1) {
				// Every processed index in update mode must name a behavior. An empty one stops
				// the whole request with a 500 error before anything further is changed for that
				// line.
				if (StringUtils2.isEmpty(behavior)) {
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});
				}
				// Lines carrying a group name, group id or line id go first to addOrUpdateItemLine
				// against the group snapshots. When it reports the line as deleted, the index is
				// finished and none of the plain-line logic runs for it.
				if (!StringUtils2.isEmpty(groupName) || !StringUtils2.isEmpty(groupId) || !StringUtils2.isEmpty(grouplineId)) {
					Boolean isDeleted = addOrUpdateItemLine(itemgrouids, 1, context, i);
					if (isDeleted) {
						continue;
					}
				}
				// Any behavior other than ADD, compared case-insensitively, is treated as a change
				// to an existing line, including values outside ADD, DELETE and UPDATE. Such a
				// line needs an itemlineid that exists in the snapshot.
				if (!behavior.toUpperCase().equals("ADD")) { // Update
					if (StringUtils2.isEmpty(grouplineId)) {
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
					}
					updatedIds += grouplineId + ",";
					
					// Linear search of the snapshot. For example, with itemids ["A","B","C"] and
					// itemlineid "B", nbr becomes 1. If j reaches the array length, no line
					// matched and a 500 error names the id.
					int j = 0;
					for (; j < itemids.length; j++) {
						if (itemids[j].equals(grouplineId)) {
							nbr = j;
							break;
						}
					}
					if (j == itemids.length) {
						throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{grouplineId});
					}
				} else { // Add
					// A new line gets the line id "-1" and is appended. With 3 existing lines, nbr
					// is 3 and the count becomes 4.
					grouplineId = "-1";
					nbr = txnResponse.getLineCount();
					txnResponse.addLine();
				}
				if (behavior.toUpperCase().equals("DELETE")) {
					txnResponse.removeLineAt(nbr);
					itemids = removeIdAt(itemids, nbr);
					continue;
				} else if (behavior.toUpperCase().equals("UPDATE")) {
					if (groupName == null) {
						groupName = txnResponse.getItemGroup(nbr);
					}
					if (groupId == null) {
						groupId = txnResponse.getItemGroupId(nbr);
					}
					if (name == null) {
						name = txnResponse.getItemName(nbr);
					}
					if (id == null) {
						id = txnResponse.getItemId(nbr);
					}
				}

				// set the line item id
				txnResponse.setItemLineId(nbr, grouplineId);
			} else if ( getRequestMode() == 0) {
				// After the earlier clearLines, each appended line lands at position i, which
				// equals nbr in add mode.
				txnResponse.addLine();
			}
			
			// Group fields take precedence over item fields. When none of the four is set, the
			// line is handled as a plain item line.
			boolean isGroup = false;
			if (!StringUtils2.isEmpty(groupName) || !StringUtils2.isEmpty(groupId)) {
				isGroup = true;
			} else if (!StringUtils2.isEmpty(name) || !StringUtils2.isEmpty(id)) {
				isGroup = false;
			}
			
			// Quantity and unit of measure are applied to both group lines and plain item lines.
			// Every other per-line field below applies only to plain items.
			if (!StringUtils2.isEmpty(quantity)) {
				txnResponse.setLineQuantity(nbr, quantity);
			}
			
			if (isValueSet(uoms)) {
				txnResponse.setLineUnit(nbr, uoms);
			}
			
			// A group line receives only its group reference here. Description, rate, tax and the
			// other item fields given at this index are ignored.
			if (isGroup) {
				if (!StringUtils2.isEmpty(groupName)) {
					txnResponse.setItemGroup(nbr, groupName);
				}
				if (!StringUtils2.isEmpty(groupId)) {
					txnResponse.setItemGroup(nbr, groupId);
				}
			} else {
				if (!StringUtils2.isEmpty(name)) {
					txnResponse.setItemName(nbr, name);
				}
				
				if (!StringUtils2.isEmpty(id)) {
					txnResponse.setItemId(nbr, id);
				}
				
				if (isValueSet(desc)) {
					txnResponse.setItemDescription(nbr, desc);
				}
				
				if (isValueSet(className)) {
					txnResponse.setItemClass(nbr, className);
				}
				
				if (isValueSet(classId)) {
					txnResponse.setItemClassId(nbr, classId);
				}
				
				if (isValueSet(serviceDate)) {
					txnResponse.setItemServiceDate(nbr, toQbDate(serviceDate));
				}
				
				if (isValueSet(account)) {
					txnResponse.setItemOverrideAccount(nbr, account);
				}
				
				if (isValueSet(accountId)) {
					txnResponse.setItemOverrideAccountId(nbr, accountId);
				}
				
				// itemamount is applied only when itemratepercent is empty, so a line that gives
				// both keeps only the percent.
				if (!StringUtils2.isEmpty(amount)) {
					if (StringUtils2.isEmpty(rp)) {
						txnResponse.setItemAmount(nbr, amount);
					}
				}
				
				if (isValueSet(tax)) {
					txnResponse.setItemTaxCode(nbr, tax);
				}
				
				if (isValueSet(taxId)) {
					txnResponse.setItemTaxCodeId(nbr, taxId);
				}
				
				if (isValueSet(other1)) {
					txnResponse.setItemOther1(nbr, other1);
				}
				
				if (isValueSet(other2)) {
					txnResponse.setItemOther2(nbr, other2);
				}
				// Inventory site, serial number and lot number go through indexed config keys of
				// the form LineItems[n].Name. mapLineItems reads the same keys back.
				if (isValueSet(siteId)) {
					txnResponse.config("LineItems[" + nbr + "].InventorySiteId=" + siteId);
				}
				if (isValueSet(siteName)) {
					txnResponse.config("LineItems[" + nbr + "].InventorySiteName=" + siteName);
				}
				if (isValueSet(serialNumber)) {
					txnResponse.config("LineItems[" + nbr + "].SerialNumber=" + serialNumber);
				}
				if (isValueSet(lotNumber)) {
					txnResponse.config("LineItems[" + nbr + "].LotNumber=" + lotNumber);
				}
				// Only one pricing input is applied, in this order: rate, rate percent, price
				// level name, then price level id. With itemrate "10" and itemratepercent "5",
				// only the rate 10 is set.
				if (!StringUtils2.isEmpty(rate)) {
					txnResponse.setItemRate(nbr, rate);
				} else if (!StringUtils2.isEmpty(rp)) {
					txnResponse.setItemRatePercent(nbr, rp);
				} else if (!StringUtils2.isEmpty(priceLevel)) {
					txnResponse.setItemPriceLevel(nbr, priceLevel);
				} else if (!StringUtils2.isEmpty(priceLevelId)) {
					txnResponse.setItemPriceLevelId(nbr, priceLevelId);
				}
			}
			
			// recompute the line amount from the current rate and quantity
			if (getRequestMode() == 1 && behavior.toUpperCase().equals("UPDATE")) {
				if (StringUtils2.isEmpty(amount)) {
					if (StringUtils2.isEmpty(rp)) {
						double amt = parseAmountOrDefault(txnResponse.getItemRate(nbr));
						double qty = parseAmountOrDefault(txnResponse.getLineQuantity(nbr));
						if (amt >= 0 && qty >= 0) {
							String rateString = formatAmount(amt * qty);
							txnResponse.setItemAmount(nbr, rateString);
						}
					}
				}
			}
			
			// In add mode, item custom field XML is spliced into the line's own XML. The existing
			// opening tag, p characters long, and the closing tag are cut off, then rebuilt as
			// start + inner + customXml + end. The line XML must therefore begin and end with
			// exactly these tags.
			if (getRequestMode() == 0) {
				String xml = buildCustomFieldXml(context, "ItemCustomFields", i);
				if (!StringUtils2.isEmpty(xml)) {
					String start = isGroup? "<CreditMemoLineGroupAdd>":"<CreditMemoLineAdd>"; 
					int p = start.length();
					String end = isGroup? "</CreditMemoLineGroupAdd>":"</CreditMemoLineAdd>";
					String x = txnResponse.getLineXml(i);
					x = start + x.substring(p, x.length() - end.length());
					x += xml + end;
					txnResponse.setLineXml(i, x);
				}
			}
		}
		// The group snapshots are written back after all indexes are processed. A snapshot with a
		// real line id replaces the XML of the line carrying that id and counts as updated. A
		// snapshot with id "-1" is appended, landing at itemCnt, the count taken before addLine.
		if (getRequestMode() == 1) {
			for (int i = 0; i < itemgrouids.size(); i++) {
				int itemCnt = txnResponse.getLineCount();
				ItemGroupLine lineItemRet = (ItemGroupLine)itemgrouids.get(i);
				String id = lineItemRet.getTxnLineId();
				if (!id.equals("-1")) {
					updatedIds += id + ",";
					for (int j = 0; j < itemCnt; j++) {
						if (id.equals(txnResponse.getItemLineId(j))) {
							txnResponse.setLineXml(j, lineItemRet.getAggregate());
							break;
						}
					}
				} else {
					txnResponse.addLine();
					txnResponse.setLineXml(itemCnt, lineItemRet.getAggregate());
				}
			}

			// When deleteabsentlines contains creditmemolineitems, in any letter case, each
			// original line whose id is not in updatedIds is removed. Commas are put on both sides
			// so the match is exact: in ",12,3,", the search ",3," finds 3, while ",2," does not
			// falsely match 12. Ids already removed by DELETE are no longer in itemids.
			if (getRequestMode() == 1 && !StringUtils2.isEmpty(context.getParam("deleteabsentlines")) && context.getParam("deleteabsentlines").toLowerCase().contains("creditmemolineitems")) { // Delete absent line items.
				for (int i = 0; i < itemids.length; i++) {
					String id = itemids[i];
					if (("," + updatedIds).indexOf("," + id + ",") == -1) {
						for (int lineCnt = 0; lineCnt < txnResponse.getLineCount(); lineCnt++) {
							if (id.equals(txnResponse.getItemLineId(lineCnt))) {
								txnResponse.removeLineAt(lineCnt);
								break;
							}
						}					
					}
				}
			}
			
			// An update may not leave the memo without lines. This check runs after deletions and
			// group write-back, and only in update mode.
			if (txnResponse.getLineCount() == 0) {
				throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id." ,new Object[]{});
			}
		}
	}
	
	/**
	 * Stores the customfield_name and customfield_value pairs on the transaction. Names that are
	 * empty are skipped, and a missing value becomes the empty string. In update mode it then
	 * sends per-line custom field changes through applyCustomFieldsOnUpdate.
	 */
	protected void addCustomFields(RequestContext3 context, CreditMemoResponse txnResponse)
	throws QbException3 {
		int ctr = context.getParamCount("customfield_name");
		boolean hasCustomField = false;
		// Limits the returned elements to TxnID, EditSequence and DataExtRet. This is set before
		// either get call below.
		txnResponse.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
		if (ctr > 0) {
			// get(txnId) is called once before the fields are set whenever any customfield_name
			// parameter exists. It is called again after at least one non-empty name has been
			// stored.
			txnResponse.get(txnResponse.getTxnId());
		}
		for (int i = 0; i < ctr; i++) {
			String name = context.getParamAt("customfield_name", i);
			if (!StringUtils2.isEmpty(name)) {
				String value = context.getParamAt("customfield_value", i);
				if (value == null) {
					value = "";
				}
				txnResponse.setCustomField(name, value);
				hasCustomField = true;
			}
		}
		if (hasCustomField) {
			txnResponse.get(txnResponse.getTxnId());
		}
		if (getRequestMode() == 1) {
			applyCustomFieldsOnUpdate(context, txnResponse);
		}
	}
	
	/**
	 * Maps the whole response. An empty field list means every field in mapTransactionFields is
	 * written.
	 */
	protected void parseResponse(RequestContext3 context, CreditMemoResponse txnResponse)
	throws QbException3 {
		readResponseFields(context, txnResponse, new Vector<String>());
	}

	protected void readResponseFields(RequestContext3 context, CreditMemoResponse txnResponse, Vector<String> vector)
			throws QbException3 {
		readResponseRows(context, txnResponse, "", vector);
	}
	
	/**
	 * Chooses the row shape. With outputitem "lineitem" or "linkedtxn", the mapping methods emit
	 * one row per line or per linked transaction and repeat the header fields on each. Otherwise
	 * the header, line and linked transaction values are set without emitting rows, and a single
	 * row is emitted at the end. Any exception, including QbException3, is rethrown wrapped in
	 * WrappedOAuthException.
	 */
	protected void readResponseRows(RequestContext3 context, CreditMemoResponse txnResponse, String next, Vector<String> fieldList)
	throws QbException3 {
		try {
			logResponse(context, txnResponse);
			String outputItem = context.getParam("outputitem");
			if (!StringUtils2.isEmpty(outputItem) && outputItem.equals("lineitem")) {
				mapLineItems(context, txnResponse, true, next, fieldList);
			} else if (!StringUtils2.isEmpty(outputItem) && outputItem.equals("linkedtxn")) {
				mapLinkedTxns(context, txnResponse, true, next, fieldList);
			} else {
				mapTransactionFields(context, txnResponse, fieldList);
				mapLineItems(context, txnResponse, false, next, fieldList);
				mapLinkedTxns(context, txnResponse, false, next, fieldList);
				// rows@next is set just before each nextRow call, here and in the mapping methods,
				// so every emitted row carries the same next value.
				context.setParam("rows@next", next);
				context.nextRow();
			}
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
	}
	
	/**
	 * Writes header fields into context parameters. An empty fieldList writes all of them;
	 * otherwise only those whose element name, such as TxnID or Memo, is listed. includelinkedtxns
	 * and the custom field outputs are written regardless of the list.
	 */
	private void mapTransactionFields(RequestContext3 context, CreditMemoResponse txnResponse, Vector<String> fieldList)
	throws QbException3 {
		int size = fieldList.size();
		if (size == 0 || fieldList.contains("ARAccountRef")) {
			context.setParam("accountsreceivableid", txnResponse.getArAccountId());
			context.setParam("accountsreceivable", txnResponse.getArAccountName());
		}
		if (size == 0 || fieldList.contains("CustomerRef")) {
			context.setParam("customerid", txnResponse.getCustomerId());
			context.setParam("customername", txnResponse.getCustomerName());
		}
		if (size == 0 || fieldList.contains("ShipMethodRef")) {
			context.setParam("shipmethodid", txnResponse.getShipMethodId());
			context.setParam("shipmethod", txnResponse.getShipMethodName());
		}
		if (size == 0 || fieldList.contains("TermsRef")) {
			context.setParam("termsid", txnResponse.getTermsId());
			context.setParam("terms", txnResponse.getTermsName());
		}
		if (size == 0 || fieldList.contains("CustomerMsgRef")) {
			context.setParam("messageid", txnResponse.getCustomerMessageId());
			context.setParam("message", txnResponse.getCustomerMessageName());
		} 
		if (size == 0 || fieldList.contains("ItemSalesTaxRef")) {
			context.setParam("taxitemid", txnResponse.getItemSalesTaxId());
			context.setParam("taxitem", txnResponse.getItemSalesTaxName());
		}  
		if (size == 0 || fieldList.contains("TemplateRef")) {
			// Template, customer sales tax, class, tax percentage, FOB, exchange rate, credit
			// remaining, edit sequence and transaction number are read from config keys rather
			// than typed getters. The template, customer sales tax, class, FOB and exchange rate
			// keys match those written in addRequestFields.
			context.setParam("templateid", txnResponse.config("TemplateId"));
			context.setParam("template", txnResponse.config("TemplateName"));
		}
		if (size == 0 || fieldList.contains("CustomerSalesTaxCodeRef")) {
			context.setParam("customersalestaxid", txnResponse.config("CustomerSalesTaxId"));
			context.setParam("customersalestax", txnResponse.config("CustomerSalesTaxName"));
		}
		if (size == 0 || fieldList.contains("ClassRef")) {
			context.setParam("classid", txnResponse.config("ClassId"));
			context.setParam("class", txnResponse.config("ClassName"));
		}
		if (size == 0 || fieldList.contains("SalesRepRef")) {
			context.setParam("salesrepid", txnResponse.getSalesRepId());
			context.setParam("salesrep", txnResponse.getSalesRepName());
		}
		if (size == 0 || fieldList.contains("LinkedTxn")) {
			int linkedTxnCnt = txnResponse.getLinkedTxnCount();
			context.setParam("transactioncount", "" + linkedTxnCnt);
		}
		if (size == 0 || fieldList.contains("CreditMemoLineRet")) {
			int lineCount = txnResponse.getLineCount();
			context.setParam("itemcount", "" + lineCount);
		}
		if (size == 0 || fieldList.contains("TxnID")) {
			context.setParam("id", txnResponse.getTxnId());
		}
		if (size == 0 || fieldList.contains("RefNumber")) {
			context.setParam("referencenumber", txnResponse.getRefNumber());
		}
		// Written on every row even when fieldList is non-empty and does not name it.
		context.setParam("includelinkedtxns", "" + txnResponse.isIncludeLinkedTxns());
		if (size == 0 || fieldList.contains("IsToBePrinted")) {
			context.setParam("istobeprinted", "" + txnResponse.isToBePrinted());
		}
		if (size == 0 || fieldList.contains("IsToBeEmailed")) {
			context.setParam("istobeemailed", txnResponse.config("IsToBeEmailed"));
		}
		if (size == 0 || fieldList.contains("IsTaxIncluded")) {
			context.setParam("istaxincluded", txnResponse.config("IsTaxIncluded"));
		}
		if (size == 0 || fieldList.contains("Memo")) {
			context.setParam("memo", txnResponse.getMemo());
		}
		if (size == 0 || fieldList.contains("PONumber")) {
			context.setParam("ponumber", txnResponse.getPoNumber());
		}
		if (size == 0 || fieldList.contains("IsPending")) {
			context.setParam("ispending", "" + txnResponse.isPending());
		}
		if (size == 0 || fieldList.contains("CreditMemoLineRet")) {
			context.setParam("itemcount", "" + txnResponse.getLineCount());
		}
		if (size == 0 || fieldList.contains("SalesTaxTotal")) {
			context.setParam("tax", txnResponse.getSalesTaxTotal());
		}
		if (size == 0 || fieldList.contains("SalesTaxPercentage")) {
			context.setParam("taxpercent", txnResponse.config("SalesTaxPercentage"));
		}
		if (size == 0 || fieldList.contains("TotalAmount")) {
			context.setParam("amount", "" + txnResponse.getTotalAmount());
		}
		if (size == 0 || fieldList.contains("Subtotal")) {
			context.setParam("subtotal", "" + txnResponse.getSubtotal());
		}
		if (size == 0 || fieldList.contains("FOB")) {
			context.setParam("fob", txnResponse.config("FOB"));
		}
		if (size == 0 || fieldList.contains("ExchangeRate")) {
			context.setParam("exchangerate", txnResponse.config("ExchangeRate"));
		}
		if (size == 0 || fieldList.contains("CreditRemaining")) {
			context.setParam("creditremaining", txnResponse.config("CreditRemaining"));
		}
		if (size == 0 || fieldList.contains("EditSequence")) {
			context.setParam("editsequence", txnResponse.config("EditSequence"));
		}
		if (size == 0 || fieldList.contains("TxnNumber")) {
			context.setParam("txnnumber", txnResponse.config("TransactionNumber"));
		}
		if (size == 0 || fieldList.contains("BillAddress")) {
			addAddressFields(context, "billing", txnResponse.getBillAddress());
		}
		if (size == 0 || fieldList.contains("ShipAddress")) {
			addAddressFields(context, "shipping", txnResponse.getShipAddress());
		}
		// Dates and times are written only when non-empty, so an empty value leaves any earlier
		// value of that parameter in place.
		if ((size == 0 || fieldList.contains("TxnDate")) && !StringUtils2.isEmpty(txnResponse.getTxnDate())) {
			context.setParam("date", txnResponse.getTxnDate());
		}
		if ((size == 0 || fieldList.contains("ShipDate")) && !StringUtils2.isEmpty(txnResponse.getShipDate())) {
			context.setParam("shipdate", txnResponse.getShipDate());
		}
		if ((size == 0 || fieldList.contains("DueDate")) && !StringUtils2.isEmpty(txnResponse.getDueDate())) {
			context.setParam("duedate", txnResponse.getDueDate());
		}
		if ((size == 0 || fieldList.contains("TimeCreated")) && !StringUtils2.isEmpty(txnResponse.config("TimeCreated"))) {
			context.setParam("timecreated", txnResponse.config("TimeCreated"));
		}
		if ((size == 0 || fieldList.contains("TimeModified")) && !StringUtils2.isEmpty(txnResponse.config("TimeModified"))) {
			context.setParam("timemodified", txnResponse.config("TimeModified"));
		}		
		// Custom field outputs are read from the raw response aggregate on every call, whatever
		// fieldList holds.
		readCustomFieldOutputs(context, txnResponse.getResponseAggregate());
	}
	
	/**
	 * Sets the transaction*# parameters for each linked transaction. transactiondate# is set only
	 * when non-empty. With noVector true, it emits one row per linked transaction together with
	 * the header fields.
	 */
	private void mapLinkedTxns(RequestContext3 context, CreditMemoResponse txnResponse, boolean noVector, String next, Vector<String> fieldList)
	throws QbException3 {
		for (int linkedTxnCtr = 0; linkedTxnCtr < txnResponse.getLinkedTxnCount(); linkedTxnCtr++) {
			context.setParam("transactionid#", "" + txnResponse.getLinkedTxnId(linkedTxnCtr));
			if (!StringUtils2.isEmpty(txnResponse.getLinkedTxnDate(linkedTxnCtr))) {
				context.setParam("transactiondate#", txnResponse.getLinkedTxnDate(linkedTxnCtr));
			}
			context.setParam("transactionlinktype#", "" + txnResponse.getLinkedTxnLinkType(linkedTxnCtr));
			context.setParam("transactionreferencenumber#", "" + txnResponse.getLinkedTxnRefNumber(linkedTxnCtr));
			context.setParam("transactiontype#", "" + txnResponse.getLinkedTxnType(linkedTxnCtr));
			context.setParam("transactionamount#", "" + txnResponse.getLinkedTxnAmount(linkedTxnCtr));
			if (noVector) {
				mapTransactionFields(context, txnResponse, fieldList);
				context.setParam("rows@next", next);
				context.nextRow();
			}
		}
	}
	
	/**
	 * Sets the item*# parameters for each line. A group line first yields its own values, with its
	 * amount taken from the ItemGroupLine total and its custom fields from the group XML, and then
	 * yields one set per member item that carries the group's name and id. With noVector true,
	 * each of these becomes a row.
	 */
	private void mapLineItems(RequestContext3 context, CreditMemoResponse txnResponse, boolean noVector, String next, Vector<String> fieldList)
	throws QbException3 {
		for (int ctr = 0; ctr < txnResponse.getLineCount(); ctr++) {
			context.setParam("itemid#", txnResponse.getItemId(ctr));
			context.setParam("itemlineid#", txnResponse.getItemLineId(ctr));
			context.setParam("itemunitofmeasure#", txnResponse.getLineUnit(ctr));
			context.setParam("itemratepercent#", txnResponse.getItemRatePercent(ctr));
			context.setParam("itemclass#", txnResponse.getItemClass(ctr));
			context.setParam("itemclassid#", txnResponse.getItemClassId(ctr));
			context.setParam("itemservicedate#", txnResponse.getItemServiceDate(ctr));
			context.setParam("itemoverrideaccount#", txnResponse.getItemOverrideAccount(ctr));
			context.setParam("itemoverrideaccountid#", txnResponse.getItemOverrideAccountId(ctr));
			context.setParam("itemname#", txnResponse.getItemName(ctr));
			context.setParam("itemgroup#", txnResponse.getItemGroup(ctr));
			context.setParam("itemgroupid#", txnResponse.getItemGroupId(ctr));
			context.setParam("itemquantity#", txnResponse.getLineQuantity(ctr));
			// Strips a trailing percent sign, as on input, so "5%" is output as "5".
			String rate = txnResponse.getItemRate(ctr);
			if (!StringUtils2.isEmpty(rate) && rate.endsWith("%")) {
				rate = rate.substring(0, rate.length() - 1);
			}
			context.setParam("itemrate#", rate);
			context.setParam("itemdescription#", txnResponse.getItemDescription(ctr));
			context.setParam("itemtaxcode#", txnResponse.getItemTaxCode(ctr));
			context.setParam("itemtaxcodeid#", txnResponse.getItemTaxCodeId(ctr));
			context.setParam("itemother1#", txnResponse.getItemOther1(ctr));
			context.setParam("itemother2#", txnResponse.getItemOther2(ctr));
			context.setParam("iteminventorysiteid#", txnResponse.config("LineItems[" + ctr + "].InventorySiteId"));
			context.setParam("iteminventorysitename#", txnResponse.config("LineItems[" + ctr + "].InventorySiteName"));
			context.setParam("itemserialnumber#", txnResponse.config("LineItems[" + ctr + "].SerialNumber"));
			context.setParam("itemlotnumber#", txnResponse.config("LineItems[" + ctr + "].LotNumber"));
			// The unit of measure set values use the key form LineItems.OverrideUOMSetId[n], with
			// the index after the property, unlike the LineItems[n].Name keys above.
			context.setParam("ItemUOMSetListID#" , txnResponse.config("LineItems.OverrideUOMSetId[" + ctr + "]"));
			context.setParam("ItemUOMSetFullName#" , txnResponse.config("LineItems.OverrideUOMSetName[" + ctr + "]"));
			
			// A non-empty item group name marks a group line. Its XML is parsed into a kind 1
			// ItemGroupLine to reach its total and its member items.
			if (!StringUtils2.isEmpty(txnResponse.getItemGroup(ctr))) {
				ItemGroupLine lineItemRet = new ItemGroupLine();
				lineItemRet.setKind(1);
				lineItemRet.setQbxmlVersion(txnResponse.getQbxmlVersion());
				lineItemRet.setAggregate(txnResponse.getLineXml(ctr));
				context.setParam("itemamount#", lineItemRet.getTotalAmount());
				context.setParam("itemcustomfields#", extractDataExtXml(context, txnResponse.getLineXml(ctr), true, context.getParam("customFieldMode"))); // Get ItemGroup's CustomField.
				if (noVector) {
					mapTransactionFields(context, txnResponse, fieldList);
					context.setParam("rows@next", next);
					context.nextRow();
				}
				// Member values overwrite the group's parameters. Keys not set in this loop, such
				// as iteminventorysiteid#, itemtaxcode keys aside, itemserialnumber# and the
				// ItemUOMSet keys, keep the values set for the enclosing group line.
				for (int i = 0; i < lineItemRet.getItemCount(); i++) {
					context.setParam("itemamount#", lineItemRet.getItemAmount(i));
					context.setParam("itemid#", lineItemRet.getItemId(i));
					context.setParam("itemlineid#", lineItemRet.getItemTxnLineId(i));
					context.setParam("itemunitofmeasure#", lineItemRet.getItemUnitOfMeasure(i));
					context.setParam("itemratepercent#", lineItemRet.getItemRatePercent(i));
					context.setParam("itemclass#", lineItemRet.getItemClassName(i));
					context.setParam("itemclassid#", lineItemRet.getItemClassId(i));
					context.setParam("itemservicedate#", lineItemRet.getItemServiceDate(i));
					context.setParam("itemoverrideaccount#", lineItemRet.getItemOverrideAccountName(i));
					context.setParam("itemoverrideaccountid#", lineItemRet.getItemOverrideAccountId(i));
					context.setParam("itemname#", lineItemRet.getItemName(i));
					context.setParam("itemgroup#", lineItemRet.getItemGroupName());
					context.setParam("itemgroupid#", lineItemRet.getItemGroupId());
					context.setParam("itemquantity#", lineItemRet.getItemQuantity(i));
					String r = lineItemRet.getItemRate(i);
					if (!StringUtils2.isEmpty(r) && r.endsWith("%")) {
						r = r.substring(0, r.length() - 1);
					}
					context.setParam("itemrate#", r);
					context.setParam("itemdescription#", lineItemRet.getItemDescription(i));
					context.setParam("itemtaxcode#", lineItemRet.getItemTaxCodeName(i));
					context.setParam("itemtaxcodeid#", lineItemRet.getItemTaxCodeId(i));
					context.setParam("itemother1#", lineItemRet.getItemOther1(i));
					context.setParam("itemother2#", lineItemRet.getItemOther2(i));
					context.setParam("itemcustomfields#", getCustomFieldXml(context, lineItemRet.getCustomFields(i))); // Get ItemGroup's Item's CustomField.
					
					// Written only for group member rows, as the string form of the group's
					// isPrintItemsInGroup flag.
					context.setParam("ItemIsGetPrintItemsInGroup#", "" + lineItemRet.isPrintItemsInGroup());
					if (noVector) {
						mapTransactionFields(context, txnResponse, fieldList);
						context.setParam("rows@next", next);
						context.nextRow();
					}
				}
			} else {
				// A plain line takes its custom fields from its own line XML and its amount from
				// the typed getter.
				context.setParam("itemcustomfields#", getCustomFieldXml(context, txnResponse.getLineXml(ctr))); // Get item's CustomField.
				context.setParam("itemamount#", txnResponse.getItemAmount(ctr));
				
				if (noVector) {
					mapTransactionFields(context, txnResponse, fieldList);
					context.setParam("rows@next", next);
					context.nextRow();
				}
			}

		}		
	}

	/**
	 * Writes the request aggregate at level 3 to the sink looked up by the logfile parameter, and
	 * does nothing when logfile is empty. Mode 1 is labelled Update and mode 0 Add. Any other mode
	 * logs only the class name, without the aggregate.
	 */
	protected void logRequest(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		String logFile = context.getParam("logfile");
		if (!StringUtils2.isEmpty(logFile)) {
			String msg = "";
			if (getRequestMode() == 1) {
				msg += "Update request:\r\n" + txnResponse.getRequestAggregate() + "\r\n";				
			} else if (getRequestMode() == 0) {
				msg += "Add request:\r\n" + txnResponse.getRequestAggregate() + "\r\n";
			} else {
				msg += StringUtils2.className(this) + " request sent]\r\n";				
			}
			EventLogSink.lookup(logFile).write(3, "\r\n" + msg);
		}
	}
	
	/**
	 * Logs the raw response aggregate at level 3 when logfile is set. readResponseRows calls it
	 * before any mapping.
	 */
	protected void logResponse(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		String logFile = context.getParam("logfile");
		if (!StringUtils2.isEmpty(logFile)) {
			EventLogSink.lookup(logFile).write(3, "\r\n" + "Response:\r\n" + txnResponse.getResponseAggregate());
		}
	}

	/** The connection settings of a credit memo: as the other components take them (see QuickBooksRequestBuilder). */
	protected void applyConnectionOptions(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		txnResponse.config("EnforceMaxLength=False");
		txnResponse.config("IgnoreQBOEWarnings=True");
		txnResponse.config("AuthFlags=15");
		txnResponse.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");
		// delayafteropen is passed through only when non-empty.
		if (!StringUtils2.isEmpty(context.getParam("delayafteropen"))) {
			txnResponse.config("DelayAfterOpen=" + context.getParam("delayafteropen"));
		}
		// The RecordToFile, qbxmlversion and connection string settings follow the fixed config
		// entries, and the connection string is applied only when conn is non-empty.
		applyRecordToFile(context, txnResponse);
		txnResponse.setQbxmlVersion(context.getParam("qbxmlversion"));
		String conn = context.getParam("conn");
		if (!StringUtils2.isEmpty(conn)) {
			txnResponse.setConnectionString(conn);
		}
		// The SSLServerCert parameter is passed on under the config name SSLAcceptServerCert.
		String sslServerCert = context.getParam("SSLServerCert");
		if (!StringUtils2.isEmpty(sslServerCert)) {
			txnResponse.config("SSLAcceptServerCert=" + sslServerCert);
		}
	}

	/**
	 * The custom fields of the lines of a credit memo being updated (ItemCustomFields#, each line
	 * by its itemlineid#): a DataExtMod for each value given, a DataExtDel for each empty one.
	 */
	protected void applyCustomFieldsOnUpdate(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		String prefix = "ItemCustomFields";
		// The loop is bounded by both the number of ItemCustomFields values and the line count.
		// With 5 values and 3 lines, only the first 3 are processed. Entry a is paired with the
		// a-th itemlineid parameter, not with the a-th line.
		int count = context.getParamCount(prefix);
		for (int a = 0; a < count && a < txnResponse.getLineCount(); a++) {
			Vector<String[]> fields = parseCustomFieldList(context.getParamAt(prefix, a), prefix, "CustomField");
			String lineId = context.getParamAt("itemlineid", a);
			for (String[] field : fields) {
				// An empty value selects a Del request and any other value a Mod request. Each
				// field is logged and then sent as its own request immediately, so earlier fields
				// are already applied if a later send fails.
				String type = StringUtils2.isEmpty(field[1]) ? "Del" : "Mod";
				String request = buildDataExtRequest(type, true, "CreditMemo", txnResponse.getTxnId(), lineId, field[0], field[1]);
				logMessage(context, (type.equals("Del") ? "Deleting" : "Updating") + " custom field:\r\n" + request + "\r\n");
				sendQbxmlRequest(request, txnResponse.getQbxmlVersion(), txnResponse.getConnectionString());
			}
		}
	}

	/**
	 * The recordtofile value is wrapped in double quotes inside the config value. For example,
	 * out.xml becomes RecordToFile="out.xml". An empty value sets nothing.
	 */
	protected void applyRecordToFile(RequestContext3 context, CreditMemoResponse txnResponse) throws QbException3 {
		String rtf = context.getParam("recordtofile");
		if (!StringUtils2.isEmpty(rtf)) {
			txnResponse.config("RecordToFile=\"" + rtf + "\"");
		}
	}

}
