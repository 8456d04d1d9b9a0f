package SelneNor;

/**
 * The ReportDetailLevelFilter of a report request: all rows, summary rows only, or all but the summaries.
 */
class DetailLevel extends EnumBase
{
  public static final DetailLevel NONE = new DetailLevel("None");
  public static final DetailLevel ALL = new DetailLevel("All");
  public static final DetailLevel ALL_EXCEPT_SUMMARY = new DetailLevel("AllExceptSummary");
  public static final DetailLevel SUMMARY_ONLY = new DetailLevel("SummaryOnly");
  public static final DetailLevel DEFAULT = NONE;
  private static final DetailLevel[] VALUES = { NONE, ALL, ALL_EXCEPT_SUMMARY, SUMMARY_ONLY };

  private DetailLevel(String value)
  {
    super("ReportDetailLevelFilter", value);
  }

  public String getValue()
  {
    return text();
  }

  public static DetailLevel fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "DetailLevel");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
