package SelneNor;

/**
 * A bill (QBXML Bill) as the bill operations use it: the vendor, A/P account, dates, terms and
 * reference number, its item and expense lines and linked transactions; added, read by id,
 * modified and deleted in QuickBooks.
 */
public class RequestBuilder extends PurchaseTransaction
{
  @Override
  String getTypeName()
  {
    return "Bill";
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
  String getAmountTag() { return "AmountDue"; }

  @Override
  QbField[] layout()
  {
    return new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, entity, account, txnDate, dueDate, amount,
        currency, refNumber, terms, memo, taxIncluded, salesTaxCode, exchangeRateProperty, isPaid, linkToTxnId, linkedTxns,
        clearExpenseLines, expenseLines, clearItemLines, itemLines, customFields };
  }
}
