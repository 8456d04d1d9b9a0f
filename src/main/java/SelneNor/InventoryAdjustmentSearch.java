/*
 * Runs an inventory adjustment search from request inputs and writes each matching record to the
 * context, with paged retrieval spread over several calls. A first call builds a QueryBuilder2
 * from the filters, stores it in openConnections under the connection guid, runs the search and
 * writes rows. A later call with the same guid and a rows@next token fetches the next page from
 * the stored builder. Each written row carries a next-row token, or an empty one on the last row.
 * The stored builder is closed once maxresults is reached, no rows remain or a QbException3
 * occurs.
 */
package SelneNor;

public class InventoryAdjustmentSearch extends InventoryAdjustmentMapper implements Searchable {

	@Override
	public void execute(RequestContext3 context) throws QbException3 {
		// Counts rows written in this call; it enforces maxresults and becomes the rows@next
		// token.
		int count = 0;
		String next = context.getValue("rows@next");
		String conn = context.getValue("connectionguid");
		QueryBuilder2 qb = null;
		QbException3 ax = null;
        
        qb = new QueryBuilder2();
        String include = context.getValue("includeretelements");
        // Filled from the includeretelements list and passed to every writeOutput call.
        java.util.Vector exclude = new java.util.Vector();
        splitCsvInto(include, exclude);
        try {
            int maxResults = 0;
            int pageSize = 0;
            
			String ver = context.getValue("qbxmlversion");
            String max = context.getValue("maxresults");
            String page = context.getValue("pagesize");

            if(!StringUtils2.isNullOrEmpty(page)) {
            	try {
            		pageSize = NumberParser.parseNumber(page);
            	}
            	catch(Exception ex) {
            		throw ErrorFactory2.createException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"});
            	}
            }
            // For a qbxmlversion below 5.00 the page size is forced to 0, so results come back in
            // one query.
            if(parseVersion(ver) < 5.00) pageSize = 0;
            
            if(pageSize > 0) {
            	if(!StringUtils2.isNullOrEmpty(max)) {
            		maxResults = NumberParser.parseNumber(max);
            	}
            	
            	// Paging is skipped when maxresults fits in one page: pagesize 100 with maxresults
            	// 40 runs a single query, while maxresults 0 or 150 sets the page size.
            	if(maxResults > 0 && maxResults <= pageSize) {
            		// we can execute as one query
            	}
            	else {
            		qb.setPageSize(pageSize);
            	}
            }
       		
            boolean isNew = true;
            // Chooses between a new search and a continuation: with no stored builder for conn a
            // rows@next token is an error, with one a missing token is an error, and only a stored
            // builder plus a token continues.
            if(StringUtils2.isNullOrEmpty(conn) || !InventoryAdjustmentSearch.openConnections.containsKey(conn)) {
        	    if(StringUtils2.isNullOrEmpty(next)) {
        	    	isNew = true;
        	    }
        	    else {
        	    	throw ErrorFactory2.createException("500", "Unable to retrieve next page of results from a closed connection.", new Object[]{}); 
        	    }
            }
            else if(!StringUtils2.isNullOrEmpty(conn) && InventoryAdjustmentSearch.openConnections.containsKey(conn)) {
        	    if(StringUtils2.isNullOrEmpty(next)) {
        	    	throw ErrorFactory2.createException("500", "Attempted to retrieve next page of results without a starting point.", new Object[]{}); 
        	    }
        	    else {
        	    	isNew = false;
                }
            }
            
            if(isNew) {
				// Stored before the search runs, so a later call with the same guid and a token
				// resumes from this builder.
				InventoryAdjustmentSearch.openConnections.put(conn, qb);
				
        	    applySessionOptions(context, qb, conn);

                qb.setQueryType(21);  // inventory adjustments
        	    
                String reference = context.getValue("referencenumber");
                String customer = context.getValue("customername");
                String custId = context.getValue("customerid");
                String account = context.getValue("account");
                String accountId = context.getValue("accountid");
                
                String start = toQbDate(context.getValue("startdate"));
                String end = toQbDate(context.getValue("enddate"));

                // starttxndate and endtxndate override startdate and enddate when set, and date
                // fills both ends only when neither end is set.
                if(!StringUtils2.isNullOrEmpty(context.getValue("starttxndate"))) start = toQbDate(context.getValue("starttxndate"));
                if(!StringUtils2.isNullOrEmpty(context.getValue("endtxndate"))) end = toQbDate(context.getValue("endtxndate"));

                if(!StringUtils2.isNullOrEmpty(context.getValue("date")) && StringUtils2.isNullOrEmpty(start) && StringUtils2.isNullOrEmpty(end)) {
                	start = toQbDate(context.getValue("date"));
                	end = toQbDate(context.getValue("date"));
                }

                // Modified dates go through formatDateTime with the context, unlike the
                // transaction dates above.
                String startKey = formatDateTime(context, context.getValue("startmodifieddate"));
                String endKey = formatDateTime(context, context.getValue("endmodifieddate"));
                
                // When given, the include list is passed to the builder as a raw config setting.
                if(!StringUtils2.isNullOrEmpty(include)) {
					qb.config("IncludeRetElements=" + include);
                }
                
        	   	applyQueryFilters(context, qb, reference, customer, custId, account, accountId, start, end, startKey, endKey, max);
        	   	
                String paidStatus = context.getValue("paidstatus").toLowerCase();
                
                // Maps paidstatus all, paid and unpaid to 1, 2 and 3, and any other value to 0.
                if(paidStatus.equals("all")) qb.setPaidStatus(1);
                else if(paidStatus.equals("paid")) qb.setPaidStatus(2);
                else if(paidStatus.equals("unpaid")) qb.setPaidStatus(3);
                else qb.setPaidStatus(0);
                
                // When set, ispaid overrides paidstatus: true, t or 1 gives 2, false, f or 0 gives
                // 3, and any other value leaves the paidstatus mapping in effect.
                if(!StringUtils2.isNullOrEmpty(context.getValue("ispaid"))) {
                	String ip = context.getValue("ispaid");
                	if(ip.equals("true") || ip.equals("t") || ip.equals("1")) {
                	    qb.setPaidStatus(2);
                	}
                	else if(ip.equals("false") || ip.equals("f") || ip.equals("0")) {
                	    qb.setPaidStatus(3);
                	}
                }

        	   	logSearchRequest(context, qb);

                // Applies the same page-size rule as above just before the search.
                if(pageSize > 0) {
                	if(maxResults > 0 && maxResults <= pageSize) {
                		// we can execute as one query
                	}
                	else {
                		qb.setPageSize(pageSize);
                	}
                }

                qb.search();
                for(int i=0;i<qb.getResultCount();i++) {

                	// Stops once maxresults rows have been written; skipped rows are not counted.
                	if(maxResults > 0 && count >= maxResults) {
                		// stop here
                		break;
                	}
                        
                	OutputRecord node = new OutputRecord();
                	node.config("EnforceMaxLength=False");
                	node.load(qb.getResult(i));
                	context.setCurrentItem(null);
                	
					// in the case that there are no line items and the user requests lineitems
					// continue to next item
					if((context.getValue("outputitem").equals("lineitem") && node.getItemCount() > 0) || context.getValue("outputitem").equals("transaction")) {
	                	// count is raised before the check, so the row that reaches maxresults, or
	                	// the last row overall, gets an empty token and the others get their
	                	// count, e.g. with maxresults 3 the rows get 1, 2 and an empty token.
	                	if(maxResults == ++count || qb.getRemainingCount() == 0) {
	                		// reached the last row  (no more cursor values)
	            			writeOutput(context, node, "", exclude);
	                	}
	                	else {
	                		// there is a following row (or rows)
	            			writeOutput(context, node, "" + count, exclude);
	                	}
					}
					else if(qb.getRemainingCount() > 0) {
						// While rows remain, a skipped row still records its position as rows@next
						// and pushes an item.
						context.setAttribute("rows@next", "" + count);
						context.pushItem();
					}
                }
                
            	// clean up
                if(maxResults == count && maxResults != 0 || qb.getRemainingCount() == 0) {	
                	// destroy the cursor even if it has more data
    				// because we have reached the specified maxresults.
                	// OR
                	// destroy the cursor because we have reached the last row
            		closeConnection(context, qb, conn);
                }
            }

            else { // continue search from the stored connection

        	    // The continuation reuses the builder stored by the first call; count stays 0 in
        	    // this branch, so row positions come from the rows@next token.
        	    qb = (QueryBuilder2)InventoryAdjustmentSearch.openConnections.get(conn);
        	    
                // A continuation is served only when paging is on and rows remain; otherwise the
                // stored builder is closed and nothing is written.
                if(pageSize > 0 && qb.getRemainingCount() > 0) {
                	if(maxResults > 0 && count >= maxResults) {
                		// stop here
                		closeConnection(context, qb, conn);
                	}
                	else {
                        
                		// Numbering resumes from the token, so after token 100 the rows are
                		// numbered 101 onward and maxresults is compared with the overall
                		// position.
                		int currentRow = Integer.parseInt(context.getValue("rows@next"));
                	    
                		// Asks the stored builder for its next page before the results are read.
                		qb.fetchNextPage();
                		for(int i=0;i<qb.getResultCount();i++) {

                			if(maxResults > 0 && currentRow >= maxResults) {
                				// stop here
                				break;
                			}
                        
                			OutputRecord node = new OutputRecord();
    	                	node.config("EnforceMaxLength=False");
                			node.load(qb.getResult(i));
                        	context.setCurrentItem(null);
                        	
    						// in the case that there are no line items and the user requests lineitems
    						// continue to next item
    						if((context.getValue("outputitem").equals("lineitem") && node.getItemCount() > 0) || context.getValue("outputitem").equals("transaction")) {
    		                	// Same token rule as on the first page, but using the overall
    		                	// position.
    		                	if(maxResults == ++currentRow || qb.getRemainingCount() == 0) {
    		                		// reached the last row  (no more cursor values)
    		            			writeOutput(context, node, "", exclude);
    		                	}
    		                	else {
    		                		// there is a following row (or rows)
    		            			writeOutput(context, node, "" + currentRow, exclude);
    		                	}
    						}
    						else if(qb.getRemainingCount() > 0) {
    							context.setAttribute("rows@next", "" + currentRow);
    							context.pushItem();
    						}
                		}

    	            	// clean up
                        if(maxResults == currentRow && maxResults != 0 || qb.getRemainingCount() == 0) {  
                        	// destroy the cursor even if it has more data
            				// because we have reached the specified maxresults.
                        	// OR 
                        	// destroy the cursor because we have reached the last row
                    		closeConnection(context, qb, conn);
                        }
                	}
                	
                }
                else {
            		closeConnection(context, qb, conn);
                }
            	
            }
		}
		catch(QbException3 ex) {
			// The query error is held so the finally block can close the connection before
			// reporting it.
			ax = ex;
		}
		finally {
			// For a held error, the connection is closed and the error is rethrown as a
			// WrappedOAuthException carrying its formatted text.
			if(ax != null) {
				closeConnection(context, qb, conn);
				throw new WrappedOAuthException(StringUtils2.formatError(ax));
			}
		}
	}

	@Override
	public String getDescription() {
		// Builds the self-description markup: a header, the shared connection inputs, one input
		// element per accepted parameter, and the shared output schema.
		StringBuffer s = new StringBuffer();
		s.append("<rsb:info                        desc='Searches InventoryAdjustments in QuickBooks by ref number, payment status, transaction dates, and/or customer name.'>");
		s.append(connectionParams);
		s.append("<input name='referencenumber'    desc='Full or partial inventory adjustments reference number. This can be entered in the following formats: refstartswith*, *refendswith, *refcontains*, or refrange:range.' />");
		s.append("<input name='customername'       desc='Customer name inventory adjustment(s) are recorded under.'/>");
		s.append("<input name='customerid'         desc='Customer id inventory adjustment(s) are recorded under.'/>");
		s.append("<input name='account'            desc='Account name referencing the accounts recievable account.'/>");
		s.append("<input name='accountid'          desc='Account id referencing the accounts recievable account.'/>");
		s.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
		s.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
		s.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
		s.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
		s.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
		s.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
		s.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: All, Paid, Unpaid.' default = 'All'/>");
		s.append("<input name='ispaid'              desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
		s.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
		s.append("<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
		s.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
		s.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
		s.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
		s.append("<input name='includeretelements' desc='Elements to include in the response.' />");
		s.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
		s.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
		s.append(outputSchema);
		s.append("</rsb:info>");
		return s.toString();
	}
}
