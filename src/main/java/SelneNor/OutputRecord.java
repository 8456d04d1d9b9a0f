package SelneNor;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An inventory adjustment (QBXML InventoryAdjustment) as the inventory adjustment operations
 * use it: the adjustment account, date, reference number, inventory site, customer, class and
 * memo, and its lines (AdjustmentLine: an item with its new quantity, quantity difference or
 * new value, and lot number); added and read by id in QuickBooks.
 */
public class OutputRecord extends QbEntity
{
  private static final Pattern LOT_NUMBER = Pattern.compile("Adjustments\\[(\\d+)\\]\\.LotNumber", Pattern.CASE_INSENSITIVE);

  StringField2 txnId;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  IntProperty txnNumber;
  FieldValue account;
  FieldValue inventorySite;
  StringProperty txnDate;
  StringField2 refNumber;
  FieldValue customer;
  FieldValue classRef;
  StringField2 memo;
  AdjustmentLines lines;
  BaseField customFields;

  public OutputRecord()
  {
    super(null);
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "InventoryAdjustment";
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 2, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 2, 0);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    account = new FieldValue(this, "", "Account", "AccountRef", 0, 2, 2);
    inventorySite = new FieldValue(this, "", "InventorySite", "InventorySiteRef", 1, 2, 2);
    inventorySite.setMinVersion("10.0");
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 2, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 2, 2, 11);
    customer = new FieldValue(this, "", "Customer", "CustomerRef", 1, 2, 2);
    classRef = new FieldValue(this, "", "Class", "ClassRef", 1, 2, 2);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 2, 2, 4095);
    lines = new AdjustmentLines(this);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, account, txnDate, refNumber, inventorySite,
        customer, classRef, memo, lines, customFields };
    columnCount = columns.length;
  }

  @Override
  public String buildQueryRequest(String id)
  {
    return "<InventoryAdjustmentQueryRq><TxnID>" + XmlEscaper.escape(id) + "</TxnID><IncludeLineItems>true</IncludeLineItems>"
        + getRequestHeader() + "<OwnerID>0</OwnerID></InventoryAdjustmentQueryRq>";
  }

  @Override
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("InventorySiteName") || request.matches("InventorySiteId"))
    {
      boolean id = request.matches("InventorySiteId");
      if (request.isGet())
        return id ? inventorySite.getListId() : inventorySite.getFullName();
      if (id)
        inventorySite.setListId(request.getValue());
      else
        inventorySite.setFullName(request.getValue());
      return "";
    }
    Matcher m = LOT_NUMBER.matcher(request.getName());
    if (m.matches())
    {
      AdjustmentLine line = line(Integer.parseInt(m.group(1)));
      if (request.isGet())
        return line.getLotNumber();
      line.setLotNumber(request.getValue());
      return "";
    }
    return super.getCustomProperty(request);
  }

  private static String text(String v)
  {
    return v == null ? "" : v;
  }

  // ---------------------------------------------------------------- header

  public String getTxnId() { return txnId.getValue(); }
  public String getRefNumber() { return refNumber.getValue(); }
  public void setRefNumber(String v) throws EncodingException { refNumber.setValueModified(text(v)); }
  public String getMemo() { return memo.getValue(); }
  public void setMemo(String v) throws EncodingException { memo.setValueModified(text(v)); }
  public String getTxnDate() { return txnDate.getValue(); }
  public void setTxnDate(String v) throws EncodingException { txnDate.setValueModified(text(v)); }

  public String getAccountName() { return account.getFullName(); }
  public String getAccountId() { return account.getListId(); }
  public void setAccountName(String v) throws EncodingException { account.setFullName(text(v)); }
  public void setAccountId(String v) throws EncodingException { account.setListId(text(v)); }

  public String getClassName() { return classRef.getFullName(); }
  public String getClassId() { return classRef.getListId(); }
  public void setClassName(String v) throws EncodingException { classRef.setFullName(text(v)); }
  public void setClassId(String v) throws EncodingException { classRef.setListId(text(v)); }

  public String getCustomerName() { return customer.getFullName(); }
  public String getCustomerId() { return customer.getListId(); }
  public void setCustomerName(String v) throws EncodingException { customer.setFullName(text(v)); }
  public void setCustomerId(String v) throws EncodingException { customer.setListId(text(v)); }

  // ---------------------------------------------------------------- lines

  private AdjustmentLine line(int index)
  {
    Vector v = lines.getValue();
    if (index < 0 || index >= v.size())
      throw new QbException(302, "Adjustment index " + index + " out of bounds.");
    return (AdjustmentLine)v.get(index);
  }

  public int getItemCount() { return lines.getCount(); }

  public void addItem()
  {
    lines.getValue().add(AdjustmentLines.newLine());
  }

  public String getItemLineId(int i) { return line(i).getLineId(); }
  public String getItemName(int i) { return line(i).getItemFullName(); }
  public String getItemId(int i) { return line(i).getItemListId(); }
  public void setItemName(int i, String v) throws EncodingException { line(i).setItemFullName(text(v)); }
  public void setItemId(int i, String v) throws EncodingException { line(i).setItemListId(text(v)); }
  public String getItemNewQuantity(int i) { return line(i).getNewQuantity(); }
  public void setItemNewQuantity(int i, String v) throws EncodingException { line(i).setNewQuantity(text(v)); }
  public String getItemNewValue(int i) { return line(i).getNewValue(); }
  public void setItemNewValue(int i, String v) throws EncodingException { line(i).setNewValue(text(v)); }
  public String getItemQuantityDiff(int i) { return line(i).getQuantityDifference(); }
  public void setItemQuantityDiff(int i, String v) throws EncodingException { line(i).setQuantityDifference(text(v)); }
  public String getItemValueDiff(int i) { return line(i).getValueDifference(); }

  /** The adjustment lines (InventoryAdjustmentLineAdd, read from InventoryAdjustmentLineRet). */
  static class AdjustmentLines extends BaseField
  {
    AdjustmentLines(Object owner)
    {
      super(owner, "InventoryAdjustmentLine", "", "InventoryAdjustmentLineRet", "", 1, 2, 2);
    }

    static AdjustmentLine newLine()
    {
      AdjustmentLine line = new AdjustmentLine();
      line.setTag("InventoryAdjustmentLine");
      line.setRetTag("InventoryAdjustmentLineRet");
      return line;
    }

    @Override
    public void addValue(String xml) throws EncodingException
    {
      AdjustmentLine line = newLine();
      line.fromXml(xml);
      values.add(line);
    }
  }
}
