package SelneNor;

/**
 * Whether a report covers all accounts or only those in use.
 */
class IncludeAccountsOption extends EnumBase
{
  public static final IncludeAccountsOption NONE = new IncludeAccountsOption("None");
  public static final IncludeAccountsOption ALL = new IncludeAccountsOption("All");
  public static final IncludeAccountsOption IN_USE = new IncludeAccountsOption("InUse");
  public static final IncludeAccountsOption DEFAULT = NONE;
  private static final IncludeAccountsOption[] VALUES = { NONE, ALL, IN_USE };

  private IncludeAccountsOption(String value)
  {
    super("IncludeAccounts", value);
  }

  public String getValue()
  {
    return text();
  }

  public static IncludeAccountsOption fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "IncludeAccountsOption");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
