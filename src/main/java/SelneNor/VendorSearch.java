/*
 * Runs a vendor search with optional paging across requests. A first request configures a
 * QueryBuilder2 from the inputs, stores it in openSearches under connectionguid, runs it and
 * writes rows, tagging them with a rows@next count while more remain. A later request carrying
 * rows@next and the same connectionguid resumes the stored search with fetchNextPage. The search
 * is closed when results run out, when the record limit is reached, or when any exception occurs.
 * An EXACT name match skips the stored search and writes the results of a single direct query.
 */
package SelneNor;

import java.util.Vector;

public class VendorSearch extends QueryOperation implements Searchable {

	@Override
	public void execute(RequestContext3 context) throws QbException3 {

		QueryBuilder2 searcher = null;
		Vector columns = null;
		Exception error = null;
		boolean firstPage = true;
		int maxProcessed = 0;
		// next and connID come from the rows@next and connectionguid inputs and choose between
		// starting and resuming a search.
		String next = context.getInput("rows@next");
		String connID = context.getInput("connectionguid");

		searcher = new QueryBuilder2();
		String valueList = context.getInput("includeretelements");
		columns = new Vector();
		// includeretelements is split into the column list handed to every writeResults call.
		splitCsvInto(valueList, columns);

		try {
			int pageSize = 0;
			int recordLimit = 0;

			//We don't want to retrieve more results than we have to.  If paging is enabled in a v5.0 service, use the page size as the
			//Record limit if MaxResults isn't explicitly specified.
			String sversion = context.getInput("qbxmlversion");
			String smaxresults = context.getInput("maxresults");
			String spagesize = context.getInput("pagesize");

			if (!StringUtils2.isEmpty(spagesize))
			{
				try
				{
					pageSize = NumberParser.parse(spagesize);
				}
				catch(Exception ex)
				{
					// A non-numeric pagesize is reported as a 500 error naming PageSize.
					throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "PageSize" });
				}
			}

			if (parseVersion(sversion) < 5) //Don't use page size if the version isn't 5 or greater.
			{
				pageSize = 0;
			}

			// maxresults is only read when paging is on, so recordLimit stays 0 otherwise. A page
			// size is set only when the limit is absent or larger than a page: pagesize 50 with
			// maxresults 20 runs unpaged, while maxresults 120 gives pages of 50.
			if (pageSize > 0)
			{
				if (!StringUtils2.isEmpty(smaxresults))
				{
					recordLimit = NumberParser.parse(smaxresults);
				}

				if (recordLimit <= 0 || recordLimit > pageSize)
				{
					searcher.setPageSize(pageSize);
				}
			}

			// Resuming needs both a rows@next token and a connectionguid with a stored search; a
			// token alone, or a stored connectionguid without a token, is an error.
			if (!StringUtils2.isEmpty(next) && !StringUtils2.isEmpty(connID) && openSearches.containsKey(connID))
			{
				firstPage = false;
			}
			else
			{
				if (!StringUtils2.isEmpty(next))
				{
					throw ErrorFactory2.formatException("500", "Unable to retrieve next page of results from a closed connection.", new Object[0]);
				}

				if (!StringUtils2.isEmpty(connID) && openSearches.containsKey(connID))
				{
					throw ErrorFactory2.formatException("500", "Attempted to retrieve next page of results without a starting point.", new Object[0]);
				}
			}

			if (firstPage) //Executing a request also returns its first page of results.
			{
				QbxmlMessageWriterN qbxml = new QbxmlMessageWriterN();

				// The match type comparison is case-sensitive.
				if(context.getInput("namematchtype").equals("EXACT")) 
				{
					String name = context.getInput("name");

					if (StringUtils2.isEmpty(name))
					{
						throw ErrorFactory2.formatException("500", "Please enter the {0} fullname to search for in QuickBooks.", new Object[] { "Vendor" });
					}

					try
					{
						// Errors that isIgnorableError accepts are dropped; the early return
						// leaves nothing in openSearches.
						prepareExactQuery(context,qbxml);
						qbxml.setName(name);
						writeResults(context,qbxml,columns);
					}
					catch (Exception ex)
					{
						if (!isIgnorableError(ex))
						{
							throw new WrappedOAuthException(ex);
						}
					}

					return;
				}

				// Stored before the search runs; later requests look it up by connID.
				openSearches.put(connID, searcher);

				prepareSearch(context, searcher, connID);

				String startdate, enddate;

				searcher.setQueryType(1);

				// The modified-date inputs override startdate and enddate when given.
				startdate = parseDate(context.getInput("startdate"));
				enddate = parseDate(context.getInput("enddate"));

				if (!StringUtils2.isEmpty(context.getInput("startmodifieddate")))
				{
					startdate = parseDate(context.getInput("startmodifieddate"));
				}

				if (!StringUtils2.isEmpty(context.getInput("endmodifieddate")))
				{
					enddate = parseDate(context.getInput("endmodifieddate"));
				}

				String totalBalance, minBalance, maxBalance;

				{
					minBalance = context.getInput("minbalance");
					maxBalance = context.getInput("maxbalance");
					totalBalance = context.getInput("totalbalance");

					if (!StringUtils2.isEmpty(totalBalance))
					{
						// TotalBalance goes through a config string, while the min and max bounds
						// use setters.
						searcher.config("TotalBalance=" + totalBalance);
					}

					if (!StringUtils2.isEmpty(maxBalance))
					{
						searcher.setMaxBalance(maxBalance);
					}

					if (!StringUtils2.isEmpty(minBalance))
					{
						searcher.setMinBalance(minBalance);
					}
				}

				if (!StringUtils2.isEmpty(valueList)) {
					searcher.config("IncludeRetElements=" + valueList);
				}

				applySearchFilters(context, searcher, startdate, enddate, smaxresults);
				applyCommonFilters(context, searcher);

				if (pageSize > 0 && (recordLimit <= 0 || recordLimit > pageSize))
				{
					searcher.setPageSize(pageSize);
				}

				searcher.search();

				// Stops at the end of the fetched results or once maxProcessed reaches a positive
				// recordLimit.
				for(int i = 0; i< searcher.getResultCount() && (recordLimit <= 0 || maxProcessed < recordLimit); i++)
				{
					QbxmlMessageWriterN qbxmlMessage = new QbxmlMessageWriterN();
					qbxmlMessage.config("EnforceMaxLength=False");

					qbxmlMessage.loadResponse(searcher.getResult(i));

					context.setOutputItem(null);

					// A row gets the running count as rows@next unless it reaches the limit or
					// nothing remains; with recordLimit 3 and more results, the rows get 1, 2 and
					// no token.
					if (recordLimit==(++maxProcessed) || searcher.getRemainingCount()==0)
					{
						//last row: no next-page token
					}
					else
					{
						context.setOutputAttribute("rows@next", maxProcessed+"");
					}
					writeResults(context,qbxmlMessage,columns);
				}

				// The search stays open only if the limit was not hit (or is 0) and results
				// remain; otherwise it is closed now.
				if ((recordLimit!=maxProcessed || recordLimit==0) && searcher.getRemainingCount()!=0)
				{
				}
				else
				{
					closeConnection(context, searcher, connID);
				}
			}
			else
			{
				searcher = (QueryBuilder2)openSearches.get(connID);

				// This request must also ask for paging; without pagesize, or with nothing left,
				// the stored search is closed and no rows are written.
				if (pageSize > 0 && searcher.getRemainingCount() > 0)
				{
					if (recordLimit > 0 && maxProcessed >= recordLimit)
					{
						closeConnection(context, searcher, connID);
					}
					else
					{
						// The count restarts from the client's token, so the limit spans pages:
						// limit 120 with pages of 50 writes 50, then up to 100, then 20 more and
						// closes. A non-numeric token fails the request and closes the search.
						maxProcessed = Integer.parseInt(context.getInput("rows@next"));

						searcher.fetchNextPage();

						for(int i = 0; i< searcher.getResultCount() && (recordLimit <= 0 || maxProcessed < recordLimit); i++)
						{
							QbxmlMessageWriterN qbxmlMessage = new QbxmlMessageWriterN();
							qbxmlMessage.config("EnforceMaxLength=False");

							qbxmlMessage.loadResponse(searcher.getResult(i));

							context.setOutputItem(null);

							if (recordLimit==(++maxProcessed) || searcher.getRemainingCount()==0)
							{
								//last row: no next-page token
							}
							else
							{
								context.setOutputAttribute("rows@next", maxProcessed+"");
							}
							writeResults(context,qbxmlMessage,columns);
						}

						if ((recordLimit!=maxProcessed || recordLimit==0) && searcher.getRemainingCount()!=0)
						{
						}
						else
						{
							closeConnection(context, searcher, connID);
						}
					}
				}
				else
				{
					closeConnection(context, searcher, connID);
				}
			}
		}
		catch (Exception ex)
		{
			// Every Exception is kept and handled in finally, which closes the search and rethrows
			// only its message, wrapped.
			error = ex;
		}
		finally
		{
			if (error!=null)
			{
				closeConnection(context, searcher, connID);

				throw new WrappedOAuthException(StringUtils2.getErrorMessage(error));
			}
		}
	}

	@Override
	public String getDescription() 
	{
		// Assembles the info markup from connectionParams, this operation's inputs and
		// commonOutputs.
		StringBuffer desc = new StringBuffer();
		desc.append(
			"<rsb:info" +
			"                desc='Searches Vendors in QuickBooks by name.'>");
		desc.append(connectionParams);
		desc.append(
			"<input name='name'                desc='Vendor name. This can be entered in the following formats: namestartswith*, *nameendswith, or just namecontains.'/>" +
			"<input name='namematchtype'       desc='Type of match to perform on name.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />" +
			"<input name='maxresults'         desc='Maximum number of results to be returned from this search.'/>" +
			"<input name='activestatus'       desc='Whether or not the vendor is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />" +
			"<input name='isactive'            desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>" +
			"<input name='startdate'          desc='An alias for startmodifieddate. This input is deprecated and will be removed in the next version.'/>" +
			"<input name='enddate'            desc='An alias for endmodifieddate. This input is deprecated and will be removed in the next version.'/>" +
			"<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>" +
			"<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>" +
			"<input name='totalbalance'       desc='A total balance which returned records should have. Limits the search to records with balances equal to TotalBalance.'/>" +
			"<input name='minbalance'         desc='A minimum balance which returned records should have. Limits the search to records with balances greater than or equal to MinBalance.'/>" +
			"<input name='maxbalance'         desc='A maximum balance which returned records should have. Limits the search to records with balances less than or equal to MaxBalance.'/>" +
			"<input name='pagesize'           desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>" +
			"<input name='includeretelements' desc='Elements to include in the response.' />" +
			"<input name='rows@next'          desc='Token identifying the next set of results.'/>" +
			"<input name='connectionguid'     desc='A unique guid used to identify an individual connection to QuickBooks.'/>"
			);
		desc.append(commonOutputs);
		desc.append(
			"</rsb:info>"
		);

		return desc.toString();
	}

}
