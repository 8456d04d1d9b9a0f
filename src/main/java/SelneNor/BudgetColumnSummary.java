package SelneNor;

/**
 * How the columns of a budget report are labelled.
 */
class BudgetColumnSummary extends EnumBase
{
  public static final BudgetColumnSummary NONE = new BudgetColumnSummary("None");
  public static final BudgetColumnSummary CLASS = new BudgetColumnSummary("Class");
  public static final BudgetColumnSummary CUSTOMER = new BudgetColumnSummary("Customer");
  public static final BudgetColumnSummary DATE = new BudgetColumnSummary("Date");
  public static final BudgetColumnSummary DEFAULT = NONE;
  private static final BudgetColumnSummary[] VALUES = { NONE, CLASS, CUSTOMER, DATE };

  private BudgetColumnSummary(String value)
  {
    super("SummarizeBudgetColumnsBy", value);
  }

  public String value()
  {
    return text();
  }

  public static BudgetColumnSummary parse(String text) throws QbException3
  {
    return lookup(VALUES, text, "BudgetColumnSummary");
  }

  public static String allValues()
  {
    return listValues(VALUES);
  }
}
