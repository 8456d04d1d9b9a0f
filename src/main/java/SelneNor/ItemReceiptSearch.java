/*
 * Runs an item receipt search against QuickBooks and writes each matching receipt as an output
 * row, with optional paging across calls. execute either starts a new query, storing its
 * QueryBuilder2 in openConnections under the caller's connectionguid, or, when a rows@next token
 * comes with that guid, resumes the stored builder and fetches its next page. A running count of
 * emitted rows travels between calls as the rows@next token, so the maxresults limit covers all
 * pages together. Any failure closes the connection and is rethrown as a WrappedOAuthException.
 * getDescription advertises the inputs execute reads.
 */
package SelneNor;

import java.util.Vector;

/**
 * Searches Item Receipts in QuickBooks by ref number, transaction dates, and/or vendor name.
 */
public class ItemReceiptSearch extends ItemReceiptRequest implements Searchable
{

    private static String requestName = "searchitemreceipt";

    /**
     * Executes the request represented by this class.
     */
    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        // Counts emitted rows only; it becomes the rows@next token, and on a continuation call it
        // restarts from that token.
        int itemRow = 0;  //# num items for paging
        // Together with connectionguid, this token decides whether the call starts a new query or
        // resumes a stored one.
        String continuation = context.getInput("rows@next");
        String guid = context.getInput("connectionguid");
        Exception qbException = null;
        QueryBuilder2 qbqb = new QueryBuilder2();
        // maxResults holds the page size and maxCount the overall row limit; zero in either means
        // no paging or no limit respectively.
        int maxCount = 0, maxResults = 0;

        String originalOptions = context.getInput("includeretelements");
        Vector specifiedFields = new Vector();
        // Parsed once and passed to every readResponseRows call, so both branches filter returned
        // elements the same way.
        splitCsvInto(originalOptions, specifiedFields);

        try
        {
            // work with query builder
            String verStr = context.getInput("qbxmlversion");
            String maxStr = context.getInput("maxresults");
            String sizeStr = context.getInput("pagesize");


            // A page size that fails to parse becomes error 500 naming PageSize; the catch below
            // wraps it like any other failure.
            if (!StringUtils2.isNullOrEmpty(sizeStr))
            {
                try { maxResults = NumberParser.parse(sizeStr); }
                catch(Exception ex) { throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" }); }
            }

            // only use the 'pagesize' request parameter for qbxml version 5.0 or later
            if(parseVersion(verStr) < 5.0)
                maxResults = 0;

            // Example: with pagesize 50 and maxresults 20 the limit fits in one page, so no page
            // size is set; with maxresults 100 or none, the builder gets a page size of 50.
            if(maxResults > 0)
            {
                if (!StringUtils2.isNullOrEmpty(maxStr))
                    maxCount = NumberParser.parse(maxStr);

                if(maxCount <= 0 || maxCount > maxResults)
                    qbqb.setPageSize(maxResults);
            }

            // A query is new unless rows@next and connectionguid are both given and the guid names
            // a stored builder. Two mismatches are rejected: a token whose guid is missing or
            // unknown, and a stored guid sent without a token.
            Boolean bIsNewQuery = true;
            if(StringUtils2.isNullOrEmpty(continuation) || StringUtils2.isNullOrEmpty(guid) || !openConnections.containsKey(guid))
            {
                if(!StringUtils2.isNullOrEmpty(continuation))
                    throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
                else if(!StringUtils2.isNullOrEmpty(guid) && openConnections.containsKey(guid))
                    throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
            }
            else
                bIsNewQuery = false;

            if(bIsNewQuery)
            {
                // Stored before the search runs, so a later call with this guid and a rows@next
                // token resumes from this builder.
                openConnections.put(guid, qbqb);
                applySessionOptions(context, qbqb, guid);

                // build the qb query
                qbqb.setQueryType(39);  // Item Receipt

                String refNumber = context.getInput("referencenumber");
                String vendor = context.getInput("vendorname");
                String vendorid = context.getInput("vendorid");
                String ap = context.getInput("accountspayable");
                String apid = context.getInput("accountspayableid");

                // The older startdate and enddate inputs are read first and are replaced by
                // starttxndate and endtxndate whenever those are non-empty.
                String startDate = toQbDate(context.getInput("startdate"));
                String endDate = toQbDate(context.getInput("enddate"));

                if (!StringUtils2.isNullOrEmpty(context.getInput("starttxndate")))
                    startDate = toQbDate(context.getInput("starttxndate"));
                if (!StringUtils2.isNullOrEmpty(context.getInput("endtxndate")))
                    endDate = toQbDate(context.getInput("endtxndate"));

                String timeStart = formatDateTime(context, context.getInput("startmodifieddate"));
                String timeEnd = formatDateTime(context, context.getInput("endmodifieddate"));

                if (!StringUtils2.isNullOrEmpty(originalOptions))
                    qbqb.config("IncludeRetElements=" + originalOptions);
                applyQueryFilters(context, qbqb, refNumber, vendor, vendorid, ap, apid, startDate, endDate, timeStart, timeEnd, maxStr);

                logSearchRequest(context, qbqb);

                // Repeats the earlier page size condition right before search, after the session
                // options and filters have been applied to the builder.
                if(maxResults > 0 && (maxCount <= 0 || maxCount > maxResults))
                    qbqb.setPageSize(maxResults);

                qbqb.search();
                for (int i = 0; i < qbqb.getResultCount(); i++)
                {
                    // Rows are counted only when they pass the outputitem check, so maxCount
                    // limits emitted rows, not fetched results.
                    if (maxCount > 0 && itemRow >= maxCount) // limit rows affected if a max was given
                        break;

                    ItemReceiptRequest2 item = new ItemReceiptRequest2();
                    item.config("EnforceMaxLength=False");
                    item.load(qbqb.getResult(i));
                    context.clearInput(null); // Clear input for additional calls

                    // check output item settings
                    if((context.getInput("outputitem").equals("lineitem") && item.getItemCount() > 0) ||
                    (context.getInput("outputitem").equals("expenseitem") && item.getExpenseCount() > 0) ||
                    (context.getInput("outputitem").equals("linkedtxn") && item.getLinkedTxnCount() > 0) ||
                    context.getInput("outputitem").equals("transaction"))
                    {
                        // Reached only when the receipt suits outputitem: transaction accepts
                        // every receipt, while lineitem, expenseitem and linkedtxn each need at
                        // least one line item, expense line or linked transaction.
                        itemRow++;

                        // An empty token marks the last row of the whole result; otherwise the row
                        // count is the token. Example: with no maxresults and results still
                        // remaining, the third emitted row carries "3".
                        if (maxCount == itemRow || qbqb.getRemainingCount() == 0)
                            readResponseRows(context, item, "", specifiedFields);
                        else //we got a request to page the response so use 'rows@next' as an indicator field
                            readResponseRows(context, item, "" + itemRow, specifiedFields);
                    }
                    else
                    {
                        // the item does not match the requested output item. If qbqb.getRemainingCount()
                        // returns 0 then there will be no more rows to follow.
                        if (qbqb.getRemainingCount() > 0)
                        {
                            // indicate that there are more rows to come
                            // Note: only increment NEXT index if we include the row in the results
                            context.setOutput("rows@next", "" + itemRow);
                            // The row written here carries only the unchanged token, because
                            // itemRow is not advanced for a skipped receipt.
                            context.writeRow();
                        }
                    }
                }

                // need to check item count when paging to make sure we haven't hit the max limit
                if((maxCount == itemRow && maxCount != 0) || qbqb.getRemainingCount() == 0)
                    closeConnection(context, qbqb, guid);
            }
            else
            {
                // Reuses the builder stored by the first call. maxResults is recomputed from this
                // call's own pagesize and qbxmlversion inputs, so a continuation that omits them
                // closes the connection instead of fetching.
                qbqb = (QueryBuilder2) openConnections.get(guid);
                if(maxResults <= 0 || qbqb.getRemainingCount() <= 0)
                {
                    closeConnection(context, qbqb, guid);
                }
                else if(maxCount <= 0 || itemRow < maxCount)
                {
                    // A non-numeric token throws and lands in the catch below, which closes the
                    // connection. Example: the first call emitted 50 rows and returned "50"; with
                    // maxresults 120 this page stops once itemRow reaches 120.
                    int nItemOffset = Integer.parseInt(context.getInput("rows@next"));
                    itemRow = nItemOffset;
                    // Comes after the offset is restored; the results read below come from this
                    // newly fetched page.
                    qbqb.fetchNextPage();
                    for(int i=0; i < qbqb.getResultCount(); i++)
                    {
                        if(maxCount > 0 && itemRow >= maxCount)
                            break;
                        ItemReceiptRequest2 item = new ItemReceiptRequest2();
                        item.config("EnforceMaxLength=False");
                        item.load(qbqb.getResult(i));
                        context.clearInput(null);

                        if((context.getInput("outputitem").equals("lineitem") && item.getItemCount() > 0) ||
                        (context.getInput("outputitem").equals("expenseitem") && item.getExpenseCount() > 0) ||
                        (context.getInput("outputitem").equals("linkedtxn") && item.getLinkedTxnCount() > 0) ||
                        context.getInput("outputitem").equals("transaction"))
                        {
                            itemRow++;

                            if(maxCount == itemRow || qbqb.getRemainingCount() == 0)
                                readResponseRows(context, item, "", specifiedFields);
                            else
                                readResponseRows(context, item, "" + itemRow, specifiedFields);
                        }
                        else
                        {
                            if (qbqb.getRemainingCount() > 0)
                            {
                                context.setOutput("rows@next", "" + itemRow);
                                context.writeRow();
                            }
                        }
                    }

                    // Same close rule as the first page: the row limit has been reached, or
                    // nothing is left to fetch.
                    if((maxCount == itemRow && maxCount != 0) || qbqb.getRemainingCount() == 0)
                        closeConnection(context, qbqb, guid);
                }
                else
                {
                    closeConnection(context, qbqb, guid);
                }
            }
        }
        catch (Exception ex)
        {
            // Every failure, including the validation errors thrown above, is held here and
            // handled in the finally block.
            qbException = ex;
        }
        finally
        {
            // Closes with whatever builder and guid this call holds, then rethrows as
            // WrappedOAuthException carrying only the message from StringUtils2.getErrorMessage.
            if (qbException != null)
            {
                // close any connections and return error
                closeConnection(context, qbqb, guid);
                throw new WrappedOAuthException(StringUtils2.getErrorMessage(qbException));
            }
        }
    }
    /**
     * Used to build a self-description of this action, as seen by the connector.
     *
     * @return A self-description of this action, as
     *         seen by the connector.
     */
    @Override
    public String getDescription()
    {
        // Input names listed here must match the keys execute reads from the context, and the
        // outputitem values must match the four strings execute compares against.
        StringBuffer temp = new StringBuffer();

        temp.append("<rsb:info                        desc='Searches Item Receipts in QuickBooks by ref number, transaction dates, and/or vendor name.'>");
        // connectionParams and commonFooter are not declared in this class; they come from the
        // parent class.
        temp.append(connectionParams);
        temp.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        temp.append("<input name='referencenumber'          desc='The item receipt reference number.' />");
        temp.append("<input name='vendorname'         desc='Vendor name item receipt(s) are recorded under.'/>");
        temp.append("<input name='vendorid'           desc='Vendor id item receipt(s) are recorded under.'/>");
        temp.append("<input name='accountspayable'    desc='Reference to the Accounts Payable account.'/>");
        temp.append("<input name='accountspayableid'  desc='Reference to the Accounts Payable account.'/>");
        temp.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        temp.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        temp.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        temp.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        temp.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        temp.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
        temp.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
        temp.append("<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
        temp.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        // This states the QBXML 5.0 requirement because execute sets the page size to zero when
        // the parsed qbxmlversion is below 5.0.
        temp.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");

        temp.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
        temp.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        temp.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        temp.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
        temp.append(commonFooter);
        temp.append("</rsb:info>");

        return temp.toString();
    }
}
