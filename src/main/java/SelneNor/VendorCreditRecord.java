package SelneNor;

import java.util.Vector;

/**
 * A vendor credit (QBXML VendorCredit) behind the vendor credit component (QbConnection), with
 * the property and method names that component uses. Its expense lines are ExpenseLineRet, its
 * item lines ItemLine, its linked transactions LinkedTxn.
 */
public class VendorCreditRecord extends BaseRecord
{
  StringField2 txnId;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  IntProperty txnNumber;
  FieldValue vendor;
  FieldValue apAccount;
  StringProperty txnDate;
  AmountProperty creditAmount;
  StringField2 refNumber;
  StringField2 memo;
  BooleanField isTaxIncluded;
  FieldValue salesTaxCode;
  FieldValue currency;
  StringField2 externalGuid;
  BooleanField clearExpenseLines;
  BooleanField clearItemLines;
  LineListProperty itemLines;
  LinkedTxnList linkedTxns;
  BaseField customFields;
  /** Whether reads of the credit include its linked transactions. */
  private boolean includeLinkedTxns = false;

  public VendorCreditRecord(Object owner, Object root)
  {
    super(root);
    if (owner instanceof QbEntry)
      entry = (QbEntry)owner;
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "VendorCredit";
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    vendor = new FieldValue(this, "", "Vendor", "VendorRef", 0, 1, 2);
    apAccount = new FieldValue(this, "", "APAccount", "APAccountRef", 1, 1, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    creditAmount = new AmountProperty(this, "", "CreditAmount", "CreditAmount", 2, 2, 0);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 2, 2, 0);
    exchangeRate = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 20);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    isTaxIncluded = new BooleanField(this, false, "IsTaxIncluded", "IsTaxIncluded", 1, 1, 2);
    salesTaxCode = new FieldValue(this, "", "SalesTaxCode", "SalesTaxCodeRef", 1, 1, 2);
    externalGuid = new StringField2(this, "", "ExternalGUID", "ExternalGUID", 1, 2, 2);
    clearExpenseLines = new BooleanField(this, false, "ClearExpenseLines", "ClearExpenseLines", 2, 1, 2);
    expenseLines = new ValueList(this, "ExpenseLine", "", "ExpenseLineRet", "", 1, 1, 2);
    clearItemLines = new BooleanField(this, false, "ClearItemLines", "ClearItemLines", 2, 1, 2);
    itemLines = new LineListProperty(this, "ItemLine", "ItemGroupLine", "ItemLineRet", "ItemGroupLineRet", 1, 1, 2);
    linkedTxns = new LinkedTxnList(this, "LinkedTxn", "", "LinkedTxn", "", 2, 2, 0);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    isTaxIncluded.setMinVersion("6.0");
    salesTaxCode.setMinVersion("6.0");
    currency.setMinVersion("8.0");
    exchangeRate.setMinVersion("8.0");
    externalGuid.setMinVersion("8.0");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, vendor, apAccount, txnDate, creditAmount,
        currency, refNumber, memo, isTaxIncluded, salesTaxCode, exchangeRate, externalGuid, clearExpenseLines, expenseLines,
        clearItemLines, itemLines, linkedTxns, customFields };
    columnCount = columns.length;
  }

  @Override
  public Vector getItemLines()
  {
    return itemLines.getValue();
  }

  /** The linked transactions. */
  public Vector getLinkedTxns() { return linkedTxns.getValue(); }

  private static String text(String v) { return v == null ? "" : v; }

  @Override
  public String buildQueryRequest(String id)
  {
    return "<VendorCreditQueryRq><TxnID>" + XmlEscaper.escape(id) + "</TxnID><IncludeLineItems>true</IncludeLineItems>"
        + (includeLinkedTxns ? "<IncludeLinkedTxns>true</IncludeLinkedTxns>" : "") + getRequestHeader() + "</VendorCreditQueryRq>";
  }

  @Override
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("SalesTaxCodeName") || request.matches("SalesTaxCodeId"))
    {
      boolean id = request.matches("SalesTaxCodeId");
      if (request.isGet())
        return id ? salesTaxCode.getListId() : salesTaxCode.getFullName();
      if (id)
        salesTaxCode.setListId(request.getValue());
      else
        salesTaxCode.setFullName(request.getValue());
      return "";
    }
    if (request.matches("ClearItemLinesFlag") || request.matches("ClearExpenseLinesFlag"))
    {
      BooleanField flag = request.matches("ClearItemLinesFlag") ? clearItemLines : clearExpenseLines;
      if (request.isGet())
        return flag.getValue() ? "True" : "False";
      boolean clear = request.getBooleanValue();
      flag.setValue(clear);
      if (clear)
        (flag == clearItemLines ? getItemLines() : getExpenseLines()).clear();
      return "";
    }
    if (request.matches("ExpenseLineAggregate") || request.matches("ItemLineAggregate"))
    {
      Vector lines = request.matches("ItemLineAggregate") ? getItemLines() : getExpenseLines();
      int index = request.getIndex();
      if (index < 0 || index >= lines.size())
        throw new QbException(302, "Line index " + index + " out of bounds.");
      Transaction line = (Transaction)lines.get(index);
      if (request.isGet())
        return line.getName();
      line.setName(request.getValue());
      return "";
    }
    return super.getCustomProperty(request);
  }

  // Properties, as the vendor credit component names them.

  /** IsTaxIncluded; false leaves it unset. */
  public void setIsTaxIncluded(boolean value) throws EncodingException { if (value || isTaxIncluded.isSet()) isTaxIncluded.setValue(value); }
  /** CreditAmount. */
  public String getCreditAmount() { return creditAmount.getValue(); }
  /** A/P account: ListID and name. */
  public void setAPAccountId(String v) throws EncodingException { apAccount.setListId(text(v)); }
  public String getAPAccountId() { return apAccount.getListId(); }
  public void setAPAccountName(String v) throws EncodingException { apAccount.setFullName(text(v)); }
  public String getAPAccountName() { return apAccount.getFullName(); }
  /** Whether reads include the linked transactions. */
  public boolean isIncludeLinkedTxns() { return includeLinkedTxns; }
  public void setIncludeLinkedTxns(boolean value) { includeLinkedTxns = value; }
  /** Memo. */
  public String getMemo() { return memo.getValue(); }
  public void setMemo(String v) throws EncodingException { memo.setValueModified(text(v)); }
  /** TxnID. */
  public String getTxnId() { return txnId.getValue(); }
  /** RefNumber. */
  public String getRefNumber() { return refNumber.getValue(); }
  public void setRefNumber(String v) throws EncodingException { refNumber.setValueModified(text(v)); }
  /** TxnDate. */
  public String getTxnDate() { return txnDate.getValue(); }
  public void setTxnDate(String v) throws EncodingException { txnDate.setValueModified(text(v)); }
  /** Vendor: ListID and name. */
  public String getVendorId() { return vendor.getListId(); }
  public void setVendorId(String v) throws EncodingException { vendor.setListId(text(v)); }
  public String getVendorName() { return vendor.getFullName(); }
  public void setVendorName(String v) throws EncodingException { vendor.setFullName(text(v)); }

  // Methods, as the vendor credit component names them.

  /** Forgets the last request and reply. */
  public void clearRequestAndResponse() throws EncodingException
  {
    requestXml = "";
    responseXml = "";
  }
}
