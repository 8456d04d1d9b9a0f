package SelneNor;

/**
 * A check (QBXML Check) as the check operations use it: the bank account, payee, address,
 * reference number, date, the transaction the check pays (ApplyCheckToTxnId/Amount settings),
 * its item and expense lines; added, read by id and modified in QuickBooks.
 */
public class CheckRecord extends PurchaseTransaction
{
  /** The transaction the check is applied to (ApplyCheckToTxnAdd / Mod). */
  ApplyToTxn applyToTxn;

  @Override
  String getTypeName()
  {
    return "Check";
  }

  @Override
  String getEntityTag() { return "PayeeEntityRef"; }

  @Override
  int getEntityAddUsage() { return QbField.OPTIONAL; }

  @Override
  String getAccountTag() { return "AccountRef"; }

  @Override
  int getAccountAddUsage() { return QbField.REQUIRED; }

  @Override
  String getAmountTag() { return "Amount"; }

  @Override
  QbField[] layout()
  {
    applyToTxn = new ApplyToTxn(this);
    return new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, account, entity, refNumber, txnDate, amount,
        currency, memo, address, toBePrinted, taxIncluded, salesTaxCode, exchangeRateProperty, applyToTxn, linkedTxns,
        clearExpenseLines, expenseLines, clearItemLines, itemLines, customFields };
  }

  @Override
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("ApplyCheckToTxnId") || request.matches("ApplyCheckToTxnAmount"))
    {
      boolean id = request.matches("ApplyCheckToTxnId");
      if (request.isGet())
        return id ? applyToTxn.txnId : applyToTxn.amount;
      if (id)
        applyToTxn.txnId = request.getValue();
      else
      {
        if (request.getValue().length() > 0 && !AmountProperty.isNumber(request.getValue(), 2))
          throw new QbException(106, "Invalid dollar amount: " + request.getValue());
        applyToTxn.amount = request.getValue();
      }
      applyToTxn.setAssigned(true);
      return "";
    }
    return super.getCustomProperty(request);
  }

  /** The TxnID and amount of the transaction a check pays. */
  static class ApplyToTxn extends QbField
  {
    String txnId = "";
    String amount = "";

    ApplyToTxn(Object owner)
    {
      super(owner, "ApplyCheckToTxn", "ApplyCheckToTxn", 1, 1, 2);
    }

    @Override
    String valueText()
    {
      return txnId;
    }

    @Override
    String format(int mode) throws EncodingException
    {
      if (txnId.length() == 0)
        return "";
      String tag = "ApplyCheckToTxn" + (mode == 1 ? "Mod" : "Add");
      return "<" + tag + "><TxnID>" + XmlEscaper.escape(txnId) + "</TxnID>"
          + (amount.length() > 0 ? "<Amount>" + XmlEscaper.escape(amount) + "</Amount>" : "") + "</" + tag + ">";
    }
  }
}
