package SelneNor;

/**
 * The time report asked for in a TimeReportQuery.
 */
class TimeReportType extends EnumBase
{
  public static final TimeReportType TIME_BY_ITEM = new TimeReportType("TimeByItem");
  public static final TimeReportType TIME_BY_JOB_DETAIL = new TimeReportType("TimeByJobDetail");
  public static final TimeReportType TIME_BY_JOB_SUMMARY = new TimeReportType("TimeByJobSummary");
  public static final TimeReportType TIME_BY_NAME = new TimeReportType("TimeByName");
  public static final TimeReportType DEFAULT = TIME_BY_ITEM;
  private static final TimeReportType[] VALUES = { TIME_BY_ITEM, TIME_BY_JOB_DETAIL, TIME_BY_JOB_SUMMARY, TIME_BY_NAME };

  private TimeReportType(String value)
  {
    super("TimeReportType", value);
  }

  public String getValue()
  {
    return text();
  }

  public static TimeReportType parse(String text) throws QbException3
  {
    return lookup(VALUES, text, "TimeReportType");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
