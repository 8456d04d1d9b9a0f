/*
 * Searches bills with optional paging that can span several calls. A new search builds a
 * QueryBuilder2 from the inputs and stores it in the shared openConnections map under
 * connectionguid. It then runs the search and pushes one item for each result that suits
 * outputitem. A later call that passes rows@next with the same guid takes the stored builder and
 * fetches its next page. closeConnection is called once a positive maxresults is reached or no
 * results remain. It is also called on any error, and the error's message is then rethrown in a
 * WrappedOAuthException.
 */
package SelneNor;

import java.util.Vector;

public class BillSearch extends BaseUpdateRequest implements Searchable
{
	@Override
	public void execute(RequestContext3 context) throws QbException3
	{
		// Counts the rows emitted by a new search; it is compared with maxResults to stop the loop
		// and to decide whether to close.
		int rowCount = 0;

		String rowNext	      = context.getInput("rows@next");
		String connectionGuid = context.getInput("connectionguid");

		// The exception is held here so that the finally block can call closeConnection before it
		// rethrows.
		Exception error = null;

		QueryBuilder2 qb = new QueryBuilder2();

		String includeRetElements = context.getInput("includeretelements");

		Vector fieldsToReport = new Vector();
		// Fills fieldsToReport from the comma-separated includeretelements; the same vector is
		// passed to every buildResponseForOutput call.
		splitCsvInto(includeRetElements, fieldsToReport);

		try
		{
			int maxResults = 0;
			int pageSize   = 0;

			String qbxmlVersion  = context.getInput("qbxmlversion");
			String maxResultStr  = context.getInput("maxresults");
			String pageSizeStr   = context.getInput("pagesize");

			// check if pagesize is a valid integer
			if (!StringUtils2.isNullOrEmpty(pageSizeStr)) {
				try {
					pageSize = NumberParser.parseNumber(pageSizeStr);
				} catch (Exception nfe) {
					// A value such as "ten" ends up here and gives the PageSize message instead of
					// the parser's own error.
					throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
				}
			}

			// paging requires qbxml version 5.0 or higher
			double qbxmlVersionNum = parseVersion(qbxmlVersion);

			// For example, version 4.1 forces pageSize to 0, so no page size is set and a
			// rows@next call only closes the stored builder.
			if (qbxmlVersionNum < 5.0) {
				pageSize = 0;
			}

			if (pageSize > 0) {

				// apply the page size unless maxresults fits within a single page
				if (!(StringUtils2.isNullOrEmpty(maxResultStr))) {
					// maxResults is parsed only here, so with pageSize 0 it stays 0 and the loops
					// below set no row cap of their own; the raw string still goes to
					// applyQueryFilters.
					maxResults = NumberParser.parseNumber(maxResultStr);
				}

				// Example: with pageSize 50, maxresults 20 sets no page size because 20 rows fit
				// in one page, while maxresults 0 or 80 sets 50.
				if (0 >= maxResults || maxResults > pageSize) {
					qb.setPageSize(pageSize);
				}
			}

			// false when continuing a paged search
			Boolean newRequest = true;

			// A continuation needs both rows@next and a guid that is still in openConnections.
			// rows@next without a stored guid is rejected. A stored guid without rows@next is
			// rejected too, so a live search cannot be restarted under the same key.
			if (!(StringUtils2.isNullOrEmpty(rowNext)) && !(StringUtils2.isNullOrEmpty(connectionGuid))
				&& BillSearch.openConnections.containsKey(connectionGuid)) {
				// rows@next navigation
				newRequest = false;
			} else if (!(StringUtils2.isNullOrEmpty(rowNext))) {
				throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
			} else if ((!(StringUtils2.isNullOrEmpty(connectionGuid)) && BillSearch.openConnections.containsKey(connectionGuid))) {
				throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
			}

			if (newRequest) {
				// Add an entry to the connection map
				BillSearch.openConnections.put(connectionGuid, qb);

				applySessionOptions(context, qb, connectionGuid);
				qb.setQueryType(3);

				String refNumber	  = context.getInput("referencenumber");
				String vendorName	  = context.getInput("vendorname");
				String vendorId 	  = context.getInput("vendorid");
				String payableName    = context.getInput("accountspayable");
				String payableId	  = context.getInput("accountspayableid");

				String startDate	  	= toQbDate(context.getInput("startdate"));
				String endDate		  	= toQbDate(context.getInput("enddate"));

				// Nonempty starttxndate and endtxndate take precedence over the startdate and
				// enddate aliases.
				if((!(StringUtils2.isNullOrEmpty(context.getInput("starttxndate"))))) {
					startDate = toQbDate(context.getInput("starttxndate"));
				}
				if((!(StringUtils2.isNullOrEmpty(context.getInput("endtxndate"))))) {
					endDate = toQbDate(context.getInput("endtxndate"));
				}
				// date sets a one-day range only when neither end was set above; for example, date
				// alone gives start and end both equal to that date.
				if(!(StringUtils2.isNullOrEmpty(context.getInput("date"))) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate)) {
					startDate = toQbDate(context.getInput("date"));
					endDate		= toQbDate(context.getInput("date"));
				}

				String startModifiedDate = formatDateTime(context, context.getInput("startmodifieddate"));
				String endModifiedDate 	 = formatDateTime(context, context.getInput("endmodifieddate"));
				if((!(StringUtils2.isNullOrEmpty(includeRetElements)))){
					qb.config("IncludeRetElements=" + includeRetElements);
				}

				applyQueryFilters(context, qb,
					refNumber,
					vendorName,
					vendorId,
					payableName,
					payableId,
					startDate,
					endDate,
					startModifiedDate,
					endModifiedDate,
					maxResultStr);

				// Matching here ignores case. all, paid and unpaid map to 1, 2 and 3, and any
				// other value keeps 0.
				String paidStatus = context.getInput("paidstatus").toLowerCase();
				qb.setPaidStatus(0);


				if (paidStatus.equals("all")) {
					qb.setPaidStatus(1);
				} else if (paidStatus.equals("paid")) {
					qb.setPaidStatus(2);
				} else if (paidStatus.equals("unpaid")) {
					qb.setPaidStatus(3);
				} else {
					qb.setPaidStatus(0);
				}

				// ispaid overrides paidstatus only for the forms listed, and it matches
				// case-sensitively. true, t and 1 give the same status as paid, while false, f and
				// 0 give the same status as unpaid. Any other value leaves the paidstatus choice
				// in place.
				if (!(StringUtils2.isNullOrEmpty(context.getInput("ispaid")))) {
					String isPaid = context.getInput("ispaid");

					if (isPaid.equals("true") || isPaid.equals("t") || isPaid.equals("1")) {
						qb.setPaidStatus(2);
					} else if (isPaid.equals("false") || isPaid.equals("f") || isPaid.equals("0")) {
						qb.setPaidStatus(3);
					}
				}


				logSearchRequest(context, qb);

				if (pageSize > 0) {
					if (0 >= maxResults || maxResults > pageSize) {
						qb.setPageSize(pageSize);
					}
				}

				qb.search();

				// The loop ends at the last fetched result or once rowCount reaches a positive
				// maxResults. Results skipped by the outputitem test do not count.
				for (int i = 0; i < qb.getResultCount() && (0 >= maxResults || rowCount < maxResults); i++) {

					RequestBuilder request = new RequestBuilder();
					request.config("EnforceMaxLength=False");


					request.load(qb.getResult(i));

					context.setItem(null);

					// A result becomes a row when outputitem is transaction. It also becomes a row
					// when outputitem is lineitem, expenseitem or linkedtxn and the result holds
					// at least one entry of that kind; for example, lineitem skips bills with no
					// line items.
					if(context.getInput("outputitem").equals("lineitem") && request.getItemCount() > 0
							|| (context.getInput("outputitem").equals("expenseitem") && request.getExpenseCount() > 0)
							|| (context.getInput("outputitem").equals("linkedtxn") && request.getLinkedTxnCount() > 0)
							|| context.getInput("outputitem").equals("transaction"))
					{
						rowCount++;


						// The running count is passed as the next-page value. On the row that
						// reaches maxResults, or when nothing remains, an empty string is passed
						// instead. Example: with maxResults 3 and more remaining, rows 1 and 2 get
						// "1" and "2", and row 3 gets "".
						if((maxResults != rowCount) && (qb.getRemainingCount() != 0)){
							buildResponseForOutput(context, request, ("" + rowCount), fieldsToReport);
						} else {
							buildResponseForOutput(context, request, "", fieldsToReport);
						}
					} else {
						// A skipped result still pushes an item with rows@next set to the current
						// count while more results remain, so the caller gets a continuation value
						// even when no row was emitted.
						if(qb.getRemainingCount() > 0){
							context.setOutput("rows@next", "" + rowCount);
							context.pushItem();
						}
					}

				}

				// If neither condition holds, the builder stays in openConnections for a later
				// rows@next call.
				if ((maxResults == rowCount && maxResults != 0) || qb.getRemainingCount() == 0) {
					closeConnection(context, qb, connectionGuid);
				}

			} else {
				// The builder saved by the earlier call is reused, so its filters apply and the
				// filter inputs of this request are not read.
				qb = (QueryBuilder2)BillSearch.openConnections.get(connectionGuid);

				// A fetch happens only if this call also has pagesize above 0, a qbxml version of
				// 5.0 or more, and remaining results in the builder; otherwise the builder is
				// closed.
				if (pageSize > 0 && qb.getRemainingCount() > 0) {

					if(0 >= maxResults || rowCount < maxResults)
					{
						// The count resumes from rows@next, so maxResults caps the total across
						// pages. For example, rows@next=50 with maxresults 60 lets this page emit
						// at most 10 rows. A non-numeric value throws and lands in the catch.
						int currentRows = Integer.parseInt(context.getInput("rows@next"));

						qb.fetchNextPage();

						for (int i = 0; i < qb.getResultCount() && (0 >= maxResults || currentRows < maxResults); i++) {

							RequestBuilder request = new RequestBuilder();
							request.config("EnforceMaxLength=False");

							request.load(qb.getResult(i));

							context.setItem(null);

							if(context.getInput("outputitem").equals("lineitem") && request.getItemCount() > 0
							|| (context.getInput("outputitem").equals("expenseitem") && request.getExpenseCount() > 0)
							|| (context.getInput("outputitem").equals("linkedtxn") && request.getLinkedTxnCount() > 0)
							|| context.getInput("outputitem").equals("transaction"))
							{
								currentRows++;
								if((maxResults != currentRows) && (qb.getRemainingCount() != 0)){
									buildResponseForOutput(context, request, ("" + currentRows), fieldsToReport);
								} else {
									buildResponseForOutput(context, request, "", fieldsToReport);
								}
							} else {
								if(qb.getRemainingCount() > 0){
									context.setOutput("rows@next", "" + currentRows);
									context.pushItem();
								}
							}

						}

						// This uses the same close rule as a new search, but applied to the count
						// carried across pages.
						if ((maxResults == currentRows && maxResults != 0) || qb.getRemainingCount() == 0) {
							closeConnection(context, qb, connectionGuid);
						}
					}else {
						closeConnection(context, qb, connectionGuid);
					}

				} else {
					closeConnection(context, qb, connectionGuid);
				}
			}
		} catch (Exception ex) {
			error = ex;
		} finally {
			// closeConnection runs with whichever builder was in use when the error happened, and
			// only the error's message text is kept in the wrapper.
			if (error != null) {
				closeConnection(context, qb, connectionGuid);
				throw new WrappedOAuthException(StringUtils2.getErrorMessage(error));
			}
		}
	}

	@Override
	public String getDescription()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<rsb:info                        desc='Searches Bills in QuickBooks by ref number, transaction dates, paid status, account name, and/or customer name.'>");

		sb.append(connectionParams);

		sb.append("<input name='referencenumber'          desc='Full or partial Bill reference number. This can be entered in the following formats: refstartswith*, *refendswith, or just refcontains.' />");
		sb.append("<input name='vendorname'         desc='Vendor name Bill are recorded under.'/>");
		sb.append("<input name='vendorid'           desc='Vendor id Bills are recorded under.'/>");
		sb.append("<input name='accountspayable'    desc='Reference to the Accounts Payable account.'/>");
		sb.append("<input name='accountspayableid'  desc='Reference to the Accounts Payable account.'/>");
		sb.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
		sb.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
		sb.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
		sb.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
		sb.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
		sb.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
		sb.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
		sb.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: ALL, PAID, UNPAID.' default = 'ALL'/>");
		sb.append("<input name='ispaid'              desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
		sb.append("<input name='includelinkedtxns'  desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
		sb.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
		sb.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
		sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
		sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
		sb.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
		sb.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");

		sb.append(headerOutputs);

		sb.append(itemOutputs);

		sb.append(expenseOutputs);

		sb.append("<output name=transactionid#                   desc='ID of a linked transaction.'/>");
		sb.append("<output name=transactiontype#               desc='Type of a linked transaction.'/>");
		sb.append("<output name=transactionreferencenumber#    desc='Reference number of a linked transaction.'/>");
		sb.append("<output name=transactionlinktype#           desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>");
		sb.append("<output name=transactionamount#             desc='Amount of a linked transaction.'/>");
		sb.append("<output name=transactiondate#               desc='Date of a linked transaction.'/>");

		sb.append("</rsb:info>");

		return sb.toString();
	}
}
