package SelneNor;

/**
 * A QuickBooks customer: read by id or full name (or loaded from a search result), its values
 * and addresses read back, and its properties sent as a CustomerMod (with ListID set) or a
 * CustomerAdd. Addresses are QBXML aggregates (&lt;BillAddress&gt;...&lt;/BillAddress&gt;).
 */
public class CustomerBuilder extends QbxmlObject
{
  /** Properties set after {@link #closeMainSection()}, written after the main ones. */
  private final java.util.List<String[]> trailing = new java.util.ArrayList<String[]>();
  private boolean mainClosed = false;

  public CustomerBuilder()
  {
    super("Customer", "List");
  }

  public void setConfig(String setting) throws EncodingException { config(setting); }
  public void addOption(String setting) throws EncodingException { config(setting); }

  /**
   * "Name=Value" is a setting; a bare name reads a value of the loaded customer, with the counts
   * ShipToAddressCount, AdditionalNotesCount and ContactsRetCount.
   */
  public String field(String setting) throws EncodingException
  {
    if (setting != null && setting.indexOf('=') >= 0)
      return config(setting);
    return configValue(setting == null ? "" : setting.trim());
  }

  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (name.endsWith("Count") && name.length() > 5 && isLoaded())
    {
      String element = name.substring(0, name.length() - 5);
      if (element.equals("AdditionalNotes"))
        element = "AdditionalNotesRet";
      return String.valueOf(count(element));
    }
    if (isLoaded() && get(name).length() > 0)
      return get(name);
    return super.configValue(name);
  }

  public String getVersion()
  {
    return qbxmlVersion;
  }

  /** Loads a CustomerRet (e.g. a search result). */
  public void loadRow(String xml) throws EncodingException { load(xml); }
  public void loadXml(String xml) throws EncodingException { load(xml); }

  /**
   * Selects the customer by ListID: reads it from QuickBooks (its addresses can then be read)
   * and makes the properties set afterwards a CustomerMod of it.
   */
  public void setId(String id) throws EncodingException
  {
    fetch(id);
    properties.clear();
    super.setValue("ListID", get("ListID"));
    super.setValue("EditSequence", get("EditSequence"));
  }

  public void setCustomerId(String id) throws EncodingException { setId(id); }
  public void findById(String id) throws EncodingException { setId(id); }

  /** Selects the customer by full name, as {@link #setId(String)} does by ListID. */
  public void setName(String fullName) throws EncodingException
  {
    fetchByName(fullName);
    properties.clear();
    super.setValue("ListID", get("ListID"));
    super.setValue("EditSequence", get("EditSequence"));
  }

  public void setCustomerName(String fullName) throws EncodingException { setName(fullName); }
  public void setFullName(String fullName) throws EncodingException { setName(fullName); }
  public void findByName(String fullName) throws EncodingException { setName(fullName); }

  public String getFullName() { return get("FullName"); }
  public String getListId() { return get("ListID"); }

  /** The bill address: the loaded customer's, or the one set for the request. */
  public String getBillAddress()
  {
    String set = getValueSet("BillAddress");
    return set.length() > 0 ? set : get("BillAddress");
  }

  public String getBillingAddress() { return getBillAddress(); }

  public String getShipAddress()
  {
    String set = getValueSet("ShipAddress");
    return set.length() > 0 ? set : get("ShipAddress");
  }

  public String getShippingAddress() { return getShipAddress(); }
  public String getShipAddressXml() { return getShipAddress(); }

  /** Sets the bill address aggregate (an empty one is left out). */
  public void setBillAddress(String xml) throws EncodingException
  {
    if (xml != null && xml.length() > 0)
      setXmlValue("BillAddress", xml);
  }

  public void setShipAddress(String xml) throws EncodingException
  {
    if (xml != null && xml.length() > 0)
      setXmlValue("ShipAddress", xml);
  }

  /** Ends the main part of the request: later properties (ship-to addresses) follow it. */
  public void closeMainSection()
  {
    mainClosed = true;
  }

  @Override
  public void setValue(String name, String value) throws EncodingException
  {
    if (mainClosed)
      trailing.add(new String[] { name, value == null ? "" : value, "text" });
    else
      super.setValue(name, value);
  }

  @Override
  public void setXmlValue(String name, String xml) throws EncodingException
  {
    if (mainClosed)
      trailing.add(new String[] { name, xml == null ? "" : xml, "xml" });
    else
      super.setXmlValue(name, xml);
  }

  @Override
  protected String propertiesXml()
  {
    properties.addAll(trailing);
    trailing.clear();
    mainClosed = false;
    return super.propertiesXml();
  }
}
