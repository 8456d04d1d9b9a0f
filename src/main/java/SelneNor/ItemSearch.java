/*
 * Runs an item search that can span several calls, tied together by a connection guid and a
 * rows@next token. A first call builds a query builder, stores it in the shared openConnections
 * map under the guid, applies filters and an item type, searches and writes rows. A later call
 * passes the same guid plus the token, takes the stored builder, fetches the next page and keeps
 * numbering rows. The connection is closed when the row limit is met, when nothing remains, or on
 * any failure.
 */
package SelneNor;

public class ItemSearch extends ItemQbxmlAdapter implements Searchable {
   public ItemSearch() {
      super();
   }

   @Override
   public void execute(RequestContext3 context) throws QbException3 {
      // The presence of the token and the guid, and whether that guid is still in openConnections,
      // decide between starting a new search and continuing one.
      String  next  = context.getParam("rows@next");
      String  id    = context.getParam("connectionguid");
      int     max   = 0;
      int     pageSize = 0;
      int     count = 0;
      boolean first = true;

      Exception           ex    = null;
      QueryBuilder2 resp  = new QueryBuilder2();

      try {
         String qbxmlVersion = context.getParam("qbxmlversion");
         String maxp = context.getParam("maxresults");
         String pageSizep = context.getParam("pagesize");
         // An empty pagesize leaves pageSize at 0, which means no paging; a value that does not
         // parse is reported as a 500 error.
         if (!StringUtils2.isEmpty(pageSizep)){
            try {
               pageSize = NumberParser.parseNumber(pageSizep);
            } catch (Exception e) {
               throw ErrorFactory2.formatException("500",
                                                  "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
            }
         }
         // Force the PageSize to 0 for cases with a version lower than 5.0
         if(this.parseVersion(qbxmlVersion) < 5.0){
            pageSize = 0;
         }

         // A page size is set only when there is no positive maxresults or when maxresults exceeds
         // it. For example, pagesize 100 with maxresults 250 pages by 100, while maxresults 50
         // leaves paging off.
         if(pageSize > 0) {
            if (!StringUtils2.isEmpty(maxp)) {
               max = NumberParser.parseNumber(maxp);
            }
            if ((max <= 0) || (max > pageSize)) {
               resp.setPageSize(pageSize);
            }
         }
         // A token, a guid and an open connection mean a continuation. A token without an open
         // connection, or an open guid without a token, is an error. Every other case starts a new
         // search.
         if(!StringUtils2.isEmpty(next) && !StringUtils2.isEmpty(id) && ItemSearch.openConnections.containsKey(id)) {
            first = false;
         }
         else if (!StringUtils2.isEmpty(next)) {
            throw ErrorFactory2.formatException("500",
                                                "Unable to retrieve next page of results from a closed connection.", new Object[0]);
         }
         else if (!StringUtils2.isEmpty(id) && ItemSearch.openConnections.containsKey(id)) {
            throw ErrorFactory2.formatException("500",
                                                "Attempted to retrieve next page of results without a starting point.", new Object[0]);
         }

         // An EXACT name match takes a separate path: it looks up the one named item with its own
         // query and returns before any paging setup or connection registration.
         if(first) {
            String namematchtype   = context.getParam("namematchtype");

            ItemQuery query = new ItemQuery();

            if(namematchtype.equals("EXACT")) {
               String name = context.getParam("name");
               if(StringUtils2.isEmpty(name)) {
                  throw ErrorFactory2.formatException("500",
                                                     "Please enter the {0} fullname to search for in QuickBooks.", new Object[] { "Item" });
               }
               try {
                  this.applyConnectionOptions(context,query);
                  this.logRequest(context,query);

                  query.fetchByName(name);

                  this.processResponse(context,query);
                  return;
               }
               catch(Exception e) {
                  if(this.isNotFoundException(e)) { // We ignore errors
                     return;                        // due to not found
                  }
                  // This wrapped exception is itself caught by the outer handler, which closes the
                  // connection and throws again with only the message.
                  throw new WrappedOAuthException(e);
               }
            }
            else {
               // The builder is registered under the guid before searching, so a later call
               // carrying this guid can find it and continue.
               ItemSearch.openConnections.put(id,resp);
               this.applySessionOptions(context,resp,id);
            }

            resp.setQueryType(18);

            String startDate       = this.formatDateTime(context,context.getParam("startdate"));
            String endDate         = this.formatDateTime(context,context.getParam("enddate"));
            
            // A non-empty startmodifieddate or endmodifieddate overrides the older startdate or
            // enddate value already formatted above.
            if(!StringUtils2.isEmpty(context.getParam("startmodifieddate"))) {
                startDate = this.formatDateTime(context,context.getParam("startmodifieddate"));
            }

            if(!StringUtils2.isEmpty(context.getParam("endmodifieddate"))) {
                endDate = this.formatDateTime(context,context.getParam("endmodifieddate"));
            }
            String includeRetElements = context.getParam("includeretelements");
            if(!StringUtils2.isEmpty(includeRetElements)) {
                // The element list is passed through as a single config string without further
                // checks.
                resp.config("IncludeRetElements="+includeRetElements);
            }

            this.applySearchFilters(context,resp,startDate,endDate,maxp);
            
            // A missing type makes toLowerCase throw, which the outer catch turns into a closed
            // connection and a wrapped error. A value outside the listed names sets no item type.
            String type = context.getParam("type").toLowerCase();

            if(type.equals("all")) {
               resp.setItemType(0);
            }
            else if(type.equals("discount")) {
               resp.setItemType(5);
            }
            else if(type.equals("group")) {
               resp.setItemType(10);
            }
            else if(type.equals("inventory")) {
               resp.setItemType(2);
            }
            else if(type.equals("inventoryassembly")) {
               resp.setItemType(9);
            }
            else if(type.equals("noninventory")) {
               resp.setItemType(3);
            }
            else if(type.equals("othercharge")) {
               resp.setItemType(8);
            }
            else if(type.equals("payment")) {
               resp.setItemType(4);
            }
            else if(type.equals("salestax")) {
               resp.setItemType(6);
            }
            else if(type.equals("salestaxgroup")) {
               resp.setItemType(11);
            }
            else if(type.equals("service")) {
               resp.setItemType(1);
            }
            else if(type.equals("subtotal")) {
               resp.setItemType(7);
            }
            this.logSearchRequest(context,resp);

            // We need to reset the pageSize, here
            if(pageSize > 0) {
               // The same rule as before is applied again to the builder just before the search
               // runs.
               if ((max <= 0) || (max > pageSize)) {
                  resp.setPageSize(pageSize);
               }
            }

            resp.search();

            // The loop stops at the end of this page or once count reaches a positive max. Each
            // result is loaded into a fresh ItemQuery.
            for(int i = 0;(i < resp.getResultCount()) && ((max <= 0) || (count < max));i++) {
               ItemQuery inv = new ItemQuery();
               inv.option("EnforceMaxLength=False");
               inv.load(resp.getResult(i));
               context.selectResponse(null);
               // A row is written for every result in entity mode, but in lineitem mode only for
               // items with lines. The last row, when count reaches max or nothing remains, gets
               // an empty token; the others get the count. With max 3 and more remaining, rows get
               // tokens "1", "2" and "".
               if(((context.getParam("outputitem").equals("lineitem")) && (inv.lineCount() > 0)) || (context.getParam("outputitem").equals("entity"))) {
                  if(max == ++count || resp.getRemaining() == 0) {
                     writeRows(context,inv,""); 
                  }
                  else {
                     writeRows(context,inv, "" +count);
                  }
               }
               else if(resp.getRemaining() > 0  && (context.getParam("outputitem").equals("lineitem"))) {
                  context.setParam("rows@next", "" +count);
                  context.nextPage();
                }
            }
            // Unless the limit is met or nothing remains, the builder stays in openConnections for
            // the next call.
            if ((max == count && max != 0) || resp.getRemaining() == 0) {
                closeConnection(context,resp,id);
            }
         }
         else {
            // The continuation relies on this call passing a positive pagesize again; otherwise,
            // or when nothing remains, the connection is closed and no rows are written.
            resp = (QueryBuilder2) ItemSearch.openConnections.get(id);
            if(pageSize > 0 && resp.getRemaining() > 0) {
               if (max>0 && count >= max) {
                  closeConnection(context,resp,id);
               }
               else {
                  // Resuming count from the token makes maxresults apply across pages. A token
                  // that is not an integer throws, and the failure handler below closes the
                  // connection.
                  count = Integer.parseInt(context.getParam("rows@next"));
                  resp.fetchNextPage();

                  for(int i = 0; (i < resp.getResultCount()) && ((max <= 0) || (count < max));i++) {
                     ItemQuery inv = new ItemQuery();
                     inv.option("EnforceMaxLength=False");
                     inv.load(resp.getResult(i));
                     context.selectResponse(null);
                     if(((context.getParam("outputitem").equals("lineitem")) && (inv.lineCount() > 0)) || (context.getParam("outputitem").equals("entity"))) {
                        if(max == ++count || resp.getRemaining() == 0) {
                           writeRows(context,inv,""); 
                        }
                        else {
                           writeRows(context,inv, "" +count);
                        }
                     }
                     else if(resp.getRemaining() > 0  && (context.getParam("outputitem").equals("lineitem"))) {
                        context.setParam("rows@next", "" +count);
                        context.nextPage();
                      }
                  }
                  if ((max == count && max != 0) || resp.getRemaining() == 0) {
                      closeConnection(context,resp,id);
                  }
              }
            } 
            else {
               closeConnection(context,resp,id);
            }
         }
      }
      catch(Exception e) {ex=e;}
      finally {
         // Because the catch only records the exception, this is the single failure path: it
         // closes the connection for the guid and throws a wrapped error holding the message.
         if(ex != null) {
            closeConnection(context,resp,id);
            throw new WrappedOAuthException(StringUtils2.messageOf(ex));
         }
      }
   }

   @Override
   public String getDescription() {
      // The descriptor is assembled as rsb:info markup, with the shared connection parameters and
      // output spec inserted around this search's own inputs.
      StringBuffer desc = new StringBuffer();

      desc.append("<rsb:info              desc='Searches Items in QuickBooks by name and/or type.'>");

      desc.append(this.connectionParams);

      desc.append("<input name='name'               desc='Full or partial item name.' />");
      desc.append("<input name='type'               desc='Item type to search for.' required=true default='ALL'/>");
      desc.append("<input name='activestatus'       desc='Whether or not the item is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
      desc.append("<input name='isactive'            desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
      desc.append("<input name='startdate'          desc='An alias for startmodifieddate. This input is deprecated and will be removed in the next version.'/>");
      desc.append("<input name='enddate'            desc='An alias for endmodifieddate. This input is deprecated and will be removed in the next version.'/>");
      desc.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
      desc.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
      desc.append("<input name='maxresults'         desc='The maximum number of results to return.' />");
      desc.append("<input name='namematchtype'      desc='Type of match to perform on name.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
      desc.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
      desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,lineitem'/>");
      desc.append("<input name='includeretelements' desc='Elements to include in the response.' />");
      desc.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
      desc.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
      desc.append(this.outputSpec);

      desc.append("</rsb:info>");

      return desc.toString();
   }
}
