package SelneNor;

/**
 * How the rows of a budget report are labelled.
 */
class BudgetRowSummary extends EnumBase
{
  public static final BudgetRowSummary NONE = new BudgetRowSummary("None");
  public static final BudgetRowSummary ACCOUNT = new BudgetRowSummary("Account");
  public static final BudgetRowSummary CLASS = new BudgetRowSummary("Class");
  public static final BudgetRowSummary CUSTOMER = new BudgetRowSummary("Customer");
  public static final BudgetRowSummary DEFAULT = NONE;
  private static final BudgetRowSummary[] VALUES = { NONE, ACCOUNT, CLASS, CUSTOMER };

  private BudgetRowSummary(String value)
  {
    super("SummarizeBudgetRowsBy", value);
  }

  public String value()
  {
    return text();
  }

  public static BudgetRowSummary parse(String text) throws QbException3
  {
    return lookup(VALUES, text, "BudgetRowSummary");
  }

  public static String allValues()
  {
    return listValues(VALUES);
  }
}
