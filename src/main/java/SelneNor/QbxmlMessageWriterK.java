package SelneNor;

import java.util.Vector;

/**
 * The received payment component: a ReceivePayment with the property names the payment
 * operations use, and the transactions the payment is applied to (AppliedToTxnAdd / Mod,
 * AppliedToTxnRet read): the invoice paid, the amount, a credit memo set against it, and a
 * discount with its account.
 */
public class QbxmlMessageWriterK extends ReceivePayment
{
  AmountProperty unusedPayment;
  AmountProperty unusedCredits;
  IntProperty txnNumber;
  StringField2 timeCreated;
  StringField2 timeModified;
  BaseField customFields;

  public QbxmlMessageWriterK()
  {
    super(null, null);
  }

  /** One transaction the payment is applied to. */
  static class AppliedTo extends Transaction
  {
    StringField2 refId;
    StringField2 txnType;
    StringProperty txnDate;
    StringField2 refNumber;
    AmountProperty balanceRemaining;
    AmountProperty amount;
    AmountProperty paymentAmount;
    AmountProperty discountAmount;
    FieldValue discountAccount;
    /** The credit memo set against the transaction, and the amount of it applied. */
    String creditTxnId = "";
    String creditAppliedAmount = "";
    BaseColumn setCredit;

    AppliedTo()
    {
      configure("AppliedToTxn", 1, 1, 2);
    }

    @Override
    protected void defineColumns()
    {
      refId = new StringField2(null, "", "TxnID", "TxnID", 0, 0, 2);
      txnType = new StringField2(null, "", "TxnType", "TxnType", 2, 2, 0);
      txnDate = new StringProperty(null, "", "TxnDate", "TxnDate", 2, 2, 0);
      refNumber = new StringField2(null, "", "RefNumber", "RefNumber", 2, 2, 0);
      balanceRemaining = new AmountProperty(null, "", "BalanceRemaining", "BalanceRemaining", 2, 2, 0);
      amount = new AmountProperty(null, "", "Amount", "Amount", 2, 2, 0);
      paymentAmount = new AmountProperty(null, "", "PaymentAmount", "PaymentAmount", 1, 1, 2);
      discountAmount = new AmountProperty(null, "", "DiscountAmount", "DiscountAmount", 1, 1, 2);
      discountAccount = new FieldValue(null, "", "DiscountAccount", "DiscountAccountRef", 1, 1, 2);
      setCredit = new BaseColumn(null, "SetCredit", "SetCredit", 1, 1, 2)
      {
        @Override
        String getValue()
        {
          return creditTxnId;
        }

        @Override
        String getAutoApplyXml()
        {
          if (creditTxnId.length() == 0)
            return "";
          return "<SetCredit><CreditTxnID>" + XmlEscaper.escape(creditTxnId) + "</CreditTxnID><AppliedAmount>"
              + XmlEscaper.escape(creditAppliedAmount) + "</AppliedAmount></SetCredit>";
        }

        @Override
        void load(XmlEscaper element) throws EncodingException
        {
          creditTxnId = element.getChildText("CreditTxnID");
          creditAppliedAmount = element.getChildText("AppliedAmount");
        }
      };
      columns = new QbField[] { refId, txnType, txnDate, refNumber, balanceRemaining, amount, paymentAmount, setCredit,
          discountAmount, discountAccount };
      columnCount = columns.length;
    }

    /** Reads the aggregate; a credit applied shows in a reply as a linked credit memo. */
    @Override
    void load(XmlEscaper element) throws EncodingException
    {
      super.load(element);
      if (creditTxnId.length() == 0)
        for (XmlEscaper child : element.getChildren())
          if (child.getName().equals("LinkedTxn") && child.getChildText("TxnType").equals("CreditMemo"))
          {
            creditTxnId = child.getChildText("TxnID");
            creditAppliedAmount = child.getChildText("Amount");
            break;
          }
    }
  }

  @Override
  protected void initFields()
  {
    super.initFields();
    // the AutoApply field writes IsAutoApply (or checks the AppliedTo lines) whether or not it holds a value
    autoApplyField = new ReceivePaymentAutoApply(this)
    {
      @Override
      boolean isSet()
      {
        return true;
      }
    };
    appliedTo = new BaseField(this, "AppliedToTxn", "", "AppliedToTxnRet", "", 1, 1, 2)
    {
      @Override
      public void addValue(String xml) throws EncodingException
      {
        AppliedTo line = new AppliedTo();
        line.fromXml(xml);
        values.add(line);
      }
    };
    unusedPayment = new AmountProperty(this, "", "UnusedPayment", "UnusedPayment", 2, 2, 0);
    unusedCredits = new AmountProperty(this, "", "UnusedCredits", "UnusedCredits", 2, 2, 0);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    QbField[] cols = new QbField[columns.length + 6];
    int n = 0;
    for (QbField col : columns)
    {
      if (col != null && col.getTagName().equals("TotalAmount"))
        cols[n++] = unusedPayment;
      if (col instanceof ReceivePaymentAutoApply)
        col = autoApplyField;
      else if (col instanceof BaseField && ((BaseField)col).isItemElement("AppliedToTxnRet"))
        col = appliedTo;
      cols[n++] = col;
    }
    cols[n++] = unusedCredits;
    cols[n++] = txnNumber;
    cols[n++] = timeCreated;
    cols[n++] = timeModified;
    cols[n++] = customFields;
    columns = cols;
    columnCount = columns.length;
  }

  // ---------------------------------------------------------------- reading and settings

  /** The aggregate last read (or, before any, the last reply). */
  public String getResponse()
  {
    return lastRet != null ? lastRet.getXml() : responseXml;
  }

  // ---------------------------------------------------------------- header

  public String getTxnId() { return txnId.getValue(); }
  public String getCustomerName() { return customer.getFullName(); }
  public String getCustomerId() { return customer.getListId(); }
  public void setCustomerName(String name) throws EncodingException { customer.setFullName(name); }
  public void setCustomerId(String id) throws EncodingException { customer.setListId(id); }
  public String getARAccountName() { return arAccount.getFullName(); }
  public String getARAccountId() { return arAccount.getListId(); }
  public void setARAccountName(String name) throws EncodingException { arAccount.setFullName(name); }
  public void setARAccountId(String id) throws EncodingException { arAccount.setListId(id); }
  public String getTxnDate() { return txnDate.getValue(); }
  public void setTxnDate(String date) throws EncodingException { txnDate.setValueModified(date); }
  public String getRefNumber() { return refNumber.getValue(); }
  public void setRefNumber(String number) throws EncodingException { refNumber.setValueModified(number); }
  public String getTotalAmount() { return totalAmount.getValue(); }
  public void setTotalAmount(String amount) throws EncodingException { totalAmount.setValueModified(amount); }
  public String getPaymentMethodName() { return paymentMethod.getFullName(); }
  public String getPaymentMethodId() { return paymentMethod.getListId(); }
  public void setPaymentMethodName(String name) throws EncodingException { paymentMethod.setFullName(name); }
  public void setPaymentMethodId(String id) throws EncodingException { paymentMethod.setListId(id); }
  public String getMemo() { return memo.getValue(); }
  public void setMemo(String text) throws EncodingException { memo.setValueModified(text); }
  public String getDepositToAccountName() { return depositToAccount.getFullName(); }
  public String getDepositToAccountId() { return depositToAccount.getListId(); }
  public void setDepositToAccountName(String name) throws EncodingException { depositToAccount.setFullName(name); }
  public void setDepositToAccountId(String id) throws EncodingException { depositToAccount.setListId(id); }
  public String getUnusedPayment() { return unusedPayment.getValue(); }

  // ---------------------------------------------------------------- applied to

  private Vector applied()
  {
    return appliedTo.getValue();
  }

  private AppliedTo appliedTo(int index) throws EncodingException
  {
    if (index < 0 || index >= applied().size())
      throw new QbException(302, "AppliedTo index " + index + " out of bounds.");
    return (AppliedTo)applied().get(index);
  }

  public int getAppliedToCount() { return applied().size(); }
  public void addAppliedTo() { applied().add(new AppliedTo()); }
  public void clearAppliedTo() { applied().clear(); }

  public void removeAppliedTo(int index) throws EncodingException
  {
    appliedTo(index);
    applied().remove(index);
  }

  /** The TxnID of the transaction paid. */
  public String getAppliedToRefId(int i) throws EncodingException { return appliedTo(i).refId.getValue(); }
  public void setAppliedToRefId(int i, String v) throws EncodingException { appliedTo(i).refId.setValueModified(v); }
  public String getAppliedToTxnType(int i) throws EncodingException { return appliedTo(i).txnType.getValue(); }
  public String getAppliedToTxnDate(int i) throws EncodingException { return appliedTo(i).txnDate.getValue(); }
  public String getAppliedToRefNumber(int i) throws EncodingException { return appliedTo(i).refNumber.getValue(); }
  public String getAppliedToBalanceRemaining(int i) throws EncodingException { return appliedTo(i).balanceRemaining.getValue(); }
  public String getAppliedToAmount(int i) throws EncodingException { return appliedTo(i).amount.getValue(); }
  public String getAppliedToPaymentAmount(int i) throws EncodingException { return appliedTo(i).paymentAmount.getValue(); }
  public void setAppliedToPaymentAmount(int i, String v) throws EncodingException { appliedTo(i).paymentAmount.setValueModified(v); }
  public String getAppliedToDiscountAmount(int i) throws EncodingException { return appliedTo(i).discountAmount.getValue(); }
  public void setAppliedToDiscountAmount(int i, String v) throws EncodingException { appliedTo(i).discountAmount.setValueModified(v); }
  public String getAppliedToDiscountAccountName(int i) throws EncodingException { return appliedTo(i).discountAccount.getFullName(); }
  public void setAppliedToDiscountAccountName(int i, String v) throws EncodingException { appliedTo(i).discountAccount.setFullName(v); }
  public String getAppliedToDiscountAccountId(int i) throws EncodingException { return appliedTo(i).discountAccount.getListId(); }
  public void setAppliedToDiscountAccountId(int i, String v) throws EncodingException { appliedTo(i).discountAccount.setListId(v); }

  /** The credit memo set against the transaction paid, and the amount of it applied. */
  public String getAppliedToCreditMemoId(int i) throws EncodingException { return appliedTo(i).creditTxnId; }
  public String getAppliedToCreditAppliedAmount(int i) throws EncodingException { return appliedTo(i).creditAppliedAmount; }

  public void setAppliedToCreditMemoId(int i, String v) throws EncodingException
  {
    AppliedTo a = appliedTo(i);
    a.beginEdit();
    a.creditTxnId = v == null ? "" : v.trim();
  }

  public void setAppliedToCreditAppliedAmount(int i, String v) throws EncodingException
  {
    AppliedTo a = appliedTo(i);
    a.beginEdit();
    a.creditAppliedAmount = v == null ? "" : v.trim();
  }
}
