/*
 * Handles an aging-report request. execute reads the reporttype input into reportType, rebuilds
 * the as-of date field, then calls the inherited buildReport. getDescription returns a fixed
 * rsb:info markup string that lists each accepted input with its allowed values and default, plus
 * the rowtype and per-cell outputs. The two protected overrides supply the report-specific parts
 * of the request: its name and the report type's XML body. reportType is instance state, so its
 * value carries over between execute calls on the same object.
 */
package SelneNor;

public class AgingReport extends ReportRequest implements Searchable {
    
    /**
     * Default report type, used when no reporttype input has been parsed on this instance yet.
     */
    private AgingReportType reportType = AgingReportType.AP_AGING_DETAIL;
    private AgingDateField agingAsOf = new AgingDateField(ReportDateOption.today, "ReportAgingAsOf");
                        
    @Override
    public void execute(RequestContext3 context) 
        throws QbException3
    {
        // An empty reporttype input leaves reportType as it already is. On a fresh instance that
        // is AP_AGING_DETAIL; after an earlier call it is whatever that call parsed.
        String enumVal = context.getInput("reporttype");
        if(!StringUtils2.isEmpty(enumVal))
            reportType = AgingReportType.parse(enumVal);

        // Assigns the inherited reportAsOf a new field on every call, defaulting to today under
        // the ReportAgingAsOf name.
        reportAsOf = new AgingDateField(ReportDateOption.today, "ReportAgingAsOf");

        // Runs last so the report type and as-of field set above are already in place when the
        // inherited builder runs.
        buildReport(context);
    }
    
    @Override
    public String getDescription()
    {
        // Builds the metadata as one markup string. Each default is the enum's value upper-cased,
        // so it matches the case used in the values lists.
        StringBuffer result = new StringBuffer();
        result.append("<rsb:info desc='Generates QuickBooks aging reports.'>");
        result.append(QuickBooksRequestBuilder.connectionParams);
        // The default shown here is AP_AGING_DETAIL's report name upper-cased, which matches the
        // field's initial value above.
        result.append("<input name=reporttype                 desc='The type of the report.'  values='"+ AgingReportType.getValidValues() +"' default='"+AgingReportType.AP_AGING_DETAIL.getReportName().toUpperCase()+"' req='true'/>");
        result.append("<input name=reportperiod               desc='Report date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        result.append("<input name=reportdaterangemacro       desc='Use a predefined date range.' values='"+DateRangeMacro.getAllValues()+"' default='"+DateRangeMacro.DEFAULT.getValue().toUpperCase()+"' />");
        result.append("<input name=accounttype                desc='Allows the user to query for a specified account type.'  values='"+AccountTypeFilterType.getAllValues()+"' default='"+AccountTypeFilterType.NONE.getValue().toUpperCase()+"' />");
        result.append("<input name=accountlisttype            desc='Allows the user to query for specific list elements.'   values='"+ListElementType.allValues()+"' default='"+ListElementType.FULL_NAME.getValue().toUpperCase()+"'/>");
        result.append("<input name=accountlists               desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        result.append("<input name=entitytype                 desc='Allows the user to query for a specified name type.'  values='"+EntityTypeFilterType.allNames()+"' default='"+EntityTypeFilterType.NONE.getValue().toUpperCase()+"' />");
        result.append("<input name=entitylisttype             desc='Allows the user to query for specific list elements.'  values='"+ListElementType.allValues()+"' default='"+ListElementType.FULL_NAME.getValue().toUpperCase()+"' />");
        result.append("<input name=entitylists                desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.' />");
        result.append("<input name=itemtype                   desc='Allows the user to query for a specified item type.'  values='"+ItemType.getAllValues()+"' default='"+ItemType.NONE.getValue().toUpperCase()+"' />");
        result.append("<input name=itemlisttype               desc='Allows the user to query for specific list elements.'  values='"+ListElementType.allValues()+"' default='"+ListElementType.FULL_NAME.getValue().toUpperCase()+"' />");
        result.append("<input name=itemlists                  desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");        
        result.append("<input name=classlisttype              desc='Allows the user to query for a specified class.'  values='"+ListElementType.allValues()+"' default='"+ListElementType.FULL_NAME.getValue().toUpperCase()+"' />");
        result.append("<input name=classlists                 desc='The list elements to report on. For LISTIDLIST and FULLNAMELIST, use a comma-separated list.'/>");
        result.append("<input name=transactiontypes           desc='A list of the transaction types you want the report to cover. Values include: "+TransactionType.getAllValues()+"' default='"+TransactionType.DEFAULT.getValue().toUpperCase()+"' />");
        result.append("<input name=modifieddaterange          desc='Modified date range in the format (fromdate:todate), and either value may be omitted for an open ended range (e.g. 2009-12-25:). Supported date format: yyyy-MM-dd.' />");
        result.append("<input name=modifieddaterangemacro     desc='Use a predefined modified date range.' values='"+DateRangeMacro.getAllValues()+"' default='"+DateRangeMacro.DEFAULT.getValue().toUpperCase()+"' />");
        result.append("<input name=detaillevel                desc='The level of detail to include in the report.'  values='"+DetailLevel.getAllValues()+"' default='"+DetailLevel.DEFAULT.getValue().toUpperCase()+"'/>");
        result.append("<input name=postingstatus              desc='Allows you to query for posting reports, non-posting reports, or reports that are either one.'  values='"+PostingStatus.getAllValues()+"' default='"+PostingStatus.DEFAULT.getValue().toUpperCase()+"'/>");
        // includecolumns has an empty default, unlike the enum-backed inputs around it.
        result.append("<input name=includecolumns             desc='A list of enum values showing which columns you want the report to return. Values include: "+ReportColumn.getAllValues()+"' default='' />");        
        result.append("<input name=reportasof                 desc='The report will return open balance information up to the reportopenbalanceasof date.' values='"+ReportDateOption.getAllValues()+"' default='"+ReportDateOption.today.getValue().toUpperCase()+"' /> ");
        result.append("<output name=rowtype                   desc='The type of row being output. For example, TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");
        // The # in column_value# stands for a column number, so each data cell appears as its own
        // numbered output.
        result.append("<output name=column_value#             desc='The data in this cell of the report.' />");
        result.append("</rsb:info>");
        return result.toString();
    }

    @Override
    protected void appendRequestBody(StringBuffer result)
    {
        // The only body content this class adds is the report type's own XML, appended onto the
        // shared buffer.
        this.reportType.appendXml(result);
    }

    @Override
    protected String getRequestName()
    {
        // Fixed request name for every aging report; reportType changes only the body, not this
        // name.
        return "AgingReportQuery";
    }
}
