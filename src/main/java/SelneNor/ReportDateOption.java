/*
 * Two fixed instances stand for the ReportEndDate and Today options. parse resolves a string to
 * one of them regardless of case, and throws a 500 error for null or unrecognized text.
 * getAllValues returns their upper-cased names joined by commas.
 */
package SelneNor;

class ReportDateOption {
  public static final ReportDateOption reportEndDate = new ReportDateOption("ReportEndDate");
  public static final ReportDateOption today = new ReportDateOption("Today");

  /**
   * Static fields initialize in order, so this must follow the instances it reads. The resulting
   * string is REPORTENDDATE, TODAY.
   */
  private static final String allValues = reportEndDate.getValue().toUpperCase()
          + ", " + today.getValue().toUpperCase()
  ;

  private String value = "";

  private ReportDateOption(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns the ReportOpenBalanceAsOf that corresponds to the given string value. If the given string cannot be resolved to a ReportOpenBalanceAsOf an exception is thrown.
   */
  public static ReportDateOption parse(String value) throws QbException3 {
    if (value == null)
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[]{"ReportOpenBalanceAsOf"});

    String val = value.toLowerCase();

    if (reportEndDate.getValue().toLowerCase().equals(val))
      return reportEndDate;
    else if (today.getValue().toLowerCase().equals(val))
      return today;
    else
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[]{"ReportOpenBalanceAsOf", value});
  }

  public static String getAllValues() {
    return allValues;
  }

}
