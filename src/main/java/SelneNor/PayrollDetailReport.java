/*
 * Describes and runs a payroll detail report request. execute reads the reporttype input, fixes
 * the open-balance as-of date to today and hands off to buildReport; getDescription publishes the
 * accepted inputs and row outputs as rsb:info XML; appendRequestBody and getRequestName supply the
 * report-specific body and the request name.
 */
package SelneNor;

public class PayrollDetailReport extends ReportRequest implements Searchable {

    /**
     * Set by execute only when reporttype is non-empty, and read by appendRequestBody; it stays
     * null otherwise.
     */
    private PayrollDetailReportType reportType = null;

    @Override
    public void execute( RequestContext3 callContext ) throws QbException3{
        // report type
        String param = callContext.getInput("reporttype");
        // An empty or missing reporttype leaves reportType unchanged rather than applying the
        // default advertised in getDescription.
        if(! StringUtils2.isEmpty(param)) {
            reportType = PayrollDetailReportType.fromString( param );
        }

        // open balance as-of date
        reportAsOf = new AgingDateField(ReportDateOption.today, "ReportOpenBalanceAsOf");

        // buildReport runs last, after reportType and reportAsOf have been set on this instance.
        buildReport( callContext );
    }

    @Override
    public String getDescription() {
        StringBuffer headerNodes = new StringBuffer();
        // The rsb:info element opens here and is closed after the outputs, so every input and
        // output element below is nested inside it.
        headerNodes.append("<rsb:info desc='Generates the QuickBooks payroll reports.'>");

        // Connection inputs shared with QuickBooksRequestBuilder come before the report-specific
        // ones.
        headerNodes.append( QuickBooksRequestBuilder.connectionParams );

        // Allowed values come from the enum's name list, and the default is the upper-cased value
        // of EMPLOYEE_STATE_TAXES_DETAIL; the input is still marked required.
        headerNodes.append( "<input name=reporttype                 desc='The type of the report.'  values='" + PayrollDetailReportType.getAllNames() + "' default='" + PayrollDetailReportType.EMPLOYEE_STATE_TAXES_DETAIL.getValue().toUpperCase() + "' req='true'/>" );
        headerNodes.append( "<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />" );
        // Each enumerated input follows the same pattern: values lists every option of its enum,
        // and default is that enum's default value in upper case.
        headerNodes.append( "<input name=reportdaterangemacro       desc='Use a predefined date range.' values='" + DateRangeMacro.getAllValues() + "' default='" + DateRangeMacro.DEFAULT.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=accounttype                desc='Allows the user to query for a specified account type.'  values='" + AccountTypeFilterType.getAllValues() + "' default='" + AccountTypeFilterType.NONE.getValue().toUpperCase() + "' />" );
        // The same ListElementType choices apply to the account, entity, item and class filters,
        // each paired with a free-text input holding a comma-separated list.
        headerNodes.append( "<input name=accountlisttype            desc='Allows the user to query for specific list elements.'   values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "'/>" );
        headerNodes.append( "<input name=accountlists               desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>" );
        headerNodes.append( "<input name=entitytype                 desc='Allows the user to query for a specified name type.'  values='" + EntityTypeFilterType.allNames() + "' default='" + EntityTypeFilterType.NONE.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=entitylisttype             desc='Allows the user to query for specific list elements.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=entitylists                desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.' />" );
        headerNodes.append( "<input name=itemtype                   desc='Allows the user to query for a specified item type.'  values='" + ItemType.getAllValues() + "' default='" + ItemType.NONE.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=itemlisttype               desc='Allows the user to query for specific list elements.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=itemlists                  desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>" );
        headerNodes.append( "<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='" + ListElementType.allValues() + "' default='" + ListElementType.FULL_NAME.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=classlists                 desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>" );
        // The modified date range uses the same fromdate:todate syntax as reportperiod, with its
        // own macro input below.
        headerNodes.append( "<input name=modifieddaterange          desc='Modified date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />" );
        headerNodes.append( "<input name=modifieddaterangemacro     desc='Use a predefined modified date range.' values='" + DateRangeMacro.getAllValues() + "' default='" + DateRangeMacro.DEFAULT.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=detaillevel                desc='The level of detail to include in the report.'  values='" + DetailLevel.getAllValues() + "' default='" + DetailLevel.DEFAULT.getValue().toUpperCase() + "'/>" );

        headerNodes.append( "<input name=postingstatus              desc='Allows the user to query for posting reports, non-posting reports, or reports that are either one.'  values='" + PostingStatus.getAllValues() + "' default='" + PostingStatus.DEFAULT.getValue().toUpperCase() + "'/>" );
        headerNodes.append( "<input name=summarizerowsby            desc='Summarizerowsby (along with includecolumnlist, in most cases) determines what data is calculated for this report and controls how the rows are organized and labeled. For example, if you set the value to Account, the report&apos;s row labels might be \"Checking,\" \"Savings,\" and so on.' values='" + SummarizeRowsBy.getAllValues() + "' default='" + SummaryPeriod.DEFAULT.getValue().toUpperCase() + "'  />" );
        // The allowed columns are spelled out inside the desc text rather than in a values
        // attribute.
        headerNodes.append( "<input name=includecolumns             desc='A list of enum values showing which columns you want the report to return. Values include: " + ReportColumn.getAllValues() + "' default='" + ReportColumn.DEFAULT.getValue().toUpperCase() + "' />" );
        headerNodes.append( "<input name=includeaccounts            desc='Indicates whether this report should include all accounts or just those that are currently in use.' values='" + IncludeAccountsOption.getAllValues() + "' default='" + IncludeAccountsOption.DEFAULT.getValue().toUpperCase() + "' />" );
        // The advertised default, ReportDateOption.today, is the option execute passes when it
        // builds reportAsOf.
        headerNodes.append( "<input name=reportasof                 desc='The report will return open balance information up to the reportopenbalanceasof date.' values='" + ReportDateOption.getAllValues() + "' default='" + ReportDateOption.today.getValue().toUpperCase() + "' /> " );


        // The outputs describe each report row: its row type and its cell values.
        headerNodes.append( "<output name=rowtype                   desc='The type of row being output. For example, TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");
        // The # suffix marks a repeated cell value; WsdlGenerator, for example, turns a field name
        // with '#' after its first character into a repeated element named without its last
        // character.
        headerNodes.append( "<output name=column_value#             desc='The data in this cell of the report.' />");
        headerNodes.append( "</rsb:info>");

        // The result is one XML string with no line breaks between elements.
        return headerNodes.toString();
    }

    @Override
    protected void appendRequestBody( StringBuffer xml ) {
        // The payroll-specific body is just the XML of the chosen report type, written into the
        // buffer passed in.
        reportType.appendXml( xml );
    }

    @Override
    protected String getRequestName() {
        // A fixed request name that does not vary with reportType.
        return "PayrollDetailReportQuery";
    }
}
