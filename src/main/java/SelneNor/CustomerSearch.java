/*
 * Runs a customer search, or continues a paged one, and writes each matching customer as an output
 * row of the request context. A new search builds a fresh QueryBuilder2 and stores it in
 * openConnections under the connectionguid. A later call that sends rows@next with that guid
 * resumes the stored builder and fetches its next page. Both paths share one row loop: load each
 * result into a CustomerBuilder, filter by parent name and output item, and emit the row with a
 * token. The loop stops at maxresults or when results run out, and the connection is then closed.
 */
package SelneNor;

import java.util.Vector;

public class CustomerSearch extends BaseTag implements Searchable {
    private static String operationName = "searchcustomers";
   
    @Override
    public void execute(RequestContext3 rc) throws QbException3 {
        boolean isSearch = true;
        String nextToken = rc.getParam("rows@next");
        String sGuid = rc.getParam("connectionguid");
        Exception error = null;
        String includeJobsStr;
        QueryBuilder2 qb = new QueryBuilder2();
        // includeretelements is split into vIncludeElements for addOutputs. On a new search its
        // raw text is also passed to the builder config.
        String sParam44 = rc.getParam("includeretelements");
        Vector vIncludeElements = new Vector();
        splitCsvInto(sParam44, vIncludeElements);
        try {
            boolean includeJobs = false;
            int currentCount = 0;
            int pageSize = 0;
            String version = rc.getParam("qbxmlversion");
            String sMaxResults = rc.getParam("maxresults");
            String pageSizeStr = rc.getParam("pagesize");

            // pageSize
            if (!StringUtils2.isEmpty(pageSizeStr)) {
                try {
                    pageSize = NumberParser.parseNumber(pageSizeStr);
                } catch (Exception ex) {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
                }
            }
            
            // check version
            if (parseVersion(version) < 5.0) {
                pageSize = 0;
            }

            // maxresults is parsed only when paging is on; otherwise maxResults stays 0, which the
            // loops treat as no limit. The raw text still reaches applySearchFilters on a new
            // search.
            int maxResults = 0;
            if (pageSize > 0) {
                if (!StringUtils2.isEmpty(sMaxResults)) {
                    maxResults = NumberParser.parseNumber(sMaxResults);
                }

                // Paging is set only when maxresults is unset or larger than a page. For example,
                // pagesize 50 with maxresults 120 pages, while maxresults 30 fits in one page and
                // is fetched without paging.
                if (maxResults <= 0 || maxResults > pageSize)
                    qb.setPageSize(pageSize);
            }

            
            // There are three request shapes. A next token with a guid naming an open connection
            // continues. A next token without one is an error. An open guid without a token is
            // also an error, so a new search must not reuse the guid of a connection still open.
            // Anything else starts a new search.
            if (!StringUtils2.isEmpty(nextToken) && !StringUtils2.isEmpty(sGuid) && openConnections.containsKey(sGuid))
                isSearch = false;
            else if (!StringUtils2.isEmpty(nextToken))
                throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
            else if (!StringUtils2.isEmpty(sGuid) && openConnections.containsKey(sGuid)) {
                throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
            }

            if (isSearch == false) {
                // The stored builder replaces the fresh one, so the page size set above reaches
                // only new searches, and continuation uses the stored builder as it is.
                qb = (QueryBuilder2)(openConnections.get(sGuid));
                
                // pageSize is read from this request, so a continuation must send pagesize again.
                // Without it, or with nothing remaining, the connection is closed and no rows are
                // written.
                if (pageSize > 0 && qb.getRemaining() > 0) {
                    if (maxResults > 0 && currentCount >= maxResults) {
                        closeConnection(rc, qb, sGuid);
                    } else {
                        // The token carries the running row count from the previous call, so
                        // numbering continues across pages. A non-numeric token throws and goes
                        // through the error path.
                        currentCount = Integer.parseInt(rc.getParam("rows@next"));
                        qb.fetchNextPage();
                        
                        CustomerBuilder tempRow;
                        
                        for (int i = 0; i < qb.getResultCount(); i++) {
                            if (maxResults > 0 && currentCount >= maxResults) {
                                break;
                            }

                            tempRow = new CustomerBuilder();
                            tempRow.setQbxmlVersion(rc.getParam("qbxmlversion"));
                            tempRow.field("EnforceMaxLength=False");
                            tempRow.load(qb.getResult(i));
                            
                            rc.setRow(null);
                                  
                            includeJobsStr = rc.getParam("includeJobs");
                            includeJobs = NumberParser.parseBoolean(includeJobsStr);
                            
                            // Rows with a non-empty parent name are emitted only when includeJobs
                            // parses as true. Among the rest, shipto, note and contact rows need
                            // their matching count field above zero, while entity rows always
                            // pass.
                            if (tempRow.getParentName().equals("") || includeJobs == true) {
                                // special code for join tables with no output item
                                if (
                                        (rc.getParam("outputitem").equals("shipto") && StringUtils2.parseCount(tempRow.field("ShipToAddressCount")) > 0) 
                                    || (rc.getParam("outputitem").equals("note") && StringUtils2.parseCount(tempRow.field("AdditionalNotesCount")) > 0)
                                    || (rc.getParam("outputitem").equals("contact") && StringUtils2.parseCount(tempRow.field("ContactsRetCount")) > 0)
                                    || (rc.getParam("outputitem").equals("entity")) 
                                ) {
                                    // currentCount is incremented before the compare. A row gets
                                    // an empty token when a positive maxResults is reached or the
                                    // builder reports nothing remaining, and the count otherwise.
                                    // For example, maxresults 3 with more results pending gives
                                    // "1", "2" and "".
                                    if (maxResults == ++currentCount || qb.getRemaining() == 0) {
                                        this.addOutputs(rc, tempRow, "", vIncludeElements);
                                    } else {
                                        this.addOutputs(rc, tempRow, "" + currentCount, vIncludeElements);
                                    }
                                } else if (qb.getRemaining() > 0) {
                                    // A row filtered out by outputitem while more results remain
                                    // still publishes the current count as rows@next and flushes,
                                    // so the caller has a point to resume from.
                                    rc.setParam("rows@next", "" + currentCount);
                                    rc.flush();
                                }
                            }
                                    
                        }
                                
                        // The connection closes when a positive maxResults is reached exactly or
                        // nothing remains. Otherwise the builder stays in openConnections for the
                        // next rows@next call.
                        if ((maxResults == currentCount && maxResults != 0) || qb.getRemaining() == 0)
                            this.closeConnection(rc, qb, sGuid);
                    }
                } else {
                    this.closeConnection(rc, qb, sGuid);
                }
            } else {
                
                // namematchtype EXACT looks up one customer by full name on a CustomerBuilder
                // instead of running the paged query. Any other value takes the query path.
                String sParam1 = rc.getParam("namematchtype");
                CustomerBuilder cb1 = new CustomerBuilder();
                cb1.setQbxmlVersion(rc.getParam("qbxmlversion"));
                
                
                if (sParam1.equals("EXACT")) {
                    String sParam2 = rc.getParam("name");
                    if (StringUtils2.isEmpty(sParam2)) {
                        // EXACT with an empty name is rejected before any lookup.
                        throw ErrorFactory2.formatException("500", "Please enter the {0} fullname to search for in QuickBooks.", new Object[]
                            { "Customer" });
                    }

                    try {
                        applyConnectionOptions(rc, cb1);
                        applyConnectionOptions(rc, cb1);
                        cb1.setCustomerName(sParam2);
                        addOutputFields(rc, cb1);
                    } catch (Exception ex) {
                        // A not-found error ends the call quietly with no rows. Other errors are
                        // wrapped here and wrapped again by the outer catch, which also closes the
                        // connection.
                        if (!isNotFoundException(ex))
                            throw new WrappedOAuthException(ex);
                        else {
                            return;
                        }
                    }

                } else {
                                
                    // The builder is stored before options and the search run, so a failing search
                    // still leaves an entry, which the error path then closes through sGuid.
                    openConnections.put(sGuid, qb);
                    applySessionOptions(rc, qb, sGuid);
                    qb.setQueryType(12);

                    if (!StringUtils2.isEmpty(sParam44)) {
                        qb.config("IncludeRetElements=" + sParam44);
                    }

                    // dates
                    String startDate = rc.getParam("startdate");
                    String endDate = rc.getParam("enddate");
                    String sMinBalance = rc.getParam("minbalance");
                    String sMaxBalance = rc.getParam("maxbalance");
                    String sTotalBalance = rc.getParam("totalbalance");

                    if (!StringUtils2.isEmpty(sTotalBalance)) {
                        qb.config("TotalBalance=" + sTotalBalance);
                    }
            
                    // startdate and enddate are converted first, then replaced by
                    // startmodifieddate and endmodifieddate when those are non-empty, so the newer
                    // inputs win. For example, startdate A with startmodifieddate B searches from
                    // B.
                    startDate = toQbDate(startDate);
                    endDate = toQbDate(endDate);
                    if (!StringUtils2.isEmpty(rc.getParam("startmodifieddate"))) {
                        startDate = toQbDate(rc.getParam("startmodifieddate"));
                    }
                    if (!StringUtils2.isEmpty(rc.getParam("endmodifieddate"))) {
                        endDate = toQbDate(rc.getParam("endmodifieddate"));
                    }
                        
                    // Balance limits go to the builder as raw strings, and empty inputs set
                    // nothing.
                    if (!StringUtils2.isEmpty(sMaxBalance)) {
                        qb.setMaxBalance(sMaxBalance);
                    }

                    if (!StringUtils2.isEmpty(sMinBalance)) {
                        qb.setMinBalance(sMinBalance);
                    }

                    this.applySearchFilters(rc, qb, startDate, endDate, sMaxResults);

                    this.logSearchRequest(rc, qb);

                    // The page size rule from above is applied again after the filters, so this
                    // builder pages only when maxresults is unset or exceeds pagesize.
                    if (pageSize > 0 && (maxResults <= 0 || maxResults > pageSize)) {
                        qb.setPageSize(pageSize);
                    }
                    
                    // After search, results are read with getResultCount and getResult, and
                    // getRemaining drives the tokens and the closing below.
                    qb.search();
                    
                    CustomerBuilder tempRow;
                    
                    // This loop matches the continuation loop: the same parent-name and outputitem
                    // filters, the same token rule, and the same stop at a positive maxResults.
                    for (int i = 0; i < qb.getResultCount(); i++) {
                        if (maxResults > 0 && currentCount >= maxResults) {
                            break;
                        }
                         
                        tempRow = new CustomerBuilder();
                        tempRow.setQbxmlVersion(rc.getParam("qbxmlversion"));
                        tempRow.field("EnforceMaxLength=False");
                        tempRow.load(qb.getResult(i));
                        
                        rc.setRow(null);
                              
                        
                        includeJobsStr = rc.getParam("includeJobs");                        
                        includeJobs = NumberParser.parseBoolean(includeJobsStr);

                        if (tempRow.getParentName().equals("") || includeJobs == true) {
                            // special code for join tables with no output item
                            if (
                                    (rc.getParam("outputitem").equals("shipto") && StringUtils2.parseCount(tempRow.field("ShipToAddressCount")) > 0) 
                                || (rc.getParam("outputitem").equals("note") && StringUtils2.parseCount(tempRow.field("AdditionalNotesCount")) > 0)
                                || (rc.getParam("outputitem").equals("contact") && StringUtils2.parseCount(tempRow.field("ContactsRetCount")) > 0)
                                || (rc.getParam("outputitem").equals("entity")) 
                            ) {
                                if (maxResults == ++currentCount || qb.getRemaining() == 0) {
                                    this.addOutputs(rc, tempRow, "", vIncludeElements);
                                } else {
                                    this.addOutputs(rc, tempRow, "" + currentCount, vIncludeElements);
                                }
                            } else if (qb.getRemaining() > 0) {
                                rc.setParam("rows@next", "" + currentCount);
                                rc.flush();
                            }
                        }
                                  
                    }

                    // As on continuation, the builder stays open only while results remain and
                    // maxResults has not been reached.
                    if ((maxResults == currentCount && maxResults != 0) || qb.getRemaining() == 0)
                        this.closeConnection(rc, qb, sGuid);
                }
            }
        } catch (Exception ex) {
            error = ex;
        } finally {
            // Only a caught error reaches this branch; the normal paths close the connection
            // themselves where needed.
            if (error != null) {
                this.closeConnection(rc, qb, sGuid);
                throw new WrappedOAuthException(StringUtils2.messageOf(error));
            }
        }
    }
    
    @Override
    public String getDescription() {
        // The descriptor is built in order: the info element, the inherited connectionParams, one
        // input element per request parameter, the inherited outputFields, then the closing tag.
        StringBuffer buffer = new StringBuffer();

        buffer.append("<rsb:info                        desc='Searches Customers in QuickBooks by name.'>");
        buffer.append(connectionParams);

        buffer.append("<input name='name'               desc='Full or partial customer name.' />");
        buffer.append("<input name='activestatus'       desc='Whether or not the customer is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
        buffer.append("<input name='isactive'            desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
        buffer.append("<input name='maxresults'         desc='The maximum number of results to return.' />");
        buffer.append("<input name='namematchtype'      desc='Type of match to perform on name.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        buffer.append("<input name='includejobs'        desc='Whether or not to include jobs among the results.' values='TRUE, FALSE' Default='FALSE' />");
        buffer.append("<input name='startdate'          desc='An alias for startmodifieddate. This input is deprecated and will be removed in the next version.'/>");
        buffer.append("<input name='enddate'            desc='An alias for endmodifieddate. This input is deprecated and will be removed in the next version.'/>");
        buffer.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        buffer.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
        buffer.append("<input name='totalbalance'       desc='A total balance which returned records should have. Limits the search to records with balances equal to TotalBalance.'/>");
        buffer.append("<input name='minbalance'         desc='A minimum balance which returned records should have. Limits the search to records with balances greater than or equal to MinBalance.'/>");
        buffer.append("<input name='maxbalance'         desc='A maximum balance which returned records should have. Limits the search to records with balances less than or equal to MaxBalance.'/>");
        // The 5.0 requirement stated here is the one execute enforces by zeroing pageSize.
        buffer.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        buffer.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,shipto,note,contact'/>");
        buffer.append("<input name='simplifyaggregates' desc='A boolean indicating if aggregates outputs should be simplified.' default='true'/>");
        buffer.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        buffer.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        buffer.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");

        buffer.append(outputFields);
        buffer.append("</rsb:info>");

        return (buffer.toString());
    }
}
