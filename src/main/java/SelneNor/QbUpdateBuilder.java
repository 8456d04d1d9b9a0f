package SelneNor;

import java.util.Vector;

/**
 * A statement charge (QBXML Charge): a charge to a customer's account for an item, with its
 * quantity, rate and amount, description, A/R account, class, billed and due dates. QuickBooks
 * returns the balance remaining, whether it is paid and the transactions linked to it.
 */
public class QbUpdateBuilder extends TransactionEntity
{
  FieldValue item;
  FieldValue inventorySite;
  RateProperty quantity;
  StringField2 unitOfMeasure;
  FieldValue overrideUomSet;
  PriceField rate;
  AmountProperty amount;
  AmountProperty balanceRemaining;
  StringField2 description;
  FieldValue arAccount;
  StringProperty billedDate;
  BooleanField isPaid;
  FieldValue overrideItemAccount;

  public QbUpdateBuilder()
  {
    super(null);
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "Charge";
  }

  /** A charge has no lines to read. */
  @Override
  boolean readsLines()
  {
    return false;
  }

  @Override
  protected void initFields()
  {
    super.initFields();
    item = new FieldValue(this, "", "Item", "ItemRef", 1, 1, 2);
    inventorySite = new FieldValue(this, "", "InventorySite", "InventorySiteRef", 1, 1, 2);
    quantity = new RateProperty(this, "", "Quantity", "Quantity", 1, 1, 2);
    unitOfMeasure = new StringField2(this, "", "UnitOfMeasure", "UnitOfMeasure", 1, 1, 2, 31);
    overrideUomSet = new FieldValue(this, "", "OverrideUOMSet", "OverrideUOMSetRef", 2, 1, 2);
    rate = new PriceField(this, "", "Rate", "Rate", 1, 1, 2);
    amount = new AmountProperty(this, "", "Amount", "Amount", 1, 1, 2);
    balanceRemaining = new AmountProperty(this, "", "BalanceRemaining", "BalanceRemaining", 2, 2, 0);
    description = new StringField2(this, "", "Description", "Desc", 1, 1, 2, 4095);
    arAccount = new FieldValue(this, "", "ARAccount", "ARAccountRef", 1, 1, 2);
    billedDate = new StringProperty(this, "", "BilledDate", "BilledDate", 1, 1, 2);
    isPaid = new BooleanField(this, 0, "IsPaid", "IsPaid", 2, 2, 0);
    overrideItemAccount = new FieldValue(this, "", "OverrideItemAccount", "OverrideItemAccountRef", 1, 1, 2);
    inventorySite.setMinVersion("10.0");
    overrideUomSet.setMinVersion("7.0");
    overrideItemAccount.setMinVersion("6.0");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, customer, txnDate, refNumber, item,
        inventorySite, quantity, unitOfMeasure, overrideUomSet, rate, amount, balanceRemaining, description, arAccount, classRef,
        billedDate, dueDate, isPaid, overrideItemAccount, externalGuid, linkedTxns, customFields };
    columnCount = columns.length;
  }

  /** A statement charge has no item lines. */
  @Override
  public Vector getLines()
  {
    return new Vector();
  }

  // ---------------------------------------------------------------- reading and settings

  /** The aggregate last read (or, before any, the last reply). */
  public String getResponseAggregate()
  {
    return lastRet != null ? lastRet.getXml() : responseXml;
  }

  // ---------------------------------------------------------------- properties

  public String getItemName() { return item.getFullName(); }
  public String getItemId() { return item.getListId(); }
  public void setItemName(String name) throws EncodingException { item.setFullName(name); }
  public void setItemId(String id) throws EncodingException { item.setListId(id); }

  public String getInventorySiteName() { return inventorySite.getFullName(); }
  public String getInventorySiteId() { return inventorySite.getListId(); }
  public void setInventorySiteName(String name) throws EncodingException { inventorySite.setFullName(name); }
  public void setInventorySiteId(String id) throws EncodingException { inventorySite.setListId(id); }

  public String getQuantity() { return quantity.getValue(); }
  public void setQuantity(String value) throws EncodingException { quantity.setValueModified(value); }
  public String getUnitOfMeasure() { return unitOfMeasure.getValue(); }
  public void setUnitOfMeasure(String value) throws EncodingException { unitOfMeasure.setValueModified(value); }
  public String getRate() { return rate.getValue(); }
  public void setRate(String value) throws EncodingException { rate.setValueModified(value); }
  public String getAmount() { return amount.getValue(); }
  public void setAmount(String value) throws EncodingException { amount.setValueModified(value); }
  public String getBalanceRemaining() { return balanceRemaining.getValue(); }
  public String getDescription() { return description.getValue(); }
  public void setDescription(String value) throws EncodingException { description.setValueModified(value); }

  public String getARAccountName() { return arAccount.getFullName(); }
  public String getARAccountId() { return arAccount.getListId(); }
  public void setARAccountName(String name) throws EncodingException { arAccount.setFullName(name); }
  public void setARAccountId(String id) throws EncodingException { arAccount.setListId(id); }

  public String getClassName() { return classRef.getFullName(); }
  public String getClassId() { return classRef.getListId(); }
  public void setClassName(String name) throws EncodingException { classRef.setFullName(name); }
  public void setClassId(String id) throws EncodingException { classRef.setListId(id); }

  public String getBilledDate() { return billedDate.getValue(); }
  public void setBilledDate(String date) throws EncodingException { billedDate.setValueModified(date); }
  public String getDueDate() { return dueDate.getValue(); }
  public void setDueDate(String date) throws EncodingException { dueDate.setValueModified(date); }

  public String getOverrideItemAccountName() { return overrideItemAccount.getFullName(); }
  public String getOverrideItemAccountId() { return overrideItemAccount.getListId(); }
  public void setOverrideItemAccountName(String name) throws EncodingException { overrideItemAccount.setFullName(name); }
  public void setOverrideItemAccountId(String id) throws EncodingException { overrideItemAccount.setListId(id); }

  public boolean isPaid() { return isPaid.getValue(); }

  // ---------------------------------------------------------------- linked transactions

  public int getLinkedTxnCount() { return linkedTxns.getCount(); }

  private LinkedTxn linked(int index) throws EncodingException
  {
    if (index < 0 || index >= linkedTxns.getCount())
      throw new QbException(302, "Linked transaction index " + index + " out of bounds.");
    return (LinkedTxn)linkedTxns.getValue().get(index);
  }

  public String getLinkedTxnId(int i) throws EncodingException { return linked(i).getTxnId(); }
  public String getLinkedTxnType(int i) throws EncodingException { return linked(i).getTxnType(); }
  public String getLinkedTxnDate(int i) throws EncodingException { return linked(i).getTxnDate(); }
  public String getLinkedTxnRefNumber(int i) throws EncodingException { return linked(i).getRefNumber(); }
  public String getLinkedTxnLinkType(int i) throws EncodingException { return linked(i).getLinkType(); }
  public String getLinkedTxnAmount(int i) throws EncodingException { return linked(i).getAmount(); }
}
