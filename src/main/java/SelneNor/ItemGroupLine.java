package SelneNor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A group line of a transaction (an item group with the item lines it holds), read from its
 * reply aggregate (ItemGroupLineRet, InvoiceLineGroupRet, ...) and written back as the Mod
 * aggregate of a transaction modification. The kind of transaction decides the element names:
 * 0 purchases (ItemGroupLine/ItemLine: bills, checks, credit card charges and credits, item
 * receipts, vendor credits), 1 credit memos, 2 estimates, 3 invoices, 4 purchase orders,
 * 5 sales orders, 6 sales receipts.
 */
public class ItemGroupLine
{
  private static final String[] GROUP_TAGS = { "ItemGroupLine", "CreditMemoLineGroup", "EstimateLineGroup", "InvoiceLineGroup",
      "PurchaseOrderLineGroup", "SalesOrderLineGroup", "SalesReceiptLineGroup" };
  private static final String[] LINE_TAGS = { "ItemLine", "CreditMemoLine", "EstimateLine", "InvoiceLine", "PurchaseOrderLine",
      "SalesOrderLine", "SalesReceiptLine" };
  /** The elements of a line modification, in QBXML order, for each kind. */
  private static final String[][] LINE_ORDER = {
      { "TxnLineID", "ItemRef", "SerialNumber", "LotNumber", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Cost", "Amount",
          "CustomerRef", "ClassRef", "SalesTaxCodeRef", "BillableStatus", "OverrideItemAccountRef" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "RatePercent", "PriceLevelRef",
          "ClassRef", "Amount", "SerialNumber", "LotNumber", "ServiceDate", "SalesTaxCodeRef", "OverrideItemAccountRef", "Other1", "Other2" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "RatePercent", "PriceLevelRef",
          "ClassRef", "Amount", "SalesTaxCodeRef", "Other1", "Other2" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "RatePercent", "PriceLevelRef",
          "ClassRef", "Amount", "SerialNumber", "LotNumber", "ServiceDate", "SalesTaxCodeRef", "OverrideItemAccountRef", "Other1", "Other2" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "ClassRef", "Amount", "CustomerRef",
          "ServiceDate", "SalesTaxCodeRef", "OverrideItemAccountRef", "IsManuallyClosed", "Other1", "Other2" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "RatePercent", "PriceLevelRef",
          "ClassRef", "Amount", "SerialNumber", "LotNumber", "SalesTaxCodeRef", "IsManuallyClosed", "Other1", "Other2" },
      { "TxnLineID", "ItemRef", "Desc", "Quantity", "UnitOfMeasure", "OverrideUOMSetRef", "Rate", "RatePercent", "PriceLevelRef",
          "ClassRef", "Amount", "SerialNumber", "LotNumber", "ServiceDate", "SalesTaxCodeRef", "OverrideItemAccountRef", "Other1", "Other2" } };
  private static final String[] BILLABLE = { "", "Billable", "NotBillable", "HasBeenBilled" };

  private int kind = 0;
  private String qbxmlVersion = "";
  /** The group's own elements (TxnLineID, ItemGroupRef/ListID, Desc, Quantity, TotalAmount...). */
  private final Map<String, String> group = new LinkedHashMap<String, String>();
  /** The item lines of the group, each its elements by name ("ItemRef/FullName" for a reference). */
  private final Vector<Map<String, String>> lines = new Vector<Map<String, String>>();
  /** The aggregate the group was read from. */
  private String sourceXml = "";

  // ---------------------------------------------------------------- kind and version

  /** The kind of transaction the group belongs to (0 to 6, see the class). */
  public void setKind(int kind)
  {
    if (kind < 0 || kind >= GROUP_TAGS.length)
      throw new QbException(107, "Illegal line group type " + kind + ".");
    this.kind = kind;
  }

  /** The QBXML version the group is written for. */
  public void setQbxmlVersion(String version)
  {
    qbxmlVersion = version == null ? "" : version;
  }

  // ---------------------------------------------------------------- reading

  /**
   * Reads the group from its aggregate: a reply aggregate (XxxGroupRet) or a request one
   * (XxxGroupAdd / XxxGroupMod); its item lines are the child elements of the line kind.
   */
  public void setAggregate(String xml) throws EncodingException
  {
    group.clear();
    lines.clear();
    sourceXml = xml == null ? "" : xml.trim();
    if (sourceXml.length() == 0)
      return;
    XmlEscaper x = new XmlEscaper(sourceXml);
    x.select("/[1]");
    String lineTag = LINE_TAGS[kind];
    for (XmlEscaper child : x.getChildren())
    {
      String name = child.getName();
      if (name.equals(lineTag + "Ret") || name.equals(lineTag + "Mod") || name.equals(lineTag + "Add"))
      {
        Map<String, String> line = new LinkedHashMap<String, String>();
        StringBuilder ext = new StringBuilder();
        for (XmlEscaper e : child.getChildren())
          readElement(e, line, ext);
        line.put("#xml", child.getXml());
        line.put("#dataext", ext.toString());
        lines.add(line);
      }
      else
        readElement(child, group, null);
    }
  }

  /** Keeps an element's text, or the ListID and FullName of a reference; DataExtRet elements are gathered as XML. */
  private static void readElement(XmlEscaper e, Map<String, String> into, StringBuilder ext)
  {
    String name = e.getName();
    if (name.equals("DataExtRet") || name.equals("DataExt"))
    {
      if (ext != null)
        ext.append(e.getXml());
      return;
    }
    if (e.getCount() > 0)
    {
      for (XmlEscaper part : e.getChildren())
        into.put(name + "/" + part.getName(), part.getText());
      return;
    }
    into.put(name, e.getText());
  }

  // ---------------------------------------------------------------- the group

  private String groupValue(String name)
  {
    String v = group.get(name);
    return v == null ? "" : v;
  }

  /** The TxnLineID of the group line ("-1" for a group added by a modification). */
  public String getTxnLineId() { return groupValue("TxnLineID"); }

  public void setTxnLineId(String id) { group.put("TxnLineID", id == null ? "" : id); }

  public String getItemGroupId() { return groupValue("ItemGroupRef/ListID"); }
  public String getItemGroupName() { return groupValue("ItemGroupRef/FullName"); }

  public void setItemGroupId(String id) { group.put("ItemGroupRef/ListID", id == null ? "" : id); }
  public void setItemGroupName(String name) { group.put("ItemGroupRef/FullName", name == null ? "" : name); }

  /** The quantity and unit of measure of the group. */
  public void setQuantity(String quantity) { group.put("Quantity", quantity == null ? "" : quantity); }
  public void setUnitOfMeasure(String unit) { group.put("UnitOfMeasure", unit == null ? "" : unit); }

  /** The total amount of the group as QuickBooks computed it. */
  public String getTotalAmount() { return groupValue("TotalAmount"); }

  /** Whether the items of the group are printed on the transaction. */
  public boolean isPrintItemsInGroup() { return "true".equalsIgnoreCase(groupValue("IsPrintItemsInGroup")); }

  // ---------------------------------------------------------------- the item lines

  public int getItemCount() { return lines.size(); }

  /** Adds an empty item line at the end of the group. */
  public void addItem()
  {
    Map<String, String> line = new LinkedHashMap<String, String>();
    line.put("#xml", "");
    line.put("#dataext", "");
    lines.add(line);
  }

  public void removeItem(int index)
  {
    line(index);
    lines.removeElementAt(index);
  }

  private Map<String, String> line(int index)
  {
    if (index < 0 || index >= lines.size())
      throw new QbException(302, "Line index " + index + " out of bounds.");
    return lines.get(index);
  }

  private String get(int index, String name)
  {
    String v = line(index).get(name);
    return v == null ? "" : v;
  }

  private void set(int index, String name, String value)
  {
    line(index).put(name, value == null ? "" : value);
  }

  /** Sets one of the exclusive price elements (Rate, RatePercent, PriceLevelRef) and drops the others. */
  private void setPrice(int index, String name, String value)
  {
    Map<String, String> l = line(index);
    l.remove("Rate");
    l.remove("RatePercent");
    l.remove("PriceLevelRef/ListID");
    l.remove("PriceLevelRef/FullName");
    l.put(name, value == null ? "" : value);
  }

  public String getItemTxnLineId(int i) { return get(i, "TxnLineID"); }
  public void setItemTxnLineId(int i, String v) { set(i, "TxnLineID", v); }

  public String getItemId(int i) { return get(i, "ItemRef/ListID"); }
  public void setItemId(int i, String v) { set(i, "ItemRef/ListID", v); }

  public String getItemName(int i) { return get(i, "ItemRef/FullName"); }
  public void setItemName(int i, String v) { set(i, "ItemRef/FullName", v); }

  public String getItemDescription(int i) { return get(i, "Desc"); }
  public void setItemDescription(int i, String v) { set(i, "Desc", v); }

  public String getItemQuantity(int i) { return get(i, "Quantity"); }
  public void setItemQuantity(int i, String v) { set(i, "Quantity", v); }

  public String getItemUnitOfMeasure(int i) { return get(i, "UnitOfMeasure"); }
  public void setItemUnitOfMeasure(int i, String v) { set(i, "UnitOfMeasure", v); }

  public String getItemCost(int i) { return get(i, "Cost"); }
  public void setItemCost(int i, String v) { set(i, "Cost", v); }

  public String getItemAmount(int i) { return get(i, "Amount"); }
  public void setItemAmount(int i, String v) { set(i, "Amount", v); }

  public String getItemRate(int i) { return get(i, "Rate"); }
  public void setItemRate(int i, String v) { setPrice(i, "Rate", v); }

  public String getItemRatePercent(int i) { return get(i, "RatePercent"); }
  public void setItemRatePercent(int i, String v) { setPrice(i, "RatePercent", v); }

  public void setItemPriceLevelId(int i, String v) { setPrice(i, "PriceLevelRef/ListID", v); }
  public void setItemPriceLevelName(int i, String v) { setPrice(i, "PriceLevelRef/FullName", v); }

  public String getItemClassId(int i) { return get(i, "ClassRef/ListID"); }
  public void setItemClassId(int i, String v) { set(i, "ClassRef/ListID", v); }

  public String getItemClassName(int i) { return get(i, "ClassRef/FullName"); }
  public void setItemClassName(int i, String v) { set(i, "ClassRef/FullName", v); }

  public String getItemCustomerId(int i) { return get(i, "CustomerRef/ListID"); }
  public void setItemCustomerId(int i, String v) { set(i, "CustomerRef/ListID", v); }

  public String getItemCustomerName(int i) { return get(i, "CustomerRef/FullName"); }
  public void setItemCustomerName(int i, String v) { set(i, "CustomerRef/FullName", v); }

  public String getItemTaxCodeId(int i) { return get(i, "SalesTaxCodeRef/ListID"); }
  public void setItemTaxCodeId(int i, String v) { set(i, "SalesTaxCodeRef/ListID", v); }

  public String getItemTaxCodeName(int i) { return get(i, "SalesTaxCodeRef/FullName"); }
  public void setItemTaxCodeName(int i, String v) { set(i, "SalesTaxCodeRef/FullName", v); }

  public String getItemOverrideAccountId(int i) { return get(i, "OverrideItemAccountRef/ListID"); }
  public void setItemOverrideAccountId(int i, String v) { set(i, "OverrideItemAccountRef/ListID", v); }

  public String getItemOverrideAccountName(int i) { return get(i, "OverrideItemAccountRef/FullName"); }
  public void setItemOverrideAccountName(int i, String v) { set(i, "OverrideItemAccountRef/FullName", v); }

  public String getItemServiceDate(int i) { return get(i, "ServiceDate"); }
  public void setItemServiceDate(int i, String v) { set(i, "ServiceDate", v); }

  public String getItemOther1(int i) { return get(i, "Other1"); }
  public void setItemOther1(int i, String v) { set(i, "Other1", v); }

  public String getItemOther2(int i) { return get(i, "Other2"); }
  public void setItemOther2(int i, String v) { set(i, "Other2", v); }

  /** 0 unset, 1 billable, 2 not billable, 3 billed. */
  public int getItemBillableStatus(int i)
  {
    String v = get(i, "BillableStatus");
    for (int s = 1; s < BILLABLE.length; s++)
      if (BILLABLE[s].equalsIgnoreCase(v))
        return s;
    return 0;
  }

  public void setItemBillableStatus(int i, int status)
  {
    if (status < 0 || status >= BILLABLE.length)
      throw new QbException(107, "Illegal billable status " + status + ".");
    set(i, "BillableStatus", BILLABLE[status]);
  }

  /** 0 unset, 1 closed, 2 open. */
  public int getItemManuallyClosed(int i)
  {
    String v = get(i, "IsManuallyClosed");
    return v.equalsIgnoreCase("true") ? 1 : v.equalsIgnoreCase("false") ? 2 : 0;
  }

  public void setItemManuallyClosed(int i, int state)
  {
    if (state < 0 || state > 2)
      throw new QbException(107, "Illegal IsManuallyClosed value " + state + ".");
    set(i, "IsManuallyClosed", state == 1 ? "true" : state == 2 ? "false" : "");
  }

  /** The custom fields (DataExtRet elements) of an item line as read. */
  public String getCustomFields(int i) { return get(i, "#dataext"); }

  /** The aggregate an item line was read from. */
  public String getItemXml(int i) { return get(i, "#xml"); }

  // ---------------------------------------------------------------- writing

  private static void writeElement(StringBuilder sb, String name, Map<String, String> values)
  {
    if (name.endsWith("Ref"))
    {
      String id = values.get(name + "/ListID");
      String full = values.get(name + "/FullName");
      boolean hasId = id != null && id.length() > 0;
      boolean hasName = full != null && full.length() > 0;
      if (!hasId && !hasName)
        return;
      sb.append('<').append(name).append('>');
      if (hasId)
        sb.append("<ListID>").append(XmlEscaper.escape(id)).append("</ListID>");
      if (hasName)
        sb.append("<FullName>").append(XmlEscaper.escape(full)).append("</FullName>");
      sb.append("</").append(name).append('>');
      return;
    }
    String v = values.get(name);
    if (v == null || (v.length() == 0 && !name.equals("Desc")))
      return;
    sb.append('<').append(name).append('>').append(XmlEscaper.escape(v)).append("</").append(name).append('>');
  }

  /**
   * The group as the aggregate of a modification (XxxGroupMod): its TxnLineID ("-1" for a new
   * group), item group, quantity and unit of measure, then each item line (XxxLineMod, a new
   * line with TxnLineID -1).
   */
  public String getAggregate()
  {
    String groupTag = GROUP_TAGS[kind] + "Mod";
    String lineTag = LINE_TAGS[kind] + "Mod";
    StringBuilder sb = new StringBuilder("<" + groupTag + ">");
    String id = getTxnLineId();
    sb.append("<TxnLineID>").append(XmlEscaper.escape(id.length() == 0 ? "-1" : id)).append("</TxnLineID>");
    writeElement(sb, "ItemGroupRef", group);
    writeElement(sb, "Quantity", group);
    writeElement(sb, "UnitOfMeasure", group);
    boolean uomSet = QbxmlComponent.isVersionAtLeast(qbxmlVersion.length() == 0 ? QbxmlComponent.DEFAULT_VERSION : qbxmlVersion, "7.0");
    if (uomSet)
      writeElement(sb, "OverrideUOMSetRef", group);
    for (Map<String, String> line : lines)
    {
      sb.append('<').append(lineTag).append('>');
      String lineId = line.get("TxnLineID");
      sb.append("<TxnLineID>").append(XmlEscaper.escape(lineId == null || lineId.length() == 0 ? "-1" : lineId)).append("</TxnLineID>");
      for (String name : LINE_ORDER[kind])
        if (!name.equals("TxnLineID") && (uomSet || !name.equals("OverrideUOMSetRef")))
          writeElement(sb, name, line);
      sb.append("</").append(lineTag).append('>');
    }
    return sb.append("</").append(groupTag).append('>').toString();
  }
}