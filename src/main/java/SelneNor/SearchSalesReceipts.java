package SelneNor;

import java.util.Vector;

/**
 * The SearchSalesReceipts query contains the logic for retrieving SalesReceipt
 * information from QuickBooks.
 */
public class SearchSalesReceipts extends SalesReceiptMapper implements Searchable
{
    private static String queryName = "searchsalesreceipts";

    /**
     * Executes the query.
     *
     * @param xcontext The request context, including request config and
     * source over which to iterate results.
     *
     * @throws QbException3 Execution exception.
     */
    @Override
    public void execute( RequestContext3 xcontext )
            throws QbException3
    {
        int index = 0;
        int maxResults = 0;
        int pageSize = 0;
        int requestIndex = 0;

        // get the starting point for the request. this allows paging.
        String startpoint = xcontext.getValue( "rows@next" );

        // get the connection guid to manage this request.
        String connectionguid = xcontext.getValue( "connectionguid" );

        Exception state = null;

        QueryBuilder2 queryBuilder = new QueryBuilder2();

        // elements to include in the response.
        String includeretelements = xcontext.getValue( "includeretelements" );
        Vector verbosityList = new Vector();
        // includeretelements is split on commas into the element list passed to fillOutput.
        splitCsvInto( includeretelements, verbosityList );

        try
        {
            // get the version.
            String version = xcontext.getValue( "qbxmlversion" );

            // get the max results.
            String maxrowsStr = xcontext.getValue( "maxresults" );

            // get the size of pages we want to return.
            String pageSizeStr = xcontext.getValue( "pagesize" );

            if ( !StringUtils2.isNullOrEmpty( pageSizeStr ) )
            {
                try
                {
                    // A non-integer pagesize is reported as a 500 error naming PageSize.
                    pageSize = NumberParser.parse( pageSizeStr );
                }
                catch ( Exception exc )
                {
                    throw ErrorFactory2.formatException( "500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{ "PageSize" } );
                }
            }

            // paging requires qbxmlversion 5.0 or higher.
            if ( parseVersion( version ) < 5.0 )
            {
                pageSize = 0;
            }

            // use the page size unless max results is smaller.
            if ( pageSize > 0 )
            {
                // maxresults is parsed only when paging; otherwise maxResults stays 0, which the
                // output loops treat as no limit.
                if ( !StringUtils2.isNullOrEmpty( maxrowsStr ) )
                {
                    maxResults = NumberParser.parse( maxrowsStr );
                }

                // The page size applies only when maxresults is unset or larger. Example: pagesize
                // 50 with maxresults 20 fetches unpaged and stops after 20 rows; with maxresults
                // 100, pages of 50 are used.
                if ( maxResults <= 0 || maxResults > pageSize )
                {
                    queryBuilder.setPageSize( pageSize );
                }
            }

            Boolean isFirstRequest = true;

            // Continuing needs both a start point and a guid already in openConnections; either
            // without the other is an error, and neither starts a new search.
            if ( !StringUtils2.isNullOrEmpty( startpoint ) && !StringUtils2.isNullOrEmpty( connectionguid ) && openConnections.containsKey( connectionguid ) )
            {
                isFirstRequest = false;
            }
            else if ( !StringUtils2.isNullOrEmpty( startpoint ) )
            {
                throw ErrorFactory2.formatException( "500", "Unable to retrieve next page of results from a closed connection.", new Object[0] );
            }
            else if ( !StringUtils2.isNullOrEmpty( connectionguid ) && openConnections.containsKey( connectionguid ) )
            {
                throw ErrorFactory2.formatException( "500", "Attempted to retrieve next page of results without a starting point.", new Object[0] );
            }

            if ( isFirstRequest )
            {
                // keep the querybuilder in the connections collection.
                openConnections.put( connectionguid, queryBuilder );

                // open the connection for the querybuilder.
                applySessionOptions( xcontext, queryBuilder, connectionguid );

                queryBuilder.setQueryType( 7 );

                // get the search terms.
                String txnid = xcontext.getValue( "referencenumber" );
                String customername = xcontext.getValue( "customername" );
                String customerid = xcontext.getValue( "customerid" );
                String startdate = toQbDate( xcontext.getValue( "startdate" ) );
                String enddate = toQbDate( xcontext.getValue( "enddate" ) );

                // support standard syntax.
                if ( !StringUtils2.isNullOrEmpty( xcontext.getValue( "starttxndate" ) ) )
                {
                    startdate = toQbDate( xcontext.getValue( "starttxndate" ) );
                }

                if ( !StringUtils2.isNullOrEmpty( xcontext.getValue( "endtxndate" ) ) )
                {
                    enddate = toQbDate( xcontext.getValue( "endtxndate" ) );
                }

                // if we only passed in a date (not start or end), assume the user wants to search explicitly for that date.
                if ( !StringUtils2.isNullOrEmpty( xcontext.getValue( "date" ) ) && StringUtils2.isNullOrEmpty( startdate ) && StringUtils2.isNullOrEmpty( enddate ) )
                {
                    startdate = toQbDate( xcontext.getValue( "date" ) );
                    enddate = toQbDate( xcontext.getValue( "date" ) );
                }

                String startmoddate = formatDateTime( xcontext, xcontext.getValue( "startmodifieddate" ) );
                String endmoddate = formatDateTime( xcontext, xcontext.getValue( "endmodifieddate" ) );
                String deposittoaccountname = xcontext.getValue( "depositaccount" );
                String deposittoaccountlistid = xcontext.getValue( "depositaccountid" );

                if ( !StringUtils2.isNullOrEmpty( includeretelements ) )
                {
                    queryBuilder.config( "IncludeRetElements=" + includeretelements );
                }

                // add the search terms to the query builder object.
                applyQueryFilters( xcontext, queryBuilder, txnid, customername, customerid, deposittoaccountname, deposittoaccountlistid, startdate, enddate, startmoddate, endmoddate, maxrowsStr );

                queryBuilder.setIncludeLineItems( false );

                // apply request settings to the query builder.
                applySettings( xcontext, queryBuilder );

                // set the page size unless max results is smaller.
                if ( pageSize > 0 && ( maxResults <= 0 || maxResults > pageSize ) )
                {
                    queryBuilder.setPageSize( pageSize );
                }

                // move the querybuilder to the first item.
                queryBuilder.search();

                // output the results of the QueryBuilder.
                for ( ; index < queryBuilder.getResultCount() && ( maxResults <= 0 || requestIndex < maxResults ); ++index )
                {
                    // create a request from the current result.
                    SalesReceiptRequest request = new SalesReceiptRequest();

                    request.config( "EnforceMaxLength=False" );

                    request.load( queryBuilder.getResult( index ) );

                    // reset the current row in the context.
                    xcontext.setCurrent( null );

                    // A result is written for "transaction", or for "lineitem" only when the
                    // receipt has line items.
                    if ( ( xcontext.getValue( "outputitem" ).equals( "lineitem" ) && request.getLineItemCount() > 0 ) || xcontext.getValue( "outputitem" ).equals( "transaction" ) )
                    {
                        // requestIndex increases only for written rows. The last allowed row, or
                        // the one with nothing remaining, gets an empty next token; the others get
                        // the count. Example: maxresults 3 gives tokens "1", "2", "".
                        if ( ( maxResults == ++requestIndex ) || queryBuilder.getRemainingCount() == 0 )
                        {
                            // last row of either the pagesize or the max rows
                            // limit, no next-row token.
                            fillOutput( xcontext, request, "", verbosityList );
                        }
                        else
                        {
                            fillOutput( xcontext, request, "" + requestIndex, verbosityList );
                        }
                    }
                    else if ( queryBuilder.getRemainingCount() > 0 )
                    {
                        // record the next-row token.
                        xcontext.setValue( "rows@next", "" + requestIndex );

                        // flush the current output.
                        xcontext.flush();
                    }
                }

                // Once the limit is reached or nothing remains, the connection is closed;
                // otherwise the builder stays stored for the next page.
                if ( ( maxResults == requestIndex && maxResults != 0 ) || queryBuilder.getRemainingCount() == 0 )
                {
                    // clean-up.
                    closeConnection( xcontext, queryBuilder, connectionguid );
                }
            }
            else
            {
                queryBuilder = ( QueryBuilder2 ) openConnections.get( connectionguid );

                // if this query was issued with a page size, and there are more rows to iterate over, return them.
                if ( pageSize > 0 && queryBuilder.getRemainingCount() > 0 )
                {
                    // once we have reached the client requested user number of rows, don't grab any more.
                    if ( maxResults > 0 && requestIndex >= maxResults )
                    {
                        // clean-up.
                        closeConnection( xcontext, queryBuilder, connectionguid );
                    }
                    else
                    {
                        // grab the current number of iterations.
                        requestIndex = Integer.parseInt( xcontext.getValue( "rows@next" ) );

                        // The next page is fetched before the loop, and index starts again at 0
                        // over that page.
                        queryBuilder.fetchNextPage();

                        // output the results of the QueryBuilder.
                        for ( ; index < queryBuilder.getResultCount() && ( maxResults <= 0 || requestIndex < maxResults ); ++index )
                        {
                            // create a request from the current result.
                            SalesReceiptRequest request = new SalesReceiptRequest();

                            request.config( "EnforceMaxLength=False" );

                            request.load( queryBuilder.getResult( index ) );

                            // reset the current row in the context.
                            xcontext.setCurrent( null );

                            if ( ( xcontext.getValue( "outputitem" ).equals( "lineitem" ) && request.getLineItemCount() > 0 ) || xcontext.getValue( "outputitem" ).equals( "transaction" ) )
                            {
                                if ( ( maxResults == ++requestIndex ) || queryBuilder.getRemainingCount() == 0 )
                                {
                                    // last row of either the pagesize or the max rows limit, no next-row token.
                                    fillOutput( xcontext, request, "", verbosityList );
                                }
                                else
                                {
                                    fillOutput( xcontext, request, "" + requestIndex, verbosityList );
                                }
                            }
                            else if ( queryBuilder.getRemainingCount() > 0 )
                            {
                                // record the next-row token.
                                xcontext.setValue( "rows@next", "" + requestIndex );

                                // flush the current output.
                                xcontext.flush();
                            }
                        }

                        if ( ( maxResults == requestIndex && maxResults != 0 ) || queryBuilder.getRemainingCount() == 0 )
                        {
                            // clean-up.
                            closeConnection( xcontext, queryBuilder, connectionguid );
                        }
                    }
                }
                else
                {
                    // clean-up.
                    closeConnection( xcontext, queryBuilder, connectionguid );
                }
            }
        }
        catch ( Exception qbExc )
        {
            // Only Exception is caught; errors pass out without the connection being closed.
            state = qbExc;
        }
        finally
        {
            if ( state != null )
			
            {
				// The connection is closed before rethrowing, and only the error message travels
				// on in the WrappedOAuthException.
				closeConnection(xcontext, queryBuilder, connectionguid);
				throw new WrappedOAuthException(StringUtils2.getErrorMessage(state));
            }
        }
    }

    /**
     * Return the description of this procedure, which will be shown to end
     * users.
     *
     * @return The description of this procedure.
     */
    @Override
    public String getDescription()
    {
        // Built from the inherited connectionParams and outputFields blocks, with this query's
        // inputs between them.
        StringBuffer xml = new StringBuffer();

        xml.append( "<rsb:info                     desc='Searches Sales Receipts in QuickBooks by ref number, transaction dates, and/or customer name.'>" );
        xml.append( connectionParams );
        xml.append( "<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />" );
        xml.append( "<input name='referencenumber'            desc='The Sales Receipt reference number.' />" );
        xml.append( "<input name='customername'         desc='Customer name the Sales Receipt(s) are recorded under.'/>" );
        xml.append( "<input name='customerid'           desc='Customer id the Sales Receipt(s) are recorded under.'/>" );
        xml.append( "<input name='depositaccount'       desc='Account the payment will be deposited to.'/>" );
        xml.append( "<input name='depositaccountid'     desc='Account the payment will be deposited to.'/>" );
        xml.append( "<input name='startdate'            desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>" );
        xml.append( "<input name='enddate'              desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>" );
        xml.append( "<input name='starttxndate'         desc='Earliest transaction date to search for (ex: 2011-01-01).'/>" );
        xml.append( "<input name='endtxndate'           desc='Latest transaction date to search for (ex: 2011-03-03).'/>" );
        xml.append( "<input name='startmodifieddate'    desc='Earliest modified datetime to search for.'/>" );
        xml.append( "<input name='endmodifieddate'      desc='Latest modified datetime to search for.'/>" );
        xml.append( "<input name='maxresults'           desc='Maximum number of results to be returned from this search.'/>" );
        xml.append( "<input name='includelineitems'     desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>" );
        xml.append( "<input name='pagesize'             desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>" );
        xml.append( "<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>" );
        xml.append( "<input name='includeretelements' desc='Elements to include in the response.' />" );
        xml.append( "<input name='rows@next'          desc='Token identifying the next set of results.'/>" );
        xml.append( "<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>" );
        xml.append( outputFields );
        xml.append( "</rsb:info>" );

        return xml.toString();
    }
}
