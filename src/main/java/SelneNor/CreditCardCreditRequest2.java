package SelneNor;

/**
 * A credit card credit (QBXML CreditCardCredit) as the credit operations use it: the credit
 * card account, payee, date, reference number, its item and expense lines; added, read by id,
 * modified and deleted in QuickBooks.
 */
public class CreditCardCreditRequest2 extends PurchaseTransaction
{
  @Override
  String getTypeName()
  {
    return "CreditCardCredit";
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
    return new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, account, entity, txnDate, amount, currency,
        refNumber, memo, taxIncluded, salesTaxCode, exchangeRateProperty, linkedTxns, clearExpenseLines, expenseLines,
        clearItemLines, itemLines, customFields };
  }
}
