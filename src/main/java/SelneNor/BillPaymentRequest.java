/*
 * Builds bill payment requests from named session inputs and writes the response held in a
 * BillPaymentData back out as output rows. applyFields copies the header inputs and the payment
 * method onto the payment, enforces the check print rule, and then calls applyAppliedTo.
 * applyAppliedTo adds, updates or deletes applied-to lines depending on the request mode;
 * logRequest labels mode 1 as update and mode 0 as add. processRequest logs the response and emits
 * either one row or one row per applied-to line, limited by the element names in shouldReturns.
 * applyConnectionOptions configures the connection, and applyCustomFields sets custom fields
 * between calls to get.
 */
package SelneNor;

import java.util.Vector;

public class BillPaymentRequest extends QuickBooksRequestBuilder
{

    /**
     * Output descriptors for the values processRequest writes. Names ending in # are the per-line
     * applied-to values set by writeAppliedTo. The others are header values set by writeFields,
     * followed by the address outputs and the shared custom field outputs.
     */
    public static String outputSpec =
        outputAddressFields("", "BillPayment")
        + "<output name='amount'                          desc='The amount of the payment received from the Customer.' />"
        + "<output name='accountspayableid'               desc='A reference to the Accounts Payable account where the money received from this transaction will go.' />"
        + "<output name='accountspayable'                 desc='A reference to the Accounts Payable account where the money received from this transaction will go.' />"
        + "<output name='appliedtoamount#'                desc='The amount to be applied.'/>"
        + "<output name='appliedtobalanceremaining#'      desc='The balance remaining to be applied.'/>"
        + "<output name='appliedtocreditamount#'          desc='The credit applied amount to be applied.'/>"
        + "<output name='appliedtocreditmemoid#'          desc='The credit memo id to be applied.'/>"
        + "<output name='appliedtodiscountaccountid#'     desc='The discount account id to be applied.'/>"
        + "<output name='appliedtodiscountaccountname#'   desc='The discount account name to be applied.'/>"
        + "<output name='appliedtodiscountamount#'        desc='The discount amount to be applied.'/>"
        + "<output name='appliedtorefid#'                 desc='The ref id to be applied.'/>"
        + "<output name='appliedtoreferencenumber#'       desc='The ref number to be applied.'/>"
        + "<output name='appliedtotxndate#'               desc='The txn date to be applied.'/>"
        + "<output name='appliedtotxntype#'               desc='The txn type to be applied.'/>"
        + "<output name='bankaccountid'                   desc='A refers to the account from which the funds are being drawn for this bill payment. This property is only applicable to the Check PaymentMethod.' />"
        + "<output name='bankaccountname'                 desc='A refers to the account from which the funds are being drawn for this bill payment. This property is only applicable to the Check PaymentMethod.' />"
        + "<output name='creditcardid'                    desc='A refers to the credit card account to which this payment is being charged. This property is only applicable to the CreditCard PaymentMethod' />"
        + "<output name='creditcardname'                  desc='A refers to the credit card account to which this payment is being charged. This property is only applicable to the CreditCard PaymentMethod' />"
        + "<output name='istobeprinted'                   desc='Indicates whether or not the transaction is to be printed. If set to true, the \"To Be Printed\" box in the QuickBooks user interface will be checked. This only works for check payment.' />"
        + "<output name='memo'                            desc='A memo to appear on internal reports.'/>"
        + "<output name='payeeid'                         desc='A reference to entity from whom merchandise was purchased.' />"
        + "<output name='payeename'                       desc='A reference to entity from whom merchandise was purchased.' />"
        + "<output name='paymentmethod'                   desc='Indicates whether the Bill Payment is being made with a check or a credit card.' />"
        + "<output name='id'                              desc='An Id is an alphanumerical identifier assigned by the server whenever an object is added to QuickBooks. '/>"
        + "<output name='referencenumber'                 desc='The reference number assigned to a transaction.'/>"
        + "<output name='date'                            desc='The date of the transaction.'/>"
        + "<output name='timecreated'                     desc='The time the invoice was created.'/>"
        + "<output name='timemodified'                    desc='The time the invoice was modified.'/>"
        + customFieldOutputParams;

    /**
     * Describes the accepted inputs. The appliedto_behavior# entry is added only in request mode
     * 1, which is the mode in which applyAppliedTo rejects any applied-to item that has no
     * behavior.
     */
    protected String inputSpec()
    {
        return
            "<input name='accountspayableid'          desc='A reference to the Accounts Payable account where the money received from this transaction will go.' />"
            + "<input name='accountspayable'                 desc='A reference to the Accounts Payable account where the money received from this transaction will go.' />"
            + "<input name='appliedtorefid#'                 desc='The ref id to be applied. In a ReceivePayment message, each AppliedTo aggregate represents the transaction that this part of the payment is being applied to.' />"
            + "<input name='appliedtocreditamount#'          desc='The credit applied amount to be applied.' />"
            + "<input name='appliedtocreditmemoid#'          desc='The credit memo id to be applied.' />"
            + "<input name='appliedtodiscountaccountid#'     desc='The discount account id to be applied.' />"
            + "<input name='appliedtodiscountaccountname#'   desc='The discount account name to be applied.' />"
            + "<input name='appliedtodiscountamount#'        desc='The discount amount to be applied.' />"
            + "<input name='appliedtoamount#'                desc='The payment amount to be applied.' />"
            + (getRequestMode() == 1 ? ("<input name=appliedto_behavior#  desc='The behavior for the appliedto. This is required for updating appliedto. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>") : "")
            + "<input name='bankaccountid'                    desc='A refers to the account from which the funds are being drawn for this bill payment. This property is only applicable to the Check PaymentMethod.' />"
            + "<input name='bankaccountname'                  desc='A refers to the account from which the funds are being drawn for this bill payment. This property is only applicable to the Check PaymentMethod.' />"
            + "<input name='creditcardid'                     desc='A refers to the credit card account to which this payment is being charged. This property is only applicable to the CreditCard PaymentMethod' />"
            + "<input name='creditcardname'                   desc='A refers to the credit card account to which this payment is being charged. This property is only applicable to the CreditCard PaymentMethod' />"
            + "<input name='istobeprinted'                    desc='Indicates whether or not the transaction is to be printed. If set to true, the \"To Be Printed\" box in the QuickBooks user interface will be checked.' default='false' />"
            + "<input name='memo'                             desc='A memo to appear on internal reports.' />"
            + "<input name='payeeid'                          desc='A reference to entity from whom merchandise was purchased. Either PayeeId or PayeeName is required.' />"
            + "<input name='payeename'                        desc='A reference to entity from whom merchandise was purchased. Either PayeeId or PayeeName is required.' />"
            + "<input name='referencenumber'                  desc='The reference number assigned to a transaction.'/>"
            + "<input name='date'                           desc='The date of the transaction. The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.' />";
    }

    /**
     * Merges the indexed appliedto* inputs into the lines of ref. In mode 0 the lines are rebuilt
     * one per input index. In mode 1 each item names a behavior: ADD appends a line, while UPDATE,
     * DELETE and any other word locate the existing line with the matching ref id. The item count
     * comes from appliedtorefid alone, so other appliedto inputs at higher indexes are ignored.
     */
    protected void applyAppliedTo(RequestContext3 session, BillPaymentData ref) throws QbException3
    {
        String[] allRefid = null;

        int count = session.countOf("appliedtorefid");

        if (getRequestMode() == 1)
        {
            // Snapshot of the ref ids present before any change, used later by the
            // deleteabsentlines pass. It is filled only in mode 1, which is also the only mode in
            // which that pass runs.
            allRefid = new String[ref.size()];

            for (int i = 0; i < ref.size(); i++)
            {
                allRefid[i] = ref.getRefId(i);
            }
        }
        else if (getRequestMode() == 0)
        {
            // Add mode discards the existing lines so that the line appended for input i lands at
            // index i.
            ref.clear();
        }

        // Comma-terminated list of the ref ids named by non-ADD items, e.g. "B,D,". Items with
        // behavior ADD are not recorded here.
        String refidList = "";

        for (int i = 0; i < count; i++)
        {
            // Get parameter values.
            String refid = session.getValue("appliedtorefid", i);
            String creditamount = session.getValue("appliedtocreditamount", i);
            String creditmemoid = session.getValue("appliedtocreditmemoid", i);
            String discountaccountid = session.getValue("appliedtodiscountaccountid", i);
            String discountaccountname = session.getValue("appliedtodiscountaccountname", i);
            String discountamount = session.getValue("appliedtodiscountamount", i);
            String amount = session.getValue("appliedtoamount", i);
            String appliedto_behavior = session.getValue("appliedto_behavior", i);

            // Target line index. In mode 0 it stays i, which is the line just appended because the
            // lines were cleared first.
            int pos = i;

            if (getRequestMode() == 1)
            {
                // Every item needs a behavior in update mode. A missing one aborts the request,
                // possibly after earlier items have already changed ref.
                if (StringUtils2.isEmpty(appliedto_behavior))
                {
                    throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{"appliedto_behavior"});
                }

                if (!appliedto_behavior.toUpperCase().equals("ADD"))
                {
                    refidList += refid + ",";

                    // Linear search for the first line whose ref id equals the input. With
                    // duplicate ids only the first match is touched, and a null input refid never
                    // matches, so it throws below.
                    int j = 0;
                    for (j = 0; j < ref.size(); j++)
                    {
                        String existing = ref.getRefId(j);
                        if (existing != null && existing.equals(refid))
                        {
                            pos = j;
                            break;
                        }
                    }

                    // j reaches ref.size() only when the loop ends without a break, that is, when
                    // no line matched.
                    if (j == ref.size())
                    {
                        throw ErrorFactory2.formatException("500", "The appliedto item of refid {0} can not be found.", new Object[]{refid});
                    }
                }
                else
                {
                    // ADD appends an empty line and targets it, so the setters below fill the new
                    // last line.
                    ref.addLine();
                    pos = ref.size() - 1;
                }

                // DELETE removes the matched line and skips the setters. Later items still find
                // their lines because they search by ref id rather than by index.
                if (appliedto_behavior.toUpperCase().equals("DELETE"))
                {
                    ref.removeLine(pos);
                    continue;
                }
            }
            else if (getRequestMode() == 0)
            {
                ref.addLine();
            }

            // Only values that isValueSet accepts are copied, so in update mode a value that fails
            // the check leaves the line's current value in place.
            if (isValueSet(refid))
            {
                ref.setRefId(pos, refid);
            }
            if (isValueSet(creditamount))
            {
                ref.setCreditAmount(pos, creditamount);
            }
            if (isValueSet(creditmemoid))
            {
                ref.setCreditMemoId(pos, creditmemoid);
            }
            if (isValueSet(discountaccountid))
            {
                ref.setDiscountAccountId(pos, discountaccountid);
            }
            if (isValueSet(discountaccountname))
            {
                ref.setDiscountAccountName(pos, discountaccountname);
            }
            if (isValueSet(discountamount))
            {
                ref.setDiscountAmount(pos, discountamount);
            }
            if (isValueSet(amount))
            {
                ref.setAmount(pos, amount);
            }
        }

        // Custom delete mode support
        if (getRequestMode() == 1 && !StringUtils2.isEmpty(session.getValue("deleteabsentlines")))
        {
            String deleteabsentlines = session.getValue("deleteabsentlines").toLowerCase();

            // The lowercased input turns the pass on when it contains either applied-to collection
            // name anywhere in its text.
            if (deleteabsentlines.contains("billpaymentchecksappliedto") || deleteabsentlines.contains("billpaymentcreditcardsappliedto"))
            {
                for (int i = 0; i < allRefid.length; i++)
                {
                    String refid = allRefid[i];

                    // Removes each original line whose ref id was not named by a non-ADD item; the
                    // leading comma lets the first list entry match too. Example: original ids A,
                    // B and C with one UPDATE of B give ",B,", which does not contain ",A," or
                    // ",C,", so A and C are removed and B stays.
                    if (("," + refidList).indexOf("," + refid + ",") == -1)
                    {
                        for (int j = 0; j < ref.size(); j++)
                        {
                            if (refid.equals(ref.getRefId(j)))
                            {
                                ref.removeLine(j);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the header inputs onto ref, skipping values that isValueSet rejects, then applies the
     * applied-to lines last. The payment method must be set before the print check, because that
     * check reads the method back from ref.
     */
    protected void applyFields(RequestContext3 session, BillPaymentData ref, String methodName) throws QbException3
    {
        String accountspayableid = session.getValue("accountspayableid");
        if (isValueSet(accountspayableid))
        {
            ref.setAccountsPayableId(accountspayableid);
        }

        String accountspayable = session.getValue("accountspayable");
        if (isValueSet(accountspayable))
        {
            ref.setAccountsPayable(accountspayable);
        }

        String bankaccountid = session.getValue("bankaccountid");
        if (isValueSet(bankaccountid))
        {
            ref.setBankAccountId(bankaccountid);
        }

        String bankaccountname = session.getValue("bankaccountname");
        if (isValueSet(bankaccountname))
        {
            ref.setBankAccountName(bankaccountname);
        }

        String creditcardid = session.getValue("creditcardid");
        if (isValueSet(creditcardid))
        {
            ref.setCreditCardId(creditcardid);
        }

        String creditcardname = session.getValue("creditcardname");
        if (isValueSet(creditcardname))
        {
            ref.setCreditCardName(creditcardname);
        }

        String memo = session.getValue("memo");
        if (isValueSet(memo))
        {
            ref.setMemo(memo);
        }

        String payeeid = session.getValue("payeeid");
        if (isValueSet(payeeid))
        {
            ref.setPayeeId(payeeid);
        }

        String payeename = session.getValue("payeename");
        if (isValueSet(payeename))
        {
            ref.setPayeeName(payeename);
        }

        // Only "check" (0) and "creditcard" (1), in any letter case, change the method. Any other
        // name leaves ref's current method as it is.
        if (isValueSet(methodName))
        {
            if (methodName.toLowerCase().equals("check"))
            {
                ref.setPaymentMethod(0);
            }
            else if (methodName.toLowerCase().equals("creditcard"))
            {
                ref.setPaymentMethod(1);
            }
        }

        String referencenumber = session.getValue("referencenumber");
        String istobeprinted = session.getValue("istobeprinted");

        // A check payment cannot be both numbered and marked to be printed. For example, method
        // check with istobeprinted "true" and referencenumber "1001" throws before either value is
        // stored; istobeprinted is parsed with false passed as the fallback.
        if (ref.getPaymentMethod() == 0 && StringUtils2.parseBoolean(istobeprinted, false) && !StringUtils2.isEmpty(referencenumber))
        {
            throw ErrorFactory2.formatException("500", "Can not specify the referencenumber and set the istobeprinted to true for check payment at same time.", new Object[0]);
        }

        // When a reference number is given, the print flag is never written, so ref keeps whatever
        // flag it already had.
        if (!StringUtils2.isEmpty(referencenumber))
        {
            ref.setReferenceNumber(referencenumber);
        }
        else
        {
            ref.setIstobeprinted(StringUtils2.parseBoolean(istobeprinted, false));
        }

        String date = session.getValue("date");
        if (isValueSet(date))
        {
            ref.setDate(toQbDate(date));
        }

        // Now apply the appliedto lines
        applyAppliedTo(session, ref);
    }

    /**
     * Writes the response with an empty filter vector, so writeFields emits every header element,
     * and the next marker is empty.
     */
    protected void applyRequest(RequestContext3 session, BillPaymentData ref, String methodName) throws QbException3
    {
        applyRequestWithFilter(session, ref, methodName, new Vector<String>());
    }

    /**
     * Like applyRequest, but only the header elements named in shouldReturns are written; the
     * applied-to values are not filtered.
     */
    protected void applyRequestWithFilter(RequestContext3 session, BillPaymentData ref, String methodName, Vector<String> shouldReturns) throws QbException3
    {
        processRequest(session, ref, methodName, "", shouldReturns);
    }

    /**
     * Emits the response held in ref as output rows. When outputitem is "applyto", writeAppliedTo
     * starts one row per applied-to line and repeats the header values in each, so a payment with
     * no lines yields no rows. Otherwise a single row gets the header values and the values of
     * every line.
     */
    protected void processRequest(RequestContext3 session, BillPaymentData ref, String methodName, String nextValue, Vector<String> shouldReturns) throws QbException3
    {
        // The response is logged before any output is written.
        logResponse(session, ref);

        initialized = true;

        String arg = session.getValue("outputitem");

        if (!StringUtils2.isEmpty(arg) && arg.equals("applyto"))
        {
            writeAppliedTo(session, ref, true, nextValue, shouldReturns);
        }
        else
        {
            writeFields(session, ref, shouldReturns);
            writeAppliedTo(session, ref, false, nextValue, shouldReturns);

            // rows@next is set just before nextRow, as in writeAppliedTo, so every emitted row
            // carries nextValue.
            session.setValue("rows@next", nextValue);
            session.nextRow();
        }
    }

    /**
     * Writes the header values. An empty shouldReturns means every element; otherwise only
     * elements whose name, such as "TxnID" or "APAccountRef", is in the list are written.
     * istobeprinted, paymentmethod and the custom fields are written whatever the filter says.
     */
    private void writeFields(RequestContext3 session, BillPaymentData ref, Vector<String> shouldReturns) throws QbException3
    {
        int shouldReturnCnt = shouldReturns.size();
        if (shouldReturnCnt == 0 || shouldReturns.contains("TxnID"))
        {
            session.setValue("id", ref.getTxnId());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("RefNumber"))
        {
            session.setValue("referencenumber", ref.getRefNumber());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("BillAddress"))
        {
            addAddressFields(session, "", ref.getBillAddress());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("Amount"))
        {
            session.setValue("amount", ref.getAmount());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("Memo"))
        {
            session.setValue("memo", ref.getMemo());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("APAccountRef"))
        {
            session.setValue("accountspayableid", ref.getAccountsPayableId());
            session.setValue("accountspayable", ref.getAccountsPayable());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("BankAccountRef"))
        {
            session.setValue("bankaccountid", ref.getBankAccountId());
            session.setValue("bankaccountname", ref.getBankAccountName());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("CreditCardAccountRef"))
        {
            session.setValue("creditcardid", ref.getCreditCardId());
            session.setValue("creditcardname", ref.getCreditCardName());
        }
        if (shouldReturnCnt == 0 || shouldReturns.contains("PayeeEntityRef"))
        {
            session.setValue("payeeid", ref.getPayeeId());
            session.setValue("payeename", ref.getPayeeName());
        }
        session.setValue("istobeprinted", ref.isIstobeprinted() ? "true" : "false");

        // A payment method other than 0 or 1 writes no paymentmethod value.
        if (ref.getPaymentMethod() == 0)
        {
            session.setValue("paymentmethod", "Check");
        }
        else if (ref.getPaymentMethod() == 1)
        {
            session.setValue("paymentmethod", "CreditCard");
        }

        // The date and the two timestamps are also skipped when empty, even if the filter asks for
        // them.
        if ((shouldReturnCnt == 0 || shouldReturns.contains("TxnDate")) && !StringUtils2.isEmpty(ref.getTxnDate()))
        {
            session.setValue("date", ref.getTxnDate());
        }
        if ((shouldReturnCnt == 0 || shouldReturns.contains("TimeCreated")) && !StringUtils2.isEmpty(ref.config("TimeCreated")))
        {
            session.setValue("timecreated", ref.config("TimeCreated"));
        }
        if ((shouldReturnCnt == 0 || shouldReturns.contains("TimeModified")) && !StringUtils2.isEmpty(ref.config("TimeModified")))
        {
            session.setValue("timemodified", ref.config("TimeModified"));
        }

        // Read all custom Field
        readCustomFieldOutputs(session, ref.getResponseXml());
    }

    /**
     * Writes each line's values under the # keys. When isOutputItem is true, each line also gets
     * the header values and ends its own row. When it is false, the values of all lines go into
     * the current row and the caller ends it.
     */
    private void writeAppliedTo(RequestContext3 session, BillPaymentData ref, boolean isOutputItem, String nextValue, Vector<String> shouldReturns) throws QbException3
    {
        int lines = ref.size();
        for (int i = 0; i < lines; i++)
        {
            session.setValue("appliedtoamount#", ref.getAmount(i));

            session.setValue("appliedtobalanceremaining#", ref.getBalanceRemaining(i));

            session.setValue("appliedtocreditamount#", ref.getCreditAmount(i));

            session.setValue("appliedtocreditmemoid#", ref.getCreditMemoId(i));

            session.setValue("appliedtodiscountaccountid#", ref.getDiscountAccountId(i));

            session.setValue("appliedtodiscountaccountname#", ref.getDiscountAccountName(i));

            session.setValue("appliedtodiscountamount#", ref.getDiscountAmount(i));

            session.setValue("appliedtorefid#", ref.getRefId(i));

            session.setValue("appliedtoreferencenumber#", ref.getReferenceNumber(i));

            if (!StringUtils2.isEmpty(ref.getTxnDate(i)))
            {
                session.setValue("appliedtotxndate#", ref.getTxnDate(i));
            }

            session.setValue("appliedtotxntype#", ref.getTxnType(i));

            if (isOutputItem)
            {
                // write common fields first
                writeFields(session, ref, shouldReturns);
                session.setValue("rows@next", nextValue);
                session.nextRow();
            }
        }
    }

    /**
     * Sets custom fields from the indexed customfield_name and customfield_value inputs.
     * IncludeRetElements is narrowed on every call, even when there are no custom fields. get is
     * called with the current TxnId before the loop when any name input exists, and again
     * afterwards only if a non-empty name was set. For example, two inputs where one has an empty
     * name give one setCustomField between two get calls.
     */
    protected void applyCustomFields(RequestContext3 session, BillPaymentData ref) throws QbException3
    {
        int customFieldCount = session.countOf("customfield_name");

        boolean isUpdate = false;

        ref.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

        if (customFieldCount > 0)
        {
            ref.get(ref.getTxnId());
        }

        for (int no = 0; no < customFieldCount; no++)
        {
            String customName = session.getValue("customfield_name", no);

            if (!StringUtils2.isEmpty(customName))
            {
                String customValue = session.getValue("customfield_value", no);

                // A missing value is sent as an empty string rather than skipped, so the named
                // field is still set.
                if (customValue == null)
                {
                    customValue = "";
                }
                ref.setCustomField(customName, customValue);
                isUpdate = true;
            }
        }

        if (isUpdate)
        {
            ref.get(ref.getTxnId());
        }
    }

    /**
     * Writes the request XML to the event log named by the logfile input, labelled by mode: 1 is
     * update and 0 is add. In any other mode only the class's simple name is logged, and nothing
     * is written at all when logfile is empty.
     */
    protected void logRequest(RequestContext3 session, BillPaymentData ref) throws QbException3
    {
        String log = "";

        String logFile = session.getValue("logfile");

        if (!StringUtils2.isEmpty(logFile))
        {
            if (getRequestMode() == 1)
            {
                log += "Update request:\r\n" + ref.getRequestXml() + "\r\n";
            }
            else if (getRequestMode() == 0)
            {
                log += "Add request:\r\n" + ref.getRequestXml() + "\r\n";
            }
            else
            {
                log += StringUtils2.simpleName(this) + " request sent\r\n";
            }

            EventLogSink output = EventLogSink.lookup(logFile);

            output.write(3, "\r\n" + log);
        }
    }

    /**
     * Writes the response XML to the same event log that logRequest uses, but only when logfile is
     * set.
     */
    protected void logResponse(RequestContext3 session, BillPaymentData ref) throws QbException3
    {
        String log = "";

        String logFile = session.getValue("logfile");

        if (!StringUtils2.isEmpty(logFile))
        {
            log += "Response:\r\n" + ref.getResponseXml();

            EventLogSink output = EventLogSink.lookup(logFile);

            output.write(3, "\r\n" + log);
        }
    }

    // ---------------------------------------------------------------- names the bill payment operations use

    /** The options of an addition, and the includeretelements input alone. */
    public static String paymentInputSpec = writeToFileParam + "<input name=includeretelements desc='Elements to include in the response.' />";
    /**
     * Same text as the part of paymentInputSpec that follows writeToFileParam.
     */
    public static String includeRetElementsInput = "<input name=includeretelements desc='Elements to include in the response.' />";

    /** Sets the connection of a payment from the inputs. */
    protected void applyConnectionOptions(RequestContext3 context, BillPaymentData payment) throws QbException3
    {
        try
        {
            // Fixed options set on every call, before the optional ones taken from the inputs.
            payment.config("EnforceMaxLength=False");
            payment.config("IgnoreQBOEWarnings=True");
            payment.config("AuthFlags=15");
            payment.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");
            // Each optional input is applied only when it is non-empty; an unset input makes no
            // config call for that option.
            if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen")))
                payment.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
            String recordToFile = context.getInput("recordtofile");
            if (!StringUtils2.isNullOrEmpty(recordToFile))
                payment.config("RecordToFile=\"" + recordToFile + "\"");
            // qbxmlversion is passed on even when empty, since it has no emptiness check like the
            // options around it.
            payment.setQbxmlVersion(context.getInput("qbxmlversion"));
            String conn = context.getInput("conn");
            if (!StringUtils2.isNullOrEmpty(conn))
                payment.setConnectionString(conn);
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert))
                payment.config("SSLAcceptServerCert=" + sslServerCert);
        }
        catch (EncodingException e)
        {
            // An EncodingException from any of these calls is rethrown wrapped in a
            // WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }
    }

    /** Sets the fields of a payment of the given method ("check" or "creditcard"). */
    protected void applyPaymentType(RequestContext3 context, BillPaymentData payment, String methodName) throws QbException3 { applyFields(context, payment, methodName); }
}
