package SelneNor;

/**
 * A predefined report date range (QBXML DateMacro); None leaves the range to ReportPeriod.
 */
class DateRangeMacro extends EnumBase
{
  public static final DateRangeMacro NONE = new DateRangeMacro("None");
  public static final DateRangeMacro ALL = new DateRangeMacro("All");
  public static final DateRangeMacro TODAY = new DateRangeMacro("Today");
  public static final DateRangeMacro THIS_WEEK = new DateRangeMacro("ThisWeek");
  public static final DateRangeMacro THIS_WEEK_TO_DATE = new DateRangeMacro("ThisWeekToDate");
  public static final DateRangeMacro THIS_MONTH = new DateRangeMacro("ThisMonth");
  public static final DateRangeMacro THIS_MONTH_TO_DATE = new DateRangeMacro("ThisMonthToDate");
  public static final DateRangeMacro THIS_QUARTER = new DateRangeMacro("ThisQuarter");
  public static final DateRangeMacro THIS_QUARTER_TO_DATE = new DateRangeMacro("ThisQuarterToDate");
  public static final DateRangeMacro THIS_YEAR = new DateRangeMacro("ThisYear");
  public static final DateRangeMacro THIS_YEAR_TO_DATE = new DateRangeMacro("ThisYearToDate");
  public static final DateRangeMacro YESTERDAY = new DateRangeMacro("Yesterday");
  public static final DateRangeMacro LAST_WEEK = new DateRangeMacro("LastWeek");
  public static final DateRangeMacro LAST_WEEK_TO_DATE = new DateRangeMacro("LastWeekToDate");
  public static final DateRangeMacro LAST_MONTH = new DateRangeMacro("LastMonth");
  public static final DateRangeMacro LAST_MONTH_TO_DATE = new DateRangeMacro("LastMonthToDate");
  public static final DateRangeMacro LAST_QUARTER = new DateRangeMacro("LastQuarter");
  public static final DateRangeMacro LAST_QUARTER_TO_DATE = new DateRangeMacro("LastQuarterToDate");
  public static final DateRangeMacro LAST_YEAR = new DateRangeMacro("LastYear");
  public static final DateRangeMacro LAST_YEAR_TO_DATE = new DateRangeMacro("LastYearToDate");
  public static final DateRangeMacro NEXT_WEEK = new DateRangeMacro("NextWeek");
  public static final DateRangeMacro NEXT_FOUR_WEEKS = new DateRangeMacro("NextFourWeeks");
  public static final DateRangeMacro NEXT_MONTH = new DateRangeMacro("NextMonth");
  public static final DateRangeMacro NEXT_QUARTER = new DateRangeMacro("NextQuarter");
  public static final DateRangeMacro NEXT_YEAR = new DateRangeMacro("NextYear");
  public static final DateRangeMacro DEFAULT = NONE;
  /** No macro given. */
  public static final DateRangeMacro UNSPECIFIED = NONE;
  private static final DateRangeMacro[] VALUES = { NONE, ALL, TODAY, THIS_WEEK, THIS_WEEK_TO_DATE, THIS_MONTH, THIS_MONTH_TO_DATE, THIS_QUARTER, THIS_QUARTER_TO_DATE, THIS_YEAR, THIS_YEAR_TO_DATE, YESTERDAY, LAST_WEEK, LAST_WEEK_TO_DATE, LAST_MONTH, LAST_MONTH_TO_DATE, LAST_QUARTER, LAST_QUARTER_TO_DATE, LAST_YEAR, LAST_YEAR_TO_DATE, NEXT_WEEK, NEXT_FOUR_WEEKS, NEXT_MONTH, NEXT_QUARTER, NEXT_YEAR };

  private DateRangeMacro(String value)
  {
    super("ReportDateMacro", value);
  }

  public String getValue()
  {
    return text();
  }

  public static DateRangeMacro fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "DateRangeMacro");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
