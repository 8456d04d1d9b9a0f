package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickBooks customer: read by id or full name (or loaded from a search result), its values
 * and addresses read back, and its properties sent as a CustomerMod (with ListID set) or a
 * CustomerAdd. Addresses are QBXML aggregates (&lt;BillAddress&gt;...&lt;/BillAddress&gt;).
 *
 * Its properties are also set and read by name through {@link #field(String)} ("FirstName=Jo",
 * "ClassName", ...), with the repeated aggregates ShipToAddress, ContactsRet, AdditionalNotes
 * and AdditionalContactRef given as XxxCount and XxxAggregate[i]. The request writes the
 * properties in the order of the QBXML schema, whatever the order they were set in.
 */
public class CustomerBuilder extends QbxmlObject
{
  /** The elements of CustomerAdd and CustomerMod, in schema order. */
  private static final String[] ORDER = { "ListID", "EditSequence", "Name", "IsActive", "ClassRef", "ParentRef", "CompanyName",
      "Salutation", "FirstName", "MiddleName", "LastName", "JobTitle", "BillAddress", "ShipAddress", "ShipToAddress", "PrintAs",
      "Phone", "AltPhone", "Fax", "Email", "Cc", "Contact", "AltContact", "AdditionalContactRef", "Contacts", "CustomerTypeRef",
      "TermsRef", "SalesRepRef", "OpenBalance", "OpenBalanceDate", "SalesTaxCodeRef", "ItemSalesTaxRef", "SalesTaxCountry",
      "ResaleNumber", "AccountNumber", "CreditLimit", "PreferredPaymentMethodRef", "CreditCardInfo", "JobStatus", "JobStartDate",
      "JobProjectedEndDate", "JobEndDate", "JobDesc", "JobTypeRef", "Notes", "AdditionalNotes", "PreferredDeliveryMethod",
      "PriceLevelRef", "ExternalGUID", "TaxRegistrationNumber", "CurrencyRef" };
  /** The order of the elements inside the aggregates (references, credit card). */
  private static final String[] SUB_ORDER = { "ListID", "FullName", "CreditCardNumber", "ExpirationMonth", "ExpirationYear",
      "NameOnCard", "CreditCardAddress", "CreditCardPostalCode" };
  /** Property names as the operations give them, and the elements they stand for. */
  private static final String[][] PROPERTIES = { { "Name", "Name" }, { "IsActive", "IsActive" }, { "ClassId", "ClassRef.ListID" },
      { "ClassName", "ClassRef.FullName" }, { "ParentId", "ParentRef.ListID" }, { "ParentName", "ParentRef.FullName" },
      { "CompanyName", "CompanyName" }, { "Company", "CompanyName" }, { "Salutation", "Salutation" }, { "FirstName", "FirstName" },
      { "MiddleInitial", "MiddleName" }, { "MiddleName", "MiddleName" }, { "LastName", "LastName" }, { "JobTitle", "JobTitle" },
      { "PrintAs", "PrintAs" }, { "Phone", "Phone" }, { "AltPhone", "AltPhone" }, { "Fax", "Fax" }, { "Email", "Email" }, { "Cc", "Cc" },
      { "Contact", "Contact" }, { "AltContact", "AltContact" }, { "TypeId", "CustomerTypeRef.ListID" },
      { "Type", "CustomerTypeRef.FullName" }, { "TermsId", "TermsRef.ListID" }, { "Terms", "TermsRef.FullName" },
      { "SalesRepId", "SalesRepRef.ListID" }, { "SalesRep", "SalesRepRef.FullName" }, { "TaxCodeId", "SalesTaxCodeRef.ListID" },
      { "TaxCode", "SalesTaxCodeRef.FullName" }, { "TaxItemId", "ItemSalesTaxRef.ListID" }, { "TaxItem", "ItemSalesTaxRef.FullName" },
      { "SalesTaxCountry", "SalesTaxCountry" }, { "ResaleNumber", "ResaleNumber" }, { "AccountNumber", "AccountNumber" },
      { "CreditLimit", "CreditLimit" }, { "PreferredPaymentMethodId", "PreferredPaymentMethodRef.ListID" },
      { "PreferredPaymentMethodName", "PreferredPaymentMethodRef.FullName" }, { "CreditCardNumber", "CreditCardInfo.CreditCardNumber" },
      { "CreditCardExpMonth", "CreditCardInfo.ExpirationMonth" }, { "CreditCardExpYear", "CreditCardInfo.ExpirationYear" },
      { "CreditCardNameOnCard", "CreditCardInfo.NameOnCard" }, { "CreditCardAddress", "CreditCardInfo.CreditCardAddress" },
      { "CreditCardPostalCode", "CreditCardInfo.CreditCardPostalCode" }, { "JobStatus", "JobStatus" }, { "JobStartDate", "JobStartDate" },
      { "JobProjectedEndDate", "JobProjectedEndDate" }, { "JobEndDate", "JobEndDate" }, { "JobDescription", "JobDesc" },
      { "JobTypeId", "JobTypeRef.ListID" }, { "JobType", "JobTypeRef.FullName" }, { "JobTypeName", "JobTypeRef.FullName" },
      { "Notes", "Notes" }, { "PreferredDeliveryMethod", "PreferredDeliveryMethod" }, { "PriceLevelId", "PriceLevelRef.ListID" },
      { "PriceLevelName", "PriceLevelRef.FullName" }, { "CurrencyId", "CurrencyRef.ListID" }, { "CurrencyName", "CurrencyRef.FullName" },
      { "EditSequence", "EditSequence" } };
  /** Values QuickBooks returns, read by name only. */
  private static final String[][] READ_ONLY = { { "ListID", "ListID" }, { "FullName", "FullName" }, { "Sublevel", "Sublevel" },
      { "TotalBalance", "TotalBalance" }, { "NonInclusiveBalance", "Balance" }, { "Balance", "Balance" },
      { "TimeCreated", "TimeCreated" }, { "TimeModified", "TimeModified" } };

  /** Properties set after {@link #closeMainSection()}, written after the main ones. */
  private final List<String[]> trailing = new ArrayList<String[]>();
  private boolean mainClosed = false;

  /**
   * A repeated aggregate: its entries as XML, read from the customer or set by name; only the
   * entries set since it was read are sent.
   */
  private static class Repeated
  {
    final List<String> values = new ArrayList<String>();
    final List<Boolean> changed = new ArrayList<Boolean>();

    void clear()
    {
      values.clear();
      changed.clear();
    }

    void resize(int n) throws EncodingException
    {
      if (n < 0)
        throw new QbException(302, "Invalid count " + n + ".");
      while (values.size() > n)
      {
        values.remove(values.size() - 1);
        changed.remove(changed.size() - 1);
      }
      while (values.size() < n)
      {
        values.add("");
        changed.add(Boolean.TRUE);
      }
    }

    String get(int i) throws EncodingException
    {
      check(i);
      return values.get(i);
    }

    void set(int i, String xml) throws EncodingException
    {
      check(i);
      values.set(i, xml == null ? "" : xml);
      changed.set(i, Boolean.TRUE);
    }

    void read(String xml)
    {
      values.add(xml);
      changed.add(Boolean.FALSE);
    }

    private void check(int i) throws EncodingException
    {
      if (i < 0 || i >= values.size())
        throw new QbException(302, "Index " + i + " out of bounds (count " + values.size() + ").");
    }
  }

  private final Repeated shipTo = new Repeated();
  private final Repeated contacts = new Repeated();
  private final Repeated notes = new Repeated();
  private final Repeated contactNames = new Repeated();
  private final Repeated contactValues = new Repeated();

  public CustomerBuilder()
  {
    super("Customer", "List");
  }

  /**
   * "Name=Value" sets a property or setting; a bare name reads a property of the customer (the
   * value set for the request, else the one read), the count of a repeated aggregate, or a setting.
   */
  public String field(String setting) throws EncodingException
  {
    if (setting != null && setting.indexOf('=') >= 0)
      return config(setting);
    return configValue(setting == null ? "" : setting.trim());
  }

  private static String path(String[][] table, String name)
  {
    for (String[] p : table)
      if (p[0].equalsIgnoreCase(name))
        return p[1];
    return null;
  }

  /** The repeated aggregate a name such as ShipToAddressAggregate[2] stands for, or null. */
  private Repeated repeated(String name)
  {
    if (name.startsWith("ShipToAddress"))
      return shipTo;
    if (name.startsWith("ContactsRet"))
      return contacts;
    if (name.startsWith("AdditionalNotes"))
      return notes;
    if (name.startsWith("AdditionalContactRefContactName"))
      return contactNames;
    if (name.startsWith("AdditionalContactRef"))
      return contactValues;
    return null;
  }

  /** The index of a name ending in [i]. */
  private static int index(String name) throws EncodingException
  {
    int open = name.indexOf('[');
    int close = name.indexOf(']', open + 1);
    if (open < 0 || close < 0)
      throw new QbException(302, "An index is required: " + name + ".");
    try
    {
      return Integer.parseInt(name.substring(open + 1, close).trim());
    }
    catch (NumberFormatException e)
    {
      throw new QbException(302, "Invalid index in " + name + ".");
    }
  }

  @Override
  protected void applyConfig(String name, String value) throws EncodingException
  {
    String p = path(PROPERTIES, name);
    if (p != null)
    {
      setValue(p, value);
      return;
    }
    Repeated r = repeated(name);
    if (r != null && name.endsWith("Count"))
    {
      int n;
      try
      {
        n = Integer.parseInt(value.trim());
      }
      catch (NumberFormatException e)
      {
        throw new QbException(302, "Invalid count " + value + " for " + name + ".");
      }
      if (r == contactValues || r == contactNames)
      {
        contactNames.resize(n);
        contactValues.resize(n);
      }
      else
        r.resize(n);
      return;
    }
    if (r != null && name.indexOf('[') > 0)
    {
      r.set(index(name), value);
      return;
    }
    super.applyConfig(name, value);
  }

  @Override
  protected String configValue(String name) throws EncodingException
  {
    String p = path(PROPERTIES, name);
    if (p == null)
      p = path(READ_ONLY, name);
    if (p != null)
      return value(p);
    Repeated r = repeated(name);
    if (r != null && name.endsWith("Count"))
      return String.valueOf(r.values.size());
    if (r != null && name.indexOf('[') > 0)
      return r.get(index(name));
    if (isLoaded() && get(name).length() > 0)
      return get(name);
    return super.configValue(name);
  }

  /** The value of an element: the one set for the request, else the one read. */
  private String value(String element)
  {
    for (String[] t : trailing)
      if (t[0].equals(element))
        return t[1];
    for (String[] prop : properties)
      if (prop[0].equals(element))
        return prop[1];
    return get(element);
  }

  /** Reads the repeated aggregates of the customer loaded. */
  @Override
  protected void loaded() throws EncodingException
  {
    shipTo.clear();
    contacts.clear();
    notes.clear();
    contactNames.clear();
    contactValues.clear();
    XmlEscaper x = new XmlEscaper(retXml);
    x.select("/[1]");
    for (XmlEscaper child : x.getChildren())
    {
      String name = child.getName();
      if (name.equals("ShipToAddress") || name.equals("AdditionalNotesRet"))
      {
        StringBuilder inner = new StringBuilder();
        for (XmlEscaper part : child.getChildren())
          inner.append(part.getXml());
        (name.equals("ShipToAddress") ? shipTo : notes).read(inner.toString());
      }
      else if (name.equals("ContactsRet"))
        contacts.read(child.getXml());
      else if (name.equals("AdditionalContactRef"))
      {
        contactNames.read(child.getChildText("ContactName"));
        contactValues.read(child.getChildText("ContactValue"));
      }
    }
  }

  public String getVersion()
  {
    return qbxmlVersion;
  }

  /**
   * Selects the customer by ListID: reads it from QuickBooks (its addresses can then be read)
   * and makes the properties set afterwards a CustomerMod of it.
   */
  public void setCustomerId(String id) throws EncodingException
  {
    fetch(id);
    properties.clear();
    super.setValue("ListID", get("ListID"));
    super.setValue("EditSequence", get("EditSequence"));
  }

  /** Selects the customer by full name, as {@link #setCustomerId(String)} does by ListID. */
  public void setCustomerName(String fullName) throws EncodingException
  {
    fetchByName(fullName);
    properties.clear();
    super.setValue("ListID", get("ListID"));
    super.setValue("EditSequence", get("EditSequence"));
  }

  public String getListId() { return get("ListID"); }

  /** The bill address: the loaded customer's, or the one set for the request. */
  public String getBillAddress()
  {
    String set = getValueSet("BillAddress");
    return set.length() > 0 ? set : get("BillAddress");
  }

  public String getShipAddress()
  {
    String set = getValueSet("ShipAddress");
    return set.length() > 0 ? set : get("ShipAddress");
  }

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

  // ---------------------------------------------------------------- properties

  /** The customer's Name (its own name, without its parents'). */
  public void setNameValue(String name) throws EncodingException { setValue("Name", name); }
  public String getName() { return value("Name"); }
  public void setActive(boolean active) throws EncodingException { setValue("IsActive", active ? "true" : "false"); }
  public boolean isActive() { return value("IsActive").equalsIgnoreCase("true"); }
  public void setCompany(String v) throws EncodingException { setValue("CompanyName", v); }
  public String getCompany() { return value("CompanyName"); }
  public void setContact(String v) throws EncodingException { setValue("Contact", v); }
  public String getContact() { return value("Contact"); }
  public void setAltContact(String v) throws EncodingException { setValue("AltContact", v); }
  public String getAltContact() { return value("AltContact"); }
  public void setPhone(String v) throws EncodingException { setValue("Phone", v); }
  public String getPhone() { return value("Phone"); }
  public void setAltPhone(String v) throws EncodingException { setValue("AltPhone", v); }
  public String getAltPhone() { return value("AltPhone"); }
  public void setFax(String v) throws EncodingException { setValue("Fax", v); }
  public String getFax() { return value("Fax"); }
  public void setEmail(String v) throws EncodingException { setValue("Email", v); }
  public String getEmail() { return value("Email"); }
  public void setAccountNumber(String v) throws EncodingException { setValue("AccountNumber", v); }
  public String getAccountNumber() { return value("AccountNumber"); }
  public void setCreditLimit(String v) throws EncodingException { setValue("CreditLimit", v); }
  public String getCreditLimit() { return value("CreditLimit"); }
  public void setResaleNumber(String v) throws EncodingException { setValue("ResaleNumber", v); }
  public String getResaleNumber() { return value("ResaleNumber"); }
  public void setNotes(String v) throws EncodingException { setValue("Notes", v); }
  public String getNotes() { return value("Notes"); }
  public String getTotalBalance() { return value("TotalBalance"); }

  /** The customer type, terms, sales rep, parent, sales tax code and sales tax item: name and ListID. */
  public void setType(String v) throws EncodingException { setValue("CustomerTypeRef.FullName", v); }
  public String getType() { return value("CustomerTypeRef.FullName"); }
  public void setTypeId(String v) throws EncodingException { setValue("CustomerTypeRef.ListID", v); }
  public String getTypeId() { return value("CustomerTypeRef.ListID"); }
  public void setTerms(String v) throws EncodingException { setValue("TermsRef.FullName", v); }
  public String getTerms() { return value("TermsRef.FullName"); }
  public void setTermsId(String v) throws EncodingException { setValue("TermsRef.ListID", v); }
  public String getTermsId() { return value("TermsRef.ListID"); }
  public void setSalesRep(String v) throws EncodingException { setValue("SalesRepRef.FullName", v); }
  public String getSalesRep() { return value("SalesRepRef.FullName"); }
  public void setSalesRepId(String v) throws EncodingException { setValue("SalesRepRef.ListID", v); }
  public String getSalesRepId() { return value("SalesRepRef.ListID"); }
  public void setParentName(String v) throws EncodingException { setValue("ParentRef.FullName", v); }
  public String getParentName() { return value("ParentRef.FullName"); }
  public void setParentId(String v) throws EncodingException { setValue("ParentRef.ListID", v); }
  public String getParentId() { return value("ParentRef.ListID"); }
  public void setTaxCode(String v) throws EncodingException { setValue("SalesTaxCodeRef.FullName", v); }
  public String getTaxCode() { return value("SalesTaxCodeRef.FullName"); }
  public void setTaxCodeId(String v) throws EncodingException { setValue("SalesTaxCodeRef.ListID", v); }
  public String getTaxCodeId() { return value("SalesTaxCodeRef.ListID"); }
  public void setTaxItem(String v) throws EncodingException { setValue("ItemSalesTaxRef.FullName", v); }
  public String getTaxItem() { return value("ItemSalesTaxRef.FullName"); }
  public void setTaxItemId(String v) throws EncodingException { setValue("ItemSalesTaxRef.ListID", v); }
  public String getTaxItemId() { return value("ItemSalesTaxRef.ListID"); }

  /** The credit card on file (CreditCardInfo). */
  public void setCreditCardNumber(String v) throws EncodingException { setValue("CreditCardInfo.CreditCardNumber", v); }
  public String getCreditCardNumber() { return value("CreditCardInfo.CreditCardNumber"); }
  public void setCreditCardNameOnCard(String v) throws EncodingException { setValue("CreditCardInfo.NameOnCard", v); }
  public String getCreditCardNameOnCard() { return value("CreditCardInfo.NameOnCard"); }
  public void setCreditCardAddress(String v) throws EncodingException { setValue("CreditCardInfo.CreditCardAddress", v); }
  public String getCreditCardAddress() { return value("CreditCardInfo.CreditCardAddress"); }
  public void setCreditCardPostalCode(String v) throws EncodingException { setValue("CreditCardInfo.CreditCardPostalCode", v); }
  public String getCreditCardPostalCode() { return value("CreditCardInfo.CreditCardPostalCode"); }

  public void setCreditCardExpMonth(int month) throws EncodingException
  {
    if (month < 1 || month > 12)
      throw new QbException(302, "Invalid credit card expiration month " + month + ".");
    setValue("CreditCardInfo.ExpirationMonth", String.valueOf(month));
  }

  public void setCreditCardExpYear(int year) throws EncodingException
  {
    if (year < 0)
      throw new QbException(302, "Invalid credit card expiration year " + year + ".");
    setValue("CreditCardInfo.ExpirationYear", String.valueOf(year));
  }

  public int getCreditCardExpMonth() { return number(value("CreditCardInfo.ExpirationMonth")); }
  public int getCreditCardExpYear() { return number(value("CreditCardInfo.ExpirationYear")); }

  private static int number(String text)
  {
    try
    {
      return text.trim().length() == 0 ? 0 : Integer.parseInt(text.trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  // ---------------------------------------------------------------- requests

  /** The last reply, or the aggregate loaded from a search result. */
  @Override
  public String getResponseXml()
  {
    return responseXml.length() > 0 ? responseXml : retXml;
  }

  /** Sets a custom field of the customer in QuickBooks (DataExtModRq, owner 0). */
  public void setCustomField(String name, String value) throws EncodingException
  {
    String id = getValueSet("ListID").length() > 0 ? getValueSet("ListID") : getListId();
    if (id.length() == 0)
      throw new QbException(201, "The customer must be read or added before its custom fields are set.");
    readResponse(sendMessages("<DataExtModRq><DataExtMod><OwnerID>0</OwnerID><DataExtName>" + XmlEscaper.escape(name)
        + "</DataExtName><ListDataExtType>Customer</ListDataExtType><ListObjRef><ListID>" + XmlEscaper.escape(id)
        + "</ListID></ListObjRef><DataExtValue>" + XmlEscaper.escape(value == null ? "" : value)
        + "</DataExtValue></DataExtMod></DataExtModRq>"), "DataExtModRs");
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

  private static int rank(String[] order, String name)
  {
    for (int i = 0; i < order.length; i++)
      if (order[i].equals(name))
        return i;
    return order.length;
  }

  /** The rank of a property in the request: its element's place in the schema, then its sub-element's. */
  private static int rank(String name)
  {
    int dot = name.indexOf('.');
    String top = dot > 0 ? name.substring(0, dot) : name;
    int sub = dot > 0 ? rank(SUB_ORDER, name.substring(dot + 1)) : 0;
    return rank(ORDER, top) * 100 + sub;
  }

  /**
   * The properties and the changed entries of the repeated aggregates, in the order of the
   * schema; consecutive properties "A.x", "A.y" share one aggregate A.
   */
  @Override
  protected String propertiesXml()
  {
    properties.addAll(trailing);
    trailing.clear();
    mainClosed = false;
    List<String[]> items = new ArrayList<String[]>(properties);
    boolean mod = isModification();
    addRepeated(items, "ShipToAddress", shipTo, "ShipToAddress");
    addRepeated(items, "Contacts", contacts, mod ? "ContactsMod" : "Contacts");
    addRepeated(items, "AdditionalNotes", notes, mod ? "AdditionalNotesMod" : "AdditionalNotes");
    for (int i = 0; i < contactNames.values.size(); i++)
      if ((contactNames.changed.get(i) || contactValues.changed.get(i)) && contactNames.values.get(i).length() > 0)
        items.add(new String[] { "AdditionalContactRef", "<AdditionalContactRef><ContactName>" + XmlEscaper.escape(contactNames.values.get(i))
            + "</ContactName><ContactValue>" + XmlEscaper.escape(contactValues.values.get(i)) + "</ContactValue></AdditionalContactRef>", "raw" });
    // a stable sort keeps the order of properties of the same rank
    for (int i = 1; i < items.size(); i++)
    {
      String[] item = items.get(i);
      int j = i - 1;
      while (j >= 0 && rank(items.get(j)[0]) > rank(item[0]))
      {
        items.set(j + 1, items.get(j));
        j--;
      }
      items.set(j + 1, item);
    }
    StringBuilder sb = new StringBuilder();
    String open = "";
    for (String[] p : items)
    {
      String name = p[0];
      int dot = name.indexOf('.');
      String group = dot > 0 && !p[2].equals("raw") ? name.substring(0, dot) : "";
      if (!group.equals(open))
      {
        if (open.length() > 0)
          sb.append("</").append(open).append('>');
        if (group.length() > 0)
          sb.append('<').append(group).append('>');
        open = group;
      }
      String leaf = dot > 0 ? name.substring(dot + 1) : name;
      if (p[2].equals("raw"))
        sb.append(p[1]);
      else if (p[2].equals("xml"))
      {
        try
        {
          sb.append(XmlEscaper.retag(p[1], leaf));
        }
        catch (EncodingException e)
        {
          throw new QbException(302, "Invalid XML given for " + name + ": " + e.getMessage());
        }
      }
      else
        sb.append('<').append(leaf).append('>').append(XmlEscaper.escape(p[1])).append("</").append(leaf).append('>');
    }
    if (open.length() > 0)
      sb.append("</").append(open).append('>');
    return sb.toString();
  }

  /**
   * The changed, non-empty entries of a repeated aggregate: an entry given as a whole element
   * (e.g. &lt;ContactsMod&gt;) is sent as it is, one given as its content is wrapped in the element.
   */
  private static void addRepeated(List<String[]> items, String rankName, Repeated r, String element)
  {
    for (int i = 0; i < r.values.size(); i++)
    {
      String xml = r.values.get(i).trim();
      if (!r.changed.get(i) || xml.length() == 0)
        continue;
      boolean whole = xml.startsWith("<" + rankName + ">") || xml.startsWith("<" + rankName + "Mod>") || xml.startsWith("<" + rankName + " ");
      items.add(new String[] { rankName, whole ? xml : "<" + element + ">" + xml + "</" + element + ">", "raw" });
    }
  }
}
