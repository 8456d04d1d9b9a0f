/*
 * Runs a paged search for credit card credits and writes each match as output rows. A new search
 * starts when no rows@next token is given and connectionguid names no stored query. It builds a
 * query from the filter inputs, stores it in openConnections under that guid, searches and emits
 * the first page. A later call with both rows@next and a stored guid fetches the next page from
 * the saved query. The rows@next value carries the running row count between calls. The stored
 * query is closed once maxresults is reached, nothing remains, or any error occurs.
 */
package SelneNor;

import java.util.Vector;

public class CreditCardCreditQuery extends CreditCardCreditRequest implements Searchable {
	public CreditCardCreditQuery() {}

	@Override
	public void execute(RequestContext3 p_Context) throws QbException3 {
		// Counts rows written so far across all pages; a continuation call resumes it from the
		// rows@next value.
		int i = 0;
		int startVersion = 0;
		String startCursorKey = p_Context.getInput("rows@next");
		String cursorKey = p_Context.getInput("connectionguid");
		Exception errorResult = null;
		QueryBuilder2 query = new QueryBuilder2();
		String strQbxmlVersion = null;
		String strMaxResults = null;
		String strPageSize = null;
		boolean fetchAll = false;
		String strIncludeRetElements = p_Context.getInput("includeretelements");
		Vector vIncludeRetElements = new Vector();
		// The comma-separated list is passed to writeOutputRows for every row, while the raw
		// string goes to the query config on a new search.
		splitCsvInto(strIncludeRetElements, vIncludeRetElements);

		try {
			int maxResults = 0;
			int pageSize = 0;
			strQbxmlVersion = p_Context.getInput("qbxmlversion");
			strMaxResults = p_Context.getInput("maxresults");
			strPageSize = p_Context.getInput("pagesize");
			if (!StringUtils2.isNullOrEmpty(strPageSize)) {
				try {
					pageSize = NumberParser.parse(strPageSize);
				} catch (Exception e) {
					throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
				}
			}
			// Below qbXML version 5.0, paging is turned off by forcing pageSize to zero, so the
			// whole result comes back from one query.
			if (parseVersion(strQbxmlVersion) < 5.0D)
				pageSize = 0;
			// maxresults is parsed only when paging is on. Otherwise maxResults stays 0, so the
			// row loops below apply no count limit, and only the raw string reaches
			// applyQueryFilters.
			if (pageSize > 0) {
				if (!StringUtils2.isNullOrEmpty(strMaxResults))
					maxResults = NumberParser.parse(strMaxResults);
				// Paging is set only when maxresults won't fit in one page. For example, pagesize
				// 50 with maxresults 20 leaves paging off, while maxresults 0 or 80 sets a page
				// size of 50.
				if (maxResults <= 0 || maxResults > pageSize)
					query.setPageSize(pageSize);
			}
			fetchAll = true;
			// There are four cases. No rows@next and no stored guid starts a new search. rows@next
			// without a stored guid throws. A stored guid without rows@next throws. Both present
			// continues the stored query.
			if (StringUtils2.isNullOrEmpty(startCursorKey) || StringUtils2.isNullOrEmpty(cursorKey) || !openConnections.containsKey(cursorKey)) {
				if (!StringUtils2.isNullOrEmpty(startCursorKey))
					throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
				if (!StringUtils2.isNullOrEmpty(cursorKey) && openConnections.containsKey(cursorKey))
					throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
			} else {
				fetchAll = false;
			}
			if (fetchAll) {
				// The query is registered before searching so that a later call with the same guid
				// can find it.
				openConnections.put(cursorKey, query);
				applySessionOptions(p_Context, query, cursorKey);
				query.setQueryType(10);
				String refNumFilter = p_Context.getInput("referencenumber");
				String payeeNameFilter = p_Context.getInput("payeename");
				String payeeIDFilter = p_Context.getInput("payeeid");
				String accountNameFilter = p_Context.getInput("accountname");
				String accountIDFilter = p_Context.getInput("accountid");
				String startDateFilter = toQbDate(p_Context.getInput("startdate"));
				String endDateFilter = toQbDate(p_Context.getInput("enddate"));
				// starttxndate and endtxndate override the older startdate and enddate inputs when
				// they are given.
				if (!StringUtils2.isNullOrEmpty(p_Context.getInput("starttxndate")))
					startDateFilter = toQbDate(p_Context.getInput("starttxndate"));
				if (!StringUtils2.isNullOrEmpty(p_Context.getInput("endtxndate")))
					endDateFilter = toQbDate(p_Context.getInput("endtxndate"));
				// date sets both bounds to the same day, but only when no other input supplied
				// either bound.
				if (!StringUtils2.isNullOrEmpty(p_Context.getInput("date")) && StringUtils2.isNullOrEmpty(startDateFilter) && StringUtils2.isNullOrEmpty(endDateFilter)) {
					startDateFilter = toQbDate(p_Context.getInput("date"));
					endDateFilter = toQbDate(p_Context.getInput("date"));
				}
				String startModifiedDateFilter = formatDateTime(p_Context, p_Context.getInput("startmodifieddate"));
				String endModifiedDateFilter = formatDateTime(p_Context, p_Context.getInput("endmodifieddate"));
				if (!StringUtils2.isNullOrEmpty(strIncludeRetElements))
					query.config("IncludeRetElements=" + strIncludeRetElements);
				applyQueryFilters(p_Context, query, refNumFilter, payeeNameFilter, payeeIDFilter, accountNameFilter, accountIDFilter, startDateFilter, endDateFilter, startModifiedDateFilter, endModifiedDateFilter, strMaxResults);
				query.setUseMaxReturned(false);
				// paidstatus is matched case-insensitively: all gives 1, paid gives 2, unpaid
				// gives 3, and any other value gives 0.
				String strPaidStatus = p_Context.getInput("paidstatus").toLowerCase();
				query.setPaidStatus(0);
				if (strPaidStatus.equals("all")) {
					query.setPaidStatus(1);
				} else if (strPaidStatus.equals("paid")) {
					query.setPaidStatus(2);
				} else if (strPaidStatus.equals("unpaid")) {
					query.setPaidStatus(3);
				} else {
					query.setPaidStatus(0);
				}
				// When ispaid is given it overrides paidstatus. true, t or 1 map like paid, and
				// false, f or 0 map like unpaid. These are compared case-sensitively, so other
				// values keep the paidstatus choice.
				if (!StringUtils2.isNullOrEmpty(p_Context.getInput("ispaid"))) {
					strPaidStatus = p_Context.getInput("ispaid");
					if (strPaidStatus.equals("true") || strPaidStatus.equals("t") || strPaidStatus.equals("1")) {
						query.setPaidStatus(2);
					} else if (strPaidStatus.equals("false") || strPaidStatus.equals("f") || strPaidStatus.equals("0")) {
						query.setPaidStatus(3);
					}
				}
				logSearchRequest(p_Context, query);
				if (pageSize > 0)
					if (maxResults <= 0 || maxResults > pageSize)
						query.setPageSize(pageSize);
				query.search();
				// Stops at the end of the current page's results, or once i reaches maxResults
				// when a positive limit is set.
				for (int index = 0; index < query.getResultCount() && (maxResults <= 0 || i < maxResults); index++) {
					CreditCardCreditRequest2 credit = new CreditCardCreditRequest2();
					credit.config("EnforceMaxLength=False");
					credit.load(query.getResult(index));
					p_Context.beginItem(null);
					// A record is written when outputitem is transaction, or when it is lineitem
					// or expenseitem and the record has at least one such line. Other records
					// produce an item carrying only the rows@next count, and only while more
					// results remain.
					if (p_Context.getInput("outputitem").equals("lineitem") && credit.getItemCount() > 0
							|| p_Context.getInput("outputitem").equals("expenseitem") && credit.getExpenseCount() > 0
							|| p_Context.getInput("outputitem").equals("transaction")) {
						// the row token is only emitted while more pages remain
						if (maxResults != ++i && query.getRemainingCount() != 0)
							writeOutputRows(p_Context, credit, "" + i, vIncludeRetElements);
						else
							writeOutputRows(p_Context, credit, "", vIncludeRetElements);
					} else if (query.getRemainingCount() > 0) {
						// The token holds the number of rows written so far, so the caller can
						// continue paging past a skipped record.
						p_Context.setOutput("rows@next", "" + i);
						p_Context.pushItem();
					}
				}
				// Closes when exactly maxResults rows were written or nothing remains. Otherwise
				// the query stays in openConnections for the next call.
				if (maxResults == i && maxResults != 0 || query.getRemainingCount() == 0)
					closeConnection(p_Context, query, cursorKey);
			} else {
				boolean requiresFetch = true;
				// pageSize here comes from the current call's inputs. A continuation that omits
				// pagesize, or passes a qbxmlversion below 5.0, closes the connection without
				// fetching.
				query = (QueryBuilder2) openConnections.get(cursorKey);
				if (pageSize > 0 && query.getRemainingCount() > 0)
					if (maxResults <= 0 || i < maxResults) {
						// Row numbering continues from the token; for example, rows@next "50"
						// makes the next written row number 51.
						startVersion = Integer.parseInt(p_Context.getInput("rows@next"));
						i = startVersion;
						query.fetchNextPage();
						requiresFetch = false;
						for (int index = 0; index < query.getResultCount() && (maxResults <= 0 || i < maxResults); index++) {
							CreditCardCreditRequest2 credit = new CreditCardCreditRequest2();
							credit.config("EnforceMaxLength=False");
							credit.load(query.getResult(index));
							p_Context.beginItem(null);
							if (p_Context.getInput("outputitem").equals("lineitem") && credit.getItemCount() > 0
									|| p_Context.getInput("outputitem").equals("expenseitem") && credit.getExpenseCount() > 0
									|| p_Context.getInput("outputitem").equals("transaction")) {
								if (maxResults != ++i && query.getRemainingCount() != 0)
									writeOutputRows(p_Context, credit, "" + i, vIncludeRetElements);
								else
									writeOutputRows(p_Context, credit, "", vIncludeRetElements);
							} else if (query.getRemainingCount() > 0) {
								p_Context.setOutput("rows@next", "" + i);
								p_Context.pushItem();
							}
						}
						// Applies the same closing rule as the first page, using the count resumed
						// from the token.
						if (maxResults == i && maxResults != 0 || query.getRemainingCount() == 0)
							closeConnection(p_Context, query, cursorKey);
					}
				// Reached when no page was fetched, because paging is off or nothing remains, so
				// the stored query is discarded.
				if (requiresFetch)
					closeConnection(p_Context, query, cursorKey);
			}
		} catch (Exception exception) {
			// Any failure is captured here. The finally block then closes the stored query and
			// rethrows the message as WrappedOAuthException, so an error in a continuation also
			// ends that connection.
			errorResult = exception;
		} finally {
			if (errorResult != null) {
				closeConnection(p_Context, query, cursorKey);
				throw new WrappedOAuthException(StringUtils2.getMessage(errorResult));
			}
		}
	}

	@Override
	public String getDescription() {
		// Builds the rsb:info XML that lists every accepted input, placing the shared
		// connectionParams and commonOutputs fragments around the input list.
		StringBuffer sbDesc = new StringBuffer();
		sbDesc.append("<rsb:info                        desc='Searches CCCredits in QuickBooks by ref number, transaction dates, paid status, account name, and/or payee name.'>");
		sbDesc.append(connectionParams);
		sbDesc.append("<input name='referencenumbermatchtype' desc='Type of match to perform on reference number.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
		sbDesc.append("<input name='referencenumber'    desc='The CCCredit reference number.' />");
		sbDesc.append("<input name='payeename'          desc='Reference to entity from whom merchandise was purchased.'/>");
		sbDesc.append("<input name='payeeid'            desc='Reference to entity from whom merchandise was purchased.'/>");
		sbDesc.append("<input name='accountname'        desc='Reference to the Account name.'/>");
		sbDesc.append("<input name='accountid'          desc='Reference to the Account id.'/>");
		sbDesc.append("<input name='startdate'          desc='An alias for starttxndate. This input is deprecated and will be removed in the next version.'/>");
		sbDesc.append("<input name='enddate'            desc='An alias for endtxndate. This input is deprecated and will be removed in the next version.'/>");
		sbDesc.append("<input name='starttxndate'       desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
		sbDesc.append("<input name='endtxndate'         desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
		sbDesc.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
		sbDesc.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
		sbDesc.append("<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>");
		sbDesc.append("<input name='paidstatus'         desc='Limits the search to paid or unpaid transactions only. Possible values to be entered: ALL, PAID, UNPAID.' default = 'ALL'/>");
		sbDesc.append("<input name='ispaid'              desc='Alternative method of specifying the paid status. Insert true, t, 1, false, f, or 0.'/>");
		sbDesc.append("<input name='includelineitems'   desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");
		sbDesc.append("<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
		sbDesc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
		sbDesc.append("<input name='includeretelements' desc='Elements to include in the response.' />");
		sbDesc.append("<input name='rows@next'          desc='Token identifying the next set of results.'/>");
		sbDesc.append("<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>");
		sbDesc.append(commonOutputs);
		sbDesc.append("</rsb:info>");
		return sbDesc.toString();
	}
}
