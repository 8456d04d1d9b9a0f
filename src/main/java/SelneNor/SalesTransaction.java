package SelneNor;

import java.util.Vector;

/**
 * Base of the sales transaction components whose lines are item lines: invoices, sales receipts and
 * sales orders. It gives them the property names the operations use for the header (customer,
 * references, dates, addresses, flags), for the item lines (getItemName(i), setItemQuantity(i, v)...)
 * and for the linked transactions, and the add / modify / read / delete requests of QbEntity.
 *
 * In a modification the lines are sent only when one of them was changed, added or removed; then
 * every line kept is sent (QuickBooks deletes the lines a modification leaves out).
 */
public abstract class SalesTransaction extends InvoiceBase
{
  /** The item lines (and item group lines). */
  BaseField lines;
  /** Set when a line was removed since the transaction was read. */
  private boolean linesRemoved = false;
  /** Whether reads by id ask for the line items and the linked transactions. */
  private boolean includeLineItems = true;
  private boolean includeLinkedTxns = false;

  protected SalesTransaction()
  {
    super(null);
  }

  /** A new, empty line of this kind of transaction. */
  abstract ItemLineDetail newLine();

  /** The line list of the transaction: XxxLine / XxxLineGroup in requests, XxxLineRet / XxxLineGroupRet read. */
  BaseField lineList(String tag)
  {
    linesRemoved = false;
    return new BaseField(this, tag, tag + "Group", tag + "Ret", tag + "GroupRet", 1, 1, 2)
    {
      @Override
      public void addValue(String xml) throws EncodingException
      {
        ItemLineDetail line = newLine();
        line.fromXml(xml);
        values.add(line);
      }

      @Override
      boolean isModified()
      {
        return linesRemoved || super.isModified();
      }

      @Override
      String format(int mode) throws EncodingException
      {
        if (mode == MOD)
        {
          boolean changed = linesRemoved;
          for (Object o : values)
            changed |= ((Transaction)o).isModified() || ((Transaction)o).getLineId().length() == 0;
          if (!changed)
            return "";
          for (Object o : values)
            ((Transaction)o).beginEdit();
        }
        return super.format(mode);
      }
    };
  }

  /**
   * An item line of the given element name (SalesReceiptLine...): the ItemLineDetail fields with
   * the override item account before Other1.
   */
  static class Line extends ItemLineDetail
  {
    Line(String tag)
    {
      setTag(tag);
      setGroupTag(tag + "Group");
      setRetTag(tag + "Ret");
      setGroupRetTag(tag + "GroupRet");
    }

    @Override
    protected void initChildren()
    {
      super.initChildren();
      columns = insertBefore(columns, account, "Other1");
      columnCount = columns.length;
    }
  }

  /** Inserts a field into a line's columns before the field with the given element name (at the end when absent). */
  static QbField[] insertBefore(QbField[] columns, QbField field, String beforeTag)
  {
    QbField[] out = new QbField[columns.length + 1];
    int j = 0;
    boolean placed = false;
    for (QbField col : columns)
    {
      if (!placed && col != null && col.getTagName().equals(beforeTag))
      {
        out[j++] = field;
        placed = true;
      }
      out[j++] = col;
    }
    if (!placed)
      out[j] = field;
    return out;
  }

  // ---------------------------------------------------------------- reads

  /** A read by id also asks for the line items and, when set, the linked transactions. */
  @Override
  String getClosingTag()
  {
    return "</" + getIdTag() + ">" + "<IncludeLineItems>" + includeLineItems + "</IncludeLineItems>" + "<IncludeLinkedTxns>"
        + includeLinkedTxns + "</IncludeLinkedTxns>" + getRequestHeader() + "</" + getTypeName() + "QueryRq>";
  }

  public boolean isIncludeLinkedTxns() { return includeLinkedTxns; }
  public boolean getIncludeLinkedTxns() { return includeLinkedTxns; }
  public void setIncludeLinkedTxns(boolean include) { includeLinkedTxns = include; }

  /** The aggregate last read (or, before any, the last reply). */
  public String getResponseAggregate()
  {
    return lastRet != null ? lastRet.getXml() : responseXml;
  }

  /** The request the transaction would send now (the whole document with FullRequest=True). */
  @Override
  public String getRequestXml()
  {
    return getRequestAggregate();
  }

  /** Sets the TxnID of the transaction to delete, without reading it. */
  public void setTxnId(String id) throws EncodingException { txnId.setValueModified(id == null ? "" : id); }

  // ---------------------------------------------------------------- settings

  /** Takes a setting given whole, e.g. "IncludeRetElements=TxnID,RefNumber". */
  public void setIncludeRetElements(String setting) throws EncodingException
  {
    config(setting.indexOf('=') >= 0 ? setting : "IncludeRetElements=" + setting);
  }

  // ---------------------------------------------------------------- header

  public String getDueDate() { return dueDate.getValue(); }
  public void setDueDate(String date) throws EncodingException { dueDate.setValueModified(date); }
  public String getShipDate() { return shipDate.getValue(); }
  public void setShipDate(String date) throws EncodingException { shipDate.setValueModified(date); }

  public String getShipMethodName() { return shipMethod.getFullName(); }
  public String getShipMethodId() { return shipMethod.getListId(); }
  public void setShipMethodName(String name) throws EncodingException { shipMethod.setFullName(name); }
  public void setShipMethodId(String id) throws EncodingException { shipMethod.setListId(id); }

  public String getCustomerMessageName() { return customerMsg.getFullName(); }
  public String getCustomerMessageId() { return customerMsg.getListId(); }
  public void setCustomerMessageName(String name) throws EncodingException { customerMsg.setFullName(name); }
  public void setCustomerMessageId(String id) throws EncodingException { customerMsg.setListId(id); }

  public String getSalesRepName() { return salesRep.getFullName(); }
  public String getSalesRepId() { return salesRep.getListId(); }
  public void setSalesRepName(String name) throws EncodingException { salesRep.setFullName(name); }
  public void setSalesRepId(String id) throws EncodingException { salesRep.setListId(id); }

  /** The sales tax item (ItemSalesTaxRef). */
  public String getItemSalesTaxName() { return itemSalesTax.getFullName(); }
  public String getItemSalesTaxId() { return itemSalesTax.getListId(); }
  public void setItemSalesTaxName(String name) throws EncodingException { itemSalesTax.setFullName(name); }
  public void setItemSalesTaxId(String id) throws EncodingException { itemSalesTax.setListId(id); }

  public String getTemplateName() { return template.getFullName(); }
  public String getTemplateId() { return template.getListId(); }
  public void setTemplateName(String name) throws EncodingException { template.setFullName(name); }
  public void setTemplateId(String id) throws EncodingException { template.setListId(id); }

  public String getTermsName() { return terms.getFullName(); }
  public String getTermsId() { return terms.getListId(); }

  public String getSubtotal() { return subtotal.getValue(); }
  public String getSalesTaxTotal() { return salesTaxTotal.getValue(); }

  public boolean isToBePrinted() { return isToBePrinted.getValue(); }
  public void setIsToBePrinted(boolean print) throws EncodingException { isToBePrinted.setValue(print); }

  public String getOther() { return other.getValue(); }
  public void setOther(String value) throws EncodingException { other.setValueModified(value); }

  // ---------------------------------------------------------------- item lines

  @Override
  public Vector getLines()
  {
    return lines.getValue();
  }

  ItemLineDetail line(int index) throws EncodingException
  {
    if (index < 0 || index >= getLines().size())
      throw new QbException(302, "Line item index " + index + " out of bounds.");
    return (ItemLineDetail)getLines().get(index);
  }

  public int getLineItemCount() { return getLines().size(); }
  public void addLineItem() { getLines().add(newLine()); }

  public void clearLineItems()
  {
    linesRemoved |= !getLines().isEmpty();
    getLines().clear();
  }

  public void removeLineItem(int index) throws EncodingException
  {
    line(index);
    getLines().remove(index);
    linesRemoved = true;
  }

  public String getItemLineId(int i) throws EncodingException { return line(i).getLineId(); }
  public void setItemLineId(int i, String id) throws EncodingException { line(i).setLineId(id); }
  public String getItemName(int i) throws EncodingException { return line(i).getItemName(); }
  public void setItemName(int i, String v) throws EncodingException { line(i).setItemName(v); }
  public String getItemId(int i) throws EncodingException { return line(i).getItemId(); }
  public void setItemId(int i, String v) throws EncodingException { line(i).setItemId(v); }
  public String getItemGroupName(int i) throws EncodingException { return line(i).getGroupName(); }
  public void setItemGroupName(int i, String v) throws EncodingException { line(i).setGroupName(v); }
  public String getItemGroupId(int i) throws EncodingException { return line(i).getGroupId(); }
  public void setItemGroupId(int i, String v) throws EncodingException { line(i).setGroupId(v); }
  public String getItemDescription(int i) throws EncodingException { return line(i).getDescription(); }
  public void setItemDescription(int i, String v) throws EncodingException { line(i).setDescription(v); }
  public String getItemQuantity(int i) throws EncodingException { return line(i).getQuantity(); }
  public void setItemQuantity(int i, String v) throws EncodingException { line(i).setQuantity(v); }
  public String getItemUnitOfMeasure(int i) throws EncodingException { return line(i).getUnitOfMeasure(); }
  public void setItemUnitOfMeasure(int i, String v) throws EncodingException { line(i).setUnitOfMeasure(v); }
  public String getItemRate(int i) throws EncodingException { return line(i).getRate(); }
  public void setItemRate(int i, String v) throws EncodingException { line(i).setRate(v); }
  public String getItemRatePercent(int i) throws EncodingException { return line(i).getRatePercent(); }
  public void setItemRatePercent(int i, String v) throws EncodingException { line(i).setRatePercent(v); }
  public void setItemPriceLevelName(int i, String v) throws EncodingException { line(i).setPriceLevelName(v); }
  public void setItemPriceLevelId(int i, String v) throws EncodingException { line(i).setPriceLevelRef(v); }
  public String getItemClassName(int i) throws EncodingException { return line(i).getClassName(); }
  public void setItemClassName(int i, String v) throws EncodingException { line(i).setClassName(v); }
  public String getItemClassId(int i) throws EncodingException { return line(i).getClassId(); }
  public void setItemClassId(int i, String v) throws EncodingException { line(i).setClassId(v); }
  public String getItemAmount(int i) throws EncodingException { return line(i).getAmount(); }
  public void setItemAmount(int i, String v) throws EncodingException { line(i).setAmount(v); }
  public String getItemTaxCodeName(int i) throws EncodingException { return line(i).getTaxCodeName(); }
  public void setItemTaxCodeName(int i, String v) throws EncodingException { line(i).setTaxCodeName(v); }
  public String getItemTaxCodeId(int i) throws EncodingException { return line(i).getTaxCodeId(); }
  public void setItemTaxCodeId(int i, String v) throws EncodingException { line(i).setTaxCodeId(v); }
  public String getItemServiceDate(int i) throws EncodingException { return line(i).getServiceDate(); }
  public void setItemServiceDate(int i, String v) throws EncodingException { line(i).setServiceDate(v); }
  public String getItemOverrideAccountName(int i) throws EncodingException { return line(i).getOverrideAccountName(); }
  public void setItemOverrideAccountName(int i, String v) throws EncodingException { line(i).setOverrideAccountName(v); }
  public String getItemOverrideAccountId(int i) throws EncodingException { return line(i).getOverrideAccountId(); }
  public void setItemOverrideAccountId(int i, String v) throws EncodingException { line(i).setOverrideAccountId(v); }
  public String getItemOther1(int i) throws EncodingException { return line(i).getOther1(); }
  public void setItemOther1(int i, String v) throws EncodingException { line(i).setOther1(v); }
  public String getItemOther2(int i) throws EncodingException { return line(i).getOther2(); }
  public void setItemOther2(int i, String v) throws EncodingException { line(i).setOther2(v); }

  /**
   * A line as XML: the request aggregate given for it, else the aggregate it was read from (an
   * XxxLineRet or XxxLineGroupRet with its lines) while unchanged, else its XxxLineAdd aggregate.
   */
  public String getItemAggregate(int i) throws EncodingException
  {
    ItemLineDetail l = line(i);
    if (l.rawRequest.length() > 0)
      return l.rawRequest;
    if (l.getXml().length() > 0 && !l.isModified())
      return l.getXml();
    return l.toXmlBody();
  }

  /** Sets a line from XML: a request aggregate is sent as it is, a Ret aggregate is read. */
  public void setItemAggregate(int i, String xml) throws EncodingException { line(i).setName(xml); }

  // ---------------------------------------------------------------- linked transactions

  public int getLinkedTxnCount() { return linkedTxns.getCount(); }

  LinkedTxn linked(int index) throws EncodingException
  {
    if (index < 0 || index >= linkedTxns.getCount())
      throw new QbException(302, "Linked transaction index " + index + " out of bounds.");
    return (LinkedTxn)linkedTxns.getValue().get(index);
  }

  public String getLinkedTxnId(int i) throws EncodingException { return linked(i).getTxnId(); }
  public String getLinkedTxnType(int i) throws EncodingException { return linked(i).getTxnType(); }
  public String getLinkedTxnDate(int i) throws EncodingException { return linked(i).getTxnDate(); }
  public String getLinkedTxnRefNumber(int i) throws EncodingException { return linked(i).getRefNumber(); }
  public String getLinkedTxnLinkType(int i) throws EncodingException { return linked(i).getLinkType(); }
  public String getLinkedTxnAmount(int i) throws EncodingException { return linked(i).getAmount(); }

  // ---------------------------------------------------------------- properties by name

  @Override
  protected String handleProperty(PropertyRequest request) throws EncodingException
  {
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

  static String refProperty(FieldValue ref, PropertyRequest request, boolean id) throws EncodingException
  {
    if (request.isGet())
      return id ? ref.getListId() : ref.getFullName();
    if (id)
      ref.setListId(request.getValue());
    else
      ref.setFullName(request.getValue());
    return "";
  }

  /** LineItems[i].Name and LineItems.Name[i]: the inventory site, serial and lot numbers, override unit set. */
  private String lineProperty(PropertyRequest request) throws EncodingException
  {
    String name = request.getName();
    int index = request.getIndex();
    int open = name.indexOf('[');
    if (open > 0)
    {
      int close = name.indexOf(']', open);
      try
      {
        index = Integer.parseInt(name.substring(open + 1, close).trim());
      }
      catch (RuntimeException e)
      {
        throw new QbException(302, "Invalid line item property " + name + ".");
      }
      name = name.substring(0, open) + name.substring(close + 1);
    }
    ItemLineDetail l = line(index);
    String field = name.substring(name.lastIndexOf('.') + 1);
    boolean get = request.isGet();
    String v = request.getValue();
    if (field.equalsIgnoreCase("InventorySiteId"))
    {
      if (get)
        return l.getInventorySiteId();
      l.setInventorySiteId(v);
    }
    else if (field.equalsIgnoreCase("InventorySiteName"))
    {
      if (get)
        return l.getInventorySiteName();
      l.setInventorySiteName(v);
    }
    else if (field.equalsIgnoreCase("SerialNumber"))
    {
      if (get)
        return l.getSerialNumber();
      l.setSerialNumber(v);
    }
    else if (field.equalsIgnoreCase("LotNumber"))
    {
      if (get)
        return l.getLotNumber();
      l.setLotNumber(v);
    }
    else if (field.equalsIgnoreCase("OverrideUOMSetId"))
    {
      if (get)
        return l.getOverrideUomSetId();
      l.setOverrideUomSetId(v);
    }
    else if (field.equalsIgnoreCase("OverrideUOMSetName"))
    {
      if (get)
        return l.getOverrideUomSetName();
      l.setOverrideUomSetName(v);
    }
    else
      return null;
    return "";
  }
}
