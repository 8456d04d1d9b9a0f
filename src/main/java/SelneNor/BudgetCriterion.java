package SelneNor;

/**
 * What a budget covers: accounts, or accounts with classes or customers.
 */
class BudgetCriterion extends EnumBase
{
  public static final BudgetCriterion NONE = new BudgetCriterion("None");
  public static final BudgetCriterion ACCOUNTS = new BudgetCriterion("Accounts");
  public static final BudgetCriterion ACCOUNTS_AND_CLASSES = new BudgetCriterion("AccountsAndClasses");
  public static final BudgetCriterion ACCOUNTS_AND_CUSTOMERS = new BudgetCriterion("AccountsAndCustomers");
  public static final BudgetCriterion DEFAULT = NONE;
  private static final BudgetCriterion[] VALUES = { NONE, ACCOUNTS, ACCOUNTS_AND_CLASSES, ACCOUNTS_AND_CUSTOMERS };

  private BudgetCriterion(String value)
  {
    super("BudgetCriterion", value);
  }

  public String value()
  {
    return text();
  }

  public static BudgetCriterion parse(String text) throws QbException3
  {
    return lookup(VALUES, text, "BudgetCriterion");
  }

  public static String allValues()
  {
    return listValues(VALUES);
  }
}
