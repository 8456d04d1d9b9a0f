/*
 * Maps sales receipt data between a RequestContext3 of named inputs and outputs and a
 * SalesReceiptRequest. On the way in, applyRequestFields copies header inputs onto the request and
 * applyLineItems builds or edits its line items; addCustomFields attaches transaction and item
 * custom fields. On the way out, fillOutput logs the response and writes header and line item
 * values back to the context, either as one row per receipt or as one row per line item.
 * getRequestMode() is checked throughout: 0 means an add, which starts from an empty line list,
 * and 1 means an update, which edits existing lines by line id. buildInputFields and outputFields
 * describe the parameters this mapping reads and writes.
 */
package SelneNor;

import java.util.Vector;

/**
 * Other request mode values skip nearly all line item work: applyLineItems then processes zero
 * rows, and logRequest falls back to a generic message.
 */
public class SalesReceiptMapper extends QuickBooksRequestBuilder { 
    /**
     * Builds the descriptor string for every accepted input by concatenating input tags; names
     * ending in '#' are per-line-item fields whose values repeat once for each line.
     */
    protected String buildInputFields() 
    { 
    	// The itemlineid# and item_behavior# descriptors are added only in update mode (1),
    	// because only updates must say which existing line a row targets and whether to add,
    	// delete or update it; in add mode both pieces become empty strings, so the string simply
    	// has no such inputs.
    	return 
        "<input name=paymentmethod                   desc='Payment method, predefined within QuickBooks (Payment Method List).'/>" +
        "<input name=paymentmethodid                 desc='Payment method, predefined within QuickBooks (Payment Method List).'/>" +
        "<input name=checknumber               desc='Check number if payment is made by a check.'/>" +
        "<input name=depositaccount                 desc='Account name where money will be deposited to. This account must exist in QuickBooks (in Chart of Accounts).'/>" +
        "<input name=depositaccountid               desc='Account id where money will be deposited to. This account must exist in QuickBooks (in Chart of Accounts).'/>" +
        "<input name=duedate                   desc='Appears in a variety of transactions. The date when payment is due.'/>" +
        "<input name=istobeprinted             desc='Indicates whether or not the transaction is to be printed. If set to true, the \"To Be Printed\" box in the QuickBooks user interface will be checked.'/>" +
        "<input name=istobeemailed             desc='Whether this invoice is to be emailed.'/>" + 
        "<input name=ispending                 desc='Transaction status (whether this transaction has been completed or it is still pending). True or False.'/>" +
        "<input name=istaxincluded             desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
        "<input name=date                      desc='Transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
        "<input name=shipmethod                   desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>" +
        "<input name=shipmethodid                 desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>" +
        "<input name=shipdate                  desc='Shipping date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" + 
        inputAddressFields("billing", "SalesReceipt", "billing ") +
        inputAddressFields("shipping", "SalesReceipt", "shipping ") +
        "<input name=memo                      desc='Memo regarding this transaction.'/>" +
    	"<input name=taxitem                   desc='The agency or group sales tax is paid to.'/>" +
    	"<input name=taxitemid                 desc='The agency or group sales tax is paid to.'/>" +
    	"<input name=fob                       desc='Freight on board.'/>" +
        "<input name=message                   desc='Message to vendor/customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>" + 
        "<input name=salesrep              desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
        "<input name=salesrepid                desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
        "<input name=class                     desc='A reference to the class of transaction.'/>" +
    	"<input name=classid                   desc='A reference to the class of transaction.'/>" +
    	"<input name=customFieldMode          desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>" +
    	"<input name=itemname#                desc='The name of the item. The item must exist in QuickBooks and it should be entered exactly as it shows in Item list.'/>" +
        (getRequestMode() == 1 ? "<input name=itemlineid#                       desc='The line id of the item. This lineId used to update this item.' />" : "") + 
    	(getRequestMode() == 1 ? "<input name=item_behavior#  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") + 
    	"<input name=itemgroup#           desc='Item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" + 
        "<input name=itemgroupid#             desc='Item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" + 
        "<input name=itemdescription#         desc='Item description.'/>" +
        "<input name=itemother1#              desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version to be 6.0 or higher.'/>" +
        "<input name=itemother2#              desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version to be 6.0 or higher.'/>" +
        "<input name=itemrate#                desc='Item rate. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
        "<input name=itemratepercent#         desc='Line item field: A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" + 
        "<input name=itemamount#              desc='Item amount. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
        "<input name=iteminventorysiteid#     desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
        "<input name=iteminventorysitename#   desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +
        "<input name=itemserialnumber#        desc='The serial number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
        "<input name=itemlotnumber#           desc='The lot number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>" +
        "<input name=itemservicedate#         desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
        "<input name=itemunitofmeasure#       desc='Unit of measure describing the Quantity. Requires QBXML Version to be 7.0 or higher.'/>" +
        "<input name=itemclass#               desc='Line item field: Reference to the class of the item.'/>" +
        "<input name=itemclassid#             desc='Line item field: Reference to the class of the item.'/>" +
        "<input name=itemoverrideaccount#     desc='An account which will override the default account for the line item.'/>" +
        "<input name=itemtaxcode#             desc='Item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>" +
        "<input name=itemtaxcodeid#           desc='Item tax code name.'/>" +
        "<input name=itempricelevel#          desc='Item price level name. This must exist in QuickBooks (Price Level list).'/>" +
        "<input name=itemquantity#            desc='Item quantity.'/>"; 
    } 
    /**
     * Copies transaction-level custom fields from the paired customfield_name / customfield_value
     * inputs onto the request, then handles item custom fields in update mode.
     */
    protected void addCustomFields(RequestContext3 context, SalesReceiptRequest request) throws QbException3  
    { 
    	// Becomes true only once at least one custom field with a non-empty name has been set, so
    	// the second get call below is skipped when every name is empty.
    	boolean changed = false; 
    	// The number of customfield_name values sets the loop bound; customfield_value is read at
    	// the same indexes, so the two lists pair up by position.
    	int count = context.getInputCount("customfield_name"); 
        // This is set before either get call so that the request asks for the transaction id, edit
        // sequence and data extension elements.
        request.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
    	// The first get, by the request's transaction id, runs only when any customfield_name
    	// inputs exist at all, so a call with no custom fields makes no extra call here.
    	if (count > 0) request.get(request.getTxnId()); 
    	for (int i = 0; i < count; i++) 
    	{ 
    		String key = context.getInputAt("customfield_name", i); 
    		// Rows with a null or empty name are skipped rather than rejected, so a blank name at
    		// index 1 of 3 still lets indexes 0 and 2 apply.
    		if (StringUtils2.isNullOrEmpty(key)) continue; 
    		String value = context.getInputAt("customfield_value", i);
    		// A missing value is sent as an empty string instead of null, so a name with no
    		// matching value still gets set.
    		if (value == null) value = "";
    		request.setCustomField(key, value); 
    		changed = true; 
    	} 
    	// A second get by transaction id follows once any field was actually set.
    	if (changed) request.get(request.getTxnId());  
        // Line item custom fields apply only in update mode; in add mode they are spliced into
        // each line's XML inside applyLineItems instead.
        if (getRequestMode() == 1)  
    		addItemCustomFields(context, request); 
    } 
    /**
     * Starts with an empty row filter, and addHeaderFields treats an empty filter as 'emit every
     * header field'.
     */
    protected void addRows(RequestContext3 context, SalesReceiptRequest request) throws QbException3 { 
    	Vector<String> rows = new Vector<String>();
        addRowsWithoutFilter(context, request, rows);
    }
    
    /**
     * Passes an empty rows@next marker, so the rows@next output written for each row is the empty
     * string.
     */
    protected void addRowsWithoutFilter(RequestContext3 context, SalesReceiptRequest request, Vector<String> rows) throws QbException3 {
        fillOutput(context, request, "", rows);
    }
    /**
     * Writes the response back to the context. With outputitem set to lineitem, each line item
     * (and each item inside a group) becomes its own row carrying a copy of the header; otherwise
     * one row holds the header plus every line item's '#' outputs. Any exception, QbException3
     * included, is caught and rethrown as a WrappedOAuthException.
     */
    protected void fillOutput(RequestContext3 context, SalesReceiptRequest request, String rowsNext, Vector<String> rows) throws QbException3 {
    	try
    	{

        	// Logging happens before any output is written, so the raw response is recorded even
        	// if a later output step throws.
        	logResponse(context, request);
            String outputItem = context.getInput("outputitem");
            // The emptiness check comes first so a missing outputitem input, which may be null,
            // never reaches equals; any other value, including a different case such as LineItem,
            // selects the single-row layout.
            if (!StringUtils2.isNullOrEmpty(outputItem) && outputItem.equals("lineitem"))
                addLineItems(context, request, true, rowsNext, rows);
            else
            {
                // In the single-row layout the header is written once, then addLineItems runs with
                // fillingLineItem false, so it never calls nextRow itself; the one nextRow below
                // closes the whole receipt row.
                addHeaderFields(context, request, rows);
                addLineItems(context, request, false, rowsNext, rows);
                context.setOutput("rows@next", rowsNext);
                context.nextRow();
            }
    	}
    	catch (Exception e) { throw new WrappedOAuthException(e);}
     }
 
    /**
     * Writes header outputs. rows acts as a filter of response element names: when it is empty
     * every block runs, and otherwise a block runs only if its element name, such as TxnID or
     * BillAddress, is in the vector.
     */
    private void addHeaderFields(RequestContext3 context, SalesReceiptRequest request, Vector<String> rows) throws QbException3 { 
        // Read once because the vector is not changed here; every condition below tests rowCount
        // == 0 first, so an empty filter short-circuits each contains lookup.
        int rowCount = rows.size();
    	if (rowCount == 0 || rows.contains("TxnID"))
        	context.setOutput("id", request.getTxnId());
        if (rowCount == 0 || rows.contains("RefNumber"))
    	    context.setOutput("referencenumber", request.getRefNumber()); 
        if (rowCount == 0 || rows.contains("BillAddress"))
    	    addAddressFields(context, "billing", request.getBillAddress());
        if (rowCount == 0 || rows.contains("ShipAddress"))
    	    addAddressFields(context, "shipping", request.getShipAddress());
        if (rowCount == 0 || rows.contains("Memo"))
    	    context.setOutput("memo", request.getMemo()); 
        // Values without a typed getter (FOB, ExchangeRate, IsTaxIncluded, ClassId, TemplateId and
        // others) are read through config by property name, while values with getters use them
        // directly.
        if (rowCount == 0 || rows.contains("FOB"))
            context.setOutput("fob", request.config("FOB"));
        if (rowCount == 0 || rows.contains("IsPending"))
    	    context.setOutput("ispending", request.isPending() + "");
        if (rowCount == 0 || rows.contains("CheckNumber"))
    	    context.setOutput("checknumber", request.getCheckNumber());
        if (rowCount == 0 || rows.contains("ExchangeRate"))
    	    context.setOutput("exchangerate", request.config("ExchangeRate"));
        if (rowCount == 0 || rows.contains("IsToBeEmailed"))
    	    context.setOutput("istobeemailed", request.config("IsToBeEmailed")); 
         if (rowCount == 0 || rows.contains("IsTaxIncluded"))
    	    context.setOutput("istaxincluded", request.config("IsTaxIncluded")); 
         if (rowCount == 0 || rows.contains("SalesTaxTotal"))
    	    context.setOutput("tax", request.getSalesTaxTotal()); 
         if (rowCount == 0 || rows.contains("SalesTaxPercentage"))
    	    context.setOutput("taxpercent", request.config("SalesTaxPercentage")); 
         if (rowCount == 0 || rows.contains("TotalAmount"))
    	    context.setOutput("totalamount", request.getTotalAmount() + ""); 
        if (rowCount == 0 || rows.contains("Subtotal"))
            context.setOutput("subtotal", request.getSubtotal() + "");         
         if (rowCount == 0 || rows.contains("TxnNumber"))
    	    context.setOutput("txnnumber", request.config("TransactionNumber")); 
         if (rowCount == 0 || rows.contains("IsToBePrinted"))
    	    context.setOutput("istobeprinted", request.isToBePrinted() + "");         
         if (rowCount == 0 || rows.contains("CustomerRef"))  
         { 
            context.setOutput("customerid", request.getCustomerId());  
            context.setOutput("customername", request.getCustomerName());  
        }  
        if (rowCount == 0 || rows.contains("ShipMethodRef")) 
        { 
            context.setOutput("shipmethodid", request.getShipMethodId());  
            context.setOutput("shipmethod", request.getShipMethodName());
        }  
        if (rowCount == 0 || rows.contains("PaymentMethodRef")) 
        { 
            context.setOutput("paymentmethodid", request.getPaymentMethodId());  
            context.setOutput("paymentmethod", request.getPaymentMethodName());
        }   
        if (rowCount == 0 || rows.contains("DepositToAccountRef")) 
        { 
            context.setOutput("depositaccountid", request.getDepositAccountId());  
            context.setOutput("depositaccount", request.getDepositAccountName());
        }  
        if (rowCount == 0 || rows.contains("CustomerMsgRef")) 
        { 
            context.setOutput("messageid", request.getCustomerMessageId());  
            context.setOutput("message", request.getCustomerMessageName()); 
        }  
        if (rowCount == 0 || rows.contains("SalesRepRef")) 
        { 
            context.setOutput("salesrepid", request.getSalesRepId());  
            context.setOutput("salesrep", request.getSalesRepName());
        }   
        if (rowCount == 0 || rows.contains("ClassRef")) 
        { 
            context.setOutput("classid", request.config("ClassId"));  
            context.setOutput("class", request.config("ClassName"));
        }  
        if (rowCount == 0 || rows.contains("ItemSalesTaxRef")) 
        { 
            context.setOutput("taxitemid", request.getTaxItemId());  
            context.setOutput("taxitem", request.getTaxItemName());
        }  
        if (rowCount == 0 || rows.contains("TemplateRef")) 
        { 
            context.setOutput("templateid", request.config("TemplateId"));  
            context.setOutput("template", request.config("TemplateName"));
        }  
        if (rowCount == 0 || rows.contains("CustomerSalesTaxCodeRef")) 
        { 
            context.setOutput("customertaxcodeid", request.config("CustomerSalesTaxId"));  
            context.setOutput("customertaxcode", request.config("CustomerSalesTaxName"));
        }  
        // Date and timestamp outputs are written only when the request holds a non-empty value, so
        // a receipt with no due date leaves duedate unset instead of writing an empty string.
        if ((rowCount == 0 || rows.contains("TxnDate")) && !StringUtils2.isNullOrEmpty(request.getTxnDate())) context.setOutput("date", request.getTxnDate());  
        if ((rowCount == 0 || rows.contains("DueDate")) && !StringUtils2.isNullOrEmpty(request.getDueDate()))  context.setOutput("duedate", request.getDueDate()); 
        if ((rowCount == 0 || rows.contains("ShipDate")) && !StringUtils2.isNullOrEmpty(request.getShipDate())) context.setOutput("shipdate", request.getShipDate());  
        if ((rowCount == 0 || rows.contains("TimeCreated")) && !StringUtils2.isNullOrEmpty(request.config("TimeCreated"))) context.setOutput("timecreated", request.config("TimeCreated"));  
        if ((rowCount == 0 || rows.contains("TimeModified")) && !StringUtils2.isNullOrEmpty(request.config("TimeModified"))) context.setOutput("timemodified", request.config("TimeModified"));  
        // istobeemailed is written a second time here, this time from the raw response XML instead
        // of from config, and this write comes after the earlier one.
        if (rowCount == 0 || rows.contains("IsToBeEmailed"))
        {
            NoteBuilder nb = new NoteBuilder();
            // The length limit is turned off before load so that the full response can be read.
            nb.config("EnforceMaxLength=False");
            // Parses the whole response XML, and getValue then looks up the IsToBeEmailed element
            // by name.
            nb.load(request.getResponseXml());
        	context.setOutput("istobeemailed", nb.getValue("IsToBeEmailed")); 
        }
        if (rowCount == 0 || rows.contains("EditSequence"))
        	context.setOutput("editsequence", request.config("EditSequence")); 
        // The count is taken after the response has been loaded into the request; a receipt with
        // three lines writes "3".
        int itemCount = request.getLineItemCount(); 
        if (rowCount == 0 || rows.contains("SalesReceiptLineRet"))
        	context.setOutput("itemcount", itemCount + ""); 
        if (rowCount == 0 || rows.contains("SalesReceiptLineRet"))
        	context.setOutput("itemcount", request.getLineItemCount() + ""); 
        // Custom field outputs are read from the response XML on every call, whatever the filter
        // holds.
        readCustomFieldOutputs(context, request.getResponseXml()); 
    } 

    /**
     * Writes '#' outputs for each line item. A plain line writes its own fields. A line with an
     * item group name is parsed into an ItemGroupLine, whose total fills itemamount#, and whose
     * inner items then overwrite the line fields one by one. When fillingLineItem is true, every
     * line, group row and inner item gets its own row with the header repeated.
     */
    private void addLineItems(RequestContext3 context, SalesReceiptRequest request, boolean fillingLineItem, String rowsNext, Vector<String> rows) throws QbException3 {
        // The count is re-read on each pass; nothing in the loop adds or removes lines, so it
        // stays constant.
        for (int i = 0; i < request.getLineItemCount(); i++)  
        {  
            context.setOutput("itemid#", request.getItemId(i));  
            context.setOutput("itemname#", request.getItemName(i));  
            context.setOutput("itemlineid#", request.getItemLineId(i));  
            context.setOutput("itemgroup#", request.getItemGroupName(i));  
            context.setOutput("itemgroupid#", request.getItemGroupId(i));  
            context.setOutput("itemquantity#", request.getItemQuantity(i));  
            // A trailing percent sign is stripped, so a rate of "15%" is output as "15", while a
            // rate of "12.50" passes through unchanged.
            String itemRate = request.getItemRate(i);
            if (!StringUtils2.isNullOrEmpty(itemRate) && itemRate.endsWith("%"))
            itemRate = itemRate.substring(0, itemRate.length() - 1);
            context.setOutput("itemrate#", itemRate);  
            context.setOutput("itemratepercent#", request.getItemRatePercent(i));  
            context.setOutput("itemunitofmeasure#", request.getItemUnitOfMeasure(i));
            context.setOutput("itemclass#", request.getItemClassName(i));  
            context.setOutput("itemclassid#", request.getItemClassId(i));  
            context.setOutput("itemservicedate#", request.getItemServiceDate(i));  
            context.setOutput("itemoverrideaccount#", request.getItemOverrideAccountName(i));  
            context.setOutput("itemoverrideaccountid#", request.getItemOverrideAccountId(i));  
            context.setOutput("itemdescription#", request.getItemDescription(i));  
            context.setOutput("itemtaxcode#", request.getItemTaxCodeName(i));  
            context.setOutput("itemtaxcodeid#", request.getItemTaxCodeId(i));  
            context.setOutput("itemother1#", request.getItemOther1(i));   
            context.setOutput("itemother2#", request.getItemOther2(i)); 
            // Inventory site, serial and lot values have no typed getters here, so they are read
            // through config paths indexed by line position, for example LineItems[2].SerialNumber
            // for the third line.
            context.setOutput("iteminventorysiteid#", request.config("LineItems[" + i + "].InventorySiteId"));  
            context.setOutput("iteminventorysitename#", request.config("LineItems[" + i + "].InventorySiteName"));
            context.setOutput("itemserialnumber#", request.config("LineItems[" + i + "].SerialNumber"));  
            context.setOutput("itemlotnumber#", request.config("LineItems[" + i + "].LotNumber"));  
            // The unit-of-measure set values use a different path shape, with the index after the
            // property name (LineItems.OverrideUOMSetId[2]), and are written under output names
            // that differ in case from the other item outputs.
            context.setOutput("ItemUOMSetListID#", request.config("LineItems.OverrideUOMSetId[" + i + "]"));
            context.setOutput("ItemUOMSetFullName#", request.config("LineItems.OverrideUOMSetName[" + i + "]")); 
            // A non-empty group name marks the line as an item group; only then is its XML parsed
            // for inner items.
            if (!StringUtils2.isNullOrEmpty(request.getItemGroupName(i)))  // write item group rows
            {
            	// The group's aggregate XML is loaded after kind 6 and the QBXML version have been
            	// set, so parsing uses the same version as the request.
            	ItemGroupLine itemGroupLine = new ItemGroupLine();
            	itemGroupLine.setKind(6);
            	itemGroupLine.setQbxmlVersion(request.getQbxmlVersion());
            	itemGroupLine.setAggregate(request.getItemXml(i));
                // For the group row itself, itemamount# carries the group's total, while the other
                // fields written above come from the request's own line at index i.
                context.setOutput("itemamount#", itemGroupLine.getTotalAmount());  
                // In per-line-item mode the group row is emitted before its inner items, so the
                // output reads as a group row followed by one row per item in it.
                if (fillingLineItem) 
                {
       	            addHeaderFields(context, request, rows);
                    context.setOutput("rows@next", rowsNext);
                    context.nextRow();
                }
                // Each inner item overwrites the same '#' outputs with its own values, and
                // itemgroup# and itemgroupid# repeat the parent group's values, so every inner row
                // shows which group it belongs to.
                for (int j = 0; j < itemGroupLine.getItemCount(); j++)  
                { 
                    context.setOutput("itemamount#", itemGroupLine.getItemAmount(j));  
                    context.setOutput("itemid#", itemGroupLine.getItemId(j));  
                    context.setOutput("itemname#", itemGroupLine.getItemName(j));  
                    context.setOutput("itemlineid#", itemGroupLine.getItemTxnLineId(j));  
                    context.setOutput("itemgroup#", itemGroupLine.getItemGroupName());  
                    context.setOutput("itemgroupid#", itemGroupLine.getItemGroupId());  
                    context.setOutput("itemquantity#", itemGroupLine.getItemQuantity(j));  
                    // The same percent stripping as for plain lines, applied to each inner item's
                    // rate.
                    String itemRate2 = itemGroupLine.getItemRate(j);
                    if (!StringUtils2.isNullOrEmpty(itemRate2) && itemRate2.endsWith("%"))
                    	itemRate2 = itemRate2.substring(0, itemRate2.length() - 1);
                    context.setOutput("itemrate#", itemRate2);
                    context.setOutput("itemratepercent#", itemGroupLine.getItemRatePercent(j)); 
                    context.setOutput("itemunitofmeasure#", itemGroupLine.getItemUnitOfMeasure(j));
                    context.setOutput("itemclass#", itemGroupLine.getItemClassName(j));  
                    context.setOutput("itemclassid#", itemGroupLine.getItemClassId(j));  
                    context.setOutput("itemservicedate#", itemGroupLine.getItemServiceDate(j));  
                    context.setOutput("itemoverrideaccount#", itemGroupLine.getItemOverrideAccountName(j));  
                    context.setOutput("itemoverrideaccountid#", itemGroupLine.getItemOverrideAccountId(j));  
                    context.setOutput("itemdescription#", itemGroupLine.getItemDescription(j));  
                    context.setOutput("itemtaxcode#", itemGroupLine.getItemTaxCodeName(j));
                    context.setOutput("itemtaxcodeid#", itemGroupLine.getItemTaxCodeId(j));  
                    context.setOutput("itemother1#", itemGroupLine.getItemOther1(j));   
                    context.setOutput("itemother2#", itemGroupLine.getItemOther2(j)); 
                    // Custom fields for inner items come from each inner item's own XML, not from
                    // the group's XML.
                    context.setOutput("itemcustomfields#", getCustomFieldXml(context, itemGroupLine.getItemXml(j))); 
                    context.setOutput("ItemIsGetPrintItemsInGroup#", itemGroupLine.isPrintItemsInGroup() + "");
                    // Each inner item becomes its own row with the header copied onto it; in
                    // single-row mode the loop only overwrites the outputs.
                    if (fillingLineItem) 
                    {
           	            addHeaderFields(context, request, rows);
                        context.setOutput("rows@next", rowsNext);
                        context.nextRow();
                    }
                } 
            }   
            else   
            { 
            	// For a non-group line, custom fields come from the line's own XML and the amount
            	// from the request, and no ItemGroupLine parsing is done.
            	context.setOutput("itemcustomfields#", getCustomFieldXml(context, request.getItemXml(i))); 
                context.setOutput("itemamount#", request.getItemAmount(i));
                // One row per plain line item in per-line-item mode; otherwise the next line just
                // overwrites the '#' outputs and fillOutput closes the row.
                if (fillingLineItem) 
                {
       	            addHeaderFields(context, request, rows);
                    context.setOutput("rows@next", rowsNext);
                    context.nextRow();
                }
            }  
        }  
    }

    /**
     * Copies header inputs onto the request. Most fields are applied whenever the input is
     * non-null, so an input that is present but empty (for example memo="") sets the field to an
     * empty string. Any exception is rethrown as a WrappedOAuthException.
     */
    protected void applyRequestFields(RequestContext3 context, SalesReceiptRequest request)  throws QbException3   
    { 
    	try
    	{
        // A null check here, not an emptiness check, so an explicitly empty referencenumber clears
        // the value instead of being ignored.
        if (context.getInput("referencenumber") != null) 
            request.setRefNumber(context.getInput("referencenumber"));  
        // The two boolean flags need a non-empty value because they go through
        // NumberParser.parseBoolean; an empty input leaves the request's flag unchanged.
        if (!StringUtils2.isNullOrEmpty(context.getInput("ispending"))) 
            request.setPending(NumberParser.parseBoolean(context.getInput("ispending"))); 
        if (!StringUtils2.isNullOrEmpty(context.getInput("istobeprinted"))) 
            request.setIsToBePrinted(NumberParser.parseBoolean(context.getInput("istobeprinted")));
        // All three dates pass through toQbDate, so any of the input formats listed in
        // buildInputFields is converted before it reaches the request.
        if (context.getInput("date") != null)	request.setTxnDate(toQbDate(context.getInput("date")));  
        if (context.getInput("duedate") != null) request.setDueDate(toQbDate(context.getInput("duedate")));  
        if (context.getInput("shipdate") != null) request.setShipDate(toQbDate(context.getInput("shipdate")));  
        if (context.getInput("shipmethod") != null) request.setShipMethodName(context.getInput("shipmethod"));  
        if (context.getInput("memo") != null)  request.setMemo(context.getInput("memo"));  
        // Fields without typed setters are set through config as "Name=value" strings; for example
        // fob="Origin" becomes config("FOB=Origin").
        if (context.getInput("fob") != null)  request.config("FOB=" + context.getInput("fob"));  
        if (context.getInput("checknumber") != null)  request.setCheckNumber(context.getInput("checknumber"));  
        if (context.getInput("paymentmethod") != null) request.setPaymentMethodName(context.getInput("paymentmethod"));  
        if (context.getInput("paymentmethodid") != null) request.setPaymentMethodId(context.getInput("paymentmethodid"));  
        if (context.getInput("depositaccount") != null) request.setDepositAccountName(context.getInput("depositaccount"));  
        if (context.getInput("depositaccountid") != null) request.setDepositAccountId(context.getInput("depositaccountid"));  
        if (context.getInput("message") != null) request.setCustomerMessageName(context.getInput("message"));  
        if (context.getInput("messageid") != null) request.setCustomerMessageId(context.getInput("messageid"));  
        if (context.getInput("salesrep") != null) request.setSalesRepName(context.getInput("salesrep"));  
        if (context.getInput("salesrepid") != null) request.setSalesRepId(context.getInput("salesrepid"));  
        if (context.getInput("class") != null) request.config("ClassName=" + context.getInput("class"));
        if (context.getInput("classid") != null) request.config("ClassId=" + context.getInput("classid"));
        if (context.getInput("exchangerate") != null) request.config("ExchangeRate=" + context.getInput("exchangerate"));
        if (context.getInput("templateid") != null) request.config("TemplateId=" + context.getInput("templateid"));
        if (context.getInput("templatename") != null) request.config("TemplateName=" + context.getInput("templatename"));
        // istobeemailed goes through toBoolean with a default of false, so the config value is
        // always a boolean, whereas istaxincluded below passes the raw input through unchanged.
        if (context.getInput("istobeemailed") != null) request.config("IsToBeEmailed=" + StringUtils2.toBoolean(context.getInput("istobeemailed"), false));
        if (context.getInput("istaxincluded") != null) request.config("IsTaxIncluded=" + context.getInput("istaxincluded"));    
        if (context.getInput("taxitem") != null) request.setTaxItemName(context.getInput("taxitem"));  
        if (context.getInput("taxitemid") != null) request.setTaxItemId(context.getInput("taxitemid"));  
    	} catch (Exception e) { throw new WrappedOAuthException(e);}
   } 
     
    /**
     * Builds or edits line items from the '#' inputs. In add mode (0) it clears the lines and
     * appends one per input row. In update mode (1) each row needs an item_behavior of ADD, DELETE
     * or UPDATE, and every non-ADD row also needs an itemlineid that matches an existing line.
     * Item groups in update mode are held as ItemGroupLine objects and written back as whole XML
     * aggregates after the row loop. A final check refuses to leave an update with no lines.
     */
    protected void applyLineItems(RequestContext3 context, SalesReceiptRequest request) throws QbException3 { 
    	// Filled only in update mode and read only inside the update-mode block at the end, so it
    	// stays null in add mode without being dereferenced.
    	String[] lineIds = null;  
    	// Holds one parsed ItemGroupLine for each existing line that has a group id;
    	// addOrUpdateItemLine edits them, and the post-loop block writes their XML back.
    	Vector itemGroupLines = new Vector();
    	int rowCount = 0; 
    	// request mode 1 is an update, 0 is an add
    	if (getRequestMode() == 1)   
    	{ 
    		// The ids are captured before any row is processed, so deleteabsentlines later
    		// compares against the lines as loaded, not as edited.
    		lineIds = new String[request.getLineItemCount()]; 
    		for (int i = 0; i < request.getLineItemCount(); i++)  
    		{ 
    			lineIds[i] = request.getItemLineId(i);  
    			// Lines with no group id are recorded only in lineIds; lines with a group id are
    			// also parsed.
    			if (StringUtils2.isNullOrEmpty(request.getItemGroupId(i))) continue;
    				ItemGroupLine itemGroupLine = new ItemGroupLine();
    	        	itemGroupLine.setKind(6);
    	        	itemGroupLine.setQbxmlVersion(request.getQbxmlVersion());
    	        	itemGroupLine.setAggregate(request.getItemXml(i));
    	        	itemGroupLines.add(itemGroupLine);
    		}  
    		// In update mode the number of item_behavior values decides how many rows are read, so
    		// a row without a behavior value beyond that count is never processed.
    		rowCount = context.getInputCount("item_behavior");  
    	} 
    	else if (getRequestMode() == 0)   
    	{  
            // In add mode the row count is the longest value list among the inputs whose names
            // start with "item"; for example three itemname values and two itemquantity values
            // give three rows.
            ParamMap dr = context.getDataRow();
            String[] itemKeys = dr.findKeys("item*");
            rowCount = 0;
            for (int i = 0; i < itemKeys.length; i++) {
                if (dr.getValueCount(itemKeys[i]) > rowCount)
                    rowCount = dr.getValueCount(itemKeys[i]);
        	}
    		
    		// Existing lines are dropped so the rows below rebuild the list from scratch, which
    		// keeps line index equal to row index.
    		request.clearLineItems();  
    	}      
    	Vector processedLines = new Vector();
    	// A comma-terminated list of the line ids this call touched, for example "12-A,34-B,";
    	// deleteabsentlines keeps exactly these.
    	String lineIdList = "";  
    	// Rows whose inputs hold fewer values than rowCount presumably come back as null from
    	// getInputAt, and the emptiness checks below treat such fields as not given.
    	for (int i = 0; i < rowCount; i++)  
    	{  
		   String curItemName = context.getInputAt("itemname", i);  
     	   String curItemId = context.getInputAt("itemid", i);  
     	   String curItemLineId = context.getInputAt("itemlineid", i);  
     	   String curItemGroup = context.getInputAt("itemgroup", i);
     	   String curGroupId = context.getInputAt("itemgroupid", i);  
     	   String curItemDescription = context.getInputAt("itemdescription", i);
     	   String curItemQuantity = context.getInputAt("itemquantity", i);
     	   String curOther1 = context.getInputAt("itemother1", i);
     	   String curOther2 = context.getInputAt("itemother2", i);
     	   String curItemRate = context.getInputAt("itemrate", i);
     	   // The trailing percent is stripped before the rate is classified, so "10%" in itemrate
     	   // is still sent as a plain rate of "10", not as a percentage.
     	   if (!StringUtils2.isNullOrEmpty(curItemRate) && curItemRate.endsWith("%"))
		   curItemRate = curItemRate.substring(0, curItemRate.length() - 1);
           String curItemRatePercent = context.getInputAt("itemratepercent", i);
     	   String curItemPriceLevel = context.getInputAt("itempricelevel", i);
     	   String curItemPriceLevelId = context.getInputAt("itempricelevelid", i);
           String curItemTaxCode = context.getInputAt("itemtaxcode", i);
           String curItemTaxCodeId = context.getInputAt("itemtaxcodeid", i);
    	   String curItemAmount = context.getInputAt("itemamount", i);
    	   String curItemServiceDate = context.getInputAt("itemservicedate", i);
    	   String curItemUnitOfMeasure = context.getInputAt("itemunitofmeasure", i);
    	   String curItemClass = context.getInputAt("itemclass", i);
    	   String curItemClassId = context.getInputAt("itemclassid", i);
    	   String curItemOverrideAccount = context.getInputAt("itemoverrideaccount", i);
    	   String curItemOverrideAccountId = context.getInputAt("itemoverrideaccountid", i);
    	   String curItemInventorySiteId = context.getInputAt("iteminventorysiteid", i);
    	   String curItemInventorySiteName = context.getInputAt("iteminventorysitename", i);
    	   String curItemSerialNumber = context.getInputAt("itemserialnumber", i);
    	   String curItemLotNumber = context.getInputAt("itemlotnumber", i);
           String curBehavior = context.getInputAt("item_behavior", i);
     	   if (!processedLines.contains(curItemLineId)) processedLines.add(curItemLineId);
           // Defaults to the input row index, which is correct in add mode; in update mode it is
           // replaced by the index of the matching or newly added line.
           int operateIndex = i;  
           if (getRequestMode() == 1)   
           { 
        	   // Every update row must say what to do; a missing behavior fails the whole call
        	   // with a 500 error.
        	   if (StringUtils2.isNullOrEmpty(curBehavior))  
        		 throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});  
               // Runs when any of the group name, group id or line id is non-empty; if
               // addOrUpdateItemLine, given the parsed groups, kind 6 and the row index, returns
               // true, the row counts as handled and the rest of this iteration is skipped.
               if (!(StringUtils2.isNullOrEmpty(curItemGroup) && StringUtils2.isNullOrEmpty(curGroupId) && StringUtils2.isNullOrEmpty(curItemLineId)))
               {
                 if (addOrUpdateItemLine(itemGroupLines, 6, context, i))
                	 continue; 
               }
               // The behavior is compared case-insensitively by uppercasing, so "update", "Update"
               // and "UPDATE" behave the same.
               if (!curBehavior.toUpperCase().equals("ADD"))
               {   
            	   if (StringUtils2.isNullOrEmpty(curItemLineId))   
                     throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});  
            	   // The id is recorded before the lookup, so DELETE and UPDATE rows both protect
            	   // their line from deleteabsentlines.
            	   lineIdList += curItemLineId + ","; 
            	   // j is declared outside the loop so its final value can show whether any line
            	   // matched.
            	   int j = 0; 
                   for (; j < request.getLineItemCount(); j++)  
                   	   if (curItemLineId.equals(request.getItemLineId(j)))  
                   	   { 
                   	       operateIndex = j;  
                   	       break;   
                   	   }    
                   // j equal to the line count means the search ran off the end without a match,
                   // so an unknown line id fails the call.
                   if (j == request.getLineItemCount()) throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{curItemLineId}); 
               } 
               else   
               { 
            	   // New lines are stamped with "-1" as their line id, the same marker the
            	   // post-loop block tests on group lines to tell new from existing.
            	   curItemLineId = "-1"; 
            	   // The index is taken before addLineItem; with three existing lines the new one
            	   // gets index 3, treating addLineItem as appending at the end.
            	   operateIndex = request.getLineItemCount();
            	   request.addLineItem(); 
               } 
               // A deleted line is removed at once and receives none of the field updates below.
               if (curBehavior.toUpperCase().equals("DELETE"))  
               { 
            	   request.removeLineItem(operateIndex);   
            	   continue;   
               } 
               else if (curBehavior.toUpperCase().equals("UPDATE")) 
               { 
            	   // Only null fields are filled from the existing line, not empty ones, so an
            	   // UPDATE row that sends just a quantity keeps the line's item or group, and the
            	   // group-versus-item choice below stays the same.
            	   if (curItemGroup == null) curItemGroup = request.getItemGroupName(operateIndex);  
            	   if (curGroupId == null) curGroupId = request.getItemGroupId(operateIndex);  
            	   if (curItemName == null) curItemName = request.getItemName(operateIndex);  
            	   if (curItemId == null) curItemId = request.getItemId(operateIndex);   
               } 
               // Writes back the matched id, or "-1" for an ADD row.
               request.setItemLineId(operateIndex, curItemLineId); 
           } 
           else if (getRequestMode() == 0) 
           {  
        	   // With the list cleared at the start, the line added for row i sits at index i,
        	   // which matches operateIndex.
        	   request.addLineItem(); 
           } 
           // A non-empty group name or group id marks the row as a group row; otherwise it is a
           // plain item.
           boolean itemGroup = false; 
	       if (!StringUtils2.isNullOrEmpty(curItemGroup) || !StringUtils2.isNullOrEmpty(curGroupId)) itemGroup = true;
	       else if (!StringUtils2.isNullOrEmpty(curItemName) || !StringUtils2.isNullOrEmpty(curItemId)) itemGroup = false;
	       // Quantity and unit of measure are applied to both group and plain rows; all other
	       // fields go only to plain items.
	       if (!StringUtils2.isNullOrEmpty(curItemQuantity)) 
	           request.setItemQuantity(operateIndex, curItemQuantity); 
	       if (isValueSet(curItemUnitOfMeasure))
	           request.setItemUnitOfMeasure(operateIndex, curItemUnitOfMeasure); 
           // For a group only the group reference is set; description, rate, amount and the other
           // item fields are ignored for group rows.
           if (itemGroup)
           {
        	   if (!StringUtils2.isNullOrEmpty(curItemGroup)) request.setItemGroupName(operateIndex, curItemGroup);  
        	   if (!StringUtils2.isNullOrEmpty(curGroupId))  request.setItemGroupId(operateIndex, curGroupId);  
           }
           else
           {
        	   if (!StringUtils2.isNullOrEmpty(curItemName))  request.setItemName(operateIndex, curItemName);  
        	   if (!StringUtils2.isNullOrEmpty(curItemId))  request.setItemId(operateIndex, curItemId);  
        	   if (isValueSet(curItemDescription)) request.setItemDescription(operateIndex, curItemDescription);  
        	   if (isValueSet(curItemClass)) request.setItemClassName(operateIndex, curItemClass);  
        	   if (isValueSet(curItemClassId)) request.setItemClassId(operateIndex, curItemClassId); 
        	   // An explicit amount is applied only when no rate percent is given; for example
        	   // itemamount "50" with itemratepercent "10" sets the percentage and leaves the
        	   // amount unset.
        	   if (!StringUtils2.isNullOrEmpty(curItemAmount) && StringUtils2.isNullOrEmpty(curItemRatePercent)) request.setItemAmount(operateIndex, curItemAmount);
        	   if (isValueSet(curItemTaxCode)) request.setItemTaxCodeName(operateIndex, curItemTaxCode);  
        	   if (isValueSet(curItemTaxCodeId)) request.setItemTaxCodeId(operateIndex, curItemTaxCodeId);
        	   if (isValueSet(curOther1)) request.setItemOther1(operateIndex, curOther1);  
        	   if (isValueSet(curOther2)) request.setItemOther2(operateIndex, curOther2);  
        	   if (isValueSet(curItemServiceDate)) request.setItemServiceDate(operateIndex, toQbDate(curItemServiceDate));  
        	   if (isValueSet(curItemOverrideAccount)) request.setItemOverrideAccountName(operateIndex, curItemOverrideAccount);  
        	   if (isValueSet(curItemOverrideAccountId)) request.setItemOverrideAccountId(operateIndex, curItemOverrideAccountId);
        	   if (isValueSet(curItemInventorySiteId)) request.config("LineItems[" + operateIndex + "].InventorySiteId=" + curItemInventorySiteId);
        	   if (isValueSet(curItemInventorySiteName)) request.config("LineItems[" + operateIndex + "].InventorySiteName=" + curItemInventorySiteName);
        	   if (isValueSet(curItemSerialNumber)) request.config("LineItems[" + operateIndex + "].SerialNumber=" + curItemSerialNumber);
        	   if (isValueSet(curItemLotNumber)) request.config("LineItems[" + operateIndex + "].LotNumber=" + curItemLotNumber);
            // Pricing inputs are exclusive in priority order: rate, then rate percent, then price
            // level name, then price level id; only the first non-empty one is applied.
            if (!StringUtils2.isNullOrEmpty(curItemRate))  request.setItemRate(operateIndex, curItemRate);
            else if (!StringUtils2.isNullOrEmpty(curItemRatePercent))		request.setItemRatePercent(operateIndex, curItemRatePercent);
            else if (!StringUtils2.isNullOrEmpty(curItemPriceLevel))		request.setItemPriceLevelName(operateIndex, curItemPriceLevel);
            else if (!StringUtils2.isNullOrEmpty(curItemPriceLevelId))request.setItemPriceLevelId(operateIndex, curItemPriceLevelId);
           }
           // The amount is recomputed only for UPDATE rows, and only when neither an amount nor a
           // rate percent was supplied, so changing the quantity or rate keeps the line total
           // consistent.
           if (getRequestMode() == 1 &&      
                   curBehavior.toUpperCase().equals("UPDATE")) 
    	   { 
    		   // recompute the amount from rate and quantity when neither amount nor percent was given
    		   if (StringUtils2.isNullOrEmpty(curItemAmount) && StringUtils2.isNullOrEmpty(curItemRatePercent))  
    		   { 
    			   double amount = 0; 
    			   double discount = 0;
    			   // Both factors are read back from the request after this row's changes, so an
    			   // unchanged rate still counts; for example rate 2.50 and new quantity 4 give an
    			   // amount of formatAmount(10.0).
    			   double price = parseAmountOrDefault(request.getItemRate(operateIndex));
    			   double qty = parseAmountOrDefault(request.getItemQuantity(operateIndex));
    			   // The amount is written only when both factors are non-negative.
    			   if (price >= 0 && qty >= 0)
    				   request.setItemAmount(operateIndex, formatAmount(price*qty));  
    		   } 
    	   } 
           // In add mode item custom fields are spliced into each line's XML here; update mode
           // handles them through addCustomFields instead.
           if (getRequestMode() == 0)
           {
        	   // Custom field XML is built from the ItemCustomFields inputs for row i; an empty
        	   // result leaves the line XML untouched.
        	   String customFieldXml = buildCustomFieldXml(context, "ItemCustomFields", i);
        	   if (!StringUtils2.isNullOrEmpty(customFieldXml))
        	   {
        		   // insert the custom field XML just before the closing tag of the line
        		   String startTag = (itemGroup) ? "<SalesReceiptLineGroupAdd>" : "<SalesReceiptLineAdd>";
                    // The tags must match the kind of line built above, since the splice below
                    // assumes the line XML starts with startTag and ends with endTag.
                    String endTag = (itemGroup) ? "</SalesReceiptLineGroupAdd>" : "</SalesReceiptLineAdd>";  
        		   // Indexing by i is valid because in add mode operateIndex equals i; the splice
        		   // keeps the inner content and adds the custom fields just before the closing
        		   // tag, so "<SalesReceiptLineAdd>X</SalesReceiptLineAdd>" becomes
        		   // "<SalesReceiptLineAdd>X" + customFieldXml + "</SalesReceiptLineAdd>".
        		   String lineXml = request.getItemXml(i);
        		   request.setItemXml(i, startTag + 
        				   lineXml.substring(startTag.length(), lineXml.length() - endTag.length()) + 
        				   customFieldXml + endTag); 
        	   }
           }
       }  
    	// Group lines are written back only after every row has been processed, so the XML each
    	// ItemGroupLine holds at this point replaces or extends the request's lines.
    	if (getRequestMode() == 1)   
    	{ 
	        for (int i = 0; i < itemGroupLines.size(); i++)  
            {
	            // The line count is taken before any append, so it is both the index of a line
	            // about to be added and the upper bound for searching existing lines.
	            int requestIndex = request.getLineItemCount(); 
            	ItemGroupLine itemGroup = (ItemGroupLine)itemGroupLines.get(i);
            	String lineId = itemGroup.getTxnLineId();
            	// A group marked "-1" is new and is appended with its own aggregate XML.
            	if (lineId.equals("-1"))
            	{
            		request.addLineItem(); 
            		request.setItemXml(requestIndex, itemGroup.getAggregate());
            	}
            	else
            	{
            		// Existing groups are recorded as touched so deleteabsentlines will keep them.
            		lineIdList += lineId + ",";  
                    // The matching line's whole XML is replaced by the group's aggregate; if no
                    // line has that id, nothing changes.
                    for (int j = 0; j < requestIndex; j++)  
                    {  
                        if (lineId.equals(request.getItemLineId(j)))  
                        {  
                            request.setItemXml(j, itemGroup.getAggregate());  
                            break;  
                        }  
                    }    
            	}
            }
            // Absent lines are deleted only when deleteabsentlines contains
            // "salesreceiptlineitems", compared in lower case, so a value such as
            // "SalesReceiptLineItems,Other" also qualifies.
            if (getRequestMode() == 1 && !StringUtils2.isNullOrEmpty(context.getInput("deleteabsentlines")) && context.getInput("deleteabsentlines").toLowerCase().indexOf("salesreceiptlineitems") != -1)   
            { 
                for (int i = 0; i < lineIds.length; i++) 
                {
            	    String lineId = lineIds[i];  
                    // Wrapping both sides in commas matches whole ids only; with lineIdList
                    // "12,34," the search text becomes ",12,34,", so id 3 (",3,") does not falsely
                    // match 34.
                    if (("," + lineIdList).indexOf("," + lineId + ",") == -1)  
                    { 
                        // Searches the current lines by id rather than using the snapshot index i,
                        // since earlier deletes and appends may have shifted positions.
                        for (int j = 0; j < request.getLineItemCount(); j++)  
                        {  
	                	    if (lineId.equals(request.getItemLineId(j)))  
                    	    {  
                	            request.removeLineItem(j);  
                        	    break;  
                    	    } 
                        } 
                    }  
                } 
            }  
            // Runs after DELETE rows and deleteabsentlines, so an update that would remove every
            // line fails instead of sending an empty receipt.
            if (request.getLineItemCount() == 0)    
            throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[]{});    
        }
    } 
    
	/**
	 * Writes the request XML to the event log named by the logfile input, labelled by mode;
	 * nothing is written when logfile is empty.
	 */
	protected void logRequest(RequestContext3 context, SalesReceiptRequest request) throws QbException3 {
		String logFile = context.getInput("logfile");
		if (!StringUtils2.isNullOrEmpty(logFile)) {
			String r = "";
			// Add and update modes log the full request XML; any other mode logs only this class's
			// name.
			if (getRequestMode() == 1)
				r += "Update request:\r\n" + request.getRequestXml() + "\r\n";
			else if (getRequestMode() == 0)
				r += "Add request:\r\n" + request.getRequestXml() + "\r\n";
			else
				r += StringUtils2.getClassName(this) + " request sent\r\n";
			// Uses the same level argument, 3, as logResponse, so request and response entries are
			// written at the same level.
			EventLogSink.lookup(logFile).write(3, "\r\n" + r);
		}
	}

	/**
	 * Called first in fillOutput, so the response is logged before any output mapping can fail.
	 */
	protected void logResponse(RequestContext3 context, SalesReceiptRequest request) throws QbException3 {
		String logFile = context.getInput("logfile");
		if (!StringUtils2.isNullOrEmpty(logFile))
			EventLogSink.lookup(logFile).write(3, "\r\nResponse:\r\n" + request.getResponseXml());
	}
	
    /**
     * Static descriptor string for every output this mapping can produce, including address, item
     * custom field and transaction custom field descriptors appended to it; the '#' names repeat
     * per line item in the same way as in buildInputFields.
     */
    public static String outputFields =   
    "<output name=referencenumber                desc='Transaction reference number.'/>" + 
    "<output name=id                       desc='Transaction ID.'/>" +  
    "<output name=customername             desc='Customer name this transaction is recorded under.'/>" +  
    "<output name=customerid               desc='Customer name this transaction is recorded under.'/>" +  
    "<output name=date                     desc='Transaction date.'/>" +  
    "<output name=shipmethod                  desc='Shipping method.'/>" +
    "<output name=shipmethodid                desc='Shipping method.'/>" +
    "<output name=shipdate                 desc='Shipping date.'/>" + 
    "<output name=memo                     desc='Memo regarding this transaction.'/>" + 
    "<output name=fob                      desc='Freight on board.'/>" + 
    "<output name=totalamount              desc='Total amount for this transaction.'/>" + 
    "<output name=message                  desc='Message to customer.'/>" +  
    "<output name=salesrep             desc='Reference to (initials of) sales rep.'/>" +  
    "<output name=salesrepid               desc='Reference to (initials of) sales rep.'/>" +  
    "<output name=class                    desc='A reference to the class of transaction.'/>" +
    "<output name=classid                  desc='A reference to the class of transaction.'/>" +
    outputAddressFields("billing", "SalesReceipt", "billing ") + 
    outputAddressFields("shipping", "SalesReceipt", "shipping ") + 
    "<output name=subtotal                 desc='Gross subtotal. This does not include tax/amount already paid.'/>" + 
    "<output name=tax                      desc='Total sales tax applied to this transaction.'/>" + 
    "<output name=taxitem                 desc='The agency or group sales tax is paid to.'/>" +
    "<output name=taxitemid               desc='The agency or group sales tax is paid to.'/>" +
    "<output name=taxpercent               desc='Percentage charged for sales tax.'/>" +         
    "<output name=itemcount                desc='The count of line items.'/>" +  
    "<output name=itemid#                  desc='Item id.'/>" +             
    "<output name=itemname#                desc='Item name.'/>" +  
    "<output name=itemlineid#              desc='The line id of the item. This lineId can be used to update this item.'/>" + 
    "<output name=itemgroup#               desc='Item group name. Reference to a group of line items this item is part of.'/>" + 
    "<output name=itemgroupid#             desc='Item group id. Reference to a group of line items this item is part of.'/>" + 
    "<output name=itemdescription#         desc='Item description.'/>" +  
    "<output name=itemquantity#            desc='Item quantity.'/>" +  
    "<output name=itemother1#              desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +  
    "<output name=itemother2#              desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +  
    "<output name=itemrate#                desc='Item rate.'/>" +  
    "<output name=itemratepercent#         desc='Line item field: A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" +  
    "<output name=itemtaxcode#             desc='Sales tax information for this item (taxable or non-taxable).'/>" +  
    "<output name=itemtaxcodeid#           desc='Sales tax information for this item (taxable or non-taxable).'/>" +  
    "<output name=itemamount#              desc='Total amount for this item.'/>" + 
    "<output name=itemservicedate#         desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" + 
    "<output name=itemunitofmeasure#       desc='Unit of measure describing the Quantity.'/>" +
    "<output name=itemclass#               desc='Line item field: Reference to the class of the item.'/>" + 
    "<output name=itemclassid#             desc='Line item field: Reference to the class of the item.'/>" + 
    "<output name=itemoverrideaccount#     desc='An account which will override the default account for the line item.'/>" + 
    "<output name=itemoverrideaccountid#   desc='An account which will override the default account for the line item.'/>" + 
    "<output name=iteminventorysiteid#     desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" + 
    "<output name=iteminventorysitename#   desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" + 
    "<output name=itemserialnumber#        desc='The serial number of this item. This needs QBXML version at least 11.0.'/>" + 
    "<output name=itemlotnumber#           desc='The lot number of this item. This needs QBXML version at least 11.0.'/>" + 
    itemCustomFieldOutputParams + 
    "<output name=ispending                desc='Transaction status (whether this transaction has been completed or it is still pending).'/>" +  
    "<output name=checknumber              desc='Check number.'/>" +  
    "<output name=paymentmethod                  desc='Payment method.'/>" + 
    "<output name=paymentmethodid                desc='Payment method.'/>" + 
    "<output name=depositaccount                desc='Account name where this payment is deposited.'/>" + 
    "<output name=depositaccountid              desc='Account id where this payment is deposited.'/>" + 
    "<output name=duedate                  desc='Appears in a variety of transactions. The date when payment is due.'/>" + 
    "<output name=istobeprinted            desc='Indicates whether or not the transaction is to be printed. If set to true, the \"To Be Printed\" box in the QuickBooks user interface will be checked.'/>" +  
	"<output name=istobeemailed            desc='Whether this invoice is to be emailed.'/>" + 
    "<output name=istaxincluded            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +  
    "<output name=customertaxcode          desc='The tax code specific to this customer.'/>" + 
    "<output name=customertaxcodeid        desc='The tax code specific to this customer.'/>" + 
    "<output name=txnnumber                desc='The transaction number.'/>" + 
    "<output name=template                 desc='Template used by this transaction.'/>" + 
    "<output name=templateid               desc='Template used by this transaction.'/>" + 
    "<output name=timecreated              desc='The time the Salesreceipt was created.'/>" +
    "<output name=timemodified             desc='The time the Salesreceipt was modified.'/>" + 
    "<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>" + 
    customFieldOutputParams; 
}
