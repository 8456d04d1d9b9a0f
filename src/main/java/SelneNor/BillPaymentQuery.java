/*
 * Searches bill payments, with optional paging across calls. A first call builds a query from
 * reference number, payee, account, date and modified-date filters, runs it, and emits the
 * matching results. A later call that passes a rows@next token and a connection GUID fetches the
 * next page from the query kept in the shared openConnections map. The connection is closed when
 * maxresults is reached, when no results remain, or when an error occurs.
 */
package SelneNor;

import java.util.Vector;

/**
Searches BillPayment in QuickBooks by ref number, payment status, transaction dates.
*/
public class BillPaymentQuery extends BillPaymentRequest implements Searchable

{

	@Override
	public String getDescription()
	{
		// The spec keeps startdate and enddate as aliases; execute lets starttxndate and
		// endtxndate override them.
		StringBuffer buf = new StringBuffer();

		// Operation Spec Description
		buf.append("<rsb:info                   desc='Searches BillPayment in QuickBooks by ref number, payment status, transaction dates.'>");
		buf.append(connectionParams);

		// Query Inputs

		buf.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
		buf.append("<input name='referencenumber'            desc='The BillPayment reference number.' />");

		buf.append("<input name='payeename'            desc='Payee name BillPayment(s) are recorded under.'/>");
		buf.append("<input name='payeeid'              desc='Payee name BillPayment(s) are recorded under.'/>");
		buf.append("<input name='accountspayable'      desc='Reference to the Accounts Payable account.'/>");
		buf.append("<input name='accountspayableid'    desc='Reference to the Accounts Payable account.'/>");

		buf.append("<input name='startdate'            desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
		buf.append("<input name='enddate'              desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");

		buf.append("<input name='starttxndate'         desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
		buf.append("<input name='endtxndate'           desc='Latest transaction date to search for (ex: 2011-03-03).'/>");

		buf.append("<input name='startmodifieddate'    desc='Earliest modified datetime to search for.'/>");
		buf.append("<input name='endmodifieddate'      desc='Latest modified datetime to search for.'/>");

		buf.append("<input name='maxresults'           desc='Maximum number of results to be returned from this search.'/>");

		buf.append("<input name='includelinkedtxns'    desc='Whether or not to include linked transactions in the response. Set to either true or false.' default='true'/>");
		buf.append("<input name='pagesize'             desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
		buf.append("<input name='outputitem'           desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");
		buf.append("<input name='includeretelements' desc='Elements to include in the response.' />");

		buf.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
		buf.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");

		buf.append(outputSpec);

		// Finish Tag
		buf.append("</rsb:info>");

		return buf.toString();

	}

	//----------------------------------------------------------------------------------------------------------
	// Executes the operation.
	//----------------------------------------------------------------------------------------------------------
	@Override
	public void execute(RequestContext3 ctx) throws QbException3
	{

		// A maxResults of 0 means no limit, since every loop treats maxResults <= 0 as unbounded.
		// resultPointer counts the emitted results and becomes the rows@next token.
		int maxResults = 0;
		int resultPointer = 0;
		int pageSize = 0;
		// Holds a caught exception so the finally block can close the connection before
		// rethrowing.
		Exception oops = null;

		String next = ctx.getValue("rows@next");
		String connId = ctx.getValue("connectionguid");

		QueryBuilder2 q = new QueryBuilder2();

		String includeRetElements = ctx.getValue("includeretelements");
		// The comma-separated element names are split into flds, which is passed to processRequest
		// for every result.
		Vector flds = new Vector();
		splitCsvInto(includeRetElements, flds);

		try
		{

			String qbxml = ctx.getValue("qbxmlversion");
			String maxres = ctx.getValue("maxresults");

			String tmp = ctx.getValue("pagesize");
			// A blank pagesize leaves pageSize at 0, and the results are then fetched in one
			// query.
			if (!StringUtils2.isNullOrEmpty(tmp))
			{
				try
				{
					pageSize = NumberParser.parse(tmp);
				}
				catch (Exception e)
				{
					throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
				}
			}

			// Paging is turned off for qbxmlversion values below 5.0. For example, "4.1" forces
			// pageSize to 0 whatever pagesize says.
			double dbl = parseAmountOrDefault(qbxml);

			if (dbl < 5.0)
				pageSize = 0;

			if (pageSize > 0)
			{
				if (!StringUtils2.isNullOrEmpty(maxres))
					maxResults = NumberParser.parse(maxres);

				// A page size is set only when the limit does not fit in one page. For example,
				// maxresults 200 with pagesize 100 pages the results, while maxresults 50 with
				// pagesize 100 does not.
				if (maxResults <= 0 || maxResults > pageSize)
					q.setPageSize(pageSize);
			}

			boolean newConn = true;

			// A call continues an earlier search only when the token, the GUID and an open query
			// for that GUID are all present. Otherwise it starts a new search.
			if (StringUtils2.isNullOrEmpty(next) || StringUtils2.isNullOrEmpty(connId) || !openConnections.containsKey(connId))
			{
				// A token with no open query behind it cannot be resumed.
				if (!StringUtils2.isNullOrEmpty(next))
					throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);

				// Here the GUID names an open query but no token was given, so the call has no
				// position to resume from.
				if (!StringUtils2.isNullOrEmpty(connId) && openConnections.containsKey(connId))
					throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
			}
			else
				newConn = false;

			if (newConn)
			{

				// New connection
				openConnections.put(connId, q);

				applySessionOptions(ctx, q, connId);

				q.setQueryType(40);

				String acctsayable = ctx.getValue("accountspayable");
				String acctsayableid = ctx.getValue("accountspayableid");
				String payeename = ctx.getValue("payeename");
				String payeeid = ctx.getValue("payeeid");
				String refno = ctx.getValue("referencenumber");

				String startDate = toQbDate(ctx.getValue("startdate"));
				String endDate = toQbDate(ctx.getValue("enddate"));

				// starttxndate and endtxndate, when given, replace the deprecated startdate and
				// enddate values.
				String tmpDate = ctx.getValue("starttxndate");
				if (!StringUtils2.isNullOrEmpty(tmpDate))
					startDate = toQbDate(ctx.getValue("starttxndate"));

				tmpDate = ctx.getValue("endtxndate");
				if (!StringUtils2.isNullOrEmpty(tmpDate))
					endDate = toQbDate(ctx.getValue("endtxndate"));

				// A single date is used as both bounds when no range was given
				if (!StringUtils2.isNullOrEmpty(ctx.getValue("date")) && StringUtils2.isNullOrEmpty(startDate) && StringUtils2.isNullOrEmpty(endDate)) {
					startDate = toQbDate(ctx.getValue("date"));
					endDate = toQbDate(ctx.getValue("date"));
				}

				String s_startModifedDate = formatDateTime(ctx, ctx.getValue("startmodifieddate"));
				String s_endModifiedDate = formatDateTime(ctx, ctx.getValue("endmodifieddate"));

				if (!StringUtils2.isNullOrEmpty(includeRetElements))
					q.config("IncludeRetElements=" + includeRetElements);

				applyQueryFilters(ctx, q, refno, payeename, payeeid, acctsayable, acctsayableid, startDate, endDate,
						s_startModifedDate, s_endModifiedDate, maxres);

				logSearchRequest(ctx, q);

				// This repeats the earlier paging rule. For example, maxResults 20 with pageSize
				// 50 gives 0, so the search runs unpaged.
				pageSize = (pageSize <= 0 || (maxResults > 0 && maxResults <= pageSize)) ? 0 : pageSize;

				if (pageSize > 0)
					q.setPageSize(pageSize);

				q.search();

				// The loop stops at the end of the fetched results or once resultPointer reaches a
				// positive maxResults.
				for (int i = 0; i < q.getResultCount() && (maxResults <= 0 || resultPointer < maxResults); i++)
				{

					BillPaymentData xml = new BillPaymentData();
					xml.config("EnforceMaxLength=False");
					xml.load(q.getResult(i));

					ctx.setCurrentItem(null);

					// With outputitem "applyto", only payments that have at least one applied-to
					// entry are emitted. With "transaction", every payment is emitted.
					if ((ctx.getValue("outputitem").equals("applyto") && xml.getAppliedToCount() > 0) ||
							(ctx.getValue("outputitem").equals("transaction")))
					{
						// The last item gets an empty fourth argument and earlier items get the
						// running count. For example, with maxResults 3 the third emitted item
						// raises resultPointer to 3 and gets "".
						if (maxResults == ++resultPointer || q.getRemainingCount() == 0)
							processRequest(ctx, xml, "BillPayment " + (i + 1), "", flds);
						else
							processRequest(ctx, xml, "BillPayment " + (i + 1), "" + resultPointer, flds);
					}
					else if (q.getRemainingCount() > 0)
					{
						// A skipped result still pushes an item carrying rows@next while more
						// results remain, so the caller can keep paging.
						ctx.setOutput("rows@next", resultPointer + "");
						ctx.pushItem();
					}
				}

				// The query is closed once a positive limit is met or nothing remains to fetch,
				// and only then.
				if ((maxResults == resultPointer && maxResults != 0) || q.getRemainingCount() == 0)
				{
					closeConnection(ctx, q, connId);
				}
			}
			else // Is subsequent call
			{
				// A continuation reuses the stored query instead of the new empty one.
				q = (QueryBuilder2) openConnections.get(connId);

				// pageSize comes from this call's own pagesize input. A continuation sent without
				// pagesize, or with no results remaining, closes the connection.
				if (pageSize > 0 && q.getRemainingCount() > 0)
				{
					if (maxResults <= 0 || resultPointer < maxResults)
					{
						// The counter resumes from the token. For example, a token of "100" makes
						// the next emitted item count as 101.
						resultPointer = Integer.parseInt(ctx.getValue("rows@next"));
						q.fetchNextPage();
						for (int i = 0; i < q.getResultCount() && (maxResults <= 0 || resultPointer < maxResults); i++)
						{
							BillPaymentData xml = new BillPaymentData();
							xml.config("EnforceMaxLength=False");
							xml.load(q.getResult(i));

							ctx.setCurrentItem(null);

							if ((ctx.getValue("outputitem").equals("applyto") && xml.getAppliedToCount() > 0) ||
									(ctx.getValue("outputitem").equals("transaction")))
							{
								if (maxResults == ++resultPointer || q.getRemainingCount() == 0)
									processRequest(ctx, xml, "BillPayment " + (i + 1), "", flds);
								else
									processRequest(ctx, xml, "BillPayment " + (i + 1), "" + resultPointer, flds);
							}
							else if (q.getRemainingCount() > 0)
							{
								ctx.setOutput("rows@next", resultPointer + "");
								ctx.pushItem();
							}
						}

						if ((maxResults == resultPointer && maxResults != 0) || q.getRemainingCount() == 0)
						{
							closeConnection(ctx, q, connId);
						}
					}
					else
					{
						closeConnection(ctx, q, connId);
					}
				}
				else
				{
					closeConnection(ctx, q, connId);
				}
			}
		}
		catch (Exception ee)
		{
			// This return is overridden when the finally block throws, which it does whenever oops
			// is set.
			oops = ee; return;
		}
		finally
		{

			// Close the connection and rethrow the exception, if any...
			if (oops != null)
			{
				// The connection for this GUID is closed before the normalized error is rethrown
				// as a WrappedOAuthException.
				closeConnection(ctx, q, connId);
				throw new WrappedOAuthException(StringUtils2.normalizeError(oops));
			}
		}

	}
}
