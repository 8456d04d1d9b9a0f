package SelneNor;

import java.util.Vector;

/**
 * A purchase transaction with item and expense lines (a bill, check, credit card charge or
 * credit, item receipt), as the purchase operations use it: its header fields, its lines by
 * index, its linked transactions, and the Add, Mod, Query and Del exchanges of QbEntity. The
 * subclasses name the QBXML object and lay out its fields in QBXML order.
 *
 * In a modification every line is sent once one of them changed or was removed, as QuickBooks
 * drops the lines a modification leaves out.
 */
public abstract class PurchaseTransaction extends TxnRecord
{
  /** The vendor or payee (VendorRef / PayeeEntityRef). */
  FieldValue entity;
  /** The account (APAccountRef / AccountRef). */
  FieldValue account;
  StringProperty txnDate;
  StringProperty dueDate;
  FieldValue terms;
  SessionEngine address;
  BooleanField toBePrinted;
  StringField2 linkToTxnId;
  /** The amount QuickBooks computed (Amount, AmountDue or TotalAmount). */
  AmountProperty amount;
  BooleanField isPaid;
  LinkedTxnList linkedTxns;
  BaseField customFields;
  /** Whether reads by id include the linked transactions. */
  private boolean includeLinkedTxns = false;
  private boolean itemLinesRemoved = false;
  private boolean expenseLinesRemoved = false;

  protected PurchaseTransaction()
  {
    super(null);
    initFields();
  }

  /** The element of the vendor or payee ("VendorRef" or "PayeeEntityRef") and its usage in Add. */
  abstract String getEntityTag();

  abstract int getEntityAddUsage();

  /** The element of the account ("APAccountRef" or "AccountRef") and its usage in Add. */
  abstract String getAccountTag();

  abstract int getAccountAddUsage();

  /** The element of the amount QuickBooks computes. */
  abstract String getAmountTag();

  /** The fields written, in the order of the object's QBXML Add and Mod aggregates. */
  abstract QbField[] layout();

  @Override
  protected void initFields()
  {
    super.initFields();
    entity = new FieldValue(this, "", getEntityTag().equals("VendorRef") ? "Vendor" : "Payee", getEntityTag(), getEntityAddUsage(), 1, 2);
    account = new FieldValue(this, "", getAccountTag().equals("APAccountRef") ? "APAccount" : "Account", getAccountTag(), getAccountAddUsage(), 1, 2);
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    dueDate = new StringProperty(this, "", "DueDate", "DueDate", 1, 1, 2);
    terms = new FieldValue(this, "", "Terms", "TermsRef", 1, 1, 2);
    address = new SessionEngine(this, "", "Address", "Address", 1, 1, 2);
    toBePrinted = new BooleanField(this, false, "IsToBePrinted", "IsToBePrinted", 1, 1, 2);
    linkToTxnId = new StringField2(this, "", "LinkToTxnId", "LinkToTxnID", 1, 2, 2);
    amount = new AmountProperty(this, "", getAmountTag(), getAmountTag(), 2, 2, 0);
    isPaid = new BooleanField(this, false, "IsPaid", "IsPaid", 2, 2, 0);
    linkedTxns = new LinkedTxnList(this, "LinkedTxn", "", "LinkedTxn", "", 2, 2, 0);
    customFields = new BaseField(this, "DataExt", "", "DataExtRet", "", 2, 2, 0);
    linkToTxnId.setMinVersion("6.0");
    itemLinesRemoved = false;
    expenseLinesRemoved = false;
    columns = layout();
    columnCount = columns.length;
  }

  private static String text(String v)
  {
    return v == null ? "" : v;
  }

  // ---------------------------------------------------------------- requests

  /** Reads by TxnID, with the lines, the custom fields and (when asked) the linked transactions. */
  @Override
  public String buildQueryRequest(String id)
  {
    String t = getTypeName();
    return "<" + t + "QueryRq><TxnID>" + XmlEscaper.escape(id) + "</TxnID><IncludeLineItems>true</IncludeLineItems>"
        + (includeLinkedTxns ? "<IncludeLinkedTxns>true</IncludeLinkedTxns>" : "") + getRequestHeader() + "<OwnerID>0</OwnerID></" + t + "QueryRq>";
  }

  @Override
  public String buildModRequest() throws EncodingException
  {
    markLines(getItemLines(), itemLinesRemoved);
    markLines(getExpenseLines(), expenseLinesRemoved);
    return super.buildModRequest();
  }

  /** Marks every line changed when one of them changed or a line was removed; no line left clears them all. */
  private void markLines(Vector lines, boolean removed) throws EncodingException
  {
    boolean changed = removed;
    for (Object o : lines)
      changed |= ((Transaction)o).isModified();
    if (!changed)
      return;
    for (Object o : lines)
      ((Transaction)o).beginEdit();
    if (lines.isEmpty())
    {
      if (lines == getItemLines())
        clearItemLines.setValue(true);
      else
        clearExpenseLines.setValue(true);
    }
  }

  @Override
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("ExpenseLineAggregate") || request.matches("ItemLineAggregate"))
    {
      Transaction line = request.matches("ItemLineAggregate") ? (Transaction)item(request.getIndex()) : expense(request.getIndex());
      if (request.isGet())
        return aggregate(line);
      line.setName(request.getValue());
      return "";
    }
    if (request.matches("CurrencyName") || request.matches("CurrencyId"))
    {
      boolean id = request.matches("CurrencyId");
      if (request.isGet())
        return id ? currency.getListId() : currency.getFullName();
      if (id)
        currency.setListId(request.getValue());
      else
        currency.setFullName(request.getValue());
      return "";
    }
    return super.getCustomProperty(request);
  }

  /** A line as XML: the request aggregate given or being built, else the aggregate read. */
  static String aggregate(Transaction line) throws EncodingException
  {
    if (line.rawRequest.length() > 0)
      return line.rawRequest;
    if (line.xml.length() > 0 && !line.isModified())
      return line.xml;
    return line.getName();
  }

  // ---------------------------------------------------------------- settings and requests by other names

  /** The request the object would send now (see getRequestAggregate). */
  public String buildRequest() throws EncodingException { return getRequestAggregate(); }

  /** Names the object to delete by its TxnID, without reading it. */
  void useTxnId(String id) throws EncodingException
  {
    txnId.setValue(text(id));
  }

  // ---------------------------------------------------------------- header

  public String getTxnDate() { return txnDate.getValue(); }
  public void setTxnDate(String v) throws EncodingException { txnDate.setValueModified(text(v)); }

  public String getDueDate() { return dueDate.getValue(); }
  public void setDueDate(String v) throws EncodingException { dueDate.setValueModified(text(v)); }

  public String getVendorName() { return entity.getFullName(); }
  public String getVendorId() { return entity.getListId(); }
  public void setVendorName(String v) throws EncodingException { entity.setFullName(text(v)); }
  public void setVendorId(String v) throws EncodingException { entity.setListId(text(v)); }
  public String getPayeeName() { return getVendorName(); }
  public String getPayeeId() { return getVendorId(); }
  public void setPayeeName(String v) throws EncodingException { setVendorName(v); }
  public void setPayeeId(String v) throws EncodingException { setVendorId(v); }

  public String getAccountName() { return account.getFullName(); }
  public String getAccountId() { return account.getListId(); }
  public void setAccountName(String v) throws EncodingException { account.setFullName(text(v)); }
  public void setAccountId(String v) throws EncodingException { account.setListId(text(v)); }

  public String getTerms() { return terms.getFullName(); }
  public String getTermsId() { return terms.getListId(); }
  public void setTerms(String v) throws EncodingException { terms.setFullName(text(v)); }
  public void setTermsId(String v) throws EncodingException { terms.setListId(text(v)); }

  public String getAmount() { return amount.getValue(); }

  public boolean getIsPaid() { return isPaid.getValue(); }

  public boolean isToBePrinted() { return toBePrinted.getValue(); }
  public void setToBePrinted(boolean v) throws EncodingException { toBePrinted.setValue(v); }

  /** The address aggregate (Address). */
  public String getAddress() { return address.getAutoApplyXml(); }
  public void setAddress(String xml) throws EncodingException { address.parse(text(xml)); }

  public boolean getIncludeLinkedTxns() { return includeLinkedTxns; }
  public void setIncludeLinkedTxns(boolean v) { includeLinkedTxns = v; }

  public String getLinkToTxnId() { return linkToTxnId.getValue(); }
  public void setLinkToTxnId(String v) throws EncodingException { linkToTxnId.setValueModified(text(v)); }

  // ---------------------------------------------------------------- item lines

  ItemLine item(int index)
  {
    Vector lines = getItemLines();
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "Item line index " + index + " out of bounds.");
    return (ItemLine)lines.get(index);
  }

  public int getItemCount() { return getItemLines().size(); }
  public int getItemLineCount() { return getItemCount(); }

  public void addItemLine()
  {
    getItemLines().add(new ItemLine());
  }

  public void removeItemLine(int index)
  {
    item(index);
    getItemLines().removeElementAt(index);
    itemLinesRemoved = true;
  }

  /** Forgets the item lines (before the lines of an addition are given). */
  public void clearItemLines()
  {
    getItemLines().clear();
  }

  /** An item line as XML (see aggregate); setting one sends that aggregate as the line. */
  public String getItemAggregate(int i) throws EncodingException { return aggregate(item(i)); }
  public void setItemLineAggregate(int i, String xml) throws EncodingException { item(i).setName(xml); }

  public String getItemLineId(int i) { return item(i).getLineId(); }
  public void setItemLineId(int i, String v) throws EncodingException { item(i).setLineId(text(v)); }

  public String getItemName(int i) { return item(i).getItemName(); }
  public String getItemId(int i) { return item(i).getItemId(); }
  public void setItemName(int i, String v) throws EncodingException { item(i).setItemName(text(v)); }
  public void setItemId(int i, String v) throws EncodingException { item(i).setItemId(text(v)); }

  public String getItemGroup(int i) { return item(i).getGroupName(); }
  public String getItemGroupId(int i) { return item(i).getGroupId(); }
  public void setItemGroup(int i, String v) throws EncodingException { item(i).setGroupName(text(v)); }
  public void setItemGroupId(int i, String v) throws EncodingException { item(i).setGroupId(text(v)); }

  public String getItemDescription(int i) { return item(i).getDescription(); }
  public void setItemDescription(int i, String v) throws EncodingException { item(i).setDescription(text(v)); }

  public String getItemQuantity(int i) { return item(i).getQuantity(); }
  public void setItemQuantity(int i, String v) throws EncodingException { item(i).setQuantity(text(v)); }

  public String getItemUnitOfMeasure(int i) { return item(i).getUnitOfMeasure(); }
  public void setItemUnitOfMeasure(int i, String v) throws EncodingException { item(i).setUnitOfMeasure(text(v)); }

  public String getItemCost(int i) { return item(i).getCost(); }
  public void setItemCost(int i, String v) throws EncodingException { item(i).setCost(text(v)); }

  public String getItemAmount(int i) { return item(i).getAmount(); }
  public void setItemAmount(int i, String v) throws EncodingException { item(i).setAmount(text(v)); }

  public String getItemCustomer(int i) { return item(i).getCustomerName(); }
  public String getItemCustomerId(int i) { return item(i).getCustomerId(); }
  public void setItemCustomer(int i, String v) throws EncodingException { item(i).setCustomerName(text(v)); }
  public void setItemCustomerId(int i, String v) throws EncodingException { item(i).setCustomerId(text(v)); }

  public String getItemClass(int i) { return item(i).getClassName(); }
  public String getItemClassId(int i) { return item(i).getClassId(); }
  public void setItemClass(int i, String v) throws EncodingException { item(i).setClassName(text(v)); }
  public void setItemClassId(int i, String v) throws EncodingException { item(i).setClassId(text(v)); }

  public String getItemTaxCode(int i) { return item(i).getTaxCodeName(); }
  public String getItemTaxCodeId(int i) { return item(i).getTaxCodeId(); }
  public void setItemTaxCode(int i, String v) throws EncodingException { item(i).setTaxCodeName(text(v)); }
  public void setItemTaxCodeId(int i, String v) throws EncodingException { item(i).setTaxCodeId(text(v)); }

  public String getItemOverrideAccount(int i) { return item(i).getOverrideAccountName(); }
  public String getItemOverrideAccountId(int i) { return item(i).getOverrideAccountId(); }
  public void setItemOverrideAccount(int i, String v) throws EncodingException { item(i).setOverrideAccountName(text(v)); }
  public void setItemOverrideAccountId(int i, String v) throws EncodingException { item(i).setOverrideAccountId(text(v)); }

  /** 0 unset, 1 billable, 2 not billable, 3 billed. */
  public int getItemBillableStatus(int i) { return item(i).getBillableStatus(); }
  public void setItemBillableStatus(int i, int v) throws EncodingException { item(i).setBillableStatus(v); }

  // ---------------------------------------------------------------- expense lines

  ExpenseLineRet expense(int index)
  {
    Vector lines = getExpenseLines();
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "Expense line index " + index + " out of bounds.");
    return (ExpenseLineRet)lines.get(index);
  }

  public int getExpenseCount() { return getExpenseLines().size(); }

  public void addExpenseLine()
  {
    getExpenseLines().add(new ExpenseLineRet());
  }

  public void removeExpenseLine(int index)
  {
    expense(index);
    getExpenseLines().removeElementAt(index);
    expenseLinesRemoved = true;
  }

  public void clearExpenseLines()
  {
    getExpenseLines().clear();
  }

  public String getExpenseLineId(int i) { return expense(i).getLineId(); }
  public void setExpenseLineId(int i, String v) throws EncodingException { expense(i).setLineId(text(v)); }

  public String getExpenseAccount(int i) { return expense(i).getAccountName(); }
  public String getExpenseAccountId(int i) { return expense(i).getAccountId(); }
  public void setExpenseAccount(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setAccountName(text(v)); }
  public void setExpenseAccountId(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setAccountId(text(v)); }

  public String getExpenseAmount(int i) { return expense(i).getAmount(); }
  public void setExpenseAmount(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setAmount(text(v)); }

  public String getExpenseMemo(int i) { return expense(i).getMemo(); }
  public void setExpenseMemo(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setMemo(text(v)); }

  public String getExpenseCustomer(int i) { return expense(i).getCustomerName(); }
  public String getExpenseCustomerId(int i) { return expense(i).getCustomerId(); }
  public void setExpenseCustomer(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setCustomerName(text(v)); }
  public void setExpenseCustomerId(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setCustomerId(text(v)); }

  public String getExpenseClass(int i) { return expense(i).getClassName(); }
  public String getExpenseClassId(int i) { return expense(i).getClassId(); }
  public void setExpenseClass(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setClassName(text(v)); }
  public void setExpenseClassId(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setClassId(text(v)); }

  public String getExpenseTaxCode(int i) { return expense(i).getTaxCodeName(); }
  public String getExpenseTaxCodeId(int i) { return expense(i).getTaxCodeId(); }
  public void setExpenseTaxCode(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setTaxCodeName(text(v)); }
  public void setExpenseTaxCodeId(int i, String v) throws EncodingException { expense(i).beginEdit(); expense(i).setTaxCodeId(text(v)); }

  /** 0 unset, 1 billable, 2 not billable, 3 billed. */
  public int getExpenseBillableStatus(int i) { return expense(i).getBillableStatus(); }
  public void setExpenseBillableStatus(int i, int v) throws EncodingException { expense(i).beginEdit(); expense(i).setBillableStatus(v); }

  // ---------------------------------------------------------------- linked transactions

  LinkedTxn linked(int index)
  {
    Vector lines = linkedTxns.getValue();
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "Linked transaction index " + index + " out of bounds.");
    return (LinkedTxn)lines.get(index);
  }

  public int getLinkedTxnCount() { return linkedTxns.getCount(); }
  public String getLinkedTxnId(int i) { return linked(i).getTxnId(); }
  public String getLinkedTxnType(int i) { return linked(i).getTxnType(); }
  public String getLinkedTxnDate(int i) { return linked(i).getTxnDate(); }
  public String getLinkedTxnRefNumber(int i) { return linked(i).getRefNumber(); }
  public String getLinkedTxnLinkType(int i) { return linked(i).getLinkType(); }
  public String getLinkedTxnAmount(int i) { return linked(i).getAmount(); }
}
