package SelneNor;

/**
 * The basis of a report: Cash (when money changed hands) or Accrual (when invoiced or billed); None leaves the QuickBooks preference.
 */
class ReportBasis extends EnumBase
{
  public static final ReportBasis NONE = new ReportBasis("None");
  public static final ReportBasis ACCRUAL = new ReportBasis("Accrual");
  public static final ReportBasis CASH = new ReportBasis("Cash");
  public static final ReportBasis DEFAULT = NONE;
  private static final ReportBasis[] VALUES = { NONE, ACCRUAL, CASH };

  private ReportBasis(String value)
  {
    super("ReportBasis", value);
  }

  public String getValue()
  {
    return text();
  }

  public static ReportBasis fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "ReportBasis");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
