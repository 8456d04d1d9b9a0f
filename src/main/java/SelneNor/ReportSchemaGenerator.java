/*
 * Generates a script schema file (.rsd) that describes the columns and filter inputs of one
 * accounting report. execute stores the request parameters, configures the connection, and hands
 * off to createSchema. createSchema maps the requested ReportType to a report operation name,
 * validates the filter inputs and copies them into requestParams, then runs that operation with
 * this object as the receiver. Each returned row arrives through accept and is appended to rows,
 * and createSchema reads the leading TitleData rows to derive column names and types. It then
 * writes an rsb:script document whose info block repeats the forwarded inputs with the caller's
 * values as defaults, and it sets the file path and column count as outputs.
 */
package SelneNor;

import java.io.File;
import java.util.Vector;

/**
 * Serves both as the operation invoked through execute and as the receiver handed to the report
 * call in createSchema. For that reason accept must append to the same rows collection that the
 * column scan in createSchema later reads.
 */
public class ReportSchemaGenerator extends BaseOperation implements Searchable, SchemaOperation {

	private Vector items = new Vector();
	private int index = 0;
	private boolean ready = false;
	private static int limit = 10;

	// Parameters.
	private static String reportTypes = "1099Detail  " + ", APAgingDetail    "
			+ ", APAgingSummary    " + ", ARAgingDetail    "
			+ ", ARAgingSummary    " + ", AuditTrail  "
			+ ", BalanceSheetBudgetOverview    "
			+ ", BalanceSheetBudgetVsActual "
			+ ", BalanceSheetDetail   "
			+ ", BalanceSheetPrevYearComp           "
			+ ", BalanceSheetStandard   " + ", BalanceSheetSummary   "
			+ ", CheckDetail  " + ", CollectionsReport  "
			+ ", CustomDetail " + ",  CustomerBalanceDetail   "
			+ ", CustomerBalanceSummary   " + ", DepositDetail  "
			+ ", EmployeeEarningsSummary   "
			+ ", EmployeeStateTaxesDetail    " + ", EstimatesByJob   "
			+ ", ExpenseByVendorDetail    " + ", ExpenseByVendorSummary    "
			+ ", GeneralLedger  " + ", IncomeByCustomerDetail    "
			+ ", IncomeByCustomerSummary    " + ", IncomeTaxDetail   "
			+ ", IncomeTaxSummary   " + ", InventoryStockStatusByItem     "
			+ ", InventoryStockStatusByVendor     "
			+ ", InventoryValuationDetail   "
			+ ", InventoryValuationSummary   " + ", ItemEstimatesVsActuals    "
			+ ", ItemProfitability  " + ", JobEstimatesVsActualsDetail     "
			+ ", JobEstimatesVsActualsSummary     "
			+ ", JobProfitabilityDetail   " + ", JobProfitabilitySummary   "
			+ ", JobProgressInvoicesVsEstimates     " + ", Journal "
			+ ", MissingChecks  " + ", OpenInvoices  "
			+ ", OpenPOs              " + ", OpenPOsByJob                "
			+ ", OpenSalesOrderByCustomer      "
			+ ", OpenSalesOrderByItem      " + ", PayrollItemDetail   "
			+ ", PayrollLiabilityBalances   " + ", PayrollReviewDetail   "
			+ ", PayrollSummary  " + ", PayrollTransactionDetail   "
			+ ", PayrollTransactionsByPayee    " + ", PendingSales  "
			+ ", PhysicalInventoryWorksheet   "
			+ ", ProfitAndLossBudgetOverview     "
			+ ", ProfitAndLossBudgetPerformance   "
			+ ", ProfitAndLossBudgetVsActual      "
			+ ", ProfitAndLossByClass   " + ", ProfitAndLossByJob   "
			+ ", ProfitAndLossDetail  "
			+ ", ProfitAndLossPrevYearComp          "
			+ ", ProfitAndLossStandard  "
			+ ", ProfitAndLossYTDComp         "
			+ ", PurchaseByItemDetail    " + ", PurchaseByItemSummary    "
			+ ", PurchaseByVendorDetail    " + ", PurchaseByVendorSummary    "
			+ ", SalesByCustomerDetail    " + ", SalesByCustomerSummary    "
			+ ", SalesByItemDetail    " + ", SalesByItemSummary    "
			+ ", SalesByRepDetail    " + ", SalesByRepSummary    "
			+ ", SalesTaxLiability   " + ", SalesTaxRevenueSummary    "
			+ ", TimeByItem   " + ", TimeByJobDetail    "
			+ ", TimeByJobSummary    " + ", TimeByName   " + ", TrialBalance  "
			+ ", TxnDetailByAccount    " + ", TxnListByCustomer    "
			+ ", TxnListByDate    " + ", TxnListByVendor    "
			+ ", UnbilledCostsByJob    " + ", UnpaidBillsDetail   "
			+ ", VendorBalanceDetail   " + ", VendorBalanceSummary";

	/**
	 * Display titles in the same order as reportTypes. createSchema splits both strings on commas
	 * and pairs the entries by index, so adding, removing or reordering an entry in one list needs
	 * the same change in the other. For example, AUDITTRAIL is entry 5 of reportTypes and entry 5
	 * here is Audit Trail, which gives the description Audit Trail Report. No title may contain a
	 * comma, or every later pairing shifts by one.
	 */
	private static String reportTitles = "" + "Detail 1099 , "
			+ "A/P Aging Detail , " + "A/P Aging Summary , "
			+ "A/R Aging Detail , " + "A/R Aging Summary , "
			+ "Audit Trail , "
			+ "Balance Sheet Budget Overview , "
			+ "Budget vs. Actual          , "
			+ "Balance Sheet Detail , "
			+ "Balance Sheet Prev Year Comparison , "
			+ "Balance Sheet Standard , "
			+ "Balance Sheet Summary , "
			+ "Check Detail , "

			+ "Collections Report , "
			+ "Custom Detail , "
			+ "Customer Balance Detail , "
			+ "Customer Balance Summary , "
			+ "Deposit Detail , "
			+ "Employee Earnings Summary , "

			+ "Employee State Taxes Detail , "
			+ "Estimates By Job , "
			+ "Expense By Vendor Detail , "
			+ "Expense By Vendor Summary , "
			+ "General Ledger , "
			+ "Income By Customer Detail , "

			+ "Income By Customer Summary , "
			+ "Income Tax Detail , "
			+ "Income Tax Summary , "
			+ "Inventory Stock Status By Item , "
			+ "Inventory Stock Status By Vendor , "
			+ "Inventory Valuation Detail , "

			+ "Inventory Valuation Summary , "
			+ "Item Estimates Vs Actuals , "
			+ "Item Profitability , "
			+ "Job Estimates Vs Actuals Detail , "

			+ "Job Estimates Vs Actuals Summary , "
			+ "Job Profitability Detail , "
			+ "Job Profitability Summary , "
			+ "Job Progress Invoices Vs Estimates , "
			+ "Journal , "
			+ "Missing Checks , "

			+ "Open Invoices , "
			+ "Open Purchase Orders , "
			+ "Open Purchase Orders By Job , "
			+ "Open Sales Orders By Customer , "
			+ "Open Sales Orders By Item , "
			+ "Payroll Item Detail , "

			+ "Payroll Liability Balances , "
			+ "Payroll Review Detail , "
			+ "Payroll Summary , "
			+ "Payroll Transaction Detail , "
			+ "Payroll Transactions By Payee , "
			+ "Pending Sales , "

			+ "Physical Inventory Worksheet , "
			+ "Budget Overview (Profit & Loss) , "
			+ "Profit & Loss Budget Performance , "
			+ "Budget vs Actual (Profit & Loss) , "
			+ "Profit & Loss By Class , "
			+ "Profit & Loss By Job , "

			+ "Profit & Loss Detail , "
			+ "Profit & Loss Prev Year Comparison , "
			+ "Profit & Loss Standard , "
			+ "Profit & Loss YTD Comparison , "
			+ "Purchase By Item Detail , "
			+ "Purchase By Item Summary , "

			+ "Purchase By Vendor Detail , "
			+ "Purchase By Vendor Summary , "
			+ "Sales By Customer Detail , "
			+ "Sales By Customer Summary , "
			+ "Sales By Item Detail , "
			+ "Sales By Item Summary , "

			+ "Sales By Rep Detail , "
			+ "Sales By Rep Summary , "
			+ "Sales Tax Liability , "
			+ "Sales Tax Revenue Summary , "
			+ "Time By Item , "
			+ "Time By Job Detail , "

			+ "Time By Job Summary , "
			+ "Time By Name , "
			+ "Trial Balance , "
			+ "Txn Detail By Account , "
			+ "Txn List By Customer , "
			+ "Txn List By Date , "
			+ "Txn List By Vendor , "
			+ "Unbilled Costs By Job , "
			+ "Unpaid Bills Detail , "
			+ "Vendor Balance Detail , "
			+ "Vendor Balance Summary";

	/**
	 * Each input fragment below ends with a space, a slash, a closing angle bracket and CRLF.
	 * appendDefault cuts exactly the last four characters (slash, bracket, CR, LF) to splice in a
	 * default attribute before the tag closes, so a new fragment must keep that ending. The same
	 * fragments feed both this operation's own info block and the generated schema.
	 */
	private static String reportPeriodInput = "<input name=\"ReportPeriod\"               desc=\"Report date range in the format fromdate:todate where either value may be omitted for an open-ended range (e.g., 2009-12-25:). Supported date format: yyyy-MM-dd.\" />\r\n";
	private static String dateRangeMacroInput = "<input name=\"ReportDateRangeMacro\"       desc=\"A macro that can be specified for the report date range.\" value=\"ALL,TODAY,THISWEEK,THISWEEKTODATE,THISMONTH,THISMONTHTODATE,THISQUARTER,THISQUARTERTODATE,THISYEAR,THISYEARTODATE,YESTERDAY,LASTWEEK,LASTWEEKTODATE,LASTMONTH,LASTMONTHTODATE,LASTQUARTER,LASTQUARTERTODATE,LASTYEAR,LASTYEARTODATE,NEXTWEEK,NEXTFOURWEEKS,NEXTMONTH,NEXTQUARTER,NEXTYEAR\" />\r\n";
	private static String accountTypeInput = "<input name=\"AccountType\"                desc=\"The specific type of account to request in the report.\" value=\"NONE,ACCOUNTSPAYABLE,ACCOUNTSRECEIVABLE,ALLOWEDFOR1099,APANDSALESTAX,APORCREDITCARD,ARANDAP,ASSET,BALANCESHEET,BANK,BANKANDARANDAPANDUF,BANKANDUF,COSTOFSALES,CREDITCARD,CURRENTASSET,CURRENTASSETANDEXPENSE,CURRENTLIABILITY,EQUITY,EQUITYANDINCOMEANDEXPENSE,EXPENSEANDOTHEREXPENSE,FIXEDASSET,INCOMEANDEXPENSE,INCOMEANDOTHERINCOME,LIABILITY,LIABILITYANDEQUITY,LONGTERMLIABILITY,NONPOSTING,ORDINARYEXPENSE,ORDINARYINCOME,ORDINARYINCOMEANDCOGS,ORDINARYINCOMEANDEXPENSE,OTHERASSET,OTHERCURRENTASSET,OTHERCURRENTLIABILITY,OTHEREXPENSE,OTHERINCOME,OTHERINCOMEOREXPENSE\" />\r\n";
	private static String accountListInput = "<input name=\"AccountList\"                desc=\"A comma separated list of account names or IDs. Also specify a value for AccountListType if specifying a value for this input.\" />\r\n";
	private static String accountListTypeInput = "<input name=\"AccountListType\"            desc=\"Allows the user to query for specific list accounts.\" value=\"LISTID,FULLNAME,LISTIDWITHCHILDREN,FULLNAMEWITHCHILDREN\" />\r\n";
	private static String entityTypeInput = "<input name=\"EntityType\"                 desc=\"The specific type of entity to request in the report.\" value=\"NONE,CUSTOMER,EMPLOYEE,OTHERNAME,VENDOR\" />\r\n";
	private static String entityListInput = "<input name=\"EntityList\"                 desc=\"A comma separated list of entity names or IDs. Also specify a value for EntityListType if specifying a value for this input.\" />\r\n";
	private static String entityListTypeInput = "<input name=\"EntityListType\"             desc=\"Allows the user to query for specific list of entities.\" value=\"LISTID,FULLNAME,LISTIDWITHCHILDREN,FULLNAMEWITHCHILDREN\" />\r\n";
	private static String itemTypeInput = "<input name=\"ItemType\"                   desc=\"The specific type of item to request in the report.\" value=\"NONE,ALLEXCEPTFIXEDASSET,ASSEMBLY,DISCOUNT,FIXEDASSET,INVENTORY,INVENTORYANDASSEMBLY,NONINVENTORY,OTHERCHARGE,PAYMENT,SALES,SALESTAX,SERVICE\" />\r\n";
	private static String itemListInput = "<input name=\"ItemList\"                   desc=\"A comma separated list of item names or IDs. Also specify a value for ItemListType if specifying a value for this input.\" />\r\n";
	private static String itemListTypeInput = "<input name=\"ItemListType\"               desc=\"Allows the user to query for specific list of items.\" value=\"LISTID,FULLNAME,LISTIDWITHCHILDREN,FULLNAMEWITHCHILDREN\" />\r\n";
	private static String classListInput = "<input name=\"ClassList\"                  desc=\"A comma separated list of class names or IDs. Also specify a value for ClassListType if specifying a value for this input.\" />\r\n";
	private static String classListTypeInput = "<input name=\"ClassListType\"              desc=\"Allows the user to query for specific list of classes.\" value=\"LISTID,FULLNAME,LISTIDWITHCHILDREN,FULLNAMEWITHCHILDREN\" />\r\n";
	private static String modifiedDateRangeInput = "<input name=\"ModifiedDateRange\"          desc=\"Date modified range in the format fromdate:todate where either value may be omitted for an open-ended range (e.g., 2009-12-25:). Supported date format: yyyy-MM-dd.\" />\r\n";
	private static String modifiedDateRangeMacroInput = "<input name=\"ModifiedDateRangeMacro\"     desc=\"A predefined date modified range.\" values=\"ALL,TODAY,THISWEEK,THISWEEKTODATE,THISMONTH,THISMONTHTODATE,THISQUARTER,THISQUARTERTODATE,THISYEAR,THISYEARTODATE,YESTERDAY,LASTWEEK,LASTWEEKTODATE,LASTMONTH,LASTMONTHTODATE,LASTQUARTER,LASTQUARTERTODATE,LASTYEAR,LASTYEARTODATE,NEXTWEEK,NEXTFOURWEEKS,NEXTMONTH,NEXTQUARTER,NEXTYEAR\" />\r\n";
	private static String detailLevelInput = "<input name=\"DetailLevel\"                desc=\"The level of detail to include in the report.\" values=\"ALL, ALLEXCEPTSUMMARY, SUMMARYONLY\" />\r\n";
	private static String summarizeColumnsByInput = "<input name=\"SummarizeColumnsBy\"         desc=\"Determines which data the report calculates and how the columns will be labeled across the top of the report.\" value=\"NONE,ACCOUNT,BALANCESHEET,CLASS,CUSTOMER,CUSTOMERTYPE,DAY,EMPLOYEE,FOURWEEK,HALFMONTH,INCOMESTATEMENT,ITEMDETAIL,ITEMTYPE,MONTH,PAYEE,PAYMENTMETHOD,PAYROLLITEMDETAIL,QUARTER,SALESREP,SALESTAXCODE,SHIPMETHOD,TERMS,TOTALONLY,TWOWEEK,VENDOR,VENDORTYPE,WEEK,YEAR\" />\r\n";
	private static String includeSubColumnsInput = "<input name=\"IncludeSubColumns\"          desc=\"A boolean indicating if subcolumns should be included.\" />\r\n";
	private static String includeColumnsInput = "<input name=\"IncludeColumns\"             desc=\"A comma separated list of columns to include. Supported values include ACCOUNT,AGING,AMOUNT,AMOUNTDIFFERENCE,AVERAGECOST,BILLEDDATE,BILLINGSTATUS,CALCULATEDAMOUNT,CLASS,CLEAREDSTATUS,COSTPRICE,CREDIT,CURRENCY,DATE,DEBIT,DELIVERYDATE,DUEDATE,ESTIMATEACTIVE,EXCHANGERATE,FOB,INCOMESUBJECTTOTAX,INVOICED,ITEM,ITEMDESC,LASTMODIFIEDBY,LATESTORPRIORSTATE,MEMO,MODIFIEDTIME,NAME,NAMEACCOUNTNUMBER,NAMEADDRESS,NAMECITY,NAMECONTACT,NAMEEMAIL,NAMEFAX,NAMEPHONE,NAMESTATE,NAMEZIP,OPENBALANCE,ORIGINALAMOUNT,PAIDAMOUNT,PAIDSTATUS,PAIDTHROUGHDATE,PAYMENTMETHOD,PAYROLLITEM,PONUMBER,PRINTSTATUS,PROGRESSAMOUNT,PROGRESSPERCENT,QUANTITY,QUANTITYAVAILABLE,QUANTITYONHAND,QUANTITYONSALESORDER,RECEIVEDQUANTITY,REFNUMBER,RUNNINGBALANCE,SALESREP,SALESTAXCODE,SHIPDATE,SHIPMETHOD,SOURCENAME,SPLITACCOUNT,SSNORTAXID,TAXLINE,TAXTABLEVERSION,TERMS,TXNID,TXNNUMBER,TXNTYPE,UNITPRICE,USEREDIT,VALUEONHAND,WAGEBASE,WAGEBASETIPS\" />\r\n";
	private static String includeAccountsInput = "<input name=\"IncludeAccounts\"            desc=\"Indicates whether this report should include all accounts or just those that are currently in use.\" value=\"ALL,INUSE\" />\r\n";
	private static String summarizeRowsByInput = "<input name=\"SummarizeRowsBy\"            desc=\"Determines along with includecolumnlist, in most cases, what data is calculated for this report and controls how the rows are organized and labeled. For example, if you set the value to Account, the reports row labels might be Checking, Savings, and so on.\" value=\"NONE,ACCOUNT,BALANCESHEET,CLASS,CUSTOMER,CUSTOMERTYPE,DAY,EMPLOYEE,FOURWEEK,HALFMONTH,INCOMESTATEMENT,ITEMDETAIL,ITEMTYPE,MONTH,PAYEE,PAYMENTMETHOD,PAYROLLITEMDETAIL,QUARTER,SALESREP,SALESTAXCODE,SHIPMETHOD,TAXLINE,TERMS,TOTALONLY,TWOWEEK,VENDOR,VENDORTYPE,WEEK,YEAR\" />\r\n";
	private static String reportCalendarInput = "<input name=\"ReportCalendar\"             desc=\"Specifies the type of year that will be used for this report.\" values=\"NONE,CALENDARYEAR,FISCALYEAR,TAXYEAR\" />\r\n";
	private static String returnRowsInput = "<input name=\"ReturnRows\"                 desc=\"Specifies whether you want the report to include only rows with active information, only rows with nonzero values, or all rows regardless of their content or active status.\" values=\"NONE,ACTIVEONLY,NONZERO,All\" />\r\n";
	private static String returnColumnsInput = "<input name=\"ReturnColumns\"              desc=\"Specifies whether you want the report to include only columns with active information, only columns with nonzero values, or all columns regardless of their content or active status.\" values=\"NONE,ACTIVEONLY,NONZERO,All\" />\r\n";
	private static String postingStatusInput = "<input name=\"PostingStatus\"              desc=\"Allows you to query for posting reports, nonposting reports, or reports that are either one.\" values=\"EITHER,NONPOSTING,POSTING\" />\r\n";
	private static String reportAsOfInput = "<input name=\"ReportAsOf\"                 desc=\"The report will return open balance information up to the reportopenbalanceasof date.\" value=\"REPORTENDDATE,TODAY\" />\r\n";
	/**
	 * The accepted transaction type names appear only inside the description text. Unlike most
	 * other fragments, this one carries no value list.
	 */
	private static String transactionTypesInput = "<input name=\"TransactionTypes\"           desc=\"A comma separated list of the transaction types you want the report to cover. Values include ALL,ARREFUNDCREDITCARD,BILL,BILLPAYMENTCHECK,BILLPAYMENTCREDITCARD,BUILDASSEMBLY,CHARGE,CHECK,CREDITCARDCHARGE,CREDITCARDCREDIT,CREDITMEMO,DEPOSIT,ESTIMATE,INVENTORYADJUSTMENT,INVOICE,ITEMRECEIPT,JOURNALENTRY,LIABILITYADJUSTMENT,PAYCHECK,PAYROLLLIABILITYCHECK,PURCHASEORDER,RECEIVEPAYMENT,SALESORDER,SALESRECEIPT,SALESTAXPAYMENTCHECK,TRANSFER,VENDORCREDIT,YTDADJUSTMENT.\" />\r\n";
	private static String reportBasisInput = "<input name=\"ReportBasis\"                desc=\"If reportbasis is Cash, the report bases income and expenses on the dates when money changed hands. If Accrual, the report bases income on the dates when customers were invoiced and bases expenses on the dates when bills were entered. If None, the report uses the default report basis, which is either the QuickBooks preference setting or the QuickBooks default for a given type of report. In a report response, the SDK returns None for reports that do not support a report basis. (The 1099 report, for example, has its own basis for generation.)\" />\r\n";
	/**
	 * Budget reports are rejected in createSchema when no FiscalYear is given. When one is given,
	 * it is written into the generated schema as this input's default.
	 */
	private static String fiscalYearInput = "<input name=\"FiscalYear\"                 desc=\"The fiscal year of the budget to be queried. For example, 2014.\" />\r\n";
	private static String budgetCriterionInput = "<input name=\"BudgetCriterion\"            desc=\"Specifies what this budget covers.\" value=\"NONE,ACCOUNTS,ACCOUNTSANDCLASSES,ACCOUNTSANDCUSTOMERS\" />\r\n";
	private static String summarizeBudgetColumnsByInput = "<input name=\"SummarizeBudgetColumnsBy\"   desc=\"The data the report calculates and how the columns will be labeled across the top of the report.\" values=\"NONE,CLASS,CUSTOMER,DATE\" />\r\n";
	/**
	 * Together with the two fragments above it, this is the only one the generated schema includes
	 * for budget operations. The budget group uses none of the general filter fragments.
	 */
	private static String summarizeBudgetRowsByInput = "<input name=\"SummarizeBudgetRowsBy\"      desc=\"How rows are to be labeled in the report. For example, if you set the value to Account, the row labels of the report might be Checking, Savings, and so on.\" values=\"NONE,CLASS,CUSTOMER,ACCOUNT\" />\r\n";

	/**
	 * Returns the info block describing this operation.
	 */
	@Override
	public String getDescription() {
		// Rebuilds the text on every call instead of caching it. No method here reassigns the
		// static fragments, so each call yields the same block.
		return buildDescription();
	}

	/**
	 * Returns the info block with the inputs and outputs of this operation.
	 */
	public String buildDescription() {
		// Inputs are appended in a fixed order: the naming inputs first, then every filter
		// fragment, then the three outputs.
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     \t          desc='Creates a schema for the report.'>");

		sb.append("<input name='ReportName'                 desc='The name of the report. If this is not specified the ReportType will be used as the name.'/>");
		sb.append("<input name='ReportDescription'          desc='A description for the report. If one is not specified, a description based on the ReportType will be selected.'/>");
		// The allowed values are the upper-cased reportTypes string with its padding kept. This
		// matches createSchema, which compares ReportType against the upper-cased, trimmed
		// entries.
		sb.append("<input name='ReportType'                 desc='The type of report to create a schema for.' "
				+ " values='" + reportTypes.toUpperCase()
				+ "' required='true' />");
		// Only this input declares a default here; createSchema parses it with false as the
		// fallback, so the two agree.
		sb.append("<input name='IncludeRowtype'             desc='A boolean determining if the rowtype column should be included in the output schema.'  values='TRUE,FALSE' default='FALSE' />");
		// Passing an empty value makes appendDefault return each fragment unchanged. This block
		// therefore never carries defaults; defaults appear only in the generated schema files.
		sb.append(appendDefault(reportPeriodInput, ""));
		sb.append(appendDefault(dateRangeMacroInput, ""));
		sb.append(appendDefault(accountTypeInput, ""));
		sb.append(appendDefault(accountListInput, ""));
		sb.append(appendDefault(accountListTypeInput, ""));
		sb.append(appendDefault(entityTypeInput, ""));
		sb.append(appendDefault(entityListInput, ""));
		sb.append(appendDefault(entityListTypeInput, ""));
		sb.append(appendDefault(itemTypeInput, ""));
		sb.append(appendDefault(itemListInput, ""));
		sb.append(appendDefault(itemListTypeInput, ""));
		sb.append(appendDefault(classListInput, ""));
		sb.append(appendDefault(classListTypeInput, ""));
		sb.append(appendDefault(modifiedDateRangeInput, ""));
		sb.append(appendDefault(modifiedDateRangeMacroInput, ""));
		sb.append(appendDefault(detailLevelInput, ""));
		sb.append(appendDefault(summarizeColumnsByInput, ""));
		sb.append(appendDefault(includeSubColumnsInput, ""));
		sb.append(appendDefault(includeColumnsInput, ""));
		sb.append(appendDefault(includeAccountsInput, ""));
		sb.append(appendDefault(summarizeRowsByInput, ""));
		sb.append(appendDefault(reportCalendarInput, ""));
		sb.append(appendDefault(returnRowsInput, ""));
		sb.append(appendDefault(returnColumnsInput, ""));
		sb.append(appendDefault(postingStatusInput, ""));
		sb.append(appendDefault(reportAsOfInput, ""));
		sb.append(appendDefault(transactionTypesInput, ""));
		sb.append(appendDefault(reportBasisInput, ""));
		sb.append(appendDefault(budgetCriterionInput, ""));
		sb.append(appendDefault(summarizeBudgetColumnsByInput, ""));
		sb.append(appendDefault(summarizeBudgetRowsByInput, ""));
		sb.append(appendDefault(fiscalYearInput, ""));

		// These outputs match the result, schemafile and columns values that createSchema sets
		// after it writes the file.
		sb.append("<output name=\"Result\" \t\t\t  desc=\"Success or Failure.\"/>");
		sb.append("<output name=\"SchemaFile\" \t\tdesc=\"The generated schema file.\"/>");
		sb.append("<output name=\"Columns\" \t\t  desc=\"The number of columns found.\"/>");
		sb.append("</rsb:info>");

		return sb.toString();
	}

	/**
	 * Execute the command with the given inputs and outputs.
	 */
	@Override
	public void execute(RequestContext3 ctxt) throws QbException3 {
		// Kept in the field so that createSchema and the report call work on one shared parameter
		// map. createSchema adds reporttype and the forwarded filter values to this map before
		// making the call.
		this.requestParams = ctxt.getRequestParams();

		// Connection details and the version are set on the request before createSchema runs the
		// report call. Reordering these after createSchema would run the report without them.
		ConnectionConfig2.buildConnectionString(ctxt, requestParams);
		ConnectionConfig2.setQbxmlVersion(ctxt, requestParams);

		createSchema(ctxt);
	}

	/**
	 * Create a schema file for a report in the given Location.
	 */
	public void createSchema(RequestContext3 ctxt) throws QbException3 {
		String schemaName = "";
		String reportDescription = "";
		// May be empty. When ReportType matches a known entry, an empty name is replaced with
		// Report plus that entry's mixed-case spelling.
		String reportName = ctxt.getInput("ReportName");
		String path = "";
		String fileName = "";

		String reportType = ctxt.getInput("ReportType");
		// Starts as the raw ReportType and becomes the mixed-case entry once a match is found. It
		// is used only inside the column descriptions of the generated schema.
		String reportLabel = reportType;

		// Show correct report name
		String[] reportsSplit = reportTypes.split(",");
		// reportTypes entries carry padding spaces (and one has a leading double space), so each
		// entry is trimmed before comparison. equals is case-sensitive against the upper-cased
		// entry, so only an upper-case ReportType such as SALESBYITEMSUMMARY matches.
		for (int i = 0; i < reportsSplit.length; i++) {
			if (reportsSplit[i].trim().toUpperCase().equals(reportType)) {
				// An explicit ReportName wins. Otherwise SALESBYITEMSUMMARY, for example, yields
				// ReportSalesByItemSummary.
				if (StringUtils2.isNullOrEmpty(reportName))
					reportName = "Report" + reportsSplit[i].trim();
				reportLabel = reportsSplit[i].trim();
				// Stops at the first matching entry. If nothing matches, reportName and
				// reportLabel keep the caller's values.
				break;
			}
		}

		// Percent and number signs are spelled out before toIdentifier builds the schema name,
		// which is also the file name. For example, a ReportName of Sales%Summary becomes
		// SalesPercentSummary.
		if (reportName.indexOf("%") > 0) {
			reportName = reportName.replace("%", "Percent");
		}
		if (reportName.indexOf("#") > 0) {
			reportName = reportName.replace("#", "Number");
		}
		schemaName = StringUtils2.toIdentifier(reportName);

		// Verify the location.
		path = requestParams.getValue("location");
		// The file name is joined onto Location, so an empty Location raises a 500 error here,
		// before any report call is made.
		if (StringUtils2.isNullOrEmpty(path)) {
			throw ErrorFactory2
					.formatException(
							"500",
							"Please set the Location connection string property. The Location is the folder where schema files are created and it must be specified to define new schemas.",
							new Object[0]);
		}

		// For schemaName ReportTrialBalance and a Location of schemas on a system whose separator
		// is a slash, path becomes schemas/ReportTrialBalance.rsd. The separator is added only
		// when Location does not already end with one.
		fileName = schemaName + ".rsd";
		if (!path.endsWith(File.separator))
			path += File.separator;
		path += fileName;

		// Tells the report operation which report to run. The generated schema sets the same
		// reporttype attribute, so later reads of the schema request the same report.
		requestParams.setValue("reporttype", reportType);

		// Execute the report operation with the defaults and save off the
		// columns.
		String op = "";
		// Groups report types by the operation that runs them. Any type not named in a group, such
		// as GENERALLEDGER, AUDITTRAIL or an unrecognized string, falls to qbReportGeneralDetail.
		// The chosen op then decides which inputs are validated, forwarded and listed in the
		// schema, so a new report type must be added to the right group here.
		if (reportType.equals("APAGINGDETAIL")
				|| reportType.equals("APAGINGSUMMARY")
				|| reportType.equals("ARAGINGDETAIL")
				|| reportType.equals("ARAGINGSUMMARY")
				|| reportType.equals("COLLECTIONSREPORT"))
			op = "qbReportAging";
		else if (reportType.equals("BALANCESHEETBUDGETOVERVIEW")
				|| reportType.equals("BALANCESHEETBUDGETVSACTUAL")
				|| reportType.equals("PROFITANDLOSSBUDGETOVERVIEW")
				|| reportType.equals("PROFITANDLOSSBUDGETPERFORMANCE")
				|| reportType.equals("PROFITANDLOSSBUDGETVSACTUAL"))
			op = "qbReportBudgetSummary";
		else if (reportType.equals("TIMEBYITEM")
				|| reportType.equals("TIMEBYJOBDETAIL")
				|| reportType.equals("TIMEBYJOBSUMMARY")
				|| reportType.equals("TIMEBYNAME"))
			op = "qbReportTime";
		else if (reportType.equals("ITEMESTIMATESVSACTUALS")
				|| reportType.equals("ITEMPROFITABILITY")
				|| reportType.equals("JOBESTIMATESVSACTUALSDETAIL")
				|| reportType.equals("JOBESTIMATESVSACTUALSSUMMARY")
				|| reportType.equals("JOBPROFITABILITYDETAIL")
				|| reportType.equals("JOBPROFITABILITYSUMMARY"))
			op = "qbReportJob";
		else if (reportType.equals("EMPLOYEESTATETAXESDETAIL")
				|| reportType.equals("PAYROLLITEMDETAIL")
				|| reportType.equals("PAYROLLREVIEWDETAIL")
				|| reportType.equals("PAYROLLTRANSACTIONDETAIL")
				|| reportType.equals("PAYROLLTRANSACTIONSBYPAYEE"))
			op = "qbReportPayrollDetail";
		else if (reportType.equals("EMPLOYEEEARNINGSSUMMARY")
				|| reportType.equals("PAYROLLLIABILITYBALANCES")
				|| reportType.equals("PAYROLLSUMMARY"))
			op = "qbReportPayrollSummary";
		else if (reportType.equals("BALANCESHEETPREVYEARCOMP")
				|| reportType.equals("BALANCESHEETSTANDARD")
				|| reportType.equals("BALANCESHEETSUMMARY")
				|| reportType.equals("CUSTOMERBALANCESUMMARY")
				|| reportType.equals("EXPENSEBYVENDORSUMMARY")
				|| reportType.equals("INCOMEBYCUSTOMERSUMMARY")
				|| reportType.equals("INVENTORYSTOCKSTATUSBYITEM")
				|| reportType.equals("INVENTORYSTOCKSTATUSBYVENDOR")
				|| reportType.equals("INCOMETAXSUMMARY")
				|| reportType.equals("INVENTORYVALUATIONSUMMARY")
				|| reportType.equals("PHYSICALINVENTORYWORKSHEET")
				|| reportType.equals("PROFITANDLOSSBYCLASS")
				|| reportType.equals("PROFITANDLOSSBYJOB")
				|| reportType.equals("PROFITANDLOSSPREVYEARCOMP")
				|| reportType.equals("PROFITANDLOSSSTANDARD")
				|| reportType.equals("PROFITANDLOSSYTDCOMP")
				|| reportType.equals("PURCHASEBYITEMSUMMARY")
				|| reportType.equals("PURCHASEBYVENDORSUMMARY")
				|| reportType.equals("SALESBYCUSTOMERSUMMARY")
				|| reportType.equals("SALESBYITEMSUMMARY")
				|| reportType.equals("SALESBYREPSUMMARY")
				|| reportType.equals("SALESTAXLIABILITY")
				|| reportType.equals("SALESTAXREVENUESUMMARY")
				|| reportType.equals("TRIALBALANCE")
				|| reportType.equals("VENDORBALANCESUMMARY"))
			op = "qbReportGeneralSummary";
		else if (reportType.equals("CUSTOMDETAIL"))
			op = "qbReportCustomDetail";
		else
			op = "qbReportGeneralDetail";

		String trxtypes = "";

		// Every optional input is read the same way: null or empty becomes the empty string. Later
		// checks therefore only need isNullOrEmpty, and appendDefault never receives null.
		String summarizecolumnsby = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("SummarizeColumnsBy")))
			summarizecolumnsby = "";
		else
			summarizecolumnsby = ctxt.getInput("SummarizeColumnsBy");
		String reportperiod = "";

		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReportPeriod")))
			reportperiod = "";
		else
			reportperiod = ctxt.getInput("ReportPeriod");
		String datemacro = "";

		// Read for every report, but forwarded only when the report is not
		// PHYSICALINVENTORYWORKSHEET. For custom detail it is forwarded only when no ReportPeriod
		// was given.
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReportDateRangeMacro")))
			datemacro = "";
		else
			datemacro = ctxt.getInput("ReportDateRangeMacro");
		String accounttype = "";

		if (StringUtils2.isNullOrEmpty(ctxt.getInput("AccountType")))
			accounttype = "";
		else
			accounttype = ctxt.getInput("AccountType");
		// Later stored under the plural key AccountLists. That matches the accountlists attribute
		// that the generated GET script sets from accountlist.
		String accountlist = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("AccountList")))
			accountlist = "";
		else
			accountlist = ctxt.getInput("AccountList");
		String accountlisttype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("AccountListType")))
			accountlisttype = "";
		else
			accountlisttype = ctxt.getInput("AccountListType");
		String entitytype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("EntityType")))
			entitytype = "";
		else
			entitytype = ctxt.getInput("EntityType");
		String entitylist = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("EntityList")))
			entitylist = "";
		else
			entitylist = ctxt.getInput("EntityList");
		String entitylisttype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("EntityListType")))
			entitylisttype = "";
		else
			entitylisttype = ctxt.getInput("EntityListType");
		String itemtype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ItemType")))
			itemtype = "";
		else
			itemtype = ctxt.getInput("ItemType");
		String itemlist = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ItemList")))
			itemlist = "";
		else
			itemlist = ctxt.getInput("ItemList");
		String itemlisttype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ItemListType")))
			itemlisttype = "";
		else
			itemlisttype = ctxt.getInput("ItemListType");
		String classlist = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ClassList")))
			classlist = "";
		else
			classlist = ctxt.getInput("ClassList");
		String classlisttype = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ClassListType")))
			classlisttype = "";
		else
			classlisttype = ctxt.getInput("ClassListType");
		String modifieddaterange = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ModifiedDateRange")))
			modifieddaterange = "";
		else
			modifieddaterange = ctxt.getInput("ModifiedDateRange");
		// Feeds both ModifiedDateRangeMacro in requestParams and that input's default in the
		// schema. Time reports use neither.
		String modifieddyrangemacro = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ModifiedDateRangeMacro")))
			modifieddyrangemacro = "";
		else
			modifieddyrangemacro = ctxt.getInput("ModifiedDateRangeMacro");
		String detaillevel = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("DetailLevel")))
			detaillevel = "";
		else
			detaillevel = ctxt.getInput("DetailLevel");
		String includesubcolumns = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("IncludeSubColumns")))
			includesubcolumns = "";
		else
			includesubcolumns = ctxt.getInput("IncludeSubColumns");
		String includecolumnlist = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("IncludeColumns")))
			includecolumnlist = "";
		else
			includecolumnlist = ctxt.getInput("IncludeColumns");
		String includeaccounts = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("IncludeAccounts")))
			includeaccounts = "";
		else
			includeaccounts = ctxt.getInput("IncludeAccounts");
		String summarizerowsby = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("SummarizeRowsBy")))
			summarizerowsby = "";
		else
			summarizerowsby = ctxt.getInput("SummarizeRowsBy");
		String reportcalendar = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReportCalendar")))
			reportcalendar = "";
		else
			reportcalendar = ctxt.getInput("ReportCalendar");
		String returnrows = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReturnRows")))
			returnrows = "";
		else
			returnrows = ctxt.getInput("ReturnRows");
		String returncolumns = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReturnColumns")))
			returncolumns = "";
		else
			returncolumns = ctxt.getInput("ReturnColumns");
		String postingstatus = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("PostingStatus")))
			postingstatus = "";
		else
			postingstatus = ctxt.getInput("PostingStatus");
		String reportasof = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReportAsOf")))
			reportasof = "";
		else
			reportasof = ctxt.getInput("ReportAsOf");

		String reportbasis = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("ReportBasis")))
			reportbasis = "";
		else
			reportbasis = ctxt.getInput("ReportBasis");
		// Read before the validation rules because budget reports are rejected when this value is
		// empty.
		String fiscalyear = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("FiscalYear")))
			fiscalyear = "";
		else
			fiscalyear = ctxt.getInput("FiscalYear");
		String budgetcriterion = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("BudgetCriterion")))
			budgetcriterion = "";
		else
			budgetcriterion = ctxt.getInput("BudgetCriterion");
		String summarizeBudgetcolumnsby = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("SummarizeBudgetColumnsBy")))
			summarizeBudgetcolumnsby = "";
		else
			summarizeBudgetcolumnsby = ctxt.getInput("SummarizeBudgetColumnsBy");
		String summarizeBudgetrowsby = "";
		if (StringUtils2.isNullOrEmpty(ctxt.getInput("SummarizeBudgetRowsBy")))
			summarizeBudgetrowsby = "";
		else
			summarizeBudgetrowsby = ctxt.getInput("SummarizeBudgetRowsBy");

		// ===================================================
		// Validation Rules for Report Types
		// ===================================================
		if (reportType.equals("JOBESTIMATESVSACTUALSDETAIL")
				|| reportType.equals("JOBPROFITABILITYDETAIL")) {
			// Throws only when both EntityList and EntityListType are empty. Supplying either one
			// lets the two job detail reports proceed, even though the message names both.
			if (StringUtils2.isNullOrEmpty(ctxt.getInput("EntityList"))
					&& StringUtils2.isNullOrEmpty(ctxt.getInput("EntityListType"))) {
				throw ErrorFactory2
						.formatException(
								"500",
								"The {0} and {1} inputs must be specified to execute the report {2}.",
								new Object[] { "EntityList", "EntityListType", reportType });
			}
		}

		if (reportType.equals("MISSINGCHECKS")) {
			// Same rule for MISSINGCHECKS with the account inputs: the error fires only when both
			// AccountList and AccountListType are empty.
			if (StringUtils2.isNullOrEmpty(ctxt.getInput("AccountList"))
					&& StringUtils2.isNullOrEmpty(ctxt.getInput("AccountListType"))) {
				throw ErrorFactory2
						.formatException(
								"500",
								"The {0} and {1} inputs must be specified to execute the report {2}.",
								new Object[] { "AccountList", "AccountListType", reportType });
			}
		}

		// Checked against op rather than reportType, so every report type in the budget group
		// needs a FiscalYear value.
		if (op.equals("qbReportBudgetSummary")
				&& StringUtils2.isNullOrEmpty(fiscalyear)) {
			throw ErrorFactory2
					.formatException(
							"500",
							"A default fiscal year must be specified for the report {0}.",
							new Object[] { reportType });
		}

		// The seven operations other than budget and custom detail share this forwarding block,
		// and nested checks on op narrow it per operation. The schema-writing block further down
		// repeats the same conditions, so each schema lists exactly the inputs forwarded here; a
		// change to one block should be mirrored in the other.
		if (op.equals("qbReportAging")
				|| op.equals("qbReportGeneralDetail")
				|| op.equals("qbReportGeneralSummary")
				|| op.equals("qbReportJob")
				|| op.equals("qbReportPayrollDetail")
				|| op.equals("qbReportPayrollSummary")
				|| op.equals("qbReportTime")) {
			if (!StringUtils2.isNullOrEmpty(reportperiod))
				requestParams.setValue("ReportPeriod", reportperiod);

			// PHYSICALINVENTORYWORKSHEET never receives the date macro, even when the caller
			// supplies one. The schema omits that input for it as well.
			if (!reportType.equals("PHYSICALINVENTORYWORKSHEET")) {
				if (!StringUtils2.isNullOrEmpty(datemacro))
					requestParams.setValue("ReportDateRangeMacro", datemacro);
			}

			// Time reports get no account filters. For them, the account inputs are neither
			// forwarded nor written into the schema.
			if (!op.equals("qbReportTime")) {
				if (!StringUtils2.isNullOrEmpty(accounttype))
					requestParams.setValue("AccountType", accounttype);
				if (!StringUtils2.isNullOrEmpty(accountlist))
					requestParams.setValue("AccountLists", accountlist);
				if (!StringUtils2.isNullOrEmpty(accountlisttype))
					requestParams.setValue("AccountListType", accountlisttype);
			}

			if (!StringUtils2.isNullOrEmpty(entitytype))
				requestParams.setValue("EntityType", entitytype);
			if (!StringUtils2.isNullOrEmpty(entitylist))
				requestParams.setValue("EntityLists", entitylist);
			if (!StringUtils2.isNullOrEmpty(entitylisttype))
				requestParams.setValue("EntityListType", entitylisttype);

			if (!StringUtils2.isNullOrEmpty(itemtype))
				requestParams.setValue("ItemType", itemtype);
			if (!StringUtils2.isNullOrEmpty(itemlist))
				requestParams.setValue("ItemLists", itemlist);
			if (!StringUtils2.isNullOrEmpty(itemlisttype))
				requestParams.setValue("ItemListType", itemlisttype);
			if (!StringUtils2.isNullOrEmpty(classlist))
				requestParams.setValue("ClassLists", classlist);
			if (!StringUtils2.isNullOrEmpty(classlisttype))
				requestParams.setValue("ClassListType", classlisttype);


			// Time reports also skip the transaction type, modified-date, detail level and posting
			// status inputs.
			if (!op.equals("qbReportTime")) {
				if (!StringUtils2.isNullOrEmpty(trxtypes))
					requestParams.setValue("TransactionTypes", trxtypes);

				if (!StringUtils2.isNullOrEmpty(modifieddaterange))
					requestParams.setValue("ModifiedDateRange", modifieddaterange);
				if (!StringUtils2.isNullOrEmpty(modifieddyrangemacro))
					requestParams.setValue("ModifiedDateRangeMacro", modifieddyrangemacro);
				if (!StringUtils2.isNullOrEmpty(detaillevel))
					requestParams.setValue("DetailLevel", detaillevel);
				if (!StringUtils2.isNullOrEmpty(postingstatus))
					requestParams.setValue("PostingStatus", postingstatus);
			}

			// ReportAsOf is withheld from payroll summary and time reports only. Every other
			// operation in this group receives it.
			if (!op.equals("qbReportPayrollSummary")
					&& !op.equals("qbReportTime")) {
				if (!StringUtils2.isNullOrEmpty(reportasof))
					requestParams.setValue("ReportAsOf", reportasof);
			}


			// Each branch adds the inputs specific to one operation. Exactly one branch runs,
			// because op holds a single value from the group checked above.
			if (op.equals("qbReportGeneralSummary")) {
				if (!StringUtils2.isNullOrEmpty(summarizecolumnsby))
					requestParams.setValue("SummarizeColumnsBy", summarizecolumnsby);
				if (!StringUtils2.isNullOrEmpty(includesubcolumns))
					requestParams.setValue("IncludeSubColumns", includesubcolumns);
				if (!StringUtils2.isNullOrEmpty(reportbasis))
					requestParams.setValue("ReportBasis", reportbasis);
				if (!StringUtils2.isNullOrEmpty(returncolumns))
					requestParams.setValue("ReturnColumns", returncolumns);
				if (!StringUtils2.isNullOrEmpty(returnrows))
					requestParams.setValue("ReturnRows", returnrows);
				if (!StringUtils2.isNullOrEmpty(reportcalendar))
					requestParams.setValue("ReportCalendar", reportcalendar);
			} else if (op.equals("qbReportGeneralDetail")) {
				if (!StringUtils2.isNullOrEmpty(includeaccounts))
					requestParams.setValue("IncludeAccounts", includeaccounts);
				if (!StringUtils2.isNullOrEmpty(reportbasis))
					requestParams.setValue("ReportBasis", reportbasis);
				if (!StringUtils2.isNullOrEmpty(includecolumnlist))
					requestParams.setValue("IncludeColumns", includecolumnlist);
				if (!StringUtils2.isNullOrEmpty(summarizerowsby))
					requestParams.setValue("SummarizeRowsBy", summarizerowsby);
			} else if (op.equals("qbReportJob")) {
				if (!StringUtils2.isNullOrEmpty(summarizecolumnsby))
					requestParams.setValue("SummarizeColumnsBy", summarizecolumnsby);
				if (!StringUtils2.isNullOrEmpty(includesubcolumns))
					requestParams.setValue("IncludeSubColumns", includesubcolumns);
			} else if (op.equals("qbReportAging")) {
				if (!StringUtils2.isNullOrEmpty(includecolumnlist))
					requestParams.setValue("IncludeColumns", includecolumnlist);
			} else if (op.equals("qbReportPayrollDetail")) {
				if (!StringUtils2.isNullOrEmpty(summarizecolumnsby))
					requestParams.setValue("SummarizeColumnsBy", summarizecolumnsby);
				if (!StringUtils2.isNullOrEmpty(includecolumnlist))
					requestParams.setValue("IncludeColumns", includecolumnlist);
				if (!StringUtils2.isNullOrEmpty(includeaccounts))
					requestParams.setValue("IncludeAccounts", includeaccounts);
				if (!StringUtils2.isNullOrEmpty(summarizerowsby))
					requestParams.setValue("SummarizeRowsBy", summarizerowsby);
			} else if (op.equals("qbReportPayrollSummary")
					|| op.equals("qbReportTime")) {
				if (!StringUtils2.isNullOrEmpty(summarizecolumnsby))
					requestParams.setValue("SummarizeColumnsBy", summarizecolumnsby);
				if (!StringUtils2.isNullOrEmpty(includesubcolumns))
					requestParams.setValue("IncludeSubColumns", includesubcolumns);
				if (!StringUtils2.isNullOrEmpty(reportcalendar))
					requestParams.setValue("ReportCalendar", reportcalendar);
				if (!StringUtils2.isNullOrEmpty(returnrows))
					requestParams.setValue("ReturnRows", returnrows);
				if (!StringUtils2.isNullOrEmpty(returncolumns))
					requestParams.setValue("ReturnColumns", returncolumns);
			}
		} else if (op.equals("qbReportBudgetSummary")) {
			if (!StringUtils2.isNullOrEmpty(fiscalyear))
				requestParams.setValue("FiscalYear", fiscalyear);
			if (!StringUtils2.isNullOrEmpty(budgetcriterion))
				requestParams.setValue("BudgetCriterion", budgetcriterion);
			if (!StringUtils2.isNullOrEmpty(summarizeBudgetcolumnsby))
				requestParams.setValue("SummarizeBudgetColumnsBy", summarizeBudgetcolumnsby);
			if (!StringUtils2.isNullOrEmpty(summarizeBudgetrowsby))
				requestParams.setValue("SummarizeBudgetRowsBy", summarizeBudgetrowsby);

		} else if (op.equals("qbReportCustomDetail")) {
			// ReportPeriod takes precedence. The macro is forwarded only when no period was given,
			// yet the schema below lists both inputs with the caller's values as defaults.
			if (!StringUtils2.isNullOrEmpty(reportperiod))
				requestParams.setValue("ReportPeriod", reportperiod);
			else if (!StringUtils2.isNullOrEmpty(datemacro))
				requestParams.setValue("ReportDateRangeMacro", datemacro);

			if (!StringUtils2.isNullOrEmpty(accounttype))
				requestParams.setValue("AccountType", accounttype);
			if (!StringUtils2.isNullOrEmpty(accountlisttype))
				requestParams.setValue("AccountListType", accountlisttype);
			if (!StringUtils2.isNullOrEmpty(accountlist))
				requestParams.setValue("AccountLists", accountlist);
			if (!StringUtils2.isNullOrEmpty(entitytype))
				requestParams.setValue("EntityType", entitytype);
			if (!StringUtils2.isNullOrEmpty(entitylisttype))
				requestParams.setValue("EntityListType", entitylisttype);
			if (!StringUtils2.isNullOrEmpty(entitylist))
				requestParams.setValue("EntityLists", entitylist);
			if (!StringUtils2.isNullOrEmpty(itemtype))
				requestParams.setValue("ItemType", itemtype);
			if (!StringUtils2.isNullOrEmpty(itemlisttype))
				requestParams.setValue("ItemListType", itemlisttype);
			if (!StringUtils2.isNullOrEmpty(itemlist))
				requestParams.setValue("ItemLists", itemlist);
			if (!StringUtils2.isNullOrEmpty(classlisttype))
				requestParams.setValue("ClassListType", classlisttype);
			if (!StringUtils2.isNullOrEmpty(trxtypes))
				requestParams.setValue("TransactionTypes", trxtypes);
			if (!StringUtils2.isNullOrEmpty(modifieddaterange))
				requestParams.setValue("ModifiedDateRange", modifieddaterange);
			if (!StringUtils2.isNullOrEmpty(modifieddyrangemacro))
				requestParams.setValue("ModifiedDateRangeMacro", modifieddyrangemacro);
			if (!StringUtils2.isNullOrEmpty(detaillevel))
				requestParams.setValue("DetailLevel", detaillevel);
			if (!StringUtils2.isNullOrEmpty(postingstatus))
				requestParams.setValue("PostingStatus", postingstatus);
			if (!StringUtils2.isNullOrEmpty(summarizerowsby))
				requestParams.setValue("SummarizeRowsBy", summarizerowsby);
			if (!StringUtils2.isNullOrEmpty(includecolumnlist))
				requestParams.setValue("IncludeColumns", includecolumnlist);
			if (!StringUtils2.isNullOrEmpty(includeaccounts))
				requestParams.setValue("IncludeAccounts", includeaccounts);
			if (!StringUtils2.isNullOrEmpty(reportasof))
				requestParams.setValue("ReportAsOf", reportasof);
			if (!StringUtils2.isNullOrEmpty(reportbasis))
				requestParams.setValue("ReportBasis", reportbasis);
		}

		// Call the operation and determine the columns in the result.
		((ReportExecutor) ctxt).call(MessageType.fromName(op), requestParams, this);

		// colnames mirrors cols position by position. It is used to detect duplicate names, and
		// both vectors are always updated together.
		Vector colnames = new Vector();
		Vector cols = new Vector();

		// Only the leading TitleData rows are scanned. The first row of any other type ends the
		// scan, so a report whose first row is not TitleData yields no columns, and the schema
		// then holds only ID (plus RowType when requested).
		for (int i = 0; i < rows.size(); i++) {
			ParamMap row = (ParamMap) rows.elementAt(i);
			// If this is the titledata row then analyze the columns.
			if (row.getValue("rowtype").equals("TitleData")) {
				// k is the column position across the report. Later title rows refine the name
				// already stored at the same position.
				for (int k = 0; k < row.getValueCount("column_value"); k++) {
					String colname = "";
					// Takes the cell value as the name when this is the first row, when no column
					// exists yet at position k, or when the stored name is a Label placeholder.
					// This lets a later title row fill a column that was blank before.
					if (i == 0 || cols.size() <= k
							|| ((ColumnInfo) cols.elementAt(k)).name
									.startsWith("Label")) {
						colname = row.getValueAt("column_value", k);
					}
					// Append the value if this is a valid column.
					else if (!StringUtils2.isNullOrEmpty(row.getValueAt("column_value", k))) {
						colname = ((ColumnInfo) cols.elementAt(k)).name + "_"
								+ row.getValueAt("column_value", k);
					}

					// A non-empty name builds a named column. An empty one (a blank cell in either
					// branch) falls to the Label placeholder below.
					if (!colname.equals("")) {
						ColumnInfo curCol;
						curCol = new ColumnInfo();
						// description keeps the title text before symbol replacement and
						// identifier conversion. name receives the cleaned form.
						curCol.description = colname;

						// Symbols are replaced with words before toIdentifier, so columns such as
						// % of Income keep their meaning as Percent of Income. The spaced
						// comparison operators become Greater Than and Less Than.
						if (colname.indexOf("#") > -1) {
							colname = colname.replace("#", "Number");
						}
						if (colname.indexOf("%") > -1) {
							colname = colname.replace("%", "Percent");
						}
						if (colname.indexOf(" > ") > -1) {
							colname = colname.replace(" > ", " Greater Than ");
						}
						if (colname.indexOf(" < ") > -1) {
							colname = colname.replace(" < ", " Less Than ");
						}

						String origColname = StringUtils2.toIdentifier(colname);
						colname = origColname;

						// Resolves clashes by suffixing a counter starting at 2. If Amount already
						// exists, the next Amount becomes Amount_2 and the one after Amount_3. The
						// check covers every position, including the old name at position k that
						// is about to be replaced.
						int index = 2;
						while (colnames.contains(colname)) {
							colname = origColname + "_" + index;
							index++;
						}

						curCol.name = colname;

						// datatype is read at the same position as the title cell and mapped
						// through xsType. For example, AMTTYPE becomes double.
						curCol.javaType = row.getValueAt("datatype", k);
						curCol.sqlType = xsType(curCol.javaType);
						// The 1-based position is stored in length and later selects ColumnValue1,
						// ColumnValue2 and so on in the generated call. It must stay equal to k +
						// 1 for values to land in the right attribute.
						curCol.length = k + 1;

						// A later title row replaces the entry at position k instead of appending,
						// which keeps cols and colnames aligned with the report's column order.
						if (cols.size() > k) {
							cols.setElementAt(curCol, k);
							colnames.setElementAt(curCol.name, k);
						} else {
							cols.add(curCol);
							colnames.add(curCol.name);
						}
					} else {
						// A blank title cell gives position k a placeholder named Label, Label_2
						// and so on, replacing any earlier name stored there. A Label name can
						// later be overwritten by a non-empty cell, as the check above allows.
						ColumnInfo curCol;

						curCol = new ColumnInfo();

						String origColname = "Label";
						colname = origColname;

						int index = 2;
						while (colnames.contains(colname)) {
							colname = origColname + "_" + index;
							index++;
						}

						curCol.name = colname;
						curCol.javaType = row.getValueAt("datatype", k);
						curCol.sqlType = xsType(curCol.javaType);
						curCol.length = k + 1;

						if (cols.size() > k) {
							cols.setElementAt(curCol, k);
							colnames.setElementAt(curCol.name, k);
						} else {
							cols.add(curCol);
							colnames.add(curCol.name);
						}
					}
				}
			}
			// Stop at the first row that is not title data.
			else {
				// Ends the scan at the first non-title row, since data rows carry values rather
				// than column titles.
				break;
			}
		}

		reportDescription = ctxt.getInput("ReportDescription");
		// With no ReportDescription input, the description comes from the title at the same index
		// as the matching type. For SALESBYITEMSUMMARY that gives Sales By Item Summary Report. If
		// no type matches, the input's value is kept.
		if (StringUtils2.isNullOrEmpty(reportDescription)) {
			String[] splitTypes = reportTypes.split(",");
			String[] splitTitles = reportTitles.split(",");
			for (int i = 0; i < splitTypes.length; i++) {
				if (reportType.equals(splitTypes[i].trim().toUpperCase())) {
					reportDescription = splitTitles[i].trim() + " Report";
					break;
				}
			}
		}

		// Build the schema file contents.
		StringBuilder sbSchema = new StringBuilder();
		// Four-space indent for the attr and input lines inside the info block. It only affects
		// layout.
		String startSpace = "    ";

		sbSchema.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\r\n\r\n");
		// The description is escaped and gets a trailing period. The title uses schemaName, which
		// was already passed through toIdentifier.
		sbSchema.append("  <rsb:info title=\""
				+ schemaName
				+ "\" description=\""
				+ StringUtils2.escapeXml(reportDescription)
				+ ".\">\r\n");
		// ID comes first as the integer row-number key. The report columns follow in position
		// order.
		sbSchema.append(startSpace
				+ "<attr name=\"ID\" xs:type=\"integer\" readonly=\"true\" key=\"true\" desc=\"The row number.\" />\r\n");
		for (int i = 0; i < cols.size(); i++) {
			ColumnInfo colinfo = (ColumnInfo) cols.elementAt(i);
			// Every report column is read-only and typed from xsType. Its description quotes the
			// escaped reportLabel, for example The Amount column of the SalesByItemSummary report.
			sbSchema.append(startSpace + "<attr name=\"" + colinfo.name
					+ "\" xs:type=\"" + colinfo.sqlType + "\""
					+ " readonly=\"true\" desc=\"The " + colinfo.name
					+ " column of the " + StringUtils2.escapeXml(reportLabel) + " report.\" />\r\n");
		}

		String includesRowType = ctxt.getInput("IncludeRowtype");
		// Only a value that parses as true adds the RowType attribute. Missing or unparsable input
		// falls back to false.
		boolean includesRowTypeBool = StringUtils2.parseBoolean(includesRowType, false);
		if (includesRowTypeBool)
			sbSchema.append(startSpace
					+ "<attr name=\"RowType\" xs:type=\"string\" readonly=\"true\" desc=\"The type of data in the row. For example, Text, Data, Subtotal, or Total.\" />\r\n");
		sbSchema.append("\r\n");

		// Mirrors the forwarding conditions above, so the schema offers the same inputs the report
		// was generated with. Each input's default is the value the caller supplied, so a caller
		// who passed ReportPeriod 2009-01-01: gets that range as the default.
		if (op.equals("qbReportAging")
				|| op.equals("qbReportGeneralDetail")
				|| op.equals("qbReportGeneralSummary")
				|| op.equals("qbReportJob")
				|| op.equals("qbReportPayrollDetail")
				|| op.equals("qbReportPayrollSummary")
				|| op.equals("qbReportTime")) {
			sbSchema.append(appendDefault(startSpace + reportPeriodInput, reportperiod));

			if (!reportType.equals("PHYSICALINVENTORYWORKSHEET"))
				sbSchema.append(appendDefault(startSpace + dateRangeMacroInput, datemacro));
			if (!op.equals("qbReportTime")) {
				sbSchema.append(appendDefault(startSpace + accountTypeInput, accounttype));
				sbSchema.append(appendDefault(startSpace + accountListInput, accountlist));
				sbSchema.append(appendDefault(startSpace + accountListTypeInput, accountlisttype));
			}
			sbSchema.append(appendDefault(startSpace + entityTypeInput, entitytype));
			sbSchema.append(appendDefault(startSpace + entityListInput, entitylist));
			sbSchema.append(appendDefault(startSpace + entityListTypeInput, entitylisttype));
			sbSchema.append(appendDefault(startSpace + itemTypeInput, itemtype));
			sbSchema.append(appendDefault(startSpace + itemListInput, itemlist));
			sbSchema.append(appendDefault(startSpace + itemListTypeInput, itemlisttype));
			sbSchema.append(appendDefault(startSpace + classListInput, classlist));
			sbSchema.append(appendDefault(startSpace + classListTypeInput, classlisttype));
			if (!op.equals("qbReportTime")) {
				sbSchema.append(appendDefault(startSpace + transactionTypesInput, trxtypes));

				sbSchema.append(appendDefault(startSpace + modifiedDateRangeInput, modifieddaterange));
				sbSchema.append(appendDefault(startSpace + modifiedDateRangeMacroInput, modifieddyrangemacro));
				sbSchema.append(appendDefault(startSpace + detailLevelInput, detaillevel));
				sbSchema.append(appendDefault(startSpace + postingStatusInput, postingstatus));
			}
			if (!op.equals("qbReportPayrollSummary") && !op.equals("qbReportTime"))
				sbSchema.append(appendDefault(startSpace + reportAsOfInput, reportasof));

			if (op.equals("qbReportGeneralSummary")) {
				sbSchema.append(appendDefault(startSpace + summarizeColumnsByInput, summarizecolumnsby));
				sbSchema.append(appendDefault(startSpace + includeSubColumnsInput, includesubcolumns));
				sbSchema.append(appendDefault(startSpace + reportBasisInput, reportbasis));
				sbSchema.append(appendDefault(startSpace + returnColumnsInput, returncolumns));
				sbSchema.append(appendDefault(startSpace + returnRowsInput, returnrows));
				sbSchema.append(appendDefault(startSpace + reportCalendarInput, reportcalendar));
			} else if (op.equals("qbReportGeneralDetail")) {
				sbSchema.append(appendDefault(startSpace + includeAccountsInput, includeaccounts));
				sbSchema.append(appendDefault(startSpace + reportBasisInput, reportbasis));
				sbSchema.append(appendDefault(startSpace + includeColumnsInput, includecolumnlist));
				sbSchema.append(appendDefault(startSpace + summarizeRowsByInput, summarizerowsby));
			} else if (op.equals("qbReportJob")) {
				sbSchema.append(appendDefault(startSpace + summarizeColumnsByInput, summarizecolumnsby));
				sbSchema.append(appendDefault(startSpace + includeSubColumnsInput, includesubcolumns));
			} else if (op.equals("qbReportAging")) {
				sbSchema.append(appendDefault(includeColumnsInput, includecolumnlist));
			} else if (op.equals("qbReportPayrollDetail")) {
				sbSchema.append(appendDefault(startSpace + summarizeColumnsByInput, summarizecolumnsby));
				sbSchema.append(appendDefault(startSpace + includeColumnsInput, includecolumnlist));
				sbSchema.append(appendDefault(startSpace + includeAccountsInput, includeaccounts));
				sbSchema.append(appendDefault(startSpace + summarizeRowsByInput, summarizerowsby));
			} else if (op.equals("qbReportPayrollSummary") || op.equals("qbReportTime")) {
				sbSchema.append(appendDefault(startSpace + summarizeColumnsByInput, summarizecolumnsby));
				sbSchema.append(appendDefault(startSpace + includeSubColumnsInput, includesubcolumns));
				sbSchema.append(appendDefault(startSpace + reportCalendarInput, reportcalendar));
				sbSchema.append(appendDefault(startSpace + returnRowsInput, returnrows));
				sbSchema.append(appendDefault(startSpace + returnColumnsInput, returncolumns));
			}
		}
		else if (op.equals("qbReportBudgetSummary")) {
			// Budget schemas list only the four budget inputs, matching what was forwarded for
			// budget reports.
			sbSchema.append(appendDefault(startSpace + fiscalYearInput, fiscalyear));
			sbSchema.append(appendDefault(startSpace + budgetCriterionInput, budgetcriterion));
			sbSchema.append(appendDefault(startSpace + summarizeBudgetColumnsByInput, summarizeBudgetcolumnsby));
			sbSchema.append(appendDefault(startSpace + summarizeBudgetRowsByInput, summarizeBudgetrowsby));
		}
		else if (op.equals("qbReportCustomDetail")) {
			// Custom detail lists its inputs unconditionally. Each one gains a default only when
			// the caller supplied a value.
			sbSchema.append(appendDefault(startSpace + detailLevelInput, detaillevel));
			sbSchema.append(appendDefault(startSpace + includeColumnsInput, includecolumnlist));
			sbSchema.append(appendDefault(startSpace + reportPeriodInput, reportperiod));
			sbSchema.append(appendDefault(startSpace + dateRangeMacroInput, datemacro));

			sbSchema.append(appendDefault(startSpace + accountTypeInput, accounttype));
			sbSchema.append(appendDefault(startSpace + accountListTypeInput, accountlisttype));
			sbSchema.append(appendDefault(startSpace + accountListInput, accountlist));
			sbSchema.append(appendDefault(startSpace + entityTypeInput, entitytype));
			sbSchema.append(appendDefault(startSpace + entityListTypeInput, entitylisttype));
			sbSchema.append(appendDefault(startSpace + entityListInput, entitylist));
			sbSchema.append(appendDefault(startSpace + itemTypeInput, itemtype));
			sbSchema.append(appendDefault(startSpace + itemListTypeInput, itemlisttype));
			sbSchema.append(appendDefault(startSpace + itemListInput, itemlist));
			sbSchema.append(appendDefault(startSpace + classListTypeInput, classlisttype));
			sbSchema.append(appendDefault(startSpace + classListInput, classlist));
			sbSchema.append(appendDefault(startSpace + transactionTypesInput, trxtypes));

			sbSchema.append(appendDefault(startSpace + modifiedDateRangeInput, modifieddaterange));
			sbSchema.append(appendDefault(startSpace + modifiedDateRangeMacroInput, modifieddyrangemacro));
			sbSchema.append(appendDefault(startSpace + postingStatusInput, postingstatus));
			sbSchema.append(appendDefault(startSpace + summarizeRowsByInput, summarizerowsby));
			sbSchema.append(appendDefault(startSpace + includeAccountsInput, includeaccounts));
			sbSchema.append(appendDefault(startSpace + reportAsOfInput, reportasof));
			sbSchema.append(appendDefault(startSpace + reportBasisInput, reportbasis));
		}

		sbSchema.append("\r\n");
		sbSchema.append("  </rsb:info>\r\n");
		sbSchema.append("\r\n");
		sbSchema.append("  <!-- Table specific information -->\r\n");
		// Records the operation and report type inside the schema so that later requests run the
		// same report without deriving them again.
		sbSchema.append("  <rsb:set attr=\"operationname\" value=\"" + op
				+ "\"/>\r\n");
		sbSchema.append("  <rsb:set attr=\"reporttype\" value=\"" + StringUtils2.escapeXml(reportType)
				+ "\"/>\r\n");
		// Fixed at false in every generated schema.
		sbSchema.append("  <rsb:set attr=\"pushtitlecolumns\" value=\"false\"/>\r\n");
		sbSchema.append("\r\n");
		sbSchema.append("<!-- Operation definitions -->\r\n");
		sbSchema.append("<rsb:script method=\"GET\">\r\n");
		sbSchema.append("\r\n");
		// Copies each singular list input onto the plural attribute name, matching the plural keys
		// such as AccountLists used when forwarding above.
		sbSchema.append("  <rsb:check attr=\"_input.accountlist\">\r\n");
		sbSchema.append("    <rsb:set attr=\"_input.accountlists\" value=\"[_input.accountlist]\"/>\r\n");
		sbSchema.append("  </rsb:check>\r\n");
		sbSchema.append("  <rsb:check attr=\"_input.entitylist\">\r\n");
		sbSchema.append("    <rsb:set attr=\"_input.entitylists\" value=\"[_input.entitylist]\"/>\r\n");
		sbSchema.append("  </rsb:check>\r\n");
		sbSchema.append("  <rsb:check attr=\"_input.itemlist\">\r\n");
		sbSchema.append("    <rsb:set attr=\"_input.itemlists\" value=\"[_input.itemlist]\"/>\r\n");
		sbSchema.append("  </rsb:check>\r\n");
		sbSchema.append("  <rsb:check attr=\"_input.classlist\">\r\n");
		sbSchema.append("    <rsb:set attr=\"_input.classlists\" value=\"[_input.classlist]\"/>\r\n");
		sbSchema.append("  </rsb:check>\r\n");

		sbSchema.append("\r\n");
		// Inside the call, each column attribute is filled from its positional value. For example,
		// the column at position 0 reads ColumnValue1, and def() supplies a fallback when that
		// value is absent.
		sbSchema.append("  <rsb:call op=\"quickbooksadoDesktopExecuteReport\">\r\n");
		for (int i = 0; i < cols.size(); i++) {
			ColumnInfo colinfo = (ColumnInfo) cols.elementAt(i);
			sbSchema.append("    <rsb:set attr=\""
					+ colinfo.name
					+ "\" value=\"[ColumnValue"
					+ colinfo.length
					+ " | def()]\" />\r\n");
		}
		sbSchema.append("    <rsb:push />\r\n");
		sbSchema.append("  </rsb:call>\r\n");
		sbSchema.append("</rsb:script>\r\n");
		sbSchema.append("\r\n");
		sbSchema.append("</rsb:script>");

		// Create the schema file.
		PathJoiner.writeFile(ctxt, sbSchema.toString(), fileName, false);

		// Set the output values for a successful result.
		ctxt.setOutput("result", "success");
		// schemafile reports the Location-joined path built earlier, not just the bare file name
		// passed to writeFile.
		ctxt.setOutput("schemafile", path);
		// The count includes the ID column but not RowType. A report with four title columns
		// reports 5.
		ctxt.setOutput("columns", "" + (cols.size() + 1));

		// Add the trace entry.
		ctxt.addTrace("Schema: " + schemaName + ".rsd", "The schema " + path
				+ " was created.");
	}

	/**
	 * Return the type of the column based on Quickbooks type.
	 */
	private String xsType(String ctype) {
		// AMTTYPE maps to double and DATETYPE to date. Every other datatype, including unknown
		// ones, stays string.
		String ret = "string";
		if (ctype.equals("AMTTYPE"))
			ret = "double";
		else if (ctype.equals("DATETYPE")) {
			ret = "date";
		}
		return ret;
	}

	/**
	 * Append the default value to the description.
	 */
	private String appendDefault(String str, String value) {
		// With an empty value the fragment is returned unchanged. Otherwise the closing slash,
		// bracket and CRLF are cut off and an escaped default attribute is appended with a new
		// close, so a fiscal year of 2014 ends the tag with default="2014" />. This assumes the
		// fragment ends with those four characters.
		if (!StringUtils2.isNullOrEmpty(value))
			str = str.substring(0, str.length() - 4) + " default=\""
					+ StringUtils2.escapeXml(value) + "\" />\r\n";
		return str;
	}

	/**
	 * Collects each row returned by the report operation.
	 */
	@Override
	public void accept(ParamMap params) throws QbException3 {
		// Appends rows in the order the operation delivers them. The TitleData scan in
		// createSchema depends on that order to find the leading title rows.
		rows.add(params);
	}
}
