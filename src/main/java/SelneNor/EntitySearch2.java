/*
 * Runs an entity search for one request and publishes the number of records found. execute copies
 * the optional version input onto a fresh QueryBuilder2, applies the inherited common filters,
 * sets the query type, applies default session options, logs, searches, and then writes and pushes
 * the count output. The connection is closed through closeConnectionDefault whether the search
 * succeeds or fails, and any failure reaches the caller as a WrappedOAuthException. getDescription
 * returns the XML description of the accepted inputs and the count output.
 */
package SelneNor;

public class EntitySearch2 extends XmlQueryBuilder implements Searchable {


	@Override
    public void execute(RequestContext3 req) throws QbException3 {

		// Holds the failure caught during the search so the finally block can tell a failed run
		// from a successful one; it stays null when every step completes.
		Exception search2Ex = null;
		QueryBuilder2 query = new QueryBuilder2();
		try {

			// The version is set only when the request supplies it; otherwise the builder keeps
			// the version it already has.
			if (req.getInput("qbxmlversion") != null){
				query.setQbxmlVersion(req.getInput("qbxmlversion"));
			}

			applyCommonFilters(req, query);

			query.setQueryType(1);

			applyDefaultSessionOptions(req, query);

			logSearchRequest(req, query);

			query.search();

			// The sum is in parentheses so it is computed as a number before it becomes a string:
			// 3 list results and 5 transactions give "8", not "35".
			req.setOutput("count", "" + (query.getListCount() +
					query.getTxnCount()));

			req.pushOutput();

			// The connection is closed here only on success; after a failure it is closed in the
			// finally block instead.
			closeConnectionDefault(req, query);

		} catch (Exception e2) {
			// The return does not end the call quietly: the finally block still runs, finds the
			// stored exception and throws in its place, so a failure never ends in a normal
			// return.
			search2Ex = e2;
			return;
		} finally {

			// finish the request on failure as well, then report the error
			if (search2Ex != null) {
				// Only the message text of the original exception is carried into the wrapped
				// exception.
				closeConnectionDefault(req,query);
				throw new WrappedOAuthException(StringUtils2.getMessage(search2Ex));
			}
		}
	}

	@Override
	public String getDescription() {
		// The description is one XML string: an rsb:info element holding the inherited connection
		// parameters, one input element per supported request input, and the count output.
		StringBuffer doc = new StringBuffer();

        doc.append("<rsb:info                   desc='Searches Entities in QuickBooks.'>");
        doc.append(connectionParams);

		doc.append("<input name='querytype'              desc='The type of search to perform.' value='DataExtDef,Vendor,Employee,Bill,Invoice,CreditMemo,VendorCredit,SalesReceipt,PurchaseOrder,CCCredit,CCCharge,Customer,Estimate,SalesOrder,TimeTracking,ReceivePayment,JournalEntry,Item,Account,Deposit,InventoryAdjustment,PriceLevel,Class,CustomerType,JobType,PaymentMethod,PayrollItemWage,SalesTaxCode,ShipMethod,SalesRep,VendorType,BillToPay,ItemAssembliesCanBuild,ListDeleted,Preferences,ReceivePaymentToDeposit,SalesTaxPaymentCheck,TxnDeleted,ItemReceipt,BillPaymentCheck,BillPaymentCharge,StatementCharge,VehicleMileage,OtherTransaction,OtherList' />");
		doc.append("<input name='maxresults'             desc='Maximum number of results to be returned from this search.'/>");
		doc.append("<input name='endmodifieddate'        desc='Latest modified date to search for. Limits the search to records modified on or before this date.  When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
		doc.append("<input name='startmodifieddate'      desc='Earliest modified date to search for. Limits the search to records modified on or after this date. When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
		doc.append("<input name='starttxndate'           desc='Earliest transaction date to search for (ex: 2011-01-01).'/>");
		doc.append("<input name='endtxndate'             desc='Latest transaction date to search for (ex: 2011-03-03).'/>");
		doc.append("<input name='name'                   desc='Name to search for. Use in conjunction with MatchType for more granular control over the entries returned.'/>");
		doc.append("<input name='namematch'               desc='The type of match to use for this entity.' value='EXACT,CONTAINS,ENDSWITH,RANGEEND,RANGESTART,STARTSWITH'/>");
		doc.append("<input name='maxtotalbalance'        desc='A maximum balance which returned records should have. Limits the search to records with balances less than or equal to TotalBalanceMaximum. The amount should be formatted as a string in dollars.'/>");
		doc.append("<input name='mintotalbalance'        desc='A minimum balance which returned records should have. Limits the search to records with balances greater than or equal to TotalBalanceMinimum.'/>");
		doc.append("<input name='specialquerytype'        desc='The special query type; for example ItemService. When performing a special query the QueryType property should be set to qtOtherTransactionSearch or qtOtherListSearch, as appropriate.'/>");
		doc.append("<input name='activestatus'           desc='Whether or not the entity is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
		doc.append("<input name='isactive'            desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
		doc.append("<input name='pagesize'               desc='Page size used for retrieving results in multiple pages. Defaults to 0, which means results will be retrieved in one query. This requires QBXML Version 5.0 or higher to be used.' default='0'/>");
		doc.append("<input name='includelineitems'       desc='Whether or not to include line items in the response. Set to either true or false.' default='true'/>");


		doc.append("<input name=referencenumber           desc='The number for transaction (e.g.: Invoice #, PO #, etc.). Case sensitive. Use a colon (ex: 501:505) to input the referencenumber as a range.'/>");
		doc.append("<input name=referencenumbermatchtype           desc='The type of match to perform with referencenumber. If setting RANGE, referencenumber should be in the form (from:to), and either value may be omitted for an open ended range (e.g. 5:).' values='EXACT,STARTSWITH,ENDSWITH,CONTAINS,RANGE' default='EXACT' />");

		doc.append("<input name='includeretelements'     desc='Elements to include in the response.' />");

		// Documents the value execute writes under count, which is the sum of list and transaction
		// results.
		doc.append("<output name='count'                 desc='The count of elements in QuickBooks.'/>");
		doc.append("</rsb:info>");
		return doc.toString();
	}

}
