/*
 * Runs a paged Estimate search against QuickBooks and emits each matching transaction as output
 * rows. The first call builds a QueryBuilder2 from the filter inputs, stores it in the shared
 * openConnections map under the connection guid and returns the first page. Later calls with the
 * same guid and a rows@next token take the stored builder, fetch the next page and keep counting
 * rows from the token. The connection is closed once maxresults rows are emitted, once the query
 * has nothing left, or on any error. getDescription advertises the accepted inputs.
 */
package SelneNor;

import java.util.Vector;

/**
 * This request will look up a set of Estimates with
 * optional filter parameters, retrieving relevant data from QuickBooks.
 * This includes the transaction as well as its line items.
 *
 * @rsb.request name='searchestimates'
 *
 */
public class SearchEstimatesRequest extends EstimateRequestBuilder implements Searchable
{
  private static String requestName = "searchestimates";

  /**
   * Executes the request.
   *
   * @throws QbException3 If the search fails.
   */
  @Override
  public void execute( RequestContext3 context ) throws QbException3
  {
    // Counts the rows emitted in this call when it starts a new search; a continuation counts from
    // the rows@next token instead.
    int rowCount = 0;
    String rowNext = context.getInput( "rows@next" );
    String connectionGuid = context.getInput( "connectionguid" );
    Exception exception = null;
    QueryBuilder2 queryBuilder = new QueryBuilder2();

    try
    {
      int maxResults = 0;
      int pageSize = 0;
      String versionString = context.getInput( "qbxmlversion" );
      String maxResultsString = context.getInput( "maxresults" );
      String pageSizeString = context.getInput( "pagesize" );     

      // An empty pagesize leaves paging off. A value that does not parse becomes a 500 error, and
      // the catch below then also closes the connection.
      if( StringUtils2.isNullOrEmpty( pageSizeString ) == false )
      {
        try
        {
          pageSize = NumberParser.parseNumber( pageSizeString );
        }
        catch( Exception ex )
        {
          throw ErrorFactory2.createException( "500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{ "PageSize" } );
        }
      }

      // Paging needs qbXML version 5 or later, so older versions fall back to a single query.
      if( parseVersion( versionString ) < 5 )
      {
        pageSize = 0;
      }

      // maxresults is parsed only when paging is on; otherwise maxResults stays 0 and the row
      // loops below are not capped by it, though the raw string still goes to applyQueryFilters.
      if( pageSize > 0 )
      {
        if( StringUtils2.isNullOrEmpty( maxResultsString ) == false )
        {
          maxResults = NumberParser.parseNumber( maxResultsString );
        }

        // Page size becomes the per-query limit unless maxresults is positive and smaller. With
        // pagesize 50, a maxresults of 200 or none limits each query to 50, while a maxresults of
        // 20 sets no limit here.
        if( ( maxResults <= 0 ) || ( maxResults > pageSize ) )
        {
          queryBuilder.setMaxResults( pageSize );
        }
      }

      Boolean isNewSearch = true;

      // A continuation needs a rows@next token, a guid, and that guid still present in
      // openConnections; anything else is treated as a new search.
      if( StringUtils2.isNullOrEmpty( rowNext ) || StringUtils2.isNullOrEmpty( connectionGuid ) || openConnections.containsKey( connectionGuid ) == false )
      {
        // A token whose connection is missing or closed cannot be continued.
        if( StringUtils2.isNullOrEmpty( rowNext ) == false )
        {
          throw ErrorFactory2.createException( "500", "Unable to retrieve next page of results from a closed connection.", new Object[0] );
        }

        // In this branch an open guid can only mean that rows@next was empty.
        if( StringUtils2.isNullOrEmpty( connectionGuid ) == false && openConnections.containsKey( connectionGuid ) )
        {
          throw ErrorFactory2.createException( "500", "Attempted to retrieve next page of results without a starting point.", new Object[0] );
        }
      }

      else
      {
        isNewSearch = false;
      }

      if( isNewSearch )
      {
        // Stored before the query runs, so a later call with the same guid can fetch further
        // pages.
        openConnections.put( connectionGuid, queryBuilder );
        applySessionOptions( context, queryBuilder, connectionGuid );
        queryBuilder.setQueryType( 13 );

        String referenceNumber = context.getInput( "referencenumber" );
        String customerName    = context.getInput( "customername" );
        String customerId      = context.getInput( "customerid" );
        String startTxnDate    = toQbDate( context.getInput( "startdate" ) );
        String endTxnDate      = toQbDate( context.getInput( "enddate" ) );

        // starttxndate and endtxndate override the startdate and enddate aliases. date fills both
        // ends only when neither is set, so date=2011-01-05 alone searches that single day.
        if( StringUtils2.isNullOrEmpty( context.getInput( "starttxndate" ) ) == false )
        {
          startTxnDate = toQbDate( context.getInput( "starttxndate" ) );
        }

        if( StringUtils2.isNullOrEmpty( context.getInput( "endtxndate" ) ) == false )
        {
          endTxnDate = toQbDate( context.getInput( "endtxndate" ) );
        }

        if( StringUtils2.isNullOrEmpty( context.getInput( "date" ) ) == false && 
            StringUtils2.isNullOrEmpty( startTxnDate ) == true &&
            StringUtils2.isNullOrEmpty( endTxnDate ) == true )
        {
          startTxnDate = toQbDate( context.getInput( "date" ) );
          endTxnDate = toQbDate( context.getInput( "date" ) );
        }

        String startModifiedDt = context.getInput( "startmodifieddate" );
        String endModifiedDt   = context.getInput( "endmodifieddate" );
        String retElementsTag  = context.getInput( "includeretelements" );

        // The modified-date bounds go through formatDateTime rather than toQbDate because they are
        // date-times.
        startModifiedDt = formatDateTime( context, startModifiedDt );
        endModifiedDt   = formatDateTime( context, endModifiedDt );

        if( StringUtils2.isNullOrEmpty( retElementsTag ) == false )
        {
          queryBuilder.config( "IncludeRetElements=" + retElementsTag );
        }

        applyQueryFilters( context, queryBuilder, referenceNumber, customerName, customerId, "", "",
 startTxnDate, endTxnDate, startModifiedDt, endModifiedDt, maxResultsString );
        logSearchRequest( context, queryBuilder );

        if( ( pageSize > 0 ) && ( ( maxResults <= 0 ) || ( maxResults > pageSize ) ) )
        {
          queryBuilder.setMaxResults( pageSize );
        }
        queryBuilder.search();

        // Stops at the end of the returned results or once maxResults rows have been emitted; a
        // maxResults of 0 means no cap.
        for( int i = 0; ( i < queryBuilder.getResultCount() ) && ( ( maxResults <= 0 ) || ( rowCount < maxResults ) ); i++ )
        {
          QuickBooksConnection qbc = new QuickBooksConnection();

          qbc.config( "EnforceMaxLength=False" );
          qbc.load( queryBuilder.getResult( i ) );
          context.setCurrentItem( null );

          // lineitem and linkedtxn output skip transactions with no line items or no linked
          // transactions; transaction output takes every result.
          if( context.getInput( "outputitem" ).equals( "lineitem" ) && qbc.getLineItemCount() > 0 ||
              context.getInput( "outputitem" ).equals( "linkedtxn" ) && qbc.getLinkedTxnCount() > 0 ||
              context.getInput( "outputitem" ).equals( "transaction" ) )
          {
            // rowCount is incremented only here, so it counts emitted rows. The last row (cap
            // reached or nothing remaining) gets an empty token; the others carry the running
            // count as their rows@next value.
            if( ( maxResults == ++rowCount ) || ( queryBuilder.getRemainingCount() == 0 ) )
            {
              parseResponseRows( context, qbc, "", new Vector<String>() );
            }
            else
            {
              parseResponseRows( context, qbc, rowCount + "", new Vector<String>() );
            }
          }

          else if( queryBuilder.getRemainingCount() > 0 )
          {
            // While more results remain, a skipped transaction still pushes an item that carries
            // the current count as rows@next.
            context.setOutput( "rows@next", rowCount + "" );
            context.pushItem();
          }
        }

        // Closes when the cap is met or the query is exhausted; otherwise the builder stays in
        // openConnections for the next call.
        if( ( maxResults == rowCount && maxResults != 0 ) || ( queryBuilder.getRemainingCount() == 0 ) )
        {
          closeConnection( context, queryBuilder, connectionGuid );
        }
      }

      else
      {
        // Continuation: work resumes on the builder stored by the first call for this guid.
        queryBuilder = (QueryBuilder2) openConnections.get( connectionGuid );

        // When paging is off or nothing is left to fetch, the connection closes without emitting
        // rows.
        if( ( pageSize <= 0 ) || ( queryBuilder.getRemainingCount() <= 0 ) )
        {
          closeConnection( context, queryBuilder, connectionGuid );
        }

        else if( ( maxResults > 0 ) && ( rowCount >= maxResults ) )
        {
          closeConnection( context, queryBuilder, connectionGuid );
        }

        else
        {
          // Row numbering continues from the token, so the maxresults cap spans pages. With
          // maxresults 120 and pagesize 50, the first two calls end with tokens 50 and 100, and
          // the third stops at 120 and closes. A non-numeric token throws and closes the
          // connection.
          int rowNextInt = Integer.parseInt( context.getInput( "rows@next" ) );
          queryBuilder.fetchNextPage();

          for( int i = 0; ( i < queryBuilder.getResultCount() ) && ( ( maxResults <= 0 ) || ( rowNextInt < maxResults ) ); i++ )
          {
            QuickBooksConnection qbc = new QuickBooksConnection();

            qbc.config( "EnforceMaxLength=False" );
            qbc.load( queryBuilder.getResult( i ) );
            context.setCurrentItem( null );

            if( context.getInput( "outputitem" ).equals( "lineitem" ) && qbc.getLineItemCount() > 0 ||
                context.getInput( "outputitem" ).equals( "linkedtxn" ) && qbc.getLinkedTxnCount() > 0 ||
                context.getInput( "outputitem" ).equals( "transaction" ) )
            {
              if( ( maxResults == ++rowNextInt ) || ( queryBuilder.getRemainingCount() == 0 ) )
              {
                // The final row of a continuation goes through parseResponse instead of
                // parseResponseRows with an empty token.
                parseResponse( context, qbc );
              }
              else
              {
                parseResponseRows( context, qbc, rowNextInt + "", new Vector<String>() );
              }
            }

            else if( queryBuilder.getRemainingCount() > 0 )
            {
              context.setOutput( "rows@next", rowNextInt + "" );
              context.pushItem();
            }
          }

          // Same closing rule as for the first page.
          if( ( maxResults == rowNextInt && maxResults != 0 ) || ( queryBuilder.getRemainingCount() == 0 ) )
          {
            closeConnection( context, queryBuilder, connectionGuid );
          }
        }
      }
    }
    catch( Exception ex )
    {
      // Any failure, including the 500 errors thrown above, is kept so the finally block can close
      // the connection before rethrowing.
      exception = ex;
    }
    finally 
    {
      if( exception != null )
      {
        closeConnection( context, queryBuilder, connectionGuid );
        // Rethrown as a WrappedOAuthException built from the original exception's message text.
        throw new WrappedOAuthException( StringUtils2.toMessage( exception ) );
      }
    }
  }

  /**
   * Get literal XML info.
   *
   * @return the info XML.
   */
  @Override
  public String getDescription()
  {
    // Assembles the rsb:info XML: the inherited connectionParams, then the search inputs, then the
    // inherited outputFields.
    StringBuffer buff = new StringBuffer();

    buff.append( "<rsb:info" );
    buff.append( "                   desc='Searches Estimates in QuickBooks by ref number, transaction dates, and/or customer name. Not supported when using QuickBooks Online Edition.'>" );
    buff.append( connectionParams );
    buff.append( "<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />" );
    buff.append( "<input name='referencenumber'          desc='The Estimate reference number.' />" );
    buff.append( "<input name='customername'       desc='Customer name Estimate(s) are recorded under.'/>" );
    buff.append( "<input name='customerid'         desc='Customer id Estimate(s) are recorded under.'/>" );
    buff.append( "<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>" );
    buff.append( "<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>" );
    buff.append( "<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>" );
    buff.append( "<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>" );
    buff.append( "<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>" );
    buff.append( "<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>" );
    buff.append( "<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>" );
    buff.append( "<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>" );
    buff.append( "<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>" );
    buff.append( "<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>" );
    buff.append( "<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>" );
    buff.append( "<input name='includeretelements' desc='Elements to include in the response.' />" );
    buff.append( "<input name='rows@next'          desc='Token identifying the next set of results.'/>" );
    buff.append( "<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>" );
    buff.append( outputFields );
    buff.append( "</rsb:info>" );

    return( buff.toString() );
  }
}
