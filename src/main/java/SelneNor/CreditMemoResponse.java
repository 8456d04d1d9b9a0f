package SelneNor;

import java.util.Vector;

/**
 * The credit memo component of the credit memo operations (AbstractAction): a CreditMemo read and
 * written through the properties of the credit memo, its lines (CreditMemoLineTable) and its
 * linked transactions.
 */
public class CreditMemoResponse
{
  private final CreditMemo memo = new CreditMemo(null, null);
  /** Whether the credit memo is read with its linked transactions. */
  private boolean includeLinkedTxns = false;
  /** Set when a line was removed since the credit memo was read. */
  private boolean linesRemoved = false;

  private static String text(String v)
  {
    return v == null ? "" : v;
  }

  // ---------------------------------------------------------------- settings, requests

  /** A configuration setting or property by name ("Name=Value" sets, "Name" reads); LineItems[i].Name stands for LineItems.Name[i]. */
  public String config(String setting) throws EncodingException
  {
    String s = setting == null ? "" : setting;
    if (s.startsWith("LineItems["))
    {
      int close = s.indexOf(']');
      int eq = s.indexOf('=');
      String index = s.substring("LineItems[".length(), close);
      String name = eq > close ? s.substring(close + 1, eq) : s.substring(close + 1);
      s = "LineItems" + name + "[" + index + "]" + (eq > close ? s.substring(eq) : "");
    }
    return memo.config(s);
  }

  public String getQbxmlVersion() { return memo.getQbxmlVersion(); }
  public void setQbxmlVersion(String version) throws EncodingException { memo.setQbxmlVersion(version); }
  public String getConnectionString() { return memo.getConnectionString(); }
  public void setConnectionString(String value) { memo.setConnectionString(value); }

  /** Adds the credit memo and reads back what QuickBooks stored. */
  public void add() throws EncodingException { memo.add(); }
  /**
   * Sends the changes of the credit memo. When a line was changed, added or removed every line
   * kept is sent, since QuickBooks deletes the lines a modification leaves out.
   */
  public void update() throws EncodingException
  {
    boolean changed = linesRemoved;
    for (Object o : lines())
      changed |= ((Transaction)o).isModified() || ((Transaction)o).getLineId().length() == 0;
    if (changed)
      for (Object o : lines())
        ((Transaction)o).beginEdit();
    memo.update();
    linesRemoved = false;
  }
  /** Deletes the credit memo. */
  public void delete() throws EncodingException { memo.delete(); }
  /** Reads the credit memo with the given TxnID. */
  public void get(String id) throws EncodingException
  {
    memo.get(id);
    linesRemoved = false;
  }
  /** Reads the credit memo from a reply or a CreditMemoRet aggregate (e.g. a search result). */
  public void setResponseAggregate(String xml) throws EncodingException
  {
    memo.setResponseAggregate(xml);
    linesRemoved = false;
  }
  /** The request the credit memo would send now (the whole document with FullRequest=True). */
  public String getRequestAggregate() throws EncodingException { return memo.getRequestAggregate(); }
  /** The aggregate last read (or, before any, the last reply). */
  public String getResponseAggregate() { return memo.lastRet != null ? memo.lastRet.getXml() : memo.getResponseXml(); }
  /** Sets a custom field of the credit memo in QuickBooks. */
  public void setCustomField(String name, String value) throws EncodingException { memo.setCustomField(name, value); }

  // ---------------------------------------------------------------- header

  public String getTxnId() { return memo.txnId.getValue(); }
  public String getRefNumber() { return memo.refNumber.getValue(); }
  public void setRefNumber(String v) throws EncodingException { memo.refNumber.setValueModified(text(v)); }
  public String getTxnDate() { return memo.txnDate.getValue(); }
  public void setTxnDate(String v) throws EncodingException { memo.txnDate.setValueModified(text(v)); }

  /** The customer: name and ListID. */
  public String getCustomerName() { return memo.customer.getFullName(); }
  public void setCustomerName(String v) throws EncodingException { memo.customer.setFullName(text(v)); }
  public String getCustomerId() { return memo.customer.getListId(); }
  public void setCustomerId(String v) throws EncodingException { memo.customer.setListId(text(v)); }

  /** The bill and ship addresses (their aggregates). */
  public String getBillAddress() { return memo.billAddress.getAutoApplyXml(); }
  public void setBillAddress(String xml) throws EncodingException { memo.billAddress.parse(text(xml)); }
  public String getShipAddress() { return memo.shipAddress.getAutoApplyXml(); }
  public void setShipAddress(String xml) throws EncodingException { memo.shipAddress.parse(text(xml)); }

  /** The accounts receivable account: name and ListID. */
  public String getArAccountName() { return memo.arAccount.getFullName(); }
  public void setArAccountName(String v) throws EncodingException { memo.arAccount.setFullName(text(v)); }
  public String getArAccountId() { return memo.arAccount.getListId(); }
  public void setArAccountId(String v) throws EncodingException { memo.arAccount.setListId(text(v)); }

  /** IsToBePrinted and IsPending. */
  public void setToBePrinted(boolean v) throws EncodingException { memo.isToBePrinted.setValue(v); }
  public boolean isToBePrinted() { return memo.isToBePrinted.getValue(); }
  public void setPending(boolean v) throws EncodingException { memo.isPending.setValue(v); }
  public boolean isPending() { return memo.isPending.getValue(); }

  /** Whether the credit memo's linked transactions are wanted. */
  public void setIncludeLinkedTxns(boolean v) { includeLinkedTxns = v; }
  public boolean isIncludeLinkedTxns() { return includeLinkedTxns; }

  /** The sales tax item: name and ListID. */
  public void setItemSalesTaxName(String v) throws EncodingException { memo.itemSalesTax.setFullName(text(v)); }
  public String getItemSalesTaxName() { return memo.itemSalesTax.getFullName(); }
  public void setItemSalesTaxId(String v) throws EncodingException { memo.itemSalesTax.setListId(text(v)); }
  public String getItemSalesTaxId() { return memo.itemSalesTax.getListId(); }

  /** The ship date and due date. */
  public void setShipDate(String v) throws EncodingException { memo.shipDate.setValueModified(text(v)); }
  public String getShipDate() { return memo.shipDate.getValue(); }
  public void setDueDate(String v) throws EncodingException { memo.dueDate.setValueModified(text(v)); }
  public String getDueDate() { return memo.dueDate.getValue(); }

  /** The ship method: name and ListID. */
  public void setShipMethodName(String v) throws EncodingException { memo.shipMethod.setFullName(text(v)); }
  public String getShipMethodName() { return memo.shipMethod.getFullName(); }
  public void setShipMethodId(String v) throws EncodingException { memo.shipMethod.setListId(text(v)); }
  public String getShipMethodId() { return memo.shipMethod.getListId(); }

  /** The terms: name and ListID. */
  public void setTermsName(String v) throws EncodingException { memo.terms.setFullName(text(v)); }
  public String getTermsName() { return memo.terms.getFullName(); }
  public void setTermsId(String v) throws EncodingException { memo.terms.setListId(text(v)); }
  public String getTermsId() { return memo.terms.getListId(); }

  /** The memo and the PO number. */
  public String getMemo() { return memo.memo.getValue(); }
  public void setMemo(String v) throws EncodingException { memo.memo.setValueModified(text(v)); }
  public String getPoNumber() { return memo.poNumber.getValue(); }
  public void setPoNumber(String v) throws EncodingException { memo.poNumber.setValueModified(text(v)); }

  /** The customer message: name and ListID. */
  public String getCustomerMessageName() { return memo.customerMsg.getFullName(); }
  public void setCustomerMessageName(String v) throws EncodingException { memo.customerMsg.setFullName(text(v)); }
  public String getCustomerMessageId() { return memo.customerMsg.getListId(); }
  public void setCustomerMessageId(String v) throws EncodingException { memo.customerMsg.setListId(text(v)); }

  /** The sales rep: name and ListID. */
  public void setSalesRepName(String v) throws EncodingException { memo.salesRep.setFullName(text(v)); }
  public void setSalesRepId(String v) throws EncodingException { memo.salesRep.setListId(text(v)); }
  public String getSalesRepName() { return memo.salesRep.getFullName(); }
  public String getSalesRepId() { return memo.salesRep.getListId(); }

  /** The amounts QuickBooks returns: subtotal, sales tax and total. */
  public String getSubtotal() { return memo.subtotal.getValue(); }
  public String getSalesTaxTotal() { return memo.salesTaxTotal.getValue(); }
  public String getTotalAmount() { return memo.totalAmount.getValue(); }

  // ---------------------------------------------------------------- lines

  private Vector lines()
  {
    return memo.getCreditMemoLines();
  }

  private CreditMemoLineTable line(int index) throws EncodingException
  {
    if (index < 0 || index >= lines().size())
      throw new QbException(302, "Line index " + index + " out of bounds.");
    return (CreditMemoLineTable)lines().get(index);
  }

  public int getLineCount() { return lines().size(); }
  public void addLine() { lines().add(new CreditMemoLineTable()); }
  public void clearLines()
  {
    linesRemoved |= !lines().isEmpty();
    lines().clear();
  }

  public void removeLineAt(int index) throws EncodingException
  {
    line(index);
    lines().remove(index);
    linesRemoved = true;
  }

  /** The line id. */
  public String getItemLineId(int i) throws EncodingException { return line(i).getLineId(); }
  public void setItemLineId(int i, String v) throws EncodingException { line(i).setLineId(v); }

  /** The item: name and ListID. */
  public void setItemName(int i, String v) throws EncodingException { line(i).setItemName(v); }
  public void setItemId(int i, String v) throws EncodingException { line(i).setItemId(v); }
  public String getItemName(int i) throws EncodingException { return line(i).getItemName(); }
  public String getItemId(int i) throws EncodingException { return line(i).getItemId(); }

  /** The item group: set by name or by ListID (a ListID is told by its form, e.g. 80000001-1234567890); read by name and ListID. */
  public void setItemGroup(int i, String v) throws EncodingException
  {
    String value = text(v).trim();
    if (value.matches("[0-9A-Fa-f]+-[0-9]+"))
      line(i).setGroupId(value);
    else
      line(i).setGroupName(value);
  }

  public String getItemGroup(int i) throws EncodingException { return line(i).getGroupName(); }
  public String getItemGroupId(int i) throws EncodingException { return line(i).getGroupId(); }

  public void setItemDescription(int i, String v) throws EncodingException { line(i).setDescription(v); }
  public String getItemDescription(int i) throws EncodingException { return line(i).getDescription(); }
  public void setLineQuantity(int i, String v) throws EncodingException { line(i).setQuantity(v); }
  public String getLineQuantity(int i) throws EncodingException { return line(i).getQuantity(); }
  public void setLineUnit(int i, String v) throws EncodingException { line(i).setUnitOfMeasure(v); }
  public String getLineUnit(int i) throws EncodingException { return line(i).getUnitOfMeasure(); }

  /** The class: name and ListID. */
  public void setItemClass(int i, String v) throws EncodingException { line(i).setClassName(v); }
  public void setItemClassId(int i, String v) throws EncodingException { line(i).setClassId(v); }
  public String getItemClass(int i) throws EncodingException { return line(i).getClassName(); }
  public String getItemClassId(int i) throws EncodingException { return line(i).getClassId(); }

  public void setItemServiceDate(int i, String v) throws EncodingException { line(i).setServiceDate(v); }
  public String getItemServiceDate(int i) throws EncodingException { return line(i).getServiceDate(); }

  /** The override item account: name and ListID. */
  public void setItemOverrideAccount(int i, String v) throws EncodingException { line(i).setOverrideAccountName(v); }
  public void setItemOverrideAccountId(int i, String v) throws EncodingException { line(i).setOverrideAccountId(v); }
  public String getItemOverrideAccount(int i) throws EncodingException { return line(i).getOverrideAccountName(); }
  public String getItemOverrideAccountId(int i) throws EncodingException { return line(i).getOverrideAccountId(); }

  public void setItemAmount(int i, String v) throws EncodingException { line(i).setAmount(v); }
  public String getItemAmount(int i) throws EncodingException { return line(i).getAmount(); }

  /** The sales tax code: name and ListID. */
  public void setItemTaxCode(int i, String v) throws EncodingException { line(i).setTaxCodeName(v); }
  public void setItemTaxCodeId(int i, String v) throws EncodingException { line(i).setTaxCodeId(v); }
  public String getItemTaxCode(int i) throws EncodingException { return line(i).getTaxCodeName(); }
  public String getItemTaxCodeId(int i) throws EncodingException { return line(i).getTaxCodeId(); }

  /** Other1 and Other2. */
  public void setItemOther1(int i, String v) throws EncodingException { line(i).setOther1(v); }
  public String getItemOther1(int i) throws EncodingException { return line(i).getOther1(); }
  public void setItemOther2(int i, String v) throws EncodingException { line(i).setOther2(v); }
  public String getItemOther2(int i) throws EncodingException { return line(i).getOther2(); }

  /** The rate, the rate percent and the price level. */
  public void setItemRate(int i, String v) throws EncodingException { line(i).setRate(v); }
  public String getItemRate(int i) throws EncodingException { return line(i).getRate(); }
  public void setItemRatePercent(int i, String v) throws EncodingException { line(i).setRatePercent(v); }
  public String getItemRatePercent(int i) throws EncodingException { return line(i).getRatePercent(); }
  public void setItemPriceLevel(int i, String v) throws EncodingException { line(i).setPriceLevelName(v); }
  public void setItemPriceLevelId(int i, String v) throws EncodingException { line(i).setPriceLevelRef(v); }

  /**
   * A line as XML: the request aggregate given for it, else the aggregate it was read from while
   * unchanged (a group with its lines), else its CreditMemoLineAdd aggregate.
   */
  public String getLineXml(int i) throws EncodingException
  {
    CreditMemoLineTable l = line(i);
    if (l.rawRequest.length() > 0)
      return l.rawRequest;
    if (l.getXml().length() > 0 && !l.isModified())
      return l.getXml();
    return l.toXmlBody();
  }

  public void setLineXml(int i, String xml) throws EncodingException { line(i).setName(xml); }

  // ---------------------------------------------------------------- linked transactions

  private LinkedTxn linked(int index) throws EncodingException
  {
    Vector l = memo.getLinkedTxns();
    if (index < 0 || index >= l.size())
      throw new QbException(302, "Linked transaction index " + index + " out of bounds.");
    return (LinkedTxn)l.get(index);
  }

  public int getLinkedTxnCount() { return memo.getLinkedTxns().size(); }
  public String getLinkedTxnId(int i) throws EncodingException { return linked(i).getTxnId(); }
  public String getLinkedTxnDate(int i) throws EncodingException { return linked(i).getTxnDate(); }
  /** The link type, reference number, type and amount of a linked transaction. */
  public String getLinkedTxnLinkType(int i) throws EncodingException { return linked(i).getLinkType(); }
  public String getLinkedTxnRefNumber(int i) throws EncodingException { return linked(i).getRefNumber(); }
  public String getLinkedTxnType(int i) throws EncodingException { return linked(i).getTxnType(); }
  public String getLinkedTxnAmount(int i) throws EncodingException { return linked(i).getAmount(); }
}
