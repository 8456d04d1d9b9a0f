package SelneNor;

/**
 * The date a report ages or totals open balances as of (ReportAgingAsOf,
 * ReportOpenBalanceAsOf): the report end date or today. It is written once a date is given.
 */
class AgingDateField extends EnumBase
{
  private ReportDateOption date;
  private boolean enabled = false;

  AgingDateField(ReportDateOption date, String name)
  {
    super(name);
    this.date = date;
  }

  public ReportDateOption getDate()
  {
    return date;
  }

  public void setDate(ReportDateOption date)
  {
    this.date = date;
    this.enabled = date != null;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    sb.append(XmlEscaper.escape(date.getValue()));
  }

  @Override
  public boolean hasValues()
  {
    return date != null;
  }
}
