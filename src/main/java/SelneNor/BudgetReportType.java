package SelneNor;

/**
 * The budget report asked for in a BudgetSummaryReportQuery.
 */
class BudgetReportType extends EnumBase
{
  public static final BudgetReportType BALANCE_SHEET_BUDGET_OVERVIEW = new BudgetReportType("BalanceSheetBudgetOverview");
  public static final BudgetReportType BALANCE_SHEET_BUDGET_VS_ACTUAL = new BudgetReportType("BalanceSheetBudgetVsActual");
  public static final BudgetReportType PROFIT_AND_LOSS_BUDGET_OVERVIEW = new BudgetReportType("ProfitAndLossBudgetOverview");
  public static final BudgetReportType PROFIT_AND_LOSS_BUDGET_PERFORMANCE = new BudgetReportType("ProfitAndLossBudgetPerformance");
  public static final BudgetReportType PROFIT_AND_LOSS_BUDGET_VS_ACTUAL = new BudgetReportType("ProfitAndLossBudgetVsActual");
  public static final BudgetReportType DEFAULT = BALANCE_SHEET_BUDGET_OVERVIEW;
  private static final BudgetReportType[] VALUES = { BALANCE_SHEET_BUDGET_OVERVIEW, BALANCE_SHEET_BUDGET_VS_ACTUAL, PROFIT_AND_LOSS_BUDGET_OVERVIEW, PROFIT_AND_LOSS_BUDGET_PERFORMANCE, PROFIT_AND_LOSS_BUDGET_VS_ACTUAL };

  private BudgetReportType(String value)
  {
    super("BudgetSummaryReportType", value);
  }

  public String value()
  {
    return text();
  }

  public static BudgetReportType parse(String text) throws QbException3
  {
    return lookup(VALUES, text, "BudgetReportType");
  }

  public static String allValues()
  {
    return listValues(VALUES);
  }
}
