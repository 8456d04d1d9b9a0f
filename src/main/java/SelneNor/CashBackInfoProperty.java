package SelneNor;

/**
 * The cash back of a deposit: account, memo and amount. It is written as CashBackInfoAdd or
 * CashBackInfoMod and read from CashBackInfoRet.
 */
class CashBackInfoProperty extends BaseColumn
{
  private final FieldValue account;
  private final StringField2 memo;
  private final AmountProperty amount;
  private String lineId = "";

  CashBackInfoProperty(Object owner, String fieldName, String retTag, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, retTag, addUsage, modUsage, flags);
    account = new FieldValue(owner, "", "Account", "AccountRef", 1, 1, 2);
    memo = new StringField2(owner, "", "Memo", "Memo", 1, 1, 2, 4095);
    amount = new AmountProperty(owner, "", "Amount", "Amount", 1, 1, 2);
  }

  @Override
  String getValue()
  {
    return amount.getValue();
  }

  @Override
  boolean isSet()
  {
    return account.isSet() || memo.isSet() || amount.isSet();
  }

  @Override
  boolean isModified()
  {
    return account.isModified() || memo.isModified() || amount.isModified();
  }

  String getAccountId() { return account.getListId(); }
  String getAccountName() { return account.getFullName(); }
  String getFullName() { return account.getFullName(); }
  String getMemo() { return memo.getValue(); }
  String getAmount() { return amount.getValue(); }

  void setAccountId(String value) throws EncodingException { account.setListId(value); }
  void setAccountName(String value) throws EncodingException { account.setFullName(value); }
  void setMemo(String value) throws EncodingException { memo.setValueModified(value); }
  void setAmount(String value) throws EncodingException { amount.setValueModified(value); }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    for (XmlEscaper child : element.getChildren())
    {
      child.select("/[1]");
      String name = child.getName();
      if (name.equals("AccountRef"))
        account.load(child);
      else if (name.equals("Memo"))
        memo.load(child);
      else if (name.equals("Amount"))
        amount.load(child);
      else if (name.equals("TxnLineID"))
        lineId = child.getText();
    }
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    setAggregateValue(text);
  }

  /** The cash back as its QBXML aggregate (CashBackInfoRet). */
  String getAggregateValue()
  {
    return "<" + getTagName() + ">" + (lineId.length() > 0 ? "<TxnLineID>" + XmlEscaper.escape(lineId) + "</TxnLineID>" : "")
        + account.getRawValueElement() + memoXml() + amountXml() + "</" + getTagName() + ">";
  }

  private String memoXml()
  {
    try
    {
      return memo.toXml();
    }
    catch (EncodingException e)
    {
      return "";
    }
  }

  private String amountXml()
  {
    try
    {
      return amount.toXml();
    }
    catch (EncodingException e)
    {
      return "";
    }
  }

  /** Reads the cash back from its aggregate XML. */
  void setAggregateValue(String xml) throws EncodingException
  {
    if (xml == null || xml.trim().length() == 0)
      return;
    XmlEscaper x = new XmlEscaper(xml);
    x.select("/[1]");
    load(x);
  }

  /** CashBackInfoAdd (mode 0) or CashBackInfoMod (mode 1). */
  @Override
  String format(int mode) throws EncodingException
  {
    if (lengthOf(mode) == EXCLUDED || !isSet())
      return "";
    String tag = getFieldName() + (mode == 0 ? "Add" : "Mod");
    return "<" + tag + ">" + account.toXml() + memo.toXml() + amount.toXml() + "</" + tag + ">";
  }

  @Override
  String getAutoApplyXml() throws EncodingException
  {
    return format(0);
  }
}
