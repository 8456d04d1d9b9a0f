package SelneNor;

import java.util.Vector;

/**
 * An estimate (QBXML Estimate) behind the estimate component (QuickBooksConnection), with the
 * property and method names that component uses. Its lines are MarkupRateItem lines, its linked
 * transactions LinkedTxn.
 */
public class ConnectionCore extends TransactionEntity
{
  BooleanField isActive;
  StringField2 poNumber;
  FieldValue terms;
  AmountProperty totalAmount;
  ItemCollector lines;

  public ConnectionCore(Object owner, Object root)
  {
    super(root);
    if (owner instanceof FormatFunction3)
      formatFunction = (FormatFunction3)owner;
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "Estimate";
  }

  /** Reads by TxnID with the estimate lines (the update changes them by their TxnLineID). */
  @Override
  boolean readsLines() { return true; }

  @Override
  protected void initFields()
  {
    super.initFields();
    isActive = new BooleanField(this, false, "IsActive", "IsActive", 1, 1, 2);
    poNumber = new StringField2(this, "", "PONumber", "PONumber", 1, 1, 2, 25);
    terms = new FieldValue(this, "", "Terms", "TermsRef", 1, 1, 2);
    totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 2, 2, 0);
    lines = new ItemCollector(this, "EstimateLine", "EstimateLineGroup", "EstimateLineRet", "EstimateLineGroupRet", 1, 1, 2);
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, customer, classRef, template, txnDate,
        refNumber, billAddress, shipAddress, isActive, poNumber, terms, dueDate, salesRep, fob, subtotal, itemSalesTax,
        salesTaxPercentage, salesTaxTotal, totalAmount, memo, customerMsg, isToBeEmailed, isTaxIncluded, customerSalesTaxCode,
        other, exchangeRate, externalGuid, lines, linkedTxns, currency, homeCurrencyAmount, billAddressBlock, shipAddressBlock,
        customFields };
    columnCount = columns.length;
  }

  /** The estimate lines (MarkupRateItem). */
  @Override
  public Vector getLines()
  {
    return lines.getValue();
  }

  public Vector getItems() { return getLines(); }

  /** The linked transactions (LinkedTxn). */
  public Vector getLinkedTxns() { return linkedTxns.getValue(); }

  private static String text(String v) { return v == null ? "" : v; }

  // Properties, as the estimate component names them.

  /** IsActive; initActive gives it its first value (false leaves it unset). */
  public void initActive(boolean value) throws EncodingException { if (value || isActive.isSet()) isActive.setValue(value); }
  public boolean isActive() { return isActive.getValue(); }
  public void setActive(boolean value) throws EncodingException { isActive.setValue(value); }
  /** TotalAmount. */
  public String getTotalAmount() { return totalAmount.getValue(); }
  /** Customer message: ListID and name. */
  public String getCustomerMessageId() { return customerMsg.getListId(); }
  public void setCustomerMessageId(String v) throws EncodingException { customerMsg.setListId(text(v)); }
  public String getCustomerMessageName() { return customerMsg.getFullName(); }
  public void setCustomerMessageName(String v) throws EncodingException { customerMsg.setFullName(text(v)); }
  /** DueDate. */
  public String getDueDate() { return dueDate.getValue(); }
  public void setDueDate(String v) throws EncodingException { dueDate.setValueModified(text(v)); }
  /** PONumber. */
  public String getPONumber() { return poNumber.getValue(); }
  public void setPONumber(String v) throws EncodingException { poNumber.setValueModified(text(v)); }
  /** Sales rep: ListID and name. */
  public String getSalesRepId() { return salesRep.getListId(); }
  public void setSalesRepId(String v) throws EncodingException { salesRep.setListId(text(v)); }
  public String getSalesRepName() { return salesRep.getFullName(); }
  public void setSalesRepName(String v) throws EncodingException { salesRep.setFullName(text(v)); }
  /** SalesTaxTotal and Subtotal. */
  public String getSalesTaxTotal() { return salesTaxTotal.getValue(); }
  public String getSubtotal() { return subtotal.getValue(); }
  /** Item sales tax: ListID and name. */
  public String getItemSalesTaxId() { return itemSalesTax.getListId(); }
  public void setItemSalesTaxId(String v) throws EncodingException { itemSalesTax.setListId(text(v)); }
  public String getItemSalesTaxName() { return itemSalesTax.getFullName(); }
  public void setItemSalesTaxName(String v) throws EncodingException { itemSalesTax.setFullName(text(v)); }
  /** Terms: ListID and name. */
  public String getTermsId() { return terms.getListId(); }
  public void setTermsId(String v) throws EncodingException { terms.setListId(text(v)); }
  public String getTermsName() { return terms.getFullName(); }
  public void setTermsName(String v) throws EncodingException { terms.setFullName(text(v)); }

  @Override
  protected String handleProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("ShippingAddress"))
    {
      if (request.isGet())
        return shipAddress.getAutoApplyXml();
      shipAddress.parse(request.getValue());
      return "";
    }
    if (request.matches("ClassId") || request.matches("ClassName"))
      return refProperty(classRef, request, request.matches("ClassId"));
    if (request.matches("TemplateId") || request.matches("TemplateName"))
      return refProperty(template, request, request.matches("TemplateId"));
    if (request.matches("CustomerSalesTaxId") || request.matches("CustomerSalesTaxName"))
      return refProperty(customerSalesTaxCode, request, request.matches("CustomerSalesTaxId"));
    if (request.matches("CurrencyId") || request.matches("CurrencyName"))
      return refProperty(currency, request, request.matches("CurrencyId"));
    if (request.getName().startsWith("LineItems"))
      return lineProperty(request);
    return super.handleProperty(request);
  }

  private String refProperty(FieldValue ref, PropertyRequest request, boolean id) throws EncodingException
  {
    if (request.isGet())
      return id ? ref.getListId() : ref.getFullName();
    if (id)
      ref.setListId(request.getValue());
    else
      ref.setFullName(request.getValue());
    return "";
  }

  /** LineItems[i].InventorySiteId / Name and LineItems.OverrideUOMSetId / Name[i]. */
  private String lineProperty(PropertyRequest request) throws EncodingException
  {
    String name = request.getName();
    int index = request.getIndex();
    int open = name.indexOf('[');
    if (open > 0)
    {
      int close = name.indexOf(']', open);
      index = Integer.parseInt(name.substring(open + 1, close).trim());
      name = name.substring(0, open) + name.substring(close + 1);
    }
    if (index < 0 || index >= getLines().size())
      throw new QbException(302, "Line index " + index + " out of bounds.");
    MarkupRateItem line = (MarkupRateItem)getLines().get(index);
    String field = name.substring(name.lastIndexOf('.') + 1);
    boolean get = request.isGet();
    String v = request.getValue();
    if (field.equalsIgnoreCase("InventorySiteId"))
      return get ? line.getInventorySiteId() : set(() -> line.setInventorySiteId(v));
    if (field.equalsIgnoreCase("InventorySiteName"))
      return get ? line.getInventorySiteName() : set(() -> line.setInventorySiteName(v));
    if (field.equalsIgnoreCase("OverrideUOMSetId"))
      return get ? line.getOverrideUomSetId() : set(() -> line.setOverrideUomSetId(v));
    if (field.equalsIgnoreCase("OverrideUOMSetName"))
      return get ? line.getOverrideUomSetName() : set(() -> line.setOverrideUomSetName(v));
    return null;
  }

  private interface Setter
  {
    void run() throws EncodingException;
  }

  private static String set(Setter setter) throws EncodingException
  {
    setter.run();
    return "";
  }
}
