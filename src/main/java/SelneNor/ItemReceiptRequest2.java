package SelneNor;

/**
 * An item receipt (QBXML ItemReceipt) as the item receipt operations use it: the vendor, A/P
 * account, date, reference number, the transaction it is linked to, its item and expense lines;
 * added, read by id, modified and deleted in QuickBooks.
 */
public class ItemReceiptRequest2 extends PurchaseTransaction
{
  @Override
  String getTypeName()
  {
    return "ItemReceipt";
  }

  @Override
  String getEntityTag() { return "VendorRef"; }

  @Override
  int getEntityAddUsage() { return QbField.REQUIRED; }

  @Override
  String getAccountTag() { return "APAccountRef"; }

  @Override
  int getAccountAddUsage() { return QbField.OPTIONAL; }

  @Override
  String getAmountTag() { return "TotalAmount"; }

  @Override
  QbField[] layout()
  {
    return new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, entity, account, txnDate, amount, currency,
        refNumber, memo, taxIncluded, salesTaxCode, exchangeRateProperty, linkToTxnId, linkedTxns, clearExpenseLines,
        expenseLines, clearItemLines, itemLines, customFields };
  }

  /** Sends the changes of the receipt read; returns the request sent. */
  @Override
  public String buildRequest() throws EncodingException
  {
    update();
    return getRequestXml();
  }
}
