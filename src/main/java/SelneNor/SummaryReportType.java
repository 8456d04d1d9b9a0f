/*
 * A fixed set of summary report type names with a case-insensitive parser. Each constant stores
 * its mixed-case value and registers with EnumBase under the type name "GeneralSummaryReportType".
 * Because the constructor is private, the 29 constants below are the only instances. parse maps a
 * string to one of them and throws for null or unrecognized text. getValidValues returns the
 * upper-cased list of values for error messages and help text.
 */
package SelneNor;

class SummaryReportType extends EnumBase
{
  /**
   * Declaration order matters in two places: VALID_VALUES lists the values in this order, and
   * parse tests them in the same order.
   */
  public static final SummaryReportType BALANCE_SHEET_BY_CLASS = new SummaryReportType("BalanceSheetByClass");
  public static final SummaryReportType BALANCE_SHEET_PREV_YEAR_COMP = new SummaryReportType("BalanceSheetPrevYearComp");
  public static final SummaryReportType BALANCE_SHEET_STANDARD = new SummaryReportType("BalanceSheetStandard");
  public static final SummaryReportType BALANCE_SHEET_SUMMARY = new SummaryReportType("BalanceSheetSummary");
  public static final SummaryReportType CUSTOMER_BALANCE_SUMMARY = new SummaryReportType("CustomerBalanceSummary");
  public static final SummaryReportType EXPENSE_BY_VENDOR_SUMMARY = new SummaryReportType("ExpenseByVendorSummary");
  public static final SummaryReportType INCOME_BY_CUSTOMER_SUMMARY = new SummaryReportType("IncomeByCustomerSummary");
  public static final SummaryReportType INVENTORY_STOCK_STATUS_BY_ITEM = new SummaryReportType("InventoryStockStatusByItem");
  public static final SummaryReportType INVENTORY_STOCK_STATUS_BY_VENDOR = new SummaryReportType("InventoryStockStatusByVendor");
  public static final SummaryReportType INCOME_TAX_SUMMARY = new SummaryReportType("IncomeTaxSummary");
  public static final SummaryReportType INVENTORY_VALUATION_SUMMARY = new SummaryReportType("InventoryValuationSummary");
  public static final SummaryReportType INVENTORY_VALUATION_SUMMARY_BY_SITE = new SummaryReportType("InventoryValuationSummaryBySite");
  public static final SummaryReportType LOT_NUMBER_IN_STOCK_BY_SITE = new SummaryReportType("LotNumberInStockBySite");
  public static final SummaryReportType PHYSICAL_INVENTORY_WORKSHEET = new SummaryReportType("PhysicalInventoryWorksheet");
  public static final SummaryReportType PROFIT_AND_LOSS_BY_CLASS = new SummaryReportType("ProfitAndLossByClass");
  public static final SummaryReportType PROFIT_AND_LOSS_BY_JOB = new SummaryReportType("ProfitAndLossByJob");
  public static final SummaryReportType PROFIT_AND_LOSS_PREV_YEAR_COMP = new SummaryReportType("ProfitAndLossPrevYearComp");
  public static final SummaryReportType PROFIT_AND_LOSS_STANDARD = new SummaryReportType("ProfitAndLossStandard");
  public static final SummaryReportType PROFIT_AND_LOSS_YTD_COMP = new SummaryReportType("ProfitAndLossYTDComp");
  public static final SummaryReportType PURCHASE_BY_ITEM_SUMMARY = new SummaryReportType("PurchaseByItemSummary");
  public static final SummaryReportType PURCHASE_BY_VENDOR_SUMMARY = new SummaryReportType("PurchaseByVendorSummary");
  public static final SummaryReportType SALES_BY_CUSTOMER_SUMMARY = new SummaryReportType("SalesByCustomerSummary");
  public static final SummaryReportType SALES_BY_ITEM_SUMMARY = new SummaryReportType("SalesByItemSummary");
  public static final SummaryReportType SALES_BY_REP_SUMMARY = new SummaryReportType("SalesByRepSummary");
  public static final SummaryReportType SALES_TAX_LIABILITY = new SummaryReportType("SalesTaxLiability");
  public static final SummaryReportType SALES_TAX_REVENUE_SUMMARY = new SummaryReportType("SalesTaxRevenueSummary");
  public static final SummaryReportType SERIAL_NUMBER_IN_STOCK_BY_SITE = new SummaryReportType("SerialNumberInStockBySite");
  public static final SummaryReportType TRIAL_BALANCE = new SummaryReportType("TrialBalance");
  public static final SummaryReportType VENDOR_BALANCE_SUMMARY = new SummaryReportType("VendorBalanceSummary");
  /**
   * This initializer runs after EnumBase's constructor returns and before the constructor body
   * assigns aValue.
   */
  private String value = "";
  /**
   * Must stay declared after all the constants. Static initializers run top to bottom, so moving
   * this above them would dereference null constants and fail class initialization. The result
   * joins the upper-cased values with ", ", starting "BALANCESHEETBYCLASS,
   * BALANCESHEETPREVYEARCOMP" and ending with "VENDORBALANCESUMMARY".
   */
  private static final String VALID_VALUES = BALANCE_SHEET_BY_CLASS
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.BALANCE_SHEET_PREV_YEAR_COMP.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.BALANCE_SHEET_STANDARD.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.BALANCE_SHEET_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.CUSTOMER_BALANCE_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.EXPENSE_BY_VENDOR_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.INCOME_BY_CUSTOMER_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.INVENTORY_STOCK_STATUS_BY_ITEM
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.INVENTORY_STOCK_STATUS_BY_VENDOR
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.INCOME_TAX_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.INVENTORY_VALUATION_SUMMARY
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.INVENTORY_VALUATION_SUMMARY_BY_SITE
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.LOT_NUMBER_IN_STOCK_BY_SITE
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PHYSICAL_INVENTORY_WORKSHEET
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PROFIT_AND_LOSS_BY_CLASS.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.PROFIT_AND_LOSS_BY_JOB.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.PROFIT_AND_LOSS_PREV_YEAR_COMP
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PROFIT_AND_LOSS_STANDARD
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PROFIT_AND_LOSS_YTD_COMP
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PURCHASE_BY_ITEM_SUMMARY
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.PURCHASE_BY_VENDOR_SUMMARY
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.SALES_BY_CUSTOMER_SUMMARY
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.SALES_BY_ITEM_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.SALES_BY_REP_SUMMARY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.SALES_TAX_LIABILITY.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.SALES_TAX_REVENUE_SUMMARY
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.SERIAL_NUMBER_IN_STOCK_BY_SITE
    .getValue().toUpperCase() + ", " + 
    SummaryReportType.TRIAL_BALANCE.getValue()
    .toUpperCase() + ", " + 
    SummaryReportType.VENDOR_BALANCE_SUMMARY.getValue()
    .toUpperCase();

  /**
   * Because this is private, no instances beyond the constants can exist. The type name given to
   * EnumBase is the same one that appears in parse's error messages.
   */
  private SummaryReportType(String aValue)
  {
    super("GeneralSummaryReportType", aValue);
    value = aValue;
  }

  /**
   * Returns the original mixed-case text, for example "ProfitAndLossYTDComp". Both parse and
   * VALID_VALUES start from this value.
   */
  public String getValue() {
    return value;
  }
  /**
   * Matching ignores case by lower-casing both sides, so "trialbalance" and "TRIALBALANCE" both
   * return TRIAL_BALANCE.
   */
  public static SummaryReportType parse(String value) throws QbException3 {
    // A null value fails with a parsing error here, before toLowerCase below could throw a
    // NullPointerException.
    if (value == null) {
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[] { "GeneralSummaryReportType" });
    }
    // Lowered once here, so each comparison below only has to lower the constant's value.
    String lowerValue = value.toLowerCase();

    // Each check compares one constant, in declaration order, and returns at the first match. The
    // values are all distinct, so at most one can match.
    if (BALANCE_SHEET_BY_CLASS.getValue().toLowerCase().equals(lowerValue))
    {
      return BALANCE_SHEET_BY_CLASS;
    }
    if (BALANCE_SHEET_PREV_YEAR_COMP.getValue().toLowerCase()
      .equals(lowerValue))
    {
      return BALANCE_SHEET_PREV_YEAR_COMP;
    }
    if (BALANCE_SHEET_STANDARD.getValue().toLowerCase().equals(lowerValue))
    {
      return BALANCE_SHEET_STANDARD;
    }
    if (BALANCE_SHEET_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return BALANCE_SHEET_SUMMARY;
    }
    if (CUSTOMER_BALANCE_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return CUSTOMER_BALANCE_SUMMARY;
    }
    if (EXPENSE_BY_VENDOR_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return EXPENSE_BY_VENDOR_SUMMARY;
    }
    if (INCOME_BY_CUSTOMER_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return INCOME_BY_CUSTOMER_SUMMARY;
    }
    if (INVENTORY_STOCK_STATUS_BY_ITEM.getValue().toLowerCase()
      .equals(lowerValue))
    {
      return INVENTORY_STOCK_STATUS_BY_ITEM;
    }
    if (INVENTORY_STOCK_STATUS_BY_VENDOR.getValue().toLowerCase()
      .equals(lowerValue))
    {
      return INVENTORY_STOCK_STATUS_BY_VENDOR;
    }
    if (INCOME_TAX_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return INCOME_TAX_SUMMARY;
    }
    if (INVENTORY_VALUATION_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return INVENTORY_VALUATION_SUMMARY;
    }
    if (INVENTORY_VALUATION_SUMMARY_BY_SITE.getValue().toLowerCase().equals(lowerValue))
    {
      return INVENTORY_VALUATION_SUMMARY_BY_SITE;
    }
    if (LOT_NUMBER_IN_STOCK_BY_SITE.getValue().toLowerCase().equals(lowerValue))
    {
      return LOT_NUMBER_IN_STOCK_BY_SITE;
    }
    if (PHYSICAL_INVENTORY_WORKSHEET.getValue().toLowerCase().equals(lowerValue))
    {
      return PHYSICAL_INVENTORY_WORKSHEET;
    }
    if (PROFIT_AND_LOSS_BY_CLASS.getValue().toLowerCase().equals(lowerValue))
    {
      return PROFIT_AND_LOSS_BY_CLASS;
    }
    if (PROFIT_AND_LOSS_BY_JOB.getValue().toLowerCase().equals(lowerValue))
    {
      return PROFIT_AND_LOSS_BY_JOB;
    }
    if (PROFIT_AND_LOSS_PREV_YEAR_COMP.getValue().toLowerCase().equals(lowerValue))
    {
      return PROFIT_AND_LOSS_PREV_YEAR_COMP;
    }
    if (PROFIT_AND_LOSS_STANDARD.getValue().toLowerCase().equals(lowerValue))
    {
      return PROFIT_AND_LOSS_STANDARD;
    }
    // The class-qualified name refers to the same static field as the unqualified names in the
    // checks around it.
    if (SummaryReportType.PROFIT_AND_LOSS_YTD_COMP.getValue().toLowerCase().equals(lowerValue))
    {
      return SummaryReportType.PROFIT_AND_LOSS_YTD_COMP;
    }
    if (PURCHASE_BY_ITEM_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return PURCHASE_BY_ITEM_SUMMARY;
    }
    if (PURCHASE_BY_VENDOR_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return PURCHASE_BY_VENDOR_SUMMARY;
    }
    if (SALES_BY_CUSTOMER_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return SALES_BY_CUSTOMER_SUMMARY;
    }
    if (SALES_BY_ITEM_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return SALES_BY_ITEM_SUMMARY;
    }
    if (SALES_BY_REP_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return SALES_BY_REP_SUMMARY;
    }
    if (SALES_TAX_LIABILITY.getValue().toLowerCase().equals(lowerValue))
    {
      return SALES_TAX_LIABILITY;
    }
    if (SALES_TAX_REVENUE_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return SALES_TAX_REVENUE_SUMMARY;
    }
    if (SERIAL_NUMBER_IN_STOCK_BY_SITE.getValue().toLowerCase().equals(lowerValue))
    {
      return SERIAL_NUMBER_IN_STOCK_BY_SITE;
    }
    if (TRIAL_BALANCE.getValue().toLowerCase().equals(lowerValue))
    {
      return TRIAL_BALANCE;
    }
    if (VENDOR_BALANCE_SUMMARY.getValue().toLowerCase().equals(lowerValue))
    {
      return VENDOR_BALANCE_SUMMARY;
    }
    // Reached only when none of the 29 values matched. The message quotes the input as given
    // rather than lower-cased, so "Foo" appears as [Foo].
    throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[] { "GeneralSummaryReportType", value });
  }

  /**
   * Returns the list built during class initialization. The list is upper case, although parse
   * accepts any case.
   */
  public static String getValidValues() {
    return VALID_VALUES;
  }
}
