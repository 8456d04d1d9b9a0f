/*
 * Runs a qbXML search for one request and writes each result out as an item, with optional paging
 * across several requests. A first request fills a new QueryBuilder2 from the inputs, stores it in
 * the shared openConnections map under connectionguid, searches and writes the first batch. A
 * later request that carries rows@next takes the stored builder by that id and fetches the next
 * page. closeConnection runs once maxResults rows are written, when paging is off, and on any
 * error. getDescription lists the accepted inputs and outputs.
 */
package SelneNor;

public class SearchQueryHandler extends XmlQueryBuilder implements Searchable
{
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    /**
     * Kept on the instance and overwritten only when a request gives maxresults. Zero or a
     * negative value means no row limit.
     */
    int maxResults;

    public SearchQueryHandler() {
    }

    @Override
    public void execute(final RequestContext3 req) throws QbException3 {
        // rows@next holds the running row number where the next page starts. connectionguid is the
        // key of the builder kept between requests.
        final String rowsNext = req.getInput("rows@next");
        final String connectionId = req.getInput("connectionguid");
        // Any exception is held here so the finally block can close the connection before
        // rethrowing.
        Exception e = null;
        // A fresh builder for each call. On a next-page request it is replaced by the stored one.
        QueryBuilder2 builder = new QueryBuilder2();
        try {
            int pageSize = 0;
            // Counts rows written by the first-page loop and also serves as their index.
            int addedRows = 0;
            final String ps = req.getInput("pagesize");
            // An empty pagesize keeps 0, which means the results come back in one query.
            if (!StringUtils2.isNullOrEmpty(ps)) {
                try {
                    pageSize = NumberParser.parse(ps);
                }
                catch (Exception ex) {
                    // Any parse failure becomes a 500 error naming the field; the catch at the end
                    // then closes the connection.
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
                }
            }
            final String mr = req.getInput("maxresults");
            if (!StringUtils2.isNullOrEmpty(mr)) {
                try {
                    this.maxResults = NumberParser.parse(mr);
                }
                catch (Exception ex) {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "MaxResults" });
                }
            }
            // Paging needs qbXML 5.0 or later, so older versions force one query. For example,
            // version 4.0 with pagesize 50 gives pageSize 0.
            if (this.parseVersion(req.getInput("qbxmlversion")) < 5.0) {
                pageSize = 0;
            }
            // A page size is set only when the row limit would not fit in one page. pagesize 50
            // with maxresults 120 pages by 50. maxresults 30 leaves paging off, and the loop just
            // stops at 30 rows.
            if (pageSize > 0 && builder.isPagingSupported() && (this.maxResults <= 0 || this.maxResults > pageSize)) {
                builder.setPageSize(pageSize);
            }
            if (req.getInput("qbxmlversion") != null) {
                builder.setQbxmlVersion(req.getInput("qbxmlversion"));
            }
            // A request for the next page continues a query kept open under its connection id
            Boolean performQuery = true;
            // rows@next together with a stored id continues that query. rows@next without a stored
            // id is an error. A stored id without rows@next is also rejected. Any other
            // combination starts a new query.
            if (!StringUtils2.isNullOrEmpty(rowsNext) && !StringUtils2.isNullOrEmpty(connectionId) && SearchQueryHandler.openConnections.containsKey(connectionId)) {
                performQuery = false;
            }
            else if (!StringUtils2.isNullOrEmpty(rowsNext)) {
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
            }
            else if (!StringUtils2.isNullOrEmpty(connectionId) && SearchQueryHandler.openConnections.containsKey(connectionId)) {
                throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
            }
            if (performQuery) {
                // The builder is stored before it is configured and searched, so a later next-page
                // request gets this same object. If anything below fails, the finally block calls
                // closeConnection for it.
                SearchQueryHandler.openConnections.put(connectionId, builder);
                if (!StringUtils2.isNullOrEmpty(req.getInput("includelineitems"))) {
                    // Any value other than false, in any case, turns line items on. An empty value
                    // leaves the builder's default.
                    if (req.getInput("includelineitems").toLowerCase().equals("false")) {
                        builder.setIncludeLineItems(false);
                    }
                    else {
                        builder.setIncludeLineItems(true);
                    }
                }
                String param = req.getInput("activestatus");
                // Codes: empty gives 0, ALL gives 3, ACTIVE gives 1 and INACTIVE gives 2. Matching
                // is case-sensitive, and any other text leaves the status unchanged.
                if (StringUtils2.isNullOrEmpty(param)) {
                    builder.setActiveStatus(0);
                }
                else if (param.equals("ALL")) {
                    builder.setActiveStatus(3);
                }
                else if (param.equals("ACTIVE")) {
                    builder.setActiveStatus(1);
                }
                else if (param.equals("INACTIVE")) {
                    builder.setActiveStatus(2);
                }
                // isactive is applied after activestatus and overrides it. A value outside the six
                // listed ones changes nothing.
                if (!StringUtils2.isNullOrEmpty(req.getInput("isactive"))) {
                    param = req.getInput("isactive").toLowerCase();
                    if (param.equals("true") || param.equals("t") || param.equals("1")) {
                        builder.setActiveStatus(1);
                    }
                    else if (param.equals("false") || param.equals("f") || param.equals("0")) {
                        builder.setActiveStatus(2);
                    }
                }
                param = req.getInput("referencenumber");
                if (!StringUtils2.isNullOrEmpty(param)) {
                    String matchType = req.getInput("referencenumbermatchtype");
                    // The match type defaults to EXACT and is upper-cased, so exact and Exact
                    // behave like EXACT.
                    if (StringUtils2.isNullOrEmpty(matchType)) {
                        matchType = "EXACT";
                    }
                    if (!StringUtils2.isNullOrEmpty(matchType)) {
                        matchType = matchType.toUpperCase();
                        if (matchType.equals("EXACT")) {
                            builder.setRefNumber(param);
                        }
                        else if (matchType.equals("STARTSWITH")) {
                            builder.setRefNumberStartsWith(param);
                        }
                        else if (matchType.equals("ENDSWITH")) {
                            builder.setRefNumberEndsWith(param);
                        }
                        else if (matchType.equals("CONTAINS")) {
                            builder.setRefNumberContains(param);
                        }
                        else {
                            // Anything other than the five known match types fails here.
                            if (!matchType.equals("RANGE")) {
                                throw ErrorFactory2.formatException("500", "An unknown matchtype was specified: {0}.", new Object[] { matchType });
                            }
                            try {
                                // Limit -1 keeps trailing empty strings, so 501:505 gives start
                                // 501 and end 505, 5: gives start 5 with an empty end, and :9
                                // gives an empty start. A value without exactly one colon sets
                                // neither bound and raises no error.
                                final String[] bits = param.split(":", -1);
                                if (bits.length == 2) {
                                    builder.setRefNumberRangeStart(bits[0]);
                                    builder.setRefNumberRangeEnd(bits[1]);
                                }
                            }
                            catch (Exception ex) {
                                throw ErrorFactory2.formatException("500", "A matchtype of RANGE was specified, but an invalid range was specified in referencenumber: {0}", new Object[] { param });
                            }
                        }
                    }
                }
                param = req.getInput("querytype");
                if (!StringUtils2.isNullOrEmpty(param)) {
                    // Code 100 also gets the transaction-prefixed filter names, except for
                    // BuildAssembly and Transfer objects.
                    final int qt = queryTypeCode(param);
                    builder.setQueryType(qt);
                    if (qt == 100 && !"BuildAssembly".equals(req.getInput("objectname")) && !"Transfer".equals(req.getInput("objectname"))) {
                        builder.config("ModifiedDateRangeFilterName=TransactionModifiedDateRangeFilter");
                        builder.config("TxnDateRangeFilterName=TransactionDateRangeFilter");
                        builder.config("AccountFilter=TransactionAccountFilter");
                    }
                }
                // Date inputs pass through toQbDate first. Balances and account filters are used
                // as given.
                final String maxModDate = this.toQbDate(req.getInput("endmodifieddate"));
                final String minModDate = this.toQbDate(req.getInput("startmodifieddate"));
                final String minTxnDate = this.toQbDate(req.getInput("starttxndate"));
                final String maxTxnDate = this.toQbDate(req.getInput("endtxndate"));
                final String maxBalance = req.getInput("maxtotalbalance");
                final String minBalance = req.getInput("mintotalbalance");
                final String specialType = req.getInput("specialquerytype");
                final String singleDate = this.toQbDate(req.getInput("date"));
                final String accountId = req.getInput("accountid");
                final String accountName = req.getInput("accountname");
                // An ItemSites special query skips every date, balance and account filter in this
                // block.
                if (!StringUtils2.equalsText(specialType, "ItemSites")) {
                    // A lone date D fills both transaction bounds only when neither bound is
                    // given, giving start D and end D. An explicit bound below would override it
                    // anyway.
                    if (!StringUtils2.isNullOrEmpty(singleDate) && StringUtils2.isNullOrEmpty(minTxnDate) && StringUtils2.isNullOrEmpty(maxTxnDate)) {
                        builder.setTxnDateStart(singleDate);
                        builder.setTxnDateEnd(singleDate);
                    }
                    if (!StringUtils2.isNullOrEmpty(minModDate)) {
                        builder.setModifiedDateStart(minModDate);
                    }
                    if (!StringUtils2.isNullOrEmpty(maxModDate)) {
                        builder.setModifiedDateEnd(maxModDate);
                    }
                    if (!StringUtils2.isNullOrEmpty(minTxnDate)) {
                        builder.setTxnDateStart(minTxnDate);
                    }
                    if (!StringUtils2.isNullOrEmpty(maxTxnDate)) {
                        builder.setTxnDateEnd(maxTxnDate);
                    }
                    if (!StringUtils2.isNullOrEmpty(maxBalance)) {
                        builder.setMaxBalance(maxBalance);
                    }
                    if (!StringUtils2.isNullOrEmpty(minBalance)) {
                        builder.setMinBalance(minBalance);
                    }
                    if (!StringUtils2.isNullOrEmpty(accountId)) {
                        builder.setAccountId(accountId);
                    }
                    if (!StringUtils2.isNullOrEmpty(accountName)) {
                        builder.setAccountName(accountName);
                    }
                }
                // The name filter applies to every query, including ItemSites.
                this.applyNameFilter(req, builder);
                if (!StringUtils2.isNullOrEmpty(specialType)) {
                    builder.setSpecialQueryType(specialType);
                }
                // The same input is read again and lowercased for the checks below.
                // setSpecialQueryType above received its original case.
                param = req.getInput("specialquerytype");
                if (!StringUtils2.isNullOrEmpty(param)) {
                    param = param.toLowerCase();
                    // These types switch paging off and force page size 0, so the close check
                    // after the result loop ends the query after the first batch.
                    if (param.equals("account") || param.equals("accounttaxlineinfo") || param.equals("billtopay") || param.equals("billingrate") || param.equals("class") || param.equals("companyactivity") || param.equals("company") || param.equals("currency") || param.equals("customermsg") || param.equals("customertype") || param.equals("dataeventrecoveryinfo") || param.equals("dataextdef") || param.equals("datedriventerms") || param.equals("employee") || param.equals("form1099categoryaccountmapping") || param.equals("host") || param.equals("inventorysite") || param.equals("itemassembliescanbuild") || param.equals("listdeleted") || param.equals("jobtype") || param.equals("othername") || param.equals("paymentmethod") || param.equals("payrollitemnonwage") || param.equals("payrollitemwage") || param.equals("preferences") || param.equals("pricelevel") || param.equals("receivepaymenttodeposit") || param.equals("salesrep") || param.equals("salestaxcode") || param.equals("salestaxpayable") || param.equals("shipmethod") || param.equals("standardterms") || param.equals("template") || param.equals("terms") || param.equals("todo") || param.equals("txndeleted") || param.equals("unitofmeasureset") || param.equals("vehicle") || param.equals("vendortype") || param.equals("workerscompcode")) {
                        builder.setPagingSupported(false);
                        builder.setPageSize(0);
                    }
                    final String retElements = req.getInput("includeretelements");
                    if (!StringUtils2.isNullOrEmpty(retElements)) {
                        // IncludeRetElements is passed only when a special query type is set.
                        builder.config("IncludeRetElements=" + retElements);
                    }
                    // For buildassembly the line-item flag is cleared, and includelineitems maps
                    // to IncludeComponentLineItems instead. Values other than true or false add
                    // nothing.
                    if (param.equals("buildassembly")) {
                        builder.setIncludeLineItems(false);
                        if (!StringUtils2.isNullOrEmpty(req.getInput("includelineitems"))) {
                            if (req.getInput("includelineitems").toLowerCase().equals("false")) {
                                builder.config("IncludeComponentLineItems=False");
                            }
                            else if (req.getInput("includelineitems").toLowerCase().equals("true")) {
                                builder.config("IncludeComponentLineItems=True");
                            }
                        }
                    }
                    if (param.equals("transfer")) {
                        builder.setIncludeLineItems(false);
                    }
                    // These types drop any active-status filter set earlier by resetting it to 0.
                    if (param.equals("template") || param.equals("preferences") || param.equals("host")) {
                        builder.setActiveStatus(0);
                    }
                    if (param.equals("listdeleted")) {
                        // The deletion type comes from ListDelType or TxnDelType unchecked.
                        builder.config("DeletionType=" + req.getInput("ListDelType"));
                    }
                    if (param.equals("txndeleted")) {
                        builder.config("DeletionType=" + req.getInput("TxnDelType"));
                    }
                    // DetailLevel is applied only for the transaction type and only when it is
                    // present.
                    if (param.equals("transaction") && !StringUtils2.isNullOrEmpty(req.getInput("DetailLevel"))) {
                        builder.config("TransactionDetailLevelFilter=" + req.getInput("DetailLevel"));
                    }
                }
                // These run after every filter is set and just before the search.
                this.applyDefaultSessionOptions(req, builder);
                this.logSearchRequest(req, builder);
                builder.search();
                String index = "";
                // At most maxResults rows are written when it is positive. With paging on, each
                // item gets its running row number as index (0, 1, 2 and so on); without paging
                // the index stays empty.
                for (int i = 0; i < builder.getResultCount() && (this.maxResults <= 0 || addedRows < this.maxResults); ++i, ++addedRows) {
                    if (builder.getPageSize() > 0) {
                        index = "" + addedRows;
                    }
                    req.setOutputItem(null);
                    this.writeResult(req, builder.getResult(i), index);
                }
                // && binds before ||, so the connection closes when exactly maxResults rows were
                // written under a limit, or whenever paging is off. Otherwise the builder stays
                // stored for a next-page request. For example, no limit with page size 50 and 50
                // rows keeps it open.
                if (this.maxResults == addedRows && this.maxResults != 0 || builder.getPageSize() == 0) {
                    this.closeConnection(req, builder, connectionId);
                }
            }
            else {
                // The stored builder keeps every filter from the first request. Version and
                // page-size settings made above went to the discarded fresh builder.
                builder = (QueryBuilder2)SearchQueryHandler.openConnections.get(connectionId);
                // A next-page request must repeat a positive pagesize, and the stored builder must
                // still be paging. Otherwise the query is closed and nothing is written.
                if (pageSize <= 0 || builder.getPageSize() <= 0) {
                    this.closeConnection(req, builder, connectionId);
                    return;
                }
                if (this.maxResults > 0 && addedRows >= this.maxResults) {
                    this.closeConnection(req, builder, connectionId);
                }
                String index = "";
                // Numbering resumes at rows@next, so with rows@next 50 the first row of this page
                // gets index 50. maxResults is compared with this running total, not with this
                // page's count. A non-numeric value throws here and goes down the error path.
                int i = Integer.parseInt(rowsNext);
                builder.fetchNextPage();
                for (int j = 0; j < builder.getResultCount() && (this.maxResults <= 0 || i < this.maxResults); ++j, ++i) {
                    if (builder.getPageSize() > 0) {
                        index = "" + i;
                    }
                    req.setOutputItem(null);
                    this.writeResult(req, builder.getResult(j), index);
                }
                // Same close rule as for the first page, applied to the running row number.
                if (this.maxResults == i && this.maxResults != 0 || builder.getPageSize() == 0) {
                    this.closeConnection(req, builder, connectionId);
                }
            }
        }
        catch (Exception abe) {
            e = abe;
        }
        finally {
            // Only failures close the connection here. The exception is unwrapped and then
            // rewrapped as a WrappedOAuthException.
            if (e != null) {
                this.closeConnection(req, builder, connectionId);
                throw new WrappedOAuthException(StringUtils2.unwrap(e));
            }
        }
    }
    
    @Override
    public String getDescription() {
        // The returned metadata is a fixed string; it is not built from execute, so any input
        // added there must be listed here by hand.
        final StringBuffer desc = new StringBuffer();
        desc.append("<rsb:info                   desc='Searches Entities in QuickBooks.'>");
        desc.append(this.connectionParams);
        desc.append("<input name='querytype'              desc='The type of search to perform.' value='DataExtDef,Vendor,Employee,Bill,Invoice,CreditMemo,VendorCredit,SalesReceipt,PurchaseOrder,CCCredit,CCCharge,Customer,Estimate,SalesOrder,TimeTracking,ReceivePayment,JournalEntry,Item,Account,Deposit,InventoryAdjustment,PriceLevel,Class,CustomerType,JobType,PaymentMethod,PayrollItemWage,SalesTaxCode,ShipMethod,SalesRep,VendorType,BillToPay,ItemAssembliesCanBuild,ListDeleted,Preferences,ReceivePaymentToDeposit,SalesTaxPaymentCheck,TxnDeleted,ItemReceipt,BillPaymentCheck,BillPaymentCharge,StatementCharge,VehicleMileage,OtherTransaction,OtherList' />");
        desc.append("<input name='maxresults'             desc='Maximum number of results to be returned from this search.'/>");
        desc.append("<input name='endmodifieddate'        desc='Latest modified date to search for. Limits the search to records modified on or before this date.  When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
        desc.append("<input name='startmodifieddate'      desc='Earliest modified date to search for. Limits the search to records modified on or after this date. When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
        desc.append("<input name='starttxndate'           desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        desc.append("<input name='endtxndate'             desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        desc.append("<input name='name'                   desc='Name to search for. Use in conjunction with MatchType for more granular control over the entries returned.'/>");
        desc.append("<input name='namematch'               desc='The type of match to use for this entity.' value='EXACT,CONTAINS,ENDSWITH,RANGEEND,RANGESTART,STARTSWITH'/>");
        desc.append("<input name='maxtotalbalance'        desc='A maximum balance which returned records should have. Limits the search to records with balances less than or equal to TotalBalanceMaximum. The amount should be formatted as a string in dollars.'/>");
        desc.append("<input name='mintotalbalance'        desc='A minimum balance which returned records should have. Limits the search to records with balances greater than or equal to TotalBalanceMinimum.'/>");
        desc.append("<input name='specialquerytype'        desc='The special query type; for example ItemService. When performing a special query the QueryType property should be set to qtOtherTransactionSearch or qtOtherListSearch, as appropriate.'/>");
        desc.append("<input name='activestatus'           desc='Whether or not the entity is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
        desc.append("<input name='isactive'            desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
        desc.append("<input name='pagesize'               desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        desc.append("<input name='includelineitems'       desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        desc.append("<input name=referencenumber           desc='The number for transaction (e.g.: Invoice #, PO #, etc.). Case sensitive. Use a colon (ex: 501:505) to input the referencenumber as a range.'/>");
        desc.append("<input name=referencenumbermatchtype           desc='The type of match to perform with referencenumber. If setting RANGE, referencenumber should be in the form (from:to), and either value may be omitted for an open ended range (e.g. 5:).' values='EXACT,STARTSWITH,ENDSWITH,CONTAINS,RANGE' default='EXACT' />");
        desc.append("<input name='includeretelements'     desc='Elements to include in the response.' />");
        desc.append("<output name='xmlentry'              desc='A entry in the result collection encoded in XML from QuickBooks.'/>");
        desc.append("<output name='qb:*'                  desc='Output varies based upon the type of entity queried.'/>");
        desc.append("</rsb:info>");
        return desc.toString();
    }
    
}
