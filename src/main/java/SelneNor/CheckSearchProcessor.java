/*
 * Searches checks through a QueryBuilder2 and emits each matching record, with optional paging
 * across several requests. execute either starts a new search and stores its query in
 * openConnections under the connection guid, or, when rows@next and a known connectionguid arrive,
 * resumes that stored query and fetches its next page. Each result is loaded into a CheckRecord
 * and passed to applyOutputItems with a row token. The stored connection is closed once maxresults
 * is reached, no rows remain, or an error occurs. getDescription lists the inputs and output
 * fields this search accepts.
 */
package SelneNor;

import java.util.Vector;

public class CheckSearchProcessor
        extends CheckRequest
        implements Searchable
{
    @Override
    public void execute(RequestContext3 request)
            throws QbException3
    {
        int numCurrRows = 0;
        // Holds any exception from the try block so the finally block can close the connection and
        // rethrow it wrapped.
        Exception e = null;
        String startGuid = request.getParam("rows@next");
        String connId = request.getParam("connectionguid");
        QueryBuilder2 query = new QueryBuilder2();
        String includeRetElements = request.getParam("includeretelements");
        Vector includes = new Vector();
        // includes is filled from includeretelements and then handed to applyOutputItems for every
        // emitted record.
        splitCsvInto(includeRetElements, includes);

        try
        {
            int pageSize = 0;
            int qbRemaining = 0;
            String qbVersion = request.getParam("qbxmlversion");
            String maxResults = request.getParam("maxresults");
            String strPageSize = request.getParam("pagesize");

            if (!StringUtils2.isEmpty(strPageSize))
                try {
                    // The value is parsed as a double and cast, so a fractional result is
                    // truncated toward zero. Any parse failure is reported as the non-integral
                    // error.
                    pageSize = (int) NumberParser.parseDouble(strPageSize);
                } catch (Exception ee) {
                    throw ErrorFactory2.formatException("500",
                            "A non-integral value was specified for {0}, which must be an integer.",
                            new Object[]{"PageSize"});
                }
            // A version below 5.0 forces pageSize to 0, so the search runs unpaged whatever
            // pagesize says.
            if (parseVersion(qbVersion) < 5.0)
                pageSize = 0;
            if (pageSize > 0)
            {
                if (!StringUtils2.isEmpty(maxResults)) {
                    qbRemaining = (int) NumberParser.parseDouble(maxResults);
                }
                // A page size is applied only when it would split the results. With maxresults 30
                // and pagesize 100 the limit alone suffices, while maxresults unset, 0 or 250
                // keeps paging at 100.
                if ((qbRemaining <= 0) || (qbRemaining > pageSize)) {
                    query.setPageSize(pageSize);
                }
            }
            // A paging token plus a known connection continues a stored search
            Boolean freshSearch = Boolean.valueOf(true);
            if ((!StringUtils2.isEmpty(startGuid)) && (!StringUtils2.isEmpty(connId)) && (openConnections.containsKey(connId)))
            {
                freshSearch = Boolean.valueOf(false);
            }else if (!StringUtils2.isEmpty(startGuid)) {
                // A token cannot be resumed without a live connection, so this is rejected rather
                // than silently starting a new search.
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
            }
            else if ((!StringUtils2.isEmpty(connId)) && (openConnections.containsKey(connId))) {
                // A live connection without a token gives no row to continue from.
                throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
            }
            if (freshSearch.booleanValue())
            {
                // The query is registered before it runs, so later requests carrying this
                // connectionguid can resume it.
                openConnections.put(connId, query);
                applySessionOptions(request, query, connId);
                query.setQueryType(9);
                String ref = request.getParam("referencenumber");
                String payee = request.getParam("payee");
                String payeeId = request.getParam("payeeid");
                String account = request.getParam("account");
                String accId = request.getParam("accountid");
                String startDate = toQbDate(request.getParam("startdate"));
                String endDate = toQbDate(request.getParam("enddate"));
                // starttxndate and endtxndate override the startdate and enddate aliases. date
                // fills both bounds only when neither bound was set, so a lone date D searches
                // from D to D.
                if (!StringUtils2.isEmpty(request.getParam("starttxndate")))
                    startDate = toQbDate(request.getParam("starttxndate"));
                if (!StringUtils2.isEmpty(request.getParam("endtxndate")))
                    endDate = toQbDate(request.getParam("endtxndate"));
                if ((!StringUtils2.isEmpty(request.getParam("date"))) && (StringUtils2.isEmpty(startDate)) && (StringUtils2.isEmpty(endDate)))
                {
                    startDate = toQbDate(request.getParam("date"));
                    endDate = toQbDate(request.getParam("date"));
                }
                String startDateTime = formatDateTime(request, request.getParam("startmodifieddate"));
                String endDateTime = formatDateTime(request, request.getParam("endmodifieddate"));

                if (!StringUtils2.isEmpty(includeRetElements))
                    query.config("IncludeRetElements=" + includeRetElements);
                applyQueryFilters(request, query, ref, payee, payeeId, account, accId, startDate, endDate, startDateTime, endDateTime, maxResults);
                // Result limiting is left to the qbRemaining check in the loop below.
                query.setUseMaxReturned(false);
                logSearchRequest(request, query);
                if ((pageSize > 0) && ((qbRemaining <= 0) || (qbRemaining > pageSize))) {
                    query.setPageSize(pageSize);
                }
                query.search();
                int currRows = 0;
                // Stops at the page's result count or once qbRemaining records have been emitted;
                // qbRemaining 0 means no limit.
                for (int i = 0; (i < query.getResultCount()) && ((qbRemaining <= 0) || (currRows < qbRemaining)); i++)
                {
                    CheckRecord qbRecord = new CheckRecord();
                    qbRecord.config("EnforceMaxLength=False");
                    qbRecord.load(query.getResult(i));
                    request.set(null);

                    // Only records matching the outputitem mode are emitted: lineitem needs at
                    // least one item line, expenseitem at least one expense line, and transaction
                    // takes every record. A skipped record that leaves rows pending still sets a
                    // rows@next token and flushes.
                    if (((request.getParam("outputitem").equals("lineitem")) && (qbRecord.getItemCount() > 0)) || ((request
                            .getParam("outputitem").equals("expenseitem")) && (qbRecord.getExpenseCount() > 0)) || (request
                            .getParam("outputitem").equals("transaction")))
                    {
                        // currRows counts only emitted records. Each one gets its count as the
                        // token, unless it is the last allowed record or the query has nothing
                        // left, which gives an empty token. With maxresults 3 and rows remaining,
                        // the tokens are "1", "2", then "".
                        if ((qbRemaining != ++currRows) && (query.getRemaining() != 0))
                            applyOutputItems(request, qbRecord, "" + currRows, includes);
                        else
                            applyOutputItems(request, qbRecord, "", includes);
                    } else if (query.getRemaining() > 0)
                    {
                        request.set("rows@next", "" + currRows);
                        request.flush();
                    }
                }

                // Reaching maxresults or exhausting the query ends the search. Otherwise the
                // connection stays open for the next rows@next request.
                if (((qbRemaining == currRows) && (qbRemaining != 0)) || (query.getRemaining() == 0))
                    closeConnection(request, query, connId);
            }
            else
            {

                // Resumes the query stored by an earlier request; the QueryBuilder2 created above
                // is discarded.
                query = (QueryBuilder2)openConnections.get(connId);
                // Continuing needs paging and pending rows; otherwise the connection is closed and
                // nothing is emitted.
                if ((pageSize > 0) && (query.getRemaining() > 0))
                {
                    if ((qbRemaining > 0) && (numCurrRows >= qbRemaining))
                    {
                        closeConnection(request, query, connId);
                    } else {
                        // rows@next carries the emitted count from the previous page, so numbering
                        // and the maxresults check continue from it. Token "100" with maxresults
                        // 150 allows 50 more. A non-numeric token throws and ends in the wrapped
                        // error below.
                        int rowNum = Integer.parseInt(request.getParam("rows@next"));
                        query.fetchNextPage();
                        for (int i = 0; (i < query.getResultCount()) && ((qbRemaining <= 0) || (rowNum < qbRemaining)); i++)
                        {
                            CheckRecord qbRecord = new CheckRecord();
                            qbRecord.config("EnforceMaxLength=False");
                            qbRecord.load(query.getResult(i));
                            request.set(null);

                            if (((request.getParam("outputitem").equals("lineitem")) && (qbRecord.getItemCount() > 0)) || ((request
                                    .getParam("outputitem").equals("expenseitem")) && (qbRecord.getExpenseCount() > 0)) || (request
                                    .getParam("outputitem").equals("transaction")))
                            {
                                if ((qbRemaining != ++rowNum) && (query.getRemaining() != 0))
                                    applyOutputItems(request, qbRecord, "" + rowNum, includes);
                                else
                                    applyOutputItems(request, qbRecord, "", includes);
                            } else if (query.getRemaining() > 0)
                            {
                                request.set("rows@next", "" + rowNum);
                                request.flush();
                            }
                        }

                        if (((qbRemaining == rowNum) && (qbRemaining != 0)) || (query.getRemaining() == 0))
                            closeConnection(request, query, connId);
                    }
                }
                else
                {
                    closeConnection(request, query, connId);
                }
            }
        } catch (Exception ex) {
            // The return does not end the call normally: finally sees e, closes the connection and
            // throws the wrapped exception, which replaces the return.
            e = ex; return;
        } finally {
            if (e != null) {
                closeConnection(request, query, connId);
                throw new WrappedOAuthException(StringUtils2.toStackString(e));
            }
        }



    }

    @Override
    public String getDescription()
    {
        // Builds rsb:info markup: connectionParams first, then one input element per accepted
        // parameter, then the check, expense and item output field blocks.
        StringBuffer def = new StringBuffer();
        def.append("<rsb:info                        desc='Searches Checks in QuickBooks by ref number, transaction dates, account name, and/or payee name.'>");
        def.append(connectionParams);
        def.append("<input name='referencenumber'          desc='Full or partial Check reference number. This can be entered in the following formats: refstartswith*, *refendswith, or just refcontains.' />");
        def.append("<input name='payee'              desc='The payee of the check.'/>");
        def.append("<input name='payeeid'            desc='The payee of the check.'/>");
        def.append("<input name='account'            desc='The name of the account funds are being drawn from.' /> ");
        def.append("<input name='accountid'          desc='The name of the account funds are being drawn from.' /> ");
        def.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        def.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        def.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        def.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        def.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        def.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
        def.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
        def.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        def.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        def.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
        def.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        def.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        def.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");

        def.append(checkOutputFields);
        def.append(expenseOutputFields);
        def.append(itemOutputFields);

        def.append("</rsb:info>");
        return def.toString();
    }
}
