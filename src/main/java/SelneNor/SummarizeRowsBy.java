package SelneNor;

/** The SummarizeRowsBy of a report: how its rows are grouped and labelled. */
class SummarizeRowsBy extends EnumBase
{
  private final SummaryPeriod period;

  SummarizeRowsBy(SummaryPeriod period)
  {
    super("SummarizeRowsBy", period.getValue());
    this.period = period;
  }

  public SummaryPeriod getValue()
  {
    return period;
  }

  public SummaryPeriod getOption()
  {
    return getValue();
  }

  public static SummarizeRowsBy fromString(String text) throws QbException3
  {
    return new SummarizeRowsBy(SummaryPeriod.fromString(text));
  }

  public static String getAllValues()
  {
    return SummaryPeriod.getAllValues();
  }
}
