/*
 * Answers a search request in one of two ways: when namematchtype is EXACT it fetches one record
 * by name and writes it out, and otherwise it runs a list query and writes each result in turn.
 * The list query takes a modified-date range and a result cap through applySearchFilters. Both
 * paths filter their output with the parsed includeretelements list. getDescription publishes the
 * inputs the request accepts.
 */
package SelneNor;

import java.util.Vector;

public class AccountSearch extends PriceLevel implements Searchable {
   @Override
   public void execute(RequestContext3 context) throws QbException3 {
      QueryBuilder2 query = new QueryBuilder2();
      String matchType = context.getInput("namematchtype");
      QbxmlMessageWriterO writer = new QbxmlMessageWriterO();
      String includeElements = context.getInput("includeretelements");
      Vector elements = new Vector();
      // The comma-separated includeretelements value is split once so both paths can filter output
      // with it; the list path also passes the raw string to the query config.
      this.splitCsvInto(includeElements, elements);
      if(matchType != null && matchType.equals("EXACT")) {
         String name = context.getInput("name");
         // A missing name is rejected before the try block, so this error reaches the caller as is
         // instead of being wrapped.
         if(StringUtils2.isNullOrEmpty(name)) {
            throw ErrorFactory2.formatException("500", "Please enter the {0} fullname to search for in QuickBooks.", new Object[]{"PriceLevel"});
         } else {
            try {
               // Connection options are applied and the request logged before the lookup, so
               // getByName runs against the configured connection.
               this.applyConnectionOptions(context, writer);
               this.logRequest(context, writer);
               writer.getByName(name);
               // An empty index string marks the single exact-match record, unlike the numbered
               // items of the list path.
               this.processOutputFiltered(context, writer, "", elements);
            } catch (Exception e) {
               // A not-found failure is swallowed, so an unknown exact name produces no output
               // instead of an error; any other failure is rethrown wrapped.
               if(!this.isNotFoundException(e)) {
                  throw new WrappedOAuthException(e);
               }
            }

         }
      } else {
         query.setQueryType(22);
         // startdate and enddate are older aliases; a non-empty startmodifieddate or
         // endmodifieddate below overrides them.
         String startDate = this.formatDateTime(context, context.getInput("startdate"));
         String endDate = this.formatDateTime(context, context.getInput("enddate"));
         if(!StringUtils2.isNullOrEmpty(context.getInput("startmodifieddate"))) {
            startDate = this.formatDateTime(context, context.getInput("startmodifieddate"));
         }

         if(!StringUtils2.isNullOrEmpty(context.getInput("endmodifieddate"))) {
            endDate = this.formatDateTime(context, context.getInput("endmodifieddate"));
         }

         if(!StringUtils2.isNullOrEmpty(includeElements)) {
            query.config("IncludeRetElements=" + includeElements);
         }

         String maxResultsInput = context.getInput("maxresults");
         this.applySearchFilters(context, query, startDate, endDate, maxResultsInput);
         this.applyDefaultSessionOptions(context, query);
         int maxResults = 0;
         int count = 0;
         // An absent maxresults leaves maxResults at 0, which the loop treats as no cap.
         if(!StringUtils2.isNullOrEmpty(maxResultsInput)) {
            maxResults = NumberParser.parse(maxResultsInput);
         }

         this.logSearchRequest(context, query);
         query.search();

         // With maxresults 5 and 12 results, items 0 to 4 are written with indexes "1" to "5"; a
         // zero or negative cap writes every result.
         for(int i = 0; i < query.getResultCount() && (maxResults <= 0 || count < maxResults); ++i) {
            QbxmlMessageWriterO item = new QbxmlMessageWriterO();
            // Each result gets its own writer with EnforceMaxLength off before its raw response is
            // loaded.
            item.config("EnforceMaxLength=False");
            item.loadResponse(query.getResult(i));
            // The current item is cleared before each write so the previous record is not left as
            // current.
            context.setCurrentItem(null);
            ++count;
            this.processOutputFiltered(context, item, "" + count, elements);
         }

      }
   }

   @Override
   public String getDescription() {
      // Builds the metadata block from fixed input descriptions wrapped around the inherited
      // connectionParams and outputSpec fragments; the append order is the order in which the
      // inputs are listed.
      StringBuffer buffer = new StringBuffer();
      buffer.append("<rsb:info                        desc='Searches Accounts in QuickBooks by name.'>");
      buffer.append(connectionParams);
      buffer.append("<input name='name'               desc='Full or partial customer name.' />");
      buffer.append("<input name='activestatus'       desc='Whether or not the account is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
      buffer.append("<input name='isactive'      \t\t  desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
      buffer.append("<input name='startdate'          desc='An alias for startmodifieddate. This input is deprecated and will be removed in the next version.'/>");
      buffer.append("<input name='enddate'            desc='An alias for endmodifieddate. This input is deprecated and will be removed in the next version.'/>");
      buffer.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
      buffer.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
      buffer.append("<input name='includeretelements' desc='Elements to include in the response.' />");
      buffer.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
      buffer.append(outputSpec);
      buffer.append("</rsb:info>");
      return buffer.toString();
   }
}
