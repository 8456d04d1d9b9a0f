package SelneNor;

/**
 * An item line of a transaction (ItemLine, InvoiceLine, CreditMemoLine, SalesReceiptLine...):
 * the item, description, quantity, unit of measure, cost, class, amount, sales tax code, memo,
 * serial and lot numbers; a line of type subtotal or group is told by its element.
 */
public class ItemLine extends Transaction
{
  protected FieldValue itemRef;
  /** The same field as itemRef. */
  protected FieldValue item;
  protected StringField2 description;
  protected RateProperty quantity;
  protected StringField2 unitOfMeasure;
  protected FieldValue overrideUnitOfMeasure;
  protected PriceField cost;
  protected FieldValue classRef;
  protected AmountProperty amount;
  protected FieldValue taxCode;
  /** The same field as taxCode. */
  protected FieldValue salesTaxCode;
  protected StringField2 memo;
  protected StringField2 serialNumber;
  protected StringField2 lotNumber;
  protected FieldValue customer;
  protected FieldValue account;
  protected EnumeratedField billableStatus;
  protected LinkToTxnField linkToTxn;
  /** The item group of a group line (ItemGroupRef). */
  protected FieldValue groupRef;
  protected BaseField customFields;
  /** The aggregate XML the line was built from. */
  protected String name = "";
  protected String tag = "";

  public ItemLine()
  {
    configure("ItemLine", 1, 1, 2);
    setGroupTag("ItemGroupLine");
    setGroupRetTag("ItemGroupLineRet");
  }

  public ItemLine(Object owner, String tag, String groupTag, int addUsage, int modUsage, int flags)
  {
    super(owner, tag, groupTag, addUsage, modUsage, flags);
  }

  @Override
  protected void initChildren()
  {
    super.initChildren();
    lineId = new StringField2(null, "", "LineId", "TxnLineID", 2, 0, 0);
    itemRef = new FieldValue(null, "", "Item", "ItemRef", 1, 1, 2);
    item = itemRef;
    description = new StringField2(null, "", "Description", "Desc", 1, 1, 2, 4095);
    quantity = new RateProperty(null, "", "Quantity", "Quantity", 1, 1, 2);
    unitOfMeasure = new StringField2(null, "", "UnitOfMeasure", "UnitOfMeasure", 1, 1, 2, 31);
    overrideUnitOfMeasure = new FieldValue(null, "", "OverrideUOMSet", "OverrideUOMSetRef", 1, 1, 2);
    overrideUnitOfMeasure.setMinVersion("7.0");
    cost = new PriceField(null, "", "Cost", "Cost", 1, 1, 2);
    classRef = new FieldValue(null, "", "Class", "ClassRef", 1, 1, 2);
    amount = new AmountProperty(null, "", "Amount", "Amount", 1, 1, 2);
    taxCode = new FieldValue(null, "", "SalesTaxCode", "SalesTaxCodeRef", 1, 1, 2);
    salesTaxCode = taxCode;
    memo = new StringField2(null, "", "Memo", "Memo", 1, 1, 2, 4095);
    serialNumber = new StringField2(null, "", "SerialNumber", "SerialNumber", 1, 1, 2, 4095);
    lotNumber = new StringField2(null, "", "LotNumber", "LotNumber", 1, 1, 2, 40);
    customer = new FieldValue(null, "", "Customer", "CustomerRef", 1, 1, 2);
    account = new FieldValue(null, "", "OverrideItemAccount", "OverrideItemAccountRef", 1, 1, 2);
    billableStatus = new EnumeratedField(null, 0, "BillableStatus", "BillableStatus", 1, 1, 2, 3);
    billableStatus.setEnumValue("Billable", 1);
    billableStatus.setEnumValue("NotBillable", 2);
    billableStatus.setEnumValue("HasBeenBilled", 3);
    linkToTxn = new LinkToTxnField(null, "LinkToTxn", "LinkToTxn", 1, 2, 1);
    customFields = new BaseField(null, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    groupRef = new FieldValue(null, "", "ItemGroup", "ItemGroupRef", 1, 1, 2);
    columns = new QbField[] { lineId, itemRef, description, quantity, unitOfMeasure, overrideUnitOfMeasure, cost,
        amount, customer, classRef, billableStatus, account, linkToTxn, taxCode, memo, serialNumber, lotNumber, customFields };
    columnCount = columns.length;
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    super.load(element);
    for (XmlEscaper child : element.getChildren())
      if (child.getName().equals("ItemGroupRef"))
        groupRef.load(child);
  }

  /**
   * A line with an item group and no item is written as a group line: the group reference,
   * quantity and unit of measure.
   */
  @Override
  String toXmlBody() throws EncodingException
  {
    if (rawRequest.length() > 0 || groupRef == null || !groupRef.isSet() || itemRef.isSet())
      return super.toXmlBody();
    String tag = groupTag + (mode == 1 ? "Mod" : "Add");
    StringBuilder sb = new StringBuilder("<" + tag + ">");
    if (mode == 1)
      sb.append(lineId.isSet() ? lineId.toXml() : "<TxnLineID>-1</TxnLineID>");
    sb.append(groupRef.toXml()).append(quantity.toXml()).append(unitOfMeasure.toXml());
    return sb.append("</" + tag + ">").toString();
  }

  /** "subtotal", "group" or "item", told by the element the line was read from. */
  String getLineType()
  {
    if (xml.startsWith("<" + groupRetTag) && groupRetTag.length() > 0)
      return "group";
    String id = itemRef.getText().toLowerCase();
    if (id.startsWith("subtotal") || xml.indexOf("<ItemSubtotalRef>") >= 0)
      return "subtotal";
    return "item";
  }

  public String getItemId() { return itemRef.getListId(); }
  public String getItemName() { return itemRef.getFullName(); }
  public String getDescription() { return description.getValue(); }
  public String getQuantity() { return quantity.getValue(); }
  public String getUnitOfMeasure() { return unitOfMeasure.getValue(); }
  public String getCost() { return cost.getValue(); }
  public String getAmount() { return amount.getValue(); }
  public String getClassId() { return classRef.getListId(); }
  public String getClassName() { return classRef.getFullName(); }
  public String getCustomerId() { return customer.getListId(); }
  public String getCustomerName() { return customer.getFullName(); }
  public String getTaxCodeId() { return taxCode.getListId(); }
  public String getTaxCodeName() { return taxCode.getFullName(); }
  public String getMemo() { return memo.getValue(); }
  public String getSerialNumber() { return serialNumber.getValue(); }
  public String getLotNumber() { return lotNumber.getValue(); }
  public String getLinkToTxnId() { return linkToTxn.getTxnId(); }
  public String getLinkToTxnLineId() { return linkToTxn.getTxnLineId(); }
  public String getGroupName() { return groupRef.getFullName(); }
  public String getGroupId() { return groupRef.getListId(); }
  public String getOverrideAccountName() { return account.getFullName(); }
  public String getOverrideAccountId() { return account.getListId(); }
  /** 0 unset, 1 billable, 2 not billable, 3 billed. */
  public int getBillableStatus() { return billableStatus.getIntValue(); }

  public void setItemId(String value) throws EncodingException { beginEdit(); itemRef.setListId(value); }
  public void setItemName(String value) throws EncodingException { beginEdit(); itemRef.setFullName(value); }
  public void setDescription(String value) throws EncodingException { beginEdit(); description.setValueModified(value); }
  public void setQuantity(String value) throws EncodingException { beginEdit(); quantity.setValueModified(value); }
  public void setUnitOfMeasure(String value) throws EncodingException { beginEdit(); unitOfMeasure.setValueModified(value); }
  public void setCost(String value) throws EncodingException { beginEdit(); cost.setValueModified(value); }
  public void setAmount(String value) throws EncodingException { beginEdit(); amount.setValueModified(value); }
  public void setClassId(String value) throws EncodingException { beginEdit(); classRef.setListId(value); }
  public void setClassName(String value) throws EncodingException { beginEdit(); classRef.setFullName(value); }
  public void setCustomerId(String value) throws EncodingException { beginEdit(); customer.setListId(value); }
  public void setCustomerName(String value) throws EncodingException { beginEdit(); customer.setFullName(value); }
  public void setTaxCodeId(String value) throws EncodingException { beginEdit(); taxCode.setListId(value); }
  public void setTaxCodeName(String value) throws EncodingException { beginEdit(); taxCode.setFullName(value); }
  public void setMemo(String value) throws EncodingException { beginEdit(); memo.setValueModified(value); }
  public void setSerialNumber(String value) throws EncodingException { beginEdit(); serialNumber.setValueModified(value); }
  public void setLotNumber(String value) throws EncodingException { beginEdit(); lotNumber.setValueModified(value); }
  public void setLinkToTxnId(String value) throws EncodingException { beginEdit(); linkToTxn.setTxnId(value); }
  public void setLinkToTxnLineId(String value) throws EncodingException { beginEdit(); linkToTxn.setTxnLineId(value); }
  public void setGroupName(String value) throws EncodingException { beginEdit(); groupRef.setFullName(value); }
  public void setGroupId(String value) throws EncodingException { beginEdit(); groupRef.setListId(value); }
  public void setOverrideAccountName(String value) throws EncodingException { beginEdit(); account.setFullName(value); }
  public void setOverrideAccountId(String value) throws EncodingException { beginEdit(); account.setListId(value); }
  public void setBillableStatus(int value) throws EncodingException { beginEdit(); billableStatus.setValue(value); }
}
