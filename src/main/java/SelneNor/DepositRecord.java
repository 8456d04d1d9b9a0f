package SelneNor;

import java.util.Vector;

/**
 * The deposit component: a Deposit with the property names the deposit operations use for its
 * header, its cash back, and its lines (getItemAccount(i), setItemAmount(i, v)...). A deposit
 * line is either a payment taken from Undeposited Funds (PaymentTxnID) or an amount from an
 * account and entity.
 */
public class DepositRecord extends Deposit
{
  /** Set when a line was removed since the deposit was read. */
  private boolean linesRemoved = false;

  public DepositRecord()
  {
    super(null, null);
  }

  // ---------------------------------------------------------------- reading and settings

  /** Reads the deposit with the given TxnID (to show, modify or delete it). */
  public void setId(String id) throws EncodingException
  {
    get(id);
    linesRemoved = false;
  }

  /** Reads the deposit from a reply or a DepositRet aggregate (e.g. a search result). */
  public void setData(String xml) throws EncodingException
  {
    setResponseAggregate(xml);
    linesRemoved = false;
  }

  /** The aggregate last read (or, before any, the last reply). */
  public String getResponse()
  {
    return lastRet != null ? lastRet.getXml() : responseXml;
  }

  /**
   * Sends the changes. When a line was changed, added or removed every line kept is sent, since
   * QuickBooks deletes the lines a modification leaves out.
   */
  @Override
  public void update() throws EncodingException
  {
    boolean changed = linesRemoved;
    for (Object o : getDepositLines())
      changed |= ((Transaction)o).isModified() || ((Transaction)o).getLineId().length() == 0;
    if (changed)
      for (Object o : getDepositLines())
        ((Transaction)o).beginEdit();
    super.update();
    linesRemoved = false;
  }

  // ---------------------------------------------------------------- header

  /** The TxnLineID of the cash back. */
  public String getCashBackId() throws EncodingException
  {
    String xml = config("CashBackItemsAggregate");
    if (xml == null || xml.trim().length() == 0)
      return "";
    XmlEscaper x = new XmlEscaper(xml);
    x.select("/[1]");
    return x.getChildText("TxnLineID");
  }

  // ---------------------------------------------------------------- lines

  private DepositLineRet line(int index) throws EncodingException
  {
    Vector lines = getDepositLines();
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "Deposit line index " + index + " out of bounds.");
    return (DepositLineRet)lines.get(index);
  }

  public int getItemCount() { return getDepositLines().size(); }
  public void addItem() { getDepositLines().add(new DepositLineRet()); }

  public void clearItems()
  {
    linesRemoved |= !getDepositLines().isEmpty();
    getDepositLines().clear();
  }

  public void removeItem(int index) throws EncodingException
  {
    line(index);
    getDepositLines().remove(index);
    linesRemoved = true;
  }

  public String getItemLineId(int i) throws EncodingException { return line(i).getLineId(); }
  public void setItemLineId(int i, String id) throws EncodingException { line(i).setLineId(id); }
  /** The TxnID of the transaction the line deposits (e.g. a received payment). */
  public String getItemRefId(int i) throws EncodingException { return line(i).getTxnId(); }
  public String getItemAccount(int i) throws EncodingException { return line(i).getAccountFullName(); }
  public void setItemAccount(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setAccountFullName(v); }
  public String getItemAccountId(int i) throws EncodingException { return line(i).getAccountListId(); }
  public void setItemAccountId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setAccountListId(v); }
  public String getItemAmount(int i) throws EncodingException { return line(i).getAmount(); }
  public void setItemAmount(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setAmount(v); }
  public String getItemCheckNumber(int i) throws EncodingException { return line(i).getCheckNumber(); }
  public void setItemCheckNumber(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setCheckNumber(v); }
  public String getItemClass(int i) throws EncodingException { return line(i).getClassFullName(); }
  public void setItemClass(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setClassFullName(v); }
  public String getItemClassId(int i) throws EncodingException { return line(i).getClassListId(); }
  public void setItemClassId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setClassListId(v); }
  public String getItemEntityName(int i) throws EncodingException { return line(i).getEntityFullName(); }
  public void setItemEntityName(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setEntityFullName(v); }
  public String getItemEntityId(int i) throws EncodingException { return line(i).getEntityListId(); }
  public void setItemEntityId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setEntityListId(v); }
  public String getItemMemo(int i) throws EncodingException { return line(i).getMemo(); }
  public void setItemMemo(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setMemo(v); }
  public String getItemPaymentId(int i) throws EncodingException { return line(i).getPaymentTxnId(); }
  public void setItemPaymentId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setPaymentTxnId(v); }
  public String getItemPaymentLineId(int i) throws EncodingException { return line(i).getPaymentTxnLineId(); }
  public void setItemPaymentLineId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setPaymentTxnLineId(v); }
  public String getItemPaymentMethod(int i) throws EncodingException { return line(i).getPaymentMethodFullName(); }
  public void setItemPaymentMethod(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setPaymentMethodFullName(v); }
  public String getItemPaymentMethodId(int i) throws EncodingException { return line(i).getPaymentMethodListId(); }
  public void setItemPaymentMethodId(int i, String v) throws EncodingException { line(i).beginEdit(); line(i).setPaymentMethodListId(v); }
}
