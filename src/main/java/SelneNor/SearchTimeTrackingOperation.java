/*
 * Searches time tracking transactions, optionally in pages that span several requests. The first
 * request builds a query, stores it in openConnections under the connection guid, runs it and
 * writes one output row per record; later requests send the same guid and the rows@next token to
 * read the next page from that stored query. The stored query is closed once the row limit is hit,
 * no records remain, a follow-up has no paging, or any error occurs. getDescription lists the
 * inputs this flow reads.
 */
package SelneNor;

import java.util.Vector;

public class SearchTimeTrackingOperation   extends QuickBooksTimeTrackingSpec  implements Searchable {
   private static String OPERATION_NAME = "searchtimetrackings";

   @Override
   public void execute(RequestContext3 request) throws QbException3 {
      // Rows written by a new query; continuation requests count with row instead.
      int count = 0;
      String nextToken = request.getInput("rows@next");
      String connectionGuid = request.getInput("connectionguid");
      Exception error = null;
      QueryBuilder2 query = new QueryBuilder2();
      String includeElements = request.getInput("includeretelements");
      Vector elements = new Vector();
      splitCsvInto(includeElements, elements);

      try {
         int maxResults = 0;
         int pageSize = 0;
         String version = request.getInput("qbxmlversion");
         String maxResultsText = request.getInput("maxresults");
         String pageSizeText = request.getInput("pagesize");

         // A page size that does not parse is reported as code 500 naming PageSize.
         if (!StringUtils2.isEmpty(pageSizeText)) {
            try {
               pageSize = NumberParser.parse(pageSizeText);
            } catch (Exception parseError) {
               throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"});
            }
         }

         // Paging needs QBXML 5.0 or later.
         if (parseVersion(version) < 5.0D) {
            pageSize = 0;
         }

         // maxresults is read only when paging is on; otherwise maxResults stays 0, the loops
         // below take every result, and the text only reaches applyQueryFilters. The page size is
         // set only when it is below the limit: pagesize 50 with maxresults 200 sets it, with
         // maxresults 20 it does not.
         if (pageSize > 0) {
            if (!StringUtils2.isEmpty(maxResultsText)) {
               maxResults = NumberParser.parse(maxResultsText);
            }

            if (maxResults <= 0 || maxResults > pageSize) {
               query.setPageSize(pageSize);
            }
         }

         // A known connection together with a row token continues an earlier query.
         Boolean newQuery = true;
         if (!StringUtils2.isEmpty(nextToken) && !StringUtils2.isEmpty(connectionGuid) && openConnections.containsKey(connectionGuid)) {
            newQuery = false;
         } else {
            // A token without a stored connection, or a stored guid without a token, is rejected
            // with code 500 rather than starting a new search.
            if (!StringUtils2.isEmpty(nextToken)) {
               throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
            }

            if (!StringUtils2.isEmpty(connectionGuid) && openConnections.containsKey(connectionGuid)) {
               throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
            }
         }

         if (newQuery) {
            // Registered before the search runs, so the guid is already in openConnections if a
            // later step fails.
            openConnections.put(connectionGuid, query);
            this.applySessionOptions(request, query, connectionGuid);
            new QbRecordWrapper();
            query.setQueryType(15);
            String employee = request.getInput("employee");
            String employeeId = request.getInput("employeeid");
            // startdate and enddate are the base values; starttxndate and endtxndate replace them
            // when given, and date fills both only when neither end is set, so date alone sets
            // start and end to that day.
            String startDate = this.toQbDate(request.getInput("startdate"));
            String endDate = this.toQbDate(request.getInput("enddate"));
            if (!StringUtils2.isEmpty(request.getInput("starttxndate"))) {
               startDate = this.toQbDate(request.getInput("starttxndate"));
            }

            if (!StringUtils2.isEmpty(request.getInput("endtxndate"))) {
               endDate = this.toQbDate(request.getInput("endtxndate"));
            }

            if (!StringUtils2.isEmpty(request.getInput("date")) && StringUtils2.isEmpty(startDate) && StringUtils2.isEmpty(endDate)) {
               startDate = this.toQbDate(request.getInput("date"));
               endDate = this.toQbDate(request.getInput("date"));
            }

            String startModified = this.formatDateTime(request, request.getInput("startmodifieddate"));
            String endModified = this.formatDateTime(request, request.getInput("endmodifieddate"));
            if (!StringUtils2.isEmpty(includeElements)) {
               query.config("IncludeRetElements=" + includeElements);
            }

            this.applyQueryFilters(request, query, null, employee, employeeId, "", "", startDate, endDate, startModified, endModified, maxResultsText);
            this.logSearchRequest(request, query);
            // Applies the page size again after the filters, under the same rule as above.
            if (pageSize > 0 && (maxResults <= 0 || maxResults > pageSize)) {
               query.setPageSize(pageSize);
            }

            query.search();

            // Each row written while records remain and the limit is not yet reached carries its
            // running count as rows@next, so the last such row of a page gives the resume point;
            // the row that reaches maxResults gets no token.
            for(int i = 0; i < query.getResultCount() && (maxResults <= 0 || count < maxResults); ++i) {
               QbRecordWrapper record = new QbRecordWrapper();
               record.config("EnforceMaxLength=False");
               record.load(query.getResult(i));
               request.resetOutput(null);
               ++count;
               if (maxResults != count && query.getRemaining() != 0) {
                  request.setOutput("rows@next", "" + count);
               }

               this.mapResponseFields(request, record, elements);
            }

            // Closes on reaching a non-zero limit or when nothing remains; otherwise the query
            // stays stored for the next page.
            if (maxResults == count && maxResults != 0 || query.getRemaining() == 0) {
               this.closeConnection(request, query, connectionGuid);
            }
         } else {
            // A follow-up must send pagesize again; without it, or with nothing remaining, the
            // stored query is just closed and no rows are written.
            query = (QueryBuilder2)openConnections.get(connectionGuid);
            if (pageSize > 0 && query.getRemaining() > 0) {
               if (maxResults > 0 && count >= maxResults) {
                  this.closeConnection(request, query, connectionGuid);
               } else {
                  // The token is the number of rows already returned, so numbering resumes from
                  // it: with maxresults 120 and 50-record pages, tokens 50 and then 100 lead to a
                  // third request that stops after 20 rows at 120 and closes the connection.
                  int row = Integer.parseInt(request.getInput("rows@next"));
                  query.fetchNextPage();

                  for(int i = 0; i < query.getResultCount() && (maxResults <= 0 || row < maxResults); ++i) {
                     QbRecordWrapper record = new QbRecordWrapper();
                     record.config("EnforceMaxLength=False");
                     record.load(query.getResult(i));
                     request.resetOutput(null);
                     ++row;
                     if (maxResults != row && query.getRemaining() != 0) {
                        request.setOutput("rows@next", "" + row);
                     }

                     this.mapResponseFields(request, record, elements);
                  }

                  if (maxResults == row && maxResults != 0 || query.getRemaining() == 0) {
                     this.closeConnection(request, query, connectionGuid);
                  }
               }
            } else {
               this.closeConnection(request, query, connectionGuid);
            }
         }
      } catch (Exception e) {
         // Any failure, including a token that parseInt rejects, closes the stored connection and
         // is rethrown wrapped with only its message.
         error = e;
      } finally {
         if (error != null) {
            this.closeConnection(request, query, connectionGuid);
            throw new WrappedOAuthException(StringUtils2.messageOf(error));
         }

      }

   }

   @Override
   public String getDescription() {
      // Assembles the markup from the inherited connectionParams, this search's inputs and the
      // inherited outputSpec, in that order.
      StringBuffer buffer = new StringBuffer();
      buffer.append("<rsb:info                   desc='Searches TimeTracking in QuickBooks by name.'>");
      buffer.append(this.connectionParams);
      buffer.append("<input name='maxresults'          desc='The maximum number of results returned by this search.' />");
      buffer.append("<input name='employee'            desc='The employee name the transaction is recorded under.'/>");
      buffer.append("<input name='employeeid'          desc='The employee id the transaction is recorded under.'/>");
      buffer.append("<input name='startdate'           desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
      buffer.append("<input name='enddate'             desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
      buffer.append("<input name='starttxndate'        desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
      buffer.append("<input name='endtxndate'          desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
      buffer.append("<input name='startmodifieddate'   desc='Earliest modified datetime to search for.'/>");
      buffer.append("<input name='endmodifieddate'     desc='Latest modified datetime to search for.'/>");
      buffer.append("<input name='pagesize'            desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
      buffer.append("<input name='includeretelements' desc='Elements to include in the response.' />");
      buffer.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
      buffer.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
      buffer.append(this.outputSpec);
      buffer.append("</rsb:info>");
      return buffer.toString();
   }
}
