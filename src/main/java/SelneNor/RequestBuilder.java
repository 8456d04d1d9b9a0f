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

  /** Adds the bill. */
  public void clear() throws EncodingException { add(); }

  /** Reads the bill with the given TxnID (before it is modified). */
  public void setId(String id) throws EncodingException { get(id); }

  /** Names the bill to delete. */
  public void setTxnId(String id) throws EncodingException { useTxnId(id); }

  /** Sends the changes of the bill read. */
  public void build() throws EncodingException { update(); }
}
