/*
 * Searches QuickBooks sales orders and emits one output row per matching order, possibly across
 * several calls. A first call builds a QueryBuilder2, stores it in the shared openConnections map
 * under connectionguid, and runs the search. A later call that supplies both rows@next and an open
 * connectionguid resumes that stored query with its next page. The connection closes once
 * maxresults rows are out or no results remain, and any failure closes it and is rethrown as a
 * WrappedOAuthException.
 */
package SelneNor;

import java.util.Vector;

public class SearchSalesOrdersRequest
  extends SalesOrderMapper
  implements Searchable
{
  private static String requestName = "searchsalesorders";
  
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    // Counts the rows output on a new query, and also supplies the rows@next token written on each
    // row.
    int count = 0;
    String nextRow = context.getInput("rows@next");
    String connectionGuid = context.getInput("connectionguid");
    Exception error = null;
    QueryBuilder2 query = new QueryBuilder2();
    String includeRetElements = context.getInput("includeretelements");
    Vector elements = new Vector();
    
    // Splits the comma-separated includeretelements into elements, which every processRecords call
    // receives.
    splitCsvInto(includeRetElements, elements);
    try
    {
      int maxResults = 0;
      int pageSize = 0;
      
      String qbxmlVersion = context.getInput("qbxmlversion");
      String maxResultsValue = context.getInput("maxresults");
      String pageSizeValue = context.getInput("pagesize");
      // A non-integer pagesize raises a "500" error, which the outer catch turns into a closed
      // connection and a WrappedOAuthException.
      if (!StringUtils2.isEmpty(pageSizeValue)) {
        try
        {
          pageSize = NumberParser.parse(pageSizeValue);
        }
        catch (Exception e)
        {
          throw ErrorFactory2.create("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
        }
      }
      // Paging needs qbxmlversion 5.0 or higher, so "4.0" turns paging off whatever pagesize says.
      if (parseVersion(qbxmlVersion) < 5.0D) {
        pageSize = 0;
      }
      // maxresults is parsed only when paging is on; otherwise maxResults stays 0, the loops below
      // don't cap rows, and the raw text goes only to applyQueryFilters. A page size is set only
      // when there is no cap or the cap exceeds it: pagesize 50 with maxresults 20 runs one query,
      // while maxresults 120 pages by 50.
      if (pageSize > 0)
      {
        if (!StringUtils2.isEmpty(maxResultsValue)) {
          maxResults = NumberParser.parse(maxResultsValue);
        }
        if ((maxResults <= 0) || (maxResults > pageSize)) {
          query.setPageSize(pageSize);
        }
      }
      Boolean newQuery = Boolean.valueOf(true);
      
      // A call resumes only when rows@next and connectionguid are both set and the guid is open.
      // rows@next without an open guid, or an open guid without rows@next, is an error, and any
      // other combination starts a new query.
      if ((StringUtils2.isEmpty(nextRow)) || (StringUtils2.isEmpty(connectionGuid)) || (!openConnections.containsKey(connectionGuid)))
      {
        if (!StringUtils2.isEmpty(nextRow)) {
          throw ErrorFactory2.create("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
        }
        if ((!StringUtils2.isEmpty(connectionGuid)) && (openConnections.containsKey(connectionGuid))) {
          throw ErrorFactory2.create("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
        }
      }
      else
      {
        newQuery = Boolean.valueOf(false);
      }
      if (newQuery.booleanValue())
      {
        // The query is registered before searching, so a later call can resume it and the error
        // path can close it.
        openConnections.put(connectionGuid, query);
        applySessionOptions(context, query, connectionGuid);
        
        query.setQueryType(14);
        
        String referenceNumber = context.getInput("referencenumber");
        String customerName = context.getInput("customername");
        String customerId = context.getInput("customerid");
        String startDate = toQbDate(context.getInput("startdate"));
        String endDate = toQbDate(context.getInput("enddate"));
        // starttxndate and endtxndate override startdate and enddate; date sets both bounds only
        // when neither is set, so date alone searches a single day.
        if (!StringUtils2.isEmpty(context.getInput("starttxndate"))) {
          startDate = toQbDate(context.getInput("starttxndate"));
        }
        if (!StringUtils2.isEmpty(context.getInput("endtxndate"))) {
          endDate = toQbDate(context.getInput("endtxndate"));
        }
        if ((!StringUtils2.isEmpty(context.getInput("date"))) && (StringUtils2.isEmpty(startDate)) && (StringUtils2.isEmpty(endDate)))
        {
          startDate = toQbDate(context.getInput("date"));
          endDate = toQbDate(context.getInput("date"));
        }
        // Modified dates go through formatDateTime with the context, unlike the transaction dates.
        String startModifiedDate = formatDateTime(context, context.getInput("startmodifieddate"));
        String endModifiedDate = formatDateTime(context, context.getInput("endmodifieddate"));
        if (!StringUtils2.isEmpty(includeRetElements)) {
          query.config("IncludeRetElements=" + includeRetElements);
        }
        applyQueryFilters(context, query, referenceNumber, customerName, customerId, "", "", startDate, endDate, startModifiedDate, endModifiedDate, maxResultsValue);
        
        logSearchRequest(context, query);
        if ((pageSize > 0) && (
          (maxResults <= 0) || (maxResults > pageSize))) {
          query.setPageSize(pageSize);
        }
        query.search();
        // Stops at the end of the fetched results or, when a cap is set, once count reaches
        // maxResults.
        for (int m = 0; (m < query.getResultCount()) && ((maxResults <= 0) || (count < maxResults)); m++)
        {
          SalesOrderRequest order = new SalesOrderRequest();
          // EnforceMaxLength is turned off before loading each result.
          order.config("EnforceMaxLength=False");
          order.load(query.getResult(m));
          

          // Clears the current item before this order's rows are produced.
          context.setCurrentItem(null);
          // outputitem "lineitem" keeps only orders with line items, "linkedtxn" only those with
          // linked transactions, and "transaction" keeps every order; any other value outputs no
          // order.
          if (((context.getInput("outputitem").equals("lineitem")) && (order.getLineItemCount() > 0)) || ((context.getInput("outputitem").equals("linkedtxn")) && (order.getLinkedTxnCount() > 0)) || (context.getInput("outputitem").equals("transaction"))) {
            // count rises only for orders that are output. The last row, at the cap or with
            // nothing remaining, passes an empty token and the others pass the running count, so
            // maxresults 3 gives "1", "2", "".
            if ((maxResults == ++count) || (query.getRemaining() == 0))
            {
              processRecords(context, order, "", elements);
            }
            else
            {
              processRecords(context, order, "" + count, elements);
            }
          } else if (query.getRemaining() > 0)
          {
            context.setOutput("rows@next", "" + count);
            context.flushRow();
          }
        }
        // If neither condition holds, the query stays in openConnections for the next call.
        if (((maxResults == count) && (maxResults != 0)) || (query.getRemaining() == 0)) {
          closeConnection(context, query, connectionGuid);
        }
      }
      else
      {
        // The query built above is dropped in favour of the stored one, so this call's filter
        // inputs don't change the search.
        query = (QueryBuilder2)openConnections.get(connectionGuid);
        // With paging off or nothing left, a resume call only closes the connection.
        if ((pageSize > 0) && (query.getRemaining() > 0))
        {
          if ((maxResults > 0) && (count >= maxResults))
          {
            closeConnection(context, query, connectionGuid);
          }
          else
          {
            // The row count carries on from the token, so maxresults caps rows across all calls:
            // with pagesize 50, maxresults 120 and every page of 50 output, the calls end at rows
            // 50, 100 and 120. A non-numeric token throws and lands in the catch below.
            int row = Integer.parseInt(context.getInput("rows@next"));
            
            query.fetchNextPage();
            for (int i1 = 0; (i1 < query.getResultCount()) && ((maxResults <= 0) || (row < maxResults)); i1++)
            {
              SalesOrderRequest order = new SalesOrderRequest();
              order.config("EnforceMaxLength=False");
              order.load(query.getResult(i1));
              

              context.setCurrentItem(null);
              if (((context.getInput("outputitem").equals("lineitem")) && (order.getLineItemCount() > 0)) || ((context.getInput("outputitem").equals("linkedtxn")) && (order.getLinkedTxnCount() > 0)) || (context.getInput("outputitem").equals("transaction"))) {
                if ((maxResults == ++row) || (query.getRemaining() == 0))
                {
                  processRecords(context, order, "", elements);
                }
                else
                {
                  processRecords(context, order, "" + row, elements);
                }
              } else if (query.getRemaining() > 0)
              {
                context.setOutput("rows@next", "" + row);
                context.flushRow();
              }
            }
            if (((maxResults == row) && (maxResults != 0)) || (query.getRemaining() == 0)) {
              closeConnection(context, query, connectionGuid);
            }
          }
        }
        else
        {
          closeConnection(context, query, connectionGuid);
        }
      }
    }
    catch (Exception e)
    {
      // The failure is kept and the method returns, but the finally block then throws, and a throw
      // from finally replaces the pending return. Every failure therefore closes the connection
      // and reaches the caller as a WrappedOAuthException carrying the original message.
      error = e;
      return;
    }
    finally
    {
      if (error != null)
      {
        closeConnection(context, query, connectionGuid);
        throw new WrappedOAuthException(StringUtils2.getMessage(error));
      }
    }
  }
  
  @Override
  public String getDescription()
  {
    // Builds the rsb:info XML describing this request, with the shared connectionParams and
    // outputXml fragments placed before and after the input list.
    StringBuffer buffer = new StringBuffer();
    buffer.append("<rsb:info                   desc='Searches Sales Orders in QuickBooks by ref number, transaction dates, and/or customer name. Not supported when using QuickBooks Online Edition.'>");
    buffer.append(connectionParams);
    buffer.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
    buffer.append("<input name='referencenumber'           desc='The Sales Orders reference number.' />");
    buffer.append("<input name='customername'        desc='Customer name Sales Orders are recorded under.'/>");
    buffer.append("<input name='customerid'          desc='Customer name Sales Orders are recorded under.'/>");
    buffer.append("<input name='startdate'           desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
    buffer.append("<input name='enddate'             desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
    buffer.append("<input name='starttxndate'        desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
    buffer.append("<input name='endtxndate'          desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
    buffer.append("<input name='startmodifieddate'   desc='Earliest modified datetime to search for.'/>");
    buffer.append("<input name='endmodifieddate'     desc='Latest modified datetime to search for.'/>");
    buffer.append("<input name='maxresults'          desc='Maximum number of results to be returned from this search.'/>");
    buffer.append("<input name='includelinkedtxns'   desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
    buffer.append("<input name='includelineitems'    desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
    buffer.append("<input name='pagesize'            desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
    buffer.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    buffer.append("<input name='includeretelements' desc='Elements to include in the response.' />");
    buffer.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
    buffer.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    buffer.append(outputXml);
    buffer.append("</rsb:info>");
    return buffer.toString();
  }
}
