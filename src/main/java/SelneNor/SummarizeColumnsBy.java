package SelneNor;

/** The SummarizeColumnsBy of a summary report: how its columns are grouped and labelled. */
class SummarizeColumnsBy extends EnumBase
{
  private final SummaryPeriod period;

  SummarizeColumnsBy(SummaryPeriod period)
  {
    super("SummarizeColumnsBy", period.getValue());
    this.period = period;
  }

  public SummaryPeriod getValue()
  {
    return period;
  }

  public static SummarizeColumnsBy fromString(String text) throws QbException3
  {
    SummaryPeriod p = SummaryPeriod.fromString(text);
    if (p == SummaryPeriod.TAX_LINE)
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.",
          new Object[] { "SummarizeColumnsBy", text });
    return new SummarizeColumnsBy(p);
  }

  /** The values columns can be summarized by (every period but TaxLine). */
  public static String getAllValues()
  {
    return SummaryPeriod.getAllValues().replace(", " + SummaryPeriod.TAX_LINE.getValue().toUpperCase(), "");
  }
}
