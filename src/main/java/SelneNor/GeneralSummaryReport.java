/*
 * Describes and issues a general summary report request. execute takes the report type from the
 * reporttype parameter, stores it in an instance field, and then hands the context to the
 * inherited buildReport. appendRequestBody later writes that field into the request body through
 * reportType.appendTo, and getRequestName supplies the fixed query name. getDescription returns an
 * rsb:info block that lists the accepted inputs with their allowed values and defaults, plus the
 * rowtype and column_value# outputs.
 */
package SelneNor;

public class GeneralSummaryReport extends ReportRequest implements
        Searchable
{
    /**
     * Starts as the balance-sheet previous-year comparison and is replaced only when a non-empty
     * reporttype arrives. An instance reused for a second execute without that parameter therefore
     * keeps the type parsed on the previous call. The reporttype default advertised in
     * getDescription is built from the same constant, so change both together.
     */
    private SummaryReportType reportType = SummaryReportType.BALANCE_SHEET_PREV_YEAR_COMP;

    @Override
    public void execute(RequestContext3 ctx)
            throws QbException3
    {
        // Null and empty strings are both treated as absent. What parse returns or throws for an
        // unknown name is decided by SummaryReportType.
        String reporttype = ctx.getParameter("reporttype");
        if (!StringUtils2.isNullOrEmpty(reporttype))
            reportType = SummaryReportType.parse(reporttype);

        // The field is updated before buildReport gets the context, so anything in the build that
        // reads reportType sees the requested type.
        buildReport(ctx);
    }

    /**
     * Builds the text again on every call from the enum helpers, so adding a constant to one of
     * those types changes the advertised values with no edit here. Each default is the constant's
     * value upper-cased.
     */
    @Override
    public String getDescription()
    {
        StringBuffer s = new StringBuffer();

        s.append("<rsb:info desc='Generates the general Summary Reports'>");
        // The shared connection inputs come first, ahead of the report-specific inputs.
        s.append(QuickBooksRequestBuilder.connectionParams);

        // Marked req='true' while still carrying a default. execute does not enforce the
        // requirement and keeps the field value when the parameter is missing.
        s.append("<input name=reporttype                 desc='The type of the report.'  values='"
                + SummaryReportType.getValidValues()
                + "' default='"
                + SummaryReportType.BALANCE_SHEET_PREV_YEAR_COMP
                        .getValue().toUpperCase() + "' req='true'/>");

        // Either end may be left out, so 2009-12-25: runs from that day onward. execute reads only
        // reporttype, so neither this input nor any later one is read in this class.
        s.append("<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        s.append("<input name=reportdaterangemacro       desc='Use a predefined date range.' values='"
                + DateRangeMacro.getAllValues()
                + "' default='"
                + DateRangeMacro.DEFAULT
                        .getValue().toUpperCase() + "' />");
        // Filters follow a pattern of a type input, a listtype input choosing how elements are
        // identified, and a lists input that takes comma-separated values for LISTIDLIST and
        // FULLNAMELIST. Accounts, entities and items each get a type input; classes have only
        // listtype and lists.
        s.append("<input name=accounttype                desc='Allows the user to query for a specified account type.'  values='"
                + AccountTypeFilterType.getAllValues()
                + "' default='"
                + AccountTypeFilterType.NONE
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=accountlisttype            desc='Allows the user to query for specific list elements.'   values='"
                + ListElementType.allValues()
                + "' default='"
                + ListElementType.FULL_NAME
                        .getValue().toUpperCase() + "'/>");
        s.append("<input name=accountlists               desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        s.append("<input name=entitytype                 desc='Allows the user to query for a specified name type.'  values='"
                + EntityTypeFilterType.allNames()
                + "' default='"
                + EntityTypeFilterType.NONE
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=entitylisttype             desc='Allows the user to query for specific list elements.'  values='"
                + ListElementType.allValues()
                + "' default='"
                + ListElementType.FULL_NAME
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=entitylists                desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.' />");
        s.append("<input name=itemtype                   desc='Allows the user to query for a specified item type.'  values='"
                + ItemType.getAllValues() + "' default='"
                + ItemType.NONE.getValue().toUpperCase() + "' />");
        s.append("<input name=itemlisttype               desc='Allows the user to query for specific list elements.'  values='"
                + ListElementType.allValues()
                + "' default='"
                + ListElementType.FULL_NAME
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=itemlists                  desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        s.append("<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='"
                + ListElementType.allValues()
                + "' default='"
                + ListElementType.FULL_NAME
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=classlists                 desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        // Unlike the neighbouring inputs, the allowed transaction types are written into desc
        // rather than into a values attribute.
        s.append("<input name=transactiontypes           desc='A list of the transaction types you want the report to cover. Values include: "
                + TransactionType.getAllValues()
                + "' default='"
                + TransactionType.DEFAULT
                        .getValue().toUpperCase() + "' />");
        // Same fromdate:todate rule as reportperiod, applied to modification dates instead of
        // report dates.
        s.append("<input name=modifieddaterange          desc='Modified date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        s.append("<input name=modifieddaterangemacro     desc='Use a predefined modified date range.' values='"
                + DateRangeMacro.getAllValues()
                + "' default='"
                + DateRangeMacro.DEFAULT
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=detaillevel                desc='The level of detail to include in the report.'  values='"
                + DetailLevel.getAllValues()
                + "' default='"
                + DetailLevel.DEFAULT.getValue()
                        .toUpperCase() + "'/>");
        s.append("<input name=summarizecolumnsby         desc='SummarizeColumnsBy determines which data the report calculates and how the columns will be labeled across the top of the report. For example, if you set the value to TwoWeek, the reports column labels might be Feb 10-23, 02, Feb 24-Mar9, 02, and so on.'  values='"
                + SummarizeColumnsBy.getAllValues()
                + "' default='"
                + SummaryPeriod.DEFAULT
                        .getValue().toUpperCase() + "' />");
        // The allowed values are written out literally here instead of coming from an enum helper.
        s.append("<input name=includesubcolumns          desc='Determines whether to include any subcolumn information.' values='TRUE,FALSE' default='FALSE'/>");
        s.append("<input name=reportcalendar             desc='Specifies the type of year that will be used for this report.' values='"
                + ReportCalendar.getAllValues()
                + "' default='"
                + ReportCalendar.NONE.getValue()
                        .toUpperCase() + "' />");
        s.append("<input name=returnrows                 desc='Specifies whether you want the report to include only rows with active information, only rows with nonzero values, or all rows regardless of their content or active status.' values='"
                + ReturnRowsType.getAllValues()
                + "' default='"
                + ReturnRowsType.NONE.getValue()
                        .toUpperCase() + "' />");
        // Column filtering offers the same value list and default as returnrows.
        s.append("<input name=returncolumns              desc='Specifies whether you want the report to include only columns with active information, only columns with nonzero values, or all columns regardless of their content or active status.' values='"
                + ReturnRowsType.getAllValues()
                + "' default='"
                + ReturnRowsType.NONE.getValue()
                        .toUpperCase() + "' />");
        s.append("<input name=postingstatus              desc='Allows you to query for posting reports, non-posting reports, or reports that are either one.'  values='"
                + PostingStatus.getAllValues()
                + "' default='"
                + PostingStatus.DEFAULT.getValue()
                        .toUpperCase() + "'/>");
        // Last input in the list; the output declarations follow.
        s.append("<input name=reportbasis                desc='If reportbasis is Cash, the report bases income and expenses on the dates when money changed hands; Accrual, the report bases income on the dates when customers were invoiced and bases expenses on the dates when bills were entered; None, the report uses the default ReportBasis, which is either the QuickBooks Preference setting or the QuickBooks default for a given type of report. In a report response, the SDK returns None for reports that do not support ReportBasis. (The 1099 report, for example, has its own basis for generation.)' values='"
                + ReportBasis.getAllValues()
                + "' default='"
                + ReportBasis.NONE.getValue()
                        .toUpperCase() + "' /> ");

        // Each output row carries its kind in rowtype, and column_value# stands for one attribute
        // per column, with # as the placeholder.
        s.append("<output name=rowtype                   desc='The type of row being output. For example, TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");
        s.append("<output name=column_value#             desc='The data in this cell of the report.' />");
        s.append("</rsb:info>");
        return s.toString();
    }

    /**
     * Adds only the report type to the body. None of the filter inputs are written in this method.
     */
    @Override
    protected void appendRequestBody(StringBuffer s)
    {
        reportType.appendTo(s);
    }

    /**
     * Fixed query name for this report family; TimeReport returns TimeReportQuery from the same
     * override.
     */
    @Override
    protected String getRequestName()
    {
        return "GeneralSummaryReportQuery";
    }
}
