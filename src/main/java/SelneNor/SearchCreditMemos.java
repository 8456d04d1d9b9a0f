/*
 * Runs a credit memo search and streams the matching records to the request context, with optional
 * paging across calls. A new query builds a QueryBuilder2 and stores it in openConnections under
 * connectionguid. It then applies session options and filters, searches, and emits rows. When more
 * results remain, the rows@next token carries a running row count. A later call with the same guid
 * and token resumes the stored builder through fetchNextPage. The builder is closed once
 * maxResults is reached, nothing remains, or any step throws.
 */
package SelneNor;

import java.util.Vector;

public class SearchCreditMemos extends AbstractAction implements Searchable
{
  private static String operationName = "searchcreditmemos";

  @Override
  public void execute(RequestContext3 ctxt) throws QbException3
  {
    // Any failure is held here so the finally block can close the connection and rethrow only its
    // message inside a WrappedOAuthException.
    Exception error = null;
    // Running count of emitted rows in a new query, used both for the maxResults cut-off and as
    // the rows@next value.
    int cnt = 0;
    String nextToken = ctxt.getParam("rows@next");
    String connGuid = ctxt.getParam("connectionguid");
    QueryBuilder2 queryBuilder = new QueryBuilder2();
    String includeRetElements = ctxt.getParam("includeretelements");
    // The comma-separated includeretelements list is split into retElArr, which is passed to every
    // readResponseRows call.
    Vector retElArr = new Vector();
    splitCsvInto(includeRetElements,retElArr);
    try
    {
      int maxResults = 0;
      int pageSize = 0;
      String sVersion = ctxt.getParam("qbxmlversion");
      String sMaxResults = ctxt.getParam("maxresults");
      String sPageSize = ctxt.getParam("pagesize");
      if (!StringUtils2.isEmpty(sPageSize))
      {
        try
        {
           pageSize = NumberParser.parse(sPageSize);
        }
        catch (Exception e)
        {
          // A non-integer pagesize raises a "500" error, which the outer catch turns into a closed
          // connection and a wrapped exception.
          throw ErrorFactory2.formatException("500","A non-integral value was specified for {0}, "+ "which must be an integer.", new Object[]{"PageSize"});
        }
      }
      // paging requires qbxml version 5.0 or higher
      if( parseVersion(sVersion) < 5.0 )
        pageSize=0;
      // use the pageSize only if necessary
      if( pageSize > 0 )
      {
        // maxResults is parsed only while paging is active; otherwise it stays 0, the row loop has
        // no limit, and the raw sMaxResults still goes to applyQueryFilters.
        if( !StringUtils2.isEmpty( sMaxResults ) )
          maxResults = NumberParser.parse(sMaxResults);
        // Paging is set up only when no limit is given or the limit exceeds one page. With
        // pagesize 50, maxresults 200 uses pages of 50, while maxresults 20 sets no page size.
        if( maxResults <= 0 || maxResults > pageSize )
        {
          queryBuilder.setPageSize(pageSize);
        }
      }
      // A token plus a guid found in openConnections continues a stored query. A token without an
      // open guid is an error, and so is an open guid without a token. Everything else starts a
      // new query.
      boolean newQuery = true;
      if( !StringUtils2.isEmpty(nextToken) && !StringUtils2.isEmpty(connGuid) && openConnections.containsKey(connGuid) )
      {
        newQuery = false;
      }
      else if( !StringUtils2.isEmpty(nextToken) )
      {
        throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
      }
      else if( !StringUtils2.isEmpty(connGuid) && openConnections.containsKey(connGuid) )
      {
        throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
      }
      if( newQuery )
      {
        // new queries
        openConnections.put(connGuid, queryBuilder);
        // session options
        applySessionOptions(ctxt, queryBuilder, connGuid);
        queryBuilder.setQueryType(5);
        String referenceNumber = ctxt.getParam("referencenumber");
        String customerName = ctxt.getParam("customername");
        String customerId = ctxt.getParam("customerid");
        String accountsReceivable = ctxt.getParam("accountsreceivable");
        String accountsReceivableId = ctxt.getParam("accountsreceivableid");
        // startdate and enddate are older aliases that starttxndate and endtxndate override when
        // present.
        String startDate = toQbDate( ctxt.getParam("startdate") );
        String endDate = toQbDate( ctxt.getParam("enddate") );
        if(!StringUtils2.isEmpty( ctxt.getParam("starttxndate")) )
          startDate = toQbDate( ctxt.getParam("starttxndate") );
        if(!StringUtils2.isEmpty( ctxt.getParam("endtxndate")) )
          endDate = toQbDate( ctxt.getParam("endtxndate") );
        // A single date fills both bounds only when neither bound is set, giving a one-day range.
        if(!StringUtils2.isEmpty( ctxt.getParam("date")) && StringUtils2.isEmpty(startDate) && StringUtils2.isEmpty(endDate) )
        {
          startDate = toQbDate( ctxt.getParam("date") );
          endDate = toQbDate( ctxt.getParam("date") );
        }
        String startModifiedDate = formatDateTime(ctxt, ctxt.getParam("startmodifieddate"));
        String endModifiedDate = formatDateTime(ctxt, ctxt.getParam("endmodifieddate"));
        if(!StringUtils2.isEmpty( includeRetElements) )
          queryBuilder.config("IncludeRetElements="+includeRetElements);
        // query filters
        applyQueryFilters(ctxt, queryBuilder, referenceNumber, customerName, customerId, accountsReceivable, accountsReceivableId,
                          startDate, endDate, startModifiedDate, endModifiedDate,sMaxResults);
        // apply any custom query builder properties
        logSearchRequest(ctxt, queryBuilder);
        // The page size must be on the builder before search runs; the same rule as earlier is
        // checked again after filters and logging.
        if( pageSize > 0 && (maxResults <=0 || maxResults > pageSize))
          queryBuilder.setPageSize(pageSize);
        // run the query
        queryBuilder.search();
        // return the output items to the output stream.
        for( int i = 0; i < queryBuilder.getResultCount(); i++ )
        {
          // Stops once maxResults rows have been emitted, leaving the rest of the result set
          // unread.
          if( maxResults > 0 && cnt >= maxResults )
            break;
          CreditMemoResponse creditMemoRec = new CreditMemoResponse();
          creditMemoRec.config("EnforceMaxLength=False");
          creditMemoRec.setResponseAggregate(queryBuilder.getResult(i));
          // clear the current response output buffer
          ctxt.setResponse(null);
          // For transaction output every record is emitted; lineitem and linkedtxn output skip
          // records that have no such children.
          if( ctxt.getParam("outputitem").equals("lineitem") && creditMemoRec.getLineCount() > 0 ||
              ctxt.getParam("outputitem").equals("linkedtxn") && creditMemoRec.getLinkedTxnCount() > 0 ||
              ctxt.getParam("outputitem").equals("transaction") )
          {
            // cnt is incremented before the comparison. The last row, either the one reaching
            // maxResults or the one after which nothing remains, is passed an empty string. Other
            // rows get the running count; with maxResults 3 the arguments are "1", "2" and "".
            if( (maxResults == ++cnt) || (queryBuilder.getRemaining() == 0) )
              readResponseRows(ctxt, creditMemoRec, "", retElArr);
            else
              readResponseRows(ctxt, creditMemoRec, cnt+"", retElArr);
          }
          else if( queryBuilder.getRemaining() > 0 )
          {
            // A skipped record still publishes rows@next and flushes, so the caller receives a
            // continuation token while results remain.
            ctxt.setParam("rows@next", cnt+"");
            ctxt.flush();
          }
        }
        // The builder stays in openConnections for a later page unless the limit was reached or
        // the server reports no remaining results.
        if( (maxResults == cnt && maxResults!=0) || (queryBuilder.getRemaining() == 0) )
        {
          // closing temporary connection
          closeConnection(ctxt, queryBuilder, connGuid);
        }
      }
      else
      {
        // continuing a previous query
        // get the previous queryBuilder object using the connGuid
        queryBuilder = (QueryBuilder2)openConnections.get(connGuid);
        // Continuation fetches another page only if paging is requested again and results remain;
        // otherwise the stored builder is closed.
        if( pageSize > 0 && (queryBuilder.getRemaining() > 0) )
        {
          if(maxResults > 0 && cnt >= maxResults)
          {
            // closing temporary connection
            closeConnection(ctxt, queryBuilder, connGuid);
          }
          else
          {
            // get the next page of the searched output items
            int start = Integer.parseInt(ctxt.getParam("rows@next"));
            // Counting resumes from the token, so maxResults applies across pages: with token 50
            // and maxresults 60, at most 10 more rows are emitted.
            int rowcount=start;
            // resume the query
            queryBuilder.fetchNextPage();
            // add new output items
            for( int i = 0; i < queryBuilder.getResultCount(); i++ )
            {
              if( maxResults > 0 && rowcount >= maxResults )
                break;
              CreditMemoResponse creditMemoRec = new CreditMemoResponse();
              creditMemoRec.config("EnforceMaxLength=False");
              creditMemoRec.setResponseAggregate(queryBuilder.getResult(i));
              // clear the current response output buffer
              ctxt.setResponse(null);
              if( ctxt.getParam("outputitem").equals("lineitem") && creditMemoRec.getLineCount() > 0 ||
                  ctxt.getParam("outputitem").equals("linkedtxn") && creditMemoRec.getLinkedTxnCount() > 0 ||
                    ctxt.getParam("outputitem").equals("transaction") )
              {
                if( (maxResults == ++rowcount) || (queryBuilder.getRemaining() == 0) )
                  readResponseRows(ctxt, creditMemoRec, "", retElArr);
                else
                  readResponseRows(ctxt, creditMemoRec, rowcount+"", retElArr);
              }
              else if( queryBuilder.getRemaining() > 0 )
              {
                ctxt.setParam("rows@next", rowcount+"");
                ctxt.flush();
              }
            }
            // Uses the same close rule as the first page, comparing against the cross-page
            // rowcount.
            if( (maxResults == rowcount && maxResults!=0) || (queryBuilder.getRemaining() == 0) )
            {
              // closing temporary connection
              closeConnection(ctxt, queryBuilder, connGuid);
            }
          }
        }
        else
        {
          // closing temporary connection
          closeConnection(ctxt, queryBuilder, connGuid);
        }
      }
    }
    catch (Exception e)
    {
      error = e;
    }
    finally
    {
      if( error != null )
      {
        // On failure the builder is closed and its guid released, so a broken query cannot be
        // resumed.
        closeConnection(ctxt, queryBuilder, connGuid);
        throw new WrappedOAuthException(StringUtils2.messageOf(error));
      }
    }
  }

  @Override
  public String getDescription()
  {
    // Builds the XML metadata for this action from the inherited connectionParams and
    // OUTPUT_FIELDS around the search-specific inputs.
    StringBuffer strbuf = new StringBuffer();
    strbuf.append("<rsb:info                        desc='Searches Credit Memos in QuickBooks by ref number, transaction dates, and/or customer name.'>");
    strbuf.append(connectionParams);
    strbuf.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
    strbuf.append("<input name='referencenumber'          desc='The Credit Memo reference number.' />");
    strbuf.append("<input name='customername'       desc='Customer name Credit Memo(s) are recorded under.'/>");
    strbuf.append("<input name='customerid'         desc='Customer id Credit Memo(s) are recorded under.'/>");
    strbuf.append("<input name='accountsreceivable'         desc='A reference to the name of the Accounts Receivable account where the money received from this transaction will go.' /> ");
    strbuf.append("<input name='accountsreceivableid'       desc='A reference to the name of the Accounts Receivable account where the money received from this transaction will go.' /> ");
    strbuf.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
    strbuf.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
    strbuf.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
    strbuf.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
    strbuf.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
    strbuf.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
    strbuf.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
    strbuf.append("<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
    strbuf.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
    strbuf.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
    strbuf.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    strbuf.append("<input name='includeretelements' desc='Elements to include in the response.' />");
    strbuf.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
    strbuf.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    strbuf.append(OUTPUT_FIELDS);
    strbuf.append("</rsb:info>");
    return strbuf.toString();
  }
}
