package SelneNor;

/**
 * A purchase order line (QBXML PurchaseOrderLine): an item line with service date, Other1 and
 * Other2, the manufacturer's part number, the received quantity and whether it is closed by hand;
 * a line of a group carries the group's reference.
 */
public class ItemRecord extends ItemLine
{
  protected StringProperty serviceDate;
  protected StringField2 other1;
  protected StringField2 other2;
  protected StringField2 partNumber;
  protected RateProperty receivedQuantity;
  /** IsManuallyClosed: 0 unset, 1 true, 2 false. */
  protected BooleanField manuallyClosed;

  public ItemRecord()
  {
    init("PurchaseOrderLine", 1, 1, 2);
    setGroupTag("PurchaseOrderLineGroup");
    setGroupRetTag("PurchaseOrderLineGroupRet");
  }

  public ItemRecord(String xml) throws EncodingException
  {
    this();
    setName(xml);
  }

  @Override
  protected void initChildren()
  {
    super.initChildren();
    serviceDate = new StringProperty(null, "", "ServiceDate", "ServiceDate", 1, 1, 2);
    other1 = new StringField2(null, "", "Other1", "Other1", 1, 1, 2, 29);
    other2 = new StringField2(null, "", "Other2", "Other2", 1, 1, 2, 29);
    partNumber = new StringField2(null, "", "ManufacturerPartNumber", "ManufacturerPartNumber", 1, 1, 2, 31);
    receivedQuantity = new RateProperty(null, "", "ReceivedQuantity", "ReceivedQuantity", 2, 2, 0);
    manuallyClosed = new BooleanField(null, 0, "IsManuallyClosed", "IsManuallyClosed", 2, 1, 2);
    rate = new PriceField(null, "", "Rate", "Rate", 1, 1, 2);
    partNumber.setMinVersion("7.0");
    other1.setMinVersion("6.0");
    other2.setMinVersion("6.0");
    columns = new QbField[] { lineId, itemRef, partNumber, description, quantity, unitOfMeasure, overrideUnitOfMeasure, rate,
        classRef, amount, customer, serviceDate, taxCode, account, manuallyClosed, receivedQuantity, other1, other2, customFields };
    columnCount = columns.length;
  }

  protected PriceField rate;

  private static String text(String v) { return v == null ? "" : v; }

  // Readable properties.

  public String getRate() { return rate.getValue(); }
  public void setRate(String v) throws EncodingException { beginEdit(); rate.setValueModified(text(v)); }
  public String getServiceDate() { return serviceDate.getValue(); }
  public void setServiceDate(String v) throws EncodingException { beginEdit(); serviceDate.setValueModified(text(v)); }
  public void setOther1(String v) throws EncodingException { beginEdit(); other1.setValueModified(text(v)); }
  public void setOther2(String v) throws EncodingException { beginEdit(); other2.setValueModified(text(v)); }
  public void setPartNumber(String v) throws EncodingException { beginEdit(); partNumber.setValueModified(text(v)); }

  /** 1 closed by hand, 2 not closed, 0 unset. */
  public void setManuallyClosed(int state) throws EncodingException { beginEdit(); manuallyClosed.a(state); }

  // Properties as the purchase order component (QbSessionWrapper) names them, in the meaning
  // PurchaseOrderRequest reads them with.

  /** The TxnLineID. */
  public String getItemName() { return getLineId(); }
  public void setItemName(String v) throws EncodingException { setLineId(text(v)); }
  /** The line as XML (see {@link Transaction#setName(String)}). */
  public String getItemCode() throws EncodingException { return getName(); }
  public void setItemCode(String xml) throws EncodingException { setName(xml); }
  /** The item: name and ListID. */
  public String getItemDescription() { return itemRef.getFullName(); }
  public void setItemDescription(String v) throws EncodingException { setItemName2(v); }
  public String getItemType() { return itemRef.getListId(); }
  public void setItemType(String v) throws EncodingException { setItemId(text(v)); }
  /** The quantity. */
  public String getItemPrice() { return getQuantity(); }
  public void setItemPrice(String v) throws EncodingException { setQuantity(text(v)); }
  /** The rate. */
  public String getItemUnit() { return getRate(); }
  public void setItemUnit(String v) throws EncodingException { setRate(v); }
  /** The unit of measure. */
  public String getItemQuantity() { return getUnitOfMeasure(); }
  public void setItemQuantity(String v) throws EncodingException { setUnitOfMeasure(text(v)); }
  /** The class: name and ListID. */
  public String getItemNote() { return getClassName(); }
  public void setItemNote(String v) throws EncodingException { setClassName(text(v)); }
  public String getItemTaxCode() { return getClassId(); }
  public void setItemTaxCode(String v) throws EncodingException { setClassId(text(v)); }
  /** The override item account: name and ListID. */
  public String getItemSku() { return account.getFullName(); }
  public void setItemSku(String v) throws EncodingException { setOverrideAccountName(v); }
  public String getItemLabel() { return account.getListId(); }
  public void setItemLabel(String v) throws EncodingException { setOverrideAccountId(v); }
  /** The manufacturer's part number. */
  public String getItemRate() { return partNumber.getValue(); }
  public void setItemRate(String v) throws EncodingException { setPartNumber(v); }
  /** The received quantity (read only). */
  public String getItemAmount() { return receivedQuantity.getValue(); }
  /** The description. */
  public String getItemAccount() { return getDescription(); }
  public void setItemAccount(String v) throws EncodingException { setDescription(text(v)); }
  /** The service date. */
  public String getItemClass() { return getServiceDate(); }
  public void setItemClass(String v) throws EncodingException { setServiceDate(v); }
  /** The customer: name and ListID. */
  public String getItemMemo() { return getCustomerName(); }
  public void setItemMemo(String v) throws EncodingException { setCustomerName(text(v)); }
  public String getItemRef() { return getCustomerId(); }
  public void setItemRef(String v) throws EncodingException { setCustomerId(text(v)); }
  /** Other1 and Other2. */
  public String getItemTerms() { return other1.getValue(); }
  public void setItemTerms(String v) throws EncodingException { setOther1(v); }
  public String getItemStatus() { return other2.getValue(); }
  public void setItemStatus(String v) throws EncodingException { setOther2(v); }
  /** IsManuallyClosed (0 unset, 1 true, 2 false). */
  public int getItemSequence() { return manuallyClosed.b(); }
  public void setItemSequence(int state) throws EncodingException { setManuallyClosed(state); }
  /** The item group: name and ListID. */
  public String getItemOwner() { return groupRef.getFullName(); }
  public void setItemOwner(String v) throws EncodingException { setGroupName(v); }
  public String getItemCurrency() { return groupRef.getListId(); }
  public void setItemCurrency(String v) throws EncodingException { setGroupId(v); }
  /** The amount. */
  public String getItemDate() { return getAmount(); }
  public void setItemDate(String v) throws EncodingException { setAmount(text(v)); }

  private void setItemName2(String v) throws EncodingException
  {
    super.setItemName(text(v));
  }
}
