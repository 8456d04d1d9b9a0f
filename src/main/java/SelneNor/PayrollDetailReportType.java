/*
 * Fixed set of five payroll detail report kinds, each carrying its name as a string. A
 * case-insensitive parser maps text to a kind, and a comma-separated upper-case list of all names
 * is kept for messages.
 */
package SelneNor;

class PayrollDetailReportType extends EnumBase {
  public static final PayrollDetailReportType EMPLOYEE_STATE_TAXES_DETAIL = new PayrollDetailReportType("EmployeeStateTaxesDetail");
  public static final PayrollDetailReportType PAYROLL_ITEM_DETAIL = new PayrollDetailReportType("PayrollItemDetail");
  public static final PayrollDetailReportType PAYROLL_REVIEW_DETAIL = new PayrollDetailReportType("PayrollReviewDetail");
  public static final PayrollDetailReportType PAYROLL_TRANSACTION_DETAIL = new PayrollDetailReportType("PayrollTransactionDetail");
  public static final PayrollDetailReportType PAYROLL_TRANSACTIONS_BY_PAYEE = new PayrollDetailReportType("PayrollTransactionsByPayee");
  /**
   * Must stay declared after the five constants, because static initializers run in order and
   * would otherwise read them as null; it yields "EMPLOYEESTATETAXESDETAIL, PAYROLLITEMDETAIL,
   * ..." in declaration order.
   */
  private static final String ALL_NAMES = new StringBuilder().append(PayrollDetailReportType.EMPLOYEE_STATE_TAXES_DETAIL.getValue().toUpperCase()).append(", ").append(PayrollDetailReportType.PAYROLL_ITEM_DETAIL.getValue().toUpperCase()).append(", ").append(PayrollDetailReportType.PAYROLL_REVIEW_DETAIL.getValue().toUpperCase()).append(", ").append(PayrollDetailReportType.PAYROLL_TRANSACTION_DETAIL.getValue().toUpperCase()).append(", ").append(PayrollDetailReportType.PAYROLL_TRANSACTIONS_BY_PAYEE.getValue().toUpperCase()).toString();
  /**
   * Holds the same string handed to the base constructor; getValue and the parser read it.
   */
  private String value = "";

  PayrollDetailReportType(final String newValue) {
    super("PayrollDetailReportType", newValue);
    this.value = newValue;
  }

  public String getValue() {
    return this.value;
  }

  /**
   * Compares lower-cased forms, so "payrollitemdetail" and "PayrollItemDetail" both give
   * PAYROLL_ITEM_DETAIL. Null and unmatched text raise code "500" errors, and the latter quotes
   * the input as given.
   */
  public static PayrollDetailReportType fromString(final String value) throws QbException3 {
    if (value == null) {
      throw ErrorFactory2.create("500", "{0} parsing error. The value cannot be null.", new Object[]{"PayrollDetailReportType"});
    }
    final String str = value.toLowerCase();
    if (PayrollDetailReportType.EMPLOYEE_STATE_TAXES_DETAIL.getValue().toLowerCase().equals(str)) {
      return PayrollDetailReportType.EMPLOYEE_STATE_TAXES_DETAIL;
    }
    if (PayrollDetailReportType.PAYROLL_ITEM_DETAIL.getValue().toLowerCase().equals(str)) {
      return PayrollDetailReportType.PAYROLL_ITEM_DETAIL;
    }
    if (PayrollDetailReportType.PAYROLL_REVIEW_DETAIL.getValue().toLowerCase().equals(str)) {
      return PayrollDetailReportType.PAYROLL_REVIEW_DETAIL;
    }
    if (PayrollDetailReportType.PAYROLL_TRANSACTION_DETAIL.getValue().toLowerCase().equals(str)) {
      return PayrollDetailReportType.PAYROLL_TRANSACTION_DETAIL;
    }
    if (PayrollDetailReportType.PAYROLL_TRANSACTIONS_BY_PAYEE.getValue().toLowerCase().equals(str)) {
      return PayrollDetailReportType.PAYROLL_TRANSACTIONS_BY_PAYEE;
    }
    throw ErrorFactory2.create("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[]{"PayrollDetailReportType", value});
  }

  public static String getAllNames() {
    return PayrollDetailReportType.ALL_NAMES;
  }
}
