package SelneNor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A bill payment (QBXML BillPaymentCheck, or BillPaymentCreditCard when the payment method is
 * 1) as the bill payment operations use it: the payee, A/P account, bank or credit card account,
 * reference number or to-be-printed flag, date, memo and the bills it pays (AppliedToTxn lines,
 * with the discount and the credit set on each); added, read by id, modified (checks only) and
 * deleted in QuickBooks.
 */
public class BillPaymentData extends QbEntity
{
  public static final int CHECK = 0;
  public static final int CREDIT_CARD = 1;

  StringField2 txnId;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  IntProperty txnNumber;
  FieldValue payee;
  FieldValue apAccount;
  StringProperty txnDate;
  FieldValue bankAccount;
  FieldValue creditCardAccount;
  AmountProperty amount;
  FieldValue currency;
  StringField2 refNumber;
  StringField2 memo;
  SessionEngine address;
  BooleanField toBePrinted;
  AppliedToList appliedTo;
  BaseField customFields;
  /** 0 check, 1 credit card. */
  private int paymentMethod = CHECK;

  public BillPaymentData()
  {
    super(null);
    initFields();
  }

  @Override
  String getTypeName()
  {
    return paymentMethod == CREDIT_CARD ? "BillPaymentCreditCard" : "BillPaymentCheck";
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 2);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    payee = new FieldValue(this, "", "Payee", "PayeeEntityRef", 0, 2, 2);
    apAccount = new FieldValue(this, "", "APAccount", "APAccountRef", 1, 2, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    bankAccount = new FieldValue(this, "", "BankAccount", "BankAccountRef", QbField.OWNER_DECIDES, QbField.OWNER_DECIDES, 2);
    creditCardAccount = new FieldValue(this, "", "CreditCardAccount", "CreditCardAccountRef", QbField.OWNER_DECIDES, QbField.EXCLUDED, 2);
    amount = new AmountProperty(this, "", "Amount", "Amount", 2, 2, 0);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 2, 2, 0);
    toBePrinted = new BooleanField(this, false, "IsToBePrinted", "IsToBePrinted", QbField.OWNER_DECIDES, QbField.OWNER_DECIDES, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 20);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    address = new SessionEngine(this, "", "Address", "Address", 2, 2, 0);
    appliedTo = new AppliedToList(this);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, payee, apAccount, txnDate, bankAccount,
        creditCardAccount, amount, currency, toBePrinted, refNumber, memo, address, appliedTo, customFields };
    columnCount = columns.length;
  }

  /** The bank account and the to-be-printed flag belong to checks, the credit card account to credit card payments. */
  @Override
  protected int usageFor(int index, int mode) throws EncodingException
  {
    QbField col = columns[index];
    if (col == creditCardAccount)
      return paymentMethod == CREDIT_CARD ? QbField.REQUIRED : QbField.EXCLUDED;
    if (col == bankAccount)
      return paymentMethod == CHECK ? (mode == ADD ? QbField.REQUIRED : QbField.OPTIONAL) : QbField.EXCLUDED;
    return paymentMethod == CHECK ? QbField.OPTIONAL : QbField.EXCLUDED;
  }

  /** Credit card payments cannot be modified. */
  @Override
  protected void validateVersion() throws EncodingException
  {
    if (paymentMethod == CREDIT_CARD)
      throw new QbException(203, "A BillPaymentCreditCard cannot be modified.");
    super.validateVersion();
  }

  @Override
  public String buildQueryRequest(String id)
  {
    String t = getTypeName();
    return "<" + t + "QueryRq><TxnID>" + XmlEscaper.escape(id) + "</TxnID><IncludeLineItems>true</IncludeLineItems>" + getRequestHeader()
        + "<OwnerID>0</OwnerID></" + t + "QueryRq>";
  }

  /** A payment read tells its method by its element (BillPaymentCheckRet or BillPaymentCreditCardRet). */
  @Override
  protected void parseResponse(XmlEscaper ret) throws EncodingException
  {
    super.parseResponse(ret);
    String name = lastRet.getName();
    if (name.startsWith("BillPaymentCreditCard"))
      paymentMethod = CREDIT_CARD;
    else if (name.startsWith("BillPaymentCheck"))
      paymentMethod = CHECK;
  }

  private static String text(String v)
  {
    return v == null ? "" : v;
  }

  // ---------------------------------------------------------------- payment method

  /** 0 check, 1 credit card. */
  public int getPaymentMethod() { return paymentMethod; }

  public void setPaymentMethod(int method)
  {
    if (method != CHECK && method != CREDIT_CARD)
      throw new QbException(107, "Illegal payment method " + method + ".");
    paymentMethod = method;
  }

  // ---------------------------------------------------------------- header

  public String getTxnId() { return txnId.getValue(); }
  public String getRefNumber() { return refNumber.getValue(); }
  public void setReferenceNumber(String v) throws EncodingException { refNumber.setValueModified(text(v)); }
  public String getMemo() { return memo.getValue(); }
  public void setMemo(String v) throws EncodingException { memo.setValueModified(text(v)); }
  public String getTxnDate() { return txnDate.getValue(); }
  public void setDate(String v) throws EncodingException { txnDate.setValueModified(text(v)); }
  public String getAmount() { return amount.getValue(); }

  public String getPayeeName() { return payee.getFullName(); }
  public String getPayeeId() { return payee.getListId(); }
  public void setPayeeName(String v) throws EncodingException { payee.setFullName(text(v)); }
  public void setPayeeId(String v) throws EncodingException { payee.setListId(text(v)); }

  public String getAccountsPayable() { return apAccount.getFullName(); }
  public String getAccountsPayableId() { return apAccount.getListId(); }
  public void setAccountsPayable(String v) throws EncodingException { apAccount.setFullName(text(v)); }
  public void setAccountsPayableId(String v) throws EncodingException { apAccount.setListId(text(v)); }

  public String getBankAccountName() { return bankAccount.getFullName(); }
  public String getBankAccountId() { return bankAccount.getListId(); }
  public void setBankAccountName(String v) throws EncodingException { bankAccount.setFullName(text(v)); }
  public void setBankAccountId(String v) throws EncodingException { bankAccount.setListId(text(v)); }

  public String getCreditCardName() { return creditCardAccount.getFullName(); }
  public String getCreditCardId() { return creditCardAccount.getListId(); }
  public void setCreditCardName(String v) throws EncodingException { creditCardAccount.setFullName(text(v)); }
  public void setCreditCardId(String v) throws EncodingException { creditCardAccount.setListId(text(v)); }

  public boolean isIstobeprinted() { return toBePrinted.getValue(); }
  public void setIstobeprinted(boolean v) throws EncodingException { toBePrinted.setValue(v); }

  /** The payee's address on the check (Address aggregate). */
  public String getBillAddress() { return address.getAutoApplyXml(); }

  // ---------------------------------------------------------------- the bills paid

  private AppliedToTxn line(int index)
  {
    Vector lines = appliedTo.getValue();
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "AppliedTo index " + index + " out of bounds.");
    return (AppliedToTxn)lines.get(index);
  }

  public int size() { return appliedTo.getCount(); }
  public int getAppliedToCount() { return size(); }
  public void addLine() { appliedTo.getValue().add(new AppliedToTxn()); }
  /** Removes a bill paid; a modification then sends the bills left. */
  public void removeLine(int index)
  {
    line(index);
    appliedTo.getValue().removeElementAt(index);
    for (Object o : appliedTo.getValue())
      ((AppliedToTxn)o).beginEdit();
  }
  /** Forgets the bills paid (before those of an addition are given). */
  public void clear() { appliedTo.getValue().clear(); }

  public String getRefId(int i) { return line(i).get("TxnID"); }
  public void setRefId(int i, String v) { line(i).set("TxnID", v); }
  public String getAmount(int i) { return line(i).get("PaymentAmount"); }
  public void setAmount(int i, String v) { line(i).setAmount("PaymentAmount", v); }
  public String getDiscountAmount(int i) { return line(i).get("DiscountAmount"); }
  public void setDiscountAmount(int i, String v) { line(i).setAmount("DiscountAmount", v); }
  public String getDiscountAccountId(int i) { return line(i).get("DiscountAccountRef/ListID"); }
  public void setDiscountAccountId(int i, String v) { line(i).set("DiscountAccountRef/ListID", v); }
  public String getDiscountAccountName(int i) { return line(i).get("DiscountAccountRef/FullName"); }
  public void setDiscountAccountName(int i, String v) { line(i).set("DiscountAccountRef/FullName", v); }
  /** The credit set on a line, else the first credit QuickBooks shows applied to it. */
  public String getCreditMemoId(int i) { String v = line(i).get("CreditTxnID"); return v.length() > 0 ? v : line(i).get("LinkedTxn/TxnID"); }
  public void setCreditMemoId(int i, String v) { line(i).set("CreditTxnID", v); }
  public String getCreditAmount(int i) { String v = line(i).get("AppliedAmount"); return v.length() > 0 ? v : line(i).get("LinkedTxn/Amount"); }
  public void setCreditAmount(int i, String v) { line(i).setAmount("AppliedAmount", v); }
  public String getBalanceRemaining(int i) { return line(i).get("BalanceRemaining"); }
  public String getReferenceNumber(int i) { return line(i).get("RefNumber"); }
  public String getTxnDate(int i) { return line(i).get("TxnDate"); }
  public String getTxnType(int i) { return line(i).get("TxnType"); }

  /** The bills a payment is applied to (AppliedToTxnAdd / Mod, read from AppliedToTxnRet). */
  static class AppliedToList extends BaseField
  {
    AppliedToList(Object owner)
    {
      super(owner, "AppliedToTxn", "", "AppliedToTxnRet", "", 1, 1, 2);
    }

    @Override
    public void addValue(String xml) throws EncodingException
    {
      AppliedToTxn line = new AppliedToTxn();
      line.fromXml(xml);
      values.add(line);
    }
  }

  /** One bill paid: its TxnID, the amount paid, the discount and the credit set on it. */
  static class AppliedToTxn extends Transaction
  {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    AppliedToTxn()
    {
      configure("AppliedToTxn", 1, 1, 2);
    }

    String get(String name)
    {
      String v = values.get(name);
      return v == null ? "" : v;
    }

    void set(String name, String value)
    {
      values.put(name, value == null ? "" : value);
      beginEdit();
    }

    void setAmount(String name, String value)
    {
      if (value != null && value.trim().length() > 0 && !AmountProperty.isNumber(value, 2))
        throw new QbException(106, "Invalid dollar amount: " + value);
      set(name, value == null ? "" : value.trim());
    }

    @Override
    void load(XmlEscaper element) throws EncodingException
    {
      xml = element.getXml();
      values.clear();
      for (XmlEscaper child : element.getChildren())
      {
        String name = child.getName();
        if (child.getCount() > 0)
        {
          for (XmlEscaper part : child.getChildren())
            if (!values.containsKey(name + "/" + part.getName()))
              values.put(name + "/" + part.getName(), part.getText());
        }
        else
          values.put(name, child.getText());
      }
      // The amount paid is read back as Amount
      if (!values.containsKey("PaymentAmount") && values.containsKey("Amount"))
        values.put("PaymentAmount", values.get("Amount"));
      dirty = false;
    }

    @Override
    boolean isSet()
    {
      return get("TxnID").length() > 0;
    }

    @Override
    boolean isModified()
    {
      return dirty;
    }

    @Override
    String toXmlBody() throws EncodingException
    {
      if (get("TxnID").length() == 0)
        throw new QbException(201, "Required field AppliedTo TxnID unspecified.");
      String tag = "AppliedToTxn" + (mode == 1 ? "Mod" : "Add");
      StringBuilder sb = new StringBuilder("<" + tag + "><TxnID>" + XmlEscaper.escape(get("TxnID")) + "</TxnID>");
      if (get("PaymentAmount").length() > 0)
        sb.append("<PaymentAmount>").append(XmlEscaper.escape(get("PaymentAmount"))).append("</PaymentAmount>");
      if (get("CreditTxnID").length() > 0)
      {
        sb.append("<SetCredit><CreditTxnID>").append(XmlEscaper.escape(get("CreditTxnID"))).append("</CreditTxnID>");
        sb.append("<AppliedAmount>").append(XmlEscaper.escape(get("AppliedAmount"))).append("</AppliedAmount></SetCredit>");
      }
      if (get("DiscountAmount").length() > 0)
        sb.append("<DiscountAmount>").append(XmlEscaper.escape(get("DiscountAmount"))).append("</DiscountAmount>");
      String id = get("DiscountAccountRef/ListID");
      String name = get("DiscountAccountRef/FullName");
      if (id.length() > 0 || name.length() > 0)
      {
        sb.append("<DiscountAccountRef>");
        if (id.length() > 0)
          sb.append("<ListID>").append(XmlEscaper.escape(id)).append("</ListID>");
        if (name.length() > 0)
          sb.append("<FullName>").append(XmlEscaper.escape(name)).append("</FullName>");
        sb.append("</DiscountAccountRef>");
      }
      return sb.append("</").append(tag).append('>').toString();
    }
  }
}
