package SelneNor;

import java.util.Vector;

/**
 * Base of the sales transactions (credit memos, invoices, estimates, sales orders and receipts):
 * customer, class, template, dates, addresses, sales rep, shipping, sales tax, memo, print and
 * e-mail flags, currency, linked transactions and custom fields.
 */
public abstract class TransactionEntity extends QbEntity
{
  protected FormatFunction3 formatFunction;

  StringField2 txnId;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  IntProperty txnNumber;
  FieldValue customer;
  FieldValue classRef;
  FieldValue template;
  StringProperty txnDate;
  StringField2 refNumber;
  SessionEngine billAddress;
  SessionEngine shipAddress;
  SessionEngine billAddressBlock;
  SessionEngine shipAddressBlock;
  BooleanField isPending;
  StringProperty dueDate;
  FieldValue salesRep;
  StringField2 fob;
  StringProperty shipDate;
  FieldValue shipMethod;
  AmountProperty subtotal;
  FieldValue itemSalesTax;
  RateProperty salesTaxPercentage;
  AmountProperty salesTaxTotal;
  StringField2 memo;
  FieldValue customerMsg;
  BooleanField isToBePrinted;
  BooleanField isToBeEmailed;
  BooleanField isTaxIncluded;
  FieldValue customerSalesTaxCode;
  StringField2 other;
  StringField2 externalGuid;
  LinkedTxnList linkedTxns;
  FieldValue currency;
  AmountProperty homeCurrencyAmount;
  BaseField customFields;

  public TransactionEntity(Object root)
  {
    super(root);
  }

  @Override
  protected void initFields()
  {
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    customer = new FieldValue(this, "", "Customer", "CustomerRef", 0, 1, 2);
    classRef = new FieldValue(this, "", "Class", "ClassRef", 1, 1, 2);
    template = new FieldValue(this, "", "Template", "TemplateRef", 1, 1, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 11);
    billAddress = new SessionEngine(this, "", "BillingAddress", "BillAddress", 1, 1, 2);
    shipAddress = new SessionEngine(this, "", "ShippingAddress", "ShipAddress", 1, 1, 2);
    billAddressBlock = new SessionEngine(this, "", "BillingAddressBlock", "BillAddressBlock", 2, 2, 0);
    shipAddressBlock = new SessionEngine(this, "", "ShippingAddressBlock", "ShipAddressBlock", 2, 2, 0);
    isPending = new BooleanField(this, false, "IsPending", "IsPending", 1, 1, 2);
    dueDate = new StringProperty(this, "", "DueDate", "DueDate", 1, 1, 2);
    salesRep = new FieldValue(this, "", "SalesRep", "SalesRepRef", 1, 1, 2);
    fob = new StringField2(this, "", "FOB", "FOB", 1, 1, 2, 13);
    shipDate = new StringProperty(this, "", "ShipDate", "ShipDate", 1, 1, 2);
    shipMethod = new FieldValue(this, "", "ShipMethod", "ShipMethodRef", 1, 1, 2);
    subtotal = new AmountProperty(this, "", "Subtotal", "Subtotal", 2, 2, 0);
    itemSalesTax = new FieldValue(this, "", "ItemSalesTax", "ItemSalesTaxRef", 1, 1, 2);
    salesTaxPercentage = new RateProperty(this, "", "SalesTaxPercentage", "SalesTaxPercentage", 2, 2, 0);
    salesTaxTotal = new AmountProperty(this, "", "SalesTaxTotal", "SalesTaxTotal", 2, 2, 0);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    customerMsg = new FieldValue(this, "", "CustomerMessage", "CustomerMsgRef", 1, 1, 2);
    isToBePrinted = new BooleanField(this, false, "IsToBePrinted", "IsToBePrinted", 1, 1, 2);
    isToBeEmailed = new BooleanField(this, false, "IsToBeEmailed", "IsToBeEmailed", 1, 1, 2);
    isTaxIncluded = new BooleanField(this, false, "IsTaxIncluded", "IsTaxIncluded", 1, 1, 2);
    customerSalesTaxCode = new FieldValue(this, "", "CustomerSalesTax", "CustomerSalesTaxCodeRef", 1, 1, 2);
    other = new StringField2(this, "", "Other", "Other", 1, 1, 2, 29);
    externalGuid = new StringField2(this, "", "ExternalGUID", "ExternalGUID", 1, 2, 2);
    linkedTxns = new LinkedTxnList(this, "LinkedTxn", "", "LinkedTxn", "", 2, 2, 0);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 2, 2, 0);
    exchangeRate = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    homeCurrencyAmount = new AmountProperty(this, "", "TotalAmountInHomeCurrency", "TotalAmountInHomeCurrency", 2, 2, 0);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);

    isToBeEmailed.setMinVersion("6.0");
    isTaxIncluded.setMinVersion("6.0");
    other.setMinVersion("6.0");
    externalGuid.setMinVersion("8.0");
    currency.setMinVersion("8.0");
    exchangeRate.setMinVersion("8.0");
    homeCurrencyAmount.setMinVersion("8.0");
  }

  /** The item lines of the transaction. */
  public abstract Vector getLines();

  /** Read by TxnID with the lines, which a modification of them starts from. */
  @Override
  boolean readsLines()
  {
    return true;
  }

  public String getTxnId() { return txnId.getValue(); }
  public String getEditSequence() { return editSequence.getValue(); }
  public String getCustomerId() { return customer.getListId(); }
  public String getCustomerName() { return customer.getFullName(); }
  public String getRefNumber() { return refNumber.getValue(); }
  public String getTxnDate() { return txnDate.getValue(); }
  public String getMemo() { return memo.getValue(); }
  public String getBillAddress() { return billAddress.getAutoApplyXml(); }
  public String getShipAddress() { return shipAddress.getAutoApplyXml(); }

  public void setCustomerId(String value) throws EncodingException { customer.setListId(value); }
  public void setCustomerName(String value) throws EncodingException { customer.setFullName(value); }
  public void setRefNumber(String value) throws EncodingException { refNumber.setValueModified(value); }
  public void setTxnDate(String value) throws EncodingException { txnDate.setValueModified(value); }
  public void setMemo(String value) throws EncodingException { memo.setValueModified(value); }
  public void setBillAddress(String xml) throws EncodingException { billAddress.parse(xml); }
  public void setShipAddress(String xml) throws EncodingException { shipAddress.parse(xml); }
}
