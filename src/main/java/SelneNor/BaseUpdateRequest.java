/*
 * Maps flat, partly indexed request parameters onto a bill-style transaction held by a
 * RequestBuilder, then flattens the builder's state back into output parameters and rows.
 * populateRequest fills the header first, then item lines, then expense lines, and runs in one of
 * two modes. In mode 0, logged as an addition, the lines are cleared and rebuilt from scratch. In
 * mode 1, logged as an update, each incoming line names an ADD, UPDATE or DELETE behavior and is
 * matched against the line ids that the request held on entry. The buildResponse methods write
 * either one row for the whole transaction or one row per line, with the header repeated on each
 * row, and the descriptor strings list the accepted inputs and outputs.
 */
package SelneNor;

import java.util.Vector;

public class BaseUpdateRequest extends QuickBooksRequestBuilder {

	/** The custom field outputs of a bill, its item lines and its expense lines. */
	public static final String customFieldOutputs = customFieldOutputParams;
	public static final String itemCustomFieldOutputs = itemCustomFieldOutputParams;
	public static final String expenseCustomFieldOutputs = expenseCustomFieldOutputParams;

	/**
	 * Descriptor markup for the header-level inputs; customFieldMode is the only entry that
	 * declares a default, XML.
	 */
	protected String headerInputs() {
		return		
		"<input name=vendorname    desc='Reference to the vendor for this transaction.' />" +
		"<input name=vendorid           desc='Unique id of the vendor for this transaction.' />" +
		"<input name=date               desc='Date of transaction.' />" +
		"<input name=referencenumber    desc='Reference number for the transaction.'/>" +
		"<input name=duedate            desc='Date when payment is due.'/>" +
		"<input name=terms              desc='Reference to terms of payment.'/>" +
		"<input name=termsid            desc='Reference to terms of payment.'/>" +
		"<input name=accountspayable    desc='Reference to the Accounts Payable account.'/>" +
		"<input name=accountspayableid  desc='Reference to the Accounts Payable account.'/>" +
		"<input name=includelinkedtxns  desc='Boolean indicating whether to include linked transactions in the response.' />" +
		"<input name=linktotxnid        desc='The LinkToTxnId property allows you to link to an entire transaction, pulling in all of its line items.'/>" +
		"<input name=exchangerate       desc='Exchange Rate is the market price for which this currency can be exchanged for the currency used by the QuickBooks company file as the 'home' currency.'/>" +
		"<input name=istaxincluded      desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
		"<input name=memo               desc='Memo of transaction.'/>" +
		"<input name=customFieldMode    desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>";
	}

	/**
	 * A trailing # marks a per-line input, which populateItemLines reads as context.getParam(name,
	 * n) for line n. The itemlineid and item_behavior entries are listed only when
	 * getRequestMode() is 1, so an addition does not advertise them.
	 */
	protected String itemInputs() {
		return	
		"<input name=itemname#     \t\t\t\t    desc='The name of the kind of item.' />" +
		"<input name=itemid#     \t\t\t\t            desc='The id of the kind of item.' />" +
		"<input name=itemgroup#     \t\t\t\t        desc='The name of the group of line items.' />" +
		"<input name=itemgroupid#     \t\t\t\t      desc='The id of the group of line items.' />" +
		"<input name=itemdescription#     \t\t\t\t  desc='A description of the item.' />" +
		"<input name=itemquantity#     \t\t\t\t      desc='The quantity of items or item group.' />" +
		"<input name=itemtaxcode#     \t\t\t    \t  desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />" +
		"<input name=itemtaxcodeid#     \t\t\t\t    desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />" +
		"<input name=itemamount#     \t\t\t\t        desc='The total amount of this item.' />" +
		"<input name=itemunitofmeasure#     \t\t\t\tdesc='Unit of measure describing the Quantity. This requires QBXML Version 7.0 or higher.' />" +
		"<input name=itemoverrideaccount#     \t\t\tdesc='An account which will override the default account for the line item.' />" +
		"<input name=itemoverrideaccountid#     \t\tdesc='An account which will override the default account for the line item.' />" +
		"<input name=itemcost#     \t\t\t\t          desc='Unit cost for an item.' />" + 
		"<input name=itemcustomer#     \t\t\t\t      desc='The name of the customer who ordered the item. ' />" +
		"<input name=itemcustomerid#     \t\t\t\t    desc='The unique id of the customer who ordered the item. ' />" +
		"<input name=itemclass#     \t\t\t\t        desc='The class of item.' />" +
		"<input name=itemclassid#     \t\t\t\t      desc='Unique id for the class of item.' />" +
		(getRequestMode()==1?"<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />":"") +
		(getRequestMode()==1?"<input name=item_behavior#   desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>":"") +
		"<input name=itembillablestatus#     \t\t\t\tdesc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";
	}

	/**
	 * Per-line expense input descriptors, read by index in populateExpenseLines. Only
	 * expensebehavior depends on the mode; expenselineid is listed in both modes.
	 */
	protected String expenseInputs() {
		return
		"<input name=expenseaccount#            desc='The account that this expense is being charged to.'/>" +
		"<input name=expenseaccountid#               desc='The account that this expense is being charged to.'/>" +
		"<input name=expensememo#                    desc='A memo for this expense line.'/>" +
		"<input name=expenseamount#     \t           desc='The total amount of this expense line.' />" +
		"<input name=expensebillablestatus#     \t\t desc='The billing status of this expense line. '  values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />" +
		"<input name=expensecustomer#     \t\t\t\t   desc='The customer associated with this expense line.' />" +
		"<input name=expensecustomerid#     \t\t\t\t desc='The unique id of the customer associated with this expense line.' />" +
		"<input name=expenseclass#     \t\t\t\t       desc='The class name of this expense. ' />" +
		"<input name=expenseclassid#     \t\t\t\t     desc='The class name of this expense. ' />" +
		"<input name=expensetaxcode#     \t\t\t\t     desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />" +
		"<input name=expensetaxcodeid#     \t\t\t\t   desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />" +
		(getRequestMode()==1?"<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>":"") +
		"<input name=expenselineid#                  desc='The line id of this item. The lineId can be used to update this item.'/> ";
	}
	
	/**
	 * Header output descriptors, built once at class load; the bill custom-field outputs are
	 * appended at the end.
	 */
	public static final String headerOutputs =
	"<output name=id           \t\t              desc='The refId of the record.'/>" +
	"<output name=referencenumber               desc='Reference number for the transaction.'/>" +
	"<output name=vendorname                    desc='Vendor for this transaction.'/>" +
	"<output name=vendorid                      desc='Unique id for the vendor for this transaction.'/>" +
	"<output name=date                          desc='Date of transaction.'/>" +
	"<output name=duedate                       desc='Date when payment is due.'/>" +
	"<output name=terms                         desc='Reference to terms of payment.'/>" +
	"<output name=termsid                       desc='Reference to terms of payment.'/>" +
	"<output name=accountspayable               desc='Reference to the Accounts Payable account.'/>" +
	"<output name=accountspayableid             desc='Reference to the Accounts Payable account.'/>" +
	"<output name=amount                        desc='Amount of the transaction.'/>" +
	"<output name=includelinkedtxns             desc='Boolean indicating whether to include linked transactions in the response.'/>" +
	"<output name=linktotxnid                   desc='The LinkToTxnId property allows you to link to an entire transaction, pulling in all of its line items.'/>" +
	"<output name=memo                          desc='Memo for the transaction.'/>" +
	"<output name=txnnumber                     desc='The transaction number.'/>" +
	"<output name=timecreated                   desc='The time the transaction was created.'/>" +
	"<output name=timemodified                  desc='The time the transaction was modified.'/>" +
	"<output name=ispaid                        desc='Indicates whether this bill has been paid.'/>" +
	"<output name=istaxincluded                 desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
	customFieldOutputs;

	/**
	 * itemcount is a single value, and every # entry is written once per line, or once per child
	 * line of an item group, by addItemOutputs.
	 */
	public static final String itemOutputs =
	"<output name=itemcount                        desc='The count of line items.'/>" +
	"<output name=itemname#                      desc='The item name.'/>" +
	"<output name=itemid#                        desc='The item id.'/>" +
	"<output name=itemgroup#                     desc='Item group name. Reference to a group of line items this item is part of.'/>" +
	"<output name=itemgroupid#                   desc='Item group name. Reference to a group of line items this item is part of.'/>" +
	"<output name=itemdescription#               desc='A description of the item.'/>" +
	"<output name=itemquantity#                  desc='The quantity of items or item group.'/>" +
	"<output name=itemtaxcode#                   desc='Sales tax information for this item.'/>" +
	"<output name=itemtaxcodeid#                 desc='Sales tax information for this item.'/>" +
	"<output name=itemamount#                    desc='Total amount for this item.'/>" +
	"<output name=itemunitofmeasure#             desc='Unit of measure describing the Quantity.'/>" +
	"<output name=itemoverrideaccount#     \t\t\t desc='An account which will override the default account for the line item.' />" +
	"<output name=itemoverrideaccountid#     \t\t desc='An account which will override the default account for the line item.' />" +
	"<output name=itemcost#                      desc='Unit cost for item.'/>" +
	"<output name=itemcustomer#                  desc='The name of the customer who ordered the item.'/>" +
	"<output name=itemcustomerid#                desc='The unique id of the customer who ordered the item..'/>" +
	"<output name=itemclass#                     desc='The class name of the item.'/>" + 
	"<output name=itemclassid#                   desc='The class name of the item.'/>" +
	"<output name=itemlineid#                    desc='The line id of the item. This lineId can be used to update this item.'/>" +
	"<output name=itembillablestatus#            desc='Billing status of this item.'/>" +
	itemCustomFieldOutputs;

	/**
	 * Expense output descriptors matching what addExpenseOutputs writes, followed by the expense
	 * custom-field outputs.
	 */
	public static final String expenseOutputs=
	"<output name=expenseitemcount     \t           desc='The count of expense lines.'/>" +
	"<output name=expensememo#                   desc='A memo for this expense line.'/> " +
	"<output name=expenseaccount#                desc='The account that this expense is being charged to.'/> " +
	"<output name=expenseaccountid#              desc='The account that this expense is being charged to.'/> " +
	"<output name=expenseamount#                 desc='The total amount of this expense line.'/> " +
	"<output name=expensebillablestatus#         desc='The billing status of this expense line.'/> " +
	"<output name=expensecustomer#               desc='The customer associated with this expense line.'/> " +
	"<output name=expensecustomerid#             desc='The unique id of the customer associated with this expense line.'/> " +
	"<output name=expenseclass#                  desc='The class name of this expense.'/> " +
	"<output name=expenseclassid#                desc='The class name of this expense.'/> " +
	"<output name=expensetaxcode#                desc='Sales tax information for this item.'/> " +
	"<output name=expensetaxcodeid#              desc='Sales tax information for this item.'/> " +
	"<output name=expenselineid#                 desc='The line id of this item. The lineId can be used to update this item.'/> " + expenseCustomFieldOutputs;

	/**
	 * Per-line outputs written by addLinkedTxnOutputs for each linked transaction the request
	 * reports.
	 */
	public static final String linkedTxnOutputs =
	"<output name=transactionid#                   desc='ID of a linked transaction.'/>" +
	"<output name=transactiontype#               desc='Type of a linked transaction.'/>" +
	"<output name=transactionreferencenumber#    desc='Reference number of a linked transaction.'/>" +
	"<output name=transactionlinktype#           desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>" +
	"<output name=transactionamount#             desc='Amount of a linked transaction.'/>" +
	"<output name=transactiondate#               desc='Date of a linked transaction.'/>";

	/**
	 * Copies the header parameters, then the item lines, then the expense lines into the request.
	 * The line counts are checked only after both line passes, because a DELETE in either pass can
	 * empty its list.
	 */
	protected void populateRequest(RequestContext3 context, RequestBuilder request) throws QbException3 {
		
		splitCsvInto(context.getParam("includeretelements"), new Vector<String>());
		
		//Populate header fields
		String referencenumber=context.getParam("referencenumber");
		// Each header value is copied only when isValueSet accepts it, so an omitted parameter
		// leaves whatever the request already holds for that field.
		if(isValueSet(referencenumber)) request.setRefNumber(referencenumber);

		String vendorname=context.getParam("vendorname");
		if(isValueSet(vendorname)) request.setVendorName(vendorname);

		String vendorid=context.getParam("vendorid");
		if(isValueSet(vendorid)) request.setVendorId(vendorid);

		String date=context.getParam("date");
		// Both dates pass through toQbDate before they are stored; the raw parameter string is
		// never set directly.
		if(isValueSet(date)) request.setTxnDate(toQbDate(date));

		String duedate=context.getParam("duedate");
		if(isValueSet(duedate)) request.setDueDate(toQbDate(duedate));

		String terms=context.getParam("terms");
		if(isValueSet(terms)) request.setTerms(terms);

		String termsid=context.getParam("termsid");
		if(isValueSet(termsid)) request.setTermsId(termsid);

		String accountspayable=context.getParam("accountspayable");
		if(isValueSet(accountspayable)) request.setAccountName(accountspayable);

		String accountspayableid=context.getParam("accountspayableid");
		if(isValueSet(accountspayableid)) request.setAccountId(accountspayableid);

		String memo=context.getParam("memo");
		if(isValueSet(memo)) request.setMemo(memo);

		String includelinkedtxns=context.getParam("includelinkedtxns");
		// includelinkedtxns arrives as text and is turned into a boolean by
		// NumberParser.parseBool.
		if(isValueSet(includelinkedtxns)) request.setIncludeLinkedTxns(NumberParser.parseBool(includelinkedtxns));

		String linktotxnid=context.getParam("linktotxnid");
		if(isValueSet(linktotxnid)) request.setLinkToTxnId(linktotxnid);

		String tax1total=context.getParam("tax1total");
		// These four values have no typed setter here and go through request.config as "Key=value"
		// strings; for example, tax1total "12.50" becomes the string "Tax1Total=12.50".
		if(isValueSet(tax1total)) request.config("Tax1Total="+tax1total);

		String tax2total=context.getParam("tax2total");
		if(isValueSet(tax2total)) request.config("Tax2Total="+tax2total);

		String exchangerate=context.getParam("exchangerate");
		if(isValueSet(exchangerate)) request.config("ExchangeRate="+exchangerate);

		String istaxincluded=context.getParam("istaxincluded");
		// The flag is normalised with StringUtils2.parseBoolean, using false as the fallback,
		// before it is written as IsTaxIncluded.
		if(isValueSet(istaxincluded)) request.config("IsTaxIncluded="+StringUtils2.parseBoolean(istaxincluded,false));

		// Line items
		populateItemLines(context, request);
		populateExpenseLines(context, request);
		// An update whose behaviors leave no item lines and no expense lines fails here with code
		// 500, after both passes have already changed the request.
		if(getRequestMode()==1 && request.getExpenseCount() ==0 && request.getItemCount() ==0 ) {
			throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
		}
	}

	/**
	 * Builds or edits the item lines. In mode 0 it clears the lines and appends one line per
	 * index. In mode 1 it applies each row's behavior to the lines present on entry, merges
	 * item-group lines collected in itemLines, and can drop lines the caller left out.
	 */
	private void populateItemLines(RequestContext3 context, RequestBuilder request) throws QbException3{
		//Add Item lines
		String[] oldItemLineIdList=null;
		int count=0;
		String itemname;
		String itemid;
		String itemdescription;
		String itemquantity;
		String itemunitofmeasure;
		String itemcost;
		String itemamount;
		String itemcustomer;
		String itemcustomerid;
		String itemclass;
		String itemclassid;
		String itemtaxcode;
		String itemtaxcodeid;
		String itembillablestatus;
		String itemlineid;
		String itemoverrideaccount;
		String itemoverrideaccountid;
		String itemgroup;
		String itemgroupid;
		String item_behavior = "";
		boolean isItemGroup;
		// Holds one ItemGroupLine per existing group line. addOrUpdateItemLine edits these, and
		// they are written back to the request after the main loop.
		Vector itemLines=new Vector();

		if(getRequestMode()==1) {
			oldItemLineIdList= new String[request.getItemCount()];

			for(int i=0;i<request.getItemCount();i++){
				oldItemLineIdList[i]=request.getItemLineId(i);
				// A line with a non-blank group id is wrapped as an ItemGroupLine built from its
				// aggregate, with kind 0 and the request's qbxml version.
				if(!StringUtils2.isBlank(request.getItemGroupId(i))) {
					ItemGroupLine itemlines= new ItemGroupLine();
					itemlines.setKind(0);
					itemlines.setQbxmlVersion(request.getQbxmlVersion());
					itemlines.setAggregate(request.getItemAggregate(i));
					itemLines.add(itemlines);
				}
			}
			// In mode 1, one line is processed per item_behavior value, so every line the caller
			// sends needs a behavior.
			count = context.getCount("item_behavior");
		} else if(getRequestMode()==0) {
			ParamMap row = context.getRow();
			String[] itemKeys = row.matchingKeys("item*");
			int j = 0;
			int maxaddcount = 0;
			for(j = 0; j < itemKeys.length; j++) {
				if(row.getInt(itemKeys[j]) > maxaddcount) maxaddcount = row.getInt(itemKeys[j]);
			}
			count = maxaddcount;
			// Clearing first means the n-th addItemLine call creates line n, so index = n holds
			// for additions.
			request.clearItemLines();
		}
		
		// Comma-terminated list of the line ids this call touched, for example "12-A,15-B,". The
		// deleteabsentlines step uses it to tell which old lines were kept.
		String updatedIds="";
		for(int n=0;n< count;n++) {
			// index is the request line position that this row writes to. It stays n in mode 0 and
			// is replaced in mode 1.
			int index=n;
			
			itemlineid=context.getParam("itemlineid",n);
			itemname=context.getParam("itemname",n);
			itemid=context.getParam("itemid",n);
			itemdescription=context.getParam("itemdescription",n);
			itemquantity=context.getParam("itemquantity",n);
			itemunitofmeasure=context.getParam("itemunitofmeasure",n);
			itemcost=context.getParam("itemcost",n);
			itemamount=context.getParam("itemamount",n);
			itemcustomer=context.getParam("itemcustomer",n);
			itemcustomerid=context.getParam("itemcustomerid",n);
			itemclass=context.getParam("itemclass",n);
			itemclassid=context.getParam("itemclassid",n);
			itemtaxcode=context.getParam("itemtaxcode",n);
			itemtaxcodeid=context.getParam("itemtaxcodeid",n);
			itembillablestatus=context.getParam("itembillablestatus",n);
			itemoverrideaccount=context.getParam("itemoverrideaccount",n);
			itemoverrideaccountid=context.getParam("itemoverrideaccountid",n);
			itemgroup=context.getParam("itemgroup",n);
			itemgroupid=context.getParam("itemgroupid",n);
			item_behavior=context.getParam("item_behavior",n);

			if(getRequestMode()==1) {
				// In mode 1 a row without a behavior aborts the whole request before anything is
				// changed for that row.
				if(StringUtils2.isBlank(item_behavior)) {
					throw ErrorFactory2.formatException("500",  "The {0} must be specified for Update items.", new Object[]{"item_behavior"});
				}
				//lines handled by the collected item group lines are skipped here
				if(StringUtils2.isBlank(itemgroup) && StringUtils2.isBlank(itemgroupid) && StringUtils2.isBlank(itemlineid) ) {
					//this is a separated lineItem group
				} else {
					boolean groupItemLine = addOrUpdateItemLine(itemLines,0,context,n);
					if(groupItemLine) {
						continue;
					}
				}
				// The behavior is compared in upper case, so "update" and "Update" both count as
				// UPDATE. Anything other than ADD needs an existing line id.
				if(!item_behavior.toUpperCase().equals("ADD")) {
					// Update or Delete item
					if(StringUtils2.isBlank(itemlineid)) {
						throw ErrorFactory2.formatException("500",  "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
					}
					// The id is recorded before the lookup, so an id that fails the lookup below
					// still ends the request with an exception.
					updatedIds+=itemlineid+",";
					int k;
					// The id must appear in the entry snapshot. The live position is then found
					// again in the request, because earlier DELETE rows may have shifted it. For
					// example, with old ids [A, B, C] and A already removed, B sits at live index
					// 0, not 1.
					for(k=0;k<oldItemLineIdList.length;k++) {
						if(oldItemLineIdList[k].equals(itemlineid)){
							index=k;
							for(int c=0;c<request.getItemCount();c++) {
								if(itemlineid.equals(request.getItemLineId(c))) {
									index=c;
									break;
								}
							}
							break;
						}
					}
					// The loop ran past the end without a match, so the id was not among the lines
					// present on entry.
					if(k == oldItemLineIdList.length) {
						throw ErrorFactory2.formatException("500",   "The line item of lineid {0} can not be found.", new Object[]{itemlineid});
					}
				}else {
					//Add item
					index=request.getItemCount();
					itemlineid="-1";
					request.addItemLine();
				}
				// A deleted line gets no field updates. Its id stays in updatedIds, so the
				// deleteabsentlines step does not try to remove it a second time.
				if(item_behavior.toUpperCase().equals("DELETE") ) {
					//Delete item line
					request.removeItemLine(index);
					continue;
				} else if(item_behavior.toUpperCase().equals("UPDATE")){
					//Update item line
					if(itemgroup == null) itemgroup = request.getItemGroup(index);
					if(itemgroupid == null) itemgroupid = request.getItemGroupId(index);
					if(itemname == null) itemname = request.getItemName(index);
					if(itemid == null) itemid = request.getItemId(index);
				}
				request.setItemLineId(index,itemlineid);

			} else if(getRequestMode()==0) {
				//Addition
				request.addItemLine();
			}
			// A group or group id makes the line a group line; otherwise it is treated as a plain
			// item line.
			isItemGroup=false;
			if(!StringUtils2.isBlank(itemgroup) || !StringUtils2.isBlank(itemgroupid)) {
				isItemGroup=true;
			} else if(!StringUtils2.isBlank(itemname) || !StringUtils2.isBlank(itemid)) {
				isItemGroup=false;
			}

			// Quantity and unit of measure apply to both group and plain lines. The remaining
			// fields go only to plain lines.
			if(!StringUtils2.isBlank(itemquantity)) request.setItemQuantity(index,itemquantity);
			if(isValueSet(itemunitofmeasure)) request.setItemUnitOfMeasure(index,itemunitofmeasure);

			// AMOUNT can only be set if it is not an itemgroup
			if(isItemGroup) {
				if(!StringUtils2.isBlank(itemgroup)) request.setItemGroup(index,itemgroup);
				if(!StringUtils2.isBlank(itemgroupid)) request.setItemGroupId(index,itemgroupid);
			} else {
				if(!StringUtils2.isBlank(itemname)) request.setItemName(index,itemname);
				if(!StringUtils2.isBlank(itemid)) request.setItemId(index,itemid);
				if(isValueSet(itemdescription)) request.setItemDescription(index,itemdescription);
				if(!StringUtils2.isBlank(itemcost)) request.setItemCost(index,itemcost);
				if(!StringUtils2.isBlank(itemamount)) request.setItemAmount(index,itemamount);
				if(isValueSet(itemcustomer)) request.setItemCustomer(index,itemcustomer);
				if(isValueSet(itemcustomerid)) request.setItemCustomerId(index,itemcustomerid);
				if(isValueSet(itemclass)) request.setItemClass(index,itemclass);
				if(isValueSet(itemclassid)) request.setItemClassId(index,itemclassid);
				if(isValueSet(itemtaxcode)) request.setItemTaxCode(index,itemtaxcode);
				if(isValueSet(itemtaxcodeid)) request.setItemTaxCodeId(index,itemtaxcodeid);
				if(!StringUtils2.isBlank(itembillablestatus)) request.setItemBillableStatus(index, BillableStatusConverter.parseBillableStatus(itembillablestatus));
				if(isValueSet(itemoverrideaccount)) request.setItemOverrideAccount(index,itemoverrideaccount);
				if(isValueSet(itemoverrideaccountid)) request.setItemOverrideAccountId(index,itemoverrideaccountid);
			}

			// For an UPDATE that gives no amount, the amount is recomputed from the line's stored
			// quantity and cost after this row's changes. For example, quantity 3 and cost 2.50
			// give formatAmount(7.5). The amount is left unchanged when either parsed value is
			// negative.
			if(getRequestMode() == 1 && item_behavior.toUpperCase().equals("UPDATE") ){
				if(StringUtils2.isBlank(itemamount)) {
					double qty, amt,amount = 0.00;
					qty = parseAmountOrDefault(request.getItemQuantity(index));
					amt = parseAmountOrDefault(request.getItemCost(index));
					if(qty >= 0 && amt >= 0) request.setItemAmount(index, formatAmount(qty * amt));
				}
			}

			if(getRequestMode()==0) {
				//append ItemCustomFields
				String itemCustomFieldXML = buildCustomFieldXml(context,"ItemCustomFields",n);
				if (!StringUtils2.isBlank(itemCustomFieldXML)) {
					String itemCustomFieldRoot = isItemGroup ? "<ItemGroupLineAdd>" : "<ItemLineAdd>";
					String itemCustomFieldRootEnd = isItemGroup ? "</ItemGroupLineAdd>" : "</ItemLineAdd>";
					String itemlinearggregate = request.getItemAggregate(n);
					// Splices the custom-field XML in just before the closing tag. With root
					// "<ItemLineAdd>" and aggregate "<ItemLineAdd>X</ItemLineAdd>", the result is
					// "<ItemLineAdd>X" + xml + "</ItemLineAdd>". This requires the aggregate to
					// begin and end with exactly those tags, and it uses n as the line index,
					// which equals index in mode 0.
					request.setItemLineAggregate(n,itemCustomFieldRoot+itemlinearggregate.substring(itemCustomFieldRoot.length(),itemlinearggregate.length()-itemCustomFieldRootEnd.length())+ itemCustomFieldXML + itemCustomFieldRootEnd);
				}
			}
		}
		
		//write the collected item group lines back
		if(getRequestMode() == 1) {
			for(int k=0;k<itemLines.size();k++) {
				// i is the line count before any append, so a newly added group line lands at
				// index i.
				int i=request.getItemCount();
				ItemGroupLine itemline=(ItemGroupLine)itemLines.get(k);
				String updateId=itemline.getTxnLineId();
				// A group line with a real id replaces the aggregate of the live line that has
				// that id and is marked as kept in updatedIds. A "-1" id is appended as a new line
				// instead.
				if(!updateId.equals("-1")) {
					int j;
					updatedIds+=updateId+",";
					for(j=0;j<i;j++){
						if(updateId.equals(request.getItemLineId(j))) {
							request.setItemLineAggregate(j,itemline.getAggregate());
							break;
						}
					}
				} else {
					request.addItemLine();
					request.setItemLineAggregate(i,itemline.getAggregate());
				}
			}

			//delete the absent itemlines
			if(getRequestMode() == 1 && !StringUtils2.isBlank(context.getParam("deleteabsentlines")) && context.getParam("deleteabsentlines").toLowerCase().contains("billlineitems")){
				for(int n=0;n<oldItemLineIdList.length;n++) {
					String currentId=oldItemLineIdList[n];
					// Membership test on the comma list: with updatedIds "12-A,15-B," the text
					// searched is ",12-A,15-B,", and ",15-B," matches while ",5-B," does not. The
					// leading comma stops one id from matching the tail of another.
					if(("," + updatedIds).indexOf("," + currentId + ",")==-1) {
						//need to delete
						for(int k=0;k<request.getItemCount();k++) {
							if(currentId.equals(request.getItemLineId(k))) {
								request.removeItemLine(k);
								break;
							}
						}
					}
				}
			}
			// When rows were processed but no item lines remain, the request is told to clear its
			// item lines through ClearItemLinesFlag.
			if(count>0 && request.getItemCount()==0) {
				request.config("ClearItemLinesFlag=True");
			}
		}
	}

	/**
	 * Applies the expense-line rows in the same way as populateItemLines, with the same mode-0 and
	 * mode-1 rules, snapshot lookup and deleteabsentlines handling. It has no item-group handling
	 * and no filling of omitted fields on UPDATE.
	 */
	private void populateExpenseLines(RequestContext3 context, RequestBuilder request) throws QbException3 {
		//add expense lines
		String[] oldExpenseLineIdList=null;
		String expenseaccount;
		String expenseaccountid;
		String expensememo;
		String expenseamount;
		String expensebillablestatus;
		String expensecustomer;
		String expensecustomerid;
		String expenseclass;
		String expenseclassid;
		String expensetaxcode;
		String expensetaxcodeid;
		String expenselineid;
		String expensebehavior = "";
		int count=0;
		// Snapshots the expense line ids present on entry, so that lookups by id survive the index
		// shifts caused by removeExpenseLine.
		if(getRequestMode() == 1) {
			oldExpenseLineIdList= new String[request.getExpenseCount()];

			for(int i=0;i<request.getExpenseCount();i++) {
				oldExpenseLineIdList[i]=request.getExpenseLineId(i);
			}
			count = context.getCount("expensebehavior");
		} else if(getRequestMode() == 0) {
			// Counts expense lines in the same way as item lines: the largest row.getInt value
			// among keys matching expense*. The existing lines are then cleared, so line n is at
			// index n.
			ParamMap row = context.getRow();
			String[] expenseKeys = row.matchingKeys("expense*");
			int j = 0;
			int maxaddcount = 0;
			for(j = 0; j < expenseKeys.length; j++) {
				if(row.getInt(expenseKeys[j]) > maxaddcount) maxaddcount = row.getInt(expenseKeys[j]);
			}
			count = maxaddcount;
			request.clearExpenseLines();
		}

		String updatedIds="";
		for(int n=0;n < count;n++) {
			
			// k is the expense line index written by this row. It stays n in mode 0.
			int k=n;
			
			expenseaccount=context.getParam("expenseaccount",n);
			expenseaccountid=context.getParam("expenseaccountid",n);
			expensememo=context.getParam("expensememo",n);
			expenseamount=context.getParam("expenseamount",n);
			expensebillablestatus=context.getParam("expensebillablestatus",n);
			expensecustomer=context.getParam("expensecustomer",n);
			expensecustomerid=context.getParam("expensecustomerid",n);
			expenseclass=context.getParam("expenseclass",n);
			expenseclassid=context.getParam("expenseclassid",n);
			expensetaxcode=context.getParam("expensetaxcode",n);
			expensetaxcodeid=context.getParam("expensetaxcodeid",n);
			expenselineid=context.getParam("expenselineid",n);
			expensebehavior = context.getParam("expensebehavior", n);

			if(getRequestMode() == 1) {
				// In mode 1 each expense row needs an expensebehavior; a blank one aborts the
				// request with code 500.
				if(StringUtils2.isBlank(expensebehavior)) {
					throw ErrorFactory2.formatException("500",  "The {0} must be specified for Update items.", new Object[]{"expensebehavior"});
				}

				// UPDATE and DELETE need an expenselineid that was present on entry. Its live
				// index is then looked up again, because earlier deletions may have shifted it.
				if(!expensebehavior.toUpperCase().equals("ADD")) {
					if(StringUtils2.isBlank(expenselineid)) {
						throw ErrorFactory2.formatException("500",  "The {0} must be specified for update or delete line items.", new Object[]{"expenselineid"});
					}

					updatedIds+=expenselineid+",";
					int i=0;
					for(i=0; i<oldExpenseLineIdList.length; i++) {
						if(oldExpenseLineIdList[i].equals(expenselineid)){
							k=i;
							for(int c=0;c<request.getExpenseCount();c++) {
								if(expenselineid.equals(request.getExpenseLineId(c))) {
									k=c;
									break;
								}
							}
							break;
						}
					}
					if(i==oldExpenseLineIdList.length) {
						throw ErrorFactory2.formatException("500",  "The expense item of lineid {0} can not be found.", new Object[]{expenselineid});
					}
				}else {
					// ADD method
					expenselineid = "-1";
					k=request.getExpenseCount();
					request.addExpenseLine();
				}

				// A DELETE removes the line and skips the field updates; the id stays in
				// updatedIds.
				if(expensebehavior.toUpperCase().equals("DELETE") ) {
					request.removeExpenseLine(k);
					continue;
				}

				// The incoming id, or "-1" for an addition, is stored on the line before the
				// fields are set.
				request.setExpenseLineId(k,expenselineid);
			} else if(getRequestMode() == 0) {
				//Addition
				request.addExpenseLine();
			}

			// The fields are applied in both modes. Values gated by isBlank and values gated by
			// isValueSet are only written when the respective check passes.
			if(!StringUtils2.isBlank(expenseaccount)) request.setExpenseAccount(k,expenseaccount);
			if(!StringUtils2.isBlank(expenseaccountid)) request.setExpenseAccountId(k,expenseaccountid);
			if(isValueSet(expensememo)) request.setExpenseMemo(k,expensememo);
			if(!StringUtils2.isBlank(expenseamount)) request.setExpenseAmount(k,expenseamount);
			if(!StringUtils2.isBlank(expensebillablestatus)) request.setExpenseBillableStatus(k, BillableStatusConverter.parseBillableStatus(expensebillablestatus));
			if(isValueSet(expensecustomer)) request.setExpenseCustomer(k,expensecustomer);
			if(isValueSet(expensecustomerid)) request.setExpenseCustomerId(k,expensecustomerid);
			if(isValueSet(expenseclass)) request.setExpenseClass(k,expenseclass);
			if(isValueSet(expenseclassid)) request.setExpenseClassId(k,expenseclassid);
			if(isValueSet(expensetaxcode)) request.setExpenseTaxCode(k,expensetaxcode);
			if(isValueSet(expensetaxcodeid)) request.setExpenseTaxCodeId(k,expensetaxcodeid);
			if(getRequestMode()==0) {
				//append ExpenseCustomFields
				String expensenCustomFieldXML = buildCustomFieldXml(context,"ExpenseCustomFields",n);
				if (!StringUtils2.isBlank(expensenCustomFieldXML)) {
					String itemCustomFieldRoot = "<ExpenseLineAdd>";
					String itemCustomFieldRootEnd = "</ExpenseLineAdd>";
					// The expense aggregate is read and written through
					// config("ExpenseLineAggregate[n]"). The custom fields are spliced in before
					// the closing tag, as for item lines, so "<ExpenseLineAdd>X</ExpenseLineAdd>"
					// becomes "<ExpenseLineAdd>X" + xml + "</ExpenseLineAdd>".
					String expenseLine = request.config("ExpenseLineAggregate["+n+"]");
					request.config("ExpenseLineAggregate["+n+"]="+itemCustomFieldRoot+expenseLine.substring(itemCustomFieldRoot.length(),expenseLine.length()-itemCustomFieldRootEnd.length())+expensenCustomFieldXML+itemCustomFieldRootEnd);
				}
			}
		}
		//delete the expense items.
		if(getRequestMode()==1 && !StringUtils2.isBlank(context.getParam("deleteabsentlines")) && context.getParam("deleteabsentlines").toLowerCase().contains("billexpenseitems") ) {
			for(int i=0;i<oldExpenseLineIdList.length;i++) {
				String currentId=oldExpenseLineIdList[i];
				if(("," + updatedIds).indexOf("," + currentId + ",")==-1) {
					//need to delete 
					for(int k=0;k<request.getExpenseCount();k++){
						if(currentId.equals(request.getExpenseLineId(k))) {
							request.removeExpenseLine(k);
							break;
						}
					}
				}
			}
		}
		// When expense rows were processed but none remain, ClearExpenseLinesFlag is set,
		// mirroring the item-line case.
		if(getRequestMode()==1 && count>0 && request.getExpenseCount()==0) {
			request.config("ClearExpenseLinesFlag=True");
		}
	}

	/**
	 * Sets the header-level custom fields given as customfield_name and customfield_value pairs.
	 * In mode 1 it then hands over to addItemCustomFields for the line-level fields.
	 */
	protected void populateCustomFields(RequestContext3 context, RequestBuilder request) throws QbException3 {
		int count=context.getCount("customfield_name");
		boolean isAdd=false;
		// IncludeRetElements is limited to TxnID, EditSequence and DataExtRet before any get call
		// below runs.
		request.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
		if(count>0) {
			// request.get is called with the current transaction id before any setCustomField
			// call, but only when at least one name parameter is present.
			request.get(request.getTxnId());
		}
		for (int i = 0; i < count; i++) {
			String key=context.getParam("customfield_name",i);
			if(!StringUtils2.isBlank(key)) {
				String value=context.getParam("customfield_value",i);
				// Names that are blank are skipped. A null value is sent as an empty string, so a
				// name given without a value is still set.
				request.setCustomField(key, (value!=null? value:"") );
				isAdd=true;
			}
		}

		// The second get runs only when at least one field was set, so a list made only of blank
		// names leads to one get call and no second.
		if(isAdd) {
			request.get(request.getTxnId());
		}
		
		if(getRequestMode()==1) {
			 addItemCustomFields(context, request);
		}
	}

	/**
	 * Builds the default response, in which an empty filter makes addHeaderOutputs write every
	 * header field.
	 */
	protected void buildResponse(RequestContext3 context, RequestBuilder request) throws QbException3 {
		buildResponseFiltered(context, request, new Vector<String>());
	}

	protected void buildResponseFiltered(RequestContext3 context, RequestBuilder request, Vector<String> outputs) throws QbException3 {
		buildResponseForOutput(context, request, "", outputs);
	}

	/**
	 * Logs the response first. The outputitem parameter then chooses between one row per item
	 * line, one per expense line, one per linked transaction, or a single row for the whole
	 * transaction. The values must match exactly and in lower case; any other value gives the
	 * single row.
	 */
	protected void buildResponseForOutput(RequestContext3 context, RequestBuilder request, String contextPrefix,Vector<String> includeRetElements) throws QbException3 {
		logResponse(context, request);
		// get out items (line items, expenses items, linked transactions)
		String outputitem = context.getParam("outputitem");
		if(!StringUtils2.isBlank(outputitem) && outputitem.equals("lineitem")) {
			addItemOutputs(context, request,true,contextPrefix,includeRetElements);
		}else if(!StringUtils2.isBlank(outputitem) && outputitem.equals("expenseitem")){
			addExpenseOutputs(context,request,true,contextPrefix,includeRetElements);
		}else if(!StringUtils2.isBlank(outputitem) && outputitem.equals("linkedtxn")){
			addLinkedTxnOutputs(context,request,true,contextPrefix,includeRetElements);
		}else{
			addHeaderOutputs(context, request,includeRetElements);
			addItemOutputs(context, request,false,contextPrefix,includeRetElements);
			addExpenseOutputs(context,request,false,contextPrefix,includeRetElements);
			addLinkedTxnOutputs(context,request,false,contextPrefix,includeRetElements);
			context.setParam("rows@next",contextPrefix);
			context.nextRow();
		}
	}

	/**
	 * Writes the header fields to the context. When includeRetElements is non-empty, only the
	 * fields whose element name it contains are written.
	 */
	private void addHeaderOutputs(RequestContext3 context, RequestBuilder request, Vector<String> includeRetElements) throws QbException3 {
		// An empty filter, with len equal to 0, means every guarded field is written.
		int len=includeRetElements.size();

		if(len==0||includeRetElements.contains("TxnID")) context.setParam("id",request.getTxnId());
		
		if(len==0||includeRetElements.contains("RefNumber")) context.setParam("referencenumber",request.getRefNumber());

		if(len==0||includeRetElements.contains("AmountDue")) context.setParam("amount",request.getAmount());

		if(len==0||includeRetElements.contains("Memo")) context.setParam("memo",request.getMemo());

		// includelinkedtxns and linktotxnid are not filtered and are written on every call.
		context.setParam("includelinkedtxns",""+request.getIncludeLinkedTxns());

		context.setParam("linktotxnid",request.getLinkToTxnId());

		if(len==0||includeRetElements.contains("ExchangeRate")) context.setParam("exchangerate",request.config("ExchangeRate"));

		if(len==0||includeRetElements.contains("IsTaxIncluded")) context.setParam("istaxincluded",request.config("IsTaxIncluded"));

		if(len==0||includeRetElements.contains("TxnNumber")) context.setParam("txnnumber",request.config("TransactionNumber"));

		if(len==0||includeRetElements.contains("IsPaid")) context.setParam("ispaid",""+request.getIsPaid());

		if(len==0||includeRetElements.contains("VendorRef")) {
			context.setParam("vendorname",request.getVendorName());

			context.setParam("vendorid",request.getVendorId());
		}
	
		if(len==0||includeRetElements.contains("APAccountRef")) {
			context.setParam("accountspayable",request.getAccountName());

			context.setParam("accountspayableid",request.getAccountId());
		}
		
		if(len==0||includeRetElements.contains("TermsRef")) {
			context.setParam("terms",request.getTerms());

			context.setParam("termsid",request.getTermsId());
		}
		
		if(len==0||includeRetElements.contains("CurrencyRef")) {
			context.setParam("currencyname", request.config("CurrencyName"));

			context.setParam("currencyid", request.config("CurrencyId"));
		}
		
		// Dates and timestamps are written only when the request holds a non-blank value, so a
		// blank value never overwrites an earlier one in the context.
		if(len==0||includeRetElements.contains("TxnDate")) {
			if(!StringUtils2.isBlank(request.getTxnDate())) context.setParam("date",request.getTxnDate());
		}
		
		if(len==0||includeRetElements.contains("DueDate")) {
			if(!StringUtils2.isBlank(request.getDueDate()))  context.setParam("duedate",request.getDueDate());
		}
		
		if(len==0||includeRetElements.contains("TimeCreated")) {
			if(!StringUtils2.isBlank(request.config("TimeCreated"))) context.setParam("timecreated",request.config("TimeCreated"));
		}
		
		if(len==0||includeRetElements.contains("TimeModified")) {
			if(!StringUtils2.isBlank(request.config("TimeModified"))) context.setParam("timemodified",request.config("TimeModified"));
		}
		
		//populate custom field response rows
		readCustomFieldOutputs(context, request.getResponseXml());
	}

	/**
	 * Writes the linked-transaction count and each linked transaction's fields. When addParamIndex
	 * is true, each transaction becomes its own row with the header repeated.
	 */
	private void addLinkedTxnOutputs(RequestContext3 context, RequestBuilder request,boolean addParamIndex,String contextPrefix,Vector<String> includeRetElements) throws QbException3 {
		int linkedCount = request.getLinkedTxnCount();
		context.setParam("transactioncount", ""+linkedCount);

		for (int i = 0; i < request.getLinkedTxnCount(); i++) {
			context.setParam("transactionid#",request.getLinkedTxnId(i));
			if(!StringUtils2.isBlank(request.getLinkedTxnDate(i))) context.setParam("transactiondate#",request.getLinkedTxnDate(i));
			context.setParam("transactionlinktype#",request.getLinkedTxnLinkType(i));
			context.setParam("transactionreferencenumber#",request.getLinkedTxnRefNumber(i));
			context.setParam("transactiontype#",request.getLinkedTxnType(i));
			context.setParam("transactionamount#",request.getLinkedTxnAmount(i));
			
			if(addParamIndex){
				context.setParam("rows@next",contextPrefix);
				addHeaderOutputs(context, request,includeRetElements);
				context.nextRow();
			}
		}
	}

	/**
	 * Writes the expense count and the fields of each expense line, including its custom fields
	 * taken from the ExpenseLineAggregate config entry. When addParamIndex is true, each line is
	 * emitted as its own row.
	 */
	private void addExpenseOutputs(RequestContext3 context, RequestBuilder request,boolean addParamIndex,String contextPrefix,Vector<String> includeRetElements) throws QbException3 {
		int expenseCount=request.getExpenseCount();
		context.setParam("expenseitemcount", ""+expenseCount);

		for(int i=0;i<expenseCount;i++) {
			context.setParam("expensememo#",request.getExpenseMemo(i));
			context.setParam("expenseaccount#",request.getExpenseAccount(i));
			context.setParam("expenseaccountid#",request.getExpenseAccountId(i));
			context.setParam("expenseamount#",request.getExpenseAmount(i));
			context.setParam("expensebillablestatus#",BillableStatusConverter.formatBillableStatus(request.getExpenseBillableStatus(i)));
			context.setParam("expensecustomer#",request.getExpenseCustomer(i));
			context.setParam("expensecustomerid#",request.getExpenseCustomerId(i));
			context.setParam("expenseclass#",request.getExpenseClass(i));
			context.setParam("expenseclassid#",request.getExpenseClassId(i));
			context.setParam("expensetaxcode#",request.getExpenseTaxCode(i));
			context.setParam("expensetaxcodeid#",request.getExpenseTaxCodeId(i));
			context.setParam("expenselineid#",request.getExpenseLineId(i));
			context.setParam("expensecustomfield#",getCustomFieldXml(context,request.config("ExpenseLineAggregate["+i+"]")));

			if(addParamIndex){
				addHeaderOutputs(context, request,includeRetElements);
				context.setParam("rows@next",contextPrefix);
				context.nextRow();
			}
		}
	}

	/**
	 * Writes the item count and the fields of each item line. A line whose group name is non-blank
	 * is expanded through ItemGroupLine into a group row followed by one row per child line.
	 */
	private void addItemOutputs(RequestContext3 context, RequestBuilder request,boolean addParamIndex,String contextPrefix,Vector<String> includeRetElements) throws QbException3 {
		int itemCount=request.getItemCount();
		context.setParam("itemcount", ""+itemCount);

		for(int i=0;i<itemCount;i++) {
			context.setParam("itemname#",request.getItemName(i));
			context.setParam("itemid#",request.getItemId(i));
			context.setParam("itemlineid#",request.getItemLineId(i));
			context.setParam("itemgroup#",request.getItemGroup(i));
			context.setParam("itemgroupid#",request.getItemGroupId(i));
			context.setParam("itemdescription#",request.getItemDescription(i));
			context.setParam("itemquantity#",request.getItemQuantity(i));
			context.setParam("itemtaxcode#",request.getItemTaxCode(i));
			context.setParam("itemtaxcodeid#",request.getItemTaxCodeId(i));
			context.setParam("itemunitofmeasure#",request.getItemUnitOfMeasure(i));
			context.setParam("itemoverrideaccount#",request.getItemOverrideAccount(i));
			context.setParam("itemoverrideaccountid#",request.getItemOverrideAccountId(i));
			context.setParam("itemcost#",request.getItemCost(i));
			context.setParam("itemcustomer#",request.getItemCustomer(i));
			context.setParam("itemcustomerid#",request.getItemCustomerId(i));
			context.setParam("itemclass#",request.getItemClass(i));
			context.setParam("itemclassid#",request.getItemClassId(i));
			context.setParam("itembillablestatus#", BillableStatusConverter.formatBillableStatus(request.getItemBillableStatus(i)));
			// Group lines are detected by group name here, while the update path in
			// populateItemLines tests the group id.
			if(!StringUtils2.isBlank(request.getItemGroup(i))) {
				ItemGroupLine itemlines= new ItemGroupLine();
				itemlines.setKind(0);
				itemlines.setQbxmlVersion(request.getQbxmlVersion());
				itemlines.setAggregate(request.getItemAggregate(i));
				
				// The group row takes its amount from ItemGroupLine.getTotalAmount, and its custom
				// fields from extractDataExtXml using the customFieldMode parameter.
				context.setParam("itemamount#",itemlines.getTotalAmount());
				context.setParam("itemcustomfields#",extractDataExtXml(context,request.getItemAggregate(i),true,context.getParam("customFieldMode")));
				
				if(addParamIndex) {
					addHeaderOutputs(context, request,includeRetElements);
					context.setParam("rows@next",contextPrefix);
					context.nextRow();
				}

				// Each child line overwrites the same # parameters with its own values. Group name
				// and id come from the group, so they are the same on every child row.
				for(int j=0;j<itemlines.getItemCount();j++){
					context.setParam("itemamount#",itemlines.getItemAmount(j));
					context.setParam("itemname#",itemlines.getItemName(j));
					context.setParam("itemid#",itemlines.getItemId(j));
					context.setParam("itemlineid#",itemlines.getItemTxnLineId(j));
					context.setParam("itemgroup#",itemlines.getItemGroupName());
					context.setParam("itemgroupid#",itemlines.getItemGroupId());
					context.setParam("itemdescription#",itemlines.getItemDescription(j));
					context.setParam("itemquantity#",itemlines.getItemQuantity(j));
					context.setParam("itemtaxcode#",itemlines.getItemTaxCodeName(j));
					context.setParam("itemtaxcodeid#",itemlines.getItemTaxCodeId(j));
					context.setParam("itemunitofmeasure#",itemlines.getItemUnitOfMeasure(j));
					context.setParam("itemoverrideaccount#",itemlines.getItemOverrideAccountName(j));
					context.setParam("itemoverrideaccountid#",itemlines.getItemOverrideAccountId(j));
					context.setParam("itemcost#",itemlines.getItemCost(j));
					context.setParam("itemcustomer#",itemlines.getItemCustomerName(j));
					context.setParam("itemcustomerid#",itemlines.getItemCustomerId(j));
					context.setParam("itemclass#",itemlines.getItemClassName(j));
					context.setParam("itemclassid#",itemlines.getItemClassId(j));
					context.setParam("itembillablestatus#", BillableStatusConverter.formatBillableStatus(itemlines.getItemBillableStatus(j)));
					context.setParam("itemcustomfields#",getCustomFieldXml(context,itemlines.getCustomFields(j)));

					if(addParamIndex) {
						addHeaderOutputs(context, request,includeRetElements);
						context.setParam("rows@next",contextPrefix);
						context.nextRow();
					}
				}
				// Group lines skip the plain-line amount and custom-field writes below.
				continue;
			}
				
			context.setParam("itemcustomfields#",getCustomFieldXml(context,request.getItemAggregate(i)));
			context.setParam("itemamount#",request.getItemAmount(i));

			if(addParamIndex) {
				addHeaderOutputs(context, request,includeRetElements);
				context.setParam("rows@next",contextPrefix);
				context.nextRow();
			}
		}
	}

	/**
	 * Writes the outgoing request to the event log named by the logfile parameter, at level 3.
	 * Mode 1 is labelled as an update and mode 0 as an addition; any other mode logs only
	 * StringUtils2.describe(this). A blank logfile writes nothing.
	 */
	protected void logRequest(RequestContext3 context, RequestBuilder request) throws QbException3 {
		String logfileName = context.getParam("logfile");
		if(!StringUtils2.isBlank(logfileName)) {
			String output ="";
			if(getRequestMode() == 1) {
				output +="Update request:\r\n"+ request.getRequestAggregate() + "\r\n";
			} else if(getRequestMode() == 0) {
				output +="Add request:\r\n"+ request.getRequestAggregate() + "\r\n";
			} else {
				output += StringUtils2.describe(this)+ " request sent" + "\r\n";
			}
			EventLogSink.lookup(logfileName).write(3, "\r\n" + output);
		}
	}

	/**
	 * Writes the raw response XML to the same named log at level 3, only when logfile is
	 * non-blank.
	 */
	protected void logResponse(RequestContext3 context, RequestBuilder request) throws QbException3 {
		String logfileName = context.getParam("logfile");
		if(!StringUtils2.isBlank(logfileName)) {
			EventLogSink.lookup(logfileName).write(3, "\r\nResponse:\r\n" + request.getResponseXml());
		}
	}

	// ---------------------------------------------------------------- names the bill operations use

	/** The request options of an addition, and the custom field inputs of an addition or update. */
	public static final String optionInputs = writeToFileParam + "<input name=includeretelements desc='Elements to include in the response.' />";
	/**
	 * Adds per-line custom field inputs for item and expense lines to the shared custom field
	 * input descriptors.
	 */
	public static final String fieldInputs = customFieldInputParams
		+ "<input name=itemcustomfields#      desc='The custom fields of an item line, as CustomField aggregates.' />"
		+ "<input name=expensecustomfields#   desc='The custom fields of an expense line, as CustomField aggregates.' />";
}
