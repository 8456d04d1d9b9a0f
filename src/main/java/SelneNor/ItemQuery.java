package SelneNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A QuickBooks item of any type (service, inventory, non-inventory, payment, discount, sales
 * tax, subtotal, other charge, inventory assembly, group, sales tax group, fixed asset): read by
 * ListID or name (or loaded from a search result), its values read back wherever its type keeps
 * them, and sent as an ItemXxxAdd, or an ItemXxxMod once selected by {@link #setId(String)}.
 * Values are named as the operations name them (Price, Account, PurchaseCost, AssetNotes ...);
 * each type writes them into its own elements, in QBXML order.
 */
public class ItemQuery extends QbxmlObject
{
  private static final String[] TYPES = { "", "Service", "Inventory", "NonInventory", "Payment", "Discount", "SalesTax",
      "Subtotal", "OtherCharge", "InventoryAssembly", "Group", "SalesTaxGroup", "FixedAsset" };

  /** Where each value is read from, the first path present winning ("A.B" is B inside A). */
  private static final String[][] READ = {
      { "Description", "SalesOrPurchase.Desc", "SalesAndPurchase.SalesDesc", "SalesDesc", "ItemDesc", "FixedAssetSalesInfo.SalesDesc" },
      { "Price", "SalesOrPurchase.Price", "SalesAndPurchase.SalesPrice", "SalesPrice", "DiscountRate", "TaxRate", "FixedAssetSalesInfo.SalesPrice" },
      { "PricePercent", "SalesOrPurchase.PricePercent", "DiscountRatePercent" },
      { "AccountRef", "SalesOrPurchase.AccountRef", "SalesAndPurchase.IncomeAccountRef", "IncomeAccountRef", "AccountRef", "DepositToAccountRef" },
      { "PurchaseCost", "SalesAndPurchase.PurchaseCost", "PurchaseCost" },
      { "PurchaseDescription", "SalesAndPurchase.PurchaseDesc", "PurchaseDesc" },
      { "ExpenseAccountRef", "SalesAndPurchase.ExpenseAccountRef" },
      { "PrefVendorRef", "SalesAndPurchase.PrefVendorRef", "PrefVendorRef" },
      { "ReorderPoint", "ReorderPoint", "BuildPoint" },
      { "DateSold", "FixedAssetSalesInfo.SalesDate" },
      { "SalesExpense", "FixedAssetSalesInfo.SalesExpense" },
      { "PartNumber", "ManufacturerPartNumber" },
      { "TaxIncluded", "IsTaxIncluded" },
      { "AssetAcquiredAs", "AcquiredAs" },
      { "AssetDescription", "AssetDesc" },
      { "AssetLocation", "Location" },
      { "AssetPONumber", "PONumber" },
      { "AssetSerialNumber", "SerialNumber" },
      { "AssetWarrantyExpires", "WarrantyExpDate" },
      { "AssetNotes", "Notes" },
      { "AssetCostBasis", "CostBasis" },
      { "AssetDepreciation", "YearEndAccumulatedDepreciation" },
      { "AssetBookValue", "YearEndBookValue" },
      { "InventoryAverageCost", "AverageCost" },
      { "InventoryQuantityOnOrder", "QuantityOnOrder" },
      { "InventoryQuantityOnSalesOrder", "QuantityOnSalesOrder" } };

  /** Values that are references: the value names of their FullName and ListID, and the reference element read. */
  private static final String[][] REFS = {
      { "ParentName", "ParentId", "ParentRef" },
      { "Account", "AccountId", "AccountRef" },
      { "TaxCodeName", "TaxCodeId", "SalesTaxCodeRef" },
      { "PurchaseTaxCodeName", "PurchaseTaxCodeId", "PurchaseTaxCodeRef" },
      { "ExpenseAccount", "ExpenseAccountId", "ExpenseAccountRef" },
      { "PreferredVendor", "PreferredVendorId", "PrefVendorRef" },
      { "CogsAccount", "CogsAccountId", "COGSAccountRef" },
      { "AssetAccount", "AssetAccountId", "AssetAccountRef" },
      { "PaymentMethodName", "PaymentMethodId", "PaymentMethodRef" },
      { "TaxVendorName", "TaxVendorId", "TaxVendorRef" },
      { "UnitOfMeasureName", "UnitOfMeasureId", "UnitOfMeasureSetRef" } };

  private int type = 0;
  /** The values set for the next request, by value name. */
  private final Map<String, String> values = new LinkedHashMap<String, String>();
  /** Group or assembly lines {ListID, FullName, Quantity}, and sales tax group lines {ListID, FullName}. */
  private final List<String[]> lines = new ArrayList<String[]>();
  private final List<String[]> taxLines = new ArrayList<String[]>();
  private boolean linesChanged = false;

  public ItemQuery()
  {
    super("Item", "List");
  }

  // ---------------------------------------------------------------- settings and values

  /** A value or setting: "Name=Value" sets it, a bare name reads it. */
  public String option(String setting) throws EncodingException
  {
    int eq = setting.indexOf('=');
    if (eq < 0)
      return read(setting.trim());
    String name = setting.substring(0, eq).trim();
    String value = unquote(setting.substring(eq + 1).trim());
    if (isValueName(name))
      values.put(canonical(name), value);
    else
      config(setting);
    return "";
  }

  private static boolean isValueName(String name)
  {
    if (name.startsWith("BarCode.") || name.equalsIgnoreCase("IsActive") || name.equalsIgnoreCase("IsPrintItemsInGroup")
        || name.equalsIgnoreCase("SpecialItemType") || name.equalsIgnoreCase("VendorOrPayeeName") || name.equalsIgnoreCase("TaxRate")
        || name.equalsIgnoreCase("InventoryDate") || name.equalsIgnoreCase("AssetNumber"))
      return true;
    for (String[] r : READ)
      if (r[0].equalsIgnoreCase(name))
        return true;
    for (String[] r : REFS)
      if (r[0].equalsIgnoreCase(name) || r[1].equalsIgnoreCase(name))
        return true;
    return false;
  }

  private static String canonical(String name)
  {
    for (String[] r : READ)
      if (r[0].equalsIgnoreCase(name))
        return r[0];
    for (String[] r : REFS)
    {
      if (r[0].equalsIgnoreCase(name))
        return r[0];
      if (r[1].equalsIgnoreCase(name))
        return r[1];
    }
    return name;
  }

  private String first(String... paths)
  {
    for (String p : paths)
    {
      String v = get(p);
      if (v.length() > 0)
        return v;
    }
    return "";
  }

  /** A value: the one set for the next request, else the loaded item's. */
  private String read(String name) throws EncodingException
  {
    String key = canonical(name);
    if (values.containsKey(key))
      return values.get(key);
    if (!isLoaded())
      return config(name);
    for (String[] r : READ)
      if (r[0].equals(key))
        return first(java.util.Arrays.copyOfRange(r, 1, r.length));
    for (String[] r : REFS)
      if (r[0].equals(key) || r[1].equals(key))
      {
        String field = r[0].equals(key) ? "FullName" : "ListID";
        for (String[] rr : READ)
          if (rr[0].equals(r[2]))
          {
            StringBuilder found = new StringBuilder();
            for (int i = 1; i < rr.length && found.length() == 0; i++)
              found.append(get(rr[i] + "." + field));
            return found.toString();
          }
        return get(r[2] + "." + field);
      }
    if (key.equals("BarCodeValue"))
      return first("BarCodeValue", "BarCode.BarCodeValue");
    return get(key);
  }

  private void set(String name, String value)
  {
    values.put(name, value == null ? "" : value);
  }

  // ---------------------------------------------------------------- type

  /** 0 unknown, 1 service ... 11 sales tax group, 12 fixed asset. */
  public void setType(int type) throws EncodingException
  {
    if (type < 0 || type >= TYPES.length)
      throw new QbException(104, "Invalid item type " + type + ".");
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  @Override
  protected void loaded() throws EncodingException
  {
    String tag = ret.getName();
    for (int i = 1; i < TYPES.length; i++)
      if (tag.equals("Item" + TYPES[i] + "Ret"))
        type = i;
    objectName = "Item" + TYPES[type];
    lines.clear();
    taxLines.clear();
    linesChanged = false;
    values.clear();
    String line = type == 9 ? "ItemInventoryAssemblyLine" : "ItemGroupLine";
    String ref = type == 9 ? "ItemInventoryRef" : "ItemRef";
    for (int i = 1; i <= count(line); i++)
      lines.add(new String[] { get(line + "[" + i + "]." + ref + ".ListID"), get(line + "[" + i + "]." + ref + ".FullName"),
          get(line + "[" + i + "].Quantity") });
    for (int i = 1; i <= count("ItemSalesTaxRef"); i++)
      taxLines.add(new String[] { get("ItemSalesTaxRef[" + i + "].ListID"), get("ItemSalesTaxRef[" + i + "].FullName") });
  }

  // ---------------------------------------------------------------- selecting and loading

  /** Reads the item with the given ListID and makes the values set afterwards an ItemXxxMod of it. */
  public void setId(String id) throws EncodingException
  {
    objectName = "Item";
    fetch(id);
    properties.clear();
    setValue("ListID", get("ListID"));
    setValue("EditSequence", get("EditSequence"));
  }

  /** Reads the item with the given full name. */
  public void fetchByName(String fullName) throws EncodingException
  {
    objectName = "Item";
    super.fetchByName(fullName);
  }

  public String getId() { return isLoaded() ? get("ListID") : getValueSet("ListID"); }
  public String getName() throws EncodingException { return values.containsKey("Name") ? values.get("Name") : get("Name"); }

  /** The request of the values set. */
  public String getRequest() throws EncodingException
  {
    String rq = buildRequest();
    return isSettingTrue("FullRequest") ? frameRequest(rq) : rq;
  }

  // ---------------------------------------------------------------- named values

  public void setName(String v) { set("Name", v); }
  public String getDescription() throws EncodingException { return read("Description"); }
  public void setDescription(String v) { set("Description", v); }
  public String getParentName() throws EncodingException { return read("ParentName"); }
  public void setParentName(String v) { set("ParentName", v); }
  public String getParentId() throws EncodingException { return read("ParentId"); }
  public void setParentId(String v) { set("ParentId", v); }
  public String getAccount() throws EncodingException { return read("Account"); }
  public void setAccount(String v) { set("Account", v); }
  public String getAccountId() throws EncodingException { return read("AccountId"); }
  public void setAccountId(String v) { set("AccountId", v); }
  public String getPrice() throws EncodingException { return read("Price"); }
  public void setPrice(String v) { set("Price", v); }
  public String getPricePercent() throws EncodingException { return read("PricePercent"); }
  public void setPricePercent(String v) { set("PricePercent", v); }
  public String getTaxCode() throws EncodingException { return read("TaxCodeName"); }
  public void setTaxCode(String v) { set("TaxCodeName", v); }
  public String getTaxCodeId() throws EncodingException { return read("TaxCodeId"); }
  public void setTaxCodeId(String v) { set("TaxCodeId", v); }
  public String getDateSold() throws EncodingException { return read("DateSold"); }
  public void setDateSold(String v) { set("DateSold", v); }
  public String getPurchaseCost() throws EncodingException { return read("PurchaseCost"); }
  public void setPurchaseCost(String v) { set("PurchaseCost", v); }
  public String getPurchaseDate() { return values.containsKey("PurchaseDate") ? values.get("PurchaseDate") : get("PurchaseDate"); }
  public void setPurchaseDate(String v) { set("PurchaseDate", v); }
  public String getPurchaseDescription() throws EncodingException { return read("PurchaseDescription"); }
  public void setPurchaseDescription(String v) { set("PurchaseDescription", v); }
  public String getExpenseAccount() throws EncodingException { return read("ExpenseAccount"); }
  public void setExpenseAccount(String v) { set("ExpenseAccount", v); }
  public String getExpenseAccountId() throws EncodingException { return read("ExpenseAccountId"); }
  public void setExpenseAccountId(String v) { set("ExpenseAccountId", v); }
  public String getPreferredVendor() throws EncodingException { return read("PreferredVendor"); }
  public void setPreferredVendor(String v) { set("PreferredVendor", v); }
  public String getPreferredVendorId() throws EncodingException { return read("PreferredVendorId"); }
  public void setPreferredVendorId(String v) { set("PreferredVendorId", v); }
  public String getCogsAccount() throws EncodingException { return read("CogsAccount"); }
  public void setCogsAccount(String v) { set("CogsAccount", v); }
  public String getCogsAccountId() throws EncodingException { return read("CogsAccountId"); }
  public void setCogsAccountId(String v) { set("CogsAccountId", v); }
  public String getAssetAccount() throws EncodingException { return read("AssetAccount"); }
  public void setAssetAccount(String v) { set("AssetAccount", v); }
  public String getAssetAccountId() throws EncodingException { return read("AssetAccountId"); }
  public void setAssetAccountId(String v) { set("AssetAccountId", v); }
  public String getQuantityOnHand() throws EncodingException { return values.containsKey("QuantityOnHand") ? values.get("QuantityOnHand") : get("QuantityOnHand"); }
  public void setQuantityOnHand(String v) { set("QuantityOnHand", v); }
  public String getReorderPoint() throws EncodingException { return read("ReorderPoint"); }
  public void setReorderPoint(String v) { set("ReorderPoint", v); }
  public void setTotalValue(String v) { set("TotalValue", v); }

  // ---------------------------------------------------------------- lines

  private String[] line(List<String[]> list, int index) throws EncodingException
  {
    if (index < 0 || index >= list.size())
      throw new QbException(302, "Line index " + index + " out of bounds.");
    return list.get(index);
  }

  public int getLineItemCount() { return lines.size(); }
  public int lineCount() { return type == 11 ? taxLines.size() : lines.size(); }
  public void addLineItem() { lines.add(new String[] { "", "", "" }); linesChanged = true; }
  public void clearLineItems() { lines.clear(); linesChanged = true; }
  public void removeLineItem(int index) throws EncodingException { line(lines, index); lines.remove(index); linesChanged = true; }
  public String getLineItemId(int index) throws EncodingException { return line(lines, index)[0]; }
  public String getLineItemName(int index) throws EncodingException { return line(lines, index)[1]; }
  public String getLineItemQuantity(int index) throws EncodingException { return line(lines, index)[2]; }
  public void setLineItemId(int index, String v) throws EncodingException { line(lines, index)[0] = v; linesChanged = true; }
  public void setLineItemName(int index, String v) throws EncodingException { line(lines, index)[1] = v; linesChanged = true; }
  public void setLineItemQuantity(int index, String v) throws EncodingException { line(lines, index)[2] = v; linesChanged = true; }

  public int getSalesTaxLineCount() { return taxLines.size(); }
  public void addSalesTaxLine() { taxLines.add(new String[] { "", "" }); linesChanged = true; }
  public void clearSalesTaxLines() { taxLines.clear(); linesChanged = true; }
  public void removeSalesTaxLine(int index) throws EncodingException { line(taxLines, index); taxLines.remove(index); linesChanged = true; }
  public String getSalesTaxLineId(int index) throws EncodingException { return line(taxLines, index)[0]; }
  public String getSalesTaxLineName(int index) throws EncodingException { return line(taxLines, index)[1]; }
  public void setSalesTaxLineId(int index, String v) throws EncodingException { line(taxLines, index)[0] = v; linesChanged = true; }
  public void setSalesTaxLineName(int index, String v) throws EncodingException { line(taxLines, index)[1] = v; linesChanged = true; }

  // ---------------------------------------------------------------- writing

  private static String el(String name, String value)
  {
    return value == null || value.length() == 0 ? "" : "<" + name + ">" + XmlEscaper.escape(value) + "</" + name + ">";
  }

  private String v(String name)
  {
    String s = values.get(name);
    return s == null ? "" : s;
  }

  /** A reference element from the value names of its FullName and ListID. */
  private String ref(String element, String nameKey, String idKey)
  {
    String inner = el("ListID", v(idKey)) + el("FullName", v(nameKey));
    return inner.length() == 0 ? "" : "<" + element + ">" + inner + "</" + element + ">";
  }

  private static String wrap(String element, String inner)
  {
    return inner.length() == 0 ? "" : "<" + element + ">" + inner + "</" + element + ">";
  }

  private String bool(String name)
  {
    String s = v(name);
    if (s.length() == 0)
      return "";
    return s.equalsIgnoreCase("true") || s.equals("1") ? "true" : "false";
  }

  /** The elements of the item for its type, in QBXML order. */
  @Override
  protected String propertiesXml()
  {
    StringBuilder sb = new StringBuilder(super.propertiesXml());
    sb.append(el("Name", v("Name")));
    String barCode = el("BarCodeValue", v("BarCode.BarCodeValue")) + el("AssignEvenIfUsed", v("BarCode.AssignEvenIfUsed").toLowerCase())
        + el("AllowOverride", v("BarCode.AllowOverride").toLowerCase());
    if (v("BarCode.BarCodeValue").length() > 0)
      sb.append(wrap("BarCode", barCode));
    sb.append(el("IsActive", bool("IsActive")));
    if (type != 6 && type != 11 && type != 12 && type != 4)
      sb.append(ref("ParentRef", "ParentName", "ParentId"));
    boolean inventory = type == 2 || type == 9;
    if (inventory || type == 3)
      sb.append(el("ManufacturerPartNumber", v("PartNumber")));
    if (type == 1 || type == 2 || type == 3 || type == 8 || type == 9)
      sb.append(ref("UnitOfMeasureSetRef", "UnitOfMeasureName", "UnitOfMeasureId")).append(el("IsTaxIncluded", bool("TaxIncluded")));
    if (type != 12 && type != 4 && type != 10)
      sb.append(ref("SalesTaxCodeRef", "TaxCodeName", "TaxCodeId"));
    switch (type)
    {
      case 1: case 3: case 8:
        boolean both = v("PurchaseCost").length() > 0 || v("PurchaseDescription").length() > 0 || v("ExpenseAccount").length() > 0
            || v("ExpenseAccountId").length() > 0 || v("PreferredVendor").length() > 0 || v("PreferredVendorId").length() > 0;
        if (both)
          sb.append(wrap("SalesAndPurchase", el("SalesDesc", v("Description")) + el("SalesPrice", v("Price"))
              + ref("IncomeAccountRef", "Account", "AccountId") + el("PurchaseDesc", v("PurchaseDescription")) + el("PurchaseCost", v("PurchaseCost"))
              + ref("PurchaseTaxCodeRef", "PurchaseTaxCodeName", "PurchaseTaxCodeId")
              + ref("ExpenseAccountRef", "ExpenseAccount", "ExpenseAccountId") + ref("PrefVendorRef", "PreferredVendor", "PreferredVendorId")));
        else
          sb.append(wrap("SalesOrPurchase", el("Desc", v("Description"))
              + (v("PricePercent").length() > 0 ? el("PricePercent", v("PricePercent")) : el("Price", v("Price")))
              + ref("AccountRef", "Account", "AccountId")));
        break;
      case 2: case 9:
        sb.append(el("SalesDesc", v("Description"))).append(el("SalesPrice", v("Price"))).append(ref("IncomeAccountRef", "Account", "AccountId"))
            .append(el("PurchaseDesc", v("PurchaseDescription"))).append(el("PurchaseCost", v("PurchaseCost")))
            .append(ref("PurchaseTaxCodeRef", "PurchaseTaxCodeName", "PurchaseTaxCodeId"))
            .append(ref("COGSAccountRef", "CogsAccount", "CogsAccountId")).append(ref("PrefVendorRef", "PreferredVendor", "PreferredVendorId"))
            .append(ref("AssetAccountRef", "AssetAccount", "AssetAccountId"));
        if (type == 9 && (linesChanged || !isModification()))
          for (String[] l : lines)
            sb.append("<ItemInventoryAssemblyLine>").append(wrap("ItemInventoryRef", el("ListID", l[0]) + el("FullName", l[1])))
                .append(el("Quantity", l[2])).append("</ItemInventoryAssemblyLine>");
        sb.append(el(type == 9 ? "BuildPoint" : "ReorderPoint", v("ReorderPoint")));
        if (!isModification())
          sb.append(el("QuantityOnHand", v("QuantityOnHand"))).append(el("TotalValue", v("TotalValue"))).append(el("InventoryDate", v("InventoryDate")));
        break;
      case 4:
        sb.append(el("ItemDesc", v("Description"))).append(ref("DepositToAccountRef", "Account", "AccountId"))
            .append(ref("PaymentMethodRef", "PaymentMethodName", "PaymentMethodId"));
        break;
      case 5:
        sb.append(el("ItemDesc", v("Description")))
            .append(v("PricePercent").length() > 0 ? el("DiscountRatePercent", v("PricePercent")) : el("DiscountRate", v("Price")))
            .append(ref("AccountRef", "Account", "AccountId"));
        break;
      case 6:
        sb.append(el("ItemDesc", v("Description"))).append(el("TaxRate", v("TaxRate").length() > 0 ? v("TaxRate") : v("Price")))
            .append(ref("TaxVendorRef", "TaxVendorName", "TaxVendorId"));
        break;
      case 7:
        sb.append(el("ItemDesc", v("Description")));
        break;
      case 10:
        sb.append(el("ItemDesc", v("Description"))).append(el("IsPrintItemsInGroup", bool("IsPrintItemsInGroup")));
        if (isModification() && linesChanged && lines.isEmpty())
          sb.append("<ClearItemsInGroup>true</ClearItemsInGroup>");
        else if (linesChanged || !isModification())
          for (String[] l : lines)
            sb.append("<ItemGroupLine>").append(wrap("ItemRef", el("ListID", l[0]) + el("FullName", l[1]))).append(el("Quantity", l[2]))
                .append("</ItemGroupLine>");
        break;
      case 11:
        sb.append(el("ItemDesc", v("Description")));
        if (linesChanged || !isModification())
          for (String[] l : taxLines)
            sb.append(wrap("ItemSalesTaxRef", el("ListID", l[0]) + el("FullName", l[1])));
        break;
      case 12:
        sb.append(el("AcquiredAs", v("AssetAcquiredAs"))).append(el("PurchaseDesc", v("PurchaseDescription")))
            .append(el("PurchaseDate", v("PurchaseDate"))).append(el("PurchaseCost", v("PurchaseCost")))
            .append(el("VendorOrPayeeName", v("VendorOrPayeeName"))).append(ref("AssetAccountRef", "AssetAccount", "AssetAccountId"))
            .append(wrap("FixedAssetSalesInfo", el("SalesDesc", v("Description")) + el("SalesDate", v("DateSold"))
                + el("SalesPrice", v("Price")) + el("SalesExpense", v("SalesExpense"))))
            .append(el("AssetDesc", v("AssetDescription"))).append(el("Location", v("AssetLocation"))).append(el("PONumber", v("AssetPONumber")))
            .append(el("SerialNumber", v("AssetSerialNumber"))).append(el("WarrantyExpDate", v("AssetWarrantyExpires")))
            .append(el("Notes", v("AssetNotes"))).append(el("AssetNumber", v("AssetNumber"))).append(el("CostBasis", v("AssetCostBasis")))
            .append(el("YearEndAccumulatedDepreciation", v("AssetDepreciation"))).append(el("YearEndBookValue", v("AssetBookValue")));
        break;
      default:
        break;
    }
    sb.append(el("SpecialItemType", v("SpecialItemType")));
    return sb.toString();
  }

  private void requireType() throws EncodingException
  {
    if (type <= 0)
      throw new QbException(201, "The item type must be set.");
    objectName = "Item" + TYPES[type];
  }

  /** Sends the ItemXxxAdd (or ItemXxxMod) of the values set and loads the item returned. */
  public void finishRequest() throws EncodingException
  {
    requireType();
    submit();
  }

  /** Deletes the item selected by {@link #setId(String)}. */
  public void delete() throws EncodingException
  {
    requireType();
    delete(getId());
  }

  /** Sets a custom field (a DataExt of owner 0) of the item at QuickBooks. */
  public void addCustomField(String name, String value) throws EncodingException
  {
    String rq = "<DataExtModRq><DataExtMod><OwnerID>0</OwnerID>" + el("DataExtName", name)
        + "<ListDataExtType>Item</ListDataExtType><ListObjRef>" + el("ListID", getId()) + "</ListObjRef>"
        + "<DataExtValue>" + XmlEscaper.escape(value == null ? "" : value) + "</DataExtValue></DataExtMod></DataExtModRq>";
    readResponse(sendMessages(rq), "DataExtModRs");
  }
}
