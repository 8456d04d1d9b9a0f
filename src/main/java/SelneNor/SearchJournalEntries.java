/*
 * Describes and runs a journal entry search, optionally paged. execute builds a QueryBuilder2 from
 * the inputs, runs it and emits each matching transaction through handleOutputRows. It keeps the
 * query in openConnections under the connectionguid so a later call can fetch the next page. Each
 * emitted row carries the running count as its token, or an empty token on the last row, and the
 * connection is closed once the cap is hit, no results remain, or anything fails.
 */
package SelneNor;

import java.util.Vector;

public class SearchJournalEntries extends JournalEntryRequest implements Searchable
{
   private static String searchName = "searchjournalentries";

   @Override
   public String getDescription()
   {
      // Builds the descriptor text: the info header, the shared connection parameters, one input
      // element per accepted input, then the output spec.
      StringBuffer desc = new StringBuffer();
      desc.append("<rsb:info                        desc='Searches Journal Entries in QuickBooks by ref number, transaction dates, and/or entity name.'>");
      desc.append(connectionParams);
      desc.append("<input name='referencenumbermatchtype' " +
         "desc='Type of match to perform on reference number.' " +
         "values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
      desc.append("<input name='referencenumber'          desc='The Journal Entry reference number.' />");
      desc.append("<input name='lineentityname'     desc='Entity name Journal Entry(s) are recorded under.'/>");
      desc.append("<input name='lineentityid'       desc='Entity name Journal Entry(s) are recorded under.'/>");
      desc.append("<input name='lineaccount'        desc='Account name of a credit or debit line.'/>");
      desc.append("<input name='lineaccountid'      desc='Account id of a credit or debit line.'/>");
      desc.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
      desc.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
      desc.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
      desc.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
      desc.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
      desc.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
      desc.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
      desc.append("<input name='includelineitems'    desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
      desc.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
      desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
      desc.append("<input name='includeretelements' desc='Elements to include in the response.' />");
      desc.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
      desc.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
      desc.append(OUTPUT_SPEC);
      desc.append("");

      return desc.toString();
   }



   @Override
   public void execute(RequestContext3 ctx) throws QbException3 {
      int total = 0;
      String inNext = ctx.getInput("");
      String connGuid = ctx.getInput("connectionguid");
      QueryBuilder2 query = new QueryBuilder2();

      // Determine the element types
      String retELems = ctx.getInput("includeretelements");
      Vector v = new Vector();
      // v receives the comma-separated includeretelements names and is passed to every
      // handleOutputRows call.
      splitCsvInto(retELems, v);

      try {
         // Check if page size requested.
         int pageSize = 0;
         int maxResults = 0;
         String q = ctx.getInput("");
         String maxresults = ctx.getInput("maxresults");
         String ps = ctx.getInput("pagesize");
         if(!StringUtils2.isEmpty(ps))
         {
            try
            {
               pageSize = NumberParser.parse(ps);
            }
            catch(Exception e)
            {
               // A parse failure is reported as a 500 error naming PageSize; the outer catch then
               // closes the connection and rewraps only its message.
               throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"});
            }
         }

         // Paging requires qbXML version 5.0 or higher.
         if (parseVersion(q) < 5)
         {
            // A version below 5 turns paging off whatever pagesize says.
            pageSize = 0;
         }

         // if page size is given and larger than 0, we want to respect that
         if (pageSize > 0)
         {
            // set the page size
            if (StringUtils2.isEmpty(maxresults))
            {
               maxResults = 0;
            }
            else
            {
               // maxResults is parsed only here, so when paging is off it stays 0 and the loops
               // below apply no count cap; the maxresults text still reaches applyQueryFilters.
               maxResults = NumberParser.parse(maxresults);
            }

            // Paging is set only when the cap is absent or exceeds one page: pagesize 50 with
            // maxresults 20 leaves the query unpaged, while maxresults 120 pages by 50.
            if (maxResults <= 0 || maxResults > pageSize)
               query.setPageSize(pageSize);
         }

         boolean newCursor = true;
         // A new search starts unless a token, a connectionguid and an open connection under it
         // are all present; the two checks inside reject the mixed cases.
         if (StringUtils2.isEmpty(inNext) || StringUtils2.isEmpty(connGuid) || !openConnections.containsKey(connGuid))
         {
            if (!StringUtils2.isEmpty(inNext))
            {
               // A token with no open connection behind it has nothing to resume.
               throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[]{});
            }

            if (!StringUtils2.isEmpty(connGuid) && openConnections.containsKey(connGuid))
            {
               // An open connection under this guid but no token has no position to resume from,
               // so it is refused rather than replaced.
               throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[]{});
            }
         }
         else
         {
            newCursor = false;
         }

         if (newCursor)
         {
            // The query is registered under the guid before filters are applied or the search
            // runs, so later pages find it in openConnections.
            openConnections.put(connGuid, query);

            applySessionOptions(ctx, query, connGuid);

            query.setQueryType(17);

            // Read the search criteria
            String refNum = ctx.getInput("referencenumber");
            String entityName = ctx.getInput("lineentityname");
            String entityID = ctx.getInput("lineentityid");
            String creditLine = ctx.getInput("lineaccount");
            String creditLineID = ctx.getInput("lineaccountid");
            // The legacy startdate and enddate act as defaults; starttxndate and endtxndate
            // replace them when non-empty, so giving both startdate and starttxndate searches from
            // starttxndate.
            String sDate = toQbDate(ctx.getInput("startdate"));
            String eDate = toQbDate(ctx.getInput("enddate"));

            String startDate = ctx.getInput("starttxndate");
            if (!StringUtils2.isEmpty(startDate))
               sDate = toQbDate(ctx.getInput("starttxndate"));
            String endDate = ctx.getInput("endtxndate");
            if (!StringUtils2.isEmpty(endDate))
               eDate = toQbDate(ctx.getInput("endtxndate"));

            // check if we have a single date instead
            String txnDate = ctx.getInput("date");
            // date fills both ends of the range only when neither end was set, which searches that
            // single day.
            if (!StringUtils2.isEmpty(txnDate) && StringUtils2.isEmpty(sDate) && StringUtils2.isEmpty(eDate))
            {
               sDate = toQbDate(ctx.getInput("date"));
               eDate = toQbDate(ctx.getInput("date"));
            }

            // startDate and endDate are reused here for the modified range, replacing the
            // transaction date text read above.
            startDate = formatDateTime(ctx, ctx.getInput("startmodifieddate"));
            endDate = formatDateTime(ctx, ctx.getInput("endmodifieddate"));

            if (!StringUtils2.isEmpty(retELems))
            {
               query.config("IncludeRetElements=" + retELems);
            }

            applyQueryFilters(ctx, query, refNum, entityName, entityID, creditLine, creditLineID, sDate, eDate, startDate, endDate, maxresults);
            query.setUseMaxReturned(false);

            logSearchRequest(ctx, query);

            // The page size is applied again after applyQueryFilters, under the same rule as
            // above.
            if (pageSize > 0)
               if (maxResults <= 0 || maxResults > pageSize)
                  query.setPageSize(pageSize);

            query.search();

            // Walk through the results
            for (int i = 0; i < query.getResultCount() && (maxResults <= 0 || total < maxResults); i++)
            {
               // Each result is loaded into its own TransactionWrapper with length enforcement
               // off; the enclosing loop also stops once total reaches a positive maxResults.
               TransactionWrapper dec = new TransactionWrapper();
               dec.config("EnforceMaxLength=False");
               dec.load(query.getResult(i));
               ctx.setCurrentItem(null);
               // A transaction is emitted when outputitem is transaction, or when it is lineitem
               // and the transaction has at least one line item.
               if ((ctx.getInput("outputitem").equals("lineitem") && dec.getLineItemCount() > 0) ||
                  ctx.getInput("outputitem").equals("transaction"))
               {
                  total++;

                  // The last emitted row, by cap or by no remaining results, gets an empty token
                  // and the others carry the count; with maxresults 120 and pages of 50, rows
                  // carry 1 to 119 across three calls and row 120 an empty token.
                  if (maxResults == total || query.getRemaining() == 0)
                     handleOutputRows(ctx, dec, "", v);
                  else
                     handleOutputRows(ctx, dec, "" + total, v);
               }
               else if (query.getRemaining() > 0)
               {
                  // A skipped transaction still pushes an output carrying the current count while
                  // results remain.
                  ctx.setAttribute("", "" + total);
                  ctx.pushOutput();
               }
            }

            // If this was the last result, release the connection.
            if ((maxResults == total && maxResults != 0) || query.getRemaining() == 0)
               closeConnection(ctx, query, connGuid);

         }
         else
         {
            // Resuming reuses the stored query; pagesize and maxresults must be sent again, as
            // they are re-read from this call's inputs.
            query = (QueryBuilder2) openConnections.get(connGuid);

            // Check if we have a Pageing Request
            if (pageSize > 0 && query.getRemaining() > 0)
            {
               if (maxResults > 0 && total >= maxResults)
               {
                  closeConnection(ctx, query, connGuid);
               }
               else
               {
                  // total is restored from the count the caller sends back, so numbering and the
                  // cap resume where the last page stopped; a non-numeric value throws into the
                  // catch below.
                  total = Integer.parseInt(ctx.getInput(""));
                  query.fetchNextPage();
                  for (int i = 0; i < query.getResultCount() && (maxResults <= 0 || total < maxResults); i++)
                  {
                     TransactionWrapper dec = new TransactionWrapper();
                     dec.config("EnforceMaxLength=False");
                     dec.load(query.getResult(i));
                     ctx.setCurrentItem(null);
                     if ((ctx.getInput("outputitem").equals("lineitem") && dec.getLineItemCount() > 0) ||
                        ctx.getInput("outputitem").equals("transaction"))
                     {
                        total++;

                        if (maxResults == total || query.getRemaining() == 0)
                           handleOutputRows(ctx, dec, "", v);
                        else
                           handleOutputRows(ctx, dec, "" + total, v);
                     }
                     else if (query.getRemaining() > 0)
                     {
                        ctx.setAttribute("", "" + total);
                        ctx.pushOutput();
                     }
                  }

                  // Same closing rule as the first page: a reached cap or no remaining results
                  // ends the cursor.
                  if ((maxResults == total && maxResults != 0) || (query.getRemaining() == 0))
                     closeConnection(ctx, query, connGuid);
               }
            }
            else
            {
               // A resume with paging off or nothing remaining closes the stored query without
               // output.
               closeConnection(ctx, query, connGuid);
            }
         }
      }
      catch (Exception e)
      {
         // Any failure closes the connection under connGuid and rethrows only the message, wrapped
         // in WrappedOAuthException.
         closeConnection(ctx, query, connGuid);
         throw new WrappedOAuthException(StringUtils2.getMessage(e));
      }
   }
}
