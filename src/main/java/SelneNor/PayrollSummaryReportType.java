/*
 * Defines three fixed report-type instances whose upper-cased names, joined by commas, form the
 * string that getValues returns. parse maps a string to one of them ignoring case, and throws a
 * 500 error for null or any other text. Static fields initialize in textual order, so upperValues
 * must stay declared after the instances it reads.
 */
package SelneNor;

class PayrollSummaryReportType extends EnumBase {

  public static final PayrollSummaryReportType employeeEarningsSummary = new PayrollSummaryReportType("EmployeeEarningsSummary");
  public static final PayrollSummaryReportType payrollLiabilityBalances = new PayrollSummaryReportType("PayrollLiabilityBalances");
  public static final PayrollSummaryReportType payrollSummary = new PayrollSummaryReportType("PayrollSummary");

  /**
   * Produces EMPLOYEEEARNINGSSUMMARY, PAYROLLLIABILITYBALANCES, PAYROLLSUMMARY.
   */
  private static final String upperValues = employeeEarningsSummary.getValue().toUpperCase()
      + ", " + payrollLiabilityBalances.getValue().toUpperCase()
      + ", " + payrollSummary.getValue().toUpperCase() 
  ;

  private String value = "";

  private PayrollSummaryReportType(String value) {
      super("PayrollSummaryReportType", value);
      this.value = value;
  }

  public String getValue() {
      return value;
  }

  public static String getValues() {
      return upperValues;
  }

  /**
   * Returns the PayrollSummaryReportType that corresponds to the given string value. If the given string cannot be resolved to a PayrollSummaryReportType an exception is thrown.
   */
  public static PayrollSummaryReportType parse(String value) throws QbException3 {
      if (value == null)
          throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[]{"PayrollSummaryReportType"});

      // Both sides are lower-cased, so PAYROLLSUMMARY and payrollsummary both resolve to
      // payrollSummary.
      String val = value.toLowerCase();

      if (employeeEarningsSummary.getValue().toLowerCase().equals(val))
          return employeeEarningsSummary;
      else if (payrollLiabilityBalances.getValue().toLowerCase().equals(val))
          return payrollLiabilityBalances;
      else if (payrollSummary.getValue().toLowerCase().equals(val))
          return payrollSummary;
      else
          throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[]{"PayrollSummaryReportType", value});
  }
}
