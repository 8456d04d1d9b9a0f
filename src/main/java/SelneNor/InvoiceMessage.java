package SelneNor;

import java.util.Vector;

/**
 * An invoice (QBXML Invoice): customer, A/R account, dates, terms, addresses, the invoice lines
 * (InvoiceLineTable, also item group lines), the transactions it links to (LinkToTxnID, with the
 * LinkToTxnIdCount / LinkToTxnIdIndex settings), credits to apply (SetCreditAggregate), and what
 * QuickBooks returns: amounts applied and remaining, paid and finance charge flags, linked
 * transactions.
 */
public class InvoiceMessage extends SalesTransaction
{
  /** 0 unset, 1 a finance charge, 2 not one; read from QuickBooks (not sent). */
  BooleanField isFinanceCharge;
  BooleanField isPaid;
  AmountProperty appliedAmount;
  AmountProperty balanceRemaining;
  AmountProperty suggestedDiscountAmount;
  StringProperty suggestedDiscountDate;
  BaseColumn linkToTxnField;
  BaseColumn setCredit;
  /** The TxnIDs of the transactions the invoice links to, and the one the LinkToTxnIdIndex setting selects. */
  private final Vector<String> linkToTxnIds = new Vector<String>();
  private int linkToTxnIndex = 0;
  private String setCreditXml = "";

  public InvoiceMessage()
  {
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "Invoice";
  }

  /** An invoice line: the InvoiceLineTable fields with the override item account before Other1. */
  static class Line extends InvoiceLineTable
  {
    @Override
    protected void initChildren()
    {
      super.initChildren();
      columns = insertBefore(columns, account, "Other1");
      columnCount = columns.length;
    }
  }

  @Override
  ItemLineDetail newLine()
  {
    return new Line();
  }

  @Override
  protected void initFields()
  {
    super.initFields();
    isFinanceCharge = new BooleanField(this, 0, "IsFinanceCharge", "IsFinanceCharge", 2, 2, 0);
    isPaid = new BooleanField(this, 0, "IsPaid", "IsPaid", 2, 2, 0);
    appliedAmount = new AmountProperty(this, "", "AppliedAmount", "AppliedAmount", 2, 2, 0);
    balanceRemaining = new AmountProperty(this, "", "BalanceRemaining", "BalanceRemaining", 2, 2, 0);
    suggestedDiscountAmount = new AmountProperty(this, "", "SuggestedDiscountAmount", "SuggestedDiscountAmount", 2, 2, 0);
    suggestedDiscountDate = new StringProperty(this, "", "SuggestedDiscountDate", "SuggestedDiscountDate", 2, 2, 0);
    linkToTxnField = new BaseColumn(this, "LinkToTxnId", "LinkToTxnID", 1, 2, 2)
    {
      @Override
      String valueText()
      {
        StringBuilder sb = new StringBuilder();
        for (String id : linkToTxnIds)
          if (id.length() > 0)
            sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
      }

      @Override
      String getAutoApplyXml()
      {
        StringBuilder sb = new StringBuilder();
        for (String id : linkToTxnIds)
          if (id.length() > 0)
            sb.append("<LinkToTxnID>").append(XmlEscaper.escape(id)).append("</LinkToTxnID>");
        return sb.toString();
      }
    };
    setCredit = new BaseColumn(this, "SetCreditAggregate", "SetCredit", 1, 1, 2)
    {
      @Override
      String valueText()
      {
        return setCreditXml;
      }

      @Override
      String getAutoApplyXml()
      {
        return setCreditXml;
      }

      @Override
      boolean isModified()
      {
        return setCreditXml.length() > 0;
      }
    };
    lines = lineList("InvoiceLine");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, customer, classRef, arAccount, template,
        txnDate, refNumber, billAddress, billAddressBlock, shipAddress, shipAddressBlock, isPending, isFinanceCharge, poNumber, terms,
        dueDate, salesRep, fob, shipDate, shipMethod, subtotal, itemSalesTax, salesTaxPercentage, salesTaxTotal, appliedAmount,
        balanceRemaining, currency, memo, isPaid, customerMsg, isToBePrinted, isToBeEmailed, isTaxIncluded, customerSalesTaxCode,
        suggestedDiscountAmount, suggestedDiscountDate, other, exchangeRate, externalGuid, linkToTxnField, setCredit, lines,
        linkedTxns, homeCurrencyAmount, customFields };
    columnCount = columns.length;
  }

  // ---------------------------------------------------------------- header

  public String getARAccountName() { return getArAccountName(); }
  public String getARAccountId() { return getArAccountId(); }
  public void setARAccountName(String name) throws EncodingException { setArAccountName(name); }
  public void setARAccountId(String id) throws EncodingException { setArAccountId(id); }

  public boolean isPaid() { return isPaid.getValue(); }
  public String getAppliedAmount() { return appliedAmount.getValue(); }
  public String getBalanceRemaining() { return balanceRemaining.getValue(); }

  /** 0 unset, 1 a finance charge, 2 not a finance charge. */
  public int getIsFinanceCharge() { return isFinanceCharge.getState(); }
  public void setIsFinanceCharge(int value) throws EncodingException { isFinanceCharge.setState(value); }

  /** The TxnID of the linked transaction the LinkToTxnIdIndex setting selects. */
  public String getLinkToTxnId()
  {
    return linkToTxnIndex < linkToTxnIds.size() ? linkToTxnIds.get(linkToTxnIndex) : "";
  }

  public void setLinkToTxnId(String id) throws EncodingException
  {
    while (linkToTxnIds.size() <= linkToTxnIndex)
      linkToTxnIds.add("");
    linkToTxnIds.set(linkToTxnIndex, id == null ? "" : id.trim());
    linkToTxnField.setAssigned(true);
  }

  // ---------------------------------------------------------------- lines

  public String getItemLinkToTxnId(int i) throws EncodingException { return line(i).getLinkToTxnId(); }
  public void setItemLinkToTxnId(int i, String id) throws EncodingException { line(i).setLinkToTxnId(id); }
  public String getItemLinkToTxnLineId(int i) throws EncodingException { return line(i).getLinkToTxnLineId(); }
  public void setItemLinkToTxnLineId(int i, String id) throws EncodingException { line(i).setLinkToTxnLineId(id); }

  // ---------------------------------------------------------------- custom fields

  /** Custom fields waiting for {@link #applyCustomFields(String)}: {name, value}. */
  private final Vector<String[]> pendingCustomFields = new Vector<String[]>();

  public void addCustomField(String name, String value)
  {
    pendingCustomFields.add(new String[] { name, value == null ? "" : value });
  }

  /** Sets the custom fields added on the invoice with the given TxnID (one DataExtModRq each). */
  public void applyCustomFields(String id) throws EncodingException
  {
    if (pendingCustomFields.isEmpty())
      return;
    if (id != null && id.length() > 0 && !id.equals(getTxnId()))
      txnId.setValueModified(id);
    for (String[] field : pendingCustomFields)
      setCustomField(field[0], field[1]);
    pendingCustomFields.clear();
  }

  // ---------------------------------------------------------------- properties by name

  @Override
  protected String handleProperty(PropertyRequest request) throws EncodingException
  {
    if (request.matches("LinkToTxnIdCount"))
    {
      if (request.isGet())
        return String.valueOf(linkToTxnIds.size());
      int n = request.getIntValue();
      if (n < 0)
        throw new QbException(302, "Invalid LinkToTxnIdCount " + n + ".");
      linkToTxnIds.setSize(n);
      for (int i = 0; i < n; i++)
        if (linkToTxnIds.get(i) == null)
          linkToTxnIds.set(i, "");
      return "";
    }
    if (request.matches("LinkToTxnIdIndex"))
    {
      if (request.isGet())
        return String.valueOf(linkToTxnIndex);
      int n = request.getIntValue();
      if (n < 0)
        throw new QbException(302, "Invalid LinkToTxnIdIndex " + n + ".");
      linkToTxnIndex = n;
      return "";
    }
    if (request.matches("SetCreditAggregate"))
    {
      if (request.isGet())
        return setCreditXml;
      setCreditXml = request.getValue().trim();
      return "";
    }
    return super.handleProperty(request);
  }
}
