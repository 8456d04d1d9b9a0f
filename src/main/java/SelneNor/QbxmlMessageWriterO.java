package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickBooks price level: read by id or name (or loaded from a search result), its values and
 * per-item prices read back, and sent as a PriceLevelAdd, a PriceLevelMod (once selected for
 * modification) or a ListDel. A price level is either a fixed percentage (type 1) or a list of
 * per-item prices (type 2), each item referenced by ListID or FullName with a custom price or
 * a custom price percent.
 */
public class QbxmlMessageWriterO extends QbxmlObject
{
  public static final int FIXED_PERCENTAGE = 1;
  public static final int PER_ITEM = 2;

  /** Per-item prices: {ItemRef ListID, ItemRef FullName, CustomPrice, CustomPricePercent}. */
  private final List<String[]> items = new ArrayList<String[]>();
  private boolean itemsChanged = false;
  private int priceLevelType = 0;
  private String currencyName = "", currencyId = "";

  public QbxmlMessageWriterO()
  {
    super("PriceLevel", "List");
  }

  // ---------------------------------------------------------------- settings

  @Override
  protected void applyConfig(String name, String value) throws EncodingException
  {
    if (name.equalsIgnoreCase("CurrencyName"))
      currencyName = value;
    else if (name.equalsIgnoreCase("CurrencyId"))
      currencyId = value;
    else
      super.applyConfig(name, value);
  }

  /** Bare names read the loaded price level: EditSequence, TimeCreated, CurrencyName, CurrencyId ... */
  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (name.equalsIgnoreCase("CurrencyName"))
      return isLoaded() ? get("CurrencyRef.FullName") : currencyName;
    if (name.equalsIgnoreCase("CurrencyId"))
      return isLoaded() ? get("CurrencyRef.ListID") : currencyId;
    if (isLoaded() && get(name).length() > 0)
      return get(name);
    return super.configValue(name);
  }

  // ---------------------------------------------------------------- reading

  @Override
  protected void loaded() throws EncodingException
  {
    items.clear();
    itemsChanged = false;
    int n = count("PriceLevelPerItemRet");
    for (int i = 1; i <= n; i++)
    {
      String p = "PriceLevelPerItemRet[" + i + "].";
      items.add(new String[] { get(p + "ItemRef.ListID"), get(p + "ItemRef.FullName"), get(p + "CustomPrice"), get(p + "CustomPricePercent") });
    }
    String type = get("PriceLevelType");
    priceLevelType = type.equalsIgnoreCase("FixedPercentage") ? FIXED_PERCENTAGE : type.equalsIgnoreCase("PerItem") ? PER_ITEM : 0;
  }

  /** Loads a PriceLevelRet (e.g. a search result). */
  public void loadResponse(String xml) throws EncodingException
  {
    load(xml);
  }

  /** Reads the price level with the given name. */
  public void getByName(String name) throws EncodingException
  {
    fetchByName(name);
  }

  /** Reads the price level with the given ListID and makes the values set afterwards a PriceLevelMod of it. */
  public void addValue(String id) throws EncodingException
  {
    fetch(id);
    properties.clear();
    setValue("ListID", get("ListID"));
    setValue("EditSequence", get("EditSequence"));
  }

  public String getListId()
  {
    String set = getValueSet("ListID");
    return isLoaded() ? get("ListID") : set;
  }

  public String getName()
  {
    return isLoaded() ? get("Name") : getValueSet("Name");
  }

  public boolean isActive()
  {
    String v = isLoaded() ? get("IsActive") : getValueSet("IsActive");
    return v.length() == 0 || v.equalsIgnoreCase("true");
  }

  public String getFixedPercentage()
  {
    return isLoaded() ? get("PriceLevelFixedPercentage") : getValueSet("PriceLevelFixedPercentage");
  }

  /** 1 for a fixed percentage, 2 for per-item prices, 0 when unknown. */
  public int getPriceLevelType()
  {
    return priceLevelType;
  }

  public int getItemCount()
  {
    return items.size();
  }

  private String[] item(int index) throws EncodingException
  {
    if (index < 0 || index >= items.size())
      throw new QbException(302, "Item index " + index + " out of bounds.");
    return items.get(index);
  }

  public String getItemListId(int index) throws EncodingException { return item(index)[0]; }
  public String getItemFullName(int index) throws EncodingException { return item(index)[1]; }
  public String getItemCustomPrice(int index) throws EncodingException { return item(index)[2]; }
  public String getItemCustomPricePercent(int index) throws EncodingException { return item(index)[3]; }

  // ---------------------------------------------------------------- writing

  /** Selects the price level a ListDel removes. */
  public void setId(String id) throws EncodingException
  {
    setValue("ListID", id);
  }

  public void setName(String name) throws EncodingException
  {
    setValue("Name", name);
  }

  public void setActive(boolean active) throws EncodingException
  {
    setValue("IsActive", active ? "true" : "false");
  }

  public void setPriceLevelType(int type) throws EncodingException
  {
    if (type != FIXED_PERCENTAGE && type != PER_ITEM)
      throw new QbException(104, "Invalid price level type " + type + ".");
    priceLevelType = type;
  }

  public void setFixedPercentage(String percent) throws EncodingException
  {
    setValue("PriceLevelFixedPercentage", percent);
  }

  /** Adds an empty per-item price, set with the setItem* methods. */
  public void addItem()
  {
    items.add(new String[] { "", "", "", "" });
    itemsChanged = true;
  }

  private void setItem(int index, int field, String value) throws EncodingException
  {
    item(index)[field] = value == null ? "" : value;
    if (field == 2)
      item(index)[3] = "";
    else if (field == 3)
      item(index)[2] = "";
    itemsChanged = true;
  }

  public void setItemListId(int index, String value) throws EncodingException { setItem(index, 0, value); }
  public void setItemFullName(int index, String value) throws EncodingException { setItem(index, 1, value); }
  public void setItemCustomPrice(int index, String value) throws EncodingException { setItem(index, 2, value); }
  public void setItemCustomPricePercent(int index, String value) throws EncodingException { setItem(index, 3, value); }

  private static String el(String name, String value)
  {
    return "<" + name + ">" + XmlEscaper.escape(value) + "</" + name + ">";
  }

  /** The properties set, then the per-item prices (when changed) and the currency. */
  @Override
  protected String propertiesXml()
  {
    StringBuilder sb = new StringBuilder(super.propertiesXml());
    if (itemsChanged && priceLevelType != FIXED_PERCENTAGE)
      for (String[] it : items)
      {
        sb.append("<PriceLevelPerItem><ItemRef>");
        if (it[0].length() > 0)
          sb.append(el("ListID", it[0]));
        if (it[1].length() > 0)
          sb.append(el("FullName", it[1]));
        sb.append("</ItemRef>");
        sb.append(it[3].length() > 0 ? el("CustomPricePercent", it[3]) : el("CustomPrice", it[2]));
        sb.append("</PriceLevelPerItem>");
      }
    if (currencyId.length() > 0 || currencyName.length() > 0)
    {
      sb.append("<CurrencyRef>");
      if (currencyId.length() > 0)
        sb.append(el("ListID", currencyId));
      if (currencyName.length() > 0)
        sb.append(el("FullName", currencyName));
      sb.append("</CurrencyRef>");
    }
    return sb.toString();
  }

  /** Sends the PriceLevelAdd (or PriceLevelMod) of the values set. */
  public void finishRequest() throws EncodingException
  {
    submit();
    currencyName = "";
    currencyId = "";
  }

  /** Deletes the price level selected by {@link #setId(String)}. */
  public void send() throws EncodingException
  {
    delete();
  }

  /** The request of the values set; the whole QBXML document with FullRequest=True. */
  public String getOutput() throws EncodingException
  {
    String rq = buildRequest();
    return isSettingTrue("FullRequest") ? frameRequest(rq) : rq;
  }

  /** The request of the values set before it is sent, else the last request sent. */
  @Override
  public String getRequestXml()
  {
    if (properties.isEmpty() && !itemsChanged)
      return super.getRequestXml();
    try
    {
      return getOutput();
    }
    catch (EncodingException e)
    {
      return super.getRequestXml();
    }
  }
}
