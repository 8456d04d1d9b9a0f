/*
 * Runs an invoice search and pushes matching invoices as output rows, with paging that spans
 * several calls. A call without a rows@next token builds a QueryBuilder2 and stores it in
 * openConnections under the connection guid. It then applies the filters, searches and writes the
 * first rows. A later call with the token and the same guid takes the stored query and fetches its
 * next page. The connection is closed once maxresults is reached, once no results remain, or on
 * any error. getDescription returns the markup describing the inputs.
 */
package SelneNor;

import java.util.Locale;
import java.util.Vector;

public class SearchInvoicesCommand extends InvoiceRequestHandler implements Searchable {
    private static String commandName = "searchinvoices";

    @Override
    public void execute(RequestContext3 requestContext)

            throws QbException3 {
        // Counts the invoices written on a new search; it also becomes the rows@next token and is
        // compared with maxResults.
        int count = 0;

        // Starts from the JVM default locale, which rcculture replaces when it is given; the
        // locale is passed to every writeResponseRows call.
        Locale locale = Locale.getDefault();
        if (!StringUtils2.isNullOrEmpty(requestContext.getInput("rcculture")))
            locale = QuickBooksRequestBuilder.parseLocale(requestContext.getInput("rcculture"));
        // Whether this call continues a stored query depends on the token and the guid together.
        String nextToken = requestContext.getInput("rows@next");
        String connectionGuid = requestContext.getInput("connectionguid");
        Exception error = null;

        QueryBuilder2 query = new QueryBuilder2();

        String includeRetElements = requestContext.getInput("includeretelements");
        Vector retElements = new Vector();
        // retElements is filled from includeretelements and passed to each writeResponseRows call.
        splitCsvInto(includeRetElements, retElements);
        try {
            int maxResults = 0;
            int pageSize = 0;

            String qbxmlVersion = requestContext.getInput("qbxmlversion");
            String maxResultsText = requestContext.getInput("maxresults");
            String pageSizeText = requestContext.getInput("pagesize");

            if (!StringUtils2.isNullOrEmpty(pageSizeText)) {
                try {
                    pageSize = NumberParser.parse(pageSizeText);
                } catch (Exception ex) {
                    // The outer catch also catches this error, so it closes the connection and is
                    // rethrown wrapped like any other failure.
                    throw ErrorFactory2.createException("500", "A non-integral value was specified for {0}, which must be an integer.",
                            new Object[]{"PageSize"});
                }

            }

            // paging needs qbXML 5.0 or higher
            if (parseVersion(qbxmlVersion) < 5.0D) {
                // A version below 5.0, such as 4.1, turns paging off even when pagesize is given.
                pageSize = 0;
            }

            // maxResults is parsed only when paging is on; otherwise it stays 0, and the loops
            // below set no cap while maxResultsText still reaches applyQueryFilters.
            if (pageSize > 0) {
                if (!StringUtils2.isNullOrEmpty(maxResultsText)) {
                    maxResults = NumberParser.parse(maxResultsText);
                }
                // The page size is used only when there is no cap or the cap is larger: pagesize
                // 50 with maxresults 200 gives pages of 50, while pagesize 50 with maxresults 20
                // sets no page size.
                if ((maxResults <= 0) || (maxResults > pageSize)) {
                    query.setPageSize(pageSize);
                }
            }

            Boolean newSearch = Boolean.valueOf(true);

            // A token with a missing or unknown guid fails as a closed connection. No token with a
            // guid that is already open fails as well. No token with a new or empty guid starts a
            // search, and a token with an open guid continues it.
            if ((StringUtils2.isNullOrEmpty(nextToken)) || (StringUtils2.isNullOrEmpty(connectionGuid)) || (!openConnections.containsKey(connectionGuid))) {
                if (!StringUtils2.isNullOrEmpty(nextToken)) {
                    throw ErrorFactory2.createException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
                }

                if ((!StringUtils2.isNullOrEmpty(connectionGuid)) && (openConnections.containsKey(connectionGuid))) {
                    throw ErrorFactory2.createException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
                }
            } else {
                newSearch = Boolean.valueOf(false);
            }

            if (newSearch.booleanValue()) {
                // The query is registered before it runs, so later calls with the same guid can
                // find it.
                openConnections.put(connectionGuid, query);

                applySessionOptions(requestContext, query, connectionGuid);

                query.setQueryType(4);

                String refNumber = requestContext.getInput("referencenumber");

                String customerName = requestContext.getInput("customername");

                String customerId = requestContext.getInput("customerid");

                String account = requestContext.getInput("account");

                String accountId = requestContext.getInput("accountid");

                String startDate = toQbDate(requestContext.getInput("startdate"));
                String endDate = toQbDate(requestContext.getInput("enddate"));

                // starttxndate and endtxndate override startdate and enddate.
                if (!StringUtils2.isNullOrEmpty(requestContext.getInput("starttxndate"))) {
                    startDate = toQbDate(requestContext.getInput("starttxndate"));
                }
                if (!StringUtils2.isNullOrEmpty(requestContext.getInput("endtxndate"))) {
                    endDate = toQbDate(requestContext.getInput("endtxndate"));
                }
                // date fills both bounds only when neither bound is set; date=2011-01-01 alone
                // limits the search to that day.
                if (!StringUtils2.isNullOrEmpty(requestContext.getInput("date")) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate)) {
                    startDate = toQbDate(requestContext.getInput("date"));
                    endDate = toQbDate(requestContext.getInput("date"));
                }

                String startModified = formatDateTime(requestContext, requestContext.getInput("startmodifieddate"));
                String endModified = formatDateTime(requestContext, requestContext.getInput("endmodifieddate"));

                if (!StringUtils2.isNullOrEmpty(includeRetElements)) {
                    query.config("IncludeRetElements=" + includeRetElements);
                }

                applyQueryFilters(requestContext, query, refNumber, customerName, customerId, account, accountId, startDate, endDate, startModified, endModified, maxResultsText);

                // paidstatus is matched case-insensitively: all, paid and unpaid map to 1, 2 and
                // 3, and any other value maps to 0.
                String paidStatus = requestContext.getInput("paidstatus").toLowerCase();

                if (paidStatus.equals("all")) {
                    query.setPaidStatus(1);
                } else if (paidStatus.equals("paid")) {
                    query.setPaidStatus(2);
                } else if (paidStatus.equals("unpaid")) {
                    query.setPaidStatus(3);
                } else {
                    query.setPaidStatus(0);
                }

                // ispaid overrides paidstatus, but its match is case-sensitive: "True" matches
                // neither list, so the paidstatus choice stands.
                if (!StringUtils2.isNullOrEmpty(requestContext.getInput("ispaid"))) {
                    String isPaid = requestContext.getInput("ispaid");
                    if ((isPaid.equals("true")) || (isPaid.equals("t")) || (isPaid.equals("1"))) {
                        query.setPaidStatus(2);
                    } else if ((isPaid.equals("false")) || (isPaid.equals("f")) || (isPaid.equals("0"))) {
                        query.setPaidStatus(3);
                    }

                }

                logSearchRequest(requestContext, query);

                // The page size is set again after the filters and logging, under the same
                // condition as above.
                if ((pageSize > 0) && ((maxResults <= 0) || (maxResults > pageSize))) {
                    query.setPageSize(pageSize);
                }

                query.search();

                // A maxResults of 0 or less means no cap on the rows written.
                for (int index = 0; (index < query.getResultCount()) && ((maxResults <= 0) || (count < maxResults)); index++) {
                    InvoiceMessage invoice = new InvoiceMessage();

                    invoice.config("EnforceMaxLength=False");

                    invoice.load(query.getResult(index));

                    // The previous item is cleared before each invoice is written.
                    requestContext.setItem(null);
                    // lineitem writes only invoices that have line items, linkedtxn only those
                    // with linked transactions, and transaction writes every invoice; the match is
                    // case-sensitive.
                    if (((requestContext.getInput("outputitem").equals("lineitem")) && (invoice.getLineItemCount() > 0)) || ((requestContext.getInput("outputitem").equals("linkedtxn")) && (invoice.getLinkedTxnCount() > 0)) || (requestContext.getInput("outputitem").equals("transaction"))) {
                        // count rises only for written invoices. Each row carries count as its
                        // token, except the row that reaches the cap or the last remaining one,
                        // which gets an empty token: with maxresults 3 the tokens are "1", "2",
                        // "".
                        if ((maxResults != ++count) && (query.getRemainingCount() != 0))
                            writeResponseRows(requestContext, invoice, "" + count, retElements, locale);
                        else
                            writeResponseRows(requestContext, invoice, "", retElements, locale);
                    } else {
                        // A skipped invoice still pushes a row holding only rows@next when more
                        // results remain, so the caller keeps a continuation point; nothing is
                        // pushed once none remain.
                        if (query.getRemainingCount() <= 0)
                            continue;
                        requestContext.setOutput("rows@next", "" + count);
                        requestContext.pushOutput();
                    }
                }

                // A query that is not closed here stays in openConnections for the next call.
                if (((maxResults == count) && (maxResults != 0)) || (query.getRemainingCount() == 0)) {
                    closeConnection(requestContext, query, connectionGuid);
                }
            } else {
                // The stored query keeps the filters and page size from the first call; this
                // call's filter inputs are not applied.
                query = (QueryBuilder2) openConnections.get(connectionGuid);

                // Continuing needs paging to be on for this call's inputs and results to remain;
                // otherwise the connection just closes.
                if ((pageSize > 0) && (query.getRemainingCount() > 0)) {
                    if ((maxResults > 0) && (count >= maxResults)) {
                        closeConnection(requestContext, query, connectionGuid);
                    } else {
                        // next resumes the count delivered so far, so the cap spans pages. For
                        // example, with maxresults 120 and token "50", this page stops when next
                        // reaches 120. A non-numeric token throws and is handled by the outer
                        // catch.
                        int next = Integer.parseInt(requestContext.getInput("rows@next"));

                        // The next page must be fetched before its results are read.
                        query.fetchNextPage();
                        for (int index = 0; (index < query.getResultCount()) && ((maxResults <= 0) || (next < maxResults)); index++) {
                            InvoiceMessage invoice = new InvoiceMessage();

                            invoice.config("EnforceMaxLength=False");

                            invoice.load(query.getResult(index));

                            requestContext.setItem(null);
                            if (((requestContext.getInput("outputitem").equals("lineitem")) && (invoice.getLineItemCount() > 0)) || ((requestContext.getInput("outputitem").equals("linkedtxn")) && (invoice.getLinkedTxnCount() > 0)) || (requestContext.getInput("outputitem").equals("transaction"))) {
                                // This uses the same token rule as the first page, numbered from
                                // next.
                                if ((maxResults != ++next) && (query.getRemainingCount() != 0))
                                    writeResponseRows(requestContext, invoice, "" + next, retElements, locale);
                                else
                                    writeResponseRows(requestContext, invoice, "", retElements, locale);
                            } else {
                                if (query.getRemainingCount() <= 0)
                                    continue;
                                requestContext.setOutput("rows@next", "" + next);
                                requestContext.pushOutput();
                            }
                        }

                        // The same close rule as the first page applies, counted with next.
                        if (((maxResults == next) && (maxResults != 0)) || (query.getRemainingCount() == 0)) {
                            closeConnection(requestContext, query, connectionGuid);
                        }
                    }
                } else
                    closeConnection(requestContext, query, connectionGuid);
            }
        } catch (Exception ex) {
            // Any failure is kept so the finally block can close the connection first. That query
            // may be the fresh one if the failure came before it was registered.
            error = ex;
        } finally {
            if (error != null) {
                closeConnection(requestContext, query, connectionGuid);
                // The caller receives the failure as a WrappedOAuthException that carries only its
                // message.
                throw new WrappedOAuthException(StringUtils2.getErrorMessage(error));
            }
        }
    }

    @Override
    public String getDescription() {
        // The shared connectionParams go before this command's inputs, and OUTPUT_FIELDS go after
        // them.
        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info                        desc='Searches Invoices in QuickBooks by ref number, payment status, transaction dates, and/or customer name.'>");

        sb.append(connectionParams);

        sb.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        sb.append("<input name='referencenumber'          desc='The invoice reference number.' />");
        sb.append("<input name='customername'       desc='Customer name invoice(s) are recorded under.'/>");
        sb.append("<input name='customerid'         desc='Customer id invoice(s) are recorded under.'/>");
        sb.append("<input name='account'            desc='Account name referencing the accounts recievable account.'/>");
        sb.append("<input name='accountid'          desc='Account id referencing the accounts recievable account.'/>");
        sb.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        sb.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        sb.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        sb.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
        sb.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: All, Paid, Unpaid.' default = 'All'/>");
        sb.append("<input name='ispaid'              desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
        sb.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
        sb.append("<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
        sb.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        sb.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
        sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        sb.append("<input name='culture'            desc='The culture to use for converting strings to doubles.' />");
        sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
        sb.append("<input name='rcculture'          desc='The remote connector culture to use for converting strings to doubles. This may not match the current machine (which will change how values come back from QB).' />");

        sb.append(OUTPUT_FIELDS);

        sb.append("</rsb:info>");
        return sb.toString();
    }
}
