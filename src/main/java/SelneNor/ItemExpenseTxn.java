/*
 * Copies named request parameters onto a credit card charge request and writes the request's
 * contents back out as output fields and rows. applyRequest sets the header values, then hands the
 * item lines and the expense lines to applyItemLines and applyExpenseLines. Those two passes
 * depend on getRequestMode(). Mode 0 is logged as an add: it clears the lines and rebuilds them,
 * one line per parameter index. Mode 1 is logged as an update: it edits the lines already held by
 * the request, finding each by line id and following a per-line ADD, DELETE or UPDATE behavior.
 * writeOutputRows turns the result into outputs, and the spec strings list the parameter names
 * that all of these methods read and write.
 */
package SelneNor;

import java.util.Vector;

/**
 * Each method works on the single CreditCardChargeRequest passed to it. Apart from the two
 * description strings at the end, the class keeps no state of its own between calls.
 */
public class ItemExpenseTxn extends QuickBooksRequestBuilder
{
    /**
     * Lists every output of a charge: the header fields written by writeHeaderFields, then the
     * custom field outputs, then the expense and item line outputs. The names here must match the
     * keys given to context.setOutput. For example, id carries the TxnID, and exchangerate and
     * istaxincluded are read back through request.config.
     */
    public static final String transactionOutputSpec = "<output name=id           \t\t            desc='The refId of the record.'/>"
            + "<output name=accountid                   desc='The account id, reference to the bank or credit card company.'/>"
            + "<output name=accountname                 desc='The account name, reference to the bank or credit card company.'/>"
            + "<output name=memo                        desc='Memo to appear on internal reports only.'/>"
            + "<output name=payeeid                     desc='The payee id, reference to entity from whom merchandise was purchased.'/>"
            + "<output name=payeename                   desc='The payee name, reference to entity from whom merchandise was purchased.'/>"
            + "<output name=referencenumber             desc='Reference number for the transaction.'/>"
            + "<output name=date                        desc='Date of transaction.'/>"
            + "<output name=amount                      desc='The amount of transaction.'/>"
            + "<output name=exchangerate                desc='Exchange Rate is the market price for which this currency can be exchanged for "
            + "the currency used by the QuickBooks company file as the 'home' currency.'/>"
            + "<output name=istaxincluded               desc='Determines if tax is included in the transaction amount. "
            + "Only available in international editions of QuickBooks.'/>"
            + "<output name=timemodified                desc='When the transaction was modified.'/>"
            + "<output name=timecreated                 desc='When the transaction was created.'/>"
            + ItemExpenseTxn.customFieldOutputParams
            + ItemExpenseTxn.expenseOutputSpec + ItemExpenseTxn.itemOutputSpec;

    /**
     * Per-line item outputs, matching the keys set in writeItemRows. The itemcount entry is
     * written by writeHeaderFields, and only when there is no field filter or ItemLineRet is among
     * the requested fields.
     */
    public static final String itemOutputSpec = "<output name=itemcount                      desc='The count of line items.'/>"
            + "<output name=itemname#                      desc='The item name.'/>"
            + "<output name=itemid#                        desc='The item id.'/>"
            + "<output name=itemgroup#                     desc='Item group name. Reference to a group of line items this item is part of.'/>"
            + "<output name=itemgroupid#                   desc='Item group name. Reference to a group of line items this item is part of.'/>"
            + "<output name=itemdescription#               desc='A description of the item.'/>"
            + "<output name=itemquantity#                  desc='The quantity of items or item group.'/>"
            + "<output name=itemtaxcode#                   desc='Sales tax information for this item.'/>"
            + "<output name=itemtaxcodeid#                 desc='Sales tax information for this item.'/>"
            + "<output name=itemamount#                    desc='Total amount for this item.'/>"
            + "<output name=itemunitofmeasure#             desc='Unit of measure describing the Quantity.'/>"
            + "<output name=itemoverrideaccount#     \t\t\t desc='An account which will override the default account for the line item.' />"
            + "<output name=itemoverrideaccountid#     \t\t desc='An account which will override the default account for the line item.' />"
            + "<output name=itemcost#                      desc='Unit cost for item.'/>"
            + "<output name=itemcustomer#                  desc='The name of the customer who ordered the item.'/>"
            + "<output name=itemcustomerid#                desc='The unique id of the customer who ordered the item..'/>"
            + "<output name=itemclass#                     desc='The class name of the item.'/>"
            + "<output name=itemclassid#                   desc='The class name of the item.'/>"
            + "<output name=itemlineid#                    desc='The line id of the item. This lineId can be used to update this item.'/>"
            + "<output name=itembillablestatus#            desc='Billing status of this item.'/>";

    /**
     * Per-line expense outputs, matching the keys set in writeExpenseRows. The expenseitemcount
     * entry is written by writeHeaderFields, and only when there is no field filter or
     * ExpenseLineRet is requested.
     */
    public static final String expenseOutputSpec = "<output name=expenseitemcount     \t           desc='The count of expense lines.'/>"
            + "<output name=expensememo#                   desc='A memo for this expense line.'/> "
            + "<output name=expenseaccount#                desc='The account that this expense is being charged to.'/> "
            + "<output name=expenseaccountid#              desc='The account that this expense is being charged to.'/> "
            + "<output name=expenseamount#                 desc='The total amount of this expense line.'/> "
            + "<output name=expensebillablestatus#         desc='The billing status of this expense line.'/> "
            + "<output name=expensecustomer#               desc='The customer associated with this expense line.'/> "
            + "<output name=expensecustomerid#             desc='The unique id of the customer associated with this expense line.'/> "
            + "<output name=expenseclass#                  desc='The class name of this expense.'/> "
            + "<output name=expenseclassid#                desc='The class name of this expense.'/> "
            + "<output name=expensetaxcode#                desc='Sales tax information for this item.'/> "
            + "<output name=expensetaxcodeid#              desc='Sales tax information for this item.'/> "
            + "<output name=expenselineid#                 desc='The line id of this item. The lineId can be used to update this item.'/> ";

    /**
     * Built on each call, not stored, because itemlineid and item_behavior are listed only when
     * getRequestMode() returns 1. In mode 0 every line is newly appended, so no line id or
     * behavior is read for it. Each name here must match a key read by getIndexedValue in
     * applyItemLines. The itembillablestatus values are the texts handed to
     * BillableStatusConverter.parse.
     */
    protected String itemInputSpec() {
        return "<input name=itemname#     \t\t\t\t    desc='The name of the kind of item.' />"
                + "<input name=itemid#     \t\t\t\t            desc='The id of the kind of item.' />"
                + "<input name=itemgroup#     \t\t\t\t        desc='The name of the group of line items.' />"
                + "<input name=itemgroupid#     \t\t\t\t      desc='The id of the group of line items.' />"
                + "<input name=itemdescription#     \t\t\t    desc='A description of the item.' />"
                + "<input name=itemquantity#     \t\t\t\t      desc='The quantity of items or item group.' />"
                + "<input name=itemtaxcode#     \t\t\t        desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />"
                + "<input name=itemtaxcodeid#     \t\t\t\t    desc='Sales tax information for this item. This requires QBXML Version 6.0 or higher.' />"
                + "<input name=itemamount#     \t\t\t\t        desc='The total amount of this item.' />"
                + "<input name=itemunitofmeasure#     \t\t    desc='Unit of measure describing the Quantity. This requires QBXML Version 7.0 or higher.' />"
                + "<input name=itemoverrideaccount#     \t    desc='An account which will override the default account for the line item.' />"
                + "<input name=itemoverrideaccountid#         desc='An account which will override the default account for the line item.' />"
                + "<input name=itemcost#     \t\t\t\t          desc='Unit cost for an item.' />"
                + "<input name=itemcustomer#     \t\t\t\t      desc='The name of the customer who ordered the item. ' />"
                + "<input name=itemcustomerid#     \t\t\t\t    desc='The unique id of the customer who ordered the item. ' />"
                + "<input name=itemclass#     \t\t\t\t        desc='The class of item.' />"
                + "<input name=itemclassid#     \t\t\t\t      desc='Unique id for the class of item.' />"
                + (getRequestMode() == 1
                ? "<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />"
                : "")
                + (getRequestMode() == 1
                ? "<input name=item_behavior#   desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>"
                : "")
                + "<input name=itembillablestatus#     \t\t\t\tdesc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";
    }

    /**
     * Expense line inputs, read by applyExpenseLines. expensebehavior appears only in mode 1.
     * expenselineid is listed in both modes, but in mode 0 applyExpenseLines reads it without
     * setting it on the new line.
     */
    protected String expenseInputSpec() {
        return "<input name=expenseaccount#            desc='The account that this expense is being charged to.'/>"
                + "<input name=expenseaccountid#               desc='The account that this expense is being charged to.'/>"
                + "<input name=expensememo#                    desc='A memo for this expense line.'/>"
                + "<input name=expenseamount#     \t           desc='The total amount of this expense line.' />"
                + "<input name=expensebillablestatus#     \t\t desc='The billing status of this expense line. '  values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />"
                + "<input name=expensecustomer#     \t\t\t\t   desc='The customer associated with this expense line.' />"
                + "<input name=expensecustomerid#     \t\t\t\t desc='The unique id of the customer associated with this expense line.' />"
                + "<input name=expenseclass#     \t\t\t\t       desc='The class name of this expense. ' />"
                + "<input name=expenseclassid#     \t\t\t\t     desc='The class name of this expense. ' />"
                + "<input name=expensetaxcode#     \t\t\t\t     desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />"
                + "<input name=expensetaxcodeid#     \t\t\t\t   desc='Sales tax information for this item. Needs QuickBooks 2007 or higher.' />"
                + (getRequestMode() == 1
                ? "<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>"
                : "")
                + "<input name=expenselineid#                  desc='The line id of this item. The lineId can be used to update this item.'/> ";
    }

    /**
     * Header inputs, then customFieldInputParams, then the expense and item line inputs.
     * accountInputsInfo strips the line inputs by removing the exact string expenseInputSpec() +
     * itemInputSpec(). For that removal to work, the two line specs must stay last and in this
     * order.
     */
    protected String headerInputSpec() {
        return "<input name=accountid             desc='The account id, reference to the bank or credit card company.'/>"
                + "<input name=accountname                desc='The account name, reference to the bank or credit card company.'/>"
                + "<input name=memo                       desc='Memo to appear on internal reports only.'/>"
                + "<input name=payeeid                    desc='The payee id, reference to entity from whom merchandise was purchased.'/>"
                + "<input name=payeename                  desc='The payee name, reference to entity from whom merchandise was purchased.'/>"
                + "<input name=referencenumber            desc='Reference number for the transaction.'/>"
                + "<input name=date                       desc='The date of the transaction. The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.' />"
                + "<input name=exchangerate               desc='Exchange Rate is the market price for which this currency can be exchanged for "
                + "the currency used by the QuickBooks company file as the 'home' currency.'/>"
                + "<input name=istaxincluded              desc='Determines if tax is included in the transaction amount. "
                + "Only available in international editions of QuickBooks.'/>"
                + customFieldInputParams + expenseInputSpec() + itemInputSpec();
    }

    /**
     * Each header value is copied only when isValueSet accepts it. An absent value leaves whatever
     * the request already holds, so in update mode the loaded value survives. Values that have no
     * setter are passed as "Name=value" strings to request.config. The line passes run after the
     * header so that the last-line check below sees the final line counts.
     */
    protected void applyRequest(RequestContext3 context, CreditCardChargeRequest request) throws QbException3 {
        String accountId = context.getValue("accountid");
        if (isValueSet(accountId)) {
            request.setAccountId(accountId);
        }

        String accountName = context.getValue("accountname");
        if (isValueSet(accountName)) {
            request.setAccountName(accountName);
        }

        String memo = context.getValue("memo");
        if (isValueSet(memo)) {
            request.setMemo(memo);
        }

        String payeeId = context.getValue("payeeid");
        if (isValueSet(payeeId)) {
            request.setPayeeId(payeeId);
        }

        String payeeName = context.getValue("payeename");
        if (isValueSet(payeeName)) {
            request.setPayeeName(payeeName);
        }

        String referenceNumber = context.getValue("referencenumber");
        if (isValueSet(referenceNumber)) {
            request.setRefNumber(referenceNumber);
        }

        String date = context.getValue("date");
        if (isValueSet(date)) {
            // The input is described as YYYY-MM-DD, and toQbDate converts it before it is stored
            // as the transaction date.
            request.setTxnDate(toQbDate(date));
        }

        String tax1Total = context.getValue("tax1total");
        if (isValueSet(tax1Total)) {
            // The tax totals are passed through as raw text, with no parsing or range check.
            request.config("Tax1Total=" + tax1Total);
        }

        String tax2Total = context.getValue("tax2total");
        if (isValueSet(tax2Total)) {
            request.config("Tax2Total=" + tax2Total);
        }

        String exchangeRate = context.getValue("exchangerate");
        if (isValueSet(exchangeRate)) {
            // The exchange rate is also passed as raw text, and it is read back under the same
            // config name when output is written.
            request.config("ExchangeRate=" + exchangeRate);
        }

        String isTaxIncluded = context.getValue("istaxincluded");
        if (isValueSet(isTaxIncluded)) {
            // The text is turned into a boolean by StringUtils2.toBoolean with false as its
            // default, and that boolean is appended to the config string.
            request.config("IsTaxIncluded=" + StringUtils2.toBoolean(isTaxIncluded, false));
        }

        // Items are applied before expenses. Each pass touches only its own kind of line, but both
        // must finish before the count check below.
        applyItemLines(context, request);
        applyExpenseLines(context, request);

        // An update may not remove every line of the transaction
        if (getRequestMode() == 1 && request.getExpenseCount() == 0 && request.getItemCount() == 0) {
            throw ErrorFactory2.createException("500",
                    "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.",
                    new Object[0]);
        }
    }

    /**
     * Applies the indexed item parameters to the request's item lines. In mode 1 it first records
     * the existing line ids and wraps each existing group line in an ItemGroupLine. Each index
     * then either goes through addOrUpdateItemLine or is resolved to a line position and has its
     * fields copied. After the loop it writes the group lines back, deletes absent lines if asked,
     * and flags a fully cleared item list. In mode 0 it clears the item lines and appends one line
     * per index.
     */
    private void applyItemLines(RequestContext3 context, CreditCardChargeRequest request) throws QbException3 {

        String opLineId = null;
        String[] list = null;
        // Holds one ItemGroupLine per existing group line, each built from that line's aggregate.
        // The list is handed to addOrUpdateItemLine and written back into the request after the
        // loop, matched by transaction line id, or appended when the id is "-1".
        Vector<ItemGroupLine> addGroups = new Vector<>(); // only used by update
        // mode
        int opCount = 0;
        if (getRequestMode() == 1) {
            // This snapshot of the line ids is taken before any edit. deleteabsentlines therefore
            // compares against the lines as loaded, not against lines added during this call.
            list = new String[request.getItemCount()];
            for (int i = 0; i < request.getItemCount(); i++) {
                list[i] = request.getItemLineId(i);
                if (!StringUtils2.isEmpty(request.getItemGroupId(i))) {
                    ItemGroupLine add = new ItemGroupLine();
                    add.setKind(0);
                    add.setQbxmlVersion(request.getQbxmlVersion());
                    add.setAggregate(request.getItemAggregate(i));
                    addGroups.add(add);
                }
            }
            // In update mode, the number of item_behavior values sets how many indices are
            // processed. Any index within that count that has no behavior throws in the loop.
            opCount = context.getValueCount("item_behavior");
        } else if (getRequestMode() == 0) {
            ParamMap param = context.getParams();
            // In add mode the widest indexed item parameter sets the line count. For example, if
            // itemname has 2 values and itemquantity has 3, opCount is 3 and three lines are
            // appended, with the third having no name.
            String[] keys = param.findKeys("item*");
            for (int i = 0; i < keys.length; i++) {
                if (param.getIndexCount(keys[i]) > opCount) {
                    opCount = param.getIndexCount(keys[i]);
                }
            }
            // Clearing first makes the appended line at each index sit at the same position as
            // opIndex. The custom field step relies on this when it reads
            // getItemAggregate(opIndex).
            request.clearItemLines();
        }

        // A comma-terminated list of the existing line ids this request named, such as "a,b,".
        // deleteabsentlines uses it to decide which loaded lines to keep.
        String opStr = "";
        for (int opIndex = 0; opIndex < opCount; opIndex++) {
            // Every field is read for every index. A missing value comes back empty or null, and
            // the setters below skip it.
            opLineId = context.getIndexedValue("itemlineid", opIndex);
            String name = context.getIndexedValue("itemname", opIndex);
            String id = context.getIndexedValue("itemid", opIndex);
            String description = context.getIndexedValue("itemdescription", opIndex);
            String quantity = context.getIndexedValue("itemquantity", opIndex);
            String uom = context.getIndexedValue("itemunitofmeasure", opIndex);
            String cost = context.getIndexedValue("itemcost", opIndex);
            String amount = context.getIndexedValue("itemamount", opIndex);
            String custName = context.getIndexedValue("itemcustomer", opIndex);
            String custId = context.getIndexedValue("itemcustomerid", opIndex);
            String className = context.getIndexedValue("itemclass", opIndex);
            String classId = context.getIndexedValue("itemclassid", opIndex);
            String taxCode = context.getIndexedValue("itemtaxcode", opIndex);
            String taxCodeId = context.getIndexedValue("itemtaxcodeid", opIndex);
            String billableStatus = context.getIndexedValue("itembillablestatus", opIndex);
            String overrideAcct = context.getIndexedValue("itemoverrideaccount", opIndex);
            String overrideAcctId = context.getIndexedValue("itemoverrideaccountid", opIndex);

            String groupName = context.getIndexedValue("itemgroup", opIndex);
            String groupId = context.getIndexedValue("itemgroupid", opIndex);

            String lineItemBehavior = context.getIndexedValue("item_behavior", opIndex);
            // The position in the request of the line being changed. It starts at opIndex, which
            // is already right in add mode, and in update mode it is replaced by the position
            // found from the line id or by the newly appended line's position.
            int lineItemOpIndex = opIndex;

            if (getRequestMode() == 1) {
                // In update mode every index must say what to do with its line, so an empty
                // behavior throws error "500" before anything is changed.
                if (StringUtils2.isEmpty(lineItemBehavior)) {
                    throw ErrorFactory2.createException("500",
                            "The {0} must be specified for Update items.", new Object[]{
                                    "item_behavior"});
                }
                // group lines and lines with a line id may be handled by the group merge
                if (!StringUtils2.isEmpty(groupName) || !StringUtils2.isEmpty(groupId)
                        || !StringUtils2.isEmpty(opLineId)) {
                    // Group lines, and lines given with a line id, are offered to
                    // addOrUpdateItemLine together with addGroups. When it returns true, the index
                    // is skipped here and nothing below touches the request for it. The group list
                    // it may have changed is merged back after the loop.
                    if (addOrUpdateItemLine(addGroups, 0,
                            context, opIndex)) {
                        // already handled, continue the loop
                        continue;
                    }
                }
                // The behavior is compared in upper case, so "delete" and "Delete" both count. Any
                // behavior other than ADD needs an existing line id, and that includes values
                // other than DELETE and UPDATE.
                if (!lineItemBehavior.toUpperCase().equals("ADD")) {
                    if (StringUtils2.isEmpty(opLineId)) {
                        throw ErrorFactory2.createException("500",
                                "The {0} must be specified for update or delete line items.",
                                new Object[]{
                                        "itemlineid"});
                    }
                    // The id is recorded before the lookup. If the lookup fails, the exception
                    // ends the call anyway.
                    opStr += opLineId + ",";

                    int p = 0;
                    // The line's position is found by id on each iteration, not kept from the
                    // snapshot, because earlier DELETEs in this loop shift later lines down.
                    for (p = 0; p < request.getItemCount(); p++) {
                        if (opLineId.equals(request.getItemLineId(p))) {
                            lineItemOpIndex = p;
                            break;
                        }
                    }
                    // The loop ran to the end without a break, so no current line has this id.
                    if (p == request.getItemCount()) {
                        // No lineItem of specified lineid can be found.
                        throw ErrorFactory2.createException("500",
                                "The line item of lineid {0} can not be found.",
                                new Object[]{opLineId});
                    }
                } else {
                    // if is to add line item use -1 as the opLineId
                    opLineId = "-1";
                    // An ADD appends a new line. Its position is the count taken before appending,
                    // so with 3 lines the new line is at index 2 once it is added. The id "-1"
                    // marks it as new when it is set below.
                    lineItemOpIndex = request.getItemCount();
                    request.addItemLine();
                }

                // A DELETE removes the line and skips all field copying for this index. A behavior
                // other than ADD, DELETE or UPDATE falls through and has its fields applied
                // without the backfill below.
                if (lineItemBehavior.toUpperCase().equals("DELETE")) {
                    request.removeItemLine(lineItemOpIndex);
                    continue;
                } else if (lineItemBehavior.toUpperCase().equals("UPDATE")) {
                    // for update line item, if some parameters are absent, need
                    // get them from the item line in QB

                    if (groupName == null) {
                        // For UPDATE, the group, name and id are taken from the existing line only
                        // when the parameter is absent (null). An empty value is kept as given.
                        // This backfill lets the group test below classify an update that supplies
                        // only, say, a quantity.
                        groupName = request.getItemGroup(lineItemOpIndex);
                    }

                    if (groupId == null) {
                        groupId = request.getItemGroupId(lineItemOpIndex);
                    }

                    if (name == null) {
                        name = request.getItemName(lineItemOpIndex);
                    }

                    if (id == null) {
                        id = request.getItemId(lineItemOpIndex);
                    }
                }

                // Stores either the existing line's id or "-1" for a line added in this pass.
                request.setItemLineId(lineItemOpIndex, opLineId);
            } else if (getRequestMode() == 0) {
                // default mode
                request.addItemLine();
            }

            boolean itemIsGroup = false;
            // A line is a group when a group name or group id is present. Otherwise it stays a
            // plain item line, whether or not a name or id was given.
            if (StringUtils2.isEmpty(groupName) && StringUtils2.isEmpty(groupId)) {
                if (!StringUtils2.isEmpty(name) || !StringUtils2.isEmpty(id)) {
                    itemIsGroup = false;
                }
            } else {
                // a group name or group id marks a group line
                itemIsGroup = true;
            }

            // Quantity and unit of measure are applied to group and plain lines alike. Every other
            // field is applied only to plain lines.
            if (!StringUtils2.isEmpty(quantity)) {
                request.setItemQuantity(lineItemOpIndex, quantity);
            }

            if (isValueSet(uom)) {
                request.setItemUnitOfMeasure(lineItemOpIndex, uom);
            }

            // A group line takes only its group name and id. Description, cost, amount, customer,
            // class, tax code, billable status and override account given for a group index are
            // ignored.
            if (itemIsGroup) {
                if (!StringUtils2.isEmpty(groupName)) {
                    request.setItemGroup(lineItemOpIndex, groupName);
                }

                if (!StringUtils2.isEmpty(groupId)) {
                    request.setItemGroupId(lineItemOpIndex, groupId);
                }
            } else {
                if (!StringUtils2.isEmpty(name)) {
                    request.setItemName(lineItemOpIndex, name);
                }

                if (!StringUtils2.isEmpty(id)) {
                    request.setItemId(lineItemOpIndex, id);
                }

                if (isValueSet(description)) {
                    request.setItemDescription(lineItemOpIndex, description);
                }

                if (!StringUtils2.isEmpty(cost)) {
                    request.setItemCost(lineItemOpIndex, cost);
                }

                if (!StringUtils2.isEmpty(amount)) {
                    request.setItemAmount(lineItemOpIndex, amount);
                }

                if (isValueSet(custName)) {
                    request.setItemCustomer(lineItemOpIndex, custName);
                }

                if (isValueSet(custId)) {
                    request.setItemCustomerId(lineItemOpIndex, custId);
                }

                if (isValueSet(className)) {
                    request.setItemClass(lineItemOpIndex, className);
                }

                if (isValueSet(classId)) {
                    request.setItemClassId(lineItemOpIndex, classId);
                }

                if (isValueSet(taxCode)) {
                    request.setItemTaxCode(lineItemOpIndex, taxCode);
                }

                if (isValueSet(taxCodeId)) {
                    request.setItemTaxCodeId(lineItemOpIndex, taxCodeId);
                }

                if (!StringUtils2.isEmpty(billableStatus)) {
                    // BillableStatusConverter.parse maps the input text, one of EMPTY, BILLABLE,
                    // NOTBILLABLE or HASBEENBILLED, to the value the request stores.
                    request.setItemBillableStatus(lineItemOpIndex,
                            BillableStatusConverter.parse(billableStatus));
                }

                if (isValueSet(overrideAcct)) {
                    request.setItemOverrideAccount(lineItemOpIndex, overrideAcct);
                }

                if (isValueSet(overrideAcctId)) {
                    request.setItemOverrideAccountId(lineItemOpIndex, overrideAcctId);
                }
            }

            // When an UPDATE gives no amount, the amount is recomputed as cost times quantity,
            // using the line's values after this update. For example, a cost of "2.50" and a
            // quantity of "4" give 10.0, which formatAmount then formats.
            if ((getRequestMode() == 1)
                    && lineItemBehavior.toUpperCase().equals("UPDATE")
                    && StringUtils2.isEmpty(amount)) // need calculate amount
            {
                double doubleCost = 0;
                double doubleQuantity = 0;

                doubleCost = parseAmountOrDefault(request.getItemCost(lineItemOpIndex));
                doubleQuantity = parseAmountOrDefault(request
                        .getItemQuantity(lineItemOpIndex));

                // If either the parsed cost or the parsed quantity is negative, the stored amount
                // is left unchanged.
                if ((doubleCost >= 0) && (doubleQuantity >= 0)) {
                    request.setItemAmount(lineItemOpIndex, formatAmount((doubleCost * doubleQuantity)));
                }
            }

            // Custom fields are added to a line only in add mode. In update mode,
            // applyCustomFields calls addItemCustomFields instead.
            if (getRequestMode() == 0) {
                CharSequence openTag;
                CharSequence closeTag;
                String customFields = buildCustomFieldXml(context,
                        "ItemCustomFields", opIndex);

                // buildCustomFieldXml returns the ItemCustomFields XML for this index. When that
                // XML is empty, the line's aggregate is left as it is.
                if (!StringUtils2.isEmpty(customFields)) {
                    if (itemIsGroup) {
                        openTag = "<ItemGroupLineAdd>";
                        closeTag = "</ItemGroupLineAdd>";
                    } else {
                        openTag = "<ItemLineAdd>";
                        closeTag = "</ItemLineAdd>";
                    }

                    // insert the custom fields before the closing tag of the line
                    String lineXML = request.getItemAggregate(opIndex);
                    // The tags are cut off by length and their text is not checked, so the
                    // aggregate must start and end with exactly these tags. For example,
                    // "<ItemLineAdd>X</ItemLineAdd>" loses 13 leading and 14 trailing characters,
                    // leaving "X", and is rebuilt as "<ItemLineAdd>X" + fields + "</ItemLineAdd>".
                    // The group tags are 18 and 19 characters long.
                    lineXML = lineXML.substring(openTag.length());
                    lineXML = lineXML.substring(0, lineXML.length() - closeTag.length());
                    lineXML = openTag + lineXML + customFields + closeTag;
                    request.setItemLineAggregate(opIndex, lineXML);
                }
            }
        }

        // This step writes each wrapped group back into the request. A group with a real line id
        // replaces the aggregate of the line with that id and adds the id to opStr, so
        // deleteabsentlines keeps that line. If no line has the id, nothing is changed. A group
        // with id "-1" is appended as a new line.
        if (getRequestMode() == 1) {
            // merge group
            for (int i = 0; i < addGroups.size(); i++) {
                // The count before appending is the position the appended group line will take.
                int index = request.getItemCount();
                ItemGroupLine group = addGroups.get(i);
                String lineId = group.getTxnLineId();
                int j = 0;
                if (!lineId.equals("-1")) {
                    opStr += lineId + ",";
                    for (j = 0; j < index; j++) {
                        if (lineId.equals(request.getItemLineId(j))) {
                            request.setItemLineAggregate(j, group.getAggregate());
                            break;
                        }
                    }
                } else {
                    // a new item group line was found
                    request.addItemLine();
                    request.setItemLineAggregate(index, group.getAggregate());
                }
            }
            // The check for "creditcardchargelineitems" ignores case and uses contains, so a
            // single deleteabsentlines value can name both the item and the expense kinds. Every
            // line from the snapshot that this request did not name is removed.
            if (getRequestMode() == 1
                    && !StringUtils2.isEmpty(context.getValue("deleteabsentlines"))
                    && context.getValue("deleteabsentlines").toLowerCase()
                    .contains("creditcardchargelineitems")) {
                // Delete the existing line items that were not named
                // in the update request.
                int p;
                for (p = 0; p < list.length; p++) {
                    String tmpLineId = list[p];
                    // The ids are wrapped in commas so that one id cannot match inside another.
                    // With opStr "11,2,", the search text ",11,2," contains ",2," but not ",1,".
                    // Lines already removed by DELETE are in opStr and are skipped here.
                    if (("," + opStr).indexOf("," + tmpLineId + ",") != -1) {
                        continue;
                    }

                    // delete it
                    for (int q = 0; q < request.getItemCount(); q++) {
                        if (tmpLineId.equals(request.getItemLineId(q))) {
                            request.removeItemLine(q);
                            break;
                        }
                    }
                }
            }

            // If item operations were given and no item lines remain, the request is flagged to
            // clear them. This covers updates that empty the item lines while expense lines
            // remain; the check in applyRequest rejects emptying both.
            if ((opCount > 0) && (request.getItemCount() == 0)) {
                // All line items were removed; flag the request to clear
                // the item lines.
                request.config("ClearItemLinesFlag=True");
            }

        }
    }

    /**
     * Does the same job as applyItemLines for expense lines, without group handling, UPDATE
     * backfill or amount recomputation. Mode 1 matches indices to existing lines by expenselineid
     * and appends for ADD. Only DELETE skips the field copy, so any other behavior overwrites the
     * fields that were supplied. Mode 0 clears the expense lines and appends one line per index.
     */
    private void applyExpenseLines(RequestContext3 context, CreditCardChargeRequest request) throws QbException3 {

        String opLineId = null;
        String[] list = null;
        int opCount = 0;
        if (getRequestMode() == 1) {
            // This snapshot of the expense line ids is taken before any edit, so deleteabsentlines
            // compares against the loaded lines only.
            list = new String[request.getExpenseCount()];
            for (int i = 0; i < request.getExpenseCount(); i++) {
                list[i] = request.getExpenseLineId(i);
            }
            // In update mode, the number of expensebehavior values sets how many indices are
            // processed.
            opCount = context.getValueCount("expensebehavior");
        } else if (getRequestMode() == 0) {
            ParamMap param = context.getParams();
            // In add mode the widest indexed expense parameter sets the line count. For example,
            // expenseaccount with 2 values and expenseamount with 1 value gives 2 lines.
            String[] keys = param.findKeys("expense*");
            for (int i = 0; i < keys.length; i++) {
                if (param.getIndexCount(keys[i]) > opCount) {
                    opCount = param.getIndexCount(keys[i]);
                }
            }
            // Clearing first lets index opIndex name this pass's line, both when fields are set
            // and in the ExpenseLineAggregate key below.
            request.clearExpenseLines();
        }

        String opStr = "";
        for (int opIndex = 0; opIndex < opCount; opIndex++) {
            String account = context.getIndexedValue("expenseaccount", opIndex);
            String accountId = context.getIndexedValue("expenseaccountid", opIndex);
            String memo = context.getIndexedValue("expensememo", opIndex);
            String amount = context.getIndexedValue("expenseamount", opIndex);

            String billableStatus = context.getIndexedValue("expensebillablestatus", opIndex);
            String custName = context.getIndexedValue("expensecustomer", opIndex);
            String custId = context.getIndexedValue("expensecustomerid", opIndex);
            String className = context.getIndexedValue("expenseclass", opIndex);
            String classId = context.getIndexedValue("expenseclassid", opIndex);
            String taxCode = context.getIndexedValue("expensetaxcode", opIndex);
            String taxCodeId = context.getIndexedValue("expensetaxcodeid", opIndex);
            opLineId = context.getIndexedValue("expenselineid", opIndex);
            String expenseLineBehavior = context.getIndexedValue("expensebehavior", opIndex);

            int expenseLineOpIndex = opIndex;
            if (getRequestMode() == 1) {
                // As for items, an empty behavior throws error "500" before any line is touched.
                if (StringUtils2.isEmpty(expenseLineBehavior)) {
                    throw ErrorFactory2.createException("500",
                            "The {0} must be specified for Update items.", new Object[]{
                                    "expensebehavior"});
                }

                // Any behavior other than ADD, compared in upper case, must give a line id that
                // exists on the request.
                if (!expenseLineBehavior.toUpperCase().equals("ADD")) {
                    if (StringUtils2.isEmpty(opLineId)) {
                        throw ErrorFactory2.createException("500",
                                "The {0} must be specified for update or delete line items.",
                                new Object[]{
                                        "expenselineid"});
                    }

                    // The named id is recorded so that deleteabsentlines keeps this line.
                    opStr += opLineId + ",";
                    // is not add
                    int p = 0;
                    // The position is found by id on each pass because earlier DELETEs shift later
                    // lines down.
                    for (p = 0; p < request.getExpenseCount(); p++) {
                        if (opLineId.equals(request.getExpenseLineId(p))) {
                            expenseLineOpIndex = p;
                            break;
                        }
                    }
                    // The loop ran to the end without a break, so no current expense line has this
                    // id.
                    if (p == request.getExpenseCount()) {
                        // No lineItem of specified lineid can be found.
                        throw ErrorFactory2.createException("500",
                                "The expense item of lineid {0} can not be found.",
                                new Object[]{opLineId});
                    }
                } else {
                    // An ADD appends at the end and marks the line with id "-1". For example, with
                    // 2 existing lines the new line's position is 2.
                    opLineId = "-1";
                    expenseLineOpIndex = request.getExpenseCount();
                    request.addExpenseLine();
                }

                if (expenseLineBehavior.toUpperCase().equals("DELETE")) {
                    // The line is removed and the rest of this index is skipped.
                    request.removeExpenseLine(expenseLineOpIndex);
                    continue;
                }

                // Stores either the existing line id or "-1" for a line added in this pass.
                request.setExpenseLineId(expenseLineOpIndex, opLineId);
            } else if (getRequestMode() == 0) {
                // default mode
                request.addExpenseLine();
            }

            // Each expense field is copied only when it was supplied, so an update leaves the
            // other fields as they were loaded.
            if (!StringUtils2.isEmpty(account)) {
                request.setExpenseAccount(expenseLineOpIndex, account);
            }

            if (!StringUtils2.isEmpty(accountId)) {
                request.setExpenseAccountId(expenseLineOpIndex, accountId);
            }

            if (isValueSet(memo)) {
                request.setExpenseMemo(expenseLineOpIndex, memo);
            }

            if (!StringUtils2.isEmpty(amount)) {
                request.setExpenseAmount(expenseLineOpIndex, amount);
            }

            if (!StringUtils2.isEmpty(billableStatus)) {
                // The billable status text is mapped by BillableStatusConverter.parse, with the
                // same values as for item lines.
                request.setExpenseBillableStatus(expenseLineOpIndex,
                        BillableStatusConverter.parse(billableStatus));
            }

            if (isValueSet(custName)) {
                request.setExpenseCustomer(expenseLineOpIndex, custName);
            }

            if (isValueSet(custId)) {
                request.setExpenseCustomerId(expenseLineOpIndex, custId);
            }

            if (isValueSet(className)) {
                request.setExpenseClass(expenseLineOpIndex, className);
            }

            if (isValueSet(classId)) {
                request.setExpenseClassId(expenseLineOpIndex, classId);
            }

            if (isValueSet(taxCode)) {
                request.setExpenseTaxCode(expenseLineOpIndex, taxCode);
            }

            if (isValueSet(taxCodeId)) {
                request.setExpenseTaxCodeId(expenseLineOpIndex, taxCodeId);
            }

            // In add mode, custom fields are added to the expense line with buildCustomFieldXml
            // using the "ExpenseCustomFields" name.
            if (getRequestMode() == 0) {
                CharSequence openTag;
                CharSequence closeTag;
                String customFields = buildCustomFieldXml(context,
                        "ExpenseCustomFields", opIndex);

                if (!StringUtils2.isEmpty(customFields)) {
                    openTag = "<ExpenseLineAdd>";
                    closeTag = "</ExpenseLineAdd>";

                    // insert the custom fields before the closing tag of the line
                    String key = "ExpenseLineAggregate[" + opIndex + "]";
                    // The line XML is read and written through config. The key on its own reads
                    // the value, and key=value writes it.
                    String lineXML = request.config(key);
                    // The tags are again cut off by length without checking their text.
                    // "<ExpenseLineAdd>" is 16 characters and "</ExpenseLineAdd>" is 17, so the
                    // stored XML must start and end with exactly these tags.
                    lineXML = lineXML.substring(openTag.length());
                    lineXML = lineXML.substring(0, lineXML.length() - closeTag.length());
                    lineXML = openTag + lineXML + customFields + closeTag;
                    request.config(key + "=" + lineXML);
                }
            }
        }

        // Expense lines are removed only when the deleteabsentlines value, lowercased, contains
        // "creditcardchargeexpenseitems". A value such as
        // "CreditCardChargeLineItems,CreditCardChargeExpenseItems" therefore applies to both kinds
        // of line.
        if (getRequestMode() == 1
                && !StringUtils2.isEmpty(context.getValue("deleteabsentlines"))
                && context.getValue("deleteabsentlines").toLowerCase()
                .contains("creditcardchargeexpenseitems")) {
            // Delete the existing expense lines that were not named
            // in the update request.
            int p;
            for (p = 0; p < list.length; p++) {
                String tmpLineId = list[p];
                // The comma-wrapped search works as for items: ",a,b," matches ",b," but not a
                // longer id that merely contains "b".
                if (("," + opStr).indexOf("," + tmpLineId + ",") != -1) {
                    continue;
                }

                // delete it
                for (int q = 0; q < request.getExpenseCount(); q++) {
                    if (tmpLineId.equals(request.getExpenseLineId(q))) {
                        request.removeExpenseLine(q);
                        break;
                    }
                }
            }
        }

        // All expense lines were removed; flag the request to clear them.
        if (getRequestMode() == 1) {
            // If expense operations were given and no expense lines remain, the request is flagged
            // to clear them.
            if ((opCount > 0) && (request.getExpenseCount() == 0)) {
                request.config("ClearExpenseLinesFlag=True");
            }
        }
    }

    /**
     * Sets the custom field values named by the customfield_name and customfield_value pairs.
     * Returned elements are limited to TxnID, EditSequence and DataExtRet. request.get is called
     * with the transaction id before the fields are set, when any field names are given, and again
     * after, when at least one field was set. In mode 1 the item line custom fields are then added
     * through addItemCustomFields.
     */
    protected void applyCustomFields(RequestContext3 context, CreditCardChargeRequest request)
            throws QbException3 {

        int fieldCount = context.getValueCount("customfield_name");
        boolean isApplied = false;

        // This is set before either get call, so both calls return only these three elements.
        request.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

        if (fieldCount > 0) {
            request.get(request.getTxnId());
        }

        for (int i = 0; i < fieldCount; i++) {
            String fieldName = context.getIndexedValue("customfield_name", i);
            // A pair with an empty name is skipped and does not count as applied.
            if (StringUtils2.isEmpty(fieldName)) {
                continue;
            }

            String value = context.getIndexedValue("customfield_value", i);
            // A name with no value is still set, with the empty string as its value.
            if (value == null) {
                value = "";
            }

            request.setCustomField(fieldName, value);
            isApplied = true;
        }

        if (isApplied) {
            request.get(request.getTxnId());
        }

        if (getRequestMode() == 1) {
            addItemCustomFields(context, request);
        }
    }

    /**
     * Writes the output with no field filter and with an empty table name.
     */
    protected void writeOutput(RequestContext3 context, CreditCardChargeRequest request)
            throws QbException3 {
        writeOutputRows(context, request, "", new Vector<String>());
    }

    /**
     * Passes the caller's field list on, so writeHeaderFields writes only the header fields named
     * in it.
     */
    protected void writeOutputFields(RequestContext3 context, CreditCardChargeRequest request,
                                     Vector<String> ret) throws QbException3 {
        writeOutputRows(context, request, "", ret);
    }

    /**
     * The response is logged first. The outputitem value is compared exactly and with case.
     * "lineitem" ends one row per item line and per group sub-line, and "expenseitem" ends one row
     * per expense line; each of these rows repeats the header fields. Any other value, or none,
     * sets the header and all line outputs and then ends a single row.
     */
    protected void writeOutputRows(RequestContext3 context, CreditCardChargeRequest request,
                                   String tableName, Vector<String> ret) throws QbException3 {
        logResponse(context, request);
        String flag = context.getValue("outputitem");

        if (!StringUtils2.isEmpty(flag) && flag.equals("lineitem")) {
            writeItemRows(context, request, true, tableName, ret);
        } else if (!StringUtils2.isEmpty(flag) && flag.equals("expenseitem")) {
            writeExpenseRows(context, request, true, tableName, ret);
        } else {
            writeHeaderFields(context, request, ret);
            writeItemRows(context, request, false, tableName, ret);
            writeExpenseRows(context, request, false, tableName, ret);
            context.setOutput("rows@next", tableName);
            context.nextRow();
        }
    }

    /**
     * When the list of fields is empty, every header output is written. Otherwise only the outputs
     * whose element names are in the list are written. For example, ["Memo", "TxnID"] writes memo
     * and id. The amount and the custom fields are written in both cases.
     */
    private void writeHeaderFields(RequestContext3 context, CreditCardChargeRequest request,
                                   Vector<String> fields) throws QbException3 {
        // The size of the list decides between writing everything (0) and filtering by name.
        int retCount = fields.size();

        if (retCount == 0 || fields.contains("AccountRef")) {
            context.setOutput("accountid", request.getAccountId());
            context.setOutput("accountname", request.getAccountName());
        }

        if (retCount == 0 || fields.contains("PayeeEntityRef")) {
            context.setOutput("payeeid", request.getPayeeId());
            context.setOutput("payeename", request.getPayeeName());
        }

        if (retCount == 0 || fields.contains("TxnID")) {
            context.setOutput("id", request.getTxnId());
        }

        if (retCount == 0 || fields.contains("Memo")) {
            context.setOutput("memo", request.getMemo());
        }

        if (retCount == 0 || fields.contains("RefNumber")) {
            context.setOutput("referencenumber", request.getRefNumber());
        }

        if (retCount == 0 || fields.contains("ExchangeRate")) {
            context.setOutput("exchangerate", request.config("ExchangeRate"));
        }

        if (retCount == 0 || fields.contains("IsTaxIncluded")) {
            context.setOutput("istaxincluded", request.config("IsTaxIncluded"));
        }

        // Always output the amount
        context.setOutput("amount", request.getAmount());

        // The date, the modified time and the created time are written only when the request holds
        // a non-empty value for them.
        if ((retCount == 0 || fields.contains("TxnDate"))
                && !StringUtils2.isEmpty(request.getTxnDate())) {
            context.setOutput("date", request.getTxnDate());
        }

        if ((retCount == 0 || fields.contains("TimeModified"))
                && !StringUtils2.isEmpty(request.config("TimeModified"))) {
            context.setOutput("timemodified", request.config("TimeModified"));
        }

        if ((retCount == 0 || fields.contains("TimeCreated"))
                && !StringUtils2.isEmpty(request.config("TimeCreated"))) {
            context.setOutput("timecreated", request.config("TimeCreated"));
        }

        if (retCount == 0 || fields.contains("ExpenseLineRet")) {
            int expenseCount = request.getExpenseCount();
            // The counts are written as text, built by concatenating the number with an empty
            // string.
            context.setOutput("expenseitemcount", expenseCount + "");
        }

        if (retCount == 0 || fields.contains("ItemLineRet")) {
            int opCount = request.getItemCount();
            context.setOutput("itemcount", opCount + "");
        }

        // The custom field outputs are read from the response XML on every call, whatever the
        // filter says.
        readCustomFieldOutputs(context, request.getResponseXml());
    }

    /**
     * Sets the expense outputs for each expense line in order. When writeRow is true, each line
     * also gets the header fields and ends its own row in tableName.
     */
    private void writeExpenseRows(RequestContext3 context, CreditCardChargeRequest request,
                                  boolean writeRow, String tableName, Vector<String> ret)
            throws QbException3 {
        for (int i = 0; i < request.getExpenseCount(); i++) {
            context.setOutput("expensememo#", request.getExpenseMemo(i));
            context.setOutput("expenseaccount#", request.getExpenseAccount(i));
            context.setOutput("expenseaccountid#", request.getExpenseAccountId(i));
            context.setOutput("expenseamount#", request.getExpenseAmount(i));
            context.setOutput("expensebillablestatus#",
                    BillableStatusConverter.formatBillableStatus(request.getExpenseBillableStatus(i)));
            context.setOutput("expensecustomer#", request.getExpenseCustomer(i));
            context.setOutput("expensecustomerid#", request.getExpenseCustomerId(i));
            context.setOutput("expenseclass#", request.getExpenseClass(i));
            context.setOutput("expenseclassid#", request.getExpenseClassId(i));
            context.setOutput("expensetaxcode#", request.getExpenseTaxCode(i));
            context.setOutput("expensetaxcodeid#", request.getExpenseTaxCodeId(i));
            context.setOutput("expenselineid#", request.getExpenseLineId(i));
            if (writeRow) {
                writeHeaderFields(context, request, ret);
                context.setOutput("rows@next", tableName);
                context.nextRow();
            }
        }
    }

    /**
     * Sets the item outputs for each item line. A line counts as a group when its group name is
     * non-empty; its aggregate is then wrapped in an ItemGroupLine, which supplies the group total
     * and the group's sub-lines. When writeRow is true, the group row and each sub-line row are
     * ended separately, and each repeats the header fields.
     */
    private void writeItemRows(RequestContext3 context, CreditCardChargeRequest request,
                               boolean writeRow, String tableName, Vector<String> ret)
            throws QbException3 {
        // The count is read once, because this method only reads from the request and never
        // changes its lines.
        int count = request.getItemCount();
        for (int i = 0; i < count; i++) {
            context.setOutput("itemname#", request.getItemName(i));
            context.setOutput("itemid#", request.getItemId(i));
            context.setOutput("itemlineid#", request.getItemLineId(i));

            context.setOutput("itemgroup#", request.getItemGroup(i));
            context.setOutput("itemgroupid#", request.getItemGroupId(i));
            context.setOutput("itemdescription#", request.getItemDescription(i));
            context.setOutput("itemquantity#", request.getItemQuantity(i));

            context.setOutput("itemtaxcode#", request.getItemTaxCode(i));
            context.setOutput("itemtaxcodeid#", request.getItemTaxCodeId(i));

            context.setOutput("itemunitofmeasure#", request.getItemUnitOfMeasure(i));

            context.setOutput("itemoverrideaccount#", request.getItemOverrideAccount(i));
            context.setOutput("itemoverrideaccountid#", request.getItemOverrideAccountId(i));

            context.setOutput("itemcost#", request.getItemCost(i));
            context.setOutput("itemcustomer#", request.getItemCustomer(i));
            context.setOutput("itemcustomerid#", request.getItemCustomerId(i));
            context.setOutput("itemclass#", request.getItemClass(i));
            context.setOutput("itemclassid#", request.getItemClassId(i));
            context.setOutput("itembillablestatus#",
                    BillableStatusConverter.formatBillableStatus(request.getItemBillableStatus(i)));

            // is group
            if (!StringUtils2.isEmpty(request.getItemGroup(i))) {
                // write the group row, then one row per line of the group
                ItemGroupLine line = new ItemGroupLine();
                line.setKind(0);
                line.setQbxmlVersion(request.getQbxmlVersion());
                line.setAggregate(request.getItemAggregate(i));

                // A group row gets its amount from the ItemGroupLine total and not from
                // getItemAmount.
                context.setOutput("itemamount#", line.getTotalAmount());
                if (writeRow) {
                    writeHeaderFields(context, request, ret);
                    context.setOutput("rows@next", tableName);
                    context.nextRow();
                }

                // Each sub-line sets its own values over the group-level ones and repeats the
                // group name and id from the wrapper.
                for (int j = 0; j < line.getItemCount(); j++) {
                    context.setOutput("itemamount#", line.getItemAmount(j));
                    context.setOutput("itemname#", line.getItemName(j));
                    context.setOutput("itemid#", line.getItemId(j));
                    context.setOutput("itemlineid#", line.getItemTxnLineId(j));
                    context.setOutput("itemgroup#", line.getItemGroupName());
                    context.setOutput("itemgroupid#", line.getItemGroupId());
                    context.setOutput("itemdescription#", line.getItemDescription(j));
                    context.setOutput("itemquantity#", line.getItemQuantity(j));
                    context.setOutput("itemtaxcode#", line.getItemTaxCodeName(j));
                    context.setOutput("itemtaxcodeid#", line.getItemTaxCodeId(j));
                    context.setOutput("itemunitofmeasure#", line.getItemUnitOfMeasure(j));
                    context.setOutput("itemoverrideaccount#", line.getItemOverrideAccountName(j));
                    context.setOutput("itemoverrideaccountid#", line.getItemOverrideAccountId(j));
                    context.setOutput("itemcost#", line.getItemCost(j));
                    context.setOutput("itemcustomer#", line.getItemCustomerName(j));
                    context.setOutput("itemcustomerid#", line.getItemCustomerId(j));
                    context.setOutput("itemclass#", line.getItemClassName(j));
                    context.setOutput("itemclassid#", line.getItemClassId(j));
                    context.setOutput("itembillablestatus#",
                            BillableStatusConverter.formatBillableStatus(line.getItemBillableStatus(j)));

                    if (writeRow) {
                        writeHeaderFields(context, request, ret);
                        context.setOutput("rows@next", tableName);
                        context.nextRow();
                    }
                }
            } else {
                // A plain item line takes its amount directly from the request.
                context.setOutput("itemamount#", request.getItemAmount(i));
                if (writeRow) {
                    writeHeaderFields(context, request, ret);
                    context.setOutput("rows@next", tableName);
                    context.nextRow();
                }
            }
        }
    }

    /**
     * Writes to the log only when a logfile value is given. Mode 1 logs the request XML as an
     * update and mode 0 logs it as an add. Any other mode logs only the class name. The message
     * goes to the EventLogSink found by that name, at level 3, with CRLF line ends.
     */
    protected void logRequest(RequestContext3 context, CreditCardChargeRequest request)
            throws QbException3 {
        String logFileName = context.getValue("logfile");
        if (!StringUtils2.isEmpty(logFileName)) {
            String message = "";

            if (getRequestMode() == 1) {
                message += "Update request:\r\n" + request.getRequestXml() + "\r\n";
            } else if (getRequestMode() == 0) {
                message += "Add request:\r\n" + request.getRequestXml() + "\r\n";
            } else {
                message += StringUtils2.getClassName(this) + " request sent\r\n";
            }

            EventLogSink log = EventLogSink.lookup(logFileName);
            log.write(3, "\r\n" + message);
        }
    }

    /**
     * Logs the response XML under the same logfile rule and level as logRequest. writeOutputRows
     * calls it before any output is written.
     */
    protected void logResponse(RequestContext3 context, CreditCardChargeRequest request)
            throws QbException3 {
        String logFileName = context.getValue("logfile");
        if (!StringUtils2.isEmpty(logFileName)) {
            EventLogSink log = EventLogSink.lookup(logFileName);
            log.write(3, "\r\n" + "Response:\r\n" + request.getResponseXml());
        }
    }

    // ---------------------------------------------------------------- names the credit card charge operations use

    /** The parts of the operation descriptions: inputs of an addition, and the outputs. */
    protected final String accountInputsInfo = connectionParams + writeToFileParam + headerInputSpec().replace(expenseInputSpec() + itemInputSpec(), "");
    /**
     * A static string, so it can be read without an instance. It joins transactionOutputSpec with
     * the item and expense line output specs.
     */
    public static final String outputsInfo = transactionOutputSpec + itemOutputSpec + expenseOutputSpec;
}
