package SelneNor;

/**
 * A received customer payment (QBXML ReceivePayment): the customer, A/R account, date, amount,
 * payment method, deposit account, and how it applies to open invoices: AutoApply 1 (no), 2
 * (yes) or 3 (custom, by the AppliedTo lines); 0 is unset.
 */
public class ReceivePayment extends TransactionBase
{
  StringField2 txnId;
  StringField2 editSequence;
  FieldValue customer;
  FieldValue arAccount;
  StringProperty txnDate;
  StringField2 refNumber;
  AmountProperty totalAmount;
  FieldValue paymentMethod;
  StringField2 memo;
  FieldValue depositToAccount;
  ReceivePaymentAutoApply autoApplyField;
  BaseField appliedTo;
  /** 0 unset, 1 not auto-applied, 2 auto-applied, 3 custom. */
  int autoApply = 0;

  public ReceivePayment(Object owner, Object root)
  {
    super(root);
    if (owner instanceof JobHandler)
      commandHandler = (JobHandler)owner;
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "ReceivePayment";
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    customer = new FieldValue(this, "", "Customer", "CustomerRef", 0, 1, 2);
    arAccount = new FieldValue(this, "", "ARAccount", "ARAccountRef", 1, 1, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 20);
    totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 1, 1, 2);
    paymentMethod = new FieldValue(this, "", "PaymentMethod", "PaymentMethodRef", 1, 1, 2);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    depositToAccount = new FieldValue(this, "", "DepositToAccount", "DepositToAccountRef", 1, 1, 2);
    autoApplyField = new ReceivePaymentAutoApply(this);
    appliedTo = new BaseField(this, "AppliedToTxn", "", "AppliedToTxnRet", "", 1, 1, 2);
    columns = new QbField[] { txnId, editSequence, customer, arAccount, txnDate, refNumber, totalAmount, paymentMethod, memo,
        depositToAccount, autoApplyField, appliedTo };
    columnCount = columns.length;
  }

  /** How the payment applies: 1 not auto-applied, 2 auto-applied, 3 custom. */
  public void setAutoApply(int value) throws EncodingException
  {
    if (value < 0 || value > 3)
      throw new QbException(104, "Illegal value " + value + " for AutoApply.");
    autoApply = value;
  }

  public int getAutoApply()
  {
    return autoApply;
  }
}
