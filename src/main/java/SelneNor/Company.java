/*
 * Models the company record: initFields creates nineteen field objects, each with two names, and
 * registers them in a fixed column order that the base class works from. query wraps one request
 * of type 3 (header, CompanyQueryRq body, footer) between beginRequest and endRequest.
 * parseResponse then fills ownerId, and fileId only when an owner was found. The getters read the
 * field objects, so they depend on initFields having run in the constructor.
 */
package SelneNor;

import java.util.Vector;

public class Company extends EntityBase {

  StringField2 companyName = null;
  StringField2 legalName = null;

  SessionEngine address = null;
  SessionEngine legalAddress = null;
  SessionEngine shipToAddress = null;

  StringField2 phone = null;
  StringField2 fax = null;
  StringField2 email = null;
  StringField2 website = null;
  StringField2 firstMonthFiscal = null;
  StringField2 firstMonthTax = null;
  StringField2 companyType = null;
  StringField2 ein = null;
  StringField2 ssn = null;
  StringField2 taxForm = null;

  BooleanField isSampleCompany = null;

  SessionEngine addressBlock, shipToAddressBlock;
  ListProperty subscribedServices;

  /**
   * Empty means buildQueryXml sends no OwnerID element; setOwnerId or the last parseResponse sets
   * it.
   */
  String ownerId = "";
  String fileId = "";

  String getEntityName() {
    return "Company";
  }

  String getItemPrefix() {
    return "";
  }

  String getLinePrefix() {
    return "";
  }

  String getRecordPrefix() {
    return "";
  }

  String getRecordSuffix() {
    return "";
  }

  @Override
  protected void initFields() {

    // Sized for exactly the nineteen columns added below; one more column without a larger array
    // makes columns[columnCount++] throw ArrayIndexOutOfBoundsException.
    columns = new QbField[19];

    isSampleCompany = new BooleanField(this, false, "IsSampleCompany", "IsSampleCompany",
        2, 2, 0);

    companyName = new StringField2(this, "", "CompanyName", "CompanyName", 2, 2, 0);
    // The two name arguments differ for legalName, shipToAddress, website, firstMonthFiscal,
    // firstMonthTax and shipToAddressBlock, so a rename must keep each pair consistent.
    legalName = new StringField2(this, "", "LegalName", "LegalCompanyName", 2, 2, 0);
    address = new SessionEngine(this, "", "Address", "Address", 2, 2, 0);
    legalAddress = new SessionEngine(this, "", "LegalAddress", "LegalAddress", 2, 2, 0);
    shipToAddress = new SessionEngine(this, "", "ShipToAddress", "CompanyAddressForCustomer", 2, 2, 0);
    phone = new StringField2(this, "", "Phone", "Phone", 2, 2, 0);
    fax = new StringField2(this, "", "Fax", "Fax", 2, 2, 0);
    email = new StringField2(this, "", "Email", "Email", 2, 2, 0);
    website = new StringField2(this, "", "Website", "CompanyWebSite", 2, 2, 0);
    firstMonthFiscal = new StringField2(this, "", "FirstMonthFiscal", "FirstMonthFiscalYear", 2, 2, 0);
    firstMonthTax = new StringField2(this, "", "FirstMonthTax", "FirstMonthIncomeTaxYear", 2, 2, 0);
    companyType = new StringField2(this, "", "CompanyType", "CompanyType", 2, 2, 0);
    ssn = new StringField2(this, "", "SSN", "SSN", 2, 2, 0);
    ein = new StringField2(this, "", "EIN", "EIN", 2, 2, 0);
    taxForm = new StringField2(this, "", "TaxForm", "TaxForm", 2, 2, 0);
    addressBlock = new SessionEngine(this, "", "AddressBlock", "AddressBlock", 2, 2, 0);
    shipToAddressBlock = new SessionEngine(this, "", "ShipToAddressBlock", "CompanyAddressBlockForCustomer", 2, 2, 0);

    subscribedServices = new ListProperty(this, "SubscribedServices", "SubscribedServices", 2, 2, 0);

    // Only the two address-block columns are marked optional; every other column keeps its
    // default.
    shipToAddressBlock.setOptional(true);
    addressBlock.setOptional(true);

    // Insertion order fixes each column's index: isSampleCompany is 0 and subscribedServices 18,
    // so reordering shifts every index.
    columnCount = 0;
    columns[columnCount++] = isSampleCompany;
    columns[columnCount++] = companyName;
    columns[columnCount++] = legalName;
    columns[columnCount++] = address;
    columns[columnCount++] = legalAddress;
    columns[columnCount++] = shipToAddress;
    columns[columnCount++] = phone;
    columns[columnCount++] = fax;
    columns[columnCount++] = email;
    columns[columnCount++] = website;
    columns[columnCount++] = firstMonthFiscal;
    columns[columnCount++] = firstMonthTax;
    columns[columnCount++] = companyType;
    columns[columnCount++] = ein;
    columns[columnCount++] = ssn;
    columns[columnCount++] = taxForm;
    columns[columnCount++] = addressBlock;
    columns[columnCount++] = shipToAddressBlock;
    columns[columnCount++] = subscribedServices;

  }

  public Company(Object commandHandler, Object sender) {

    super(sender);
    // Any other handler type is ignored, and the field keeps whatever the base constructor left.
    if (commandHandler instanceof ResponseHandler) {
      this.commandHandler = (ResponseHandler) commandHandler;
    }

    // Runs after super(sender) has finished; without it every field stays null and each getter
    // throws NullPointerException.
    initFields();

  }

  public void query() throws EncodingException {

    // The same request type 3 goes to both the header builder and sendRequest; endRequest must
    // follow the send.
    beginRequest();
    sendRequest(buildRequestHeader(3) + buildQueryXml() + getRequestFooter(),
        3);
    endRequest();

  }

  public String getCompanyName() {
    return companyName.getValue();
  }

  public String getLegalName() {
    return legalName.getValue();
  }

  /**
   * The three address fields are read with getText, not getValue like the string fields.
   */
  public String getAddress() {
    return address.getText();
  }

  public String getLegalAddress() {
    return legalAddress.getText();
  }

  public String getShipToAddress() {
    return shipToAddress.getText();
  }

  public String getPhone() {
    return phone.getValue();
  }

  public String getFax() {
    return fax.getValue();
  }

  public String getEmail() {
    return email.getValue();
  }

  public String getWebsite() {
    return website.getValue();
  }

  public String getFirstMonthFiscal() {
    return firstMonthFiscal.getValue();
  }

  public String getFirstMonthTax() {
    return firstMonthTax.getValue();
  }

  public String getCompanyType() {
    return companyType.getValue();
  }

  public String getEin() {
    return ein.getValue();
  }

  public String getSsn() {
    return ssn.getValue();
  }

  public String getTaxForm() {
    return taxForm.getValue();
  }

  public Vector getSubscribedServices() {
    return subscribedServices.getValue();
  }

  public String getFileId() {
    return fileId;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String newOwnerId) {
    ownerId = newOwnerId;
  }

  private String buildQueryXml() {

    String reqHeader = getRequestHeader();

    // With no owner, the body depends on the header: a header with no children gives
    // "<CompanyQueryRq />", otherwise the header is wrapped; ownerId "0" gives
    // "<CompanyQueryRq>HDR<OwnerID>0</OwnerID></CompanyQueryRq>".
    if ((ownerId == null) || (ownerId.length() == 0)) {

      return (countChildren(reqHeader) > 0) ? ("<CompanyQueryRq>" + reqHeader + "</CompanyQueryRq>")
          : ("<CompanyQueryRq />");

    } else {

      return "<CompanyQueryRq>" + reqHeader
          + "<OwnerID>" + ownerId + "</OwnerID></CompanyQueryRq>";

    }

  }

  protected void parseResponse(XmlEscaper parser) throws EncodingException {

    // Cleared first, so values from an earlier response never survive a reply that lacks them.
    ownerId = "";
    fileId = "";

    if (parser.hasNode("/[1]/DataExtRet/OwnerID")) {

      parser.select("/[1]/DataExtRet/OwnerID");
      ownerId = parser.getText();

    }

    // FileID is fetched only when an OwnerID was found; otherwise fileId stays empty.
    if ((ownerId != null) && (ownerId.length() > 0)) {

      fileId = getResponseField("FileID");

    }

  }

}
