/*
 * Turns request parameters into an XML TransactionQueryRq request, sends it, and writes one output
 * row per returned transaction. execute opens the envelope, then appends either a single TxnID or
 * a chain of optional filters, with buildEntityFilter supplying the entity, account, item and
 * class filters; parameter values are XML-escaped before being embedded. The finished string is
 * sent through a NoteBuilder, and parseResponse walks the response entries by 1-based index,
 * copying fields into the context through selectValue, which turns any lookup failure into an
 * empty string. getDescription returns markup describing the accepted inputs and produced outputs.
 */
package SelneNor;

public class TransactionQuery extends QuickBooksRequestBuilder implements Searchable {

	private static String SEARCH_NAME = "searchtransactions";

	public TransactionQuery() {
	}

	/**
	 * The envelope opened here is closed only after every filter has been appended, so each filter
	 * element lands inside TransactionQueryRq in the order it is added below.
	 */
	@Override
	public void execute(RequestContext3 callingContext) throws QbException3 {

		// Get version and create the base request string
		NoteBuilder x = new NoteBuilder();
		String qbxmlversion = callingContext.getParam("qbxmlversion");
		// Rejects QBXML versions below 4.0 before any XML is built.
		checkMinQbxmlVersion(qbxmlversion, 4.0);
		String reqString = "<?xml version=\"1.0\" ?><?qbxml version=\"" + escapeParam(qbxmlversion) + "\"?>";
		reqString = reqString + "<QBXML><QBXMLMsgsRq onError=\"stopOnError\"><TransactionQueryRq>";

		// Failures while reading parameters or building filters land in the catch below, where
		// errors other than not-found ones are rethrown wrapped.
		try {

			// Parse input
			applyConnectionOptions(callingContext, x);
			String temp = "";

			// Specified id
			String id = callingContext.getParam("id");
			// A non-empty id short-circuits every other filter: only the TxnID element is emitted.
			if (!StringUtils2.isEmpty(id)) {
				reqString = reqString + xmlElement("TxnID", escapeParam(id));
			}

			// Otherwise get search parameters
			else {

				// Maximum results
				String maxresults = callingContext.getParam("maxresults");
				// MaxReturned is passed through as given; no numeric check happens here.
				if (!StringUtils2.isEmpty(maxresults))
					reqString = reqString + xmlElement("MaxReturned", escapeParam(maxresults));

				// Reference number search
				String refno = callingContext.getParam("referencenumber");
				// The reference number is escaped once, up front, so every match branch embeds the
				// same escaped value; with no match type given, nothing is emitted for it.
				if (!StringUtils2.isEmpty(refno)) {
					refno = escapeParam(refno);
					String matchtype = callingContext.getParam("referencenumbermatchtype");
					if (!StringUtils2.isEmpty(matchtype)) {
						// Upper-casing makes the comparison case-insensitive, so exact, Exact and
						// EXACT all select the same branch.
						matchtype = matchtype.toUpperCase();
						if (matchtype.equals("EXACT")) {
							// EXACT uses the case-sensitive reference number element rather than a
							// RefNumberFilter.
							reqString = reqString + xmlElement("RefNumberCaseSensitive", refno);
						} else if (matchtype.equals("STARTSWITH")) {
							// The three pattern matches share one RefNumberFilter shape and differ
							// only in the MatchCriterion text.
							reqString = reqString + xmlElementWithChildren("RefNumberFilter",
									xmlElement("MatchCriterion", "StartsWith"), xmlElement("RefNumber", refno));
						} else if (matchtype.equals("ENDSWITH")) {
							reqString = reqString + xmlElementWithChildren("RefNumberFilter",
									xmlElement("MatchCriterion", "EndsWith"), xmlElement("RefNumber", refno));
						} else if (matchtype.equals("CONTAINS")) {
							reqString = reqString + xmlElementWithChildren("RefNumberFilter",
									xmlElement("MatchCriterion", "Contains"), xmlElement("RefNumber", refno));
						} else if (matchtype.equals("RANGE")) {
							try {
								// The -1 limit keeps trailing empty fields: 501:505 gives [501,
								// 505] and 5: gives [5, ""] for an open upper end; a value with no
								// colon yields one element, so range[1] throws and is reported as
								// an invalid range.
								String[] range = refno.split(":", -1);
								reqString = reqString + xmlElementWithChildren("RefNumberRangeFilter",
										xmlElement("FromRefNumber", range[0]), xmlElement("ToRefNumber", range[1]));
							} catch (Exception ex) {
								throw ErrorFactory2
										.formatException(
												"500",
												"A matchtype of RANGE was specified, but an invalid range was specified in referencenumber: {0}",
												refno);
							}
						} else {
							// Any other match type is an error rather than being ignored.
							throw ErrorFactory2.formatException("500", "An unknown matchtype was specified: {0}.",
									matchtype);
						}
					}

				}

				// Modified date range; the date macro is used unless it is "All"
				// and at least one date is given.
				String modifieddatemacro = callingContext.getParam("modifieddatemacro");
				// Both bounds are formatted and escaped before the macro test; the checks below
				// treat an empty result on either side as an absent bound.
				String startmodifieddate = escapeParam(
						formatDateTime(callingContext, callingContext.getParam("startmodifieddate")));
				String endmodifieddate = escapeParam(
						formatDateTime(callingContext, callingContext.getParam("endmodifieddate")));

				if ((!StringUtils2.isEmpty(startmodifieddate) || !StringUtils2.isEmpty(endmodifieddate))
						&& modifieddatemacro.equalsIgnoreCase("All")) {
					// Example: with the macro All and only a start date, the second branch emits a
					// filter holding just FromModifiedDate; with both dates, both children are
					// emitted.
					if (!StringUtils2.isEmpty(startmodifieddate) && !StringUtils2.isEmpty(endmodifieddate)) {
						reqString = reqString + xmlElementWithChildren("TransactionModifiedDateRangeFilter",
								xmlElement("FromModifiedDate", startmodifieddate),
								xmlElement("ToModifiedDate", endmodifieddate));
					} else if (!StringUtils2.isEmpty(startmodifieddate)) {
						reqString = reqString + xmlElement("TransactionModifiedDateRangeFilter",
								xmlElement("FromModifiedDate", startmodifieddate));
					} else {
						reqString = reqString + xmlElement("TransactionModifiedDateRangeFilter",
								xmlElement("ToModifiedDate", endmodifieddate));
					}
				} else {
					reqString = reqString + xmlElement("TransactionModifiedDateRangeFilter",
							xmlElement("DateMacro", escapeParam(modifieddatemacro)));
				}

				// Transaction date range.
				String txndatemacro = callingContext.getParam("transactiondatemacro");
				// The converted dates may be null; they are normalised to empty strings so the
				// joined range never contains the text null.
				String starttxndate = toQbDate(callingContext.getParam("starttxndate"));
				String endtxndate = toQbDate(callingContext.getParam("endtxndate"));
				if (starttxndate == null)
					starttxndate = "";
				if (endtxndate == null)
					endtxndate = "";
				// Joining with a colon lets a missing side show up as an empty field: a start date
				// alone gives "start:", and neither date gives ":", which selects the macro
				// branch.
				String daterange = starttxndate + ":" + endtxndate;
				// Explicit transaction dates are honoured only when the macro is All; any other
				// macro wins even if dates were supplied.
				if (StringUtils2.isEmpty(daterange) || daterange.equals(":") || !txndatemacro.equalsIgnoreCase("All")) {
					reqString = reqString + xmlElement("TransactionDateRangeFilter",
							xmlElement("DateMacro", escapeParam(txndatemacro)));
				} else {
					try {
						// A split failure, such as too few fields for range[1], is reported
						// together with the joined range text.
						String[] range = StringUtils2.split(daterange, false, ":");
						reqString = reqString + xmlElementWithChildren("TransactionDateRangeFilter",
								xmlElement("FromTxnDate", escapeParam(range[0])),
								xmlElement("ToTxnDate", escapeParam(range[1])));
					} catch (Exception ex) {
						throw ErrorFactory2.formatException("500",
								"A daterange was specified, but an invalid range was specified: {0}", daterange);
					}
				}

				// Filter by entity, account, item, class
				temp = buildEntityFilter(callingContext, "Entity");
				reqString = reqString + temp;

				temp = buildEntityFilter(callingContext, "Account");
				reqString = reqString + temp;

				temp = buildEntityFilter(callingContext, "Item");
				reqString = reqString + temp;

				temp = buildEntityFilter(callingContext, "Class");
				reqString = reqString + temp;

				// Transaction type filter
				String txnTypeFilter = callingContext.getParam("type");
				// The type is passed through as given, wrapped in a nested TxnTypeFilter element.
				if (!StringUtils2.isEmpty(txnTypeFilter))
					reqString = reqString + xmlElement("TransactionTypeFilter",
							xmlElement("TxnTypeFilter", escapeParam(txnTypeFilter)));

				// Posting status
				String postingstatus = callingContext.getParam("postingstatus");
				if (!StringUtils2.isEmpty(postingstatus))
					reqString = reqString + xmlElement("TransactionPostingStatusFilter", escapeParam(postingstatus));

				// Paid status
				String paidstatus = callingContext.getParam("paidstatus");
				// User-facing values are mapped onto request terms: ALL to Either, PAID to Closed,
				// UNPAID to Open; any other value adds no paid-status filter.
				if (!StringUtils2.isEmpty(paidstatus)) {
					if (paidstatus.toUpperCase().equals("ALL")) {
						reqString = reqString + xmlElement("TransactionPaidStatusFilter", "Either");
					} else if (paidstatus.toUpperCase().equals("PAID")) {
						reqString = reqString + xmlElement("TransactionPaidStatusFilter", "Closed");
					} else if (paidstatus.toUpperCase().equals("UNPAID")) {
						reqString = reqString + xmlElement("TransactionPaidStatusFilter", "Open");
					}
				}
			}

			// The closing tags are appended only when every filter was built without an exception.
			reqString = reqString + "</TransactionQueryRq></QBXMLMsgsRq></QBXML>";
		} catch (Exception ex) {
			// Not-found exceptions are dropped here; all others are wrapped in
			// WrappedOAuthException and propagate to the caller.
			if (!isNotFoundException(ex)) {
				throw new WrappedOAuthException(ex);
			}
		}

		// Execute request and parse results
		parseResponse(callingContext, x.sendRequest(reqString));
	}

	/**
	 * Returns the descriptor markup listing the connection parameters, each accepted input with
	 * its allowed values and defaults, and the output columns; the text is fixed apart from
	 * connectionStringParams.
	 */
	@Override
	public String getDescription() {

		// Built by successive appends; the runs of spaces and tabs inside the strings are carried
		// into the output as they are.
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info ");
		sb.append("                    desc='Performs a generic Transaction Query in QuickBooks. ");
		sb.append("Allows broad searches, but does not return fully populated transactions. ");
		sb.append("Not supported when using QuickBooks Online Edition.");
		sb.append("'>");
		// Inherited connection parameters are spliced in before the operation-specific inputs.
		sb.append(connectionStringParams);
		sb
				.append("<input name=qbxmlversion       desc='The version of QBXML used. It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 4.0.' "
						+ " def='4.0' />");

		sb
				.append("<input name=id             \t\tdesc='Quickbooks-assigned ID for a single transaction. Overrides all other search criteria. Will return only 1 result.'/>");
		sb
				.append("<input name=referencenumber       \t\tdesc='The number for transaction (e.g.: Invoice #, PO #, etc.). Case sensitive. Use a colon (ex: 501:505) to input the referencenumber as a range.'/>");
		sb
				.append("<input name=referencenumbermatchtype       \t\tdesc='The type of match to perform with referencenumber. If setting RANGE, referencenumber should be in the form (from:to), and either value may be omitted for an open ended range (e.g. 5:).' values='EXACT,STARTSWITH,ENDSWITH,CONTAINS,RANGE' "
						+ "default='EXACT' />");
		sb
				.append("<input name=transactiondatemacro   desc='Filters results based on date of transaction.' "
						+ "values='All, LastCalendarQuarter, LastCalendarQuarterToDate, LastCalendarYear, LastCalendarYearToDate, LastFiscalQuarterToDate, LastFiscalYearToDate, LastMonthToDate, LastWeekToDate, NextCalendarQuarter, NextCalendarYear, NextFiscalQuarter, NextFiscalYear, NextFourWeeks, NextMonth, NextWeek, ThisCalendarQuarter, ThisCalendarQuarterToDate, ThisCalendarYear, ThisCalendarYearToDate, ThisFiscalQuarter, ThisFiscalYear, ThisMonth, ThisWeek, ThisWeekToDate, Today, Yesterday' "
						+ "default='All' />");

		sb
				.append("<input name=modifieddatemacro    \tdesc='Filters results based on the last modified date of transaction in Quickbooks. Overrides moddaterange.' "
						+ "values='All, LastCalendarQuarter, LastCalendarQuarterToDate, LastCalendarYear, LastCalendarYearToDate, LastFiscalQuarterToDate, LastFiscalYearToDate, LastMonthToDate, LastWeekToDate, NextCalendarQuarter, NextCalendarYear, NextFiscalQuarter, NextFiscalYear, NextFourWeeks, NextMonth, NextWeek, ThisCalendarQuarter, ThisCalendarQuarterToDate, ThisCalendarYear, ThisCalendarYearToDate, ThisFiscalQuarter, ThisFiscalYear, ThisMonth, ThisWeek, ThisWeekToDate, Today, Yesterday' "
						+ "default='All' />");
		sb
				.append("<input name=entity          \t\tdesc='The customer, employee, vendor, or other name associated with the transaction. '/>");
		sb
				.append("<input name=entitytype      \t\tdesc='The type of match to perform with entity. ID refers to Quickbooks-assigned ListID for entity. WithChildren returns results matching children of the entity as well (i.e., matches a customer and the jobs for that customer).' values='Name, ID, NameWithChildren, IDWithChildren' "
						+ "default='Name' />");
		sb
				.append("<input name=account         \t\tdesc='The account associated with the transaction. '/>");
		sb
				.append("<input name=accounttype     \t\tdesc='The type of match to perform with account.' values='Name, ID, NameWithChildren, IDWithChildren' "
						+ "default='Name' />");
		sb
				.append("<input name=item            \t\tdesc='An item appearing on the transaction. '/>");
		sb
				.append("<input name=itemtype        \t\tdesc='The type of match to perform with item.' values='Name, ID, NameWithChildren, IDWithChildren' "
						+ "default='Name' />");
		sb
				.append("<input name=class           \t\tdesc='The class applied to the transaction. '/>");
		sb
				.append("<input name=classtype       \t\tdesc='The type of match to perform with class.' values='Name, ID, NameWithChildren, IDWithChildren' "
						+ "default='Name' />");
		sb
				.append("<input name=maxresults     \t\tdesc='Maximum number of results to be returned from this search.'/>");

		sb
				.append("<input name=type         \t\t  desc='Type of transaction to return.' values='All, ARRefundCreditCard, Bill, BillPaymentCheck, BillPaymentCreditCard, BuildAssembly, Charge, Check, CreditCardCharge, CreditCardCredit, CreditMemo, Deposit, Estimate, InventoryAdjustment, Invoice, ItemReceipt, JournalEntry, LiabilityAdjustment, Paycheck, PayrollLiabilityCheck, PurchaseOrder, ReceivePayment, SalesOrder, SalesReceipt, SalesTaxPaymentCheck, Transfer, VendorCredit, YTDAdjustment' "
						+ "default='"
						+ "All'/>");

		sb
				.append("<input name=postingstatus   \t\tdesc='Posting status of transactions to return.' values='Either, NonPosting, Posting' "
						+ "default='Either' />");
		sb
				.append("<input name=paidstatus      \t\tdesc='Paid status of transactions to return.' values='ALL, PAID, UNPAID' "
						+ "default='ALL' />");
		sb
				.append("<input name=endmodifieddate     \tdesc='Latest modified date to search for. Limits the search to records modified on or before this date. Supported date format: yyyy-MM-dd.'/>");
		sb
				.append("<input name=startmodifieddate   \tdesc='Earliest modified date to search for. Limits the search to records modified on or after this date. Supported date format: yyyy-MM-dd.'/>");

		sb
				.append("<input name=endtxndate  \t      desc='Latest transaction date to search for. Limits the search to transactions with a date on or before TransactionDateEnd. Supported date format: yyyy-MM-dd.'/>");

		sb
				.append("<input name=starttxndate  \t    desc='Earliest transaction date to search for. Limits the search to transactions with a date on or after TransactionDateStart. Supported date format: yyyy-MM-dd.'/>");

		sb
				.append("<output name=type        \t\t  desc='The transaction type of the result.' />");
		sb
				.append("<output name=id          \t\t  desc='The Quickbooks-assigned unique ID of the transaction.' />");
		sb
				.append("<output name=timecreated       desc='The date the transaction was created in Quickbooks.' />");

		sb
				.append("<output name=timemodified      desc='The time the transaction was last modified in Quickbooks.' />");
		sb
				.append("<output name=entity        \t\tdesc='The name of the entity (customer, vendor, employee, other name) appearing on the transaction.' />");
		sb
				.append("<output name=entityid       \t\tdesc='The Quickbooks-assigned unique ID of the transaction entity.' />");
		sb
				.append("<output name=accountname    \t\tdesc='The name of the account appearing on the transaction.' />");
		sb
				.append("<output name=accountid      \t\tdesc='The Quickbooks-assigned unique ID of the transaction account.' />");
		sb
				.append("<output name=date        \t   \tdesc='The date of the transaction.' />");
		sb
				.append("<output name=referencenumber      \t\tdesc='The reference number (Invoice #, PO #, etc.) of the transaction.' />");
		sb
				.append("<output name=amount         \t\tdesc='The amount of the transaction.' />");
		sb
				.append("<output name=memo           \t\tdesc='The memo appearing on the transaction.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	/**
	 * Reads the parameter named by the lowercased type and its companion type parameter, e.g.
	 * Account reads account and accounttype. The upper-cased match type picks the child element:
	 * ID to ListID, IDWITHCHILDREN to ListIDWithChildren, NAME to FullName, NAMEWITHCHILDREN to
	 * FullNameWithChildren, each wrapped in a Transaction<type>Filter element. An empty value, or
	 * a value with no match type, returns an empty string; an unrecognised match type throws with
	 * the type name upper-cased in the message.
	 */
	String buildEntityFilter(RequestContext3 callingContext, String type) throws QbException3 {

		String input = callingContext.getParam(type.toLowerCase());
		String query = "";

		if (!StringUtils2.isEmpty(input)) {
			// The value is already known to be non-empty here, so escapeXmlValue is called
			// directly instead of through escapeParam.
			input = escapeXmlValue(input);
			String matchtype = callingContext.getParam(type.toLowerCase() + "type");
			if (!StringUtils2.isEmpty(matchtype)) {
				matchtype = matchtype.toUpperCase();
				if (matchtype.equals("ID"))
					query = xmlElement("Transaction" + type + "Filter", xmlElement("ListID", input));
				else if (matchtype.equals("IDWITHCHILDREN"))
					query = xmlElement("Transaction" + type + "Filter", xmlElement("ListIDWithChildren", input));
				else if (matchtype.equals("NAME"))
					query = xmlElement("Transaction" + type + "Filter", xmlElement("FullName", input));
				else if (matchtype.equals("NAMEWITHCHILDREN"))
					query = xmlElement("Transaction" + type + "Filter", xmlElement("FullNameWithChildren", input));
				else
					throw ErrorFactory2.formatException("500", "An unknown {0}type was specified: {1}",
							type.toUpperCase(), matchtype);
			}
		}
		return query;
	}

	/**
	 * Uses a fresh NoteBuilder as a parser, separate from the one that sent the request. The entry
	 * count is read once after selecting the response path, so the per-field selects inside the
	 * loop, which move the selection, do not change how many rows are emitted. Indices start at 1,
	 * as in XPath; each iteration writes fifteen values and then calls nextRow, so a response
	 * holding three transactions yields three rows.
	 */
	void parseResponse(RequestContext3 context, String response) throws QbException3 {

		NoteBuilder x = new NoteBuilder();
		x.config("EnforceMaxLength=False");
		x.load(response);
		String path = "/QBXML/QBXMLMsgsRs/TransactionQueryRs/";
		x.select(path);
		int count = x.getCount();
		for (int i = 1; i <= count; i++) {
			// Each path carries the index, so every lookup targets the i-th response entry rather
			// than the current selection.
			context.setValue("id", selectValue(x, path + "[" + i + "]/TxnID"));
			context.setValue("timecreated", selectValue(x, path + "[" + i + "]/TimeCreated"));
			context.setValue("timemodified", selectValue(x, path + "[" + i + "]/TimeModified"));
			context.setValue("type", selectValue(x, path + "[" + i + "]/TxnType"));
			context.setValue("entity", selectValue(x, path + "[" + i + "]/EntityRef/FullName"));
			context.setValue("entityid", selectValue(x, path + "[" + i + "]/EntityRef/ListID"));
			context.setValue("accountname", selectValue(x, path + "[" + i + "]/AccountRef/FullName"));
			context.setValue("accountid", selectValue(x, path + "[" + i + "]/AccountRef/ListID"));
			context.setValue("date", selectValue(x, path + "[" + i + "]/TxnDate"));
			context.setValue("referencenumber", selectValue(x, path + "[" + i + "]/RefNumber"));
			context.setValue("amount", selectValue(x, path + "[" + i + "]/Amount"));
			// Currency and exchange-rate fields are read too; when those elements are absent,
			// selectValue returns empty strings.
			context.setValue("currencyname", selectValue(x, path + "[" + i + "]/CurrencyRef/FullName"));
			context.setValue("currencyid", selectValue(x, path + "[" + i + "]/CurrencyRef/ListID"));
			context.setValue("exchangerate", selectValue(x, path + "[" + i + "]/ExchangeRate"));
			context.setValue("memo", selectValue(x, path + "[" + i + "]/Memo"));
			context.nextRow();
		}
	}

	/**
	 * Null or empty values are returned unchanged, so an absent parameter can be passed straight
	 * through.
	 */
	private String escapeParam(String value) {
		return StringUtils2.isEmpty(value) ? value : escapeXmlValue(value);
	}

	/**
	 * Moves the builder's current selection to the given path and reads its value; any exception,
	 * including one from a missing element, becomes an empty string so that a single absent field
	 * never aborts the row.
	 */
	String selectValue(NoteBuilder x, String xpath) {
		try {
			x.select(xpath);
			return x.getValue();
		} catch (Exception ex) {
			return "";
		}
	}
}
