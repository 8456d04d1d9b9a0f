package SelneNor;

import java.util.Vector;

/**
 * Credit card charge search. A result set can span several requests. The QueryBuilder2 is kept in
 * openConnections under the caller's connectionguid, and rows@next carries the count of rows
 * already returned so the next request can resume from it.
 */
public class CcChargeSearch extends ItemExpenseTxn implements Searchable {

    /**
     * This is the search function that executes the QBXML search query
     * @param reqCtx the request context of this search
     * @throws QbException3
     */
    @Override
    public void execute(RequestContext3 reqCtx) throws QbException3 {

        //read in the rows@next value if it's non-null
        //if a non-null rows@next value has been passed in, then we know we are moving beyond the first set of results.
        String rowsNext = reqCtx.getValue("rows@next");
        // Together with rows@next this decides between a new query and continuing a stored one. A
        // guid that is not in openConnections always means a new query.
        String connectionGuid = reqCtx.getValue("connectionguid");

        // Holds any failure from the try block so the finally block can close the connection
        // before rethrowing.
        Exception ex = null;
        int rowCount = 0;


        // Used only for a new query. A continuing request replaces it with the instance stored in
        // openConnections.
        QueryBuilder2 qb = new QueryBuilder2();

        //Read in the elements to include in the response field
        String retElements = reqCtx.getValue("includeretelements");
        Vector retElementsVec = new Vector();
        // Parsed once up front and handed to every writeOutputRows call, on both the new and the
        // continuing path.
        splitCsvInto(retElements, retElementsVec);

        try
        {
            // 0 means no row cap in the loops below. maxresults is only parsed into this inside
            // the paging branch, so without paging it stays 0 here. The raw string is still passed
            // to applyQueryFilters.
            int maxReturned = 0;
            // 0 means results are fetched in a single query.
            int pageSize = 0;

            //We're going to use the QBXML version to determine if we need to use the PageSize element
            //The PageSize feature is only available in 5.0 and greater. If we try to use it with a QBXML version
            //lower than 5.0 then it of course doesn't recognize the XML element and throws an error.
            String qbxmlVersion = reqCtx.getValue("qbxmlversion");
            String maxResults = reqCtx.getValue("maxresults");
            String pageSizeStr = reqCtx.getValue("pagesize");

            //Safely parse out our integer inputs - don't be fooled, pagesize and maxresults are both INTEGERS
            if(!StringUtils2.isNullOrEmpty(pageSizeStr)) {
                try {
                    // Any parse failure, whatever its cause, is reported as a 500 error naming
                    // PageSize.
                    pageSize = NumberParser.parseNumber(pageSizeStr);
                } catch (Exception e) {
                    throw ErrorFactory2.create("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
                }
            }

            //If the version is less than 5.0...
            if(parseVersion(qbxmlVersion) < 5.0) {
                //...then the pagesize is under version, and we can't use it
                pageSize = 0;
            }

            //if paging is on and maxresults does not fit within a single page,
            //then the page size is set on the query.
            if( (pageSize > 0) ) {
                //parse out maxResults before we do any logic on it
                if(!StringUtils2.isNullOrEmpty(maxResults)) {
                    // Unlike pagesize, this parse is not guarded. A non-numeric maxresults throws
                    // here and reaches the catch at the end, which closes the connection and wraps
                    // the message.
                    maxReturned = NumberParser.parseNumber(maxResults);
                }

                // Paging is skipped when the cap fits in one page. With pagesize 100, maxresults
                // 50 sets no page size, while maxresults 0 (no cap) or 250 sets a page size of
                // 100.
                if((maxReturned <= 0) || (maxReturned > pageSize)) {
                    qb.setPageSize(pageSize);
                }
            }



        /*******
        * Here we will have some logic to determine if we are building a new query,
        * or continuing iteration on a previous query
        */
            //Default to running a brand new query
            boolean runNewQuery = true;

            //If we have a rows@next parameter set, then that's a good indicator we might be continuing a query
            if(StringUtils2.isNullOrEmpty(rowsNext) || StringUtils2.isNullOrEmpty(connectionGuid) || !openConnections.containsKey(connectionGuid)) {
                //If there was no value entered for the rows@next or connectionguid parameters, then we need to run a new query
                //If the connections map doesn't contain an existing connectionId we also don't have a query to continue on
                runNewQuery = true;

                //Check for rows@next and send an error if it's non-null.
                if(!StringUtils2.isNullOrEmpty(rowsNext)) {
                    // rows@next names a position in a query, but the guid is missing or no longer
                    // open, so there is nothing to continue.
                    throw ErrorFactory2.create("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
                } else if (!StringUtils2.isNullOrEmpty(connectionGuid) && openConnections.containsKey(connectionGuid)){
                    // The guid still has an open query but no rows@next was given, so the request
                    // is rejected rather than restarting the query.
                    throw ErrorFactory2.create("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
                }
            } else {
                //...otherwise we need to continue running from a previous search
                runNewQuery = false;
            }


            // Registered first so a later rows@next request with the same guid finds this query.
            if(runNewQuery) {
                //if we will be starting a new query then we need to add the Qb object to the connections map
                openConnections.put(connectionGuid, qb);

                //set common session options
                applySessionOptions(reqCtx, qb, connectionGuid);

                // CcCharge
                qb.setQueryType(11);


                String referenceNumber = reqCtx.getValue("referencenumber");
                String payeeName = reqCtx.getValue("payeename");
                String payeeId = reqCtx.getValue("payeeid");
                String accountName = reqCtx.getValue("accountname");
                String accountId = reqCtx.getValue("accountid");
                String startDate = reqCtx.getValue("startdate");
                String endDate = reqCtx.getValue("enddate");
                String startTxnDate = null;
                String endTxnDate = null;

                // startdate and enddate are converted first so that non-empty starttxndate and
                // endtxndate values can override them below.
                startDate = toQbDate(startDate);
                endDate = toQbDate(endDate);

                startTxnDate = reqCtx.getValue("starttxndate");
                endTxnDate = reqCtx.getValue("endtxndate");

                if(!StringUtils2.isNullOrEmpty(startTxnDate)) startDate = toQbDate(startTxnDate);
                if(!StringUtils2.isNullOrEmpty(endTxnDate)) endDate = toQbDate(endTxnDate);

                String date = reqCtx.getValue("date");


                // date applies only when neither bound was given, and then sets both bounds to the
                // same day, giving a single-day range.
                if (!StringUtils2.isNullOrEmpty(date) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate)) {
                    startDate = toQbDate(date);
                    endDate = toQbDate(date);
                }

                String startModifiedDate = reqCtx.getValue("startmodifieddate");
                String endModifiedDate = reqCtx.getValue("endmodifieddate");

                // Unlike the transaction dates, modified dates go through formatDateTime, which
                // also takes the request context.
                startModifiedDate = formatDateTime(reqCtx, startModifiedDate);
                endModifiedDate = formatDateTime(reqCtx, endModifiedDate);

                // An empty or missing includeretelements leaves this config unset.
                if (!StringUtils2.isNullOrEmpty(retElements))
                    qb.config("IncludeRetElements=" + retElements);

                applyQueryFilters(reqCtx, qb, referenceNumber, payeeName, payeeId, accountName, accountId, startDate, endDate, startModifiedDate, endModifiedDate, maxResults);

                qb.setUseMaxReturned(false);
                String paidStatus = reqCtx.getValue("paidstatus");
                // Requires a non-null paidstatus. Lowercasing lets ALL, PAID and UNPAID match in
                // any case.
                paidStatus = paidStatus.toLowerCase();
                // Default paid status; unrecognized "paidstatus" values fall back to it silently.
                qb.setPaidStatus(0);

                // Mapping: all gives 1, paid gives 2, unpaid gives 3, anything else gives 0.
                if(paidStatus.equals("all")) {
                    qb.setPaidStatus(1);
                } else if(paidStatus.equals("paid")) {
                    qb.setPaidStatus(2);
                } else if(paidStatus.equals("unpaid")) {
                    qb.setPaidStatus(3);
                } else {
                    qb.setPaidStatus(0);
                }

                //The ispaid parameter, when given, overrides paidstatus.
                if(!(StringUtils2.isNullOrEmpty(reqCtx.getValue("ispaid")))) {
                    // ispaid is compared case-sensitively. A value outside true, t, 1, false, f
                    // and 0 leaves the paidstatus result in place.
                    String commonPaidInputs = reqCtx.getValue("ispaid");
                    if ((commonPaidInputs.equals("true")) || (commonPaidInputs.equals("t")) || (commonPaidInputs.equals("1"))) {
                        // Same codes as paidstatus: true means paid (2), false means unpaid (3).
                        qb.setPaidStatus(2);
                    } else if ((commonPaidInputs.equals("false")) || (commonPaidInputs.equals("f")) || (commonPaidInputs.equals("0"))) {
                        qb.setPaidStatus(3);
                    }
                }

                //Log the search request
                logSearchRequest(reqCtx, qb);

                //if paging is on and maxReturned does not fit within a single page, then set the page size
                if(pageSize > 0) {
                    // Same condition as when the page size was first set, checked again after
                    // logging.
                    if( (maxReturned <= 0) || (maxReturned > pageSize) ) {
                        qb.setPageSize(pageSize);
                    }
                }

                qb.search();

                // Stops at the end of this page of results, or once rowCount reaches a positive
                // maxReturned.
                for (int i = 0; i < qb.getResultCount() && ((maxReturned <= 0 || rowCount < maxReturned)); i++) {
                    CreditCardChargeRequest ccChargeRes = new CreditCardChargeRequest();

                    ccChargeRes.config("EnforceMaxLength=False");

                    ccChargeRes.load(qb.getResult(i));

                    reqCtx.removeAttribute(null);

                    // A charge becomes a row only if it matches outputitem. lineitem needs at
                    // least one item line, expenseitem needs at least one expense line, and
                    // transaction always matches. outputitem must be non-null here.
                    if ((reqCtx.getValue("outputitem").equals("lineitem") && ccChargeRes.getItemCount() > 0) || (reqCtx.getValue("outputitem").equals("expenseitem") && ccChargeRes.getExpenseCount() > 0) || ((reqCtx.getValue("outputitem").equals("transaction")))) {
                        rowCount++;
                        // The row that ends this response, because the cap is reached or nothing
                        // remains, gets an empty string instead of the running count.
                        if (maxReturned == rowCount || qb.getRemainingCount() == 0) {
                            writeOutputRows(reqCtx, ccChargeRes, "", retElementsVec);
                        } else {
                            writeOutputRows(reqCtx, ccChargeRes, "" + rowCount, retElementsVec);
                        }
                    } else {
                        // While results remain, a skipped charge still pushes a row carrying only
                        // rows@next, so the caller gets a position to resume from.
                        if (qb.getRemainingCount() > 0) {
                            reqCtx.setAttribute("rows@next", "" + rowCount);
                            reqCtx.push();
                        }
                    }
                }

                // Closes when a nonzero cap is met exactly or every result has been consumed.
                // Otherwise qb stays in openConnections for the next rows@next request.
                if ((maxReturned == rowCount && maxReturned != 0) || (qb.getRemainingCount() == 0)) {
                    closeConnection(reqCtx, qb, connectionGuid);
                }

            } else {
                //if this is a continuing query, then find the existing Qb object in the connections map that we are working with
                qb = (QueryBuilder2) openConnections.get(connectionGuid);

                //if the pageSize was set to something greater than 0 AND the qb has results left to be iterated through
                //then set accordingly.
                if(pageSize > 0 && qb.getRemainingCount() > 0) {
                    //if the number of rows already returned is equal to or more than the result to be returned
                    if(maxReturned > 0 && rowCount >= maxReturned) {
                        //close the connection
                        closeConnection(reqCtx, qb, connectionGuid);

                    } else {
                        //If we have reached here then the query still has results left to process...

                        //parse out the rows@next value
                        rowCount = Integer.parseInt(reqCtx.getValue("rows@next"));

                        // Continues the stored query. rowCount was restored from rows@next, so the
                        // maxReturned cap counts rows across all pages, not per request.
                        qb.fetchNextPage();

                        // Same row rules as on the first page.
                        for (int i = 0; i < qb.getResultCount() && ( maxReturned <= 0 || rowCount < maxReturned ); i++) {
                            CreditCardChargeRequest ccChargeRes = new CreditCardChargeRequest();

                            ccChargeRes.config("EnforceMaxLength=False");

                            ccChargeRes.load(qb.getResult(i));

                            reqCtx.removeAttribute(null);

                            if ((reqCtx.getValue("outputitem").equals("lineitem") && ccChargeRes.getItemCount() > 0) || (reqCtx.getValue("outputitem").equals("expenseitem") && ccChargeRes.getExpenseCount() > 0) || ((reqCtx.getValue("outputitem").equals("transaction")))) {
                                rowCount++;

                                if (maxReturned == rowCount || qb.getRemainingCount() == 0) {
                                    writeOutputRows(reqCtx, ccChargeRes, "", retElementsVec);
                                } else {
                                    writeOutputRows(reqCtx, ccChargeRes, "" + rowCount, retElementsVec);
                                }
                            } else {
                                if (qb.getRemainingCount() > 0) {
                                    reqCtx.setAttribute("rows@next", "" + rowCount);
                                    reqCtx.push();
                                }
                            }
                        }//end of for loop

                        // Same closing rule as on the first page.
                        if ((maxReturned == rowCount && maxReturned != 0) || (qb.getRemainingCount() == 0)) {
                            closeConnection(reqCtx, qb, connectionGuid);
                        }
                    }

                } else {
                    //if the Qb object has no rows left to work with, then close it
                    closeConnection(reqCtx, qb, connectionGuid);
                }
            }

        } catch (Exception e1) {
            // Also catches the 500 errors thrown above for bad input.
            ex = e1;
        } finally {
            if (ex != null) {
                // Every failure, including the input errors above, closes the connection. The
                // rethrown exception keeps only the message text.
                closeConnection(reqCtx, qb, connectionGuid);
                throw new WrappedOAuthException(StringUtils2.getErrorMessage(ex));
            }
        }
    }

    /**
     * This is the description function for the CcChargeSearch class.
     * @return returns a string that becomes the <rsb:info> </rsb:info> section of the RSD file.
     */
    @Override
    public String getDescription() {

        //set up the string buffer
        StringBuffer sb = new StringBuffer();
        //append our header
        sb.append("<rsb:info                        desc='Searches CCCharges in QuickBooks by ref number, transaction dates, paid status, account name, and/or payee name.'>");
        sb.append(connectionParams);
        sb.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
        sb.append("<input name='referencenumber'    desc='The CCCharge reference number.' />");
        sb.append("<input name='payeename'          desc='Reference to entity from whom merchandise was purchased.'/>");
        sb.append("<input name='payeeid'            desc='Reference to entity from whom merchandise was purchased.'/>");
        sb.append("<input name='accountname'        desc='Reference to the Account name.'/>");
        sb.append("<input name='accountid'          desc='Reference to the Account id.'/>");
        sb.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
        sb.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
        sb.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
        sb.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
        sb.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");

        //appending documentation for the generic inputs
        sb.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
        sb.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: ALL, PAID, UNPAID.' default = 'ALL'/>");
        sb.append("<input name='ispaid'              desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
        sb.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
        // The 5.0 requirement matches the version check in execute, which sets pagesize to 0 below
        // that version.
        sb.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
        sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");

        // rows@next and connectionguid together decide in execute whether a stored query is
        // continued.
        sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
        sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
        //append our footer
        sb.append(outputsInfo);
        sb.append("</rsb:info>");

        return sb.toString();
    }

}
