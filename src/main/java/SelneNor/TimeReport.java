/*
 * Builds a time report request. execute reads reporttype into the reportType field and then calls
 * the inherited buildReport with the context. appendRequestBody writes that field into the request
 * body, and getRequestName returns TimeReportQuery. getDescription returns a fixed rsb:info block
 * describing the accepted inputs and the title, column and row outputs.
 */
package SelneNor;

public class TimeReport extends ReportRequest implements Searchable
{
    /**
     * Initialized to TimeReportType.DEFAULT, the same constant getDescription advertises as the
     * reporttype default. Because this is an instance field, a later execute without reporttype
     * keeps whatever type the previous call parsed.
     */
    private TimeReportType reportType = TimeReportType.DEFAULT;

    @Override
    public void execute(RequestContext3 ctx)
            throws QbException3
    {
        // Only a non-empty value replaces the field; null and the empty string leave it unchanged.
        // What parse does with an unrecognized name is left to TimeReportType.
        String reporttype = ctx.getParameter("reporttype");
        if (!StringUtils2.isNullOrEmpty(reporttype))
            reportType = TimeReportType.parse(reporttype);

        // Runs after the field is set, so anything in the build that reads reportType sees the
        // requested type.
        buildReport(ctx);
    }

    /**
     * Rebuilt on every call. The value lists come from enum helpers, so adding a constant to
     * TimeReportType or a filter type changes the advertised values with no edit here. Defaults
     * are the constants' values upper-cased.
     */
    @Override
    public String getDescription()
    {
        StringBuffer s = new StringBuffer();
        s.append("<rsb:info desc='Generates reports includes summary and detail reports related by time.'>");
        // Connection inputs shared with the other requests are placed ahead of the report inputs.
        s.append(QuickBooksRequestBuilder.connectionParams);

        // Declared required while also carrying a default. execute does not enforce the
        // requirement and falls back to the field value.
        s.append("<input name=reporttype                 desc='The type of the report.'  values='"
                + TimeReportType.getAllValues()
                + "' default='"
                + TimeReportType.DEFAULT.getValue()
                        .toUpperCase() + "' req='true'/>");

        // Either end may be omitted; 2009-12-25: is open-ended after that day. Like every input
        // except reporttype, it is not read in this class.
        s.append("<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        s.append("<input name=reportdaterangemacro       desc='Use a predefined date range.' values='"
                + DateRangeMacro.getAllValues()
                + "' default='"
                + DateRangeMacro.DEFAULT
                        .getValue().toUpperCase() + "' />");
        // Filters come as a type input, a listtype input and a lists input, and the lists input
        // takes comma-separated values for LISTIDLIST and FULLNAMELIST. Unlike the general summary
        // report, there is no account filter.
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
        // The class filter has no type input, only listtype and lists.
        s.append("<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='"
                + ListElementType.allValues()
                + "' default='"
                + ListElementType.FULL_NAME
                        .getValue().toUpperCase() + "' />");
        s.append("<input name=classlists                 desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        // Offers the same column summarizing, calendar and row and column options as the general
        // summary report. It has no transaction type, modified date, detail level, posting status
        // or report basis inputs.
        s.append("<input name=summarizecolumnsby         desc='SummarizeColumnsBy determines which data the report calculates and how the columns will be labeled across the top of the report. For example, if you set the value to TwoWeek, the reports column labels might be Feb 10-23, 02, Feb 24-Mar9, 02, and so on.'  values='"
                + SummarizeColumnsBy.getAllValues()
                + "' default='"
                + SummaryPeriod.DEFAULT
                        .getValue().toUpperCase() + "' />");
        // Boolean input whose values are written out literally rather than taken from an enum
        // helper.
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
        // Column filtering reuses the value list and default of returnrows.
        s.append("<input name=returncolumns              desc='Specifies whether you want the report to include only columns with active information, only columns with nonzero values, or all columns regardless of their content or active status.' values='"
                + ReturnRowsType.getAllValues()
                + "' default='"
                + ReturnRowsType.NONE.getValue()
                        .toUpperCase() + "' />");

        // Outputs describe the report header first, then column metadata, then one group of
        // attributes per row kind.
        s.append("<output name=reporttitle               desc='The main title for this report.' />");
        s.append("<output name=reportsubtitle            desc='No UI field map data found for this element' />");
        s.append("<output name=reportbasis               desc='The reportbasis can be: cash, the report bases income and expenses on the dates when money changed hands; accrual, the report bases income on the dates when customers were invoiced and bases expenses on the dates when bills were entered; none, the report uses the default ReportBasis, which is either the QuickBooks Preference setting or the QuickBooks default for a given type of report. In a report response, the SDK returns rbNone for reports that do not support ReportBasis. (The 1099 report, for example, has its own basis for generation.).' />");
        s.append("<output name=numrows                   desc='The number of rows in the report.' />");
        s.append("<output name=numcolumns                desc='The number of columns in the report.' /> />");
        s.append("<output name=numcoltitlerows           desc='The number of rows to allocate for column titles.' />");
        // The # marks a placeholder repeated once per column, as in column_coltype# and
        // datarow_value#.
        s.append("<output name=column_coltype#           desc='The type of data that the #(th) column contains. ' />");
        s.append("<output name=column_datatype#          desc='The #(th) columns data type: IDTYPE, STRTYPE, and so on. ' />");
        // Each row kind (title, text, data, subtotal, total) has its own attribute prefix. The
        // kind is carried in the name itself rather than in a single rowtype output as
        // GeneralSummaryReport declares.
        s.append("<output name=titlerow_value#           desc='The data in the cell of the report. ' />");
        // Row numbers count from the top, starting at 1.
        s.append("<output name=titlerow_rownumber        desc='The row number. Rows are numbered from top to bottom, starting with 1. ' />");
        s.append("<output name=textrow_rownumber         desc='The row number. Rows are numbered from top to bottom, starting with 1.' />");
        s.append("<output name=textrow_value#            desc='The data in the cell of the report.' />");
        s.append("<output name=datarow_rowNumber         desc='The row number. Rows are numbered from top to bottom, starting with 1.' />");
        s.append("<output name=datarow_rowtype           desc='The type of data that this row contains.' />");
        s.append("<output name=datarow_rowdatavalue      desc='The data in the row of the report.'  />");
        s.append("<output name=datarow_value#            desc='The data in the cell of the report' />");
        s.append("<output name=subtotalrow_rownumber     desc='The row number. Rows are numbered from top to bottom, starting with 1.' />");
        s.append("<output name=subtotalrow_rowtype       desc='The type of data that this row contains.' />");
        s.append("<output name=subtotalrow_rowdatavalue  desc='The data in the row of the report.' />");
        s.append("<output name=subtotalrow_value#        desc='The value in this cell of the report.' />");
        s.append("<output name=totalrow_rownumber        desc='The row number. Rows are numbered from top to bottom, starting with 1.' />");
        s.append("<output name=totalrow_rowtype          desc='The type of data that this row contains.' />");
        s.append("<output name=totalrow_rowdatavalue     desc='The data in this row of the report.' />");
        s.append("<output name=totalrow_value#           desc='The data in this cell of the report.' />");
        s.append("</rsb:info>");

        return s.toString();
    }

    @Override
    protected void appendRequestBody(StringBuffer s)
    {

        reportType.appendTo(s);
    }

    /**
     * Fixed request name for time reports; GeneralSummaryReport returns GeneralSummaryReportQuery
     * from the same override.
     */
    @Override
    protected String getRequestName()
    {
        return "TimeReportQuery";
    }
}
