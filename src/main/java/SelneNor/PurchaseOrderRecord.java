package SelneNor;

import java.util.Vector;

/**
 * A purchase order (QBXML PurchaseOrder) behind the purchase order component (QbSessionWrapper),
 * with the property and method names that component uses. Its lines are ItemRecord lines.
 */
public class PurchaseOrderRecord extends QbEntity
{
  StringField2 txnId;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  IntProperty txnNumber;
  FieldValue vendor;
  FieldValue classRef;
  FieldValue shipToEntity;
  FieldValue template;
  StringProperty txnDate;
  StringField2 refNumber;
  SessionEngine vendorAddress;
  SessionEngine shipAddress;
  FieldValue terms;
  StringProperty dueDate;
  StringProperty expectedDate;
  FieldValue shipMethod;
  StringField2 fob;
  AmountProperty totalAmount;
  StringField2 memo;
  StringField2 vendorMsg;
  BooleanField isToBePrinted;
  BooleanField isToBeEmailed;
  BooleanField isTaxIncluded;
  FieldValue salesTaxCode;
  StringField2 other1;
  StringField2 other2;
  BooleanField isManuallyClosed;
  BooleanField isFullyReceived;
  FieldValue currency;
  BaseField lines;
  LinkedTxnList linkedTxns;
  BaseField customFields;
  /** Whether reads of the purchase order include its linked transactions. */
  private boolean includeLinkedTxns = false;

  public PurchaseOrderRecord(Object owner, Object root)
  {
    super(root);
    if (owner instanceof QbEntry)
      entry = (QbEntry)owner;
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "PurchaseOrder";
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    vendor = new FieldValue(this, "", "Vendor", "VendorRef", 1, 1, 2);
    classRef = new FieldValue(this, "", "Class", "ClassRef", 1, 1, 2);
    shipToEntity = new FieldValue(this, "", "ShipToEntity", "ShipToEntityRef", 1, 1, 2);
    template = new FieldValue(this, "", "Template", "TemplateRef", 1, 1, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 11);
    vendorAddress = new SessionEngine(this, "", "VendorAddress", "VendorAddress", 1, 1, 2);
    shipAddress = new SessionEngine(this, "", "ShipAddress", "ShipAddress", 1, 1, 2);
    terms = new FieldValue(this, "", "Terms", "TermsRef", 1, 1, 2);
    dueDate = new StringProperty(this, "", "DueDate", "DueDate", 1, 1, 2);
    expectedDate = new StringProperty(this, "", "ExpectedDate", "ExpectedDate", 1, 1, 2);
    shipMethod = new FieldValue(this, "", "ShipMethod", "ShipMethodRef", 1, 1, 2);
    fob = new StringField2(this, "", "FOB", "FOB", 1, 1, 2, 13);
    totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 2, 2, 0);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    vendorMsg = new StringField2(this, "", "VendorMessage", "VendorMsg", 1, 1, 2, 99);
    isToBePrinted = new BooleanField(this, false, "IsToBePrinted", "IsToBePrinted", 1, 1, 2);
    isToBeEmailed = new BooleanField(this, false, "IsToBeEmailed", "IsToBeEmailed", 1, 1, 2);
    isTaxIncluded = new BooleanField(this, false, "IsTaxIncluded", "IsTaxIncluded", 1, 1, 2);
    salesTaxCode = new FieldValue(this, "", "SalesTaxCode", "SalesTaxCodeRef", 1, 1, 2);
    other1 = new StringField2(this, "", "Other1", "Other1", 1, 1, 2, 25);
    other2 = new StringField2(this, "", "Other2", "Other2", 1, 1, 2, 29);
    isManuallyClosed = new BooleanField(this, 0, "IsManuallyClosed", "IsManuallyClosed", 2, 1, 2);
    isFullyReceived = new BooleanField(this, 0, "IsFullyReceived", "IsFullyReceived", 2, 2, 0);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 2, 2, 0);
    exchangeRate = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    lines = new BaseField(this, "PurchaseOrderLine", "PurchaseOrderLineGroup", "PurchaseOrderLineRet", "PurchaseOrderLineGroupRet", 1, 1, 2)
    {
      @Override
      public void addValue(String xml) throws EncodingException
      {
        values.add(new ItemRecord(xml));
      }
    };
    linkedTxns = new LinkedTxnList(this, "LinkedTxn", "", "LinkedTxn", "", 2, 2, 0);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    isToBeEmailed.setMinVersion("6.0");
    isTaxIncluded.setMinVersion("6.0");
    salesTaxCode.setMinVersion("6.0");
    other1.setMinVersion("6.0");
    other2.setMinVersion("6.0");
    currency.setMinVersion("8.0");
    exchangeRate.setMinVersion("8.0");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, vendor, classRef, shipToEntity, template,
        txnDate, refNumber, vendorAddress, shipAddress, terms, dueDate, expectedDate, shipMethod, fob, totalAmount, memo, vendorMsg,
        isToBePrinted, isToBeEmailed, isTaxIncluded, salesTaxCode, other1, other2, isManuallyClosed, isFullyReceived, currency,
        exchangeRate, lines, linkedTxns, customFields };
    columnCount = columns.length;
  }

  public Vector getItems() { return lines.getValue(); }
  public Vector getLinkedTxns() { return linkedTxns.getValue(); }

  private static String text(String v) { return v == null ? "" : v; }

  @Override
  public String buildQueryRequest(String id)
  {
    return "<PurchaseOrderQueryRq><TxnID>" + XmlEscaper.escape(id) + "</TxnID><IncludeLineItems>true</IncludeLineItems>"
        + (includeLinkedTxns ? "<IncludeLinkedTxns>true</IncludeLinkedTxns>" : "") + getRequestHeader() + "</PurchaseOrderQueryRq>";
  }

  @Override
  protected String handleProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("SalesTaxCodeName") || request.matches("SalesTaxCodeId"))
      return ref(salesTaxCode, request, request.matches("SalesTaxCodeId"));
    if (request.matches("TemplateName") || request.matches("TemplateId"))
      return ref(template, request, request.matches("TemplateId"));
    if (request.matches("ClassName") || request.matches("ClassId"))
      return ref(classRef, request, request.matches("ClassId"));
    if (request.matches("CurrencyName") || request.matches("CurrencyId"))
      return ref(currency, request, request.matches("CurrencyId"));
    return super.handleProperty(request);
  }

  private static String ref(FieldValue field, PropertyRequest request, boolean id) throws EncodingException
  {
    if (request.isGet())
      return id ? field.getListId() : field.getFullName();
    if (id)
      field.setListId(request.getValue());
    else
      field.setFullName(request.getValue());
    return "";
  }

  // Properties of the purchase order component.

  /** IsToBeEmailed; false leaves it unset. */
  public void setToBeEmailed(boolean value) throws EncodingException { if (value || isToBeEmailed.isSet()) isToBeEmailed.setValue(value); }
  /** DueDate and ExpectedDate. */
  public String getDueDate() { return dueDate.getValue(); }
  public void setDueDate(String v) throws EncodingException { dueDate.setValueModified(text(v)); }
  public String getExpectedDate() { return expectedDate.getValue(); }
  public void setExpectedDate(String v) throws EncodingException { expectedDate.setValueModified(text(v)); }
  /** Whether reads include the linked transactions. */
  public boolean isIncludeLinkedTxns() { return includeLinkedTxns; }
  public void setIncludeLinkedTxns(boolean value) { includeLinkedTxns = value; }
  /** IsFullyReceived. */
  public boolean isFullyReceived() { return isFullyReceived.getValue(); }
  /** IsToBePrinted. */
  public boolean isToBePrinted() { return isToBePrinted.getValue(); }
  public void setToBePrinted(boolean value) throws EncodingException { isToBePrinted.setValue(value); }
  /** IsManuallyClosed: 0 unset, 1 closed, 2 not closed. */
  public int getCloseStatus() { return isManuallyClosed.getState(); }
  public void setCloseStatus(int state) throws EncodingException { isManuallyClosed.setState(state); }
  /** Memo, Other1, Other2. */
  public String getMemo() { return memo.getValue(); }
  public void setMemo(String v) throws EncodingException { memo.setValueModified(text(v)); }
  public String getOther1() { return other1.getValue(); }
  public void setOther1(String v) throws EncodingException { other1.setValueModified(text(v)); }
  public String getOther2() { return other2.getValue(); }
  public void setOther2(String v) throws EncodingException { other2.setValueModified(text(v)); }
  /** The request mode: 0 online, 1 offline. */
  public int getConnectionState() { return getRequestMode(); }
  public void setConnectionState(int mode) throws EncodingException { setRequestMode(mode); }
  /** TxnID. */
  public String getTxnId() { return txnId.getValue(); }
  /** RefNumber. */
  public String getRefNumber() { return refNumber.getValue(); }
  public void setRefNumber(String v) throws EncodingException { refNumber.setValueModified(text(v)); }
  /** Ship method: ListID and name. */
  public String getShipMethodId() { return shipMethod.getListId(); }
  public void setShipMethodId(String v) throws EncodingException { shipMethod.setListId(text(v)); }
  public String getShipMethodName() { return shipMethod.getFullName(); }
  public void setShipMethodName(String v) throws EncodingException { shipMethod.setFullName(text(v)); }
  /** ShipAddress (its aggregate). */
  public String getShipAddress() { return shipAddress.getAutoApplyXml(); }
  public void setShipAddress(String xml) throws EncodingException { shipAddress.parse(text(xml)); }
  /** Ship-to entity: ListID and name. */
  public String getShipToEntityId() { return shipToEntity.getListId(); }
  public void setShipToEntityId(String v) { shipToEntity.setListId(text(v)); }
  public void setShipToEntityName(String v) throws EncodingException { shipToEntity.setFullName(text(v)); }
  public String getShipToEntityName() { return shipToEntity.getFullName(); }
  /** Terms: ListID and name. */
  public String getTermsId() { return terms.getListId(); }
  public void setTermsId(String v) throws EncodingException { terms.setListId(text(v)); }
  public String getTermsName() { return terms.getFullName(); }
  public void setTermsName(String v) throws EncodingException { terms.setFullName(text(v)); }
  /** TotalAmount. */
  public String getTotalAmount() { return totalAmount.getValue(); }
  /** TxnDate. */
  public String getTxnDate() { return txnDate.getValue(); }
  public void setTxnDate(String v) throws EncodingException { txnDate.setValueModified(text(v)); }
  /** VendorAddress (its aggregate). */
  public String getVendorAddress() { return vendorAddress.getAutoApplyXml(); }
  public void setVendorAddress(String xml) throws EncodingException { vendorAddress.parse(text(xml)); }
  /** Vendor: ListID and name. */
  public String getVendorId() { return vendor.getListId(); }
  public void setVendorId(String v) throws EncodingException { vendor.setListId(text(v)); }
  public String getVendorName() { return vendor.getFullName(); }
  public void setVendorName(String v) throws EncodingException { vendor.setFullName(text(v)); }
  /** VendorMsg. */
  public String getVendorMessage() { return vendorMsg.getValue(); }
  public void setVendorMessage(String v) throws EncodingException { vendorMsg.setValueModified(text(v)); }

  // Methods of the purchase order component.

  public void open() throws EncodingException { openConnection(); }
  public void close() throws EncodingException { closeConnection(); }
  public void connect() throws EncodingException { openConnection(); }
  public void disconnect() throws EncodingException { closeConnection(); }
}
