/*
 * Turns request parameters into a vendor credit add or update on a QbConnection, and turns the
 * connection's response into output rows. Request mode 0 is an add and mode 1 is an update, as the
 * log text in logRequest shows. The input builders, addRequestFields and its two line helpers all
 * branch on that mode. addRequestFields copies header values, then item lines, then expense lines
 * onto the connection, and in update mode it edits existing lines matched by line ID.
 * extractRowsAt reads the connection back either as one row per transaction or as one row per
 * item, expense or linked-transaction line, with fillTxnFields adding the header values.
 */
package SelneNor;

import java.util.Vector;

/**
 * Builds QuickBooks vendor credit requests and turns their responses into output rows.
 */
public class VendorCreditRequestAdapter extends QuickBooksRequestBuilder {

  /**
   * Output schema for the transaction header, with the custom field outputs from
   * customFieldOutputParams appended at the end. Each name matches a key that fillTxnFields puts.
   */
  public static final String OUTPUT_TXN_FIELDS
    = "<output name=id           \t\t              desc='The refId of the record.'/>" +
      "<output name=referencenumber             desc='Reference number for the transaction.'/>" +
      "<output name=vendorname                  desc='Vendor for this transaction'/>" +
      "<output name=vendorid                    desc='Vendor for this transaction'/>" +
      "<output name=date                        desc='Date of transaction.'/>" +
      "<output name=accountspayable             desc='Reference to the Accounts Payable account.'/>" +
      "<output name=accountspayableid           desc='Reference to the Accounts Payable account.'/>" +
      "<output name=amount                      desc='Amount of the transaction.'/>" +
      "<output name=includelinkedtxns           desc='Indicates whether to include linked transactions in the response.'/>" +
      "<output name=memo                        desc='Memo for the transaction.'/>" +
      "<output name=istaxincluded               desc='Determines if tax is included in the transaction amount.'/>" +
      "<output name=taxcode                     desc='The type of sales tax that will be charged for this Vendor Credit.'/>" +
      "<output name=taxcodeid                   desc='The type of sales tax that will be charged for this Vendor Credit.'/>" +
      "<output name=exchangerate                desc='Indicates the exchange rate for the transaction.'/>" +
      "<output name=txnnumber                   desc='The transaction number.'/>" +
      "<output name=timecreated                 desc='The time the transaction was created.'/>" +
      "<output name=timemodified                desc='The time the transaction was modified.'/>" +
      "<output name=editsequence                desc='An identifier for this copy of the object.'/>" + customFieldOutputParams;

  /**
   * Per-line item outputs. A trailing # marks a value repeated once per line, while fillItemRows
   * writes itemcount once.
   */
  public static final String OUTPUT_ITEM_FIELDS
    = "<output name=itemcount                        desc='The count of line items.'/>" +
      "<output name=itemname#                        desc='The item name.'/>" +
      "<output name=itemid#                          desc='The item id.'/>" +
      "<output name=itemgroup#                   desc='Item group name. Reference to a group of line items this item is part of.'/>" +
      "<output name=itemgroupid#                     desc='Item group id. Reference to a group of line items this item is part of.'/>" +
      "<output name=itemdescription#                        desc='A description of the item.'/>" +
      "<output name=itemquantity#                         desc='The quantity of items or item group.'/>" +
      "<output name=itemtaxcode#                 desc='Sales tax information for this item.'/>" +
      "<output name=itemtaxcodeid#                   desc='Sales tax information for this item.'/>" +
      "<output name=itemamount#                      desc='Total amount for this item.'/>" +
      "<output name=itemunitofmeasure#               desc='Unit of measure describing the Quantity.'/>" +
      "<output name=itemoverrideaccount#     \t\t\t\tdesc='An account which will override the default account for the line item.' />" +
      "<output name=itemoverrideaccountid#     \t\t\tdesc='An account which will override the default account for the line item.' />" +
      "<output name=itemcost#                        desc='Unit cost for item.'/>" +
      "<output name=itemcustomer#                desc='The name of the customer who ordered the item.'/>" +
      "<output name=itemcustomerid#                  desc='The id of the customer who ordered the item.'/>" +
      "<output name=itemclass#                   desc='The class name of the item.'/>" +
      "<output name=itemclassid#                     desc='The class id of the item.'/>" +
      "<output name=itemlineid#                      desc='The line id of the item. This lineId can be used to update this item.'/>" +
      "<output name=itembillablestatus#              desc='Billing status of this item.'/>";

  /**
   * Per-line expense outputs filled by fillExpenseRows. expenseitemcount carries the number of
   * expense lines.
   */
  public static final String OUTPUT_EXPENSE_FIELDS
  = "<output name=expenseitemcount     \t            desc='The count of expense lines.'/>" +
    "<output name=expensememo#                      desc='A memo for this expense line.'/> " +
    "<output name=expenseaccount#                   desc='The account that this expense is being charged to.'/> " +
    "<output name=expenseaccountid#                 desc='The account that this expense is being charged to.'/> " +
    "<output name=expenseamount#                    desc='The total amount of this expense line.'/> " +
    "<output name=expensebillablestatus#            desc='The billing status of this expense line.'/> " +
    "<output name=expensecustomer#              desc='The customer associated with this expense line.'/> " +
    "<output name=expensecustomerid#                desc='The customer associated with this expense line.'/> " +
    "<output name=expenseclass#                 desc='The class name of this expense.'/> " +
    "<output name=expenseclassid#                   desc='The class id of this expense.'/> " +
    "<output name=expensetaxcode#               desc='Sales tax information for this item.'/> " +
    "<output name=expensetaxcodeid#                 desc='Sales tax information for this item.'/> " +
    "<output name=expenselineid#                    desc='The line id of this item. The lineId can be used to update this item.'/> ";

  /**
   * Outputs written once per linked transaction by fillLinkedTxnRows.
   */
  public static final String OUTPUT_LINKED_TXN_FIELDS
  	= "<output name=transactionid#                   desc='ID of a linked transaction.'/>" +
  			"<output name=transactiontype#                 desc='Type of a linked transaction.'/>" +
  			"<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>" +
  			"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>" +
  			"<output name=transactionamount#               desc='Amount of a linked transaction.'/>" +
  			"<output name=transactiondate#                 desc='Date of a linked transaction.'/>";

  /** Build the &lt;input/&gt; string
   */
  protected String buildHeaderInputs()
  {
    StringBuffer ret = new StringBuffer();
    // The date input is marked required only in mode 0, so adds must give a date while updates may
    // leave it out.
    ret.append("" +
               "<input name=vendorname             desc='Reference to the vendor for this transaction.'/>" +
               "<input name=vendorid               desc='Reference to the vendor for this transaction.'/>" +
               "<input name=date                   desc='Date of transaction.'  " + ((getRequestMode() == 0)?"req=true":"") + "/>" +
               "<input name=referencenumber        desc='Reference number for the transaction.'/>" +
               "<input name=accountspayable        desc='Reference to the Accounts Payable account.'/>" +
               "<input name=accountspayableid      desc='Reference to the Accounts Payable account.'/>" +
               "<input name=includelinkedtxns      desc='Indicates whether to include linked transactions in the response.' />"+
               "<input name=memo                   desc='Memo of transaction.'/>" +
               "<input name=istaxincluded          desc='Determines if tax is included in the transaction amount.'/>" +
               "<input name=taxcode                desc='The type of sales tax that will be charged for this Vendor Credit.'/>" +
               "<input name=taxcodeid              desc='The type of sales tax that will be charged for this Vendor Credit.'/>" +
               "<input name=exchangerate           desc='Indicates the exchange rate for the transaction.'/>" +
               "<input name=memo                   desc='Memo of transaction.'/>");
    
    return ret.toString();
  }

  protected String buildItemInputs()
  {
    // Update mode adds two inputs: itemlineid, which picks an existing line, and item_behavior,
    // with values ADD, DELETE or UPDATE. addItemLines requires item_behavior on every line in that
    // mode.
    return "<input name=itemname#     \t\t\t\t      desc='The name of the kind of item.' />" +
           "<input name=itemid#     \t\t\t\t              desc='The id of the kind of item.' />" +
           "<input name=itemgroup#     \t\t\t\t          desc='The name of the group of line items.' />" +
           "<input name=itemgroupid#     \t\t\t\t        desc='The id of the group of line items.' />" +
           "<input name=itemdescription#     \t\t\t\t    desc='A description of the item.' />" +
           "<input name=itemquantity#     \t\t\t\t        desc='The quantity of items or item group.' />" +
           "<input name=itemtaxcode#     \t\t\t\t        desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />" +
           "<input name=itemtaxcodeid#      \t\t\t\t      desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />" +
           "<input name=itemamount#     \t\t\t\t          desc='The total amount of this item.' />" +
           "<input name=itemunitofmeasure#     \t\t\t\t  desc='Unit of measure describing the Quantity. This requires QBXML Version 7.0 or higher.' />" +
           "<input name=itemoverrideaccount#     \t\t\t\tdesc='An account which will override the default account for the line item.' />" +
           "<input name=itemcost#     \t\t\t\t            desc='Unit cost for an item.' />" +
           "<input name=itemcustomer#     \t\t\t\t        desc='The name of the customer who ordered the item. ' />" +
           "<input name=itemcustomerid#     \t\t\t\t      desc='The id of the customer who ordered the item. ' />" +
           "<input name=itemclass#     \t\t\t\t          desc='The class of item.' />" +
           "<input name=itemclassid#     \t\t\t\t        desc='The class of item.' />" +
           ((getRequestMode() == 1)?"<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />":"") +
           ((getRequestMode() == 1)?"<input name=item_behavior#   desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>":"") +
           "<input name=itembillablestatus#     \t\t\t\t  desc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";
  }

  protected String buildExpenseInputs()
  {
    // Only update mode offers expensebehavior, which addExpenseLines requires on every line in
    // that mode. expenselineid picks the existing line to change.
    return "<input name=expenseaccount#               desc='The account that this expense is being charged to.'/>" +
    "<input name=expenseaccountid#                  desc='The account that this expense is being charged to.'/>" +
    "<input name=expensememo#                       desc='A memo for this expense line.'/>"  +
    "<input name=expenseamount#     \t              desc='The total amount of this expense line.' />" +
    "<input name=expensebillablestatus#     \t\t\t\tdesc='The billing status of this expense line. '  values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />" +
    "<input name=expensecustomer#     \t\t\t\t      desc='The customer associated with this expense line.' />" +
    "<input name=expensecustomerid#     \t\t\t\t    desc='The customer associated with this expense line.' />" +
    "<input name=expenseclass#     \t\t\t\t          desc='The class name of this expense. ' />" +
    "<input name=expenseclassid#     \t\t\t\t        desc='The class id of this expense. ' />" +
    "<input name=expensetaxcode#     \t\t\t\t        desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />" +
    "<input name=expensetaxcodeid#      \t\t\t\t    desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />" +
    ((getRequestMode() == 1)?"<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>":"") +
    "<input name=expenselineid#                     desc='The line id of this item. The lineId can be used to update this item.'/> ";
  }

  protected void addRequestFields(RequestContext3 in, QbConnection conn)
    throws QbException3
  {
    // Each header value is copied only when isValueSet accepts it, so an absent parameter leaves
    // the connection's current value, which matters on update. Fields without a typed setter go
    // through config as Name=value strings.
    String values;
    values = in.getValue("referencenumber");
    if (isValueSet(values))
      conn.setRefNumber(values);
    values = in.getValue("vendorname");
    if (isValueSet(values))
      conn.setVendorName(values);
    values = in.getValue("vendorid");
    if (isValueSet(values))
      conn.setVendorId(values);
    values = in.getValue("date");
    // The date passes through toQbDate before it is set.
    if (isValueSet(values))
      conn.setTxnDate(toQbDate(values));
    values = in.getValue("accountspayable");
    if (isValueSet(values))
      conn.setAPAccountName(values);
    values = in.getValue("accountspayableid");
    if (isValueSet(values))
      conn.setAPAccountId(values);
    values = in.getValue("memo");
    if (isValueSet(values))
      conn.setMemo(values);
    values = in.getValue("includelinkedtxns");
    // includelinkedtxns is parsed by NumberParser.parseBoolean rather than passed on as text.
    if (isValueSet(values))
      conn.setIncludeLinkedTxns(NumberParser.parseBoolean(values));
    values = in.getValue("istaxincluded");
    if (isValueSet(values))
      conn.config("IsTaxIncluded=" + values);
    values = in.getValue("taxcode");
    if (isValueSet(values))
      conn.config("SalesTaxCodeName=" + values);
    values = in.getValue("taxcodeid");
    if (isValueSet(values))
      conn.config("SalesTaxCodeId=" + values);
    values = in.getValue("exchangerate");
    if (isValueSet(values))
      conn.config("ExchangeRate=" + values);

    // Item lines are handled before expense lines, and both must be done before the check below,
    // because it looks at the final count of each kind.
    addItemLines(in, conn);
    addExpenseLines(in, conn);
    // In update mode, a request that leaves no item line and no expense line is refused with error
    // 500. For example, deleting the only item on a credit that has no expenses ends here.
    if((getRequestMode() == 1) && conn.getExpenseCount()==0 && conn.getItemCount()==0)
    	throw ErrorFactory2.formatException("500",
            "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.",
            new Object[0]);
  }

  /**
   * Applies the indexed item parameters to the connection's item lines. In add mode it clears all
   * lines and appends one per request index. In update mode each index must carry item_behavior,
   * and the line either appends a new line or finds an existing one by itemlineid and then updates
   * or deletes it.
   */
  private void addItemLines(RequestContext3 in, QbConnection conn)
    throws QbException3
  {
    String lineId, itemName, itemId, itemDescription, quantity, unitMeasure, cost, amount, customer, customerId, className, classId, taxCode, taxCodeId, billableStatus, overrideAccount,
    overrideAccount_id, groupName, groupId,behavior;
    // Snapshot of the line IDs as they stood before this request. It is filled only in update mode
    // and used by the deleteabsentlines pass.
    String[] lineIds = null;
    int nextIndex;
    // Group-line records set aside in update mode and written back to the connection after the
    // main loop.
    Vector itemRets=new Vector();
    int itemCount = 0;

    //Generate line id set first
    if (getRequestMode() == 1)
    {
    	// The IDs are copied up front because the loop below adds and removes lines, which shifts
    	// positions.
    	lineIds=new String[conn.getItemCount()];
      for (int i = 0; i < conn.getItemCount(); i++) {
        lineIds[i]=conn.getItemLineId(i);

        //If this line is an item group, keep it in itemRets for later comparison.
        if(!StringUtils2.isEmpty(conn.getItemGroupId(i))) {
          ItemGroupLine itemRet=new ItemGroupLine();
          itemRet.setKind(0);
          itemRet.setQbxmlVersion(conn.getQbxmlVersion());
          itemRet.setAggregate(conn.getItemAggregate(i));
          itemRets.add(itemRet);
        }
      }

      // In update mode, the number of lines processed is the number of item_behavior values given.
      itemCount = in.getCount("item_behavior");
      }
    else if (getRequestMode() == 0) {
      ParamMap params = in.getParams();

      // In add mode, the line count is the largest value count among all parameters whose names
      // start with item. For example, three itemname values and two itemamount values give three
      // lines.
      String[] keys = params.keysMatching("item*");

      for (int key = 0; key < keys.length; key++) {
        if (params.countOf(keys[key]) > itemCount )
          itemCount = params.countOf(keys[key]);
      }

      // Add mode starts from an empty item list so that connection line indices match request
      // indices.
      conn.clearItems();
    }

    // Comma-terminated list of the line IDs the request named, such as 12,3, and the
    // deleteabsentlines pass keeps these lines.
    String availableLines="";

    for (int itemLine = 0; itemLine < itemCount; itemLine++) {
      lineId = in.getIndexedValue("itemlineid", itemLine);
      itemName = in.getIndexedValue("itemname", itemLine);
      itemId = in.getIndexedValue("itemid", itemLine);
      itemDescription = in.getIndexedValue("itemdescription", itemLine);
      quantity = in.getIndexedValue("itemquantity", itemLine);
      unitMeasure = in.getIndexedValue("itemunitofmeasure", itemLine);
      cost = in.getIndexedValue("itemcost", itemLine);
      amount = in.getIndexedValue("itemamount", itemLine);
      customer = in.getIndexedValue("itemcustomer", itemLine);
      customerId = in.getIndexedValue("itemcustomerid", itemLine);
      className = in.getIndexedValue("itemclass", itemLine);
      classId = in.getIndexedValue("itemclassid", itemLine);
      taxCode = in.getIndexedValue("itemtaxcode", itemLine);
      taxCodeId = in.getIndexedValue("itemtaxcodeid", itemLine);
      billableStatus = in.getIndexedValue("itembillablestatus", itemLine);
      overrideAccount = in.getIndexedValue("itemoverrideaccount", itemLine);
      overrideAccount_id = in.getIndexedValue("itemoverrideaccountid", itemLine);
      groupName = in.getIndexedValue("itemgroup", itemLine);
      groupId = in.getIndexedValue("itemgroupid", itemLine);
      behavior = in.getIndexedValue("item_behavior",itemLine);

      // nextIndex is the connection line to write. It equals the request index in add mode, and in
      // update mode it is replaced by the matched or newly appended line.
      nextIndex=itemLine;

      //Behavior for update
      if (getRequestMode() == 1) {
        // Every update line must state its behavior, and an empty one stops the whole request with
        // error 500.
        if (StringUtils2.isEmpty(behavior)) {
          throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});
        }

        // When a group name, group ID or line ID is given, the stored group records go to
        // addOrUpdateItemLine first. If that returns true, the line counts as handled and the rest
        // of this iteration is skipped. The empty statement is the branch where none of the three
        // is given.
        if(StringUtils2.isEmpty(groupName) && StringUtils2.isEmpty(groupId) && StringUtils2.isEmpty(lineId)); //doing nothing
          else if(addOrUpdateItemLine(itemRets,0,in,itemLine)) continue;

        //Check line id and action
        if (!behavior.toUpperCase().equals("ADD")) {
          if (StringUtils2.isEmpty(lineId)) {
            throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
          }
          else {
            // Recording the ID marks this line as present for the deleteabsentlines pass.
            availableLines += lineId + ",";
            int l=0;

            for(l = 0; l <conn.getItemCount(); l++) {
              if(lineId.equals(conn.getItemLineId(l))) {
                nextIndex=l;
                break;
              }
            }

            // The search leaves l equal to the line count only when no line matched. For example,
            // with lines L1 and L2 and itemlineid L9, l ends at 2 and error 500 is raised.
            if (l==conn.getItemCount())
              throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{lineId});
          }
        }
        else {
          // A new line gets line ID -1 and is appended. nextIndex takes the old count, which is
          // the index of the appended line, for example 3 when three lines already existed.
          lineId = "-1";
          nextIndex=conn.getItemCount();
          conn.addItem();
        }

        if (behavior.toUpperCase().equals("DELETE")) {
          // Removing shifts later lines down, but each later request line is found again by ID,
          // not by a saved position.
          conn.removeItem(nextIndex);
          continue;
        }
        else if (behavior.toUpperCase().equals("UPDATE")) {
          	// Only null values inherit the existing line's group or item reference. This lets the
          	// group-or-item choice below still see the line's current kind when the request omits
          	// it, while an empty string is kept as given.
          	if(groupName==null) groupName=conn.getItemGroupName(nextIndex);
          	if(groupId==null) groupId=conn.getItemGroupId(nextIndex);
          	if(itemName==null) itemName=conn.getItemName(nextIndex);
          	if(itemId==null) itemId=conn.getItemId(nextIndex);
          }

        // The line ID is written back for both updated and added lines, and added lines get -1.
        conn.setItemLineId(nextIndex, lineId);
      }
      else if (getRequestMode() == 0) {
        // Add mode appends one line per request index, so nextIndex, which equals itemLine, points
        // at the new line.
        conn.addItem();
      }

      //Check if the line is an item group or an item
      boolean isItemGroup=false;
      // A line counts as a group when it has a group name or a group ID. Otherwise it is a plain
      // item, including when neither kind of reference is given.
      if (!(StringUtils2.isEmpty(groupName) && StringUtils2.isEmpty(groupId)))
        isItemGroup=true;
      else if (!(StringUtils2.isEmpty(itemName) && StringUtils2.isEmpty(itemId)))
        isItemGroup=false;

      // Quantity and unit of measure apply to group and plain lines alike. Every field after the
      // group branch applies only to plain items.
      if(!StringUtils2.isEmpty(quantity))
        conn.setItemQuantity(nextIndex, quantity);
      if (isValueSet(unitMeasure))
        conn.setItemUnitOfMeasure(nextIndex, unitMeasure);

      if (isItemGroup) {
        if (!StringUtils2.isEmpty(groupName))
          conn.setItemGroupName(nextIndex, groupName);
        if (!StringUtils2.isEmpty(groupId))
          conn.setItemGroupId(nextIndex, groupId);
      }
      else {
        if (!StringUtils2.isEmpty(itemName))
          conn.setItemName(nextIndex, itemName);
        if (!StringUtils2.isEmpty(itemId))
          conn.setItemId(nextIndex, itemId);
        if (isValueSet(itemDescription))
          conn.setItemDescription(nextIndex, itemDescription);
        if(!StringUtils2.isEmpty(cost))
          conn.setItemCost(nextIndex, cost);
        if(!StringUtils2.isEmpty(amount))
          conn.setItemAmount(nextIndex, amount);
        if (isValueSet(customer))
          conn.setItemCustomerName(nextIndex, customer);
        if (isValueSet(customerId))
          conn.setItemCustomerId(nextIndex, customerId);
        if (isValueSet(className))
          conn.setItemClassName(nextIndex, className);
        if (isValueSet(classId))
          conn.setItemClassId(nextIndex, classId);
        if (isValueSet(taxCode))
          conn.setItemTaxCodeName(nextIndex, taxCode);
        if (isValueSet(taxCodeId))
          conn.setItemTaxCodeId(nextIndex, taxCodeId);
        // The billable status text is converted by BillableStatusConverter.parseBillableStatus.
        // The input lists EMPTY, BILLABLE, NOTBILLABLE and HASBEENBILLED as its values.
        if(!StringUtils2.isEmpty(billableStatus))
          conn.setItemBillableStatus(nextIndex, BillableStatusConverter.parseBillableStatus(billableStatus));
        if (isValueSet(overrideAccount))
          conn.setItemOverrideAccountName(nextIndex, overrideAccount);
        if (isValueSet(overrideAccount_id))
          conn.setItemOverrideAccountId(nextIndex, overrideAccount_id);
      }

      //Calculate amount for update
      if ((getRequestMode() == 1) && behavior.toUpperCase().equals("UPDATE") && StringUtils2.isEmpty(amount))
      {
        double newQty = 0;
        double billableRate = 0;
        double itemCost = parseAmountOrDefault(conn.getItemCost(nextIndex));
        double itemQty = parseAmountOrDefault(conn.getItemQuantity(nextIndex));
        if(itemCost>=0 && itemQty >=0) conn.setItemAmount(nextIndex, formatAmount(itemCost * itemQty));
      }

      //Add into custom field customized params
      if (getRequestMode() == 0) {
        // In add mode, per-line custom fields built from the ItemCustomFields parameters are
        // spliced into the line's aggregate.
        String customFieldParams=buildCustomFieldXml(in,"ItemCustomFields",itemLine);
        if(!StringUtils2.isEmpty(customFieldParams)) {
          String item_start=(isItemGroup)?"<ItemGroupLineAdd>":"<ItemLineAdd>";
          String item_end=(isItemGroup)?"</ItemGroupLineAdd>":"</ItemLineAdd>";
          String item_temp=conn.getItemAggregate(itemLine);
          // The aggregate's opening and closing tags are cut off and put back, with the custom XML
          // placed just before the closing tag. For example, an ItemLineAdd aggregate with body X
          // becomes start tag, X, custom XML, end tag. The aggregate must start and end with
          // exactly these tags for the substring bounds to hold.
          conn.setItemAggregate(itemLine,item_start+ item_temp.substring(item_start.length(),item_temp.length()-item_end.length())+customFieldParams+item_end);
        }
      }
    }

    // After the loop, each stored group record is written back. A record with a real line ID
    // replaces the aggregate of the line with that ID and marks it present, while a record whose
    // ID is -1 is appended as a new line.
    if (getRequestMode() == 1) {
      for(int i=0;i<itemRets.size();i++) {
        // lineNum is read before any append, so for a new record it is the index that the next
        // addItem creates.
        int lineNum=conn.getItemCount();
        ItemGroupLine itemRet=(ItemGroupLine)itemRets.get(i);
        lineId=itemRet.getTxnLineId();
        if(!lineId.equals("-1")) {
          availableLines+=lineId+",";
          for(int n=0;n<lineNum;n++) {
            if(lineId.equals(conn.getItemLineId(n))) {
              conn.setItemAggregate(n,itemRet.getAggregate());
              break;
            }
          }
        }
        else {
          conn.addItem();
          conn.setItemAggregate(lineNum,itemRet.getAggregate());
        }
      }
      //Check if not-updated lines should be deleted
      if((getRequestMode() == 1) && !StringUtils2.isEmpty(in.getValue("deleteabsentlines")) && in.getValue("deleteabsentlines").toLowerCase().contains("vendorcreditlineitems")) {
        for(int i=0;i<lineIds.length;i++) {
          lineId=lineIds[i];
          // Wrapping both sides in commas makes the search match whole IDs only. With
          // availableLines 12,3, the text becomes ,12,3, and ID 3 matches ,3, while ID 2 finds no
          // ,2, and so is removed.
          if(("," + availableLines).indexOf("," + lineId + ",")==-1) {
            int k=0;

            // The position is looked up again because earlier removals shift the lines.
            for (k = 0; k < conn.getItemCount(); k++) {
              if(lineId.equals(conn.getItemLineId(k))) {
                conn.removeItem(k);
                break;
              }
            }
          }
        }
      }
      // If the request carried item lines but none remain, ClearItemLinesFlag is set on the
      // connection.
      if(itemCount>0 && conn.getItemCount()==0){
      	// Flag that all item lines were removed
      	conn.config("ClearItemLinesFlag=True");
      }
    }
  }

  /**
   * Applies the indexed expense parameters to the connection's expense lines. It follows the same
   * add and update rules as addItemLines, but it has no group lines and no amount recalculation.
   */
  private void addExpenseLines(RequestContext3 in, QbConnection conn)
    throws QbException3
  {
    String account, className, amount, description, memo, type, number, ref, date, item, last_init, lineId;
    String behavior;
    String[] lineIds = null;
    int nextIndex;
    int lineCount = 0;

    //Generate line id set first
    if (getRequestMode() == 1) {
    	// Snapshot of the original expense line IDs, used later by the deleteabsentlines pass
    	// because the loop shifts positions.
    	lineIds=new String[conn.getExpenseCount()];
      for (int i = 0; i < conn.getExpenseCount(); i++) {
        lineIds[i]=conn.getExpenseLineId(i);
      }

      // In update mode, one expense line is processed per expensebehavior value.
      lineCount = in.getCount("expensebehavior");
    }
	else if (getRequestMode() == 0) {
      ParamMap params = in.getParams();

      // In add mode, the line count is the largest value count among the parameters whose names
      // start with expense.
      String[] keys = params.keysMatching("expense*");

      for (int key = 0; key < keys.length; key++) {
        if (params.countOf(keys[key]) > lineCount )
          lineCount = params.countOf(keys[key]);
      }
      // Clearing first keeps expense indices equal to request indices in add mode.
      conn.clearExpenses();
     }

    String availableLines="";

    for (int j = 0; j < lineCount; j++) {
      // The locals are filled from the parameters by position. className holds expenseaccountid,
      // description holds expensememo and memo holds expensebillablestatus. type and number hold
      // the customer name and ID, ref and date hold the class name and ID, and item and last_init
      // hold the tax code name and ID. The setters below use the values in that sense.
      account = in.getIndexedValue("expenseaccount", j);
      className = in.getIndexedValue("expenseaccountid", j);
      description = in.getIndexedValue("expensememo", j);
      amount = in.getIndexedValue("expenseamount", j);
      memo = in.getIndexedValue("expensebillablestatus", j);
      type = in.getIndexedValue("expensecustomer", j);
      number = in.getIndexedValue("expensecustomerid", j);
      ref = in.getIndexedValue("expenseclass", j);
      date = in.getIndexedValue("expenseclassid", j);
      item = in.getIndexedValue("expensetaxcode", j);
      last_init = in.getIndexedValue("expensetaxcodeid", j);
      lineId=in.getIndexedValue("expenselineid", j);
      behavior=in.getIndexedValue("expensebehavior", j);
      nextIndex=j;

      if (getRequestMode() == 1) {
        if (StringUtils2.isEmpty(behavior)) {
          // Every update line must carry expensebehavior, and a missing one stops the request with
          // error 500.
          throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"expensebehavior"});
        }
        //Check line id and action
        if (!behavior.toUpperCase().equals("ADD")) {
          if (StringUtils2.isEmpty(lineId)) {
            throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"expenselineid"});
          }
          else {
            // Naming a line here keeps it from the deleteabsentlines pass.
            availableLines += lineId + ",";
            int l=0;

            for(l = 0; l <conn.getExpenseCount(); l++) {
              if(lineId.equals(conn.getExpenseLineId(l))) {
                nextIndex=l;
                break;
              }
            }
            // The search ends with l equal to the expense count only when no line ID matched,
            // which raises error 500.
            if (l==conn.getExpenseCount())
              throw ErrorFactory2.formatException("500", "The expense item of lineid {0} can not be found.", new Object[]{lineId});
          }
        }
        else {
          // An added expense gets line ID -1 and sits at the old count, the index of the line
          // appended by addExpense.
          lineId = "-1";
          nextIndex=conn.getExpenseCount();
          conn.addExpense();
        }

        // A deleted line skips all field updates, and later lines are found again by ID after the
        // shift.
        if (behavior.toUpperCase().equals("DELETE")) {
          conn.removeExpense(nextIndex);
          continue;
        }
        else {
          // Updated and added lines get their line ID written, with -1 for added ones.
          conn.setExpenseLineId(nextIndex, lineId);
        }
      } else if (getRequestMode() == 0)
        conn.addExpense();

      // Values are set only when present, so an update changes only the fields the request names.
      if (!StringUtils2.isEmpty(account))
        conn.setExpenseAccountName(nextIndex, account);
      if (!StringUtils2.isEmpty(className))
        conn.setExpenseAccountId(nextIndex, className);
      if (isValueSet(description))
        conn.setExpenseMemo(nextIndex, description);
      if (!StringUtils2.isEmpty(amount))
        conn.setExpenseAmount(nextIndex, amount);
      if (!StringUtils2.isEmpty(memo))
        conn.setExpenseBillableStatus(nextIndex, BillableStatusConverter.parseBillableStatus(memo));
      if (isValueSet(type))
        conn.setExpenseCustomerName(nextIndex, type);
      if (isValueSet(number))
        conn.setExpenseCustomerId(nextIndex, number);
      if (isValueSet(ref))
        conn.setExpenseClassName(nextIndex, ref);
      if (isValueSet(date))
        conn.setExpenseClassId(nextIndex, date);
      if (isValueSet(item))
        conn.setExpenseTaxCodeName(nextIndex, item);
      if (isValueSet(last_init))
        conn.setExpenseTaxCodeId(nextIndex, last_init);

      //Add into custom field customized params
      if (getRequestMode() == 0) {
        // Expense aggregates are read and written through config with the key
        // ExpenseLineAggregate[j], using the same tag-stripping splice as item lines. The
        // aggregate must begin and end with the ExpenseLineAdd tags.
        String customFieldParams=buildCustomFieldXml(in,"ExpenseCustomFields",j);
        if(!StringUtils2.isEmpty(customFieldParams)) {
          String item_start="<ExpenseLineAdd>";
          String item_end="</ExpenseLineAdd>";
          String item_temp=conn.config("ExpenseLineAggregate[" + j + "]");
          conn.config("ExpenseLineAggregate[" + j + "]="+item_start+item_temp.substring(item_start.length(),item_temp.length()-item_end.length())+customFieldParams+item_end);
        }
      }
    }

    // When deleteabsentlines contains vendorcreditexpenseitems, compared in lower case, every
    // original expense line whose ID the request did not name is removed. The comma wrapping
    // matches whole IDs only.
    if((getRequestMode() == 1) && !StringUtils2.isEmpty(in.getValue("deleteabsentlines")) && in.getValue("deleteabsentlines").toLowerCase().contains("vendorcreditexpenseitems")) {
      for(int i=0;i<lineIds.length;i++) {
        lineId=lineIds[i];
        if(("," + availableLines).indexOf("," + lineId + ",")==-1) {
          int k=0;

          for (k = 0; k < conn.getExpenseCount(); k++) {
            if(lineId.equals(conn.getExpenseLineId(k))) {
              conn.removeExpense(k);
              break;
            }
          }
        }
      }
    }
    // If the request carried expense lines but none remain in update mode, ClearExpenseLinesFlag
    // is set.
    if((getRequestMode() == 1) && lineCount>0 && conn.getExpenseCount()==0){
    	// Flag that all expense lines were removed
    	conn.config("ClearExpenseLinesFlag=True");
    }
  }

	/**
	 * Writes transaction-level custom fields and, in update mode, per-line item custom fields.
	 * IncludeRetElements limits the response to TxnID, EditSequence and DataExtRet. When any
	 * customfield_name values are given, the transaction is fetched by ID before the fields are
	 * set and fetched again after at least one is set. Empty names are skipped, and a null value
	 * is sent as an empty string.
	 */
	protected void addCustomFields(RequestContext3 in, QbConnection conn)
							throws QbException3
	{
		int numCustoms = in.getCount("customfield_name");
		boolean first=true;
		String idSetName;

		conn.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

		if(numCustoms > 0)
			conn.get(conn.getTxnId());
		for(int index = 0; index < numCustoms; index++)
		{
			idSetName = in.getIndexedValue("customfield_name", index);
			if(StringUtils2.isEmpty(idSetName)) continue;

			String customVal = in.getIndexedValue("customfield_value", index);
			if(customVal == null) customVal = "";
			conn.setCustomField(idSetName, customVal);
			first = false;
		}
		// first stays true when every name was empty, so no second fetch is made.
		if(!first)
			conn.get(conn.getTxnId());

		// To populate the custom fields for each line of Item
		if (getRequestMode() == 1)
			addItemCustomFields(in, conn);
	}

protected void extractRows(RequestContext3 in, QbConnection conn)
							throws QbException3
{
	// An empty field list makes fillTxnFields write every header value.
	extractRowsByFields(in, conn, new Vector<String>());
}

protected void extractRowsByFields(RequestContext3 in, QbConnection conn, Vector<String> fields)
							throws QbException3
{
	extractRowsAt(in, conn, "", fields);
}

/**
 * Writes the response. When outputitem is lineitem, expenseitem or linkedtxn, there is one row per
 * line of that kind, each carrying the header values. Any other value gives a single row holding
 * the header and all three line tables. prefix is stored under rows@next before each commit.
 */
protected void extractRowsAt(RequestContext3 in, QbConnection conn, final String prefix, Vector<String> fields)
							throws QbException3
{
	// The response is logged before any row is written.
	logResponse(in, conn);

	String outputSelection = in.getValue("outputitem");
	if(! StringUtils2.isEmpty(outputSelection) && outputSelection.equals("lineitem")) {
		fillItemRows(in, conn, true, prefix, fields);
	} else if(! StringUtils2.isEmpty(outputSelection) && outputSelection.equals("expenseitem")) {
		fillExpenseRows(in, conn, true, prefix, fields);
	} else if(! StringUtils2.isEmpty(outputSelection) && outputSelection.equals("linkedtxn")) {
		fillLinkedTxnRows(in, conn, true, prefix, fields);
	} else {
		// The line tables are written with appendTxn false, so their per-line values go into the
		// same single row committed below.
		fillTxnFields(in, conn, fields);

		// Linked Transaction Table
		fillLinkedTxnRows(in, conn, false, prefix, fields);

		// Expense Line Table
		fillExpenseRows(in, conn, false, prefix, fields);

		// Item Line Table
		fillItemRows(in, conn, false, prefix, fields);

		// Commit the single row
		in.put("rows@next", prefix);
		in.commitRow();
	}
}

private void fillTxnFields(RequestContext3 in, QbConnection conn, Vector<String> fields)
throws QbException3
{
	int ruleNum = fields.size();
	// An empty fields list writes every header value. Otherwise only values whose element names
	// are listed are written, such as RefNumber or VendorRef, and the latter writes both vendor ID
	// and name.
	if(ruleNum==0 || fields.contains("TxnIDListID"))	in.put("id", conn.getTxnId());
	if(ruleNum==0 || fields.contains("RefNumber"))	in.put("referencenumber", conn.getRefNumber());
	if(ruleNum==0 || fields.contains("CreditAmount"))	in.put("amount", conn.getCreditAmount());
	if(ruleNum==0 || fields.contains("Memo"))	in.put("memo", conn.getMemo());
	if(ruleNum==0 || fields.contains("IsTaxIncluded"))		in.put("istaxincluded",	conn.config("IsTaxIncluded"));
	if(ruleNum==0 || fields.contains("ExchangeRate"))		in.put("exchangerate",		conn.config("ExchangeRate"));
	// includelinkedtxns and editsequence are written on every call, whatever the field list holds.
	in.put("includelinkedtxns",	"" + (conn.isIncludeLinkedTxns()));
	in.put("editsequence",		conn.config("EditSequence"));
	if(ruleNum==0 || fields.contains("TxnNumber"))	in.put("txnnumber",		conn.config("TransactionNumber"));
	if(ruleNum==0 || fields.contains("VendorRef"))	{
		in.put("vendorid",		conn.getVendorId());
		in.put("vendorname",		conn.getVendorName());
	}
	if(ruleNum==0 || fields.contains("APAccountRef"))	{
		in.put("accountspayableid",		conn.getAPAccountId());
		in.put("accountspayable",		conn.getAPAccountName());
	}
	if(ruleNum==0 || fields.contains("SalesTaxCodeRef"))	{
		in.put("taxcodeid",		conn.config("SalesTaxCodeId"));
		in.put("taxcode",		conn.config("SalesTaxCodeName"));
	}

	// Date, creation time and modification time are written only when non-empty, so their keys
	// stay unset otherwise.
	if(ruleNum==0 || fields.contains("TxnDate"))	if(!StringUtils2.isEmpty(conn.getTxnDate())) in.put("date",		conn.getTxnDate());
	if(ruleNum==0 || fields.contains("TimeCreated"))	if(!StringUtils2.isEmpty(conn.config("TimeCreated"))) in.put("timecreated",		conn.config("TimeCreated"));
	if(ruleNum==0 || fields.contains("TimeModified"))	if(!StringUtils2.isEmpty(conn.config("TimeModified"))) in.put("timemodified",		conn.config("TimeModified"));

	if(ruleNum==0 || fields.contains("LinkedTxn")){
		int	transactionCount = conn.getLinkedTxnCount();
		// transactioncount follows the LinkedTxn field, not the linked-transaction table.
		in.put("transactioncount", "" + transactionCount);
	}

	// Custom field outputs are read from the raw response on every call, including each per-line
	// row.
	readCustomFieldOutputs(in, conn.getResponseAggregate());
}

private void fillLinkedTxnRows(RequestContext3 in, QbConnection conn, boolean appendTxn, final String prefix, Vector<String> fields)
		throws QbException3
{
	// Each linked transaction's values are put under # keys. transactiondate is set only when
	// non-empty. With appendTxn true, each linked transaction becomes its own committed row with
	// the header values repeated.
	for(int linkedTxn = 0; linkedTxn < conn.getLinkedTxnCount();
			linkedTxn++) {
		in.put("transactionid#", conn.getLinkedTxnId(linkedTxn));
		if(!StringUtils2.isEmpty(conn.getLinkedTxnDate(linkedTxn))) in.put("transactiondate#", conn.getLinkedTxnDate(linkedTxn));
		in.put("transactionlinktype#", conn.getLinkedTxnLinkType(linkedTxn));
		in.put("transactionreferencenumber#", conn.getLinkedTxnRefNumber(linkedTxn));
		in.put("transactiontype#", conn.getLinkedTxnType(linkedTxn));
		in.put("transactionamount#", conn.getLinkedTxnAmount(linkedTxn));

		if(appendTxn) {
			fillTxnFields(in, conn, fields);

			in.put("rows@next", prefix);
			in.commitRow();
		}
	}
}
private void fillExpenseRows(RequestContext3 in, QbConnection conn, boolean appendTxn, final String prefix, Vector<String> fields)
		throws QbException3
{
	int	expenseCount = conn.getExpenseCount();
	// The count is written before the lines, so it reaches the row even when there are no expense
	// lines.
	in.put("expenseitemcount", "" + expenseCount);

	for(int expenseLine = 0; expenseLine < expenseCount;
			expenseLine++) {
		in.put("expensememo#", conn.getExpenseMemo(expenseLine));
		in.put("expenseaccount#", conn.getExpenseAccountName(expenseLine));
		in.put("expenseaccountid#", conn.getExpenseAccountId(expenseLine));
		in.put("expenseamount#", conn.getExpenseAmount(expenseLine));
		in.put("expensebillablestatus#", BillableStatusConverter.formatBillableStatus(conn.getExpenseBillableStatus(expenseLine)));
		in.put("expensecustomer#", conn.getExpenseCustomerName(expenseLine));
		in.put("expensecustomerid#", conn.getExpenseCustomerId(expenseLine));
		in.put("expenseclass#", conn.getExpenseClassName(expenseLine));
		in.put("expenseclassid#", conn.getExpenseClassId(expenseLine));
		in.put("expensetaxcode#", conn.getExpenseTaxCodeName(expenseLine));
		in.put("expensetaxcodeid#", conn.getExpenseTaxCodeId(expenseLine));
		in.put("expenselineid#", conn.getExpenseLineId(expenseLine));

		// In row-per-line mode the header values are added and the row is committed, so each
		// expense line becomes its own row.
		if(appendTxn) {
			fillTxnFields(in, conn, fields);

			in.put("rows@next", prefix);
			in.commitRow();
		}

	}
}

/**
 * Writes the item lines. A line with a group name is written first as the group with its total
 * amount, then as one entry per child item carrying the group's name and ID. In row-per-line mode,
 * the group and each child are committed as separate rows.
 */
private void fillItemRows(RequestContext3 in, QbConnection conn, boolean appendTxn, final String prefix,Vector<String> fields)
		throws QbException3
{
	int	itemCount = conn.getItemCount();
	in.put("itemcount", "" + itemCount);
	for(int item_line = 0; item_line < itemCount; item_line++) {
		in.put("itemname#", conn.getItemName(item_line));
		in.put("itemid#", conn.getItemId(item_line));
		in.put("itemlineid#", conn.getItemLineId(item_line));
		in.put("itemgroup#", conn.getItemGroupName(item_line));
		in.put("itemgroupid#", conn.getItemGroupId(item_line));
		in.put("itemdescription#", conn.getItemDescription(item_line));
		in.put("itemquantity#", conn.getItemQuantity(item_line));
		in.put("itemtaxcode#", conn.getItemTaxCodeName(item_line));
		in.put("itemtaxcodeid#", conn.getItemTaxCodeId(item_line));
		in.put("itemunitofmeasure#", conn.getItemUnitOfMeasure(item_line));
		in.put("itemoverrideaccount#", conn.getItemOverrideAccountName(item_line));
		in.put("itemoverrideaccountid#", conn.getItemOverrideAccountId(item_line));

		in.put("itemcost#", conn.getItemCost(item_line));
		in.put("itemcustomer#", conn.getItemCustomerName(item_line));
		in.put("itemcustomerid#", conn.getItemCustomerId(item_line));
		in.put("itemclass#", conn.getItemClassName(item_line));
		in.put("itemclassid#", conn.getItemClassId(item_line));

		in.put("itembillablestatus#", BillableStatusConverter.formatBillableStatus(conn.getItemBillableStatus(item_line)));

		// Here a group is recognized by its group name, while addItemLines checks the group ID.
		if(!StringUtils2.isEmpty(conn.getItemGroupName(item_line))) {
			ItemGroupLine itemRet=new ItemGroupLine();
			itemRet.setKind(0);
			itemRet.setQbxmlVersion(conn.getQbxmlVersion());
			itemRet.setAggregate(conn.getItemAggregate(item_line));

			// A group row takes its amount from ItemGroupLine.getTotalAmount rather than from the
			// connection.
			in.put("itemamount#", itemRet.getTotalAmount());

			if(appendTxn) {
				fillTxnFields(in, conn, fields);

				in.put("rows@next", prefix);
				in.commitRow();
			}

			for(int i=0;i<itemRet.getItemCount();i++) {
				// Each child overwrites the group's per-line keys with its own values, while
				// keeping the group's name and ID.
				in.put("itemamount#", itemRet.getItemAmount(i));
				in.put("itemname#", itemRet.getItemName(i));
				in.put("itemid#", itemRet.getItemId(i));
				in.put("itemlineid#", itemRet.getItemTxnLineId(i));
				in.put("itemgroup#", itemRet.getItemGroupName());
				in.put("itemgroupid#", itemRet.getItemGroupId());
				in.put("itemdescription#", itemRet.getItemDescription(i));
				in.put("itemquantity#", itemRet.getItemQuantity(i));
				in.put("itemtaxcode#", itemRet.getItemTaxCodeName(i));
				in.put("itemtaxcodeid#", itemRet.getItemTaxCodeId(i));
				in.put("itemunitofmeasure#", itemRet.getItemUnitOfMeasure(i));
				in.put("itemoverrideaccount#", itemRet.getItemOverrideAccountName(i));
				in.put("itemoverrideaccountid#", itemRet.getItemOverrideAccountId(i));

				in.put("itemcost#", itemRet.getItemCost(i));
				in.put("itemcustomer#", itemRet.getItemCustomerName(i));
				in.put("itemcustomerid#", itemRet.getItemCustomerId(i));
				in.put("itemclass#", itemRet.getItemClassName(i));
				in.put("itemclassid#", itemRet.getItemClassId(i));

				in.put("itembillablestatus#", BillableStatusConverter.formatBillableStatus(itemRet.getItemBillableStatus(i)));

				if(appendTxn) {
					fillTxnFields(in, conn, fields);

					in.put("rows@next", prefix);
					in.commitRow();
				}
			}
		} else {
			// A plain item takes its amount straight from the connection line.
			in.put("itemamount#", conn.getItemAmount(item_line));

			if(appendTxn) {
				fillTxnFields(in, conn, fields);

				in.put("rows@next", prefix);
				in.commitRow();
			}
		}
	}
}

/**
	* Logs the request to the event log named by the 'logfile' parameter.
	*
	* @param ctx a RequestContext3 which contains the request parameters
	* @param conn a QbConnection which holds the request
	*/
	protected void logRequest(RequestContext3 ctx, QbConnection conn)
		throws QbException3
	{
		// Nothing is logged unless logfile names an event log.
		final String logfile = ctx.getValue("logfile");
		if(!StringUtils2.isEmpty(logfile))
		{
			String req = "";
			// Mode 1 logs the update request aggregate and mode 0 logs the add request aggregate.
			// Any other mode logs only the class name.
			if(getRequestMode() == 1)
				req += "Update request:\r\n" + conn.getRequestAggregate() + "\r\n";
			else if(getRequestMode() == 0)
				req += "Add request:\r\n" + conn.getRequestAggregate() + "\r\n";
			else
				req += StringUtils2.nameOf(this) + " request sent" + "\r\n";

			EventLogSink.lookup(logfile).write(3, "\r\n" + req);
		}
	}

	/**
	* Logs the response to the event log named by the 'logfile' parameter.
	*
	* @param ctx a RequestContext3 which contains the request parameters
	* @param conn a QbConnection which holds the response
	*/
	protected void logResponse(RequestContext3 ctx, QbConnection conn)
		throws QbException3
	{
		// The response aggregate is written only when logfile is non-empty, using the same sink
		// lookup as logRequest.
		final String logfile = ctx.getValue("logfile");
		if(!StringUtils2.isEmpty(logfile))
			EventLogSink.lookup(logfile).write(3, "\r\nResponse:\r\n" + conn.getResponseAggregate());
	}
	
  @Override
  protected void applyRecordToFile(RequestContext3 ctx, QbConnection conn)
    throws QbException3
  {
    // The path goes inside double quotes in the RecordToFile config string. Nothing is set when
    // recordtofile is empty.
    String recordfile = ctx.getValue("recordtofile");

    // "Record to File" option has param set, request to have file recorded
    if(!StringUtils2.isEmpty(recordfile)) {
      conn.config("RecordToFile=\"" + recordfile + "\"");
    }
  }
}
