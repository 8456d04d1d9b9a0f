package SelneNor;

/** The ReportAccountFilter of a report: an account type, or a list of accounts. */
class AccountFilter extends ListFilterQuery
{
  private AccountTypeFilterType accountType = AccountTypeFilterType.NONE;

  AccountFilter()
  {
    super("ReportAccountFilter");
  }

  public void setAccountType(AccountTypeFilterType type)
  {
    accountType = type == null ? AccountTypeFilterType.NONE : type;
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    if (accountType != AccountTypeFilterType.NONE)
      accountType.appendTo(sb);
    else
      super.writeXml(sb);
  }

  @Override
  public boolean hasValues()
  {
    return accountType != AccountTypeFilterType.NONE || super.hasValues();
  }
}
