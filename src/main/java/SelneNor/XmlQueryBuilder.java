/*
 * Turns an XML response into request parameters and maps request parameters onto query filters.
 * The instance write methods log the raw XML, parse it into a DOM, copy its fields into the
 * context under the root element's path, record a continuation token and flush the context. The
 * static and instance apply methods each read named parameters from the context and call setters
 * or config strings on a QueryBuilder2. For several settings the last write wins, so the order of
 * those calls decides the final filter state.
 */
package SelneNor;

public class XmlQueryBuilder extends QuickBooksRequestBuilder {

    /**
     * An empty string is passed as the next token, so rows@next is always set, but to "" for a
     * plain query.
     */
    public void writeQuery(RequestContext3 context, String xmlEntry) throws QbException3 {
        writeRequest(context, xmlEntry, "");
    }

    /**
     * The steps run in a fixed order: log, store the raw XML, parse, collect fields, set the
     * token, then flush last so every parameter written above is included.
     */
    public void writeRequest(RequestContext3 context, String xmlEntry, String nextToken)
        throws QbException3 {
        // The XML is logged before parsing, so the raw text is still recorded if parse throws.
        logResponse(context, xmlEntry);
        context.setParameter("xmlentry", xmlEntry);
        XmlPathReader reader = new XmlPathReader();
        // DOM building has to be on before parse so that setXPath and getElementName can walk the
        // parsed tree afterwards.
        reader.setBuildDom(true);
        reader.parse(xmlEntry);
        // Selecting the document root makes getElementName return the top element's name, e.g.
        // "Root" gives the path "/Root".
        reader.setXPath("/");
        collectAggregateFields(context, reader, "/" + reader.getElementName());
        // Set after the fields are collected, so this value for rows@next is what the context
        // holds when it is flushed.
        context.setParameter("rows@next", nextToken);
        context.flush();
    }

    /**
     * Behaves exactly as writeRequest and passes the token through unchanged.
     */
    public void writeResult(RequestContext3 context, String xmlEntry, String nextToken)
        throws QbException3 {
        writeRequest(context, xmlEntry, nextToken);
    }

    // Maps a query type name onto its numeric code, or -1 if the name is unknown.
    public static int queryTypeCode(String queryType) throws QbException3 {

        // Matching is exact and case-sensitive, so "vendor" returns -1. Codes run from 1 to 43
        // with 9 never returned.
        if (queryType.equals("Vendor"))
            return 1;
        if (queryType.equals("Employee"))
            return 2;
        if (queryType.equals("Bill"))
            return 3;
        if (queryType.equals("Invoice"))
            return 4;
        if (queryType.equals("CreditMemo"))
            return 5;
        if (queryType.equals("VendorCredit"))
            return 6;
        if (queryType.equals("SalesReceipt"))
            return 7;
        if (queryType.equals("PurchaseOrder"))
            return 8;
        if (queryType.equals("CCCredit"))
            return 10;
        if (queryType.equals("CCCharge"))
            return 11;
        if (queryType.equals("Customer"))
            return 12;
        if (queryType.equals("Estimate"))
            return 13;
        if (queryType.equals("SalesOrder"))
            return 14;
        if (queryType.equals("TimeTracking"))
            return 15;
        if (queryType.equals("ReceivePayment"))
            return 16;
        if (queryType.equals("JournalEntry"))
            return 17;
        if (queryType.equals("Item"))
            return 18;
        if (queryType.equals("Account"))
            return 19;
        if (queryType.equals("Deposit"))
            return 20;
        if (queryType.equals("InventoryAdjustment"))
            return 21;
        if (queryType.equals("PriceLevel"))
            return 22;
        if (queryType.equals("Class"))
            return 23;
        if (queryType.equals("CustomerType"))
            return 24;
        if (queryType.equals("JobType"))
            return 25;
        if (queryType.equals("PaymentMethod"))
            return 26;
        if (queryType.equals("PayrollItemWage"))
            return 27;
        if (queryType.equals("SalesTaxCode"))
            return 28;
        if (queryType.equals("ShipMethod"))
            return 29;
        if (queryType.equals("SalesRep"))
            return 30;
        if (queryType.equals("VendorType"))
            return 31;
        if (queryType.equals("BillToPay"))
            return 32;
        if (queryType.equals("ItemAssembliesCanBuild"))
            return 33;
        if (queryType.equals("ListDeleted"))
            return 34;
        if (queryType.equals("Preferences"))
            return 35;
        if (queryType.equals("ReceivePaymentToDeposit"))
            return 36;
        if (queryType.equals("SalesTaxPaymentCheck"))
            return 37;
        if (queryType.equals("TxnDeleted"))
            return 38;
        if (queryType.equals("ItemReceipt"))
            return 39;
        if (queryType.equals("BillPaymentCheck"))
            return 40;
        if (queryType.equals("BillPaymentCharge"))
            return 41;
        if (queryType.equals("StatementCharge"))
            return 42;
        if (queryType.equals("VehicleMileage"))
            return 43;

        // These two catch-all names get codes set apart from the numbered list; code 100 also
        // drives the extra config in applyCommonFilters.
        if (queryType.equals("OtherTransaction"))
            return 100;
        if (queryType.equals("OtherList"))
            return 101;

        // applyCommonFilters passes this -1 straight to setQueryType for an unrecognised
        // querytype.
        return -1;
    }

    /**
     * Applies the shared filters in a set order. Later blocks can overwrite earlier ones:
     * specialquerytype can reset the active status and the line-item flag set near the top.
     */
    public static void applyCommonFilters(RequestContext3 context, QueryBuilder2 query)
        throws QbException3 {

        if (!StringUtils2.isEmpty(context.getParameter("includelineitems"))) {
            // Only "false" in any letter case turns line items off. Any other non-empty value,
            // such as "no", turns them on.
            if (context.getParameter("includelineitems").toLowerCase().equals("false"))
                query.setIncludeLineItems(false);
            else
                query.setIncludeLineItems(true);
        }

        // Maps activestatus onto the active status filter.
        String activeStatus = context.getParameter("activestatus");
        // An empty activestatus sets 0. A value other than the four listed, such as "active" in
        // lower case, leaves the status as it was.
        if (StringUtils2.isEmpty(activeStatus)) {
            query.setActiveStatus(0);
        } else if (activeStatus.equals("ALL")) {
            query.setActiveStatus(3);
        } else if (activeStatus.equals("ACTIVE")) {
            query.setActiveStatus(1);
        } else if (activeStatus.equals("INACTIVE")) {
            query.setActiveStatus(2);
        }

        // An isactive value overrides the activestatus setting.
        if (!StringUtils2.isEmpty(context.getParameter("isactive"))) {
            // Lowercasing means "T", "TRUE" and "1" all give 1. A value outside the six listed
            // leaves the activestatus result in place.
            String isActive = context.getParameter("isactive").toLowerCase();

            if (isActive.equals("true") || isActive.equals("t") || isActive.equals("1")) {
                query.setActiveStatus(1);
            } else if (isActive.equals("false") || isActive.equals("f") || isActive.equals("0")) {
                query.setActiveStatus(2);
            }
        }

        String referenceNumber = context.getParameter("referencenumber");

        if (!StringUtils2.isEmpty(referenceNumber)) {
            // This block reads referencenumbermatchtype; applyReferenceNumberFilter reads
            // matchtype instead. With no match type here, no reference number filter is set at
            // all.
            String matchType = context.getParameter("referencenumbermatchtype");

            if (!StringUtils2.isEmpty(matchType)) {
                // Uppercasing makes the match type case-insensitive, e.g. "contains" selects
                // CONTAINS.
                matchType = matchType.toUpperCase();

                if (matchType.equals("EXACT"))
                    query.setRefNumber(referenceNumber);
                else if (matchType.equals("STARTSWITH"))
                    query.setRefNumberStartsWith(referenceNumber);
                else if (matchType.equals("ENDSWITH"))
                    query.setRefNumberEndsWith(referenceNumber);
                else if (matchType.equals("CONTAINS"))
                    query.setRefNumberContains(referenceNumber);
                else if (matchType.equals("RANGE")) {
                    try {
                        // The -1 limit keeps trailing empty parts: "100:200" sets 100 to 200,
                        // "100:" sets an empty end, and "1:2:3" or "100" set nothing.
                        String pairs[] = referenceNumber.split(":", -1);
                        if (pairs.length == 2) {
                            query.setRefNumberRangeStart(pairs[0]);
                            query.setRefNumberRangeEnd(pairs[1]);
                        }
                    } catch (Exception exception) {
                        // Any exception from splitting or from the range setters is reported as a
                        // formatted "500" error that quotes the reference number.
                        throw ErrorFactory2
                            .formatException(
                                "500",
                                "A matchtype of RANGE was specified, but an invalid range was specified in referencenumber: {0}",
                                new Object[] { referenceNumber });
                    }
                } else {
                    // An unrecognised match type fails the whole call rather than falling back to
                    // another match.
                    throw ErrorFactory2.formatException("500",
                        "An unknown matchtype was specified: {0}.", new Object[] { matchType });
                }
            }
        }

        String queryType = context.getParameter("querytype");
        if (!StringUtils2.isEmpty(queryType)) {
            int code = queryTypeCode(queryType);
            query.setQueryType(code);

            // Code 100 comes from the querytype "OtherTransaction".
            if (code == 100) {
                // The objectname parameter is read here only when querytype is OtherTransaction.
                if (!context.getParameter("objectname").equals("BuildAssembly")
                    && !context.getParameter("objectname").equals("Transfer")) {
                    // For filtering a TransactionQuery
                    query.config("ModifiedDateRangeFilterName=TransactionModifiedDateRangeFilter");
                    query.config("TxnDateRangeFilterName=TransactionDateRangeFilter");
                    query.config("AccountFilter=TransactionAccountFilter");
                }
            }
        }

        // Every date parameter goes through toQbDate before use; the balance and account values
        // are used as given.
        String endModifiedDate = toQbDate(context.getParameter("endmodifieddate"));
        String startModifiedDate = toQbDate(context.getParameter("startmodifieddate"));
        String startTxnDate = toQbDate(context.getParameter("starttxndate"));
        String endTxnDate = toQbDate(context.getParameter("endtxndate"));
        String maxTotalBalance = context.getParameter("maxtotalbalance");
        String minTotalBalance = context.getParameter("mintotalbalance");

        String specialQueryType = context.getParameter("specialquerytype");

        // A single date is used as both ends of the transaction date range.
        String date = toQbDate(context.getParameter("date"));

        String accountId = context.getParameter("accountid");
        String accountName = context.getParameter("accountname");

        // ItemSites queries skip the date, balance and account filters.
        boolean filterItemSubtotals = StringUtils2.areEqual(specialQueryType, "ItemSites");

        // The ItemSites check is case-sensitive, while the list check further down lowercases the
        // value first.
        if (!filterItemSubtotals) {
            // The single date applies only when neither starttxndate nor endtxndate is given. With
            // date alone, the range is date to date.
            if (!StringUtils2.isEmpty(date) && StringUtils2.isEmpty(startTxnDate)
                && StringUtils2.isEmpty(endTxnDate)) {
                query.setTxnDateStart(date);
                query.setTxnDateEnd(date);
            }

            if (!StringUtils2.isEmpty(startModifiedDate))
                query.setModifiedDateStart(startModifiedDate);

            if (!StringUtils2.isEmpty(endModifiedDate))
                query.setModifiedDateEnd(endModifiedDate);

            if (!StringUtils2.isEmpty(startTxnDate))
                query.setTxnDateStart(startTxnDate);

            if (!StringUtils2.isEmpty(endTxnDate))
                query.setTxnDateEnd(endTxnDate);

            if (!StringUtils2.isEmpty(maxTotalBalance))
                query.setMaxBalance(maxTotalBalance);

            if (!StringUtils2.isEmpty(minTotalBalance))
                query.setMinBalance(minTotalBalance);

            if (!StringUtils2.isEmpty(accountId))
                query.setAccountId(accountId);

            if (!StringUtils2.isEmpty(accountName))
                query.setAccountName(accountName);
        }

        // The name filter is applied even for ItemSites queries.
        applyNameFilter(context, query);

        // The value is passed with its case unchanged; the lowercased copy below is used only for
        // comparisons.
        if (!StringUtils2.isEmpty(specialQueryType))
            query.setSpecialQueryType(specialQueryType);

        String specialType = context.getParameter("specialquerytype");
        // Every block from here on runs only when specialquerytype is non-empty, including
        // includeretelements.
        if (!StringUtils2.isEmpty(specialType)) {
            specialType = specialType.toLowerCase();
            // For these list-style types, transaction filters are switched off and the detail
            // level is set to 0, whatever filters were set above.
            if (specialType.equals("account") || specialType.equals("accounttaxlineinfo")
                || specialType.equals("billtopay") || specialType.equals("billingrate")
                || specialType.equals("class") || specialType.equals("companyactivity")
                || specialType.equals("company") || specialType.equals("currency")
                || specialType.equals("customermsg") || specialType.equals("customertype")
                || specialType.equals("dataeventrecoveryinfo") || specialType.equals("dataextdef")
                || specialType.equals("datedriventerms") || specialType.equals("employee")
                || specialType.equals("form1099categoryaccountmapping")
                || specialType.equals("host") || specialType.equals("inventorysite")
                || specialType.equals("itemassembliescanbuild")
                || specialType.equals("listdeleted") || specialType.equals("jobtype")
                || specialType.equals("othername") || specialType.equals("paymentmethod")
                || specialType.equals("payrollitemnonwage")
                || specialType.equals("payrollitemwage") || specialType.equals("preferences")
                || specialType.equals("pricelevel")
                || specialType.equals("receivepaymenttodeposit") || specialType.equals("salesrep")
                || specialType.equals("salestaxcode") || specialType.equals("salestaxpayable")
                || specialType.equals("shipmethod") || specialType.equals("standardterms")
                || specialType.equals("template") || specialType.equals("terms")
                || specialType.equals("todo") || specialType.equals("txndeleted")
                || specialType.equals("unitofmeasureset") || specialType.equals("vehicle")
                || specialType.equals("vendortype") || specialType.equals("workerscompcode")) {
                query.setTxnFiltersEnabled(false);
                query.setDetailLevel(0);
            }

            // The value is forwarded as-is inside the config string.
            String includeRetElements = context.getParameter("includeretelements");
            if (!StringUtils2.isEmpty(includeRetElements))
                query.config("IncludeRetElements=" + includeRetElements);

            // Build assembly queries always drop ordinary line items. The caller's
            // includelineitems value is passed on as IncludeComponentLineItems instead.
            if (specialType.equals("buildassembly")) {
                query.setIncludeLineItems(false);

                // Only "true" or "false" in any case is forwarded; another value adds no config.
                if (!StringUtils2.isEmpty(context.getParameter("includelineitems"))) {
                    if (context.getParameter("includelineitems").toLowerCase().equals("false"))
                        query.config("IncludeComponentLineItems=False");
                    else if (context.getParameter("includelineitems").toLowerCase().equals("true"))
                        query.config("IncludeComponentLineItems=True");
                }
            }

            // Transfer queries drop line items even if includelineitems asked for them.
            if (specialType.equals("transfer")) {
                query.setIncludeLineItems(false);
            }

            // For these types the active status is reset to 0, overriding both activestatus and
            // isactive.
            if (specialType.equals("template") || specialType.equals("preferences")
                || specialType.equals("host")) {
                query.setActiveStatus(0);
            }

            // The deletion type comes from ListDelType, or TxnDelType below, read with those exact
            // parameter names.
            if (specialType.equals("listdeleted"))
                query.config("DeletionType=" + context.getParameter("ListDelType"));

            if (specialType.equals("txndeleted"))
                query.config("DeletionType=" + context.getParameter("TxnDelType"));

            // DetailLevel is forwarded only for the "transaction" special type and only when it is
            // non-empty.
            if (specialType.equals("transaction") && !StringUtils2.isEmpty(context.getParameter("DetailLevel")))
                query.config("TransactionDetailLevelFilter=" + context.getParameter("DetailLevel"));
        }
    }

    /**
     * Returns without touching the query when name is empty.
     */
    public static void applyNameFilter(RequestContext3 context, QueryBuilder2 query)
        throws QbException3 {

        String name = context.getParameter("name");
        String nameMatch = context.getParameter("namematch");

        if (StringUtils2.isEmpty(name))
            return;

        // The namematch comparisons are case-sensitive. An empty or unknown value, such as
        // "endswith", falls through to a plain name filter.
        if (!StringUtils2.isEmpty(nameMatch) && nameMatch.equals("ENDSWITH"))
            query.setNameEndsWith(name);
        else if (!StringUtils2.isEmpty(nameMatch) && nameMatch.equals("RANGEEND"))
            query.setNameRangeEnd(name);
        else if (!StringUtils2.isEmpty(nameMatch) && nameMatch.equals("STARTSWITH"))
            query.setNameStartsWith(name);
        else if (!StringUtils2.isEmpty(nameMatch) && nameMatch.equals("RANGESTART"))
            query.setNameRangeStart(name);
        else
            query.setNameFilter(name);
    }

    /**
     * Does nothing when referencenumber is empty. Otherwise it always sets the exact reference
     * number and one match-specific value as well.
     */
    public static void applyReferenceNumberFilter(RequestContext3 context, QueryBuilder2 query)
        throws QbException3 {

        String referenceNumber = context.getParameter("referencenumber");
        String matchType = context.getParameter("matchtype");

        if (StringUtils2.isEmpty(referenceNumber))
            return;

        // The exact reference number is set before the match-specific setter below.
        query.setRefNumber(referenceNumber);

        // These two config strings are passed whenever a reference number is present.
        query.config("AuthFlags=15");
        query.config("EnforceMaxLength=False");

        // The matchtype checks are case-sensitive. An empty or unrecognised matchtype ends in a
        // contains match, not an exact one.
        if (!StringUtils2.isEmpty(matchType) && matchType.equals("ENDSWITH"))
            query.setRefNumberEndsWith(referenceNumber);
        else if (!StringUtils2.isEmpty(matchType) && matchType.equals("RANGEEND"))
            query.setRefNumberRangeEnd(referenceNumber);
        else if (!StringUtils2.isEmpty(matchType) && matchType.equals("STARTSWITH"))
            query.setRefNumberStartsWith(referenceNumber);
        else if (!StringUtils2.isEmpty(matchType) && matchType.equals("RANGESTART"))
            query.setRefNumberRangeStart(referenceNumber);
        else
            query.setRefNumberContains(referenceNumber);
    }

    /**
     * The comparison uppercases the value, so "paid" gives 2. Any other value gives 0.
     */
    public void applyPaidStatusFilter(RequestContext3 context, QueryBuilder2 query)
        throws QbException3 {
        String paidStatus = context.getParameter("paidstatus");

        // paidstatus is read without an emptiness check before toUpperCase is called.
        if (paidStatus.toUpperCase().equals("ALL"))
            query.setPaidStatus(1);
        else if (paidStatus.toUpperCase().equals("PAID"))
            query.setPaidStatus(2);
        else if (paidStatus.toUpperCase().equals("UNPAID"))
            query.setPaidStatus(3);
        else
            query.setPaidStatus(0);
    }

    /**
     * Matching ignores case. An unrecognised account type makes no setStatusFilter call, so any
     * earlier status filter stays.
     */
    public void applyAccountTypeFilter(RequestContext3 context, QueryBuilder2 query)
        throws QbException3 {

        String accountType = context.getParameter("accounttype");

        if (accountType.toUpperCase().equals("NOTSET"))
            query.setStatusFilter(0);
        else if (accountType.toUpperCase().equals("ACCOUNTSPAYABLE"))
            query.setStatusFilter(1);
        else if (accountType.toUpperCase().equals("ACCOUNTSRECEIVABLE"))
            query.setStatusFilter(2);
        else if (accountType.toUpperCase().equals("BANKACCOUNT"))
            query.setStatusFilter(3);
        else if (accountType.toUpperCase().equals("COSTOFGOODSSOLD"))
            query.setStatusFilter(4);
        else if (accountType.toUpperCase().equals("CREDITCARD"))
            query.setStatusFilter(5);
        else if (accountType.toUpperCase().equals("EQUITY"))
            query.setStatusFilter(6);
        else if (accountType.toUpperCase().equals("EXPENSE"))
            query.setStatusFilter(7);
        else if (accountType.toUpperCase().equals("FIXEDASSET"))
            query.setStatusFilter(8);
        else if (accountType.toUpperCase().equals("INCOME"))
            query.setStatusFilter(9);
        else if (accountType.toUpperCase().equals("LONGTERMLIABILITY"))
            query.setStatusFilter(10);
        else if (accountType.toUpperCase().equals("OTHERASSET"))
            query.setStatusFilter(11);
        else if (accountType.toUpperCase().equals("OTHERCURRENTASSET"))
            query.setStatusFilter(12);
        else if (accountType.toUpperCase().equals("OTHERCURRENTLIABILITY"))
            query.setStatusFilter(13);
        else if (accountType.toUpperCase().equals("OTHEREXPENSE"))
            query.setStatusFilter(14);
        else if (accountType.toUpperCase().equals("OTHERINCOME"))
            query.setStatusFilter(15);
        else if (accountType.toUpperCase().equals("NONPOSTING"))
            query.setStatusFilter(16);
    }

    /**
     * Logs only when a logfile id is supplied; that id picks the sink through EventLogSink.lookup.
     */
    private void logResponse(RequestContext3 context, String xmlResponse) throws QbException3 {

        String uuid = context.getParameter("logfile");
        // The text is written at level 3, preceded by a CRLF, "Response:" and another CRLF.
        if (!StringUtils2.isEmpty(uuid))
            EventLogSink.lookup(uuid).log(3, "\r\nResponse:\r\n" + xmlResponse);
    }

    // Stores the text of each leaf element under its path below the root, with '/' replaced by '_'.
    private void writeElements(RequestContext3 context, String entryPath, XmlPathReader reader)
        throws QbException3 {

        // The reader's current path is shared state, so each call first selects its own element.
        reader.setXPath(entryPath);

        if (reader.getChildCount() == 0) {
            // Searching from index 1 finds the slash after the root name. For
            // "/Root/Customer/Name", pos is 4 and substring(6) gives "Customer/Name", stored as
            // "Customer_Name".
            int pos = entryPath.substring(1).indexOf("/");

            // A root with no children, such as "/Root", has no second slash, so nothing is stored.
            if (pos != -1)
                context.setParameter(entryPath.substring(pos + 2).replace('/', '_'), reader.getText());
        } else {
            for (int i = 0; i < reader.getChildCount(); i++) {
                writeElements(context, entryPath + "/" + reader.getChildName(i), reader);
                // The recursive call moves the shared reader, so the path is selected again before
                // the next getChildCount and getChildName.
                reader.setXPath(entryPath);
            }
        }
    }
}
