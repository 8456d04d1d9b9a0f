/*
 * Builds a budget summary report request from request parameters. execute reads five optional
 * parameters, keeps the default for any that is empty, and then calls buildReport.
 * appendRequestBody writes the stored values into the request body under the name
 * BudgetSummaryReportQuery. getDescription advertises the inputs with their allowed values and
 * defaults.
 */
package SelneNor;

/**
 * Queries for budget reports.
 */
public class BudgetReportQuery extends ReportRequest implements Searchable
{
    /**
     * Each field starts at its type's DEFAULT and changes only when execute finds a non-empty
     * parameter. fiscalYear stays 0, and is written as 0, when fiscalyear is not given.
     */
    private BudgetReportType reportType       = BudgetReportType.DEFAULT;
    private int               fiscalYear        = 0;
    private BudgetCriterion   budgetCriterion       = BudgetCriterion.DEFAULT;
    private BudgetColumnSummary summarizeColumnsBy2  = BudgetColumnSummary.DEFAULT;
    private BudgetRowSummary  summarizeRowsBy2     = BudgetRowSummary.DEFAULT;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        // The parameters are read one after another, and each parsed value overwrites its field.
        // Failures from parse or parseInt are not caught here, so they leave execute before
        // buildReport runs.
        String s = context.getParam("reporttype");

        if (!StringUtils2.isEmpty(s))
        {
            reportType = BudgetReportType.parse(s);
        }

        s = context.getParam("fiscalyear");

        if (!StringUtils2.isEmpty(s))
        {
            fiscalYear = NumberParser.parseInt(s);
        }

        s = context.getParam("budgetcriterion");

        if (!StringUtils2.isEmpty(s))
        {
            budgetCriterion = BudgetCriterion.parse(s);
        }

        s = context.getParam("summarizebudgetcolumnsby");

        if (!StringUtils2.isEmpty(s))
        {
            summarizeColumnsBy2 = BudgetColumnSummary.parse(s);
        }

        s = context.getParam("summarizebudgetrowsby");

        if (!StringUtils2.isEmpty(s))
        {
            summarizeRowsBy2 = BudgetRowSummary.parse(s);
        }

        // buildReport runs only after all five fields are settled, so it sees the parsed values
        // and not the defaults.
        buildReport(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info desc='Generates budget reports.'>");
        sb.append(connectionParams);
        // Each advertised default is taken from the DEFAULT constant's value in upper case, so the
        // description matches the field initialisers.
        sb.append("<input name=reporttype                 desc='The type of the report.'  values='" + BudgetReportType.allValues() + "' default='" + BudgetReportType.DEFAULT.value().toUpperCase() + "' req=true />");
        sb.append("<input name=fiscalyear                 desc='Specify the fiscal year of the budget to be queried.(Int)'  req=true />");
        sb.append("<input name=budgetcriterion            desc='What this budget covers.' values='" + BudgetCriterion.allValues() + "' default='" + BudgetCriterion.DEFAULT.value().toUpperCase() + "' />");
        sb.append("<input name=summarizebudgetcolumnsby   desc='Summarizebudgetcolumnsby determines which data the report calculates and how the columns will be labeled across the top of the report.' values='" + BudgetColumnSummary.allValues() + "' default='" + BudgetColumnSummary.DEFAULT.value().toUpperCase() + "' />");
        sb.append("<input name=summarizebudgetrowsby      desc='How you want rows to be labeled in the report. For example, if you set the value to Account, the row labels of the report might be Checking, Savings, and so on.'  values='" + BudgetRowSummary.allValues() + "'  default='" + BudgetRowSummary.DEFAULT.value().toUpperCase() + "' />");
        sb.append("<output name=rowtype                   desc='The type of row being output. For example, TitleRow, TextRow, DataRow, SubtotalRow, or TotalRow.' />");
        sb.append("<output name=column_value#             desc='The data in this cell of the report.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /**
     * Writes the body in a fixed order: report type, fiscal year, criterion, column summary, row
     * summary. Only FiscalYear is written directly; the other values append their own markup.
     */
    @Override
    protected void appendRequestBody(StringBuffer sb)
    {
        reportType.appendTo(sb);
        sb.append("<FiscalYear >").append(fiscalYear).append("</FiscalYear>");
        budgetCriterion.appendTo(sb);
        summarizeColumnsBy2.appendTo(sb);
        summarizeRowsBy2.appendTo(sb);
    }

    @Override
    protected String getRequestName()
    {
        return "BudgetSummaryReportQuery";
    }
}
