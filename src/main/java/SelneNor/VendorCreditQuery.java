/*
 * Runs a VendorCredit search that can span several calls and writes each match as a row in the
 * request context. A first call builds a QueryBuilder2, stores it in openConnections under the
 * connectionguid, applies filters, searches and emits rows. A later call carrying both rows@next
 * and a stored connectionguid reuses that builder, fetches the next page and continues the row
 * count from the token. Rows carry a next-row token until maxresults is reached or no results
 * remain, after which closeConnection is called. Any exception also calls closeConnection and is
 * rethrown as WrappedOAuthException.
 */
package SelneNor;

import java.util.Vector;

/**
*Searches VendorCredit transactions in QuickBooks.
*/
public class VendorCreditQuery extends VendorCreditRequestAdapter implements Searchable {

    /**
    *Executes the request and adds the result set to the request context.
    *@param vqc1 the request context
    */
    @Override
    public void execute(RequestContext3 vqc1) throws QbException3
    {
        final String CONNECTIONGUID = vqc1.getParam("connectionguid");        //identifies the stored query across pages
        final String nextToken = vqc1.getParam("rows@next");                            //row token of the page to continue from

        Exception ex = null;
        int rowCount = 0;
        QueryBuilder2 qb = new QueryBuilder2();

        //get list of fields to include in result set
        String includes = vqc1.getParam("includeretelements");
        Vector fieldsToKeep = new Vector();
        // fieldsToKeep is filled from includes and passed to every extractRowsAt call; the raw
        // includes string is also sent whole as IncludeRetElements when a new query starts.
        splitCsvInto(includes, fieldsToKeep);

        try{
            //read page size and maxresults
            int maxResults = 0;

	    int pageSize = 0;
            String qbxmlVersion = vqc1.getParam("qbxmlversion");
            String strMaxResults = vqc1.getParam("maxresults");
            String strPageSize = vqc1.getParam("pagesize");

            if( ! StringUtils2.isEmpty(strPageSize) )	{
                try	{
            	    // A value such as "10.5" fails here and becomes a 500 error naming PageSize;
            	    // the outer catch then closes the connection and wraps it.
            	    pageSize = NumberParser.parse( strPageSize );
				}
				catch( Exception e )	{
				    throw ErrorFactory2.formatException( "500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"} );
		        }
            }

            //paging requires QBXML 5.0 or higher
            if( parseVersion(qbxmlVersion) < 5.0 ) {
                // For example, qbxmlversion "4.1" forces pageSize to 0, which turns off
                // setPageSize, resuming and fetchNextPage for this call.
                pageSize = 0;
            }

	    if( pageSize > 0 ) {

                if( ! StringUtils2.isEmpty( strMaxResults ) ){
                    // maxresults is read only when paging is on; otherwise the local maxResults
                    // stays 0, so the row loops apply no cap of their own, while strMaxResults
                    // still reaches applyQueryFilters.
                    maxResults = NumberParser.parse( strMaxResults );
		}

		// A page size is set only when maxresults is absent or larger than a page; with pagesize
		// 50, maxresults 20 leaves the builder unpaged, but maxresults 120 pages at 50.
		if( maxResults <= 0 || maxResults > pageSize )	{
            	    qb.setPageSize( pageSize );
		}
            }

            Boolean blNewConnection = true;

            // Resume only when a token is present and the guid names a stored builder; a token
            // alone, or a stored guid without a token, is rejected below.
            if( ( ! StringUtils2.isEmpty( nextToken ) ) && ( ! StringUtils2.isEmpty( CONNECTIONGUID ) ) && openConnections.containsKey(CONNECTIONGUID) ) {
                blNewConnection = false;
            }
            else if( ! StringUtils2.isEmpty( nextToken ) ) {
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0] );
            }
            else if ( ( ! StringUtils2.isEmpty( CONNECTIONGUID ) ) && openConnections.containsKey(CONNECTIONGUID) ) {
                throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0] );
            }

            if( blNewConnection )	{
                // Registered before searching, so a later call with this guid and a rows@next
                // token finds this builder again.
                openConnections.put( CONNECTIONGUID , qb );
                applySessionOptions(vqc1, qb, CONNECTIONGUID );

		    qb.setQueryType( 6 );

                //header
                String referenceNumber = vqc1.getParam("referencenumber");
                String vendorName = vqc1.getParam("vendorname");
                String vendorId = vqc1.getParam("vendorid");
                String accountsPayable = vqc1.getParam("accountspayable");
                String accountsPayableId = vqc1.getParam("accountspayableid");

		//starttxndate/endtxndate take precedence over startdate/enddate; date applies to both when neither is set.

		String startDate = toQbDate(vqc1.getParam("startdate"));		//deprecated alias of starttxndate
		String endDate   = toQbDate(vqc1.getParam("enddate"));			//deprecated alias of endtxndate

        if( ! StringUtils2.isEmpty( vqc1.getParam("starttxndate") ) ) {
		    startDate = toQbDate(vqc1.getParam("starttxndate"));
		}

		if( ! StringUtils2.isEmpty( vqc1.getParam("endtxndate") ) ) {
		    endDate = toQbDate(vqc1.getParam("endtxndate"));
		}

		// A startdate or enddate alias that produced either bound also blocks date.
		if( ( ! StringUtils2.isEmpty( vqc1.getParam("date") ) ) && StringUtils2.isEmpty( startDate ) && StringUtils2.isEmpty( endDate ) ) {
		    startDate = toQbDate(vqc1.getParam("date"));
		    endDate   = toQbDate(vqc1.getParam("date"));
		}

                // Unlike toQbDate, formatDateTime also receives the request context.
                String startModifiedDate = formatDateTime(vqc1, vqc1.getParam("startmodifieddate") );
                String endModifiedDate   = formatDateTime(vqc1, vqc1.getParam("endmodifieddate") );
                if( ! StringUtils2.isEmpty(includes)) {
                    qb.config("IncludeRetElements=" + includes);
                }

                applyQueryFilters( vqc1, qb, referenceNumber, vendorName, vendorId, accountsPayable,
                              accountsPayableId, startDate, endDate, startModifiedDate, endModifiedDate, strMaxResults );

                // Matching is case-insensitive: "ALL" gives 1, "Paid" 2, "unpaid" 3, and any other
                // value 0.
                String strPaidStatus = ( vqc1.getParam("paidstatus") ).toLowerCase();
                if( strPaidStatus.equals("all") ) {
                    qb.setPaidStatus(1);
                }
                else if( strPaidStatus.equals("paid")) {
                    qb.setPaidStatus(2);
                }
                else if( strPaidStatus.equals("unpaid")){
                    qb.setPaidStatus(3);
                }else {
                qb.setPaidStatus(0);
                }

                // Logged once all filters and paid status are set, before the page size and the
                // search.
                logSearchRequest( vqc1, qb );

                //request a single page when maxresults does not already fit within it
                if( pageSize > 0 && ( maxResults <= 0 || maxResults > pageSize ) ) {
                    qb.setPageSize( pageSize );
                }

		qb.search();

                // The loop ends at the page's result count, or once rowCount reaches a positive
                // maxResults; with maxresults 3 and 10 results, at most 3 rows are emitted.
                for( int i=0; i<qb.getResultCount() && ( maxResults <= 0 || rowCount < maxResults ); i++ )	{
                    QbConnection ri = new QbConnection();
                    ri.config("EnforceMaxLength=False");
                    ri.setResponseAggregate( qb.getResult(i) );

                    vqc1.setCurrentRow( null );

                    String outputItem = vqc1.getParam("outputitem");

		    // A result is emitted for outputitem "transaction", or when outputitem names a child
		    // collection that is non-empty; "lineitem" skips credits with no line items.
		    if( ! ( ( outputItem.equals("lineitem") && ri.getItemCount()>0 )
                    	 || ( outputItem.equals("expenseitem") && ri.getExpenseCount()>0 )
                    	 || ( outputItem.equals("linkedtxn") && ri.getLinkedTxnCount()>0 )
			 || ( outputItem.equals("transaction") )
		       ) ) {
			// A skipped result does not advance rowCount; while results remain, the current count
			// is written back as rows@next and the context flushed.
			if( qb.getRemaining() > 0 )	{
		            vqc1.setParam("rows@next", "" + rowCount);        //set up to read the next page of rows.
		            vqc1.flush();
			}
			continue;
		    }
                    // The pre-increment counts this row before comparing. With maxresults 3, rows
                    // 1 and 2 get tokens "1" and "2", and row 3 gets an empty token; with
                    // maxresults 0, only getRemaining() reaching 0 drops the token.
                    if( maxResults==++rowCount || qb.getRemaining()==0	)	{
	                    // last row to return: no next-row token
	                    extractRowsAt( vqc1, ri, "", fieldsToKeep );
                    }
                    else	{
	                    // more rows may follow: pass the row count as the next-row token
	                    extractRowsAt( vqc1, ri, rowCount+"", fieldsToKeep );
                	}
                }

                //if we have reached the desired maxResults mark the connection as closed, or if there are no more results close as well.
                if( (maxResults==rowCount && maxResults!=0) || qb.getRemaining()==0 ) {
                    // The maxResults!=0 guard keeps an uncapped search open while results remain.
                    closeConnection(vqc1, qb, CONNECTIONGUID );
                }

            }
            else {	//continue an old query
                // The stored builder replaces the fresh one created above; openConnections holds
                // values untyped, hence the cast.
                qb = (QueryBuilder2) openConnections.get(CONNECTIONGUID);

                // pageSize comes from this call's own parameters, so a resuming call without
                // pagesize, or with a QBXML version below 5.0, goes to the else branch and closes
                // the stored query.
                if( pageSize > 0 && qb.getRemaining() > 0 )	{
		    	//this query is being performed at a pageSize, and there are remaining transactions that will need a new page to be retrieved
		    	//check if we've hit the maxResults before this:
		        if( maxResults > 0 && rowCount >= maxResults )	{
                            closeConnection( vqc1, qb, CONNECTIONGUID );
		        }
		        else	{
                            // The count resumes from the token; rows@next "50" makes the next
                            // emitted row number 51, keeping maxresults counted across pages. A
                            // non-numeric token throws, and the catch closes the connection.
                            rowCount = Integer.parseInt( vqc1.getParam("rows@next") );
                            qb.fetchNextPage();
                            // The same output filter and token rules as the first page apply to
                            // each fetched page.
                            for( int i=0; i<qb.getResultCount() && ( maxResults <= 0 || rowCount < maxResults ); i++ )	{
                                QbConnection ri = new QbConnection();
                                ri.config("EnforceMaxLength=False");
                                ri.setResponseAggregate( qb.getResult(i) );

                                vqc1.setCurrentRow( null );

                                String outputItem = vqc1.getParam("outputitem");

				if( ! ( ( outputItem.equals("lineitem") && ri.getItemCount()>0 )
                    	 	 || ( outputItem.equals("expenseitem") && ri.getExpenseCount()>0 )
                    	 	 || ( outputItem.equals("linkedtxn") && ri.getLinkedTxnCount()>0 )
			 	 || ( outputItem.equals("transaction") )
		       		) ) {
			    	    if( qb.getRemaining() > 0 )	{
		                        vqc1.setParam("rows@next", "" + rowCount);        //set up to read the next page of rows.
	                        	vqc1.flush();
					}
					continue;
				    }
                                if( maxResults==++rowCount || qb.getRemaining()==0 ) {
	                            // last row to return: no next-row token
	                            extractRowsAt( vqc1, ri, "", fieldsToKeep );
                                }
                                else	{
	                            // more rows may follow: pass the row count as the next-row token
	                            extractRowsAt( vqc1, ri, rowCount+"", fieldsToKeep );
                                }
                            }
		            // The same closing rule as the first page: a positive maxresults reached, or
		            // nothing remaining.
		            if( (maxResults==rowCount && maxResults!=0 ) || qb.getRemaining()==0 ){
                                closeConnection( vqc1, qb, CONNECTIONGUID );
		            }
		        }
		    }
		    else	{	//either we do not have a pageSize or we are read all the way through all results, so close the old query
			// Without paging or remaining results there is nothing to resume, so the stored query
			// is closed.
			closeConnection( vqc1, qb, CONNECTIONGUID );
		    }
            }
        }catch(Exception e){
            // The exception is held so the finally block can close this guid's connection before
            // rethrowing.
            ex = e;
        }finally{
            if(ex!=null){
                closeConnection( vqc1, qb, CONNECTIONGUID );
                // Only the root message is kept; the original exception object is not passed on.
                throw new WrappedOAuthException( StringUtils2.rootMessage(ex) );
            }
        }
    }

	/**
	*Returns the schema for the service.
	*@return Service schema.
	*/
	@Override
	public String getDescription() {

		StringBuffer desc = new StringBuffer();

		desc.append("<rsb:info                   desc='Searches VendorCredit in QuickBooks by ref number, transaction dates, paid status, account name, and/or customer name.'>");

			desc.append(connectionParams);

			// The match type defaults to CONTAINS when not given.
			desc.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
			desc.append("<input name='referencenumber'            desc='The VendorCredit reference number.' />");
			desc.append("<input name='vendorname'           desc='Vendor name of VendorCredit are recorded under.'/>");
			desc.append("<input name='vendorid'             desc='Vendor id of VendorCredit are recorded under.'/>");
			desc.append("<input name='startdate'            desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
			desc.append("<input name='enddate'              desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
			desc.append("<input name='starttxndate'         desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
			desc.append("<input name='endtxndate'           desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
			desc.append("<input name='startmodifieddate'    desc='Earliest modified datetime to search for.'/>");
			desc.append("<input name='endmodifieddate'      desc='Latest modified datetime to search for.'/>");
			desc.append("<input name='maxresults'           desc='Maximum number of results to be returned from this search.'/>");
            // execute lowercases paidstatus, so these values are accepted in any case.
            desc.append("<input name='paidstatus'           desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: ALL, PAID, UNPAID.' default = 'ALL'/>");
            desc.append("<input name='accountspayable'              desc='The Accounts Payable account where the money received from the transaction will go.' />");
            desc.append("<input name='accountspayableid'            desc='The Accounts Payable account where the money received from the transaction will go.' />");
            desc.append("<input name='includelinkedtxns'    desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
            desc.append("<input name='includelineitems'     desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
            // Paging also depends on qbxmlversion: below 5.0, execute ignores pagesize.
            desc.append("<input name='pagesize'             desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
            desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
			desc.append("<input name='includeretelements' desc='Elements to include in the response.' />");
            // rows@next and connectionguid must be sent together to resume; either alone is
            // rejected by execute.
            desc.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
            desc.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");

			desc.append( OUTPUT_TXN_FIELDS );
			desc.append(		"<output name=expenseitemcount     \t            desc='The count of expense lines.'/>" +
							"<output name=expensememo#                      desc='A memo for this expense line.'/> " +
							"<output name=expenseaccount#                   desc='The account that this expense is being charged to.'/> " +
							"<output name=expenseaccountid#                 desc='The account that this expense is being charged to.'/> " +
							"<output name=expenseamount#                    desc='The total amount of this expense line.'/> " +
							"<output name=expensebillablestatus#            desc='The billing status of this expense line.'/> " +
							"<output name=expensecustomer#              desc='The customer associated with this expense line.'/> " +
							"<output name=expensecustomerid#                desc='The customer associated with this expense line.'/> " +
							"<output name=expenseclass#                 desc='The class name of this expense.'/> " +
							"<output name=expenseclassid#                   desc='The class id of this expense.'/> " +
							"<output name=expensetaxcode#               desc='Sales tax information for this item.'/> " +
							"<output name=expensetaxcodeid#                 desc='Sales tax information for this item.'/> " +
							"<output name=expenselineid#                    desc='The line id of this item. The lineId can be used to update this item.'/> ");
			desc.append( "<output name=itemcount                        desc='The count of line items.'/>" +
							"<output name=itemname#                        desc='The item name.'/>" +
							"<output name=itemid#                          desc='The item id.'/>" +
							"<output name=itemgroup#                   desc='Item group name. Reference to a group of line items this item is part of.'/>" +
							"<output name=itemgroupid#                     desc='Item group id. Reference to a group of line items this item is part of.'/>" +
							"<output name=itemdescription#                        desc='A description of the item.'/>" +
							"<output name=itemquantity#                         desc='The quantity of items or item group.'/>" +
							"<output name=itemtaxcode#                 desc='Sales tax information for this item.'/>" +
							"<output name=itemtaxcodeid#                   desc='Sales tax information for this item.'/>" +
							"<output name=itemamount#                      desc='Total amount for this item.'/>" +
							"<output name=itemunitofmeasure#               desc='Unit of measure describing the Quantity.'/>" +
							"<output name=itemoverrideaccount#     \t\t\t\tdesc='An account which will override the default account for the line item.' />" +
							"<output name=itemoverrideaccountid#     \t\t\tdesc='An account which will override the default account for the line item.' />" +
							"<output name=itemcost#                        desc='Unit cost for item.'/>" +
							"<output name=itemcustomer#                desc='The name of the customer who ordered the item.'/>" +
							"<output name=itemcustomerid#                  desc='The id of the customer who ordered the item.'/>" +
							"<output name=itemclass#                   desc='The class name of the item.'/>" +
							"<output name=itemclassid#                     desc='The class id of the item.'/>" +
							"<output name=itemlineid#                      desc='The line id of the item. This lineId can be used to update this item.'/>" +
							"<output name=itembillablestatus#              desc='Billing status of this item.'/>");
			desc.append("<output name=transactionid#                   desc='ID of a linked transaction.'/>" +
							"<output name=transactiontype#                 desc='Type of a linked transaction.'/>" +
							"<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>" +
							"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>" +
							"<output name=transactionamount#               desc='Amount of a linked transaction.'/>" +
							"<output name=transactiondate#                 desc='Date of a linked transaction.'/>" );


		desc.append("</rsb:info>");

		return desc.toString();
	}
}
