/*
 * Runs a purchase order search that can deliver its results over several calls, keeping a
 * QueryBuilder2 per connection guid in openConnections between calls. A first call registers a new
 * builder, applies the filters and paging, runs the search and emits matching rows. A later call
 * that brings rows@next and a known guid fetches the next page from the stored builder and keeps
 * counting from that token. Each emitted row is either flushed as the last one or written with its
 * running position as a checkpoint. The connection is closed when maxresults is reached, nothing
 * remains, or any exception occurs, and the exception is then rethrown wrapped.
 */
package SelneNor;

import java.util.Vector;

/**
 * A query operation for searching PurchaseOrders using filters.
 */
public class PurchaseOrderSearchQuery extends PurchaseOrderRequest implements Searchable
{
    /** Key for the search position */
    private static String searchPositionKey = "searchpos";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        // visits counts emitted rows on a first call only. A continuation call counts with pos,
        // taken from the rows@next token, instead.
        int visits = 0;
        String newKey = context.getParam("rows@next");
        String connectionGuid = context.getParam("connectionguid");
        Exception error = null;
        // A fresh builder is made on every call. On a continuation it is replaced by the stored
        // one, and on error the finally block closes whichever builder results points to at that
        // moment.
        QueryBuilder2 results = new QueryBuilder2();
        try
        {
            int count = 0;
            int pageSize = 0;
            String sver = context.getParam("qbxmlversion");
            String sMaxResults = context.getParam("maxresults");
            String sPageSize = context.getParam("pagesize");

            if (!StringUtils2.isEmpty(sPageSize))
            {
                try
                {
                    // The value is parsed as a double and truncated, so 25.9 becomes 25. Text that
                    // cannot be parsed becomes a 500 error naming PageSize.
                    pageSize = (int)NumberParser.parseDouble(sPageSize);
                }
                catch (Exception e)
                {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"});
                }
            }

            // Paging needs qbxmlversion 5.0 or higher. Below that, pageSize is forced to 0 and
            // everything comes back in one query.
            if (parseAmountOrDefault(sver) < 5.0d)
            {
                pageSize = 0;
            }

            // maxresults is read into count only when paging is on. Otherwise count stays 0, which
            // the loops below treat as no limit, although maxresults still reaches
            // applyQueryFilters as text.
            if (pageSize > 0)
            {
                if (!StringUtils2.isEmpty(sMaxResults))
                {
                    count = (int) NumberParser.parseDouble(sMaxResults);
                }

                // If no max rows are defined or they exceed the page size,
                // read pageSize rows per page.
                if (count <= 0 || count > pageSize)
                {
                    // Example: with pagesize 50, a maxresults of 20 sets no page size because 20
                    // rows fit in one page, while a maxresults of 0 or 80 gives pages of 50.
                    results.setPageSize(pageSize);
                }
            }

            // A call is a first run unless it has a rows@next token, a connection guid, and that
            // guid is still in openConnections.
            Boolean firstrun = true;
            if(StringUtils2.isEmpty(newKey)
                    || StringUtils2.isEmpty(connectionGuid)
                    || !openConnections.containsKey(connectionGuid))
            {
                // A token without a live connection cannot be continued, because the builder
                // holding the remaining pages is gone.
                if (!StringUtils2.isEmpty(newKey))
                {
                    throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
                }

                // Reaching this check means the token is empty, so a known open guid here has no
                // position to resume from.
                if (!StringUtils2.isEmpty(connectionGuid)
                        && openConnections.containsKey(connectionGuid))
                {
                    throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
                }
            }
            else
            {
                firstrun = false;
            }

            if (firstrun)
            {
                // The builder is stored under the guid before the search runs, so a later call
                // with the same guid and a token can find it.
                openConnections.put(connectionGuid, results);

                applySessionOptions(context, results, connectionGuid);
                results.setQueryType(8);

                String sReferenceNumber = context.getParam("referencenumber");
                String sVendorName = context.getParam("vendorname");
                String sVendorId = context.getParam("vendorid");
                // The employee filters are always passed as empty strings.
                String sEmployeeName = "";
                String sEmployeeId = "";
                String startDate = toQbDate(context.getParam("startdate")); // deprecated, alias for txnstart
                String endDate = toQbDate(context.getParam("enddate")); // deprecated, alias for txnend
                String startTxnDate = context.getParam("starttxndate");
                String endTxnDate = context.getParam("endtxndate");
                String startModifiedDateString = context.getParam("startmodifieddate");    // modified start datetime
                String endModifiedDateString = context.getParam("endmodifieddate");    // modified end datetime

                // starttxndate and endtxndate override the deprecated startdate and enddate
                // whenever they are given.
                if (!StringUtils2.isEmpty(startTxnDate))
                {
                    startDate = toQbDate(context.getParam("starttxndate"));
                }

                if (!StringUtils2.isEmpty(endTxnDate))
                {
                    endDate = toQbDate(context.getParam("endtxndate"));
                }

                // try and match the transaction date in "effective mode" if we have a date and no other specific date criteria
                if (!StringUtils2.isEmpty(context.getParam("date")))
                {
                    // date applies only when no other parameter set either bound. It then becomes
                    // both the start and the end, so the range covers that single date.
                    if (StringUtils2.isEmpty(startDate) && StringUtils2.isEmpty(endDate))
                    {
                        startDate = toQbDate(context.getParam("date"));
                        endDate = toQbDate(context.getParam("date"));
                    }
                }
                String startModifiedDateTime = formatDateTime(context, startModifiedDateString);   // convert to xsd:dateTime format
                String endModifiedDateTime = formatDateTime(context, endModifiedDateString);       // convert to xsd:dateTime format

                String includeElements = context.getParam("includeretelements");
                if (!StringUtils2.isEmpty(includeElements))
                {
                    // The element list is handed to the builder as one config string of the form
                    // IncludeRetElements=....
                    results.config("IncludeRetElements=" + includeElements);
                }

                applyQueryFilters(context, results,
                                  sReferenceNumber,
                                  sVendorName,
                                  sVendorId,
                                  sEmployeeName,
                                  sEmployeeId,
                                  startDate,
                                  endDate,
                                  startModifiedDateTime,
                                  endModifiedDateTime,
                                  sMaxResults
                                  );

                logSearchRequest(context, results);

                // If no max rows are defined or they exceed the page size,
                // read pageSize rows per page.
                if (pageSize > 0 && (count <= 0 || count > pageSize) )
                {
                    // This repeats the earlier page-size check, now after applySessionOptions and
                    // applyQueryFilters have run on the builder.
                    results.setPageSize(pageSize);
                }

                results.search();

                // Walks the fetched results and stops early once visits reaches count, but only
                // when count is positive.
                for (int i = 0; i < results.getResultCount() && (count <= 0 || visits < count); i++)
                {
                    QbSessionWrapper rsp = new QbSessionWrapper();
                    rsp.config("EnforceMaxLength=False");
                    rsp.setResponseAggregate(results.getResult(i));
                    context.setOutput(null);

                    // only output items of the requested kind; skip transactions without them
                    if ((context.getParam("outputitem").equals("lineitem") && rsp.getItemCount() > 0)
                                ||
                            (context.getParam("outputitem").equals("linkedtxn") && rsp.getLinkedTxnCount() > 0)
                                ||
                            context.getParam("outputitem").equals("transaction"))
                    {
                        // visits grows only for rows that pass the outputitem filter, so it counts
                        // emitted rows. With count 0, isLast is never true from this test, because
                        // visits is at least 1.
                        boolean isLast = count == ++visits;

                        // Once nothing remains to fetch, every emitted row from here on is treated
                        // as the last one.
                        if (!isLast && results.getRemaining() == 0)
                        {
                            // nothing more to fetch, so this is the last one
                            isLast = true;
                        }

                        // The last row goes through processRequest. Every other row is written
                        // with the running count as the checkpoint passed to buildResponseFrom.
                        if (isLast)
                        {
                            // last one just flushout...
                            processRequest(context, rsp);
                        }
                        else
                        {
                            // need to chekoint
                            buildResponseFrom(context, rsp, "" + visits, new Vector<String>());
                        }
                    }
                    else
                    {
                        // flush it anyway in case there's more AND we need to checkpoint
                        if (results.getRemaining() > 0)
                        {
                            // A skipped row does not advance visits. When more remains, rows@next
                            // is set to the current count and flushed, so the client still gets a
                            // position to resume from.
                            context.setParameter("rows@next", "" + visits);
                            context.flush();
                        }
                    }
                }

                // The builder is closed once count rows have been emitted or nothing remains.
                // Otherwise it stays in openConnections for a later call with rows@next.
                if ((count == visits && count != 0)
                        || results.getRemaining() == 0)
                {
                    closeConnection(context, results, connectionGuid);
                }
            }
            else
            {
                // On a continuation, the builder stored under the guid replaces the fresh one made
                // above.
                results = (QueryBuilder2) openConnections.get(connectionGuid);

                // pageSize is recomputed from this call's parameters. With paging off or nothing
                // remaining there is no next page, so the connection is closed without output.
                if (pageSize <= 0 || results.getRemaining() <= 0)
                {
                    closeConnection(context, results, connectionGuid);
                }
                else
                {
                    if (count > 0 && visits >= count)
                    {
                        closeConnection(context, results, connectionGuid);
                    }
                    else
                    {
                        // Counting resumes from the rows@next token. A non-numeric token throws
                        // here and reaches the catch below, which closes the connection.
                        int pos = Integer.parseInt(context.getParam("rows@next"));
                        // The next page is fetched before the loop reads getResultCount and
                        // getResult from the builder.
                        results.fetchNextPage();

                        // This is the same walk as on the first page, except that pos, the total
                        // across calls, is compared with count. For example, count 30 with token
                        // 20 allows at most 10 more rows.
                        for (int i = 0; i < results.getResultCount() && (count <= 0 || pos < count); i++)
                        {
                            QbSessionWrapper rsp = new QbSessionWrapper();
                            rsp.config("EnforceMaxLength=False");
                            rsp.setResponseAggregate(results.getResult(i));
                            context.setOutput(null);

                            // only output items of the requested kind; skip transactions without them
                            if ((context.getParam("outputitem").equals("lineitem") && rsp.getItemCount() > 0)
                                        ||
                                    (context.getParam("outputitem").equals("linkedtxn") && rsp.getLinkedTxnCount() > 0)
                                        ||
                                    context.getParam("outputitem").equals("transaction"))
                            {
                                // pos is incremented only for emitted rows, so the checkpoint
                                // keeps counting across pages.
                                boolean isLast = count == ++pos;

                                if (!isLast && results.getRemaining() == 0)
                                {
                                    isLast = true;
                                }

                                if (isLast)
                                {
                                    // last one just flushout...
                                    processRequest(context, rsp);
                                }
                                else
                                {
                                    // need to chekoint
                                    buildResponseFrom(context, rsp, "" + pos, new Vector<String>());
                                }
                            }
                            else
                            {
                                // flush it anyway in case there's more AND we need to checkpoint
                                if (results.getRemaining() > 0)
                                {
                                    // As on the first page, a skipped row flushes the current
                                    // position when more remains, without advancing it.
                                    context.setParameter("rows@next", "" + pos);
                                    context.flush();
                                }
                            }
                        }

                        // The connection closes once count rows have been reached across all calls
                        // or nothing remains; otherwise it stays open for the next token.
                        if ((count == pos && count != 0)
                                || results.getRemaining() == 0)
                        {
                            closeConnection(context, results, connectionGuid);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including the formatted 500 errors thrown above, is held here and
            // handled in finally.
            error = ex;
        }
        finally
        {
            if (error != null)
            {
                // On error the connection for this guid is closed before the wrapped exception
                // carrying the error's description is thrown.
                closeConnection(context, results, connectionGuid);
                throw new WrappedOAuthException(StringUtils2.describe(error));
            }
        }

    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getDescription()
    {
        // Lists the accepted inputs and their defaults. rows@next and connectionguid are the two
        // inputs execute uses to continue a paged search.
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                   desc='Searches Purchase Orders in QuickBooks by ref number, transaction dates, and/or vendor name. Not supported when using QuickBooks Online Edition.'>");
        sb.append(connectionParams);
        sb.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        sb.append("<input name='referencenumber'          desc='The Purchase Order reference number.' />");
        sb.append("<input name='vendorname'         desc='Vendor name this Purchase Order is issued to.'/>");
        sb.append("<input name='vendorid'           desc='Vendor name this Purchase Order is issued to.'/>");
        sb.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        sb.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        sb.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        sb.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
        sb.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: All, Paid, Unpaid.' default = 'All'/>");
        sb.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
        sb.append("<input name='includelinkedtxns'   desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
        sb.append("<input name='includelineitems'    desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        sb.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
        sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
        sb.append(outputSpec);
        sb.append("</rsb:info>");
        return sb.toString();
    }
}
