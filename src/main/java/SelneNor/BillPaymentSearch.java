/*
 * Runs a QuickBooks BillPayment search and emits each matching payment as an output item, with
 * optional paging across calls. getDescription advertises the accepted inputs. On a first call,
 * execute builds a QueryBuilder2 from those inputs; on later calls it resumes a stored one. Live
 * queries are kept in openConnections keyed by the connectionguid input, so a caller that receives
 * a rows@next token passes it back with the same guid to get the next page. closeConnection is
 * called once results run out, the maximum is reached, or any error occurs.
 */
package SelneNor;

import java.util.Vector;

public class BillPaymentSearch extends BillPaymentRequest implements Searchable
{
@Override
public String getDescription()
{
    // Builds the rsb:info descriptor: the shared connection parameters, then the search inputs,
    // then this class's outputSpec. The startdate and enddate inputs are aliases that execute
    // overrides with starttxndate and endtxndate.
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                   ") ;
    sb.append(  "desc='Searches BillPayment in QuickBooks by ref number, payment status, transaction dates.'>");
    sb.append(QuickBooksRequestBuilder.connectionParams);
    sb.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
    sb.append("<input name='referencenumber'            desc='The BillPayment reference number.' />");
    sb.append("<input name='payeename'            desc='Payee name BillPayment(s) are recorded under.'/>");
    sb.append("<input name='payeeid'              desc='Payee name BillPayment(s) are recorded under.'/>");
    sb.append("<input name='accountspayable'      desc='Reference to the Accounts Payable account.'/>");
    sb.append("<input name='accountspayableid'    desc='Reference to the Accounts Payable account.'/>");
    sb.append("<input name='startdate'            desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
    sb.append("<input name='enddate'              desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
    sb.append("<input name='starttxndate'         desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
    sb.append("<input name='endtxndate'           desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
    sb.append("<input name='startmodifieddate'    desc='Earliest modified datetime to search for.'/>");
    sb.append("<input name='endmodifieddate'      desc='Latest modified datetime to search for.'/>");
    sb.append("<input name='maxresults'           desc='Maximum number of results to be returned from this search.'/>");
    sb.append("<input name='includelinkedtxns'    desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");   
    sb.append("<input name='pagesize'             desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
    sb.append("<input name='outputitem'           desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");   
    sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
    sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
    sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
    sb.append(this.outputSpec);   
    sb.append("</rsb:info>");
    return sb.toString();
}   



@Override
public void execute(RequestContext3 context) throws QbException3
{
    // Counts items emitted on a first call; it is compared with maxresults to stop early and
    // becomes the rows@next token.
    int actualcount = 0;
    String next = context.getInput("rows@next");
    String connectionguid = context.getInput("connectionguid");
    Exception error = null;
    QueryBuilder2 qb = new QueryBuilder2();
    
    String includeretelements = context.getInput("includeretelements");
    // The parsed list is passed to processRequest for every payment, while the raw string is also
    // set on the query as IncludeRetElements.
    Vector includeretelementslist = new Vector();
    this.splitCsvInto(includeretelements, includeretelementslist);
    
    try 
    {
        int maxresults  = 0;
        int pagesize    = 0;
        String qbxmlversion = context.getInput("qbxmlversion");
        String maxResults = context.getInput("maxresults");
        String pageSize = context.getInput("pagesize");
        if(!StringUtils2.isNullOrEmpty(pageSize))
        {
            try 
            {
            // Any parse failure is replaced by a 500 error naming PageSize; that error is caught
            // below and rethrown wrapped like any other.
            pagesize = NumberParser.parse(pageSize);       
            }
            catch (Exception e)
            {
                throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[]{"PageSize"});
            }

        }
        // paging needs QBXML 5.0 or higher
        if(this.parseAmountOrDefault(qbxmlversion) < 5.0)
        {
            pagesize = 0;
        }
        // maxresults is parsed only when paging is on. Otherwise it stays 0, so the loops below
        // are not limited by it, and the raw maxResults text reaches only applyQueryFilters.
        if(pagesize > 0 )
        {
            if(!StringUtils2.isNullOrEmpty(maxResults))
            {
                maxresults = NumberParser.parse(maxResults);   
            }
            // Paging is used only when the maximum is unset or exceeds one page. With pagesize
            // 100, maxresults 50 runs one query, while maxresults 250 pages by 100.
            if(maxresults <= 0 || maxresults > pagesize)
            {
                qb.setPageSize(pagesize);
            }           
        }
        Boolean isNewQuery = true;
        // A call is a new query only when rows@next is empty and the guid is not open. If
        // rows@next is given but the guid is missing or unknown, the call is rejected as a closed
        // connection. If the guid is open but rows@next is empty, the call is rejected as having
        // no starting point.
        if( StringUtils2.isNullOrEmpty(next) || StringUtils2.isNullOrEmpty(connectionguid) || !this.openConnections.containsKey(connectionguid))
        {
            if(StringUtils2.isNullOrEmpty(next))
            {
                if(!StringUtils2.isNullOrEmpty(connectionguid) && this.openConnections.containsKey(connectionguid))
                {
                    throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
                }               
            }
            else
            {
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
            }
        }
        else
        {   
            isNewQuery = false;
        }
        if(isNewQuery)
        {
            // The builder is registered before the search runs, so a later call with the same guid
            // and a rows@next token can retrieve it.
            this.openConnections.put(connectionguid, qb);
            this.applySessionOptions(context, qb, connectionguid);
  
            qb.setQueryType(41);
            String accountspayable = context.getInput("accountspayable");
            String accountspayableid = context.getInput("accountspayableid");
            String payeename = context.getInput("payeename");
            String payeeid = context.getInput("payeeid");
            String referencenumber = context.getInput("referencenumber");
            String startdate = toQbDate(context.getInput("startdate"));
            String enddate = toQbDate(context.getInput("enddate"));
            // Explicit txn dates win over the startdate and enddate aliases. The date input fills
            // both ends only when neither end was given, e.g. date=2011-01-05 alone searches that
            // single day.
            if(!StringUtils2.isNullOrEmpty(context.getInput("starttxndate")))
            {
                startdate = toQbDate(context.getInput("starttxndate"));
            }
            if(!StringUtils2.isNullOrEmpty(context.getInput("endtxndate")))
            {
                enddate = toQbDate(context.getInput("endtxndate"));
            }           
            if(!StringUtils2.isNullOrEmpty(context.getInput("date")))
            {
                if(StringUtils2.isNullOrEmpty(startdate) && StringUtils2.isNullOrEmpty(enddate))
                {
                    startdate = toQbDate(context.getInput("date"));
                    enddate = toQbDate(context.getInput("date"));
                }                   
            }
            String startmodifieddate = this.formatDateTime(context,context.getInput("startmodifieddate"));
            String endmodifieddate = this.formatDateTime(context, context.getInput("endmodifieddate"));
            if(!StringUtils2.isNullOrEmpty(includeretelements))
            {
                qb.config("IncludeRetElements=" + includeretelements);
            }
            this.applyQueryFilters(context, qb, referencenumber, payeename, payeeid,
                    accountspayable, accountspayableid, startdate,
                    enddate, startmodifieddate, endmodifieddate, maxResults);            
            this.logSearchRequest(context, qb);
            if(pagesize > 0)
            {
                if(maxresults <= 0 || maxresults > pagesize)
                {
                    qb.setPageSize(pagesize);
                }               
            }
    
            qb.search();
            
            // Stops at the end of the current result set or once actualcount reaches a positive
            // maxresults.
            for (int i = 0; i < qb.getResultCount() 
            && (maxresults <= 0 || actualcount < maxresults); i++) 
            {
                // A new parser is created and loaded for each result.
                BillPaymentData parser = new BillPaymentData();
                parser.config("EnforceMaxLength=False");
                parser.load(qb.getResult(i));
                context.startItem(null);
                // With outputitem=applyto, payments with no applied-to lines are skipped; with
                // transaction, every payment is emitted.
                if((context.getInput("outputitem").equals("applyto") 
                        && parser.getAppliedToCount()> 0) 
                        || context.getInput("outputitem").equals("transaction"))
                {
                    actualcount++;
                    // The last emitted item gets an empty token, signalling that no further page
                    // follows. Earlier items carry the running count, e.g. "3" after the third
                    // emitted payment.
                    if(maxresults == actualcount || qb.getRemainingCount() == 0)
                    {
                        this.processRequest(context, parser, "BillPayment " + (i+1), "", includeretelementslist);                                  
                    }
                    else
                    {
                        this.processRequest(context, parser, "BillPayment " + (i+1), "" + actualcount, includeretelementslist);
                    }                               
                }   
                else
                {
                    // A skipped payment still produces an item when more results remain, carrying
                    // only the rows@next count so the caller can resume.
                    if(qb.getRemainingCount() > 0)
                    {
                        context.setAttribute("rows@next", "" + actualcount);
                        context.pushItem();
                    }                   
                }               
            }
  
            // The maxresults != 0 test keeps an unlimited search from closing merely because
            // actualcount is also 0.
            if((maxresults == actualcount && maxresults != 0) || qb.getRemainingCount() == 0)
            {
                this.closeConnection(context, qb, connectionguid);               
            }         
        }
        else
        {
            // The stored builder from the first call replaces the fresh one created above, so
            // paging continues from its position.
            qb = (QueryBuilder2) this.openConnections.get(connectionguid);
            if(pagesize > 0 && qb.getRemainingCount() > 0)
            {
                if((maxresults > 0) && actualcount >= maxresults)
                {
                    this.closeConnection(context, qb, connectionguid);
                }
                else
                {
                    int i = 0;
                    // The incoming token is the count already emitted, so the maxresults limit
                    // continues from it. A non-numeric token throws here and is wrapped below.
                    String total = context.getInput("rows@next");
                    i = Integer.parseInt(total);
                    // The filters were set on the first call and are not rebuilt; this call only
                    // moves to the next page.
                    qb.fetchNextPage();
                    
                    for (int j = 0; j < qb.getResultCount() && (maxresults <= 0 || i < maxresults); j++) 
                    {
                        BillPaymentData parser = new BillPaymentData();
                        parser.config("EnforceMaxLength=False");
                        parser.load(qb.getResult(j));
                        context.startItem(null);                        
                        if((context.getInput("outputitem").equals("applyto") 
                                && parser.getAppliedToCount()> 0) 
                                || context.getInput("outputitem").equals("transaction"))
                        {
                            i++;
                            if(maxresults == i || qb.getRemainingCount() == 0)
                            {
                                this.processRequest(context, parser, "BillPayment " + (j+1), "", includeretelementslist);                                  
                            }
                            else
                            {
                                this.processRequest(context, parser, "BillPayment " + (j+1), "" + i, includeretelementslist);
                            }                               
                        }   
                        else
                        {
                            if(qb.getRemainingCount() > 0)
                            {
                                context.setAttribute("rows@next", "" + i);
                                context.pushItem();
                            }
                        }   

                    }                   
                
                    // Same close rule as the first page, now using the continued count i.
                    if((maxresults == i && maxresults != 0) || qb.getRemainingCount() == 0)
                    {
                        this.closeConnection(context, qb, connectionguid);               
                    }
                }       
            }
            else
            {
                // Without paging, or with nothing remaining, a continuation call emits no items
                // and just closes the stored query.
                this.closeConnection(context, qb, connectionguid);
            }
           
        }  
       
    }
    catch(Exception e)
    {
        // Every failure, including the 500 errors thrown above, is held here so the finally block
        // can close the query before rethrowing.
        error = e;
    }
    finally
    {
        if(error != null)
        {
            // The query is closed first, then the error is rethrown as WrappedOAuthException
            // carrying the text from StringUtils2.getErrorMessage.
            closeConnection(context, qb, connectionguid);
            throw new WrappedOAuthException(StringUtils2.getErrorMessage(error));
        }
    }
}

}
