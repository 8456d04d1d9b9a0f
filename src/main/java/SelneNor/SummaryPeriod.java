package SelneNor;

/**
 * A way a summary report groups its rows or columns (SummarizeColumnsBy, SummarizeRowsBy).
 */
class SummaryPeriod extends EnumBase
{
  public static final SummaryPeriod NONE = new SummaryPeriod("None");
  public static final SummaryPeriod ACCOUNT = new SummaryPeriod("Account");
  public static final SummaryPeriod BALANCE_SHEET = new SummaryPeriod("BalanceSheet");
  public static final SummaryPeriod CLASS = new SummaryPeriod("Class");
  public static final SummaryPeriod CUSTOMER = new SummaryPeriod("Customer");
  public static final SummaryPeriod CUSTOMER_TYPE = new SummaryPeriod("CustomerType");
  public static final SummaryPeriod DAY = new SummaryPeriod("Day");
  public static final SummaryPeriod EMPLOYEE = new SummaryPeriod("Employee");
  public static final SummaryPeriod FOUR_WEEK = new SummaryPeriod("FourWeek");
  public static final SummaryPeriod HALF_MONTH = new SummaryPeriod("HalfMonth");
  public static final SummaryPeriod INCOME_STATEMENT = new SummaryPeriod("IncomeStatement");
  public static final SummaryPeriod ITEM_DETAIL = new SummaryPeriod("ItemDetail");
  public static final SummaryPeriod ITEM_TYPE = new SummaryPeriod("ItemType");
  public static final SummaryPeriod MONTH = new SummaryPeriod("Month");
  public static final SummaryPeriod PAYEE = new SummaryPeriod("Payee");
  public static final SummaryPeriod PAYMENT_METHOD = new SummaryPeriod("PaymentMethod");
  public static final SummaryPeriod PAYROLL_ITEM_DETAIL = new SummaryPeriod("PayrollItemDetail");
  public static final SummaryPeriod QUARTER = new SummaryPeriod("Quarter");
  public static final SummaryPeriod SALES_REP = new SummaryPeriod("SalesRep");
  public static final SummaryPeriod SALES_TAX_CODE = new SummaryPeriod("SalesTaxCode");
  public static final SummaryPeriod SHIP_METHOD = new SummaryPeriod("ShipMethod");
  public static final SummaryPeriod TAX_LINE = new SummaryPeriod("TaxLine");
  public static final SummaryPeriod TERMS = new SummaryPeriod("Terms");
  public static final SummaryPeriod TOTAL_ONLY = new SummaryPeriod("TotalOnly");
  public static final SummaryPeriod TWO_WEEK = new SummaryPeriod("TwoWeek");
  public static final SummaryPeriod VENDOR = new SummaryPeriod("Vendor");
  public static final SummaryPeriod VENDOR_TYPE = new SummaryPeriod("VendorType");
  public static final SummaryPeriod WEEK = new SummaryPeriod("Week");
  public static final SummaryPeriod YEAR = new SummaryPeriod("Year");
  public static final SummaryPeriod DEFAULT = NONE;
  private static final SummaryPeriod[] VALUES = { NONE, ACCOUNT, BALANCE_SHEET, CLASS, CUSTOMER, CUSTOMER_TYPE, DAY, EMPLOYEE, FOUR_WEEK, HALF_MONTH, INCOME_STATEMENT, ITEM_DETAIL, ITEM_TYPE, MONTH, PAYEE, PAYMENT_METHOD, PAYROLL_ITEM_DETAIL, QUARTER, SALES_REP, SALES_TAX_CODE, SHIP_METHOD, TAX_LINE, TERMS, TOTAL_ONLY, TWO_WEEK, VENDOR, VENDOR_TYPE, WEEK, YEAR };

  private SummaryPeriod(String value)
  {
    super("SummarizeBy", value);
  }

  public String getValue()
  {
    return text();
  }

  public static SummaryPeriod fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "SummaryPeriod");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
