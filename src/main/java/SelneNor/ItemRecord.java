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
  public void setManuallyClosed(int state) throws EncodingException { beginEdit(); manuallyClosed.setState(state); }

  public String getOther1() { return other1.getValue(); }
  public String getOther2() { return other2.getValue(); }
  public String getPartNumber() { return partNumber.getValue(); }
  /** The received quantity (read only). */
  public String getReceivedQuantity() { return receivedQuantity.getValue(); }
  /** IsManuallyClosed (0 unset, 1 true, 2 false). */
  public int getManuallyClosed() { return manuallyClosed.getState(); }
}
