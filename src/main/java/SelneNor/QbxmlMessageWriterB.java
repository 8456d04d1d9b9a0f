package SelneNor;

/**
 * The company of the QuickBooks file: read with a CompanyQueryRq, its names, addresses (as QBXML
 * address aggregates), contact details, tax settings and subscribed services read back.
 */
public class QbxmlMessageWriterB extends QbxmlObject
{
  public QbxmlMessageWriterB()
  {
    super("Company", "List");
  }

  /** Reads the company from QuickBooks. */
  public void getCompanyInfo() throws EncodingException
  {
    XmlEscaper rs = readResponse(sendMessages("<CompanyQueryRq></CompanyQueryRq>"), "CompanyQueryRs");
    if (rs.getCount() == 0)
      throw new QbException(702, "The object requested does not exist in QuickBooks.");
    rs.select("[1]");
    load(rs.getXml());
  }

  public String getCompanyName() { return get("CompanyName"); }
  public String getLegalName() { return get("LegalCompanyName"); }
  public String getAddress() { return get("Address"); }
  public String getLegalAddress() { return get("LegalAddress"); }
  /** The address the company gives its customers. */
  public String getShipAddress() { return get("CompanyAddressForCustomer"); }
  public String getPhone() { return get("Phone"); }
  public String getFax() { return get("Fax"); }
  public String getEmail() { return get("Email"); }
  public String getWebsite() { return get("CompanyWebSite"); }
  public String getFirstMonthFiscalYear() { return get("FirstMonthFiscalYear"); }
  public String getFirstMonthTaxYear() { return get("FirstMonthIncomeTaxYear"); }
  public String getCompanyType() { return get("CompanyType"); }
  public String getEin() { return get("EIN"); }
  public String getSsn() { return get("SSN"); }
  public String getTaxForm() { return get("TaxForm"); }

  /** The number of services the company subscribes to. */
  public int getServiceCount() { return count("SubscribedServices.Services"); }

  private String service(int index, String field)
  {
    return get("SubscribedServices.Services[" + (index + 1) + "]." + field);
  }

  public String getServiceName(int index) { return service(index, "Name"); }
  public String getServiceDomain(int index) { return service(index, "Domain"); }
  public String getServiceStatus(int index) { return service(index, "ServiceStatus"); }
}
