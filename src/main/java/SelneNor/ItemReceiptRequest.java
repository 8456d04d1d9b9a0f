/*
 * Turns named inputs into a QuickBooks item receipt add request (mode 0) or update request (mode
 * 1), and turns the returned receipt back into output rows. buildTxnRequest copies the header
 * inputs, then addItemLines and addExpenseLines build, match, delete or append the per-line
 * entries. In update mode the request object must already hold the existing receipt's lines,
 * because lines are found by their line ids. readResponseRows uses the outputitem input to choose
 * between one row per item line, expense line or linked transaction, and one row for the whole
 * receipt. The request mode read through getRequestMode() also decides which inputs the
 * descriptors show as required or offered.
 */
package SelneNor;

import java.util.Vector;

/**
 * Class for handling qbxml requests of type ItemReceipt.
 * Request mode 0 adds a transaction, request mode 1 updates one.
 */
public class ItemReceiptRequest extends QuickBooksRequestBuilder {

	/** The custom field outputs of an item receipt, its expense lines and its item lines. */
	public static final String commonTxnOutputFields = customFieldOutputParams;
	public static final String commonExpenseOutputFields = expenseCustomFieldOutputParams;
	public static final String commonItemOutputFields = itemCustomFieldOutputParams;

	/**
	 * Output descriptors for the receipt header, ending with the inherited custom field outputs;
	 * commonFooter joins them with the line and linked transaction descriptors below.
	 */
	public static final String txnOutputFields = 
		"<output name=id           \t\t              desc='The refId of the record.'/>"+
		"<output name=referencenumber             desc='Reference number for the transaction.'/>"+
		"<output name=vendorname                  desc='Vendor for this transaction'/>"+
		"<output name=vendorid                    desc='Vendor for this transaction'/>"+
		"<output name=date                        desc='Date of transaction.'/>"+
		"<output name=accountspayable             desc='Reference to the Accounts Payable account.'/>"+
		"<output name=accountspayableid           desc='Reference to the Accounts Payable account.'/>"+
		"<output name=amount                      desc='Amount of the transaction.'/>"+
		"<output name=includelinkedtxns           desc='Indicates whether to include linked transactions in the response.'/>"+
		"<output name=memo                        desc='Memo for the transaction.'/>"+
		"<output name=exchangerate                desc='Indicates the exchange rate for the transaction.'/>"+
		"<output name=txnnumber                   desc='The transaction number.'/>"+
		"<output name=timecreated                 desc='The time the transaction was created.'/>"+
		"<output name=timemodified                desc='The time the transaction was modified.'/>"+
		"<output name=editsequence                desc='An identifier for this copy of the object.'/>"+
		"<output name=istaxincluded            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>"+ commonTxnOutputFields;

	/**
	 * Output descriptors for expense lines; a name ending in # is written once per line, and
	 * expenseitemcount gives how many lines there are.
	 */
	public static final String expenseOutputFields = 
		"<output name=expenseitemcount                 desc='The number of expense items'/>"+
		"<output name=expensememo#                   desc='A memo for this expense line.'/> "+
		"<output name=expenseaccount#                desc='The account that this expense line is being charged to.'/> "+
		"<output name=expenseaccountid#              desc='The account that this expense line is being charged to.'/> "+
		"<output name=expenseamount#                 desc='The total amount of this expense line.'/> "+
		"<output name=expensebillablestatus#         desc='The billing status of this expense line.'/> "+
		"<output name=expensecustomer#               desc='The customer associated with this expense line.'/> "+
		"<output name=expensecustomerid#             desc='The unique id of the customer associated with this expense line.'/> "+
		"<output name=expenseclass#                  desc='The class name of this expense.'/> "+
		"<output name=expenseclassid#                desc='The class name of this expense.'/> "+
		"<output name=expensetaxcode#                desc='Sales tax information for this item.'/> "+
		"<output name=expensetaxcodeid#              desc='Sales tax information for this item.'/> "+
		"<output name=expenselineid#                 desc='The line id of this item. The lineId can be used to update this item.'/> " + commonExpenseOutputFields;
		
	/**
	 * Output descriptors for item lines, including the lines inside item groups that addItemRows
	 * expands; itemcount gives the number of top-level lines.
	 */
	public static final String itemOutputFields = 
		"<output name=itemcount                        desc='The count of line items.'/>"+
		"<output name=itemname#                      desc='The item name.'/>"+
		"<output name=itemid#                        desc='The item id.'/>"+
		"<output name=itemgroup#                     desc='Item group name. Reference to a group of line items this item is part of.'/>"+
		"<output name=itemgroupid#                   desc='Item group id. Reference to a group of line items this item is part of.'/>"+
		"<output name=itemdescription#               desc='A description of the item.'/>"+
		"<output name=itemquantity#                  desc='The quantity of items or item group.'/>"+
		"<output name=itemtaxcode#                   desc='Sales tax information for this item.'/>"+
		"<output name=itemtaxcodeid#                 desc='Sales tax information for this item.'/>"+
		"<output name=itemamount#                    desc='Total amount for this item.'/>" +
		"<output name=itemunitofmeasure#             desc='Unit of measure describing the Quantity.'/>"+
		"<output name=itemlotnumber#                 desc='Lot number of the Item.'/>"+
		"<output name=itemoverrideaccount#           desc='An account which will override the default account for the line item.' />"+
		"<output name=itemoverrideaccountid#         desc='An account which will override the default account for the line item.' />"+
		"<output name=itemcost#                      desc='Unit cost for item.'/>" +
		"<output name=itemcustomer#                  desc='The name of the customer who ordered the item.'/>" +
		"<output name=itemcustomerid#                desc='The unique id of the customer who ordered the item..'/>" +
		"<output name=itemclass#                     desc='The class name of this item.'/>"+
		"<output name=itemclassid#                   desc='The class id of this item.'/>"+
		"<output name=itemlinktotxnid#               desc='A link to an existing PurchaseOrder transaction. QBXMLVersion must be set to 6.0 or higher.'/>" +
		"<output name=itemlinktotxnlineid#           desc='A link to an existing PurchaseOrder transaction line item. QBXMLVersion must be set to 6.0 or higher.'/>" +
                "<output name=itemlineid#                    desc='The line id of the item. This lineId can be used to update this item.'/>" +
                "<output name=itembillablestatus#            desc='Billing status of this item.'/>" +
                        commonItemOutputFields;

	/**
	 * Output descriptors for linked transactions, written by addLinkedTxnRows once for each linked
	 * transaction on the response.
	 */
	public static final String linkedTxnOutputFields = 
		"<output name=transactionid#                   desc='ID of a linked transaction.'/>"+
		"<output name=transactiontype#                 desc='Type of a linked transaction.'/>"+
		"<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>"+
		"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>"+
		"<output name=transactionamount#               desc='Amount of a linked transaction.'/>" +  
		"<output name=transactiondate#                 desc='Date of a linked transaction.'/>";			
	
	/** List of the inputs */
	protected String getRequestInputs() {
		// Builds the input descriptor list; the date is required only in add mode, and linktotxnid
		// is offered only in add mode.
		StringBuffer sb = new StringBuffer();
		sb.append("<input name=vendorname             desc='Reference to the vendor for this transaction.'/>");		
		sb.append("<input name=vendorid               desc='Reference to the vendor for this transaction.'/>");
		sb.append("<input name=date                   desc='Date of transaction.'  "+(getRequestMode()==0?"req=true":"")+"/>");
		sb.append("<input name=referencenumber        desc='Reference number for the transaction.'/>");
		sb.append("<input name=accountspayable        desc='Reference to the Accounts Payable account.'/>");
		sb.append("<input name=accountspayableid      desc='Reference to the Accounts Payable account.'/>");
		sb.append("<input name=includelinkedtxns      desc='Indicates whether to include linked transactions in the response.' />");
		sb.append("<input name=memo                   desc='Memo of transaction.'/>");
		sb.append("<input name=exchangerate           desc='Indicates the exchange rate for the transaction.'/>");
		sb.append("<input name=istaxincluded           desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>");
        sb.append("<input name=customFieldMode        desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>");

		// Linking the whole receipt to a purchase order is offered only when adding, matching the
		// link branch in addItemLines that also runs only in add mode.
		sb.append(getRequestMode()==0?"<input name=linktotxnid  desc='An id for the purchase order that is being linked to this item receipt.' />":"");
		return sb.toString();
	}

	/** List of the item line inputs */
	protected String getItemInputFields() {
		// Item line descriptors; itemlineid and item_behavior appear only in update mode, where
		// addItemLines needs them to find and act on existing lines.
		return "<input name=itemname#     \t\t\t\t    desc='The name of the kind of item.' />"+
			"<input name=itemid#     \t\t\t\t            desc='The id of the kind of item.' />"+
			"<input name=itemgroup#     \t\t\t\t        desc='The name of the group of line items.' />"+
			"<input name=itemgroupid#     \t\t\t\t      desc='The id of the group of line items.' />"+
			"<input name=itemdescription#     \t\t\t\t  desc='A description of the item.' />"+
			"<input name=itemquantity#     \t\t\t\t      desc='The quantity of items or item group.' />"+
			"<input name=itemtaxcode#     \t\t\t    \t  desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />"+
			"<input name=itemtaxcodeid#     \t\t\t\t    desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />"+
			"<input name=itemamount#     \t\t\t\t        desc='The total amount of this item.' />"+
			"<input name=itemunitofmeasure#     \t\t\t\tdesc='Unit of measure describing the Quantity. This requires QBXML Version 7.0 or higher.' />"+
			"<input name=itemoverrideaccount#     \t\t\tdesc='An account which will override the default account for the line item.' />"+
			"<input name=itemoverrideaccountid#     \t\tdesc='An account which will override the default account for the line item.' />"+
			"<input name=itemcost#     \t\t\t\t          desc='Unit cost for an item.' />"+
			"<input name=itemcustomer#     \t\t\t\t      desc='The name of the customer who ordered the item. ' />"+
			"<input name=itemcustomerid#     \t\t\t\t    desc='The unique id of the customer who ordered the item. ' />"+
			"<input name=itemclass#     \t\t\t\t        desc='The class of item.' />"+
			"<input name=itemclassid#     \t\t\t\t      desc='Unique id for the class of item.' />"+
			"<input name=itemlinktotxnid#               desc='A link to an existing PurchaseOrder transaction. QBXMLVersion must be set to 6.0 or higher.'/>" +
			"<input name=itemlinktotxnlineid#           desc='A link to an existing PurchaseOrder transaction line item. QBXMLVersion must be set to 6.0 or higher.'/>" +
			(getRequestMode()==1?"<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />":"")+ 
			(getRequestMode()==1?
					"<input name=item_behavior#   desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>"
					:"")+
					"<input name=itembillablestatus#     \t\t\t\tdesc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";
	}

	/** List of the expense line inputs */
	protected String getExpenseInputFields() {
		// Expense line descriptors; expensebehavior appears only in update mode, where
		// addExpenseLines throws if it is missing for any line.
		return	"<input name=expenseaccount#            desc='The account that this expense line is being charged to.'/>"+
			"<input name=expenseaccountid#               desc='The account that this expense line is being charged to.'/>"+
			"<input name=expensememo#                    desc='A memo for this expense line.'/>"+
			"<input name=expenseamount#     \t           desc='The total amount of this expense line.' />"+
                        "<input name=expensebillablestatus#     \t\t desc='The billing status of this expense line. ' "+
                         " values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />" +
			"<input name=expensecustomer#     \t\t\t\t   desc='The customer associated with this expense line.' />"+
			"<input name=expensecustomerid#     \t\t\t\t desc='The unique id of the customer associated with this expense line.' />"+
			"<input name=expenseclass#     \t\t\t\t       desc='The class name of this expense. ' />"+
			"<input name=expenseclassid#     \t\t\t\t     desc='The class name of this expense. ' />"+
			"<input name=expensetaxcode#     \t\t\t\t     desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />"+
			"<input name=expensetaxcodeid#     \t\t\t\t   desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />" +	
			(getRequestMode()==1?
				"<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>"
				:"")+
			"<input name=expenselineid#                  desc='The line id of this item. The lineId can be used to update this item.'/> ";
	}


	/** Builds a qb request by adding the fields */
    protected void buildTxnRequest(RequestContext3 c,ItemReceiptRequest2 req) throws QbException3 {	
		//add the fields
		String f= c.getInput("referencenumber");
		// Each header input is copied only when isValueSet accepts it, so an input that is absent
		// leaves the request's current value unchanged.
		if(isValueSet(f)){ req.setRefNumber(f); }	

		f= c.getInput("vendorname");
		if(isValueSet(f)){ req.setVendorName(f); }

		f= c.getInput("vendorid");
		if(isValueSet(f)){ req.setVendorId(f); }
	
		f= c.getInput("date");
		// The date is converted with toQbDate before it is set; every other header value except
		// includelinkedtxns and istaxincluded is passed as text.
		if(isValueSet(f)){ req.setTxnDate(toQbDate(f)); }

		f= c.getInput("accountspayable");
		if(isValueSet(f)){ req.setAccountName(f); }

		f= c.getInput("accountspayableid");
		if(isValueSet(f)){ req.setAccountId(f); }

		f= c.getInput("memo");
		if(isValueSet(f)){ req.setMemo(f); }

		f= c.getInput("includelinkedtxns");
		// includelinkedtxns is parsed into a boolean, and addTxnFields later echoes the request's
		// flag back as text.
		if(isValueSet(f)){ req.setIncludeLinkedTxns(NumberParser.parseBoolean(f)); }

		f= c.getInput("exchangerate");
		// Exchange rate has no setter here and goes in as a config string, for example
		// "ExchangeRate=1.25".
		if(isValueSet(f)){ req.config("ExchangeRate="+f); }		

		f= c.getInput("linktotxnid");
		if(isValueSet(f)){ req.setLinkToTxnId(f); }		

		f= c.getInput("istaxincluded");
		// The tax flag is converted with a default of false before it is written as
		// "IsTaxIncluded=true" or "IsTaxIncluded=false".
		if(isValueSet(f)){ req.config("IsTaxIncluded="+StringUtils2.toBoolean(f,false)); }

		//Add Item Lines
		addItemLines(c,req);
		//Add Expense Lines
		addExpenseLines(c,req);
		// This check runs after both line builders, because only then are the final item and
		// expense counts known; an update that leaves no lines of either kind is rejected.
		if(getRequestMode() == 1){
			if(req.getExpenseCount() == 0 && req.getItemLineCount() == 0){
				throw ErrorFactory2.create("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
			}
		}
    }
    
	/** Adds the item lines to the Receive Items qb request */
    private void addItemLines(RequestContext3 context, ItemReceiptRequest2 request) throws QbException3	{
    	// itemLineIds keeps the ids the receipt had before this call changes anything, so absent
    	// lines can still be found after additions and removals.
    	String[] itemLineIds = null;
    	Vector replaceLineId = new Vector();
    	int itemLineCount = 0;
    	// In update mode the number of lines to process equals the count of item_behavior values,
    	// so every line given for update must carry a behavior.
    	if(getRequestMode() == 1){	    		
    		itemLineIds = new String[request.getItemLineCount()];
    		for(int i = 0; i<request.getItemLineCount();i++){    			
    			itemLineIds[i] = request.getItemLineId(i);
    			// Two negations cancel, so this is isEmpty itself: lines without a group id are
    			// skipped, and only existing group lines are kept in replaceLineId to be written
    			// back after the loop.
    			if(!!StringUtils2.isEmpty(request.getItemGroupId(i))){
    				continue;
    			}
    			ItemGroupLine lineItem = new ItemGroupLine();
    			// The kept group line is built from the line's current aggregate, using the
    			// request's QBXML version and kind 0, the same setup addItemRows uses to read
    			// group lines.
    			lineItem.setKind(0);
    			lineItem.setQbxmlVersion(request.getQbxmlVersion());
    			lineItem.setAggregate(request.getItemAggregate(i));
    			replaceLineId.add(lineItem);
    		}
    		itemLineCount = context.getInputCount("item_behavior");
    	}else if(getRequestMode() == 0){    		
	    	// In add mode the line count is the largest value count over every item* field, so if
	    	// itemname has 3 values and itemamount has 2, three lines are built.
	    	ParamMap row = context.getInputRow();
	    	String[] itemNameFields = row.getFieldNames("item*");
	    	for(int i = 0; i < itemNameFields.length;i++){	    	
		    	if(row.getValueCount(itemNameFields[i])>itemLineCount){
		    		itemLineCount=row.getValueCount(itemNameFields[i]);
		    	}
	    	}
	    	//clear itemline fields
	    	request.clearItemLines();	    	    	
    	}
    	// Comma-terminated list of the existing line ids this call touched, for example
    	// "5-1,5-3,"; the delete-absent-lines step reads it.
    	String lineIds = "";
    	for(int index = 0; index <itemLineCount; index ++){	
			String lineId = context.getIndexedInput("itemlineid", index);
			String itemName = context.getIndexedInput("itemname", index);
	   		String itemId = context.getIndexedInput("itemid", index);
	   		String itemDescription = context.getIndexedInput("itemdescription", index); 
	   		String itemQuantity = context.getIndexedInput("itemquantity", index);		
	   		String unitOfMeasure = context.getIndexedInput("itemunitofmeasure", index);	
	   		String itemCost = context.getIndexedInput("itemcost", index);
	   		String itemAmount = context.getIndexedInput("itemamount", index);
	   		String itemCustomer = context.getIndexedInput("itemcustomer", index);
	   		String itemCustomerId = context.getIndexedInput("itemcustomerid", index);
	   		String itemClass = context.getIndexedInput("itemclass", index);
	   		String itemClassId = context.getIndexedInput("itemclassid", index);
	   		String linkToTxnId = context.getIndexedInput("itemlinktotxnid", index);
	   		String linkToTxnLineId = context.getIndexedInput("itemlinktotxnlineid", index);
	   		String taxCode = context.getIndexedInput("itemtaxcode", index);
	   		String taxCodeId = context.getIndexedInput("itemtaxcodeid", index);
                String billableStatus = context.getIndexedInput("itembillablestatus", index); 
	   		String itemOverrideAccount = context.getIndexedInput("itemoverrideaccount",index);
	   		String itemOverrideAccountId = context.getIndexedInput("itemoverrideaccountid",index);
	   		String itemGroup = context.getIndexedInput("itemgroup",index);
	   		String itemGroupId = context.getIndexedInput("itemgroupid",index);
	   		//find out the behavior for the line when updating
	   		String behavior = context.getIndexedInput("item_behavior", index);
	   		// find out the number of the line in request
	   		int requestLineNo = index;
	   		// In update mode each input line needs a behavior of ADD, UPDATE or DELETE, compared
	   		// without regard to case; a blank behavior stops the whole request.
	   		if(getRequestMode() == 1){    			
	   				if(StringUtils2.isEmpty(behavior)){
	   					throw ErrorFactory2.create("500", "The {0} must be specified for Update items.", new Object[] {"item_behavior"});
	   				}
	    			//check the line whether it's item group line
	    			if(!StringUtils2.isEmpty(itemGroup)||!StringUtils2.isEmpty(itemGroupId)||!StringUtils2.isEmpty(lineId)){
	    				if(addOrUpdateItemLine(replaceLineId, 0,context,index)){
	    					continue;
	    				}
	    			}
	    			// UPDATE and DELETE must name a line id that exists on the request; its
	    			// position becomes requestLineNo, and the id is added to lineIds so the line
	    			// is not deleted later as absent.
	    			if(!behavior.toUpperCase().equals("ADD")){
	    				if(StringUtils2.isEmpty(lineId)){
	    					throw ErrorFactory2.create("500","The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
	    				}
	    				lineIds+=lineId+",";
	    				 boolean lineIsFound = false;
	    				 for(int j = 0; j< request.getItemLineCount(); j++){
	    					 if(lineId.equals(request.getItemLineId(j))){
	    						 lineIsFound = true;
	    						 requestLineNo = j;
	    						 break;
	    					 }
	    				 }
	    				 if(!lineIsFound){
	    					 throw ErrorFactory2.create("500","The line item of lineid {0} can not be found.", new Object[]{lineId});
	    				 }
 	    			}else{
 	    				// ADD appends a new line and marks it with line id "-1"; requestLineNo is
 	    				// the count taken before appending, so with 2 lines the new line is at
 	    				// position 2.
 	    				lineId = "-1";
 	    				requestLineNo = request.getItemLineCount();
 	    				request.addItemLine();
 	    			}
 	    			
 	    			// DELETE removes the matched line and moves to the next input. Later lines are
 	    			// looked up again by line id, not by their old position.
 	    			if(behavior.toUpperCase().equals("DELETE")){
 	    				request.removeItemLine(requestLineNo);
 	    				continue;
	   				}else if(behavior.toUpperCase().equals("UPDATE")){
	   					// On UPDATE a group, group id, name or id that was not supplied at all, so
	   					// is null rather than empty, is taken from the existing line, so the
	   					// classification below treats the line as it already is.
	   					if(itemGroup==null) itemGroup = request.getItemGroup(requestLineNo);
	   					if(itemGroupId==null) itemGroupId = request.getItemGroupId(requestLineNo);
	   					if(itemName==null) itemName = request.getItemName(requestLineNo);
	   					if(itemId == null) itemId = request.getItemId(requestLineNo);
	   				}
 	    			
   					// The line id is written back so the line stays matched to the existing one;
   					// for ADD this sets "-1".
   					request.setItemLineId(requestLineNo,lineId);
	   			}else if(getRequestMode() == 0){		    		
					request.addItemLine();
				}
	   		// a line is a group line if a group is given, otherwise a PO link line if only link ids are given
	   		boolean isItemGroup = false;
	   		boolean needLinkToPO = false;
	   		if(StringUtils2.isEmpty(itemGroup) && StringUtils2.isEmpty(itemGroupId)){
	   			if(StringUtils2.isEmpty(itemName) && StringUtils2.isEmpty(itemId)){
	   				if(!StringUtils2.isEmpty(linkToTxnId) || !StringUtils2.isEmpty(linkToTxnLineId)){
	   					needLinkToPO = true;
	   				}
	   			}
	   		}else {
	   			isItemGroup = true;
	   		}
	   		// Quantity and unit of measure are set for every kind of line, including group lines
	   		// and link lines.
	   		if(!StringUtils2.isEmpty(itemQuantity)){
	   			request.setItemQuantity(requestLineNo,itemQuantity);
	   		}
	   		if(isValueSet(unitOfMeasure)){
	   			request.setItemUnitOfMeasure(requestLineNo,unitOfMeasure);
	   		}
	   		//if link to PO, then add LinkToId, LinkToLineId and amount
	   		//if not add itemGroup or itemName, Desc, itemCost, amount, Customer, CustomerId, Class, ClassId, TaxCode, TaxCodeId, billable status, itemOverrideAccount, ItemOverrideAccountId
	   		if(needLinkToPO&&getRequestMode()==0){
	   			//link to po is true, so add linkToTxnId, linkToTxnLineId
	   			if((isValueSet(linkToTxnId)&&!isValueSet(linkToTxnLineId))||(!isValueSet(linkToTxnId)&&isValueSet(linkToTxnLineId))){
	   				throw ErrorFactory2.create("500", "Both the ItemLinkToTxnId and ItemLinkToTxnLineId must be specified to link a line item to a {0}.", new Object[]{"PurchaseOrder"});
	   			}
	   			// Link ids are set through indexed config strings; for requestLineNo 2 this writes
	   			// "ItemLineLinkToTxnId[2]=...".
	   			request.config("ItemLineLinkToTxnId["+requestLineNo+"]="+linkToTxnId);
	   			request.config("ItemLineLinkToTxnLineId["+requestLineNo+"]="+linkToTxnLineId);
	   			if(!StringUtils2.isEmpty(itemAmount)){
	   				request.setItemAmount(requestLineNo,itemAmount);
	   			}
	   		}else{	
	   			// A group line takes only the group name and id; the remaining item fields are
	   			// applied only to plain item lines.
	   			if(isItemGroup){
	   				//if isItemGroup is true, add itemGroup  and ItemGroupId
	   				if(!StringUtils2.isEmpty(itemGroup)){
	   					request.setItemGroup(requestLineNo, itemGroup);
	   				}
		   			if(!StringUtils2.isEmpty(itemGroupId)){
		   				request.setItemGroupId(requestLineNo, itemGroupId);
		   			}
	   			}else{
	   				//add ItemName
	   				if(!StringUtils2.isEmpty(itemName)){
	   					request.setItemName(requestLineNo, itemName);
	   				}
	   				if(!StringUtils2.isEmpty(itemId)){
	   					request.setItemId(requestLineNo, itemId);
	   				}
	   				if(isValueSet(itemDescription)){
	   		   			request.setItemDescription(requestLineNo, itemDescription);
	   		   		}
	      	  		if(!StringUtils2.isEmpty(itemCost)){
		      	  			request.setItemCost(requestLineNo,itemCost);
		      	  		}	  
	   		   		if(!StringUtils2.isEmpty(itemAmount)){	      	  			
	   		   			request.setItemAmount(requestLineNo,itemAmount);		   		   		
	   		   		}
	      	  		if(isValueSet(itemCustomer)){
	      	  			request.setItemCustomer(requestLineNo,itemCustomer);
	      	  		}
	      	  		if(isValueSet(itemCustomerId)){
	      	  			request.setItemCustomerId(requestLineNo,itemCustomerId);
		      	  	}	   	  			
	      	  		if(isValueSet(itemClass)){
		      	  		request.setItemClass(requestLineNo,itemClass);
	      	  		}	 
	      	  		if(isValueSet(itemClassId)){
		      	  		request.setItemClassId(requestLineNo,itemClassId);
	      	  		}	 
	      	  		if(isValueSet(taxCode)){
		      	  		request.setItemTaxCode(requestLineNo,taxCode);
	      	  		}
		      	  	if(isValueSet(taxCodeId)){
		      	  		request.setItemTaxCodeId(requestLineNo,taxCodeId);
		      	  	}
					if(!StringUtils2.isEmpty(billableStatus)) {
					   // The billable status text is converted by BillableStatusConverter before
					   // it is set on the line, and addItemRows converts it back with
					   // formatBillableStatus.
					   request.setItemBillableStatus(requestLineNo, BillableStatusConverter.parseBillableStatus(billableStatus));
					}
	                if(isValueSet(itemOverrideAccount)){
		      	  		request.setItemOverrideAccount(requestLineNo,itemOverrideAccount);
	      	  		}
	                if(isValueSet(itemOverrideAccountId)){
	                	request.setItemOverrideAccountId(requestLineNo,itemOverrideAccountId);
	                }
	   			}
		   	}
			// adjust amount value
	   		if(getRequestMode() == 1 && behavior.toUpperCase().equals("UPDATE") && StringUtils2.isEmpty(itemAmount)){
	   			double qty = 0;
	   			double cost = 0;
	   			double amount = parseAmountOrDefault(request.getItemCost(requestLineNo));
	   			qty = parseAmountOrDefault(request.getItemQuantity(requestLineNo));	   			
	   			if(amount >= 0 && qty >= 0){
	   				request.setItemAmount(requestLineNo,formatAmount(amount*qty));
	   			}
	   		}
	   		// Custom fields are added only in add mode; the line's aggregate loses its closing
	   		// tag, and the custom field XML is inserted just before that tag is put back.
	   		if(getRequestMode() == 0){
	   			String customFields = buildCustomFieldXml(context,"ItemCustomFields",index);
	   			if(!StringUtils2.isEmpty(customFields)){
	   				String start = isItemGroup?"<ItemGroupLineAdd>":"<ItemLineAdd>";	   				
	   				String end = isItemGroup?"</ItemGroupLineAdd>":"</ItemLineAdd>";
					String orig = request.getItemAggregate(index);
					// With start "<ItemLineAdd>" and orig "<ItemLineAdd>X</ItemLineAdd>", this
					// yields "<ItemLineAdd>X" + customFields + "</ItemLineAdd>"; group lines use
					// the ItemGroupLineAdd tags instead.
					orig = start+orig.substring(start.length(), orig.length() - end.length())+customFields+end;
					request.setItemLineAggregate(index,orig);
	   			}
	   		}
		}
		// After all input lines are processed, the existing group lines kept in replaceLineId are
		// written back so the update still carries their aggregates.
		if(getRequestMode() == 1){
    		//add the rest line item as a replacement to the request
    		for(int i = 0; i < replaceLineId.size(); i++){
    			int replacementLineNo = request.getItemLineCount();
    			ItemGroupLine line = (ItemGroupLine)replaceLineId.get(i);    			
    			String lineId = line.getTxnLineId();    			
    			// A kept group line with a real id replaces the aggregate of the line that has the
    			// same id, and the id is added to lineIds; a line id of "-1" is appended as a new
    			// line instead.
    			if(!lineId.equals("-1")){
    				lineIds += lineId+",";
	    			for(int j = 0; j< request.getItemLineCount(); j++){
						if(lineId.equals(request.getItemLineId(j))){
							request.setItemLineAggregate(j,line.getAggregate());
							break;
						}
	    			}   							    			
    			}else{
	    			request.addItemLine();
	    			request.setItemLineAggregate(replacementLineNo,line.getAggregate());    			
				}
    		}
    		// delete the absent line items
        	if(getRequestMode() == 1 && !StringUtils2.isEmpty(context.getInput("deleteabsentlines"))){
    			if(context.getInput("deleteabsentlines").toLowerCase().contains("itemreceiptlineitems")){
		        	for(int i = 0; i < itemLineIds.length; i++){
		    			String lineId = itemLineIds[i];
		    			// Both sides are wrapped in commas so only whole ids match: with lineIds
		    			// "12-1," the id "2-1" is not found in ",12-1,", but "12-1" is.
		    			if(("," + lineIds).indexOf("," + lineId + ",")==-1){
		    				for(int j = 0; j< request.getItemLineCount(); j++){
								if(lineId.equals(request.getItemLineId(j))){
									request.removeItemLine(j);
									break;
								}
			    			}
		    			}
		    		}
    			}
        	}
    		//if item lines were given but none is left, set the clear item lines flag
        	if(itemLineCount>0 && request.getItemLineCount()==0){
        		request.config("ClearItemLinesFlag=True");
        	}
		}
    }
        
	/** Adds the expense lines to the Receive Items qb request */
    private void addExpenseLines(RequestContext3 context,ItemReceiptRequest2 request) throws QbException3 {
    	// Same plan as addItemLines but for expense lines, with no groups, purchase order links,
    	// kept lines or recalculated amounts.
    	String[] expenseLineIds = null;
    	int expenseLineCount = 0;
    	if(getRequestMode() == 1){	    		
    		// The ids of the existing expense lines are saved before any change, for the
    		// delete-absent-lines step at the end.
    		expenseLineIds = new String[request.getExpenseCount()];
    		for(int i = 0; i<request.getExpenseCount();i++){    			
    			expenseLineIds[i] = request.getExpenseLineId(i);
    		}
    		// In update mode the line count equals the count of expensebehavior values; in add
    		// mode it is the largest value count over every expense* input.
    		expenseLineCount = context.getInputCount("expensebehavior");
    	}else if(getRequestMode() == 0){	    	
	    	ParamMap row = context.getInputRow();
	    	String[] itemNameFields = row.getFieldNames("expense*");
	    	for(int i = 0; i < itemNameFields.length;i++){	    	
		    	if(row.getValueCount(itemNameFields[i])>expenseLineCount){
		    		expenseLineCount=row.getValueCount(itemNameFields[i]);
		    	}
	    	}	    	
			//clear expense line fields
			request.clearExpenseLines();
    	}
    	String lineIds = "";
	    for(int index = 0 ; index < expenseLineCount; index++){	    		
	    		String account = context.getIndexedInput("expenseaccount",index);
	    		String accountId = context.getIndexedInput("expenseaccountid",index);
	    		String memo = context.getIndexedInput("expensememo",index); 
	    		String amount = context.getIndexedInput("expenseamount",index);
                String billableStatus = context.getIndexedInput("expensebillablestatus",index);
	    		String customer = context.getIndexedInput("expensecustomer",index);
	    		String customerId = context.getIndexedInput("expensecustomerid",index);
	    		String optClass = context.getIndexedInput("expenseclass",index);
	    		String optClassId = context.getIndexedInput("expenseclassid",index);
	    		String taxCode = context.getIndexedInput("expensetaxcode",index);
	    		String taxCodeId = context.getIndexedInput("expensetaxcodeid",index);
	    		String lineId = context.getIndexedInput("expenselineid",index); 
	    		String behavior = context.getIndexedInput("expensebehavior",index);
	    		// find out the number of the line in request
	    		int requestLineNo = index;
	    		// Update mode rules match the item lines: a behavior is required, UPDATE and
	    		// DELETE need a matching expenselineid, and ADD appends a line with id "-1".
	    		if(getRequestMode() == 1){	    				 					
	    			if(StringUtils2.isEmpty(behavior)){
	    				throw ErrorFactory2.create("500","The {0} must be specified for Update items.", new Object[]{"expensebehavior"});
	    			}
	    			if(!behavior.toUpperCase().equals("ADD")){
	    				if(StringUtils2.isEmpty(lineId)){
	    					throw ErrorFactory2.create("500","The {0} must be specified for update or delete line items.",new Object[]{"expenselineid"});
	    				}
	    				lineIds+=lineId+",";
	    				 boolean lineIsFound = false;
	    				 for(int j = 0; j< request.getExpenseCount(); j++){
	    					 if(lineId.equals(request.getExpenseLineId(j))){
	    						 lineIsFound = true;
	    						 requestLineNo = j;
	    						 break;
	    					 }
	    				 }
	    				 if(!lineIsFound){
	    					 throw ErrorFactory2.create("500", "The expense item of lineid {0} can not be found.", new Object[]{lineId});
	    				 }
 	    			}else{
 	    				lineId = "-1";
 	    				requestLineNo = request.getExpenseCount();
 	    				request.addExpenseLine();
 	    			}
 	    			// DELETE removes the matched expense line and skips the field copying below.
 	    			if(behavior.toUpperCase().equals("DELETE")){
 	    				request.removeExpenseLine(requestLineNo);
	   					continue;
	   				}
 	    			request.setExpenseLineId(requestLineNo,lineId);
 	    	
		   		}else if(getRequestMode() == 0){		   				    		
		   			request.addExpenseLine();
		   		}
	    		// Fields are copied only when present; account, account id, amount and billable
	    		// status use an isEmpty check, and the rest use isValueSet.
	    		if(!StringUtils2.isEmpty(account))request.setExpenseAccount(requestLineNo,account);
	    		if(!StringUtils2.isEmpty(accountId))request.setExpenseAccountId(requestLineNo,accountId);
	    		if(isValueSet(memo))request.setExpenseMemo(requestLineNo,memo);
	    		if(!StringUtils2.isEmpty(amount))	request.setExpenseAmount(requestLineNo,amount);
					if(!StringUtils2.isEmpty(billableStatus))	request.setExpenseBillableStatus(requestLineNo, BillableStatusConverter.parseBillableStatus(billableStatus));	    		
	    		if(isValueSet(customer))request.setExpenseCustomer(requestLineNo, customer);
	    		if(isValueSet(customerId))request.setExpenseCustomerId(requestLineNo, customerId);
	    		if(isValueSet(optClass))request.setExpenseClass(requestLineNo, optClass);
	    		if(isValueSet(optClassId))request.setExpenseClassId(requestLineNo, optClassId);
	    		if(isValueSet(taxCode))request.setExpenseTaxCode(requestLineNo, taxCode);
	    		if(isValueSet(taxCodeId))request.setExpenseTaxCodeId(requestLineNo, taxCodeId);
	    		// Only in add mode, custom fields are spliced into the expense aggregate before
	    		// its closing tag. The aggregate is read and written through config strings such
	    		// as "ExpenseLineAggregate[0]".
	    		if(getRequestMode() == 0){
		   			String customFields = buildCustomFieldXml(context,"ExpenseCustomFields",index);
		   			if(!StringUtils2.isEmpty(customFields)){
		   				String start = "<ExpenseLineAdd>";	   				
		   				String end = "</ExpenseLineAdd>";
		   				String orig = request.config("ExpenseLineAggregate["+index+"]");
						orig = start+orig.substring(start.length(), orig.length() - end.length())+customFields+end;
						request.config("ExpenseLineAggregate["+index+"]="+orig);
		   			}
	    		}
	    	}
    	// When deleteabsentlines contains "itemreceiptexpenseitems", every existing expense line
    	// whose id was not named in this update is removed, using the same comma-wrapped match as
    	// the item lines.
    	if(getRequestMode() == 1 && !StringUtils2.isEmpty(context.getInput("deleteabsentlines"))){
    		if(context.getInput("deleteabsentlines").toLowerCase().contains("itemreceiptexpenseitems")){
	        	for(int i = 0; i < expenseLineIds.length; i++){
	    			String lineId = expenseLineIds[i];
	    			if(("," + lineIds).indexOf("," + lineId + ",")==-1){
	    				for(int j = 0; j< request.getExpenseCount(); j++){
							if(lineId.equals(request.getExpenseLineId(j))){
								request.removeExpenseLine(j);
								break;
							}
		    			}
	    			}
	    		}
    		}
    	}
    	//if expense lines were given but none is left, set the clear expense lines flag
    	if(getRequestMode() == 1 && expenseLineCount>0 && request.getExpenseCount() == 0){
    		request.config("ClearExpenseLinesFlag=True");
    	}
    }
    
        	    	 

    /** Adds the custom fields to the request */
    protected void addCustomFields(RequestContext3 c,ItemReceiptRequest2 req) throws QbException3 {
    	
		//Add custom fields also add extra ret elements for the response
    	int n = c.getInputCount("customfield_name");
    	// Only names that are not empty count as custom fields; a missing value is sent as an
    	// empty string.
    	boolean usedField = false;
    	// The return elements are limited to the id, edit sequence and data extensions.
    	req.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
    	if(n>0){
    		// When any custom field name inputs are given, get is called with the current
    		// transaction id before the fields are set.
    		req.get(req.getTxnId());
    	}
    	for(int i = 0;i<n;i++){
    		String name = c.getIndexedInput("customfield_name",i);
    		if(!StringUtils2.isEmpty(name)){
	    		String v = c.getIndexedInput("customfield_value",i);
	    		req.setCustomField(name, (v==null?"":v));
	    		usedField = true;
    		}
    	}
    	if(usedField){
    		// get is called again with the transaction id only when at least one named custom
    		// field was set.
    		req.get(req.getTxnId());
    	}
    	// Update mode also adds the custom fields of the item lines through addItemCustomFields.
    	if(getRequestMode() == 1){
    		addItemCustomFields(c,req);
    	}
		
    }


	/** Adds a dataset to a output rows instance */
    protected void readResponse(RequestContext3 context,ItemReceiptRequest2 request) throws QbException3 {
    	// An empty field list means no filter, so addTxnFields writes every header output.
    	readResponseFields(context,request,new Vector<String>());
    }

	/** Adds a dataset to a output rows instance */
	protected void readResponseFields(RequestContext3 context, ItemReceiptRequest2 request,Vector<String> fieldsToReturn) throws QbException3 {
		   // The rows@next value is empty here; readResponseRows writes it on every row it
		   // produces.
		   readResponseRows(context,request,"",fieldsToReturn);

	}

    protected void readResponseRows(RequestContext3 context, ItemReceiptRequest2 request, String rowsNext, Vector<String> fieldsToReturn) throws QbException3 {
    	// The response is logged first, when a log file input is set.
    	logResponse(context,request);
    	String o = context.getInput("outputitem");
        // outputitem selects one row per item line, expense line or linked transaction, and each
        // row repeats the header fields; any other value writes the whole receipt as a single row.
        if (!StringUtils2.isEmpty(o) && o.equals("lineitem")) {
        	addItemRows(context, request,true, rowsNext, fieldsToReturn);
		} else if (!StringUtils2.isEmpty(o) && o.equals("expenseitem")) { 	
        	addExpenseRows(context, request,true, rowsNext, fieldsToReturn);		
        } else if (!StringUtils2.isEmpty(o) && o.equals("linkedtxn")) { 	
        	addLinkedTxnRows(context, request,true, rowsNext, fieldsToReturn);		
    	}else{
           	// For the single-row case the header, linked transactions, expense lines and item
           	// lines are set without writing, and the one row is written at the end.
           	addTxnFields(context, request, fieldsToReturn);
           	addLinkedTxnRows(context, request, false, rowsNext, fieldsToReturn);
            addExpenseRows(context, request,false, rowsNext, fieldsToReturn);
            addItemRows(context, request,false, rowsNext, fieldsToReturn);
            context.setOutput("rows@next", rowsNext);
            context.writeRow();
    	} 
    }
    private void addTxnFields(RequestContext3 context, ItemReceiptRequest2 req, Vector<String> f) throws QbException3 {
      	// An empty field list lets every header output through; otherwise only outputs whose
      	// QuickBooks element name is in the list are set, for example "Memo" for memo.
      	int fl = f.size();
    	if(fl==0||f.contains("VendorRef")){
	    	context.setOutput("vendorid", req.getVendorId());
	    	context.setOutput("vendorname", req.getVendorName());
    	}
    	if(fl==0||f.contains("APAccountRef")){
	    	context.setOutput("accountspayableid",req.getAccountId());
	    	context.setOutput("accountspayable",req.getAccountName());
    	}
	   	if(fl==0||f.contains("TxnID")){
	   		context.setOutput("id",req.getTxnId());
	   	}
	   	if(fl==0||f.contains("RefNumber")){
	   		context.setOutput("referencenumber",req.getRefNumber());
	   	}
	   	if(fl==0||f.contains("EditSequence")){
	   		context.setOutput("editsequence",req.config("EditSequence"));
	   	}
		if(fl==0||f.contains("IsTaxIncluded")){
	   		context.setOutput("istaxincluded",req.config("IsTaxIncluded"));
		}
		if(fl==0||f.contains("TxnNumber")){
	   		context.setOutput("txnnumber",req.config("TransactionNumber"));
		}
    	if(fl==0||f.contains("TotalAmount")){
	   		context.setOutput("amount",req.getAmount());
    	}
    	if(fl==0||f.contains("Memo")){
	   		context.setOutput("memo",req.getMemo());
    	}	
    	if(fl==0||f.contains("ExchangeRate")){    	
	    	context.setOutput("exchangerate",req.config("ExchangeRate"));
	    }
    	// includelinkedtxns is written whatever the filter, as the request's flag converted to
    	// text.
    	context.setOutput("includelinkedtxns", ""+req.getIncludeLinkedTxns());

		// Date and the created and modified times are also skipped when empty, so a blank value is
		// never written.
		if((fl==0||f.contains("TxnDate"))&&!StringUtils2.isEmpty(req.getTxnDate())){
			   context.setOutput("date",req.getTxnDate());
		}
		
		if((fl==0||f.contains("TimeCreated"))&&!StringUtils2.isEmpty(req.config("TimeCreated"))){
			   context.setOutput("timecreated", req.config("TimeCreated"));
		}
		if((fl==0||f.contains("TimeModified"))&&!StringUtils2.isEmpty(req.config("TimeModified"))){
		   	context.setOutput("timemodified", req.config("TimeModified"));
		 }    	
		if(fl==0||f.contains("LinkedTxn")){
	    	// transactioncount takes the number of linked transactions on the response.
	    	int ltc = req.getLinkedTxnCount();
	    	context.setOutput("transactioncount", ""+ltc);
    	}
	    // Custom field outputs are read from the raw response XML after the typed fields.
	    readCustomFieldOutputs(context, req.getResponseXml());	    
    }
    
    private void addLinkedTxnRows(RequestContext3 context, ItemReceiptRequest2 req,boolean writeRow, String rowsNext, Vector<String> f) throws QbException3 {
    	for(int i = 0; i<req.getLinkedTxnCount(); i++){
			context.setOutput("transactionid#", req.getLinkedTxnId(i));
			// A linked transaction's date is written only when it is not empty; its other fields
			// are always written.
			if(!StringUtils2.isEmpty(req.getLinkedTxnDate(i))){
				context.setOutput("transactiondate#", req.getLinkedTxnDate(i));
			}
			context.setOutput("transactionlinktype#", req.getLinkedTxnLinkType(i));
			context.setOutput("transactionreferencenumber#", req.getLinkedTxnRefNumber(i));
			context.setOutput("transactiontype#", req.getLinkedTxnType(i));
			context.setOutput("transactionamount#", req.getLinkedTxnAmount(i));			
			// When writing per-line rows, each row also gets the header fields and rows@next
			// before it is written.
			if(writeRow){
				addTxnFields(context, req, f);
				context.setOutput("rows@next",rowsNext);
	            context.writeRow();
	        }  
		}
	
    }
    
    private void addExpenseRows(RequestContext3 context, ItemReceiptRequest2 req, boolean writeRow, String rowsNext, Vector<String> f) throws QbException3 {
        // expenseitemcount is set before the loop, so it is written even when there are no expense
        // lines.
        int c = req.getExpenseCount();
        context.setOutput("expenseitemcount", ""+c);
        for(int i = 0; i <c; i++){
            context.setOutput("expensememo#", req.getExpenseMemo(i));
            context.setOutput("expenseaccount#", req.getExpenseAccount(i));
            context.setOutput("expenseaccountid#", req.getExpenseAccountId(i));
            context.setOutput("expenseamount#", req.getExpenseAmount(i));
            context.setOutput("expensebillablestatus#", BillableStatusConverter.formatBillableStatus(req.getExpenseBillableStatus(i)));
            context.setOutput("expensecustomer#", req.getExpenseCustomer(i));
            context.setOutput("expensecustomerid#", req.getExpenseCustomerId(i));
            context.setOutput("expenseclass#", req.getExpenseClass(i));
            context.setOutput("expenseclassid#", req.getExpenseClassId(i));
            context.setOutput("expensetaxcode#", req.getExpenseTaxCode(i));
            context.setOutput("expensetaxcodeid#", req.getExpenseTaxCodeId(i));
            context.setOutput("expenselineid#", req.getExpenseLineId(i));
			// Each line's custom fields are taken from its aggregate read through a config string.
			context.setOutput("expensecustomfield#", getCustomFieldXml(context, req.config("ExpenseLineAggregate["+i+"]")));
			if(writeRow){
	       	 	addTxnFields(context,req, f);
	            context.setOutput("rows@next",rowsNext);
	            context.writeRow();
			}
        }
        
    }
    
    private void addItemRows(RequestContext3 context,ItemReceiptRequest2 req, boolean writeRow, String rowsNext, Vector<String> f) throws QbException3 {
        // itemcount counts top-level lines only; lines inside a group are written as extra rows
        // and are not counted.
        int c = req.getItemLineCount();
        context.setOutput("itemcount", ""+c);
        for(int i = 0; i <c ; i++){
            context.setOutput("itemname#", req.getItemName(i));
            context.setOutput("itemid#", req.getItemId(i));
            context.setOutput("itemlineid#", req.getItemLineId(i));
            context.setOutput("itemgroup#", req.getItemGroup(i));
            context.setOutput("itemgroupid#", req.getItemGroupId(i));
            context.setOutput("itemdescription#", req.getItemDescription(i));
            context.setOutput("itemquantity#", req.getItemQuantity(i));
            context.setOutput("itemtaxcode#", req.getItemTaxCode(i));
            context.setOutput("itemtaxcodeid#", req.getItemTaxCodeId(i));
            context.setOutput("itemunitofmeasure#", req.getItemUnitOfMeasure(i));
            context.setOutput("itemlotnumber#", req.config("ItemLineLotNumber["+i+"]"));
            context.setOutput("itemoverrideaccount#", req.getItemOverrideAccount(i));
            context.setOutput("itemoverrideaccountid#", req.getItemOverrideAccountId(i));
            context.setOutput("itemcost#", req.getItemCost(i));
            context.setOutput("itemcustomer#", req.getItemCustomer(i));
            context.setOutput("itemcustomerid#", req.getItemCustomerId(i));
            context.setOutput("itemclass#", req.getItemClass(i));
            context.setOutput("itemclassid#", req.getItemClassId(i));
            context.setOutput("itemlinktotxnid#", req.config("ItemLineLinkToTxnId["+i+"]"));
            context.setOutput("itemlinktotxnlineid#", req.config("ItemLineLinkToTxnLineId["+i+"]"));
			context.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus(req.getItemBillableStatus(i)));
            // A line with a group name is read as an item group: the group row shows the group's
            // total amount, then each item inside gets its own row with the group's name and id.
            if(!StringUtils2.isEmpty(req.getItemGroup(i))){
            	//if the line type is itemgroup, add the itemgrouplineret aggregate to the context    
            	ItemGroupLine l = new ItemGroupLine();
            	// Kind 0 and the request's QBXML version match the setup used when group lines are
            	// kept during updates.
            	l.setKind(0);
				l.setQbxmlVersion(req.getQbxmlVersion());
				l.setAggregate(req.getItemAggregate(i));
            	context.setOutput("itemamount#",l.getTotalAmount());
            	if(writeRow){
		       	 	addTxnFields(context,req, f);
		            context.setOutput("rows@next",rowsNext);
		            context.writeRow();
				}	
				for(int k = 0; k < l.getItemCount(); k++){
					context.setOutput("itemamount#",l.getItemAmount(k));
					context.setOutput("itemname#", l.getItemName(k));
		            context.setOutput("itemid#", l.getItemId(k));
		            context.setOutput("itemlineid#", l.getItemTxnLineId(k));
		            context.setOutput("itemgroup#", l.getItemGroupName());
		            context.setOutput("itemgroupid#", l.getItemGroupId());
		            context.setOutput("itemdescription#", l.getItemDescription(k));
		            context.setOutput("itemquantity#", l.getItemQuantity(k));
		            context.setOutput("itemtaxcode#", l.getItemTaxCodeName(k));
		            context.setOutput("itemtaxcodeid#", l.getItemTaxCodeId(k));
		            context.setOutput("itemunitofmeasure#", l.getItemUnitOfMeasure(k));
		            context.setOutput("itemoverrideaccount#", l.getItemOverrideAccountName(k));
		            context.setOutput("itemoverrideaccountid#", l.getItemOverrideAccountId(k));
		            context.setOutput("itemcost#", l.getItemCost(k));
		            context.setOutput("itemcustomer#", l.getItemCustomerName(k));
		            context.setOutput("itemcustomerid#", l.getItemCustomerId(k));
		            context.setOutput("itemclass#", l.getItemClassName(k));
		            context.setOutput("itemclassid#", l.getItemClassId(k));
                	context.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus(l.getItemBillableStatus(k)));
		            context.setOutput("itemcustomfields#", getCustomFieldXml(context,l.getItemXml(k)));
		            if(writeRow){
			       	 	addTxnFields(context,req, f);
			            context.setOutput("rows@next",rowsNext);
			            context.writeRow();
					}
				}
	        }else{
            // A plain line takes its custom fields from its aggregate and its amount straight from
            // the request.
            context.setOutput("itemcustomfields#", getCustomFieldXml(context,req.getItemAggregate(i)));
            context.setOutput("itemamount#", req.getItemAmount(i));
            if(writeRow){
	       	 	addTxnFields(context,req, f);
	            context.setOutput("rows@next",rowsNext);
	            context.writeRow();
			}
            }
        }
    }

    protected void logRequest(RequestContext3 c, ItemReceiptRequest2 request) throws QbException3 {
        //Handle logging.
        String log = c.getInput("logfile");
        // Nothing is logged unless a log file input is set; the message states add or update mode
        // along with the request XML.
        if (!StringUtils2.isEmpty(log)) {
    		String msgToLog = "";
       	 	if (getRequestMode() == 1) {
    			msgToLog += "Update request:\r\n" + request.getRequestXml() + "\r\n";
    		}
      	 	else if (getRequestMode() == 0) {
    			msgToLog += "Add request:\r\n" + request.getRequestXml() + "\r\n";
    		}
      	 	else{
      	 		// Any request mode other than 0 or 1 logs only the class name.
      	 		msgToLog += StringUtils2.getClassName(this)+" request sent\r\n";
      	 	}
            // Messages go to the sink found by lookup for the log file name, at level 3, with a
            // leading line break.
            EventLogSink.lookup(log).write(3, "\r\n"+msgToLog);
        }
    }    
	protected void logResponse(RequestContext3 c, ItemReceiptRequest2 req) throws QbException3 {
        String log = c.getInput("logfile");
        // The response XML is logged at the same level 3 as the request.
        if (!StringUtils2.isEmpty(log)) {
        	EventLogSink.lookup(log).write(3, "\r\nResponse:\r\n"+req.getResponseXml());
        }

	}

    /** Records the request to a file */
	@Override
	protected void applyRecordToFile(RequestContext3 c, ItemReceiptRequest2 req) throws QbException3 {
		String recordtofile = c.getInput("recordtofile");
		// The file name is wrapped in double quotes inside the config string, for example
		// RecordToFile="out.xml".
		if(!StringUtils2.isEmpty(recordtofile)){
			 req.config("RecordToFile=\""+recordtofile+"\"");
		}
	}

	// ---------------------------------------------------------------- names the item receipt operations use

	public static final String commonFooter = txnOutputFields + expenseOutputFields + itemOutputFields + linkedTxnOutputFields;
}
