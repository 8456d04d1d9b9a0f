/*
 * Runs a paged statement-charge search from request inputs and streams each accepted result
 * through writeResponse. A first request builds a QueryBuilder2 from the filters, stores it in
 * openConnections under the connectionguid input, and searches. A later request that carries both
 * that guid and a rows@next token reuses the stored query and fetches its next page. The stored
 * query is closed through closeConnection when the result limit is reached, nothing remains, or
 * any step fails, and failures surface as WrappedOAuthException.
 */
package SelneNor;

import java.util.Vector;

/**
 * Search wrapper for statement charges. This wrapper extends the <code>StatementChargeService</code> to implement the
 * Searchable interface.
 */
public class SearchInvoices extends StatementChargeService implements Searchable
{
  private static String searchType = "searchstatementcharge";

  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    Vector retElements = null;
   
    // rows@next and connectionguid together decide whether this call starts a new search or
    // continues a stored one.
    String rowsNext = context.getInput("rows@next");
    String guid = context.getInput("connectionguid");

    boolean makeQuery = true;
    Exception ex = null;
    QueryBuilder2 query = new QueryBuilder2();
    String includeRetElements = context.getInput("includeretelements");
    retElements = new Vector();
    // The comma-separated includeretelements list is split once here and later passed to every
    // writeResponse call.
    splitCsvInto(includeRetElements, retElements);

    try
    {
      String startDate, endDate;
      String modifiedStartDate, modifiedEndDate;
      int totalCount = 0;
      int maxResults = 0;
      String maxResultsAsString = "";
      int pageSize = 0;
      String qbXmlVersion;
      int idx = 0;
      String pageSizeAsString;

      qbXmlVersion = context.getInput("qbxmlversion");
      maxResultsAsString = context.getInput("maxresults");
      pageSizeAsString = context.getInput("pagesize");
      
      
      // An empty pagesize leaves paging off; a non-integer value fails with error 500.
      if (!StringUtils2.isNullOrEmpty(pageSizeAsString)) {
        try {
          pageSize = NumberParser.parseNumber(pageSizeAsString);
        } catch (Exception e) {
          throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] {"PageSize"});
        }
      }
      
      // Paging is turned off when the requested qbxmlversion is below 5.0.
      if (parseVersion(qbXmlVersion) < 5.0)
        pageSize = 0;
      if (pageSize > 0) {
        // maxresults is parsed only when paging is on; otherwise maxResults stays 0, which the
        // loops treat as no limit.
        if (!StringUtils2.isNullOrEmpty(maxResultsAsString))
          maxResults = NumberParser.parseNumber(maxResultsAsString);
        // The page size is applied only when there is no limit or the limit is larger than one
        // page; for example, pagesize 50 with maxresults 200 pages by 50, while maxresults 20 does
        // not page.
        if (maxResults <= 0 || maxResults > pageSize) {
          query.setPageSize(pageSize);
        }
      }

      // The call continues a stored search only when rows@next and the guid are both present and
      // the guid is known. Otherwise a token without a stored query, or a known guid without a
      // token, is an error, and anything else starts a new search.
      if (StringUtils2.isNullOrEmpty(rowsNext) || StringUtils2.isNullOrEmpty(guid) || !SearchInvoices.openConnections.containsKey(guid))
      {
        if (!StringUtils2.isNullOrEmpty(rowsNext))
          throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
        else if (!StringUtils2.isNullOrEmpty(guid) && SearchInvoices.openConnections.containsKey(guid))
          throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
      }
      else
        makeQuery = false;

      if (makeQuery)
      {
        // The query is stored before searching so later requests can fetch its following pages
        // under the same guid.
        SearchInvoices.openConnections.put(guid, query);
        super.applySessionOptions(context, query, guid);
        query.setQueryType(42);
        
        String refNumber = context.getInput("referencenumber");
        String account = context.getInput("account");
        String accountId = context.getInput("accountid");
        String customerName = context.getInput("customername");
        String customerId = context.getInput("customerid");
        startDate = toQbDate(context.getInput("startdate"));
        endDate = toQbDate(context.getInput("enddate"));
        // starttxndate and endtxndate override the startdate and enddate aliases.
        if (!StringUtils2.isNullOrEmpty(context.getInput("starttxndate")))
          startDate = toQbDate(context.getInput("starttxndate"));
        if (!StringUtils2.isNullOrEmpty(context.getInput("endtxndate")))
          endDate = toQbDate(context.getInput("endtxndate"));
        // date sets both range ends, but only when neither end was given.
        if (!StringUtils2.isNullOrEmpty(context.getInput("date")) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate))
        {
          startDate = toQbDate(context.getInput("date"));
          endDate = toQbDate(context.getInput("date"));
        }
        modifiedStartDate = formatDateTime(context, context.getInput("startmodifieddate"));
        modifiedEndDate = formatDateTime(context, context.getInput("endmodifieddate"));
        
        if (!StringUtils2.isNullOrEmpty(includeRetElements))
          query.config("IncludeRetElements=" + includeRetElements);
              
        super.applyQueryFilters(context, query, refNumber, customerName,
            customerId, account, accountId, startDate,
            endDate, modifiedStartDate, modifiedEndDate, maxResultsAsString);
        
        // Because of the lowercasing, paidstatus matches in any case: all maps to 1, paid to 2,
        // unpaid to 3, and any other value to 0.
        String paidStatus = context.getInput("paidstatus").toLowerCase();

        if (paidStatus.equals("all"))
          query.setPaidStatus(1);
        else if (paidStatus.equals("paid"))
          query.setPaidStatus(2);
        else if (paidStatus.equals("unpaid"))
          query.setPaidStatus(3);
        else
          query.setPaidStatus(0);
        
        // A non-empty ispaid overrides paidstatus, with true, t or 1 meaning paid and false, f or
        // 0 meaning unpaid. These values match case-sensitively, and any other value leaves the
        // paidstatus mapping in place.
        if (!StringUtils2.isNullOrEmpty(context.getInput("ispaid")))
        {
          String isPaidStatus = context.getInput("ispaid");

          if (isPaidStatus.equals("true") || isPaidStatus.equals("t") || isPaidStatus.equals("1"))
            query.setPaidStatus(2);
          else if (isPaidStatus.equals("false") || isPaidStatus.equals("f") || isPaidStatus.equals("0"))
            query.setPaidStatus(3);
        }

        logSearchRequest(context, query);

        if (pageSize > 0 && (maxResults <= 0 || maxResults > pageSize)) {
          query.setPageSize(pageSize);
        }
        
        query.search();
        
        // The loop stops when the results are used up or when the written count reaches a positive
        // maxResults.
        while (idx < query.getResultCount() && (maxResults <= 0 || totalCount < maxResults))
        {
          QbUpdateBuilder responses = new QbUpdateBuilder();
          responses.config("EnforceMaxLength=False");
          responses.setResponseAggregate(query.getResult(idx));
          context.resetItem(null);
          // A result is written when outputitem is transaction, or when it is linkedtxn and the
          // result has linked transactions.
          if (((context.getInput("outputitem").equals("linkedtxn")) && ((responses.getLinkedTxnCount() > 0))) || context.getInput("outputitem").equals("transaction") )
          {
            // The final written row gets an empty token, and every other row carries its running
            // count. For example, with maxresults 3 the rows get tokens "1", "2" and then "" on
            // the third.
            if (maxResults == ++totalCount || query.getRemainingCount() == 0)
              writeResponse(context, responses, "", retElements);
            else
              writeResponse(context, responses, totalCount + "", retElements);
          }
          else if (query.getRemainingCount() > 0)
          {
            // A skipped row still emits an item whose rows@next is the current count, but only
            // while more results remain.
            context.setOutput("rows@next", totalCount + "");
            context.pushItem();
          }
          idx++;
        }

        // The stored query stays open only when more results remain and the limit has not been
        // reached.
        if ((maxResults == totalCount && !(maxResults == 0)) || (query.getRemainingCount() == 0))
          closeConnection(context, query, guid);
        }
      else // !makeQuery
      {
        // This branch continues from the query stored by an earlier call under the same guid.
        query = (QueryBuilder2) SearchInvoices.openConnections.get(guid);

        // With paging off or nothing left to fetch, the connection is closed without output.
        if (pageSize > 0 && query.getRemainingCount() > 0) {
          if (!(maxResults > 0 && totalCount >= maxResults)) {
            // the counter continues from the token while the fetched page is read from its start
            totalCount = Integer.parseInt(context.getInput("rows@next"));

            // The fetched page is read from index 0, while totalCount continues from the token, so
            // tokens keep increasing across pages.
            query.fetchNextPage();
            while (idx < query.getResultCount() && (maxResults <= 0 || totalCount < maxResults))
            {
              QbUpdateBuilder responses = new QbUpdateBuilder();
              responses.config("EnforceMaxLength=False");
              responses.setResponseAggregate(query.getResult(idx));
              context.resetItem(null);
              if (((context.getInput("outputitem").equals("linkedtxn")) && ((responses.getLinkedTxnCount() > 0))) || context.getInput("outputitem").equals("transaction") )
              {
                if (maxResults == ++totalCount || query.getRemainingCount() == 0)
                  writeResponse(context, responses, "", retElements);
                else
                  writeResponse(context, responses, totalCount + "", retElements);
              }
              else if (query.getRemainingCount() > 0)
              {
                context.setOutput("rows@next", totalCount + "");
                context.pushItem();
              }
              idx++;
            }

            if ((maxResults == totalCount && !(maxResults == 0)) || (query.getRemainingCount() == 0))
              closeConnection(context, query, guid);
          } else {
            closeConnection(context, query, guid);
          }
        } else {
          closeConnection(context, query, guid);
        }
      }
    }
    catch(Exception e)
    {
      // Every exception, including the error-500 ones thrown above, is caught here so the finally
      // block can close the connection.
      ex = e;
    }
    finally
    {
      if (ex != null)
      {
        // On failure the guid's query is closed first, and the error is then rethrown as
        // WrappedOAuthException carrying only the message.
        closeConnection(context, query, guid);
        throw new WrappedOAuthException(StringUtils2.getMessage(ex));
      }
    }
  }
  
  @Override
  public String getDescription()
  {
    // Builds the descriptor from the shared connectionParams, the search inputs and OUTPUT_FIELDS.
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info                        desc='Searches Invoices in QuickBooks by ref number, payment status, transaction dates, and/or customer name.'>");
    buf.append(connectionParams);
    buf.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
    buf.append("<input name='referencenumber'          desc='The invoice reference number.' />");
    buf.append("<input name='customername'             desc='Customer name invoice(s) are recorded under.'/>");
    buf.append("<input name='customerid'               desc='Customer id invoice(s) are recorded under.'/>");
    buf.append("<input name='account'                  desc='Account name referencing the accounts receivable account.'/>");
    buf.append("<input name='accountid'                desc='Account id referencing the accounts receivable account.'/>");
    buf.append("<input name='startdate'                desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
    buf.append("<input name='enddate'                  desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
    buf.append("<input name='starttxndate'             desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
    buf.append("<input name='endtxndate'               desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
    buf.append("<input name='startmodifieddate'        desc='Earliest modified datetime to search for.'/>");
    buf.append("<input name='endmodifieddate'          desc='Latest modified datetime to search for.'/>");
    buf.append("<input name='paidstatus'               desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: All, Paid, Unpaid.' default = 'All'/>");
    buf.append("<input name='ispaid'                   desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
    buf.append("<input name='maxresults'               desc='Maximum number of results to be returned from this search.'/>");
    buf.append("<input name='includelinkedtxns'        desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
    buf.append("<input name='includelineitems'         desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
    buf.append("<input name='pagesize'                 desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
    buf.append("<input name='outputitem'               desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    buf.append("<input name='includeretelements'       desc='Elements to include in the response.' />");
    buf.append("<input name='rows@next'                desc='Token identifying the next set of results.'/>");
    buf.append("<input name='connectionguid'           desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    buf.append(OUTPUT_FIELDS);
    buf.append("</rsb:info>");

    return (buf.toString());
  }
}
