/*
 * Turns indexed request parameters into an add or an update of a credit card credit transaction,
 * then writes the returned transaction out as rows. applyTxnFields copies the header values onto a
 * CreditCardCreditRequest2 and then runs applyItemLines and applyExpenseLines. In update mode,
 * those two methods match each input row to an existing line by its line id and apply an ADD,
 * UPDATE or DELETE behavior. Both line methods follow one pattern: they keep a snapshot of the
 * existing line ids and a comma list of the ids they touched, and they set a clear flag when every
 * line has been removed. writeOutputRows logs the response and emits either one summary row or one
 * row per item or expense line, each row repeating the header fields.
 */
package SelneNor;

import java.util.Vector;

/**
 * Builds QuickBooks credit card credit add and update requests from the request parameters,
 * covering the transaction fields, expense lines, item lines and item group lines, and writes
 * the returned transaction and its lines as output rows.
 * <p>
 * Request mode 1 is an update, request mode 0 is an add.
 */

public class CreditCardCreditRequest extends QuickBooksRequestBuilder
{

    /**
     * Header output names followed by the custom field, expense and item output specs. Names
     * ending in # are the per-line outputs that writeExpenseRows and writeItemRows set under
     * exactly the same names. itemcount and expenseitemcount are filled by writeTxnFields.
     */
    public static final String txnOutputSpec = 
        "<output name=id           \t\t            desc='The refId of the record.'/>" +
            "<output name=accountid                   desc='The account id, reference to the bank or credit card company.'/>" +
            "<output name=accountname                 desc='The account name, reference to the bank or credit card company.'/>" +
            "<output name=memo                        desc='Memo to appear on internal reports only.'/>" +
            "<output name=payeeid                     desc='The payee id, reference to entity from whom merchandise was purchased.'/>" +
            "<output name=payeename                   desc='The payee name, reference to entity from whom merchandise was purchased.'/>" +
            "<output name=referencenumber             desc='Reference number for the transaction.'/>" +
            "<output name=date                        desc='Date of transaction.'/>" +
            "<output name=amount                      desc='The amount of transaction.'/>" +
            "<output name=istaxincluded               desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
            "<output name=exchangerate                desc='Exchange Rate is the market price for which this currency can be exchanged for the currency used by the QuickBooks company file as the 'home' currency.'/>" +
            "<output name=timemodified                desc='When the transaction was modified.'/>" +
            "<output name=timecreated                 desc='When the transaction was created.'/>" +
            CreditCardCreditRequest.customFieldOutputParams +
            CreditCardCreditRequest.expenseOutputSpec +
            CreditCardCreditRequest.itemOutputSpec;

    /**
     * Each name here matches a setOutput call in writeItemRows. For group lines, those calls write
     * the group summary first and then one set of values per child line.
     */
    public static final String itemOutputSpec =
            "<output name=itemcount                      desc='The count of line items.'/>" +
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
            "<output name=itemoverrideaccount#           desc='An account which will override the default account for the line item.' />" +
            "<output name=itemoverrideaccountid#         desc='An account which will override the default account for the line item.' />" +
            "<output name=itemcost#                      desc='Unit cost for item.'/>" +
            "<output name=itemcustomer#                  desc='The name of the customer who ordered the item.'/>" +
            "<output name=itemcustomerid#                desc='The unique id of the customer who ordered the item..'/>" +
            "<output name=itemclass#                     desc='The class name of the item.'/>" +
            "<output name=itemclassid#                   desc='The class name of the item.'/>" +
            "<output name=itemlineid#                    desc='The line id of the item. This lineId can be used to update this item.'/>" +
            "<output name=itembillablestatus#            desc='Billing status of this item.'/>";

    /**
     * Each name here matches a setOutput call in writeExpenseRows, which writes one set of these
     * values per expense line.
     */
    public static final String expenseOutputSpec =
            "<output name=expenseitemcount     \t         desc='The count of expense lines.'/>" +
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
            "<output name=expenselineid#                 desc='The line id of this item. The lineId can be used to update this item.'/> ";
    
    /**
     * This is a method rather than a constant because the spec depends on getRequestMode().
     * itemlineid and item_behavior are listed only in update mode, where applyItemLines needs them
     * to find and change existing lines. The billable status values are the text that
     * BillableStatusConverter.parseBillableStatus receives.
     */
    protected String itemInputSpec() {
        return "<input name=itemname#     \t\t\t\t    desc='The name of the kind of item.' />" +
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
			(getRequestMode() == 1 ? "<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />" : "") +
			(getRequestMode() == 1 ? "<input name=item_behavior#   desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") +
                        "<input name=itembillablestatus#     \t\t\t\tdesc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";                       
    }
    
    /**
     * Only expensebehavior depends on the mode; expenselineid is listed in both modes.
     * applyExpenseLines counts update rows by the number of expensebehavior values.
     */
    protected String expenseInputSpec() {
        return "<input name=expenseaccount#            desc='The account that this expense is being charged to.'/>" +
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
        (getRequestMode() == 1 ? "<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") +
	"<input name=expenselineid#                  desc='The line id of this item. The lineId can be used to update this item.'/> ";
    }

    /**
     * The spec is rebuilt on every call, so the mode-dependent item and expense inputs match the
     * current request mode. The order is header inputs, then the inherited customFieldInputParams,
     * then expenses, then items.
     */
    protected String txnInputSpec() {
        return "<input name=accountid             desc='The account id, reference to the bank or credit card company.'/>" +
            "<input name=accountname                desc='The account name, reference to the bank or credit card company.'/>" +
            "<input name=memo                       desc='Memo to appear on internal reports only.'/>" +
            "<input name=payeeid                    desc='The payee id, reference to entity from whom merchandise was purchased.'/>" +
            "<input name=payeename                  desc='The payee name, reference to entity from whom merchandise was purchased.'/>" +
            "<input name=referencenumber            desc='Reference number for the transaction.'/>" +
            "<input name=date                       desc='The date of the transaction. The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.' />" +
            "<input name=exchangerate               desc='Exchange Rate is the market price for which this currency can be exchanged for the currency used by the QuickBooks company file as the 'home' currency.'/>" +
            "<input name=istaxincluded              desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" + 
            customFieldInputParams + 
            expenseInputSpec() + 
            itemInputSpec();
    }
    
    /**
     * Each header value is applied only when isValueSet accepts it, so an omitted parameter leaves
     * the value the request object already holds. The line methods run after the header fields and
     * may throw QbException3 for bad line rows.
     */
    protected void applyTxnFields( RequestContext3 ctx, CreditCardCreditRequest2 request ) 
                throws QbException3 {
        String value = ctx.getValue("accountid");
        if( isValueSet(value) ) {
            request.setAccountId( value );
        }
        value = ctx.getValue("accountname");
        if( isValueSet(value) ) {
            request.setAccountName( value );
        }
        value = ctx.getValue("memo");
        if( isValueSet(value) ) {
            request.setMemo( value );
        }
        value = ctx.getValue("payeeid");
        if( isValueSet(value) ) {
            request.setPayeeId( value );
        }
        value = ctx.getValue("payeename");
        if( isValueSet(value) ) {
            request.setPayeeName( value );
        }
        value = ctx.getValue("referencenumber");
        if( isValueSet(value) ) {
            request.setRefNumber( value );
        }
        value = ctx.getValue("date");
        if( isValueSet(value) ) {
            // The input spec documents dates as YYYY-MM-DD; toQbDate converts the value before
            // setTxnDate receives it.
            request.setTxnDate( toQbDate( value ) );
        }
        // The tax totals, exchange rate and tax-included flag have no typed setters here and are
        // passed as "Name=value" config strings. Only IsTaxIncluded is normalized first, through
        // StringUtils2.formatBoolean with false as its second argument.
        value = ctx.getValue("tax1total");
        if(isValueSet(value)) {
            request.config("Tax1Total="+value);
        }

        value = ctx.getValue("tax2total");
        if(isValueSet(value)) {
            request.config("Tax2Total="+value);
        }

        value = ctx.getValue("exchangerate");
        if( isValueSet(value) ) {
            request.config( "ExchangeRate=" + value );
        }
        value = ctx.getValue("istaxincluded");
        if( isValueSet(value) ) {
            request.config( "IsTaxIncluded=" +  
                    StringUtils2.formatBoolean(value, false) );
        }

        // Items are applied before expenses, and the check below comes last because it needs both
        // counts after all deletes and deleteabsentlines removals. Example: an update that deletes
        // the only expense line of a transaction with no item lines leaves both counts at 0 and
        // raises error 500.
        applyItemLines( ctx, request );
        applyExpenseLines( ctx, request );
        if( getRequestMode() == 1 && 
                request.getExpenseCount() == 0 && 
                request.getItemLineCount() == 0 ) {
            throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
        }
    }
    
	/**
	 * Applies the item rows to the request. In add mode, it clears the lines and appends one line
	 * per row. In update mode, it looks up existing lines by itemlineid and applies each row's
	 * item_behavior. Group rows are offered first to addOrUpdateItemLine together with the
	 * groupLines list, and those group lines are written back after the main loop.
	 */
	private void applyItemLines( RequestContext3 ctx, CreditCardCreditRequest2 request ) 
			throws QbException3 {
		
        // lineIds stays null in add mode; it is read only inside the update-mode branches.
        String[] lineIds = null;
        Vector groupLines = new Vector();
		int lineCount = 0;
        
        if( getRequestMode() == 1 ) {
			// Snapshot of the existing line ids taken before any row is applied. Searches below
			// and the deleteabsentlines pass compare against this array, not against the changing
			// request.
			lineIds = new String[request.getItemLineCount()];
            for( int x = 0; x < request.getItemLineCount(); x++ ) {
                lineIds[x] = request.getItemLineId(x);
                // Each existing line that carries a group id is wrapped in an ItemGroupLine built
                // from its aggregate XML, with kind 0 and the request's QBXML version.
                // addOrUpdateItemLine receives this list, and the aggregates are copied back onto
                // the request after the loop.
                if (!StringUtils2.isEmpty(request.getItemGroupId(x))) {
                    ItemGroupLine gl = new ItemGroupLine();
                    gl.setKind(0);
                    gl.setQbxmlVersion(request.getQbxmlVersion());
                    gl.setAggregate(request.getItemAggregate(x));
                    groupLines.add(gl);
                }
            }
			// In update mode the row count is the number of item_behavior values. Example: two
			// behaviors and three itemname values give two rows, and the third name is never read.
			lineCount = ctx.getIndexCount("item_behavior");
            
        } else if( getRequestMode() == 0 ) {
            
            ParamMap pm = ctx.getParamMap();
            // In add mode the row count is the largest value count among all keys matching item*.
            // Example: itemname with 3 values and itemamount with 1 value gives 3 rows.
            String[] keyNames = pm.matchKeys("item*");
           
            lineCount = 0;
           
            for(int x=0;x < keyNames.length;x++) {
                if ( pm.getValueCount(keyNames[x]) > lineCount ) {
                    lineCount = pm.getValueCount(keyNames[x]);
                }
            }
            // Starting from an empty list makes row x become line x. The custom field step relies
            // on this when it reads getItemAggregate(x).
            request.clearItemLines();
        }

        // Comma-terminated list of every line id this request names, such as "12-A,7-B,". The
        // deleteabsentlines pass uses it.
        String updatedLineIds = "";
        
        for( int x = 0; x < lineCount; x++ ){ 
        	String lineId = ctx.getIndexedValue("itemlineid", x);
        	String name = ctx.getIndexedValue("itemname", x);
            String id = ctx.getIndexedValue("itemid", x);
            String desc = ctx.getIndexedValue("itemdescription", x);
            String qty = ctx.getIndexedValue("itemquantity", x);
			String unitOfMeasure = ctx.getIndexedValue("itemunitofmeasure", x);
            String unitCost = ctx.getIndexedValue("itemcost", x);            
            String amount = ctx.getIndexedValue("itemamount", x);
            String customer = ctx.getIndexedValue("itemcustomer", x);
            String customerId = ctx.getIndexedValue("itemcustomerid", x);
            String className = ctx.getIndexedValue("itemclass", x);
            String classId = ctx.getIndexedValue("itemclassid", x);
            String taxCode = ctx.getIndexedValue("itemtaxcode", x);
            String taxCodeId = ctx.getIndexedValue("itemtaxcodeid", x);
            String billStatus = ctx.getIndexedValue("itembillablestatus", x);
            String overrideAccount = ctx.getIndexedValue("itemoverrideaccount", x);
			String overrideAccountId = ctx.getIndexedValue("itemoverrideaccountid", x);
			String groupName = ctx.getIndexedValue("itemgroup", x);
            String groupId = ctx.getIndexedValue("itemgroupid", x);
			String behavior = ctx.getIndexedValue("item_behavior", x);
			
			// In add mode the line position equals the row number. Update mode reassigns index to
			// the position found by line id, or to the newly appended position.
			int index = x;
			
			if (getRequestMode() == 1) {
				
				// In update mode every row must carry a behavior; a missing one aborts the whole
				// request with error 500.
				if (StringUtils2.isEmpty(behavior))
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});
				
				// group lines and existing lines may be handled by the group line update
				if (!StringUtils2.isEmpty(groupName) || !StringUtils2.isEmpty(groupId) || !StringUtils2.isEmpty(lineId)) {
					// When addOrUpdateItemLine returns true, the row is treated as handled by the
					// group lines and skips all of the behavior handling below. Its line id is
					// recorded later, when the group lines are written back.
					if (addOrUpdateItemLine(groupLines, 0, ctx, x)) {
						// we are an update to group line...
						continue;
					}
				}
				
				// Behaviors are compared in upper case, so "add" matches ADD. Any behavior other
				// than ADD, whether UPDATE, DELETE or other text, must name an existing
				// itemlineid.
				if (!behavior.toUpperCase().equals("ADD")) {
					if (StringUtils2.isEmpty(lineId))						
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
					
					// The id is recorded even for DELETE rows, so the deleteabsentlines pass does
					// not try to remove that line again.
					updatedLineIds += lineId + ",";
					// Linear search of the snapshot; index ends equal to lineIds.length when no
					// entry matches.
					for(index=0;index < lineIds.length;index++) {
						if (lineIds[index].equals(lineId)) {
							break;
						}
					}
                    
                    if (index == lineIds.length) {
                        throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{lineId});
                    }
				} else {
					// add behavior				
					lineId = "-1";
					// A new line is appended, and its position is the line count taken just before
					// addItemLine.
					index = request.getItemLineCount();
					request.addItemLine();
				}
				
				if (behavior.toUpperCase().equals("DELETE")) {
					// The line is removed from the request, and lineIds is replaced by removeIdAt
					// at the same index. Later rows then search the array as it stands after this
					// removal.
					request.removeItemLine(index);
					lineIds = removeIdAt(lineIds, index);
					continue;
				}
				else if (behavior.toUpperCase().equals("UPDATE")) {
					// An UPDATE row that omits a group, name or id takes it from the existing
					// line, so the group-or-item choice below follows the line's current kind.
					// Only null triggers this; an empty string given in the input is kept as it
					// is.
					if (groupName == null)
						groupName = request.getItemGroup(index);
					if (groupId == null)
						groupId = request.getItemGroupId(index);
					if (name == null)
						name = request.getItemName(index);							
					if (id == null)
						id = request.getItemId(index);
				}
				
				// New lines get the id "-1"; updated lines keep the id they were found by.
				request.setItemLineId(index, lineId);
			}
			else if (getRequestMode() == 0) {
				// Add mode always appends a line for the row, even when the row carries no values.
				request.addItemLine();
			}
			// A row naming a group name or group id is treated as an item group. Otherwise it is a
			// plain item, and the inner check leaves the flag false either way.
			boolean isItemGroup = false;
			
			if (StringUtils2.isEmpty(groupName) && StringUtils2.isEmpty(groupId)) {
				if (!StringUtils2.isEmpty(name) || !StringUtils2.isEmpty(id)) {
					isItemGroup = false;
				}
			}
			else 
				isItemGroup = true;
			
			// Quantity and unit of measure are the only fields applied to both group and plain
			// item lines.
			if (!StringUtils2.isEmpty(qty)) {
				request.setItemQuantity( index, qty );
			}
			
            if ( isValueSet( unitOfMeasure ) ) {
                request.setItemUnitOfMeasure( index, unitOfMeasure );
            }
            
			// For a group line, only the group name and id are set. Description, cost, amount,
			// customer, class, tax code, billable status and override account from this row are
			// ignored.
			if (isItemGroup == true) {
				if (!StringUtils2.isEmpty(groupName)) {
					request.setItemGroup( index, groupName );
				}				

				if (!StringUtils2.isEmpty(groupId)) {
					request.setItemGroupId( index, groupId );
				}				
			}
			else {
				if (!StringUtils2.isEmpty(name)) {
					request.setItemName( index, name );
				}
				
				if (!StringUtils2.isEmpty(id)) {
					request.setItemId( index, id );
				}
				
				if ( isValueSet( desc ) ) {
					request.setItemDescription( index, desc );
				}
				
				if (!StringUtils2.isEmpty(unitCost)) {
					request.setItemCost( index, unitCost );
				}
				
				if (!StringUtils2.isEmpty(amount) ) {
					request.setItemAmount( index, amount );
				}
				
				if (isValueSet( customer )) {
					request.setItemCustomer( index, customer );
				}
				
				if (isValueSet( customerId )) {
					request.setItemCustomerId( index, customerId );
				}
				
				if (isValueSet( className )) {
					request.setItemClass( index, className );
				}
				
				if (isValueSet( classId )) {
					request.setItemClassId( index, classId );
				}
				
				if (isValueSet( taxCode )) {
					request.setItemTaxCode( index, taxCode );
				}
				
				if (isValueSet( taxCodeId )) {
					request.setItemTaxCodeId( index, taxCodeId );
				}
				
				// The billable status text, such as BILLABLE, is converted by
				// BillableStatusConverter before it is set.
				if (!StringUtils2.isEmpty(billStatus)) {
					request.setItemBillableStatus( index, 
						BillableStatusConverter.parseBillableStatus( billStatus ) );
				}
				
				if (isValueSet( overrideAccount )) {
					request.setItemOverrideAccount( index, overrideAccount );
				}
				
				if (isValueSet( overrideAccountId )) {
					request.setItemOverrideAccountId(index, overrideAccountId );
				}
			}
			/*
			 * On an update without an amount, the amount is calculated from the unit cost
			 * and the quantity.
			 */
                        
            if( getRequestMode() == 1 && 
                    behavior.toUpperCase().equals("UPDATE") && 
                    StringUtils2.isEmpty(amount) ) {
                // The check on getRequestMode() == 1 comes first, so behavior, which is null in
                // add mode, is not dereferenced there. On an update with no amount given, cost and
                // quantity are read back from the line, which merges the new input with the
                // existing values. Example: cost 2.50 and quantity 4 give formatAmount(10.0). The
                // amount is set only when both parsed values are 0 or more.
                double multiplicand = 0;
                double quantity     = 0;
                
                multiplicand = parseAmountOrDefault( request.getItemCost(index) ); // in case of update, retain values
                quantity = parseAmountOrDefault( request.getItemQuantity(index) );

                // check if the fields have been set to values
                if ((multiplicand >= 0) && (quantity >= 0))
                    request.setItemAmount(index, formatAmount(multiplicand * quantity));
            }
			
			
			// custom field
			if (getRequestMode() == 0) {
			
				// Item custom fields are spliced in here only in add mode; update mode handles
				// them in addCustomFields through addItemCustomFields. Row x is used as the line
				// position, which holds because the lines were cleared and appended in order.
				String contents = buildCustomFieldXml(ctx, "ItemCustomFields", x);
				if(StringUtils2.isEmpty(contents) == false) {
				
					String openTag = (isItemGroup) ? "<ItemGroupLineAdd>" : "<ItemLineAdd>";
					String closeTag = (isItemGroup) ? "</ItemGroupLineAdd>" : "</ItemLineAdd>";
					
					// inject our custom field line
					String lineString = request.getItemAggregate( x );
					// The tag lengths strip the outer tags and the contents are inserted before
					// the closing tag. Example: "<ItemLineAdd><ItemRef/></ItemLineAdd>" becomes
					// "<ItemLineAdd><ItemRef/>" + contents + "</ItemLineAdd>". This relies on the
					// aggregate starting with the open tag and ending with the close tag.
					lineString = openTag + lineString.substring(openTag.length(), lineString.length() - closeTag.length()) + contents + closeTag;
					request.setItemLineAggregate( x, lineString );
				}  
			}
			
        }
		
		// After all rows are applied, each collected group line is written back to the request.
		// The deleteabsentlines and clear-flag steps below run only in update mode.
		if(getRequestMode() == 1) {
 			for(int x = 0; x < groupLines.size(); x++) {
				
				// The count taken before any append is both the search limit for existing lines
				// and the position of an appended group line.
				int index = request.getItemLineCount();
				ItemGroupLine gl = (ItemGroupLine) groupLines.get(x);
				
				String lineId = gl.getTxnLineId();
                
				// A group line id other than "-1" replaces the aggregate of the matching existing
				// line and is recorded as touched. "-1" marks a new group, which is appended with
				// its aggregate.
				if (!lineId.equals("-1")) {	
					updatedLineIds += lineId + ",";
					for(int z=0;z < index;z++) {
						if (lineId.equals(request.getItemLineId(z))) {
							request.setItemLineAggregate(z, gl.getAggregate());
							break;
						}
					}
				}
                else {
					// we have an add group...
					request.addItemLine();
					request.setItemLineAggregate(index, gl.getAggregate());
				}
			}
			
			// deleteabsentlines is matched case-insensitively as a substring, so one value can
			// name both the item and the expense lists. Each snapshot id not recorded in
			// updatedLineIds is removed from the request.
			if(getRequestMode() == 1 && !StringUtils2.isEmpty(ctx.getValue( "deleteabsentlines" )) &&
				ctx.getValue( "deleteabsentlines" ).toLowerCase().contains( "creditcardcreditlineitems" )){				
				for (int x=0;x < lineIds.length;x++) {
					String cmpId = lineIds[x];
					
					if (("," + updatedLineIds).indexOf("," + cmpId + ",") == -1) {
						for(int y=0;y < request.getItemLineCount();y++) {
							if (cmpId.equals(request.getItemLineId(y))) {
								request.removeItemLine(y);
								break;
							}
						}
					}
				}
			}  
			
			// The clear flag is set only when the input had item rows and no item line survives,
			// so an update that never mentions items does not clear them.
			if(lineCount > 0 && request.getItemLineCount() == 0)
				request.config("ClearItemLinesFlag=True");
				
        }  
    }
    
    /**
     * Mirrors applyItemLines for expense lines but has no group handling. On UPDATE it does not
     * merge existing values or recompute the amount; each field is set only when the row supplies
     * it.
     */
    private void applyExpenseLines( RequestContext3 ctx, 
            CreditCardCreditRequest2 request ) 
            throws QbException3 {        
        String[] lineIds = null;
		int lineCount = 0;
        
        if( getRequestMode() == 1 ) {
			
            // Snapshot of the existing expense line ids, used for the lookups and for
            // deleteabsentlines.
            lineIds = new String[request.getExpenseCount()];
            for( int x = 0; x < request.getExpenseCount(); x++ ) {
                lineIds[x] = request.getExpenseLineId(x);
            }
			// Update rows are counted by the number of expensebehavior values; values of other
			// expense keys beyond that count are not read.
			lineCount = ctx.getIndexCount("expensebehavior");
        } else if( getRequestMode() == 0 ) {
           ParamMap pm = ctx.getParamMap();
           // In add mode the row count is the largest value count among the expense* keys.
           String[] keyNames = pm.matchKeys("expense*");
           
           lineCount = 0;
           
           for(int x=0;x < keyNames.length;x++) {
               if ( pm.getValueCount(keyNames[x]) > lineCount ) {
                   lineCount = pm.getValueCount(keyNames[x]);
               }
           }
           // Clearing first makes row x become expense line x, which the custom field splice below
           // relies on.
           request.clearExpenseLines();
        }

        String updatedLineIds = "";
        
		for( int x = 0; x < lineCount; x++ ){ 
            String account = ctx.getIndexedValue("expenseaccount", x);
            String accountId = ctx.getIndexedValue("expenseaccountid", x);
            String memo = ctx.getIndexedValue("expensememo", x);
                String amount = ctx.getIndexedValue("expenseamount", x);
                String billStatus = ctx.getIndexedValue("expensebillablestatus", x);
                String customer = ctx.getIndexedValue("expensecustomer", x);
                String customerId = ctx.getIndexedValue("expensecustomerid", x);
                String className = ctx.getIndexedValue("expenseclass", x);
                String classId = ctx.getIndexedValue("expenseclassid", x);
                String taxCode = ctx.getIndexedValue("expensetaxcode", x);
                String taxCodeId = ctx.getIndexedValue("expensetaxcodeid", x);
                String lineId = ctx.getIndexedValue("expenselineid", x);
				String behavior = ctx.getIndexedValue("expensebehavior", x);
				
				// index stays x in add mode; update mode reassigns it to the found or appended
				// position.
				int index = x;
				
				if (getRequestMode() == 1) {
					
					// Every update row needs a behavior, otherwise the request fails with error
					// 500.
					if (StringUtils2.isEmpty(behavior))
						throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"expensebehavior"});
					
					// validate our line id
					if (!behavior.toUpperCase().equals("ADD")) {
						
						if (StringUtils2.isEmpty(lineId))
							throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"expenselineid"});
						// The id is recorded before the lookup, so DELETE rows are also excluded
						// from the deleteabsentlines pass.
						updatedLineIds += lineId + ",";
						
						// Linear search; index equal to lineIds.length means the id was not found.
						for(index=0;index < lineIds.length;index++) {
							if (lineIds[index].equals(lineId)) {
								break;
							}
						}
						
						if (index == lineIds.length)
							throw ErrorFactory2.formatException("500", "The expense item of lineid {0} can not be found.", new Object[]{lineId});
						
					} 
					else {
						// add behavior						
						lineId = "-1";
                        // The position of the appended line is the expense count taken before
                        // addExpenseLine.
                        index = request.getExpenseCount();
                        request.addExpenseLine();
					}
					
					if (behavior.toUpperCase().equals("DELETE")) {
						// The line is removed from the request, and lineIds is replaced by
						// removeIdAt at the same position so later lookups use the array after
						// this removal.
						request.removeExpenseLine(index);
						lineIds = removeIdAt(lineIds, index);
						continue;
					}
					
					// Appended lines carry "-1" as their line id; matched lines keep their
					// existing id.
					request.setExpenseLineId(index, lineId);
                } else if( getRequestMode() == 0 ) {
                    // Add mode appends one expense line per row, whether or not the row has
                    // values.
                    request.addExpenseLine();
                }
                
                // Account name and id, amount and billable status are applied only when not empty;
                // memo, customer, class and tax code are applied when isValueSet accepts them.
                if (!StringUtils2.isEmpty(account)) {
                        request.setExpenseAccount( index, account );
                }

				if (!StringUtils2.isEmpty(accountId))
					request.setExpenseAccountId( index, accountId );	

                if ( isValueSet( memo ) ) {
                        request.setExpenseMemo( index, memo );
                }

                if (!StringUtils2.isEmpty(amount)) {
                        request.setExpenseAmount( index, amount );
                }

                if (!StringUtils2.isEmpty(billStatus)) {
                    // The billable status text is converted by BillableStatusConverter before it
                    // is set.
                    request.setExpenseBillableStatus( index, 
                        BillableStatusConverter.parseBillableStatus( billStatus ) );
                }
                
                if ( isValueSet( customer ) ) {
                    request.setExpenseCustomer( index, customer );
                }
                
				if ( isValueSet( customerId ) )
					request.setExpenseCustomerId( index, customerId );	
				
                if ( isValueSet( className ) ) {
                    request.setExpenseClass( index, className );
                }
                
				if ( isValueSet( classId ) )
					request.setExpenseClassId( index, classId );	
				
                if ( isValueSet( taxCode ) )
                    request.setExpenseTaxCode( index, taxCode );
				 
					
                if ( isValueSet( taxCodeId ) ) {
                    request.setExpenseTaxCodeId( index, taxCodeId );
                }
				
				// Expense custom fields are spliced in only in add mode, using row x as the line
				// position.
				if (getRequestMode() == 0) {
					
					String contents = buildCustomFieldXml(ctx, "ExpenseCustomFields", x);
					
					if(!StringUtils2.isEmpty(contents)) {
					
						String open = "<ExpenseLineAdd>";
						String close = "</ExpenseLineAdd>";
						
						// add our field to the end
						String lineString = request.config( "ExpenseLineAggregate[" + x + "]" );
						lineString = open + lineString.substring(open.length(), lineString.length() - close.length()) + contents + close;
						
						request.config( "ExpenseLineAggregate[" + x + "]=" + lineString);
						
					}
					
				}
        }
		
        // Removes each snapshot expense id that no row named, using the same comma-bounded exact
        // match as the item lines.
        if(getRequestMode() == 1 && !StringUtils2.isEmpty(ctx.getValue( "deleteabsentlines" )) &&
        	ctx.getValue( "deleteabsentlines" ).toLowerCase().contains( "creditcardcreditexpenseitems" )){
            for (int x=0;x < lineIds.length;x++) {
                String cmpId = lineIds[x];

                if (("," + updatedLineIds).indexOf("," + cmpId + ",") == -1) {
                    for(int y=0;y < request.getExpenseCount();y++) {
                        if (cmpId.equals(request.getExpenseLineId(y))) {
                            request.removeExpenseLine(y);
                            break;
                        }
                    }
                }
            }
        }
		
		// Flags a clear only when expense rows were given and every expense line ended up removed.
		if(getRequestMode() == 1 && lineCount > 0 && request.getExpenseCount() == 0)
            request.config("ClearExpenseLinesFlag=True");
    }

    /**
     * Sets the transaction-level custom fields named by customfield_name and customfield_value; in
     * update mode it then adds the item custom fields.
     */
    protected void addCustomFields(RequestContext3 ctx, 
            CreditCardCreditRequest2 request) 
            throws QbException3 {
        
        // customfield_name drives the loop; a customfield_value with no matching name is never
        // read.
        int i, max = ctx.getIndexCount("customfield_name");
        
        // ask for the transaction id, edit sequence and custom data in the response
        
        boolean need_txn = false;
        
        // Limits the response to the transaction id, edit sequence and custom data before the get
        // calls below.
        request.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
        
        // When any custom field rows are present, the transaction is fetched once before the
        // fields are set.
        if(max > 0)
            request.get(request.getTxnId());
        
        for (i=0;i < max;i++) {
            String name = ctx.getIndexedValue("customfield_name",i);
            
            if(StringUtils2.isEmpty(name) == false) {
                String value = ctx.getIndexedValue("customfield_value",i);
                
                // An empty name skips the row; a missing value is sent as an empty string.
                request.setCustomField(name,(value != null ? value : ""));
                need_txn = true;
            }
        }
        
        // The second get runs only when at least one named field was set.
        if(need_txn)
            request.get(request.getTxnId());
        
		if (getRequestMode() == 1) {
			addItemCustomFields(ctx, request);
		}
    }    
    
    /**
     * Writes every output field: the empty field list means no filtering. The table name is empty.
     */
    protected void writeOutput( RequestContext3 ctx, 
            CreditCardCreditRequest2 request ) throws QbException3 {
        writeOutputFields(ctx, request, new Vector<String>());
    }

    protected void writeOutputFields( RequestContext3 ctx, 
            CreditCardCreditRequest2 request, Vector<String> flds ) throws QbException3 {
        writeOutputRows(ctx, request, "", flds);
    }
    
    /**
     * outputitem chooses the row layout. "lineitem" gives one row per item line and per group
     * child, and "expenseitem" gives one row per expense line. Any other value gives one row
     * holding the header and all line values. The response is logged before anything is written.
     */
    protected void writeOutputRows( RequestContext3 ctx, 
            CreditCardCreditRequest2 request, String table, Vector<String> flds ) throws QbException3 {
        logResponse( ctx, request );
        String outputItem = ctx.getValue("outputitem");
        if(!StringUtils2.isEmpty(outputItem) && outputItem.equals("lineitem")) {
            writeItemRows( ctx, request, true, table, flds );    
        } else if(!StringUtils2.isEmpty(outputItem) && outputItem.equals("expenseitem")) {
            writeExpenseRows( ctx, request, true, table, flds );
		} else {
            // In the default layout, the line methods run without forcenext, so nextRow is called
            // once, after the header, expense and item values are all written.
            this.writeTxnFields(ctx, request, flds);
            writeExpenseRows( ctx, request, false, table, flds );
            writeItemRows( ctx, request, false, table, flds );
            ctx.setOutput("rows@next", table);
            ctx.nextRow();
        }
    }
    
    /**
     * An empty flds writes everything. Otherwise each group is written only when flds contains its
     * element name, such as "TxnID" or "ItemLineRet".
     */
    private void writeTxnFields( RequestContext3 ctx, 
            CreditCardCreditRequest2 request, Vector<String> flds ) throws QbException3 {
        int fc = flds.size();
        
        if(fc == 0 || flds.contains("TxnID"))
            ctx.setOutput("id",request.getTxnId());
        if(fc == 0 || flds.contains("AccountRef")) {
            ctx.setOutput("accountid", request.getAccountId());
            ctx.setOutput("accountname", request.getAccountName());
        }
        if(fc == 0 || flds.contains("Memo"))
            ctx.setOutput("memo", request.getMemo());
        if(fc == 0 || flds.contains("PayeeEntityRef")) {
            ctx.setOutput("payeename", request.getPayeeName());
            ctx.setOutput("payeeid", request.getPayeeId());
        }
        if(fc == 0 || flds.contains("RefNumber"))
            ctx.setOutput("referencenumber", request.getRefNumber());

        // The date, modify time and create time are also skipped when they are empty.
        if(!StringUtils2.isEmpty(request.getTxnDate()) && (fc == 0 || flds.contains("TxnDate")))
            ctx.setOutput("date", request.getTxnDate());

        // The amount is written whatever flds contains.
        ctx.setOutput("amount", request.getAmount());
        if(fc == 0 || flds.contains("ExchangeRate"))
            ctx.setOutput("exchangerate", request.config("ExchangeRate"));

        if(fc == 0 || flds.contains("IsTaxIncluded"))
            ctx.setOutput("istaxincluded", request.config("IsTaxIncluded"));

        if(!StringUtils2.isEmpty(request.config("TimeModified")) && (fc == 0 || flds.contains("TimeModified")))
            ctx.setOutput("timemodified",request.config("TimeModified"));
        
        if(!StringUtils2.isEmpty(request.config("TimeCreated")) && (fc == 0 || flds.contains("TimeCreated")))
            ctx.setOutput("timecreated", request.config("TimeCreated"));
        
        // The line counts are taken from the request as it stands, after any deletes made while
        // applying lines.
        int c = request.getItemLineCount();
        if(fc == 0 || flds.contains("ItemLineRet")) {
          ctx.setOutput("itemcount", c + "");
        }

        c = request.getExpenseCount();
        if(fc == 0 || flds.contains("ExpenseLineRet")) {
          ctx.setOutput("expenseitemcount", c + "");
        }

        // Custom field outputs are read from the raw response XML, not from the request getters.
        readCustomFieldOutputs(ctx, request.getResponseXml());
    }
    
    /**
     * With forcenext, each expense line becomes its own row, repeating the header fields.
     */
    private void writeExpenseRows( RequestContext3 ctx, 
            CreditCardCreditRequest2 request, boolean forcenext, String table, Vector<String> flds ) throws QbException3 {
        for (int x = 0;x < request.getExpenseCount();x++) {
            ctx.setOutput("expensememo#", request.getExpenseMemo(x));
            ctx.setOutput("expenseaccount#", request.getExpenseAccount(x));
            ctx.setOutput("expenseaccountid#", request.getExpenseAccountId(x));
            ctx.setOutput("expenseamount#", request.getExpenseAmount(x));
            ctx.setOutput("expensebillablestatus#", BillableStatusConverter.formatBillableStatus( request.getExpenseBillableStatus(x) ));
            ctx.setOutput("expensecustomer#", request.getExpenseCustomer(x));
            ctx.setOutput("expensecustomerid#", request.getExpenseCustomerId(x));
            ctx.setOutput("expenseclass#", request.getExpenseClass(x));
            ctx.setOutput("expenseclassid#", request.getExpenseClassId(x));
            ctx.setOutput("expensetaxcode#", request.getExpenseTaxCode(x));
            ctx.setOutput("expensetaxcodeid#", request.getExpenseTaxCodeId(x));
            ctx.setOutput("expenselineid#", request.getExpenseLineId(x));
            
            // The header fields are rewritten for every row because nextRow starts a new row.
            if(forcenext) {
                this.writeTxnFields(ctx, request, flds);
                ctx.setOutput("rows@next", table);
                ctx.nextRow();  
            }
        }
    }

    /**
     * Plain item lines produce one set of item values. A group line produces a summary row with
     * the group's total amount, followed by one set per child item.
     */
    private void writeItemRows( RequestContext3 ctx, 
            CreditCardCreditRequest2 request, boolean forcenext, String table, Vector<String> flds ) throws QbException3 {
        for (int x = 0;x < request.getItemLineCount();x++) {
            ctx.setOutput("itemname#", request.getItemName(x));
            ctx.setOutput("itemid#", request.getItemId(x));
            ctx.setOutput("itemlineid#",request.getItemLineId(x));
            ctx.setOutput("itemgroup#", request.getItemGroup(x));
            ctx.setOutput("itemgroupid#", request.getItemGroupId(x));
            ctx.setOutput("itemdescription#", request.getItemDescription(x));
            ctx.setOutput("itemquantity#", request.getItemQuantity(x));
            ctx.setOutput("itemtaxcode#", request.getItemTaxCode(x));
            ctx.setOutput("itemtaxcodeid#", request.getItemTaxCodeId(x));
            ctx.setOutput("itemunitofmeasure#",request.getItemUnitOfMeasure(x));
            ctx.setOutput("itemoverrideaccount#", request.getItemOverrideAccount(x));
            ctx.setOutput("itemoverrideaccountid#", request.getItemOverrideAccountId(x));
            ctx.setOutput("itemcost#", request.getItemCost(x));
            ctx.setOutput("itemcustomer#", request.getItemCustomer(x));
            ctx.setOutput("itemcustomerid#", request.getItemCustomerId(x));
            ctx.setOutput("itemclass#", request.getItemClass(x));
            ctx.setOutput("itemclassid#", request.getItemClassId(x));
            ctx.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus( request.getItemBillableStatus(x) ));
        
			// A line counts as a group here when its group name is not empty; the line is rebuilt
			// as an ItemGroupLine from its aggregate, as in applyItemLines.
			if(!StringUtils2.isEmpty(request.getItemGroup(x))) {
				// get our item group...
                ItemGroupLine gl = new ItemGroupLine();
                gl.setKind(0);
                gl.setQbxmlVersion(request.getQbxmlVersion());
				gl.setAggregate(request.getItemAggregate(x));
				
				// The group summary row uses the plain line getters set above, with the amount
				// taken from the group's total.
				ctx.setOutput("itemamount#", gl.getTotalAmount());
				if(forcenext) {
					this.writeTxnFields(ctx, request, flds);
					ctx.setOutput("rows@next", table);
					ctx.nextRow();
				}
				
				// Each child overwrites the item outputs with its own values, while the group name
				// and id are repeated on every child. With forcenext, each child gets its own row
				// after the summary row.
				for(int b = 0; b < gl.getItemCount(); b++) {
					ctx.setOutput("itemamount#", gl.getItemAmount(b));
					ctx.setOutput("itemname#", gl.getItemName(b));
					ctx.setOutput("itemid#", gl.getItemId(b));
					ctx.setOutput("itemlineid#",gl.getItemTxnLineId(b));
					ctx.setOutput("itemgroup#", gl.getItemGroupName());
					ctx.setOutput("itemgroupid#", gl.getItemGroupId());
					ctx.setOutput("itemdescription#", gl.getItemDescription(b));
					ctx.setOutput("itemquantity#", gl.getItemQuantity(b));
					ctx.setOutput("itemtaxcode#", gl.getItemTaxCodeName(b));
					ctx.setOutput("itemtaxcodeid#", gl.getItemTaxCodeId(b));
					ctx.setOutput("itemunitofmeasure#",gl.getItemUnitOfMeasure(b));
					ctx.setOutput("itemoverrideaccount#", gl.getItemOverrideAccountName(b));
					ctx.setOutput("itemoverrideaccountid#",gl.getItemOverrideAccountId(b));
					ctx.setOutput("itemcost#", gl.getItemCost(b));
					ctx.setOutput("itemcustomer#", gl.getItemCustomerName(b));
					ctx.setOutput("itemcustomerid#", gl.getItemCustomerId(b));
					ctx.setOutput("itemclass#", gl.getItemClassName(b));
					ctx.setOutput("itemclassid#", gl.getItemClassId(b));
					ctx.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus( gl.getItemBillableStatus(b) ));
					if(forcenext) {
						this.writeTxnFields(ctx, request, flds);
						ctx.setOutput("rows@next", table);
						ctx.nextRow();  
					}						
				}
			}
			else {
				// A plain line's amount comes straight from the request.
				ctx.setOutput("itemamount#", request.getItemAmount(x));
				
				if(forcenext) {
					this.writeTxnFields(ctx, request, flds);
					ctx.setOutput("rows@next", table);
					ctx.nextRow();  
				}
			}	
        }
    }

    /**
     * Logging happens only when a logfile parameter is given. Update and add modes log the request
     * XML; any other mode logs only the display name of this builder.
     */
    protected void logRequest( RequestContext3 ctx, 
            CreditCardCreditRequest2 request ) throws QbException3 {
        String lf = ctx.getValue("logfile");

        if(!StringUtils2.isEmpty(lf)) {
            String entry = "";
            
            if(getRequestMode() == 1) {
                entry += "Update request:\r\n" + request.getRequestXml() + "\r\n";
            } else if(getRequestMode() == 0) {
                entry += "Add request\r\n" + request.getRequestXml() + "\r\n";
            } else {
                entry += StringUtils2.getDisplayName(this) + " request sent\r\n";
            }

            // Every entry is written at level 3 and starts with a line break.
            EventLogSink sink = EventLogSink.lookup(lf);
            sink.write(3, "\r\n" + entry);
        }   
    }

    /**
     * Logs the raw response XML under a "Response:" heading when logfile is set; writeOutputRows
     * calls this before writing any rows.
     */
    protected void logResponse( RequestContext3 ctx, 
            CreditCardCreditRequest2 request ) throws QbException3 {
        String lf = ctx.getValue("logfile");

        if(!StringUtils2.isEmpty(lf)) {
            EventLogSink sink = EventLogSink.lookup(lf);
            sink.write(3, "\r\nResponse:\r\n" + request.getResponseXml());
        }        
    }

    // ---------------------------------------------------------------- names the credit card credit operations use

    public static final String commonOutputs = txnOutputSpec + itemOutputSpec + expenseOutputSpec;
}
