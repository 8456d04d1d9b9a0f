package SelneNor;

/**
 * A transaction type of a report's ReportTxnTypeFilter.
 */
class TransactionType extends EnumBase
{
  public static final TransactionType NONE = new TransactionType("None");
  public static final TransactionType ALL = new TransactionType("All");
  public static final TransactionType AR_REFUND_CREDIT_CARD = new TransactionType("ARRefundCreditCard");
  public static final TransactionType BILL = new TransactionType("Bill");
  public static final TransactionType BILL_PAYMENT_CHECK = new TransactionType("BillPaymentCheck");
  public static final TransactionType BILL_PAYMENT_CREDIT_CARD = new TransactionType("BillPaymentCreditCard");
  public static final TransactionType BUILD_ASSEMBLY = new TransactionType("BuildAssembly");
  public static final TransactionType CHARGE = new TransactionType("Charge");
  public static final TransactionType CHECK = new TransactionType("Check");
  public static final TransactionType CREDIT_CARD_CHARGE = new TransactionType("CreditCardCharge");
  public static final TransactionType CREDIT_CARD_CREDIT = new TransactionType("CreditCardCredit");
  public static final TransactionType CREDIT_MEMO = new TransactionType("CreditMemo");
  public static final TransactionType DEPOSIT = new TransactionType("Deposit");
  public static final TransactionType ESTIMATE = new TransactionType("Estimate");
  public static final TransactionType INVENTORY_ADJUSTMENT = new TransactionType("InventoryAdjustment");
  public static final TransactionType INVOICE = new TransactionType("Invoice");
  public static final TransactionType ITEM_RECEIPT = new TransactionType("ItemReceipt");
  public static final TransactionType JOURNAL_ENTRY = new TransactionType("JournalEntry");
  public static final TransactionType LIABILITY_ADJUSTMENT = new TransactionType("LiabilityAdjustment");
  public static final TransactionType PAYCHECK = new TransactionType("Paycheck");
  public static final TransactionType PAYROLL_LIABILITY_CHECK = new TransactionType("PayrollLiabilityCheck");
  public static final TransactionType PURCHASE_ORDER = new TransactionType("PurchaseOrder");
  public static final TransactionType RECEIVE_PAYMENT = new TransactionType("ReceivePayment");
  public static final TransactionType SALES_ORDER = new TransactionType("SalesOrder");
  public static final TransactionType SALES_RECEIPT = new TransactionType("SalesReceipt");
  public static final TransactionType SALES_TAX_PAYMENT_CHECK = new TransactionType("SalesTaxPaymentCheck");
  public static final TransactionType TRANSFER = new TransactionType("Transfer");
  public static final TransactionType VENDOR_CREDIT = new TransactionType("VendorCredit");
  public static final TransactionType YTD_ADJUSTMENT = new TransactionType("YTDAdjustment");
  public static final TransactionType DEFAULT = NONE;
  private static final TransactionType[] VALUES = { NONE, ALL, AR_REFUND_CREDIT_CARD, BILL, BILL_PAYMENT_CHECK, BILL_PAYMENT_CREDIT_CARD, BUILD_ASSEMBLY, CHARGE, CHECK, CREDIT_CARD_CHARGE, CREDIT_CARD_CREDIT, CREDIT_MEMO, DEPOSIT, ESTIMATE, INVENTORY_ADJUSTMENT, INVOICE, ITEM_RECEIPT, JOURNAL_ENTRY, LIABILITY_ADJUSTMENT, PAYCHECK, PAYROLL_LIABILITY_CHECK, PURCHASE_ORDER, RECEIVE_PAYMENT, SALES_ORDER, SALES_RECEIPT, SALES_TAX_PAYMENT_CHECK, TRANSFER, VENDOR_CREDIT, YTD_ADJUSTMENT };

  private TransactionType(String value)
  {
    super("TxnTypeFilter", value);
  }

  public String getValue()
  {
    return text();
  }

  public static TransactionType fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "TransactionType");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
