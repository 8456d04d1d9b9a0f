/*
 * Describes the inputs and outputs of check operations, copies request inputs onto a CheckRecord,
 * and writes a loaded record back as output rows. applyCheckFields sets the header fields first,
 * then item lines through applyItemLines, then expense lines through applyExpenseLines, and
 * finally rejects a result with no lines. getRequestMode() selects the path: logRequest labels
 * mode 1 an update and mode 0 an add. On output, applyOutputItems picks one of three row layouts,
 * and each layout calls writeCheckOutputs, writeExpenseLines and writeItemLines on the shared
 * RequestContext3. Output names ending in '#' are set once for each line before a row is emitted.
 */
package SelneNor;

import java.util.Vector;

public class CheckRequest extends QuickBooksRequestBuilder {
    /**
     * Header output descriptors for a check, followed by the address outputs from
     * outputAddressFields("", "Check") and the custom field outputs. The names here match the keys
     * that writeCheckOutputs passes to setOutput, so a renamed output must change in both places.
     */
    static public final String checkOutputFields =
        "<output name=id                                 desc='ID of the Check.'/><output name=account                          desc='The name of the account that funds are being drawn from.'/><output name=accountid                        desc='The id of the account that funds are being drawn from.'/><output name=amount                           desc='Amount of the transaction.'/><output name=memo                             desc='Date when payment is due.'/><output name=payee                            desc='The name of the payee for the Check.'/><output name=payeeid                          desc='The id of the payee for the Check.'/><output name=referencenumber                  desc='Reference number for the transaction.'/><output name=istobeprinted                    desc='Boolean indicating whether or not the transaction is to be printed.'/><output name=date                             desc='Date of the transaction.'/><output name=txnnumber                        desc='The transaction number.'/><output name=timecreated                      desc='The time the check was created.'/><output name=timemodified                     desc='The time the check was modified.'/><output name=currencyname                     desc='The name of the type of currency being used.'/><output name=currencyid                       desc='The unique id of the type of currency being used.'/><output name=exchangerate                     desc='Indicates the exchange rate for the transaction.' /><output name=istaxincluded                    desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
        outputAddressFields("", "Check") +
        customFieldOutputParams;

    /**
     * Item line output descriptors. Each name ending in '#' is set once for each item line, and
     * once for each member of an item group, by writeItemLines, and it matches the key used there.
     */
    static public final String itemOutputFields =
        "<output name=itemcount                         desc='The count of line items.'/><output name=itemname#                       desc='The item name.'/><output name=itemid#                         desc='The item id.'/><output name=itemgroup#                      desc='Item group name. Reference to a group of line items this item is part of.'/><output name=itemgroupid#                    desc='Item group id. Reference to a group of line items this item is part of.'/><output name=itemdescription#                desc='A description of the item.'/><output name=itemquantity#                   desc='The quantity of items or item group.'/><output name=itemtaxcode#                    desc='Sales tax information for this item.'/><output name=itemtaxcodeid#                  desc='Sales tax information for this item.'/><output name=itemamount#                     desc='Total amount for this item.'/><output name=itemunitofmeasure#              desc='Unit of measure describing the Quantity.'/><output name=itemcost#                       desc='Unit cost for item.'/><output name=itemcustomer#                   desc='The name of the customer who ordered the item.'/><output name=itemcustomerid#                 desc='The id of the customer who ordered the item.'/><output name=itemclass#                      desc='The class name of this item.'/><output name=itemclassid#                    desc='The class id of this item.'/><output name=itemoverrideaccount#            desc='An account which will override the default account for the line item.' /><output name=itemoverrideaccountid#          desc='An account which will override the default account for the line item.' /><output name=itemlineid#                     desc='The line id of the item. This lineId can be used to update this item.'/><output name=itembillablestatus#             desc='Billing status of this item.'/>" +
        itemCustomFieldOutputParams;

    /**
     * Expense line output descriptors. The '#' names match the keys that writeExpenseLines sets
     * for each expense line, and the custom field outputs are appended after them.
     */
    static public final String expenseOutputFields =
        "<output name=expenseitemcount                   desc='The number of expense items associated with the Check.'/><output name=expensememo#                     desc='A memo for this expense line.'/> <output name=expenseaccount#                  desc='The account that this expense line is being charged to.'/> <output name=expenseaccountid#                desc='The account that this expense line is being charged to.'/> <output name=expenseamount#                   desc='The total amount of this expense line.'/> <output name=expensebillablestatus#           desc='The billing status of this expense line.'/> <output name=expensecustomer#                 desc='The customer associated with this expense line.'/> <output name=expensecustomerid#               desc='The customer associated with this expense line.'/> <output name=expenseclass#                    desc='The class name of this expense.'/> <output name=expenseclassid#                  desc='The class name of this expense.'/> <output name=expensetaxcode#                  desc='Sales tax information for this item.'/> <output name=expensetaxcodeid#                desc='Sales tax information for this item.'/> <output name=expenselineid#                   desc='The line id of this item. The lineId can be used to update this item.'/> " +
        expenseCustomFieldOutputParams;

    /**
     * Item line inputs. In mode 1, itemlineid# and item_behavior# are added to the list.
     * applyItemLines needs them there: it counts update rows by item_behavior, throws when a row
     * has no behavior, and finds existing lines by line id.
     */
    protected String buildItemInputs() {
        return
            "<input name=itemname#                    desc='The name of the kind of item.' /><input name=itemid#                           desc='The id of the kind of item.' /><input name=itemgroup#                        desc='The name of the group of line items.' /><input name=itemgroupid#                      desc='The id of the group of line items.' /><input name=itemdescription#                  desc='A description of the item.' /><input name=itemquantity#                     desc='The quantity of items or item group.' /><input name=itemtaxcode#                      desc='Sales tax information for this item. Needs QBXML Version 6.0 or higher.' /><input name=itemtaxcodeid#                    desc='Sales tax information for this item. Needs QBXML Version 6.0 or higher.' /><input name=itemamount#                       desc='The total amount of this item.' /><input name=itemunitofmeasure#                desc='Unit of measure describing the Quantity. Needs QBXML Version 7.0 or higher' /><input name=itemoverrideaccount#              desc='An account which will override the default account for the line item.' /><input name=itemoverrideaccountid#            desc='An account which will override the default account for the line item.' /><input name=itemcost#                         desc='Unit cost for an item.' /><input name=itemcustomer#                     desc='The name of the customer who ordered the item. ' /><input name=itemcustomerid#                   desc='The id of the customer who ordered the item. ' /><input name=itemclass#                        desc='The class of item.' /><input name=itemclassid#                      desc='The class of item.' />" +
            (getRequestMode()==1? "<input name=itemlineid#     desc='The line id of the item. This lineId used to update this item.' />" : "") +
            (getRequestMode()==1? "<input name=item_behavior#  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") +
            "<input name=itembillablestatus#               desc='Billing status of this item.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />";
    }

    /**
     * Expense line inputs. expensebehavior# appears only in mode 1, because applyExpenseLines
     * counts expense rows by the expensebehavior values in that mode. Without it, no expense row
     * is read during an update.
     */
    protected String buildExpenseInputs() {
        return
            "<input name=expenseaccount#               desc='The account that this expense line is being charged to.'/><input name=expenseaccountid#                  desc='The account that this expense line is being charged to.'/><input name=expensememo#                       desc='A memo for this expense line.'/><input name=expenseamount#                     desc='The total amount of this expense line.' /><input name=expensebillablestatus#             desc='The billing status of this expense line. '  values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' /><input name=expensecustomer#                   desc='The customer associated with this expense line.' /><input name=expensecustomerid#                 desc='The customer associated with this expense line.' /><input name=expenseclass#                      desc='The class name of this expense. ' /><input name=expenseclassid#                    desc='The class id of this expense. ' /><input name=expensetaxcode#                    desc='Sales tax information for this item. Only available in international editions of QuickBooks.' /><input name=expensetaxcodeid#                  desc='Sales tax information for this item. Only available in international editions of QuickBooks.' />" +
            (getRequestMode()==1? "<input name=expensebehavior#  desc='The behavior for the expense. This is required for updating expenses. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "") +
            "<input name=expenselineid#                     desc='The line id of this item. The lineId can be used to update this item.'/> ";
    }

    /**
     * Header inputs for a check, with the address inputs from inputAddressFields("", "Check")
     * appended. Each name here is read by applyCheckFields under the same name. The exception is
     * customFieldMode, which writeItemLines reads when it extracts custom fields for an item
     * group.
     */
    protected String buildCheckInputs() {
        return
            "<input name=account          desc='The name of the account funds are being drawn from.' /><input name=accountid             desc='The id of the account funds are being drawn from.'/><input name=date                  desc='Date of transaction.' /><input name=memo                  desc='Memo for the check.'/><input name=payee                 desc='The name of the payee of check.'/><input name=payeeid               desc='The id of the payee of check.'/><input name=referencenumber       desc='Reference number for the transaction.'/><input name=istobeprinted         desc='Boolean indicating whether or not the transaction is to be printed.' /><input name=applychecktotxnid     desc='Identifies the transaction to be paid by this check.' /><input name=applychecktotxnamount desc='The amount of the transaction to be paid by this check.' /><input name=currencyname          desc='The name of the type of currency being used.'/><input name=currencyid            desc='The unique id of the type of currency being used.'/><input name=exchangerate          desc='Indicates the exchange rate for the transaction.' /><input name=istaxincluded         desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/><input name=customFieldMode    desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>" +
            inputAddressFields("", "Check");
    }

    /**
     * Entry point for copying request inputs onto the record. It passes a null field filter; the
     * filter is handed on to applyItemLines and applyExpenseLines.
     */
    protected void applyRequestFields(RequestContext3 requestContext, CheckRecord checkRecord)
                  throws QbException3 {
        applyCheckFields(requestContext, checkRecord, null);
    }

    /**
     * Each header input is copied only when isValueSet accepts it, so an input that is left out
     * keeps the value the record already has, which an update relies on. Some fields go through
     * typed setters and others through config("Name=value") strings. The order is fixed: header
     * first, then item lines, then expense lines, and last the check that not every line was
     * removed.
     */
    protected void applyCheckFields(RequestContext3 requestContext, CheckRecord checkRecord, Vector<String> fieldFilter)
                          throws QbException3 {
        String account = requestContext.getInput("account");
        if ( isValueSet (account) ) {
            checkRecord.setAccountName(account);
        }

        String accountId = requestContext.getInput("accountid");
        if ( isValueSet (accountId) ) {
            checkRecord.setAccountId(accountId);
        }

        // Address
        checkRecord.setAddress(buildAddressXml(requestContext, "", checkRecord.getAddress()));

        String memo = requestContext.getInput("memo");
        if ( isValueSet (memo) ) {
            checkRecord.setMemo(memo);
        }

        String payee = requestContext.getInput("payee");
        if ( isValueSet (payee) ) {
            checkRecord.setPayeeName(payee);
        }

        String payeeId = requestContext.getInput("payeeid");
        if ( isValueSet (payeeId) ) {
            checkRecord.setPayeeId(payeeId);
        }

        String refNumber = requestContext.getInput("referencenumber");
        if ( isValueSet (refNumber) ) {
            checkRecord.setRefNumber(refNumber);
        }

        String isToBePrinted = requestContext.getInput("istobeprinted");
        if ( isValueSet (isToBePrinted) ) {
            // The text flag goes through NumberParser.parseBoolean before it reaches the boolean
            // setter.
            checkRecord.setToBePrinted(NumberParser.parseBoolean(isToBePrinted));
        }

        String isTaxIncluded = requestContext.getInput("istaxincluded");
        if ( isValueSet (isTaxIncluded) ) {
            // IsTaxIncluded is passed as a config string. StringUtils2.toBooleanString converts
            // the raw input first, with false as its second argument.
            checkRecord.config("IsTaxIncluded=" + StringUtils2.toBooleanString(isTaxIncluded,false));
        }

        String currencyName = requestContext.getInput("currencyname");
        if ( isValueSet (currencyName) ) {
            // Currency name, currency id and exchange rate have no typed setter here, so each goes
            // through config as "Key=value" with the raw input text.
            checkRecord.config("CurrencyName=" + currencyName);
        }

        String currencyId = requestContext.getInput("currencyid");
        if ( isValueSet (currencyId) ) {
            checkRecord.config("CurrencyId=" + currencyId);
        }

        String exchangeRate = requestContext.getInput("exchangerate");
        if ( isValueSet (exchangeRate) ) {
            checkRecord.config("ExchangeRate=" + exchangeRate);
        }

        String applyToTxnId = requestContext.getInput("applychecktotxnid");
        if ( isValueSet (applyToTxnId) ) {
            checkRecord.config("ApplyCheckToTxnId=" + applyToTxnId);
        }

        String applyToTxnAmount = requestContext.getInput("applychecktotxnamount");
        if ( isValueSet(applyToTxnAmount) ) {
            // The apply-to amount is parsed with parseAmountOrDefault and then written back out
            // with formatAmount. The config therefore receives the formatted amount, not the text
            // the caller sent.
            checkRecord.config("ApplyCheckToTxnAmount=" + formatAmount(parseAmountOrDefault(applyToTxnAmount)));
        }

        String date = requestContext.getInput("date");
        if ( isValueSet (date) ) {
            // toQbDate converts the input date before it is stored as the transaction date.
            checkRecord.setTxnDate( toQbDate (date) );
        }

        // Item lines are applied before expense lines, and both run after the header. The
        // line-count check below needs both to have finished.
        applyItemLines(requestContext, checkRecord, fieldFilter);
        applyExpenseLines(requestContext, checkRecord, fieldFilter);

        // Only in mode 1: if no item and no expense lines are left after both line passes, the
        // request fails. For example, a check with one item line and no expenses, where the single
        // item row has behavior DELETE, ends with both counts at 0 and gets this error 500 instead
        // of an empty transaction.
        if ( getRequestMode() == 1 && checkRecord.getExpenseCount() == 0 && checkRecord.getItemLineCount() == 0 ) {
            throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
        }
    }

    /**
     * Applies indexed customfield_name/customfield_value pairs. When at least one name input is
     * present, it calls get with the record's TxnId before setting anything. It calls get again
     * only when at least one field was actually set. In mode 1 it then applies item-level custom
     * fields through addItemCustomFields.
     */
    protected void applyCustomFields(RequestContext3 requestContext, CheckRecord checkRecord)
                          throws QbException3 {
        int customFieldCount = requestContext.getInputCount("customfield_name");
        boolean dataExtDefsChanged = false;

        // Set before either get call, so both gets run with IncludeRetElements limited to TxnID,
        // EditSequence and DataExtRet.
        checkRecord.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
        if ( customFieldCount > 0 ) {
            checkRecord.get(checkRecord.getTxnId());
        }

        for (int i = 0; i < customFieldCount; i++) {
            String customFieldName = requestContext.getIndexedInput("customfield_name",i);

            // Names and values are paired by index. Rows with an empty name are skipped, and a
            // missing value becomes "". For example, names [Color, ""] with values [Red, Blue] set
            // only Color=Red.
            if ( !StringUtils2.isEmpty(customFieldName) ) {
                String customFieldValue = requestContext.getIndexedInput("customfield_value",i);
                if ( customFieldValue == null ) {
                    customFieldValue = "";
                }

                checkRecord.setCustomField(customFieldName, customFieldValue);
                dataExtDefsChanged = true;
            }
        }

        // The second get runs only when the loop set at least one field. A request whose names are
        // all empty sets no field and triggers no second get.
        if ( dataExtDefsChanged ) {
            checkRecord.get(checkRecord.getTxnId());
        }

        if ( getRequestMode() == 1 ) {
            addItemCustomFields(requestContext, checkRecord);
        }
    }

    /**
     * An empty filter means writeCheckOutputs writes every header output, because every group
     * there passes when the filter size is 0.
     */
    protected void applyAllFields(RequestContext3 requestContext, CheckRecord checkRecord)
                  throws QbException3 {
        applyOutputItems(requestContext, checkRecord, "", new Vector<String>());
    }

    /**
     * Same as applyAllFields, except that only the header groups whose element names appear in
     * fieldFilter are written.
     */
    protected void applyFieldsWithFilter(RequestContext3 requestContext, CheckRecord checkRecord,
                                         Vector<String> fieldFilter)
                  throws QbException3 {
        applyOutputItems(requestContext, checkRecord, "", fieldFilter);
    }

    /**
     * Logs the response first, then chooses the row layout from the outputitem input.
     * "expenseitem" emits one row for each expense line. "lineitem" emits one row for each item
     * line and for each group member. Any other value, including an empty one, emits a single row
     * for the whole check. The comparison is case-sensitive, so "LineItem" falls through to the
     * single-row layout.
     */
    protected void applyOutputItems(RequestContext3 requestContext, CheckRecord checkRecord,
                                    String rowsNext, Vector<String> fieldFilter) throws QbException3 {

        logResponse(requestContext, checkRecord);

        String outputItem = requestContext.getInput("outputitem");

        if ( !StringUtils2.isEmpty(outputItem) && outputItem.equals("expenseitem") ) {
            writeExpenseLines(requestContext, checkRecord, true, rowsNext, fieldFilter);
        } else if ( !StringUtils2.isEmpty(outputItem) && outputItem.equals("lineitem") ) {
            writeItemLines(requestContext, checkRecord, true, rowsNext, fieldFilter);
        } else {
            // In the single-row layout, the line writers are called with checkHeader false, so
            // they emit no rows. Their '#' outputs become part of the one row emitted below.
            writeCheckOutputs(requestContext, checkRecord, fieldFilter);
            writeExpenseLines(requestContext, checkRecord, false, rowsNext, fieldFilter);
            writeItemLines(requestContext, checkRecord, false, rowsNext, fieldFilter);

            // rows@next is set before every emitRow in this class, so each emitted row carries the
            // same rowsNext value.
            requestContext.setOutput("rows@next", rowsNext);
            requestContext.emitRow();
        }
    }

    /**
     * Each group of header outputs is written when the filter is empty or lists the group's QBXML
     * element name. For example, a filter of [TxnID, Memo] writes only id and memo. Custom field
     * outputs at the end are read from the full response XML whatever the filter says.
     */
    private void writeCheckOutputs(RequestContext3 requestContext, CheckRecord checkRecord, Vector<String> fieldFilter)
                     throws QbException3 {
        int fieldFilterSize = fieldFilter.size();

        if ( fieldFilterSize == 0 || fieldFilter.contains("AccountRef") ) {
            requestContext.setOutput("accountid", checkRecord.getAccountId());
            requestContext.setOutput("account", checkRecord.getAccountName());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("PayeeEntityRef") ) {
            requestContext.setOutput("payeeid", checkRecord.getPayeeId());
            requestContext.setOutput("payee", checkRecord.getPayeeName());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("CurrencyRef") ) {
            requestContext.setOutput("currencyid", checkRecord.config("CurrencyId"));
            requestContext.setOutput("currencyname", checkRecord.config("CurrencyName"));
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("TxnID") ) {
            requestContext.setOutput("id", checkRecord.getTxnId());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("Address") ) {
            addAddressFields(requestContext, "", checkRecord.getAddress());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("Amount") ) {
            requestContext.setOutput("amount", checkRecord.getAmount());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("Memo") ) {
            requestContext.setOutput("memo", checkRecord.getMemo());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("RefNumber") ) {
            requestContext.setOutput("referencenumber", checkRecord.getRefNumber());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("IsToBePrinted") ) {
            requestContext.setOutput("istobeprinted", "" + checkRecord.isToBePrinted());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("IsTaxIncluded") ) {
            requestContext.setOutput("istaxincluded", "" + checkRecord.config("IsTaxIncluded"));
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("ExchangeRate") ) {
            requestContext.setOutput("exchangerate", "" + checkRecord.config("ExchangeRate"));
        }

        // Date, TimeCreated and TimeModified are also skipped when their value is empty, while the
        // other groups set their outputs even when empty.
        if ( (fieldFilterSize == 0 || fieldFilter.contains("TxnDate")) && !StringUtils2.isEmpty(checkRecord.getTxnDate()) ) {
            requestContext.setOutput("date", checkRecord.getTxnDate());
        }

        if ( fieldFilterSize == 0 || fieldFilter.contains("TxnNumber") ) {
            requestContext.setOutput("txnnumber", checkRecord.config("TransactionNumber"));
        }

        if ( (fieldFilterSize == 0 || fieldFilter.contains("TimeCreated")) && !StringUtils2.isEmpty(checkRecord.config("TimeCreated")) ) {
            requestContext.setOutput("timecreated", checkRecord.config("TimeCreated"));
        }

        if ( (fieldFilterSize == 0 || fieldFilter.contains("TimeModified")) && !StringUtils2.isEmpty(checkRecord.config("TimeModified")) ) {
            requestContext.setOutput("timemodified", checkRecord.config("TimeModified"));
        }

        // The line counts are read whatever the filter holds; the filter only decides whether they
        // are written out as itemcount and expenseitemcount.
        int itemLineCount = checkRecord.getItemLineCount();

        if ( fieldFilterSize == 0 || fieldFilter.contains("ItemLineRet") ) {
            requestContext.setOutput("itemcount", "" + itemLineCount);
        }

        int expenseLineCount = checkRecord.getExpenseCount();

        if ( fieldFilterSize == 0 || fieldFilter.contains("ExpenseLineRet") ) {
            requestContext.setOutput("expenseitemcount", "" + expenseLineCount);
        }

        // Custom field outputs come from the whole response XML, not from a single line, and the
        // field filter does not limit them.
        readCustomFieldOutputs(requestContext, checkRecord.getResponseXml());
    }

    /**
     * Sets the expense '#' outputs for each index in turn. The line's custom fields are taken from
     * the ExpenseLineAggregate[i] config value. When checkHeader is true, the header is written
     * again and a row is emitted for each line. For example, three expense lines give three rows,
     * and each row carries the check's header fields.
     */
    private void writeExpenseLines(RequestContext3 requestContext, CheckRecord checkRecord,
                                   boolean checkHeader, String rowsNext, Vector<String> fieldFilter)
                     throws QbException3 {

        for (int i = 0; i < checkRecord.getExpenseCount(); i++) {
            requestContext.setOutput("expensememo#", checkRecord.getExpenseMemo(i));
            requestContext.setOutput("expenseaccount#", checkRecord.getExpenseAccount(i));
            requestContext.setOutput("expenseaccountid#", checkRecord.getExpenseAccountId(i));
            requestContext.setOutput("expenseamount#", checkRecord.getExpenseAmount(i));
            // The billable status is stored in a converted form, and
            // BillableStatusConverter.formatBillableStatus turns it back into output text.
            // parseBillableStatus does the reverse when lines are applied.
            requestContext.setOutput("expensebillablestatus#", BillableStatusConverter.formatBillableStatus(checkRecord.getExpenseBillableStatus(i)));
            requestContext.setOutput("expensecustomer#", checkRecord.getExpenseCustomer(i));
            requestContext.setOutput("expensecustomerid#", checkRecord.getExpenseCustomerId(i));
            requestContext.setOutput("expenseclass#", checkRecord.getExpenseClass(i));
            requestContext.setOutput("expenseclassid#", checkRecord.getExpenseClassId(i));
            requestContext.setOutput("expensetaxcode#", checkRecord.getExpenseTaxCode(i));
            requestContext.setOutput("expensetaxcodeid#", checkRecord.getExpenseTaxCodeId(i));
            requestContext.setOutput("expenselineid#", checkRecord.getExpenseLineId(i));
            requestContext.setOutput("expensecustomfield#", getCustomFieldXml(requestContext, checkRecord.config("ExpenseLineAggregate[" + i + "]")));

            if ( checkHeader ) {
                writeCheckOutputs(requestContext, checkRecord, fieldFilter);

                requestContext.setOutput("rows@next", rowsNext);
                requestContext.emitRow();
            }
        }
    }

    /**
     * Writes each item line. A plain line gives one row. A line with a non-empty item group is
     * parsed into an ItemGroupLine and gives one row for the group itself, then one row for each
     * member item. For example, a group with two members and checkHeader true emits three rows.
     */
    private void writeItemLines(RequestContext3 requestContext, CheckRecord checkRecord,
                                boolean checkHeader, String rowsNext, Vector<String> fieldFilter)
                   throws QbException3 {

        // Write out Item Line Entity
        for(int j = 0; j < checkRecord.getItemLineCount(); j++)
        {
            requestContext.setOutput("itemname#", checkRecord.getItemName(j));
            requestContext.setOutput("itemid#", checkRecord.getItemId(j));
            requestContext.setOutput("itemlineid#", checkRecord.getItemLineId(j));
            requestContext.setOutput("itemgroup#", checkRecord.getItemGroup(j));
            requestContext.setOutput("itemgroupid#", checkRecord.getItemGroupId(j));
            requestContext.setOutput("itemdescription#", checkRecord.getItemDescription(j));
            requestContext.setOutput("itemquantity#", checkRecord.getItemQuantity(j));
            requestContext.setOutput("itemtaxcode#", checkRecord.getItemTaxCode(j));
            requestContext.setOutput("itemtaxcodeid#", checkRecord.getItemTaxCodeId(j));
            requestContext.setOutput("itemunitofmeasure#", checkRecord.getItemUnitOfMeasure(j));
            requestContext.setOutput("itemoverrideaccount#", checkRecord.getItemOverrideAccount(j));
            requestContext.setOutput("itemoverrideaccountid#", checkRecord.getItemOverrideAccountId(j));
            requestContext.setOutput("itemcost#", checkRecord.getItemCost(j));
            requestContext.setOutput("itemcustomer#", checkRecord.getItemCustomer(j));
            requestContext.setOutput("itemcustomerid#", checkRecord.getItemCustomerId(j));
            requestContext.setOutput("itemclass#", checkRecord.getItemClass(j));
            requestContext.setOutput("itemclassid#", checkRecord.getItemClassId(j));
            requestContext.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus(checkRecord.getItemBillableStatus(j)));

            // A group line's own amount and custom fields come from the parsed aggregate instead
            // of the record's item getters. setKind(0) and the record's QBXML version are set
            // before setAggregate, the same order applyItemLines uses.
            if ( !StringUtils2.isEmpty(checkRecord.getItemGroup(j)) ) {
                ItemGroupLine itemGroupLine = new ItemGroupLine();
                itemGroupLine.setKind(0);
                itemGroupLine.setQbxmlVersion(checkRecord.getQbxmlVersion());
                itemGroupLine.setAggregate(checkRecord.getItemAggregate(j));

                requestContext.setOutput("itemamount#", itemGroupLine.getTotalAmount());
                // Group-level custom fields are extracted from the raw item aggregate according to
                // the customFieldMode input.
                requestContext.setOutput("itemcustomfields#", extractDataExtXml(requestContext, checkRecord.getItemAggregate(j), true, requestContext.getInput("customFieldMode")));

                if ( checkHeader ) {
                    writeCheckOutputs(requestContext, checkRecord, fieldFilter);

                    requestContext.setOutput("rows@next", rowsNext);
                    requestContext.emitRow();
                }

                // Each member row overwrites the '#' item outputs set for the group row with the
                // member's own values. itemgroup# and itemgroupid# still name the parent group, so
                // every member row shows which group it belongs to.
                for (int k = 0; k < itemGroupLine.getItemCount(); k++) {
                    requestContext.setOutput("itemamount#", itemGroupLine.getItemAmount(k));
                    requestContext.setOutput("itemname#", itemGroupLine.getItemName(k));
                    requestContext.setOutput("itemid#", itemGroupLine.getItemId(k));
                    requestContext.setOutput("itemlineid#", itemGroupLine.getItemTxnLineId(k));
                    requestContext.setOutput("itemgroup#", itemGroupLine.getItemGroupName());
                    requestContext.setOutput("itemgroupid#", itemGroupLine.getItemGroupId());
                    requestContext.setOutput("itemdescription#", itemGroupLine.getItemDescription(k));
                    requestContext.setOutput("itemquantity#", itemGroupLine.getItemQuantity(k));
                    requestContext.setOutput("itemtaxcode#", itemGroupLine.getItemTaxCodeName(k));
                    requestContext.setOutput("itemtaxcodeid#", itemGroupLine.getItemTaxCodeId(k));
                    requestContext.setOutput("itemunitofmeasure#", itemGroupLine.getItemUnitOfMeasure(k));
                    requestContext.setOutput("itemoverrideaccount#", itemGroupLine.getItemOverrideAccountName(k));
                    requestContext.setOutput("itemoverrideaccountid#", itemGroupLine.getItemOverrideAccountId(k));
                    requestContext.setOutput("itemcost#", itemGroupLine.getItemCost(k));
                    requestContext.setOutput("itemcustomer#", itemGroupLine.getItemCustomerName(k));
                    requestContext.setOutput("itemcustomerid#", itemGroupLine.getItemCustomerId(k));
                    requestContext.setOutput("itemclass#", itemGroupLine.getItemClassName(k));
                    requestContext.setOutput("itemclassid#", itemGroupLine.getItemClassId(k));
                    requestContext.setOutput("itembillablestatus#", BillableStatusConverter.formatBillableStatus(itemGroupLine.getItemBillableStatus(k)));
                    requestContext.setOutput("itemcustomfields#", getCustomFieldXml(requestContext, itemGroupLine.getItemXml(k)));

                    if ( checkHeader ) {
                        writeCheckOutputs(requestContext, checkRecord, fieldFilter);

                        requestContext.setOutput("rows@next", rowsNext);
                        requestContext.emitRow();
                    }
                }
            } else {
                // For a plain line, custom fields and amount come straight from the record. Group
                // lines leave out getItemAmount and use the group total instead.
                requestContext.setOutput("itemcustomfields#", getCustomFieldXml(requestContext, checkRecord.getItemAggregate(j)));
                requestContext.setOutput("itemamount#", checkRecord.getItemAmount(j));

                if ( checkHeader ) {
                    writeCheckOutputs(requestContext, checkRecord, fieldFilter);

                    requestContext.setOutput("rows@next", rowsNext);
                    requestContext.emitRow();
                }
            }
        }
    }

    /**
     * Applies the indexed item inputs to the record. Mode 1 updates existing lines by line id
     * according to item_behavior, queues group-line rows separately, and can remove lines that the
     * request leaves out. Mode 0 clears the lines and rebuilds them from the inputs. In mode 1, it
     * sets ClearItemLinesFlag when item rows were given but none remain.
     */
    private void applyItemLines(RequestContext3 requestContext, CheckRecord checkRecord, Vector<String> fieldFilter)
                  throws QbException3 {

        String[] itemLineIds = null;
        Vector itemGroupLines = new Vector();
        int itemLineCount = 0;

        if ( getRequestMode() == 1 ) {
            // The original line ids are saved before any row is applied. removeItemLine shifts
            // indices, and the deleteabsentlines pass below needs the lines as they were at the
            // start.
            itemLineIds = new String[checkRecord.getItemLineCount()];

            for (int i = 0; i < checkRecord.getItemLineCount(); i++) {
                itemLineIds[i] = checkRecord.getItemLineId(i);

                // Existing lines with a non-empty group id are wrapped as ItemGroupLine objects.
                // addOrUpdateItemLine works on this list, and after the loop each entry is written
                // back by line id or appended.
                if ( !StringUtils2.isEmpty(checkRecord.getItemGroupId(i)) ) {
                    ItemGroupLine itemGroupLine = new ItemGroupLine();
                    itemGroupLine.setKind(0);
                    itemGroupLine.setQbxmlVersion(checkRecord.getQbxmlVersion());
                    itemGroupLine.setAggregate(checkRecord.getItemAggregate(i));
                    itemGroupLines.add(itemGroupLine);
                }
            }

            // In mode 1, the number of item_behavior values sets how many rows are read. Item
            // inputs beyond that count are ignored.
            itemLineCount = requestContext.getInputCount("item_behavior");
        } else if (getRequestMode() == 0) {
            // In mode 0, the row count is the largest number of values in any input column that
            // matches item*. For example, three itemname values and two itemquantity values give
            // three lines, and the third has no quantity.
            ParamMap thisRow = requestContext.getInputRow();
            String[] itemColumns = thisRow.findColumns("item*");
            itemLineCount = 0;

            for (int i = 0; i < itemColumns.length; i++) {
                if ( thisRow.getValueCount(itemColumns[i]) > itemLineCount ) {
                    itemLineCount = thisRow.getValueCount(itemColumns[i]);
                }
            }

            // Clearing first makes the j-th addItemLine below land at index j, so i = j stays
            // correct in mode 0.
            checkRecord.clearItemLines();
        }

        // Collects the line ids this request touched, each followed by a comma, for example
        // "L1,L2,". The deleteabsentlines pass compares the original ids against it.
        String lineItemIds = "";

        for (int j = 0; j < itemLineCount; j++) {
            String lineId = requestContext.getIndexedInput("itemlineid", j);
            String itemName = requestContext.getIndexedInput("itemname", j);
            String itemId = requestContext.getIndexedInput("itemid", j);
            String itemDescription = requestContext.getIndexedInput("itemdescription", j);
            String itemQuantity = requestContext.getIndexedInput("itemquantity", j);
            String itemUOM = requestContext.getIndexedInput("itemunitofmeasure", j);
            String itemCost = requestContext.getIndexedInput("itemcost", j);
            String itemAmount = requestContext.getIndexedInput("itemamount", j);
            String itemCustomer = requestContext.getIndexedInput("itemcustomer", j);
            String itemCustomerId = requestContext.getIndexedInput("itemcustomerid", j);
            String itemClass = requestContext.getIndexedInput("itemclass", j);
            String itemClassId = requestContext.getIndexedInput("itemclassid", j);
            String itemTaxCode = requestContext.getIndexedInput("itemtaxcode", j);
            String itemTaxCodeId = requestContext.getIndexedInput("itemtaxcodeid", j);
            String itemBillableStatus = requestContext.getIndexedInput("itembillablestatus", j);
            String itemOverrideAccount = requestContext.getIndexedInput("itemoverrideaccount", j);
            String itemOverrideAccountId = requestContext.getIndexedInput("itemoverrideaccountid", j);
            String itemGroup = requestContext.getIndexedInput("itemgroup", j);
            String itemGroupId = requestContext.getIndexedInput("itemgroupid", j);
            String itemBehavior = requestContext.getIndexedInput("item_behavior", j);
            // Starts equal to j. In mode 1 it is set to the line's position in the record: found
            // by id for updates and deletes, or the new last index for an ADD.
            int i = j;    //the index on the original item line array

            if ( getRequestMode() == 1 ) {
                // Every update row must state its behavior. ADD, DELETE and UPDATE are compared in
                // upper case, so the test ignores letter case.
                if ( StringUtils2.isEmpty(itemBehavior) ) {
                    throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"item_behavior"});
                }

                // Rows that carry a group, group id or line id are offered to the group-line list
                // first. When addOrUpdateItemLine returns true, the row counts as handled there,
                // and none of the record setters below run for it.
                if(!StringUtils2.isEmpty(itemGroup) || !StringUtils2.isEmpty(itemGroupId) || !StringUtils2.isEmpty(lineId)) {
                    if(addOrUpdateItemLine(itemGroupLines, 0, requestContext, j)) {
                        continue;
                    }
                }

                // Any behavior other than ADD needs an existing line id. The id is recorded in
                // lineItemIds and looked up again by value for every row, so lines removed by
                // earlier DELETE rows do not throw off the index.
                if(itemBehavior.toUpperCase().equals("ADD") == false) {
                    if ( StringUtils2.isEmpty(lineId) ) {
                        throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"itemlineid"});
                    }

                    lineItemIds = lineItemIds + lineId + ",";

                    // When no id matches, the loop ends with i equal to the line count, and the
                    // test below turns that into an error.
                    for (i = 0; i < checkRecord.getItemLineCount(); i++) {
                        if ( lineId.equals(checkRecord.getItemLineId(i)) ) {
                            break;
                        }
                    }

                    if ( i == checkRecord.getItemLineCount() ) {
                        throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{lineId});
                    }
                } else {
                    // ADD appends a line, and i points to the new last index. For example, with 4
                    // lines i becomes 4 and the count becomes 5. The line id "-1" is stored on the
                    // line.
                    lineId = "-1";
                    i = checkRecord.getItemLineCount();
                    checkRecord.addItemLine();
                }

                // DELETE removes the line and skips the field setters. Its id is already in
                // lineItemIds, so the absent-lines pass does not try to remove it a second time.
                if ( itemBehavior.toUpperCase().equals("DELETE") ) {
                    checkRecord.removeItemLine(i);
                    continue;
                } else {
                    // For UPDATE, group, group id, name and id inputs that are null fall back to
                    // the line's current values. The group-versus-item choice below then follows
                    // the line's existing identity. An empty string does not trigger this
                    // fallback.
                    if(itemBehavior.toUpperCase().equals("UPDATE")) {
                        if ( itemGroup == null ) {
                            itemGroup = checkRecord.getItemGroup(i);
                        }

                        if ( itemGroupId == null ) {
                            itemGroupId = checkRecord.getItemGroupId(i);
                        }

                        if ( itemName == null ) {
                            itemName = checkRecord.getItemName(i);
                        }

                        if ( itemId == null ) {
                            itemId = checkRecord.getItemId(i);
                        }
                    }

                    checkRecord.setItemLineId(i, lineId);
                }
            } else if ( getRequestMode() == 0 ) {
                checkRecord.addItemLine();
            }

            // A row counts as a group when it has a group name or group id. For a group, only
            // quantity, unit of measure and the group name and id are applied; the per-item fields
            // below are skipped.
            boolean group = false;
            if ( !StringUtils2.isEmpty(itemGroup) || !StringUtils2.isEmpty(itemGroupId) ) {
                group = true;
            } else if ( !StringUtils2.isEmpty(itemName) || !StringUtils2.isEmpty(itemId) ) {
                group = false;
            }

            // Quantity and unit of measure apply to both group and plain lines, so they are set
            // before the group branch.
            if ( !StringUtils2.isEmpty(itemQuantity) ) {
                checkRecord.setItemQuantity(i,itemQuantity);
            }

            if ( isValueSet (itemUOM) ) {
                checkRecord.setItemUnitOfMeasure(i,itemUOM);
            }

            if ( group ) {
                if ( !StringUtils2.isEmpty(itemGroup) ) {
                    checkRecord.setItemGroup(i,itemGroup);
                }

                if ( !StringUtils2.isEmpty(itemGroupId) ) {
                    checkRecord.setItemGroupId(i,itemGroupId);
                }
            } else {
                if ( !StringUtils2.isEmpty(itemName) ) {
                    checkRecord.setItemName(i,itemName);
                }

                if ( !StringUtils2.isEmpty(itemId) ) {
                    checkRecord.setItemId(i,itemId);
                }

                if ( isValueSet (itemDescription) ) {
                    checkRecord.setItemDescription(i,itemDescription);
                }

                if ( !StringUtils2.isEmpty(itemCost) ) {
                    checkRecord.setItemCost(i,itemCost);
                }

                if ( !StringUtils2.isEmpty(itemAmount) ) {
                    checkRecord.setItemAmount(i,itemAmount);
                }

                if ( isValueSet (itemCustomer) ) {
                    checkRecord.setItemCustomer(i,itemCustomer);
                }

                if ( isValueSet (itemCustomerId) ) {
                    checkRecord.setItemCustomerId(i,itemCustomerId);
                }

                if ( isValueSet (itemClass) ) {
                    checkRecord.setItemClass(i,itemClass);
                }

                if ( isValueSet (itemClassId) ) {
                    checkRecord.setItemClassId(i,itemClassId);
                }

                if ( isValueSet (itemTaxCode) ) {
                    checkRecord.setItemTaxCode(i,itemTaxCode);
                }

                if ( isValueSet (itemTaxCodeId) ) {
                    checkRecord.setItemTaxCodeId(i,itemTaxCodeId);
                }

                if ( !StringUtils2.isEmpty(itemBillableStatus) ) {
                    checkRecord.setItemBillableStatus(i,BillableStatusConverter.parseBillableStatus(itemBillableStatus));
                }

                if ( isValueSet (itemOverrideAccount) ) {
                    checkRecord.setItemOverrideAccount(i,itemOverrideAccount);
                }

                if ( isValueSet (itemOverrideAccountId) ) {
                    checkRecord.setItemOverrideAccountId(i,itemOverrideAccountId);
                }
            }

            // The cost and quantity are read back from the line after this row's setters ran, so a
            // new cost or quantity in the same row is used. For example, cost 2.50 and quantity 4
            // give 10.0, which is passed through formatAmount. The recalculation is skipped when
            // either parsed value is negative.
            if(getRequestMode() == 1 && itemBehavior.toUpperCase().equals("UPDATE") && StringUtils2.isEmpty(itemAmount)) {
                // Recalculate the amount from cost and quantity when updating without an explicit amount,
                // skipping negative (invalid) values.
                double currentItemCost = parseAmountOrDefault(checkRecord.getItemCost(i));
                double currentItemQuantity = parseAmountOrDefault(checkRecord.getItemQuantity(i));

                if(currentItemCost >= 0 && currentItemQuantity >= 0) {
                    checkRecord.setItemAmount(i, formatAmount(currentItemCost * currentItemQuantity));
                }
            }

            // Mode 0 only: the custom field XML is spliced into the line's aggregate, read at
            // index j, which equals i in this mode. The aggregate must begin with the start tag
            // and end with the end tag, or the substring cuts in the wrong place. For example,
            // "<ItemLineAdd>X</ItemLineAdd>" with "<C/>" becomes
            // "<ItemLineAdd>X<C/></ItemLineAdd>".
            if ( getRequestMode() == 0 ) {
                String customFieldXml = buildCustomFieldXml(requestContext, "ItemCustomFields", j);
                if(!StringUtils2.isEmpty(customFieldXml)) {
                    String itemLineStartTag = group ? "<ItemGroupLineAdd>" : "<ItemLineAdd>";
                    String itemLineEndTag = group ? "</ItemGroupLineAdd>" : "</ItemLineAdd>";
                    String itemLine = checkRecord.getItemAggregate(j);

                    // Remove end tag, add custom field, then add back end tag
                    checkRecord.setItemLineAggregate(j, itemLineStartTag + itemLine.substring(itemLineStartTag.length(), itemLine.length() - itemLineEndTag.length()) + customFieldXml + itemLineEndTag);
                }
            }
        }

        // Writes the queued group lines back to the record. An existing line id replaces the
        // aggregate of the matching line and is added to lineItemIds, so it survives the
        // absent-lines pass. An id of "-1" appends a new line at index itemCount, which is read
        // before addItemLine so that it names the new slot.
        if ( getRequestMode() == 1 ) {
            for(int k= 0; k < itemGroupLines.size(); k++) {
                int itemCount = checkRecord.getItemLineCount();
                ItemGroupLine itemGroupLine = (ItemGroupLine)itemGroupLines.get(k);
                String lineId = itemGroupLine.getTxnLineId();

                if(!lineId.equals("-1")) {
                    lineItemIds = lineItemIds + lineId + ",";
                    for(int l= 0; l < itemCount; l++) {
                        if(lineId.equals(checkRecord.getItemLineId(l))) {
                            checkRecord.setItemLineAggregate(l, itemGroupLine.getAggregate());
                            break;
                        }
                    }
                } else {
                    checkRecord.addItemLine();
                    checkRecord.setItemLineAggregate(itemCount, itemGroupLine.getAggregate());
                }
            }

            // The deleteabsentlines input is lowercased before it is searched, so CheckLineItems
            // matches. Each original line whose id was not touched is removed by id. For example,
            // with originals L1, L2, L3 and only L2 touched, L1 and L3 are removed. The added
            // leading and trailing commas stop id 2 from matching inside "12,".
            if ( getRequestMode() == 1
                 && !StringUtils2.isEmpty(requestContext.getInput("deleteabsentlines"))
                 && requestContext.getInput("deleteabsentlines").toLowerCase().contains("checklineitems") )
            {
                String originalLineItemId;
                for (int j = 0; j < itemLineIds.length; j++) {
                    originalLineItemId = itemLineIds[j];
                    if (("," + lineItemIds).indexOf("," + originalLineItemId + ",") == -1) {
                        for(int k = 0; k < checkRecord.getItemLineCount(); k++) {
                            if(originalLineItemId.equals(checkRecord.getItemLineId(k))) {
                                checkRecord.removeItemLine(k);
                                break;
                            }
                        }
                    }

                }
            }

            // The flag is set only when the request supplied item rows and none remain. A request
            // with no item rows leaves the flag unset even if the record has no lines.
            if ( itemLineCount > 0 && checkRecord.getItemLineCount() == 0 ) {
                checkRecord.config("ClearItemLinesFlag=True");
            }
        }
    }

    /**
     * Mirrors applyItemLines for expense lines, but without group handling and without falling
     * back to existing values for null inputs. Mode 1 works by expensebehavior and expenselineid.
     * Mode 0 clears the expense lines and rebuilds them from the expense* columns.
     */
    private void applyExpenseLines(RequestContext3 requestContext, CheckRecord checkRecord, Vector<String> fieldFilter)
                     throws QbException3 {

        String[] expenseIds = null;
        int expenseLineCount = 0;

        if ( getRequestMode() == 1 ) {
            // The original expense line ids are saved before any change, because removeExpenseLine
            // shifts indices and the absent-lines pass needs the starting set.
            expenseIds = new String[checkRecord.getExpenseCount()];

            for (int i = 0; i < checkRecord.getExpenseCount(); i++) {
                expenseIds[i] = checkRecord.getExpenseLineId(i);
            }

            expenseLineCount = requestContext.getInputCount("expensebehavior");
        } else if ( getRequestMode() == 0 ) {
           // The line count is the largest number of values in any expense* column. For example,
           // two expenseamount values and one expenseaccount value give two lines.
           ParamMap thisRow = requestContext.getInputRow();
           String[] expenseColumns = thisRow.findColumns("expense*");
           expenseLineCount = 0;

           for (int i = 0; i < expenseColumns.length; i++) {
               if ( thisRow.getValueCount(expenseColumns[i]) > expenseLineCount ) {
                   expenseLineCount = thisRow.getValueCount(expenseColumns[i]);
               }
           }

           checkRecord.clearExpenseLines();
        }

        String expenseItemIds = "";

        for (int j = 0; j < expenseLineCount; j++) {
            String expenseAccount = requestContext.getIndexedInput("expenseaccount", j);
            String expenseAccountId = requestContext.getIndexedInput("expenseaccountid", j);
            String expenseMemo = requestContext.getIndexedInput("expensememo", j);
            String expenseAmount = requestContext.getIndexedInput("expenseamount", j);
            String expenseBillableStatus = requestContext.getIndexedInput("expensebillablestatus", j);
            String expenseCustomer = requestContext.getIndexedInput("expensecustomer", j);
            String expenseCustomerId = requestContext.getIndexedInput("expensecustomerid", j);
            String expenseClass = requestContext.getIndexedInput("expenseclass", j);
            String expenseClassId = requestContext.getIndexedInput("expenseclassid", j);
            String expenseTaxCode = requestContext.getIndexedInput("expensetaxcode", j);
            String expenseTaxCodeId = requestContext.getIndexedInput("expensetaxcodeid", j);
            String lineId = requestContext.getIndexedInput("expenselineid", j);
            String expenseBehavior = requestContext.getIndexedInput("expensebehavior", j);
            // Starts equal to j, which matches the appended line in mode 0 because the lines were
            // cleared. In mode 1 it is set by id lookup, or to the new last index for an ADD.
            int i = j;    //the index on the original expense line array

            if ( getRequestMode() == 1 ) {
                if ( StringUtils2.isEmpty(expenseBehavior) ) {
                    throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"expensebehavior"});
                }

                // Any behavior other than ADD needs an existing expense line id. The id is
                // recorded for the absent-lines pass and looked up by value, and a missing id
                // raises error 500.
                if ( expenseBehavior.toUpperCase().equals("ADD") == false) {
                    if ( StringUtils2.isEmpty(lineId) ) {
                        throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"expenselineid"});
                    }

                    expenseItemIds = expenseItemIds + lineId + ",";

                    for (i = 0; i < checkRecord.getExpenseCount(); i++) {
                        if ( lineId.equals(checkRecord.getExpenseLineId(i))) {
                            break;
                        }
                    }

                    if ( i == checkRecord.getExpenseCount() ) {
                        throw ErrorFactory2.formatException("500", "The expense item of lineid {0} can not be found.", new Object[]{lineId});
                    }
                } else {
                    // ADD appends a line at the old count and stores the line id "-1" on it
                    // through setExpenseLineId below.
                    lineId = "-1";
                    i = checkRecord.getExpenseCount();
                    checkRecord.addExpenseLine();
                }

                // DELETE removes the line at the index just found and skips every field setter for
                // this row.
                if ( expenseBehavior.toUpperCase().equals("DELETE") ) {
                    checkRecord.removeExpenseLine(i);
                    continue;
                } else {
                    checkRecord.setExpenseLineId(i, lineId);
                }
            } else if ( getRequestMode() == 0 ) {
                checkRecord.addExpenseLine();
            }

            if ( !StringUtils2.isEmpty(expenseAccount) ) {
                checkRecord.setExpenseAccount(i,expenseAccount);
            }

            if ( !StringUtils2.isEmpty(expenseAccountId) ) {
                checkRecord.setExpenseAccountId(i,expenseAccountId);
            }

            if ( isValueSet (expenseMemo) ) {
                checkRecord.setExpenseMemo(i,expenseMemo);
            }

            if ( !StringUtils2.isEmpty(expenseAmount) ) {
                checkRecord.setExpenseAmount(i,expenseAmount);
            }

            if ( !StringUtils2.isEmpty(expenseBillableStatus) ) {
                checkRecord.setExpenseBillableStatus(i,BillableStatusConverter.parseBillableStatus(expenseBillableStatus));
            }

            if ( isValueSet (expenseCustomer) ) {
                checkRecord.setExpenseCustomer(i,expenseCustomer);
            }

            if ( isValueSet (expenseCustomerId) ) {
                checkRecord.setExpenseCustomerId(i,expenseCustomerId);
            }

            if ( isValueSet (expenseClass) ) {
                checkRecord.setExpenseClass(i,expenseClass);
            }

            if ( isValueSet (expenseClassId) ) {
                checkRecord.setExpenseClassId(i,expenseClassId);
            }

            if ( isValueSet (expenseTaxCode) ) {
                checkRecord.setExpenseTaxCode(i,expenseTaxCode);
            }

            if ( isValueSet (expenseTaxCodeId) ) {
                checkRecord.setExpenseTaxCodeId(i,expenseTaxCodeId);
            }

            // Mode 0 only: the expense custom fields are spliced into the ExpenseLineAggregate[j]
            // config value between its ExpenseLineAdd start and end tags, in the same way as for
            // item lines. The config key is rebuilt with the index and "=" to write the value
            // back.
            if ( getRequestMode() == 0 ) {
                String customFieldXml = buildCustomFieldXml(requestContext, "ExpenseCustomFields", j);
                if(!StringUtils2.isEmpty(customFieldXml)) {
                    String expenseLineStartTag = "<ExpenseLineAdd>";
                    String expenseLineEndTag = "</ExpenseLineAdd>";
                    String expenseLine = checkRecord.config("ExpenseLineAggregate[" + j + "]");

                    // Remove end tag, add custom field, then add back end tag
                    checkRecord.config("ExpenseLineAggregate[" + j + "]=" + expenseLineStartTag + expenseLine.substring(expenseLineStartTag.length(), expenseLine.length() - expenseLineEndTag.length()) + customFieldXml + expenseLineEndTag);
                }
            }
        }

        // Both checkexpenselines and checkexpenseitems, in any letter case, turn on removal of the
        // expense lines the request did not touch. The comma-wrapped search works as it does for
        // item lines.
        if ( getRequestMode() == 1
             && !StringUtils2.isEmpty(requestContext.getInput("deleteabsentlines"))
             && (requestContext.getInput("deleteabsentlines").toLowerCase().contains("checkexpenselines")
                 || requestContext.getInput("deleteabsentlines").toLowerCase().contains("checkexpenseitems")) ) {
            String originalExpenseItemId;

            for (int j = 0; j < expenseIds.length; j++) {
                originalExpenseItemId = expenseIds[j];
                if (("," + expenseItemIds).indexOf("," + originalExpenseItemId + ",") == -1) {
                    for(int k = 0; k < checkRecord.getExpenseCount(); k++) {
                        if(originalExpenseItemId.equals(checkRecord.getExpenseLineId(k))) {
                            checkRecord.removeExpenseLine(k);
                            break;
                        }
                    }
                }
            }
        }

        // ClearExpenseLinesFlag is set only when expense rows were supplied and every expense line
        // is now gone.
        if ( getRequestMode() == 1 && expenseLineCount > 0 && checkRecord.getExpenseCount() == 0 ) {
            checkRecord.config("ClearExpenseLinesFlag=True");
        }
    }

    /**
     * Logs the xml request
     * @param requestContext RequestContext3
     * @param checkRecord CheckRecord
     * @throws QbException3
     */
    protected void logRequest(RequestContext3 requestContext, CheckRecord checkRecord) throws QbException3 {

        // Logging happens only when a logfile input is given. The message label follows the mode:
        // mode 1 "Update request", mode 0 "Add request", and any other mode gives a line with the
        // class name. Each message is written at level 3 through EventLogSink.lookup.
        String logFileName = requestContext.getInput("logfile");

        if ( !StringUtils2.isEmpty(logFileName) ) {

            String msg = "";

            if ( getRequestMode() == 1 ) {
                msg += "Update request:\r\n" + checkRecord.getRequestXml() + "\r\n";
            } else if ( getRequestMode() == 0 ) {
                msg = "Add request:\r\n" + checkRecord.getRequestXml() + "\r\n";
            } else {
                msg += StringUtils2.getClassName(this) + " request sent\r\n";
            }

            EventLogSink txnLog = EventLogSink.lookup(logFileName);
            txnLog.log(3, "\r\n" + msg);
        }
    }

    /**
     * Logs the xml response
     * @param requestContext RequestContext3
     * @param checkRecord CheckRecord
     * @throws QbException3
     */
    protected void logResponse(RequestContext3 requestContext, CheckRecord checkRecord) throws QbException3 {

        // Writes the raw response XML to the named log at level 3. applyOutputItems calls this
        // before any outputs are written.
        String logFileName = requestContext.getInput("logfile");

        if ( !StringUtils2.isEmpty(logFileName) ) {
            EventLogSink txnLog = EventLogSink.lookup(logFileName);
            txnLog.log(3, "\r\nResponse:\r\n" + checkRecord.getResponseXml() );
        }
    }

    /**
     * The file name from recordtofile is wrapped in double quotes inside the RecordToFile config
     * value, and nothing is set when the input is empty.
     */
    @Override
    protected void applyRecordToFile(RequestContext3 requestContext, CheckRecord transactionRecord) throws QbException3 {
        String fileName = requestContext.getInput("recordtofile");
        if(!StringUtils2.isEmpty(fileName)) {
            transactionRecord.config("RecordToFile=\"" + fileName + "\"");
        }
    }

    // ---------------------------------------------------------------- names the check operations use

    /** The inputs of an update: the id of the check, and the lines to delete when they are absent. */
    static public final String updateInputs = "<input name=id              desc='The Check ID. The Check must exist in QuickBooks.' required=true/>"
        + "<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CheckLineItems, CheckExpenseItems.' />";
}
