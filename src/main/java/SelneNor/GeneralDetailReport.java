/*
 * Describes and runs a general detail report query. getDescription returns the rsb:info XML
 * listing every accepted input with its allowed values and defaults, drawn from enum helper
 * methods at call time. execute reads the chosen report type, sets the open-balance as-of field to
 * today and hands off to buildReport, while the overrides supply the request name and the
 * report-type element.
 */
package SelneNor;

public class GeneralDetailReport extends ReportRequest implements Searchable
{
    /**
     * Starts as the 1099 audit trail detail type; a value set by execute stays for later calls on
     * the same instance whose reporttype input is empty.
     */
    private GeneralDetailReportType reportType = GeneralDetailReportType.AUDIT_TRAIL_1099_DETAIL;

    @Override
    public String getDescription ()
    {
        // Rebuilt on each call, so the values and defaults follow whatever the enum helper methods
        // return at that moment.
        StringBuffer sb = new StringBuffer();

        sb.append ("<rsb:info desc='Generates any of the supported QuickBooks detail reports'>");
        sb.append (QuickBooksRequestBuilder.connectionParams);
        // Allowed values come from GeneralDetailReportType.getAllNames(), and the advertised
        // default is the upper-cased name of the same 1099 audit trail type the field starts with.
        sb.append ("<input name=reporttype                 desc='The type of the report.'  values='" + GeneralDetailReportType.getAllNames() + "' default='" + GeneralDetailReportType.AUDIT_TRAIL_1099_DETAIL.getName().toUpperCase() + "' req='true'/>");
        // Date range inputs such as this one and modifieddaterange take fromdate:todate with
        // either side open; the matching macro inputs offer predefined ranges instead.
        sb.append ("<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        sb.append ("<input name=reportdaterangemacro       desc='Use a predefined date range.' values='" + DateRangeMacro.getAllValues() + "' default='" + DateRangeMacro.DEFAULT.getValue().toUpperCase() + "' />");
        // Accounts, entities and items each come as a type selector plus a list-type and list
        // input, classes as a list-type and list input only; every list type defaults to
        // FULL_NAME.
        sb.append ("<input name=accounttype                desc='Allows the user to query for a specified account type.'  values='" + AccountTypeFilterType.getAllValues() + "' default='" + AccountTypeFilterType.NONE.getValue().toUpperCase() + "' />");
        sb.append ("<input name=accountlisttype            desc='Allows the user to query for specific list elements.'   values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "'/>");
        sb.append ("<input name=accountlists               desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        sb.append ("<input name=entitytype                 desc='Allows the user to query for a specified name type.'  values='" + EntityTypeFilterType.allNames() + "' default='" + EntityTypeFilterType.NONE.getValue().toUpperCase() + "' />");
        sb.append ("<input name=entitylisttype             desc='Allows the user to query for specific list elements.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");
        sb.append ("<input name=entitylists                desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.' />");
        sb.append ("<input name=itemtype                   desc='Allows the user to query for a specified item type.'  values='" + ItemType.getAllValues() + "' default='" + ItemType.NONE.getValue().toUpperCase() + "' />");
        sb.append ("<input name=itemlisttype               desc='Allows the user to query for specific list elements.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");
        sb.append ("<input name=itemlists                  desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        sb.append ("<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />");
        sb.append ("<input name=classlists                 desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        // transactiontypes and includecolumns put their full value list in the description text
        // rather than in a values attribute.
        sb.append ("<input name=transactiontypes           desc='A list of the transaction types you want the report to cover. Values include: " + TransactionType.getAllValues() + "' default='" + TransactionType.DEFAULT.getValue().toUpperCase() + "' />");
        sb.append ("<input name=modifieddaterange          desc='Modified date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        sb.append ("<input name=modifieddaterangemacro     desc='Use a predefined modified date range.' values='" + DateRangeMacro.getAllValues() + "' default='" + DateRangeMacro.DEFAULT.getValue().toUpperCase() + "' />");
        sb.append ("<input name=detaillevel                desc='The level of detail to include in the report.'  values='" + DetailLevel.getAllValues() + "' default='" + DetailLevel.DEFAULT.getValue().toUpperCase() + "'/>");
        sb.append ("<input name=postingstatus              desc='Allows you to query for posting reports, non-posting reports, or reports that are either one.'  values='" + PostingStatus.getAllValues() + "' default='" + PostingStatus.DEFAULT.getValue().toUpperCase() + "'/>");
        sb.append ("<input name=summarizerowsby            desc='Summarizerowsby (along with includecolumnlist, in most cases) determines what data is calculated for this report and controls how the rows are organized and labeled. For example, if you set the value to Account, the reports row labels might be \"Checking,\" \"Savings,\" and so on.' values='" + SummarizeRowsBy.getAllValues() + "' default='" + SummaryPeriod.DEFAULT.getValue().toUpperCase() + "'  />");
        sb.append ("<input name=includecolumns             desc='A list of enum values showing which columns you want the report to return. Values include: " + ReportColumn.getAllValues() + "' default='" + ReportColumn.DEFAULT.getValue().toUpperCase() + "' />");
        sb.append ("<input name=includeaccounts            desc='Indicates whether this report should include all accounts or just those that are currently in use.' />");
        sb.append ("<input name=reportasof                 desc='The report will return open balance information up to the reportopenbalanceasof date.' values='" + ReportDateOption.getAllValues() + "' /> ");
        sb.append ("<input name=reportbasis                desc='If reportbasis is Cash, the report bases income and expenses on the dates when money changed hands; Accrual, the report bases income on the dates when customers were invoiced and bases expenses on the dates when bills were entered; None, the report uses the default ReportBasis, which is either the QuickBooks Preference setting or the QuickBooks default for a given type of report. In a report response, the SDK returns None for reports that do not support ReportBasis. (The 1099 report, for example, has its own basis for generation.)' values='" + ReportBasis.getAllValues() + "' default='" + ReportBasis.DEFAULT.getValue().toUpperCase() + "' /> ");
        // Each output row carries its row type and one column_value# attribute per cell.
        sb.append ("<output name=rowtype                   desc='The type of row being output. For example, TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");
        sb.append ("<output name=column_value#             desc='The data in this cell of the report.' />");
        sb.append ("</rsb:info>");

        return sb.toString();
    }

    /**
     * reporttype replaces the stored type only when non-empty; how an unknown name is handled is
     * up to GeneralDetailReportType.fromString. buildReport then receives the whole request
     * context.
     */
    @Override
    public void execute (RequestContext3 vqc1)
        throws QbException3
    {
        String reportTypeStr = vqc1.getInput ("reporttype");
        if (! StringUtils2.isNullOrEmpty (reportTypeStr))
        {
            reportType = GeneralDetailReportType.fromString (reportTypeStr);
        }

        // Replaced on every call with a new field dated by ReportDateOption.today and named
        // ReportOpenBalanceAsOf.
        reportAsOf = new AgingDateField(ReportDateOption.today, "ReportOpenBalanceAsOf");

        buildReport(vqc1);
    }

    /**
     * Writes the selected report type's element into the request body through its appendTo.
     */
    @Override
    protected void appendRequestBody (StringBuffer sb)
    {
        reportType.appendTo (sb);
    }

    /**
     * Names the request element sent for this report.
     */
    @Override
    protected String getRequestName ()
    {
        return "GeneralDetailReportQuery";
    }
}
