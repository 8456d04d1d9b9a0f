package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the vendor operations (add, get, search): the vendor inputs and outputs, setting a
 * vendor's values from the inputs and writing a vendor as an output row.
 */
public class QueryOperation extends QuickBooksRequestBuilder
{
  /** Vendor fields: input/output name, QBXML element ("A.B" for B inside aggregate A), description. */
  private static final String[][] FIELDS = {
      { "name", "Name", "The name of the vendor." },
      { "isactive", "IsActive", "Whether or not the vendor is active." },
      { "companyname", "CompanyName", "The name of the vendor's company." },
      { "salutation", "Salutation", "A salutation, such as Mr., Mrs., etc." },
      { "firstname", "FirstName", "The first name of the contact person." },
      { "middlename", "MiddleName", "The middle name of the contact person." },
      { "lastname", "LastName", "The last name of the contact person." },
      { "phone", "Phone", "The main telephone number of the vendor." },
      { "altphone", "AltPhone", "An alternate telephone number of the vendor." },
      { "fax", "Fax", "The fax number of the vendor." },
      { "email", "Email", "The email address of the vendor." },
      { "contact", "Contact", "The name of the main contact person." },
      { "altcontact", "AltContact", "The name of an alternate contact person." },
      { "nameoncheck", "NameOnCheck", "The name to print on checks to the vendor." },
      { "accountnumber", "AccountNumber", "The account number the vendor has for the company." },
      { "notes", "Notes", "Notes on the vendor." },
      { "vendortypeid", "VendorTypeRef.ListID", "A reference to the type of the vendor." },
      { "vendortype", "VendorTypeRef.FullName", "The name of the type of the vendor." },
      { "termsid", "TermsRef.ListID", "A reference to the payment terms of the vendor." },
      { "terms", "TermsRef.FullName", "The name of the payment terms of the vendor." },
      { "creditlimit", "CreditLimit", "The credit limit the vendor gives the company." },
      { "vendortaxident", "VendorTaxIdent", "The tax identification number of the vendor." },
      { "isvendoreligiblefor1099", "IsVendorEligibleFor1099", "Whether the vendor is eligible for a 1099 form." },
      { "openbalance", "OpenBalance", "The opening balance of the vendor." },
      { "openbalancedate", "OpenBalanceDate", "The date of the opening balance." },
      { "currencyid", "CurrencyRef.ListID", "A reference to the currency of the vendor." },
      { "currency", "CurrencyRef.FullName", "The name of the currency of the vendor." } };

  /** Values read back only. */
  private static final String[][] READ_ONLY = {
      { "id", "ListID", "The unique identifier of the vendor." },
      { "editsequence", "EditSequence", "An identifier of this version of the vendor, used for versioning." },
      { "balance", "Balance", "The balance owed to the vendor." },
      { "timecreated", "TimeCreated", "The time the vendor was created." },
      { "timemodified", "TimeModified", "The time the vendor was last modified." } };

  /** The open vendor searches, by connection id. */
  protected static Hashtable openSearches = openConnections;

  public static String sessionInputs = writeToFileParam;
  public static String itemInputs = describe("input", FIELDS, 1) + inputAddressFields("vendor", "vendor");
  public static String optionInputs = "<input name=includeretelements desc='Elements to include in the response.' />";
  public static String commonOutputs = describe("output", READ_ONLY, 0) + describe("output", FIELDS, 0) + outputAddressFields("vendor", "vendor");
  public static String footerInfo = commonOutputs;

  private static String describe(String kind, String[][] fields, int from)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < fields.length; i++)
      sb.append("<").append(kind).append(" name=").append(fields[i][0]).append(" desc='").append(fields[i][2]).append("'/>");
    return sb.toString();
  }

  /** 0 for an add, 1 for an update. */
  protected int getResultType()
  {
    return getRequestMode();
  }

  // ---------------------------------------------------------------- requests

  /** Connection settings of the vendor object. */
  protected void setupRequest(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3
  {
    applyConnectionOptions(context, vendor);
  }

  protected void initRequest(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3 { setupRequest(context, vendor); }
  protected void prepareExactQuery(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3 { setupRequest(context, vendor); }

  /** Sets the vendor's values from the inputs given (the name is required for an add). */
  protected void addVendorFields(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3
  {
    try
    {
      for (String[] f : FIELDS)
      {
        if (f[0].equals("phone"))
        {
          // the VendorAddress aggregate stands between the names and the phone numbers
          if (hasAddressInput(context))
            vendor.setXmlValue("VendorAddress", buildAddressXml(context, "vendor", ""));
        }
        String value = context.getInput(f[0]);
        if (value == null)
          continue;
        if (f[0].equals("isactive") || f[0].equals("isvendoreligiblefor1099"))
          value = NumberParser.parseBoolean(value) ? "true" : "false";
        else if (f[0].equals("openbalancedate"))
          value = toQbDate(value);
        vendor.setValue(f[1], value);
      }
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  private static final String[] ADDRESS_FIELDS = { "line1", "line2", "line3", "line4", "line5", "city", "state", "postalcode", "country", "note" };

  private static boolean hasAddressInput(RequestContext3 context) throws QbException3
  {
    for (String f : ADDRESS_FIELDS)
      if (context.getInput("vendor" + f) != null)
        return true;
    return false;
  }

  /** The IncludeRetElements of the request. */
  protected void addOptions(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3
  {
    try
    {
      String include = context.getInput("includeretelements");
      if (!StringUtils2.isNullOrEmpty(include))
        vendor.config("IncludeRetElements=" + include);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  protected void applyOptions(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3 { addOptions(context, vendor); }

  // ---------------------------------------------------------------- outputs

  /** Sets the outputs of the vendor loaded: all of them, or those whose element is named in columns. */
  protected void writeBody(RequestContext3 context, QbxmlMessageWriterN vendor, Vector columns) throws QbException3
  {
    boolean all = columns == null || columns.size() == 0;
    for (String[][] table : new String[][][] { READ_ONLY, FIELDS })
      for (String[] f : table)
      {
        String element = f[1].indexOf('.') > 0 ? f[1].substring(0, f[1].indexOf('.')) : f[1];
        if (all || columns.contains(element) || f[0].equals("id"))
        {
          String value = vendor.get(f[1]);
          if (value.length() > 0)
            context.setOutput(f[0], value);
        }
      }
    if (all || columns.contains("VendorAddress"))
      addAddressFields(context, "vendor", vendor.getAddressXml());
  }

  protected void writeBody(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3
  {
    writeBody(context, vendor, null);
  }

  /** Ends the output row. */
  protected void finishFile(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3
  {
    context.pushOutput();
  }

  /** Writes the vendor as an output row. */
  protected void writeResults(RequestContext3 context, QbxmlMessageWriterN vendor, Vector columns) throws QbException3
  {
    writeBody(context, vendor, columns);
    finishFile(context, vendor);
  }

  protected void sendRequest(RequestContext3 context, QbxmlMessageWriterN vendor) throws QbException3 { writeResults(context, vendor, null); }

  // ---------------------------------------------------------------- searches

  protected boolean isIgnorableError(Exception e) { return isNotFoundException(e); }
  protected String parseDate(String date) throws QbException3 { return toQbDate(date); }
  protected void prepareSearch(RequestContext3 context, QueryBuilder2 search, String connectionId) throws QbException3 { applySessionOptions(context, search, connectionId); }
  protected void applyCommonFilters(RequestContext3 context, QueryBuilder2 search) throws QbException3 { logSearchRequest(context, search); }
}
