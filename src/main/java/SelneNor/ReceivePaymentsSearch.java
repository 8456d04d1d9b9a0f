/*
 * Runs a paged search for received-payment records and writes each result as an output row.
 * execute either starts a new query or resumes one stored in the shared openConnections map under
 * the caller's connection guid. A first call configures and runs the query; a later call that
 * passes both the guid and a rows@next token fetches the next page from the stored query. Each
 * written row receives the running row count, or an empty string for a final row. The stored query
 * is closed once results or the row limit run out, or on any error.
 */
package SelneNor;

import java.util.Vector;

public class ReceivePaymentsSearch
        extends ReceivePaymentAdapter
        implements Searchable
{

    /**
     * Builds the descriptor by placing the inherited connectionParams and outputSpec fragments
     * around the list of inputs.
     */
    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                          desc='Searches ReceivePayments in QuickBooks by ref number, payment status, transaction dates, and/or customer name.'>");
        sb.append(connectionParams);
        sb.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        sb.append("<input name='referencenumber'            desc='The ReceivePayments reference number.' />");
        sb.append("<input name='customername'         desc='Customer name receivepayment(s) are recorded under.'/>");
        sb.append("<input name='customerid'           desc='Customer id receivepayment(s) are recorded under.'/>");
        sb.append("<input name='deposittoaccountname'        desc='Account to deposit funds to.' /> ");
        sb.append("<input name='deposittoaccountid'          desc='Account to deposit funds to.' /> ");

        sb.append("<input name='startdate'            desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='enddate'              desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='starttxndate'         desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        sb.append("<input name='endtxndate'           desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        sb.append("<input name='startmodifieddate'    desc='Earliest modified datetime to search for.'/>");
        sb.append("<input name='endmodifieddate'      desc='Latest modified datetime to search for.'/>");
        sb.append("<input name='maxresults'           desc='Maximum number of results to be returned from this search.'/>");
        sb.append("<input name='includelineitems'     desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");

        sb.append("<input name='pagesize'             desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");

        sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
        sb.append(outputSpec);
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        QueryBuilder2 query = null;
        // rows@next and connectionguid together decide below whether this call starts a query or
        // continues one.
        String nextToken = context.getInput("rows@next");
        String connectionGuid = context.getInput("connectionguid");
        int counter = 0;

        Exception exception = null;

        query = new QueryBuilder2();

        // Include requested return elements.
        String includeRetElements = context.getInput("includeretelements");
        // The comma-separated includeretelements value is split into this list for writeOutput,
        // and the whole string is also passed to the query further down.
        Vector listIncludeElements = new Vector();
        splitCsvInto(includeRetElements,listIncludeElements);
        try
        {
            String qbxmlVersion;
            String maxResultsText;
            String pageSizeText;
            int pageSize;
            int maxResults;

            pageSize = 0;
            maxResults = 0;

            qbxmlVersion = context.getInput("qbxmlversion");

            maxResultsText = context.getInput("maxresults");

            pageSizeText = context.getInput("pagesize");
            if (!StringUtils2.isNullOrEmpty(pageSizeText))
            {
                try
                {
                    // Any parse failure is reported as a 500 error that names PageSize.
                    pageSize = NumberParser.parse(pageSizeText);
                } catch (Exception e)
                {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", "PageSize");
                }
            }

            // We can only use a page size for QBXML versions 5.0 or greater.
            if (parseVersion(qbxmlVersion) < 5.0)
            {
                pageSize = 0;
            }

            // maxresults is read only when paging is on; otherwise maxResults stays 0, which the
            // output loop treats as no limit, while the raw text still goes to applyQueryFilters.
            // A page size is set only when it is smaller than the limit: with pagesize 50 and
            // maxresults 30, no page size is set.
            if (pageSize > 0)
            {
                if (!StringUtils2.isNullOrEmpty(maxResultsText))
                    maxResults = NumberParser.parse(maxResultsText);
                if (maxResults <= 0 || maxResults > pageSize)
                    query.setPageSize(pageSize);
            }

            Boolean newQB = true;
            // Four cases: a token, a guid and a stored query resume the search; a token alone
            // fails as a closed connection; a stored guid without a token fails as a missing
            // starting point; anything else starts a new query.
            if (!StringUtils2.isNullOrEmpty(nextToken) && !StringUtils2.isNullOrEmpty(connectionGuid) && ReceivePaymentsSearch.openConnections.containsKey(connectionGuid))
                newQB = false;
            else if (!StringUtils2.isNullOrEmpty(nextToken))
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.");
            else if (!StringUtils2.isNullOrEmpty(connectionGuid) && ReceivePaymentsSearch.openConnections.containsKey(connectionGuid))
                throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.");

            if (newQB)
            {
                // The query is stored under the guid before it is configured, so later calls that
                // pass this guid and a rows@next token can resume it.
                ReceivePaymentsSearch.openConnections.put(connectionGuid, query);

                applySessionOptions(context, query, connectionGuid);

                query.setQueryType(16);

                String referenceNumber = context.getInput("referencenumber");
                String customerName = context.getInput("customername");
                String customerId = context.getInput("customerid");
                String toAccount = context.getInput("deposittoaccountname");
                String toAccountID = context.getInput("deposittoaccountid");


                // The older startdate and enddate inputs are read first, and starttxndate and
                // endtxndate replace them when given; date fills both ends only when neither end
                // has been set.
                String startDate = toQbDate(context.getInput("startdate"));
                String endDate = toQbDate(context.getInput("enddate"));

                if (!StringUtils2.isNullOrEmpty(context.getInput("starttxndate")))
                    startDate = toQbDate(context.getInput("starttxndate"));

                if (!StringUtils2.isNullOrEmpty(context.getInput("endtxndate")))
                    endDate = toQbDate(context.getInput("endtxndate"));

                if (!StringUtils2.isNullOrEmpty(context.getInput("date")) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate))
                    startDate = endDate = toQbDate(context.getInput("date"));

                String startModifiedDate = formatDateTime(context, context.getInput("startmodifieddate"));
                String endModifiedDate = formatDateTime(context, context.getInput("endmodifieddate"));
                
                
                if (!StringUtils2.isNullOrEmpty(includeRetElements))
                    query.config("IncludeRetElements=" + includeRetElements);

                applyQueryFilters(context, query, referenceNumber, customerName, customerId, toAccount, toAccountID, startDate, endDate, startModifiedDate, endModifiedDate, maxResultsText);

                // Line items are switched off after applyQueryFilters has run, so this setting
                // replaces anything set there.
                query.setIncludeLineItems(false);
                logSearchRequest(context, query);

                // The page size is applied again after the filters are set, under the same
                // condition as above.
                if (pageSize > 0)
                {
                    if (maxResults <= 0 || maxResults > pageSize)
                        query.setPageSize(pageSize);
                }
                query.search();
            } else
            {
                // On a continuation the stored query is reused, while the limit and page size come
                // from this request's inputs.
                query = (QueryBuilder2) ReceivePaymentsSearch.openConnections.get(connectionGuid);

                boolean isPager = true;
                // With no paging, or nothing left to fetch, the stored query is closed and the
                // call ends without writing any rows.
                if (pageSize <= 0 || query.getRemainingCount() <= 0) isPager = false;
                if (isPager)
                {
                    if (maxResults > 0 && counter >= maxResults)
                    {
                        closeConnection(context, query, connectionGuid);
                        return;
                    }
                    // The row count resumes from the token, so numbering and the limit carry
                    // across pages; a token of 50 makes the first row of the next page counter 51.
                    counter = Integer.parseInt(context.getInput("rows@next"));
                    query.fetchNextPage();
                } else
                {
                    closeConnection(context, query, connectionGuid);
                    return;
                }
            }

            // Write the query output as rows.
            for (int n = 0; n < query.getResultCount() && (maxResults <= 0 || counter < maxResults); ++n)
            {
                // Each result gets its own writer, with length enforcement turned off, before it
                // is passed to writeOutput.
                QbxmlMessageWriterK writer = new QbxmlMessageWriterK();
                writer.config("EnforceMaxLength=False");
                writer.setResponseAggregate(query.getResult(n));
                context.setCurrentItem(null);

                // A result is written when outputitem is transaction, or when it is applyto and
                // the result has at least one applied-to entry; && binds tighter than ||, so the
                // applied-to count matters only for applyto.
                if (context.getInput("outputitem").equals("applyto") && writer.getAppliedToCount() > 0 || context.getInput("outputitem").equals("transaction"))

                {
                    // counter is incremented before the test, so the row that reaches maxresults,
                    // and every row once nothing remains, gets an empty value while other rows get
                    // the count. With maxresults 120 and 50-row pages, rows 1 to 119 carry their
                    // count and row 120 carries an empty string.
                    if (maxResults == ++counter || query.getRemainingCount() == 0) {
                        writeOutput(context, writer, "ReceivePayment " + (n + 1), "", listIncludeElements);
                    } else
                    {
                        writeOutput(context, writer, "ReceivePayment " + (n + 1), "" + counter, listIncludeElements);
                    }
                } else if (query.getRemainingCount() > 0)
                {
                    // A skipped result still flushes a row whose rows@next holds the current
                    // count, as long as more results remain.
                    context.setAttribute("rows@next", "" + counter);
                    context.flushRow();
                }
            }

            // The stored query is released once the limit is reached or nothing remains; otherwise
            // it stays in openConnections for the next rows@next call.
            if ((maxResults == counter && maxResults != 0) || query.getRemainingCount() == 0)
                closeConnection(context, query, connectionGuid);
        } catch (java.lang.Exception e)
        {
            exception = e;
        } finally
        {
            // The catch stores any failure here, so the connection is closed and the message is
            // rethrown wrapped; the early returns above leave exception null and skip this block.
            if (exception != null)
            {
                closeConnection(context, query, connectionGuid);  
                throw new WrappedOAuthException(StringUtils2.getMessage(exception));
            }
        }

    }
}
