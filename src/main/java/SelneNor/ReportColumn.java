package SelneNor;

/**
 * A column a detail report is asked to include (IncludeColumn).
 */
class ReportColumn extends EnumBase
{
  public static final ReportColumn NONE = new ReportColumn("None");
  public static final ReportColumn ACCOUNT = new ReportColumn("Account");
  public static final ReportColumn AGING = new ReportColumn("Aging");
  public static final ReportColumn AMOUNT = new ReportColumn("Amount");
  public static final ReportColumn AMOUNT_DIFFERENCE = new ReportColumn("AmountDifference");
  public static final ReportColumn AVERAGE_COST = new ReportColumn("AverageCost");
  public static final ReportColumn BILLED_DATE = new ReportColumn("BilledDate");
  public static final ReportColumn BILLING_STATUS = new ReportColumn("BillingStatus");
  public static final ReportColumn CALCULATED_AMOUNT = new ReportColumn("CalculatedAmount");
  public static final ReportColumn CLASS = new ReportColumn("Class");
  public static final ReportColumn CLEARED_STATUS = new ReportColumn("ClearedStatus");
  public static final ReportColumn COST_PRICE = new ReportColumn("CostPrice");
  public static final ReportColumn CREDIT = new ReportColumn("Credit");
  public static final ReportColumn CURRENCY = new ReportColumn("Currency");
  public static final ReportColumn DATE = new ReportColumn("Date");
  public static final ReportColumn DEBIT = new ReportColumn("Debit");
  public static final ReportColumn DELIVERY_DATE = new ReportColumn("DeliveryDate");
  public static final ReportColumn DUE_DATE = new ReportColumn("DueDate");
  public static final ReportColumn ESTIMATE_ACTIVE = new ReportColumn("EstimateActive");
  public static final ReportColumn EXCHANGE_RATE = new ReportColumn("ExchangeRate");
  public static final ReportColumn FOB = new ReportColumn("FOB");
  public static final ReportColumn INCOME_SUBJECT_TO_TAX = new ReportColumn("IncomeSubjectToTax");
  public static final ReportColumn INVOICED = new ReportColumn("Invoiced");
  public static final ReportColumn ITEM = new ReportColumn("Item");
  public static final ReportColumn ITEM_DESC = new ReportColumn("ItemDesc");
  public static final ReportColumn LAST_MODIFIED_BY = new ReportColumn("LastModifiedBy");
  public static final ReportColumn LATEST_OR_PRIOR_STATE = new ReportColumn("LatestOrPriorState");
  public static final ReportColumn MEMO = new ReportColumn("Memo");
  public static final ReportColumn MODIFIED_TIME = new ReportColumn("ModifiedTime");
  public static final ReportColumn NAME = new ReportColumn("Name");
  public static final ReportColumn NAME_ACCOUNT_NUMBER = new ReportColumn("NameAccountNumber");
  public static final ReportColumn NAME_ADDRESS = new ReportColumn("NameAddress");
  public static final ReportColumn NAME_CITY = new ReportColumn("NameCity");
  public static final ReportColumn NAME_CONTACT = new ReportColumn("NameContact");
  public static final ReportColumn NAME_EMAIL = new ReportColumn("NameEmail");
  public static final ReportColumn NAME_FAX = new ReportColumn("NameFax");
  public static final ReportColumn NAME_PHONE = new ReportColumn("NamePhone");
  public static final ReportColumn NAME_STATE = new ReportColumn("NameState");
  public static final ReportColumn NAME_ZIP = new ReportColumn("NameZip");
  public static final ReportColumn OPEN_BALANCE = new ReportColumn("OpenBalance");
  public static final ReportColumn ORIGINAL_AMOUNT = new ReportColumn("OriginalAmount");
  public static final ReportColumn PAID_AMOUNT = new ReportColumn("PaidAmount");
  public static final ReportColumn PAID_STATUS = new ReportColumn("PaidStatus");
  public static final ReportColumn PAID_THROUGH_DATE = new ReportColumn("PaidThroughDate");
  public static final ReportColumn PAYMENT_METHOD = new ReportColumn("PaymentMethod");
  public static final ReportColumn PAYROLL_ITEM = new ReportColumn("PayrollItem");
  public static final ReportColumn PO_NUMBER = new ReportColumn("PONumber");
  public static final ReportColumn PRINT_STATUS = new ReportColumn("PrintStatus");
  public static final ReportColumn PROGRESS_AMOUNT = new ReportColumn("ProgressAmount");
  public static final ReportColumn PROGRESS_PERCENT = new ReportColumn("ProgressPercent");
  public static final ReportColumn QUANTITY = new ReportColumn("Quantity");
  public static final ReportColumn QUANTITY_AVAILABLE = new ReportColumn("QuantityAvailable");
  public static final ReportColumn QUANTITY_ON_HAND = new ReportColumn("QuantityOnHand");
  public static final ReportColumn QUANTITY_ON_SALES_ORDER = new ReportColumn("QuantityOnSalesOrder");
  public static final ReportColumn RECEIVED_QUANTITY = new ReportColumn("ReceivedQuantity");
  public static final ReportColumn REF_NUMBER = new ReportColumn("RefNumber");
  public static final ReportColumn RUNNING_BALANCE = new ReportColumn("RunningBalance");
  public static final ReportColumn SALES_REP = new ReportColumn("SalesRep");
  public static final ReportColumn SALES_TAX_CODE = new ReportColumn("SalesTaxCode");
  public static final ReportColumn SHIP_DATE = new ReportColumn("ShipDate");
  public static final ReportColumn SHIP_METHOD = new ReportColumn("ShipMethod");
  public static final ReportColumn SOURCE_NAME = new ReportColumn("SourceName");
  public static final ReportColumn SPLIT_ACCOUNT = new ReportColumn("SplitAccount");
  public static final ReportColumn SSN_OR_TAX_ID = new ReportColumn("SSNOrTaxID");
  public static final ReportColumn TAX_LINE = new ReportColumn("TaxLine");
  public static final ReportColumn TAX_TABLE_VERSION = new ReportColumn("TaxTableVersion");
  public static final ReportColumn TERMS = new ReportColumn("Terms");
  public static final ReportColumn TXN_ID = new ReportColumn("TxnID");
  public static final ReportColumn TXN_NUMBER = new ReportColumn("TxnNumber");
  public static final ReportColumn TXN_TYPE = new ReportColumn("TxnType");
  public static final ReportColumn UNIT_PRICE = new ReportColumn("UnitPrice");
  public static final ReportColumn USER_EDIT = new ReportColumn("UserEdit");
  public static final ReportColumn VALUE_ON_HAND = new ReportColumn("ValueOnHand");
  public static final ReportColumn WAGE_BASE = new ReportColumn("WageBase");
  public static final ReportColumn WAGE_BASE_TIPS = new ReportColumn("WageBaseTips");
  public static final ReportColumn DEFAULT = NONE;
  private static final ReportColumn[] VALUES = { NONE, ACCOUNT, AGING, AMOUNT, AMOUNT_DIFFERENCE, AVERAGE_COST, BILLED_DATE, BILLING_STATUS, CALCULATED_AMOUNT, CLASS, CLEARED_STATUS, COST_PRICE, CREDIT, CURRENCY, DATE, DEBIT, DELIVERY_DATE, DUE_DATE, ESTIMATE_ACTIVE, EXCHANGE_RATE, FOB, INCOME_SUBJECT_TO_TAX, INVOICED, ITEM, ITEM_DESC, LAST_MODIFIED_BY, LATEST_OR_PRIOR_STATE, MEMO, MODIFIED_TIME, NAME, NAME_ACCOUNT_NUMBER, NAME_ADDRESS, NAME_CITY, NAME_CONTACT, NAME_EMAIL, NAME_FAX, NAME_PHONE, NAME_STATE, NAME_ZIP, OPEN_BALANCE, ORIGINAL_AMOUNT, PAID_AMOUNT, PAID_STATUS, PAID_THROUGH_DATE, PAYMENT_METHOD, PAYROLL_ITEM, PO_NUMBER, PRINT_STATUS, PROGRESS_AMOUNT, PROGRESS_PERCENT, QUANTITY, QUANTITY_AVAILABLE, QUANTITY_ON_HAND, QUANTITY_ON_SALES_ORDER, RECEIVED_QUANTITY, REF_NUMBER, RUNNING_BALANCE, SALES_REP, SALES_TAX_CODE, SHIP_DATE, SHIP_METHOD, SOURCE_NAME, SPLIT_ACCOUNT, SSN_OR_TAX_ID, TAX_LINE, TAX_TABLE_VERSION, TERMS, TXN_ID, TXN_NUMBER, TXN_TYPE, UNIT_PRICE, USER_EDIT, VALUE_ON_HAND, WAGE_BASE, WAGE_BASE_TIPS };

  private ReportColumn(String value)
  {
    super("IncludeColumn", value);
  }

  public String getValue()
  {
    return text();
  }

  public static ReportColumn fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "ReportColumn");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
