/*
 * Runs a deposit search and writes each deposit as output rows, optionally spreading the results
 * over several calls. A first call builds a QueryBuilder2 from the filter inputs, stores it in
 * openConnections under the connectionguid, and returns the first page; each row carries a
 * rows@next token holding the running row count. A later call that passes that token and the same
 * guid resumes the stored query with fetchNextPage. The stored query is closed once maxresults
 * rows have gone out, nothing remains, or a step fails.
 */
package SelneNor;

import java.util.Vector;

public class DepositSearch extends DepositRequestHandler implements Searchable {

  @Override
  public void execute(RequestContext3 ctx) throws QbException3 {
    // Running number of rows written on a first call; its value becomes each row's rows@next
    // token.
    int count = 0;
    String nextMarker = ctx.getValue("rows@next");
    String connId = ctx.getValue("connectionguid");
    Exception error = null;
    int pageSize;
    int maxResults;
    Boolean firstRequest;

    QueryBuilder2 query = new QueryBuilder2();

    String includeRetElements = ctx.getValue("includeretelements");
    Vector includeCols = new Vector();
    // includeCols is filled from the comma-separated includeretelements input and passed to
    // writeOutputRows for every row.
    splitCsvInto(includeRetElements, includeCols);

    try {
      // Zero means no paging for pageSize and no row cap for maxResults.
      maxResults = pageSize = 0;

      String qbxmlVersion = ctx.getValue("qbxmlversion");
      String maxResultsStr = ctx.getValue("maxresults");
      String pageSizeStr = ctx.getValue("pagesize");
      if(!StringUtils2.isEmpty(pageSizeStr)) {
        try {
          // The value is parsed as a double and truncated, so "2.7" gives a page size of 2; text
          // that does not parse fails with the integer error.
          pageSize = (int)NumberParser.parseDouble(pageSizeStr);
        } catch(Exception ex) {
          throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.",
              new Object[] { "PageSize" });
        }
      }

      // Paging is turned off for qbxmlversion values below 5.0, whatever pagesize says.
      if(parseVersion(qbxmlVersion) < 5.0) pageSize = 0;

      if(pageSize > 0) {
        if(!StringUtils2.isEmpty(maxResultsStr)) {
          // maxresults is parsed here only when paging is on; otherwise maxResults stays 0 and the
          // row loops below put no cap on rows, though maxresults is still passed to
          // applyQueryFilters.
          maxResults = (int)NumberParser.parseDouble(maxResultsStr);
        }
        // A page size only matters when the cap is absent or larger than one page: with pagesize
        // 50, maxresults 20 runs as a single query, while maxresults 120 is fetched in pages of
        // 50.
        if(maxResults <= 0 || maxResults > pageSize) {
          query.setPageSize(pageSize);
        }
      }

      firstRequest = true;
      // A rows@next token with a guid that is still open resumes the stored query; a token without
      // an open guid, or an open guid without a token, is an error; anything else starts a new
      // search.
      if (!StringUtils2.isEmpty(nextMarker) && !StringUtils2.isEmpty(connId) && openConnections.containsKey(connId))
        firstRequest = false;
      else if (!StringUtils2.isEmpty(nextMarker))
        throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
      else if (!StringUtils2.isEmpty(connId) && openConnections.containsKey(connId))
        throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);

      if (firstRequest) {
        // The new query is stored before filters are applied so that a later call with this guid
        // can find and resume it.
        openConnections.put(connId, query);
        applySessionOptions(ctx, query, connId);
        query.setQueryType(20);

        String referenceNumber = ctx.getValue("refnumber");
        String entity = ctx.getValue("entity");
        String entityId = ctx.getValue("entityid");
        String txnAccountName = ctx.getValue("deposittoaccount");
        String txnAccountID = ctx.getValue("deposittoaccountid");
        String startTxnDate = toQbDate(ctx.getValue("startdate"));
        String endTxnDate = toQbDate(ctx.getValue("enddate"));

        // starttxndate and endtxndate override the startdate and enddate aliases, and date sets
        // both bounds only when neither bound was given.
        if(!StringUtils2.isEmpty(ctx.getValue("starttxndate"))) {
          startTxnDate = toQbDate(ctx.getValue("starttxndate"));
        }
        if(!StringUtils2.isEmpty(ctx.getValue("endtxndate"))) {
          endTxnDate = toQbDate(ctx.getValue("endtxndate"));
        }
        if(!StringUtils2.isEmpty(ctx.getValue("date")) && StringUtils2.isEmpty(startTxnDate) && StringUtils2.isEmpty(endTxnDate)) {
          startTxnDate = toQbDate(ctx.getValue("date"));
          endTxnDate = toQbDate(ctx.getValue("date"));
        }

        String startModifiedDate = formatDateTime(ctx, ctx.getValue("startmodifieddate"));
        String endModifiedDate = formatDateTime(ctx, ctx.getValue("endmodifieddate"));

        if (!StringUtils2.isEmpty(includeRetElements))
          query.config("IncludeRetElements=" + includeRetElements);

        applyQueryFilters(
          ctx,
          query,
          referenceNumber,
          entity,
          entityId,
          txnAccountName,
          txnAccountID,
          startTxnDate,
          endTxnDate,
          startModifiedDate,
          endModifiedDate,
          maxResultsStr);
        query.setUseMaxReturned(false);
        logSearchRequest(ctx, query);
        // Page size is applied again after the filters, under the same condition as above.
        if(pageSize > 0 && (maxResults <= 0 || maxResults > pageSize)) query.setPageSize(pageSize);

        query.search();
        for (int c = 0; (c < query.getResultCount()) && (maxResults <= 0 || count < maxResults); ++c) {
          DepositRecord record = new DepositRecord();
          record.config("EnforceMaxLength=False");
          record.setData(query.getResult(c));
          ctx.resetOutput(null);

          // The running count goes out as the row's token, except on the row that reaches
          // maxresults or when nothing remains, which get an empty token. With pagesize 2 and
          // maxresults 5, a first page of two rows with more remaining writes tokens "1" and "2".
          if((maxResults != ++count) && query.getRemaining() != 0)
            writeOutputRows(ctx, record, count + "", includeCols);
          else
            writeOutputRows(ctx, record, "", includeCols);
        }

        // Otherwise the query stays open in openConnections for the next call.
        if((maxResults == count && maxResults != 0) || query.getRemaining() == 0)
          closeConnection(ctx, query, connId);
      } else {
        // On a continuation the stored query replaces the one built above, and the filter inputs
        // are not read again.
        query = (QueryBuilder2)openConnections.get(connId);

        // pagesize must be given again on each continuation; without it, or with nothing left to
        // fetch, the stored query is closed and no rows are written.
        if(pageSize <= 0 || query.getRemaining() <= 0) {
          closeConnection(ctx, query, connId);
          return;
        }
        else { // get next set of results
          if(maxResults > 0 && count >= maxResults) {
            closeConnection(ctx, query, connId);
            return;
          }

          // The token is the count of rows already returned; a non-integer token throws here and
          // is handled by the catch below.
          int rows = Integer.parseInt(ctx.getValue("rows@next"));

          query.fetchNextPage();
          for (int c = 0; (c < query.getResultCount()) && (maxResults <= 0 || rows < maxResults); ++c) {
            DepositRecord record = new DepositRecord();
            record.config("EnforceMaxLength=False");
            record.setData(query.getResult(c));
            ctx.resetOutput(null);

            // Counting resumes from the token: with maxresults 5, a call with rows@next "4" writes
            // one row where ++rows equals 5, gives it an empty token, and then closes the query.
            if((maxResults != ++rows) && query.getRemaining() != 0)
              writeOutputRows(ctx, record, rows + "", includeCols);
            else
              writeOutputRows(ctx, record, "", includeCols);
          }

          if((maxResults == rows && maxResults != 0) || query.getRemaining() == 0)
            closeConnection(ctx, query, connId);
        }
      }
    } catch (Exception ex) {
      // The exception is kept rather than thrown so the finally block can close the stored query
      // first; only its message is carried into the wrapped exception.
      error = ex;
    }
    finally {
      if (error != null) {
        closeConnection(ctx, query, connId);
        throw new WrappedOAuthException(StringUtils2.messageOf(error));
      }
    }
  }

  @Override
  public String getDescription() {
    // Builds the rsb:info markup describing this search's inputs and outputs, combining the shared
    // connectionParams and OUTPUT_FIELDS with line item outputs whose names end in #.
    StringBuffer schema = new StringBuffer();
    schema.append("<rsb:info                        desc='Searches Deposits in QuickBooks by ref number, transaction dates, and/or customer name. Not supported when using QuickBooks Online Edition.'>");
    schema.append(connectionParams);
    schema.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
    schema.append("<input name='referencenumber'    desc='The Deposits reference number.' />");
    schema.append("<input name='entity'             desc='An entity associated with the deposit.'/>");
    schema.append("<input name='entityid'           desc='An entity associated with the deposit.'/>");
    schema.append("<input name='deposittoaccount'            desc='Account to deposit funds to.' /> ");
    schema.append("<input name='deposittoaccountid'          desc='Account to deposit funds to.' /> ");
    schema.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
    schema.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
    schema.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
    schema.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
    schema.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
    schema.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
    schema.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
    schema.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
    schema.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
    schema.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
    schema.append("<input name='includeretelements' desc='Elements to include in the response.' />");
    schema.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
    schema.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    schema.append(OUTPUT_FIELDS);
    schema.append("<output name=itemcount                     desc='The count of line items.'/>");
    schema.append("<output name=itemaccount#                  desc='A reference to the account funds are being deposited to.'/>");
    schema.append("<output name=itemaccountid#                desc='A reference to the account funds are being deposited to.'/>");
    schema.append("<output name=itemamount#                   desc='The total amount of this deposit line item. This should be a positive number.'/>");
    schema.append("<output name=itemchecknumber#              desc='The check number for this deposit line item.'/>");
    schema.append("<output name=itemclass#                    desc='Specifies the class of the deposit line item.'/>");
    schema.append("<output name=itemclassid#                  desc='Specifies the class of the deposit line item.'/>");
    schema.append("<output name=itementityname#               desc='An entity name for this deposit line item.'/>");
    schema.append("<output name=itementityid#                 desc='An entity name for this deposit line item.'/>");
    schema.append("<output name=itemmemo#                     desc='A memo for this deposit line.'/>");
    schema.append("<output name=itempaymentid#                desc='The PaymentTxnId for this deposit line item.'/>");
    schema.append("<output name=itempaymentlineid#            desc='The PaymentTxnLineId for this deposit line item.'/>");
    schema.append("<output name=itempaymentmethod#            desc='The payment method (funding source) for this deposit line item. For example: \"cash\", \"check\", or \"Master Card\".'/>");
    schema.append("<output name=itempaymentmethodid#          desc='The payment method (funding source) for this deposit line item.'/>");
    schema.append("<output name=itemlineid#                   desc='The line id of the item. This lineId can be used to update this item.'/>");
    schema.append("<output name=itemrefid#                    desc='Identification number of the transaction associated with this deposit line.'/>");
    schema.append("<output name=itemtxntype#                  desc='Type of a linked transaction.'/>");
    schema.append("</rsb:info>");
    return schema.toString();
  }
}
