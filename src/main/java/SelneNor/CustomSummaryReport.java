/*
 * Defines a custom summary report request: execute hands the request context to the inherited
 * buildReport, while this class supplies a fixed request name, a validation step, the request body
 * fragment and a self-describing parameter block. prepare reads the inherited summarizeRowsBy and
 * summarizeColumnsBy fields and rejects the request unless both hold a real summary period.
 * appendRequestBody writes only the report-type element into a caller-owned buffer, so any other
 * request content comes from elsewhere. getDescription assembles one rsb:info markup string
 * listing the accepted inputs, with allowed values and defaults taken from enum helper classes,
 * followed by two output descriptions.
 */
package SelneNor;

@SuppressWarnings("deprecation")
public class CustomSummaryReport extends ReportRequest implements Searchable {

	public CustomSummaryReport() {
	}

	/**
	 * Adds no logic around the inherited buildReport; the context is passed through unchanged and
	 * any QbException3 it raises propagates to the caller.
	 */
	@Override
	public void execute(RequestContext3 control) throws QbException3 {

		buildReport(control);
	}

	/**
	 * The request name is a constant, so it is the same for every instance and does not depend on
	 * any input parameter.
	 */
	@Override
	protected String getRequestName() {
		return "CustomSummaryReportQuery";
	}

	/**
	 * Both checks treat a null field and an explicit NONE the same way. Rows are checked first, so
	 * when both periods are missing only the summarizerowsby error is raised. Example:
	 * summarizeRowsBy set to a real period but summarizeColumnsBy left NONE throws the error
	 * naming summarizecolumnsby.
	 */
	@Override
	protected void prepare() throws WrappedOAuthException {
		if (summarizeRowsBy == null || summarizeRowsBy.getValue() == SummaryPeriod.NONE) {
			// {0} and {1} are filled in order with the report name and the lower-case input name,
			// which matches the input name used in getDescription.
			throw ErrorFactory2.formatError("500",
					"For {0}, a value other than 'NONE' must be specified for '{1}'.",
					"CustomSummaryReport", "summarizerowsby");
		}

		if (summarizeColumnsBy == null || summarizeColumnsBy.getValue() == SummaryPeriod.NONE) {
			throw ErrorFactory2.formatError("500",
					"For {0}, a value other than 'NONE' must be specified for '{1}'.",
					"CustomSummaryReport", "summarizecolumnsby");
		}
	}

	/**
	 * Appends to the caller's buffer instead of returning a string, so the fragment lands wherever
	 * the buffer currently ends; the text is fixed and does not vary with the reporttype input.
	 */
	@Override
	protected void appendRequestBody(StringBuffer request) {

		request.append("<CustomSummaryReportType >");
		request.append("CustomSummary");
		request.append("</CustomSummaryReportType>");
	}

	/**
	 * Each values list is fetched from its enum helper at call time, and each default is the
	 * upper-cased value of one chosen constant, so adding an enum constant changes the description
	 * without editing this method.
	 */
	@Override
	public String getDescription() {
		StringBuffer output = new StringBuffer();
		output.append("<rsb:info ");

		output.append("desc='Generates a custom summary report.'>");
		// Connection inputs shared with other requests are inserted before any report-specific
		// input.
		output.append(QuickBooksRequestBuilder.connectionParams);
		output.append("<input name=reporttype                 ");
		// reporttype is the only input here marked req='true' with quoted value; its default is
		// the upper-cased BALANCE_SHEET_PREV_YEAR_COMP value.
		output
				.append("desc='The type of the report.'  values='"
						+ SummaryReportType.getValidValues() + "' default='"
						+ SummaryReportType.BALANCE_SHEET_PREV_YEAR_COMP.getValue().toUpperCase()
						+ "' req='true'/>");

		// Either side of the colon may be left empty; for example 2009-12-25: means from that date
		// onward with no end date.
		output
				.append("<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: "
						+ "yyyy-MM-dd.' />");
		output.append("<input name=reportdaterangemacro       desc='Use a predefined date range.' values='"
				+ DateRangeMacro.getAllValues() + "' default='"
				+ DateRangeMacro.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=accounttype                ");
		output.append("desc='Allows the user to query for a specified account type.' ");
		output.append(" values='" + AccountTypeFilterType.getAllValues() + "'");
		output.append(" default='" + AccountTypeFilterType.NONE.getValue().toUpperCase() + "' />");

		// The same three-input pattern (list type, list, default FULL_NAME) repeats for the
		// account, entity, item and class filters, all drawing values from ListElementType.
		output.append("<input name=accountlisttype            ");
		output.append("desc='Allows the user to query for specific list elements.' ");
		output.append("  values='" + ListElementType.allValues() + "'");
		output.append(" default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "'/>");

		output.append("<input name=accountlists               ");
		output
				.append("desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");

		output.append("<input name=entitytype                 ");
		output.append("desc='Allows the user to query for a specified name type.' ");
		output.append(" values='" + EntityTypeFilterType.allNames() + "'");
		output.append(" default='" + EntityTypeFilterType.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=entitylisttype             ");
		output
				.append("desc='Allows the user to query for specific list elements.'  values='"
						+ ListElementType.allValues() + "'");
		output.append(" default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");

		output.append("<input name=entitylists                ");
		output
				.append("desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.' />");

		output
				.append("<input name=itemtype                   desc='Allows the user to query for a specified item type.'  values='"
						+ ItemType.getAllValues() + "'");
		output.append(" default='" + ItemType.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=itemlisttype               desc='Allows the user to query for specific list elements.'  values='"
				+ ListElementType.allValues() + "'");
		output.append(" default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");

		output.append("<input name=itemlists                  ");
		output
				.append("desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
		 
		output.append("<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='"
				+ ListElementType.allValues() + "' ");
		output.append("default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");
		
		output.append("<input name=classlists                 ");
		output
				.append("desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");

		// Unlike most inputs, the allowed transaction types are embedded inside desc text rather
		// than given as a separate values attribute.
		output.append("<input name=transactiontypes           desc='A list of the transaction types you want the report to cover. Values include: "
				+ TransactionType.getAllValues() + "' default='" + TransactionType.NONE.getValue().toUpperCase()
				+ "' />");
		
		output
				.append("<input name=modifieddaterange          desc='Modified date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: "
						+ "yyyy-MM-dd.' />");
		output.append("<input name=modifieddaterangemacro     desc='Use a predefined modified date range.' values='"
				+ DateRangeMacro.getAllValues() + "'");
		output.append(" default='" + DateRangeMacro.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=detaillevel                ");
		output.append("desc='The level of detail to include in the report.' ");
		output.append(" values='" + DetailLevel.getAllValues() + "'");
		output.append(" default='" + DetailLevel.NONE.getValue().toUpperCase() + "'/>");

		// summarizecolumnsby and summarizerowsby are both marked required, in line with prepare,
		// which throws when either is missing or NONE.
		output.append("<input name=summarizecolumnsby         desc='SummarizeColumnsBy determines which data the "
				+ "report calculates and how the columns will be labeled "
				+ "across the top of the report. For example, if you "
				+ "set the value to "
				+ "TwoWeek, the report's column labels might be Feb "
				+ "10-23, 02, Feb 24-Mar9, 02, and so on.' ");

		output.append(" values='" + SummarizeColumnsBy.getAllValues() + "'");
		output.append(" default='" + SummaryPeriod.DEFAULT.getValue().toUpperCase() + "' req=true");
		output.append(" />");

		output.append("<input name=summarizerowsby            desc='SummarizeRowsBy (along with IncludeColumnList, in "
				+ "most cases) determines what data is calculated for this "
				+ "report and controls how the rows are organized and labeled. "
				+ "For example, if you set the value to srbAccount, "
				+ "the report's row labels might be Checking, Savings, and so on.' ");

		output.append(" values='" + SummarizeRowsBy.getAllValues() + "'");
		output.append(" default='" + SummaryPeriod.DEFAULT.getValue().toUpperCase() + "' req=true");
		output.append(" />");

		// includesubcolumns uses literal TRUE and FALSE values instead of an enum helper,
		// defaulting to FALSE.
		output.append("<input name=includesubcolumns          ");
		output.append("desc='Determines whether to include any subcolumn information.'");
		output.append(" values='TRUE,FALSE' default='FALSE'");
		output.append("/>");

		output
				.append("<input name=reportcalendar             desc='Specifies the type of year that will be used "
						+ "for this report.' values='"
						+ ReportCalendar.getAllValues()
						+ "'");
		output.append(" default='" + ReportCalendar.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=returnrows                 ");
		output
				.append("desc='Specifies whether you want the report to include "
						+ "only rows with active information, only rows with nonzero values, "
						+ "or all rows regardless of their content or active status.'");
		output.append(" values='" + ReturnRowsType.getAllValues() + "'");
		output.append(" default='" + ReturnRowsType.NONE.getValue().toUpperCase() + "' />");

		// returncolumns takes its values and default from ReturnRowsType, the same source used for
		// returnrows.
		output.append("<input name=returncolumns              ");
		output
				.append("desc='Specifies whether you want the report to include "
						+ "only columns with active information, only columns with nonzero values, "
						+ "or all columns regardless of their content or active status.'");

		output.append(" values='" + ReturnRowsType.getAllValues() + "'");
		output.append(" default='" + ReturnRowsType.NONE.getValue().toUpperCase() + "' />");

		output.append("<input name=postingstatus              ");
		output
				.append("desc='Allows you to query for posting reports, non-posting reports, "
						+ "or reports that are either one.' ");
		output.append(" values='" + PostingStatus.getAllValues() + "'");
		output.append(" default='" + PostingStatus.NONE.getValue().toUpperCase() + "'/>");

		// The desc explains the three bases, Cash, Accrual and None, and the values list comes
		// from ReportBasis.
		output
				.append("<input name=reportbasis                desc='If reportbasis is Cash, the report bases income and expenses on the dates when "
						+ "money changed hands; Accrual, the report bases income on the dates when "
						+ "customers were invoiced and bases expenses on the dates when bills were entered; "
						+ "None, the report uses the default ReportBasis, which is either the QuickBooks "
						+ "Preference setting or the QuickBooks default for a given type of report. "
						+ "In a report response, the SDK returns None for reports that do not "
						+ "support ReportBasis. (The 1099 report, for example, has its own "
						+ "basis for generation.)' values='"
						+ ReportBasis.getAllValues() + "'");

		output.append(" default='" + ReportBasis.NONE.getValue().toUpperCase() + "' /> ");

		// After the inputs, two outputs are described: the row type of each emitted row and the
		// cell data.
		output.append("<output name=rowtype                   ");
		output.append("desc='The type of row being output. For example, ");
		output.append("TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");

		output.append("<output name=column_value#             ");
		output.append("desc='The data in this cell of the report.' />");

		// Closes the rsb:info element opened at the start, so the returned string is one complete
		// block.
		output.append("</rsb:info>");

		return output.toString();
	}
}
