/*
 * Turns a customer request's named inputs into field settings on a CustomerBuilder, and turns the
 * builder's response fields back into context outputs. Single values are set directly, while
 * repeated rows for contacts, additional notes, ship-to addresses, custom fields and contact info
 * are written as counted, indexed aggregate fields such as ContactsRetAggregate[i]. For contacts,
 * notes and ship-to addresses the request mode picks the path. Mode 0 writes fresh aggregates from
 * the rows. Mode 1 reads the counts and entries the builder already holds, merges the ADD, UPDATE
 * or DELETE rows into them and writes the result back. On the way out, addOutputs emits either one
 * row per customer with repeated # outputs, or one row per ship-to, note or contact entry with the
 * core customer fields copied onto each row.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps no instance fields. Every method works through the RequestContext3 and CustomerBuilder
 * passed in, plus getRequestMode from the parent, where 0 is an add and 1 an update, as logRequest
 * labels them.
 */
public class BaseTag extends QuickBooksRequestBuilder {

  // ========== Output field definitions ==========

  /** The outputs of the customer's additional notes. */
  public static String outputNotes
      = "<output name=noteid#                     desc='The id of an additional note of the customer.'/>"
      + "<output name=note#                       desc='The text of an additional note of the customer.'/>"
      + "<output name=date#                       desc='The date of an additional note of the customer.'/>";

  /** The outputs of the customer's contacts. */
  public static String outputContacts
      = "<output name=contactid#                  desc='The id of a contact of the customer.'/>"
      + "<output name=contacteditsequence#        desc='The edit sequence of a contact of the customer.'/>"
      + "<output name=contactsalutation#          desc='The salutation of a contact of the customer.'/>"
      + "<output name=contactfirstname#           desc='The first name of a contact of the customer.'/>"
      + "<output name=contactmiddlename#          desc='The middle name of a contact of the customer.'/>"
      + "<output name=contactlastname#            desc='The last name of a contact of the customer.'/>"
      + "<output name=contactjobtitle#            desc='The job title of a contact of the customer.'/>"
      + "<output name=contactmethods#             desc='The contact methods of a contact of the customer.'/>";

  /** The outputs of the ship-to addresses, credit card, job and custom fields, which close the list. */
  public static String outputClose
      = "<output name=shiptoname#                 desc='Name of a shipping address of the customer.'/>"
      + "<output name=shiptoaddr1#                desc='First line of a shipping address.'/>"
      + "<output name=shiptocity#                 desc='City of a shipping address.'/>"
      + "<output name=shiptostate#                desc='State of a shipping address.'/>"
      + "<output name=shiptopostalcode#           desc='Postal code of a shipping address.'/>"
      + "<output name=shiptocountry#              desc='Country of a shipping address.'/>"
      + "<output name=shiptonote#                 desc='Note of a shipping address.'/>"
      + "<output name=shiptodefaultshipto#        desc='Whether the shipping address is the default one.'/>"
      + "<output name=creditcardaddress           desc='The address associated with the credit card of the customer.'/>"
      + "<output name=creditcardexpmonth          desc='The expiration month of the credit card.'/>"
      + "<output name=creditcardexpyear           desc='The expiration year of the credit card.'/>"
      + "<output name=creditcardnameoncard        desc='The name on the credit card.'/>"
      + "<output name=creditcardnumber            desc='The credit card number.'/>"
      + "<output name=creditcardpostalcode        desc='The postal code of the credit card address.'/>"
      + "<output name=jobstatus                   desc='The status of the job.'/>"
      + "<output name=jobstartdate                desc='The start date of the job.'/>"
      + "<output name=jobprojectedenddate         desc='The projected end date of the job.'/>"
      + "<output name=jobenddate                  desc='The end date of the job.'/>"
      + "<output name=jobdescription              desc='A description of the job.'/>"
      + "<output name=jobtype                     desc='The type of the job.'/>"
      + "<output name=jobtypeid                   desc='The id of the type of the job.'/>"
      + customFieldOutputParams;

  /**
   * Full list of output descriptors. Names ending in # are per-entry outputs that the aggregate
   * output methods set once for each ship-to, note or contact entry. Java runs static initializers
   * in textual order, so outputNotes, outputContacts and outputClose must stay declared above this
   * field; if they were moved below it, they would still be null here and would be concatenated as
   * the text null.
   */
  public static String outputFields 
      = "<output name=accountnumber                 desc='The account number of the customer.'/>"
      + "<output name=id                          desc='The unique identifier for this customer.'/>"
      + "<output name=name                        desc='The name of the customer.'/>"
      + "<output name=fullname                    desc='The full name of the customer, including parents in the form Parent:Customer.'/>"
      + "<output name=firstname                   desc='The first name of the customer.'/>"
      + "<output name=middleinitial               desc='The middle initial of the customer.'/>"
      + "<output name=salutation                  desc='A salutation, such as Mr., Mrs., etc.'/>"
      + "<output name=lastname                    desc='The last name of the customer.'/>"
      + "<output name=company                     desc='The name of the company for the customer.'/>"
      + "<output name=contact                     desc='The name of the main contact person for the customer.'/>"
      + "<output name=alternatecontact            desc='The name of an alternate contact person for the customer.'/>"
      + "<output name=printas                     desc='The name print on check. This field only works for QuickBooks Online.'/>"
      + "<output name=phone                       desc='The main telephone number for the customer.'/>"
      + "<output name=fax                         desc='The Fax number for the customer.'/>"
      + "<output name=alternatephone              desc='The alternate telephone number for the customer.'/>"
      + "<output name=email                       desc='The email address for communicating with the customer.'/>"
      + "<output name=cc                          desc='A cc email associated with the customer.'/>"
      + "<output name=classid                     desc='A reference to the class of a customer.'/>"
      + "<output name=classref                    desc='A reference to the class of a customer.'/>"
      + "<output name=notes                       desc='Notes on this customer.'/>"
      + "<output name=notesaggregate              desc='AdditionalNotesAggregate for this customer.'/>"
      + "<output name=additionalcontactinfo       desc='AdditionalContactInfo for this customer.'/>"
      + "<output name=preferreddeliverymethod     desc='The preferred delivery method of the customer.'/>"
      + "<output name=sublevel                    desc='The number of ancestors this Customer has.'/>"
      + "<output name=editsequence                desc='An identifier for this copy of the object, used for versioning.'/>"
      + "<output name=balance                     desc='The balance owned by this customer including sub-customers.'/>"
      + "<output name=customerbalance             desc='The balance of the Customer, not including sub-customers.'/>"
      + "<output name=parentname                  desc='This is a reference to a parent Customer.'/>"
      + "<output name=parentid                    desc='This is a reference to a parent Customer.'/>"
      + "<output name=preferredpaymentmethodname  desc='This is a reference to the preferred payment method for the Customer.'/>"
      + "<output name=preferredpaymentmethodid    desc='This is a reference to the preferred payment method for the Customer.'/>"
      + "<output name=resalenumber                desc='The resale number of the Customer, if he/she has one.'/>"
      + "<output name=salesrep                    desc='A reference to a sales rep for the Customer.'/>"
      + "<output name=salesrepid                  desc='A reference to a sales rep for the Customer.'/>"
      + "<output name=isactive                    desc='Whether or not entity is active.'/>"
      + "<output name=currencyname                desc='The name of the type of currency being used.'/>"
      + "<output name=currencyid                  desc='The unique id of the type of currency being used.'/>"
      + "<output name=terms                       desc='A reference to terms of payment for this Customer. A typical example might be \"2% 10 Net 60\", i.e.'/>"
      + "<output name=termsid                     desc='A reference to terms of payment for this Customer.'/>"
      + "<output name=taxcode                     desc='This is a reference to a sales tax code predefined within QuickBooks.'/>"
      + "<output name=taxcodeid                   desc='This is a reference to a sales tax code predefined within QuickBooks.'/>"
      + "<output name=taxitem                     desc='A sales tax item refers to a single sales tax that is collected at a specified rate and paid to a single agency.'/>"
      + "<output name=taxitemid                   desc='A sales tax item refers to a single sales tax that is collected at a specified rate and paid to a single agency.'/>"
      + "<output name=salestaxcountry             desc='Identifies the country collecting applicable sales taxes. Only available in international editons of QuickBooks.'/>"
      + "<output name=pricelevel                  desc='Reference to a price level for the customer.'/>"
      + "<output name=pricelevelid                desc='Reference to a price level for the customer.'/>"
      + "<output name=creditlimit                 desc='The credit limit for this customer.'/>"
      + "<output name=type                        desc='CustomerType refers to a predefined customer type within QuickBooks.'/>"
      + "<output name=typeid                      desc='CustomerType refers to a predefined customer type within QuickBooks.'/>"
      + "<output name=timecreated                 desc='The time the customer was created.'/>"
      + "<output name=timemodified                desc='The time the customer was modified.'/>"
      + outputNotes
      + outputContacts
      + outputAddressFields("billing", "Customer", "billing ")
      + outputAddressFields("shipping", "Customer", "shipping ")
      + outputClose;

  // ========== Input field definitions ==========

  protected String inputFields()
  {
    // Assembles the input descriptors in the order they are listed to callers. The credit card,
    // job and address blocks come from shared strings and generators, and the ship-to inputs carry
    // # because one customer can have several ship-to rows.
    StringBuilder buffer = new StringBuilder();
    buffer.append("<input name=accountnumber             desc='The account number of the customer.'/>");
    buffer.append("<input name=firstname                 desc='The first name of the customer.'/>");
    buffer.append("<input name=lastname                  desc='The last name of the customer.'/>");
    buffer.append("<input name=salutation                desc='A salutation, such as Mr., Mrs., etc.'/>");
    buffer.append("<input name=middleinitial             desc='A middle initial.'/>");  
    buffer.append("<input name=company                   desc='The name of the company.'/>");  
    buffer.append("<input name=contact                   desc='The name of the main contact person for the customer.'/>");
    buffer.append("<input name=alternatecontact          desc='The name of an alternate contact person for the customer.'/>");
    buffer.append("<input name=printas                   desc='The name print on check. This field only works for QuickBooks Online.'/>");
    buffer.append("<input name=phone                     desc='The main telephone number for the customer.'/>");
    buffer.append("<input name=fax                       desc='The Fax number number for the customer.'/>");
    buffer.append("<input name=alternatephone            desc='The alternate telephone number for the customer.'/>");
    buffer.append("<input name=cc                        desc='The email address for communicating with the customer.'/>");
    buffer.append("<input name=classname                 desc='A reference to the class of a customer.'/>");
    buffer.append("<input name=classid                   desc='A reference to the class of a customer.'/>");
    buffer.append("<input name=email                     desc='A cc email associated witht he customer.'/>");
    buffer.append("<input name=isactive                  desc='Boolean indicating whether or not entity is active.'/>");
    buffer.append("<input name=resalenumber              desc='The resale number of the Customer, if he/she has one.'/>");
    buffer.append("<input name=salesrep              desc='A reference to a sales rep for the Customer.'/>");
    buffer.append("<input name=salesrepid                desc='A reference to a sales rep for the Customer.'/>");
    buffer.append("<input name=parentname                desc='This is a reference to a parent Customer.'/>");
    buffer.append("<input name=parentid                  desc='This is a reference to a parent Customer.'/>");
    buffer.append("<input name=currencyname              desc='The name of the type of currency being used.'/>");
    buffer.append("<input name=currencyid                desc='The unique id of the type of currency being used.'/>");
    buffer.append("<input name=terms                     desc='A reference to terms of payment for this Customer. A typical example might be \"2% 10 Net 60\", i.e.'/>");
    buffer.append("<input name=termsid                   desc='A reference to terms of payment for this Customer.'/>");
    buffer.append("<input name=taxcode                   desc='This is a reference to a sales tax code predefined within QuickBooks.'/>");
    buffer.append("<input name=taxcodeid                 desc='This is a reference to a sales tax code predefined within QuickBooks.'/>");
    buffer.append("<input name=taxitem                   desc='A sales tax item refers to a single sales tax that is collected at a specified rate and paid to a single agency.'/>");
    buffer.append("<input name=taxitemid                 desc='A sales tax item refers to a single sales tax that is collected at a specified rate and paid to a single agency.'/>");
    buffer.append("<input name=salestaxcountry           desc='Identifies the country collecting applicable sales taxes. Only available in international editons of QuickBooks.'/>");
    buffer.append("<input name=pricelevel                desc='Reference to a price level for the customer.'/>");
    buffer.append("<input name=pricelevelid              desc='Reference to a price level for the customer.'/>");
    buffer.append("<input name=creditlimit               desc='The credit limit for this customer. If it is equal to 0, there is no credit limit.'/>");
    buffer.append("<input name=type                      desc='CustomerType refers to a predefined customer type within QuickBooks. Typical customer types, if defined, might be \"Commercial\", \"Residential\", etc.'/>");
    buffer.append("<input name=typeid                    desc='CustomerType refers to a predefined customer type within QuickBooks.'/>");
    buffer.append("<input name=notes                     desc='Notes on this customer.'/>");
    buffer.append("<input name=notesaggregate            desc='AdditionalNotesAggregate for this customer.'/>");
    buffer.append("<input name=preferreddeliverymethod   desc='The customers preferred delivery method. Enter Email, Fax, or None.'/>");
    buffer.append("<input name=preferredpaymentmethodname desc='This is a reference to the preferred payment method for the Customer.'/>");
    buffer.append("<input name=preferredpaymentmethodid   desc='This is a reference to the preferred payment method for the Customer.'/>");
    buffer.append(creditCardInputParams);
    buffer.append(jobInputParams); 
    buffer.append(inputAddressFields("billing", "Customer", "billing "));
    buffer.append(inputAddressFields("shipping", "Customer", "shipping "));
    buffer.append("<input name=shiptoname#               desc='Name of the shipping address in QuickBooks.'/>");
    buffer.append("<input name=shiptoaddr1#              desc='First line of the shipping address.'/>");
    buffer.append("<input name=shiptoaddr2#              desc='Second line of the shipping address.'/>");
    buffer.append("<input name=shiptoaddr3#              desc='Third line of the shipping address.'/>");
    buffer.append("<input name=shiptoaddr4#              desc='Forth line of the shipping address.'/>");
    buffer.append("<input name=shiptoaddr5#              desc='Fifth line of the shipping address.'/>");
    buffer.append("<input name=shiptocity#               desc='City name for the shipping address of the customer.'/>");
    buffer.append("<input name=shiptostate#              desc='State name for the shipping address of the customer.'/>");
    buffer.append("<input name=shiptopostalcode#         desc='Postal code for the shipping address of the customer.'/>");
    buffer.append("<input name=shiptocountry#            desc='Country for the shipping address of the customer.'/>");
    buffer.append("<input name=shiptonote#               desc='Note for the shipping address of the customer.'/>");
    buffer.append("<input name=shiptodefaultshipto#      desc='Boolean indicating if this shipping address is the default shipping address for the customer.'/>");
    // shiptobehavior is only offered in update mode, matching addShipToAddresses, which reads it
    // only when the mode is 1; in add mode every shiptoname row simply becomes a new address.
    if(getRequestMode() == 1)
    {
      buffer.append("<input name=shiptobehavior#  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>");
    }
    return(buffer.toString());
  }

  // ========== Request preparation functions ==========

  // This chunk of functionality affects the core Customer request object
  protected void applyCustomerFields(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Copies each plain customer input onto the builder, then the contact info, active flag,
    // credit card, job, notes, delivery and payment method values. Any exception raised inside,
    // including the formatted errors thrown here and by addContactInfo, leaves as a
    // WrappedOAuthException from the catch below.
    try
    {
      // Simplify certain aggregates for output?
      boolean simplifyAggregates = true;
      // An absent or empty simplifyaggregates keeps the default of true; a given value is parsed
      // with false as the fallback, so an unrecognised value turns simplification off.
      if(!StringUtils2.isEmpty(ctx.getValue("simplifyaggregates"))) simplifyAggregates = StringUtils2.toBoolean(ctx.getValue("simplifyaggregates"), false);

      // These inputs are tested against null rather than emptiness, so an input given as an empty
      // string still reaches the builder, while an absent input leaves the field untouched. Values
      // that must be parsed, such as isactive and the card expiry, use isEmpty instead.
      if(ctx.getValue("accountnumber") != null) connection.setAccountNumber(ctx.getValue("accountnumber"));
      if(ctx.getValue("name") != null) connection.setNameValue(ctx.getValue("name"));
      if(ctx.getValue("company") != null) connection.setCompany(ctx.getValue("company"));
      if(ctx.getValue("contact") != null) connection.setContact(ctx.getValue("contact"));
      // Fields without a typed setter go through field with a Name=value string, the same form
      // used for the aggregate counts and entries below; the builder name sometimes differs from
      // the input name, as pricelevel becomes PriceLevelName.
      if(ctx.getValue("firstname") != null) connection.field("FirstName=" + ctx.getValue("firstname"));
      if(ctx.getValue("lastname") != null) connection.field("LastName=" + ctx.getValue("lastname"));
      if(ctx.getValue("salutation") != null) connection.field("Salutation=" + ctx.getValue("salutation"));
      if(ctx.getValue("middleinitial") != null) connection.field("MiddleInitial=" + ctx.getValue("middleinitial"));  
      if(ctx.getValue("alternatecontact") != null) connection.setAltContact(ctx.getValue("alternatecontact"));
      if(ctx.getValue("printas") != null) connection.field("PrintAs=" + ctx.getValue("printas"));
      if(ctx.getValue("phone") != null) connection.setPhone(ctx.getValue("phone"));
      if(ctx.getValue("alternatephone") != null) connection.setAltPhone(ctx.getValue("alternatephone"));
      if(ctx.getValue("fax") != null) connection.setFax(ctx.getValue("fax"));
      if(ctx.getValue("email") != null) connection.setEmail(ctx.getValue("email"));
      if(ctx.getValue("cc") != null) connection.field("Cc=" + ctx.getValue("cc"));
      // ClassId and ClassName are both passed on when both inputs are present; nothing here makes
      // them exclusive.
      if(ctx.getValue("classid") != null) connection.field("ClassId=" + ctx.getValue("classid"));
      if(ctx.getValue("classname") != null) connection.field("ClassName=" + ctx.getValue("classname"));
      if(ctx.getValue("creditlimit") != null) connection.setCreditLimit(ctx.getValue("creditlimit"));
      if(ctx.getValue("type") != null) connection.setType(ctx.getValue("type"));
      if(ctx.getValue("typeid") != null) connection.setTypeId(ctx.getValue("typeid"));
      if(ctx.getValue("resalenumber") != null) connection.setResaleNumber(ctx.getValue("resalenumber"));
      if(ctx.getValue("salesrep") != null) connection.setSalesRep(ctx.getValue("salesrep"));
      if(ctx.getValue("salesrepid") != null) connection.setSalesRepId(ctx.getValue("salesrepid"));
      if(ctx.getValue("parentname") != null) connection.setParentName(ctx.getValue("parentname"));
      if(ctx.getValue("parentid") != null) connection.setParentId(ctx.getValue("parentid"));
      if(ctx.getValue("taxcode") != null) connection.setTaxCode(ctx.getValue("taxcode"));
      if(ctx.getValue("taxcodeid") != null) connection.setTaxCodeId(ctx.getValue("taxcodeid"));
      if(ctx.getValue("taxitem") != null) connection.setTaxItem(ctx.getValue("taxitem"));
      if(ctx.getValue("taxitemid") != null) connection.setTaxItemId(ctx.getValue("taxitemid"));
      if(ctx.getValue("salestaxcountry") != null) connection.field("SalesTaxCountry=" + ctx.getValue("salestaxcountry"));
      if(ctx.getValue("pricelevel") != null) connection.field("PriceLevelName=" + ctx.getValue("pricelevel"));
      if(ctx.getValue("pricelevelid") != null) connection.field("PriceLevelId=" + ctx.getValue("pricelevelid"));
      if(ctx.getValue("terms") != null) connection.setTerms(ctx.getValue("terms"));
      if(ctx.getValue("termsid") != null) connection.setTermsId(ctx.getValue("termsid"));
      if(ctx.getValue("currencyname") != null) connection.field("CurrencyName=" + ctx.getValue("currencyname"));
      if(ctx.getValue("currencyid") != null) connection.field("CurrencyId=" + ctx.getValue("currencyid"));

      // Pull in additional contact info and credit card parameters
      addContactInfo(ctx, connection);
      // addContactInfo has just run, so more than eight contactinfo rows stop the request before
      // this point. isactive is parsed into a boolean and the expiry month and year into integers,
      // which is why empty strings are skipped for them instead of being passed through.
      if(!StringUtils2.isEmpty(ctx.getValue("isactive"))) connection.setActive(NumberParser.parseBoolean(ctx.getValue("isactive")));
      if(ctx.getValue("creditcardaddress") != null) connection.setCreditCardAddress(ctx.getValue("creditcardaddress"));
      if(!StringUtils2.isEmpty(ctx.getValue("creditcardexpmonth"))) connection.setCreditCardExpMonth(NumberParser.parseInt(ctx.getValue("creditcardexpmonth")));
      if(!StringUtils2.isEmpty(ctx.getValue("creditcardexpyear"))) connection.setCreditCardExpYear(NumberParser.parseInt(ctx.getValue("creditcardexpyear")));
      if(ctx.getValue("creditcardnameoncard") != null) connection.setCreditCardNameOnCard(ctx.getValue("creditcardnameoncard"));
      if(ctx.getValue("creditcardnumber") != null) connection.setCreditCardNumber(ctx.getValue("creditcardnumber"));
      if(ctx.getValue("creditcardpostalcode") != null) connection.setCreditCardPostalCode(ctx.getValue("creditcardpostalcode"));
      if(ctx.getValue("jobstatus") != null) connection.field("JobStatus=" + ctx.getValue("jobstatus"));
      // Job dates are converted by toQbDate before being sent, while the other job fields are
      // passed on as given.
      if(ctx.getValue("jobstartdate") != null) connection.field("JobStartDate=" + toQbDate(ctx.getValue("jobstartdate")));
      if(ctx.getValue("jobprojectedenddate") != null) connection.field("JobProjectedEndDate=" + toQbDate(ctx.getValue("jobprojectedenddate")));
      if(ctx.getValue("jobenddate") != null) connection.field("JobEndDate=" + toQbDate(ctx.getValue("jobenddate")));
      if(ctx.getValue("jobdescription") != null) connection.field("JobDescription=" + ctx.getValue("jobdescription"));
      if(ctx.getValue("jobtype") != null) connection.field("JobType=" + ctx.getValue("jobtype"));
      if(ctx.getValue("jobtypeid") != null) connection.field("JobTypeId=" + ctx.getValue("jobtypeid"));

      // Notes may only be set directly when aggregates are not simplified and the QBXMLVersion is below 12.0
      if(ctx.getValue("notes") != null)
      {
        // A missing or unparsable version counts as 8.0. Worked cases: with simplifyaggregates
        // absent, simplification is on, so the request fails whatever the version; with
        // simplifyaggregates false and version 13.0 it fails because 13.0 is not below 12.0; with
        // simplifyaggregates false and version 11.0, or no version at all, setNotes is reached.
        if(simplifyAggregates || !(StringUtils2.parseDoubleOr(connection.getQbxmlVersion(), 8.0, Locale.US) < 12.0)) throw(ErrorFactory2.formatException("500", "This Notes field may not be updated in QBXMLVersion 12.0 or higher. Please use the NotesAggregate field instead.", new Object[0]));
        connection.setNotes(ctx.getValue("notes"));
      }
      if(ctx.getValue("preferreddeliverymethod") != null)
      {
        // Matching ignores case, so EMAIL and Email both give Email. Any value other than fax,
        // email or none is dropped without an error, and the field stays unset.
        String preferredDeliveryMethod = ctx.getValue("preferreddeliverymethod").toLowerCase();
        if(preferredDeliveryMethod.equals("fax")) connection.field("PreferredDeliveryMethod=Fax");
        else if(preferredDeliveryMethod.equals("email")) connection.field("PreferredDeliveryMethod=Email");
        else if(preferredDeliveryMethod.equals("none")) connection.field("PreferredDeliveryMethod=None");
      }
      // Payment method name and id are each passed as given, and both may be sent in one request.
      if(ctx.getValue("preferredpaymentmethodname") != null) connection.field("PreferredPaymentMethodName=" + ctx.getValue("preferredpaymentmethodname"));
      if(ctx.getValue("preferredpaymentmethodid") != null) connection.field("PreferredPaymentMethodId=" + ctx.getValue("preferredpaymentmethodid"));
    }
    catch(Exception ex) { throw(new WrappedOAuthException(ex)); }
  }

  // Adds the contact aggregates to the request and turns on returning contacts
  protected void addContactAggregates(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // In add mode every contactfirstname row becomes a new Contacts entry. In update mode each
    // existing entry is first rewritten as a ContactsMod entry, and absent ones may be blanked
    // under deleteabsentlines. UPDATE rows are then merged into their entries and ADD rows are
    // appended after them. SendContactsRet=true is set whatever the mode, and any failure is
    // wrapped as a WrappedOAuthException.
    try
    {
      // numAdded counts ADD rows in update mode, so each new contact gets the slot after the
      // existing ones and the previously added ones; contactCount is only used in add mode.
      int numAdded = 0, contactCount = 0;

      // Turn on the returning of contacts
      connection.field("SendContactsRet=true");

      // Write out each of the new contacts
      if(getRequestMode() == 0)
      {
        // The number of contactfirstname values decides how many contacts are written, so other
        // contact inputs past that count are not read; a row with a first name but nothing else
        // still makes an entry holding only FirstName.
        contactCount = ctx.getCount("contactfirstname");
        connection.field("ContactsRetCount=" + contactCount);

        // The first row carrying a contactid aborts the whole request through the wrapped
        // exception, by which time the earlier rows' entries have already been set on the builder.
        for(int i = 0;i < contactCount;i++)
        {
          // New contacts may not carry a ListID
          if(!StringUtils2.isEmpty(ctx.getValueAt("contactid", i))) throw(ErrorFactory2.formatException("500", "Cannot specify the ContactId when inserting a new Contact", new Object[0]));

          // Build up the contact XML
          String contactXml = buildContactXml(ctx, i);

          // Slots use the loop index, so slots 0 to contactCount-1 line up with the count set
          // above.
          connection.field("ContactsRetAggregate[" + i + "]=" + "<Contacts>" + contactXml + "</Contacts>");
        }
      }

      // UPDATE mode -- see if there are any UPDATES/DELETES/ADDS
      else if(getRequestMode() == 1)
      {
        // Turn the existing contact records into modify records
        int realIdx = 0;
        // An absent or non-numeric count is read as 0, which leaves nothing to modify; UPDATE rows
        // then find no match and only ADD rows take effect.
        int existingContacts = StringUtils2.parseIntOr(connection.field("ContactsRetCount"), 0);
        // Only rows with a contactbehavior value are applied. The same index i is used for all the
        // other contact inputs, so a behavior and its field values must sit at the same row
        // position.
        int renderedContacts = ctx.getCount("contactbehavior");
        // existingRecords maps each existing ListID to its slot and is consulted by UPDATE rows.
        // listIdsToLose starts with every existing ListID and is narrowed to the ones to blank
        // when deleteabsentlines asks for it.
        Hashtable existingRecords = new Hashtable();
        Vector listIdsToLose = new Vector();
        // Every existing entry is converted before any row is applied, so contacts the request
        // does not mention are still written back into their slots, now in ContactsMod form.
        for(int i = 0;i < existingContacts;i++)
        {
          ContactRecord contactRecord = new ContactRecord();
          contactRecord.parseXml(connection.field("ContactsRetAggregate[" + i + "]"));
          // toXml rebuilds the body from the parsed fields only, so tags ContactRecord does not
          // read are not carried into the ContactsMod entry.
          connection.field("ContactsRetAggregate[" + i + "]=" + "<ContactsMod>" + contactRecord.toXml() + "</ContactsMod>");
          // The slot is autoboxed to Integer here and cast back to Integer when it is looked up
          // below.
          existingRecords.put(contactRecord.listId, i);
          listIdsToLose.add(contactRecord.listId);
        }

        // Clear out the existing contacts that the request does not name?
        String deleteAbsentLines = ctx.getValue("deleteabsentlines");
        // The check is a case-insensitive substring test, so a value such as
        // CustomerContacts,CustomerShippingAddresses turns on pruning for both contacts and
        // ship-to addresses.
        if(!StringUtils2.isEmpty(deleteAbsentLines) && deleteAbsentLines.toLowerCase().contains("customercontacts"))
        {
          // Keep the contacts whose ids were given
          int contactIdCnt = ctx.getCount("contactid");
          // Every contactid row protects its contact from pruning, whatever its behavior; empty
          // ids and ids that are not among the existing contacts are ignored.
          for(int i = 0;i < contactIdCnt;i++)
          {
            String curListId = ctx.getValueAt("contactid", i);
            if((StringUtils2.isEmpty(curListId)) || (!listIdsToLose.contains(curListId))) continue;
            listIdsToLose.remove(curListId);
          }

          // Clear out the remaining contacts
          Enumeration loseListIds = listIdsToLose.elements();
          // Only existingRecords changes while listIdsToLose is being walked, so the enumeration
          // itself is not disturbed.
          while(loseListIds.hasMoreElements())
          {
            String curListId = (String)loseListIds.nextElement();
            int realIdx2 = ((Integer)existingRecords.get(curListId)).intValue();

            // The slot is blanked instead of removed, so later slots keep their indexes and
            // ContactsRetCount stays as it was. Dropping the id from existingRecords makes any
            // UPDATE row for it skip.
            connection.field("ContactsRetAggregate[" + realIdx2 + "]=");
            existingRecords.remove(curListId);
          }
        }

        // Apply the updates and additions
        for(int i = 0;i < renderedContacts;i++)
        {
          // Behaviors are compared case-sensitively. DELETE rows do nothing in this loop, because
          // a contact only goes away through the deleteabsentlines pruning above.
          String operation = ctx.getValueAt("contactbehavior", i);
          if(operation.equals("UPDATE"))
          {
            // Skip contacts that don't exist
            String listId = ctx.getValueAt("contactid", i);
            // An UPDATE naming an unknown or just-pruned ListID is skipped silently, not added.
            if(StringUtils2.isEmpty(listId) || !existingRecords.containsKey(listId)) continue;

            realIdx = ((Integer)existingRecords.get(listId)).intValue();

            // Merge the request values into the existing contact
            ContactRecord contactRecord = new ContactRecord();
            // The slot already holds the ContactsMod form written by the first loop, which
            // parseXml reads by falling back to the closing ContactsMod tag. readFromRequest then
            // overlays only the non-empty request values, so blank inputs keep the stored ones.
            contactRecord.parseXml(connection.field("ContactsRetAggregate[" + realIdx + "]"));
            contactRecord.readFromRequest(ctx, i);

            connection.field("ContactsRetAggregate[" + realIdx + "]=" + "<ContactsMod>" + contactRecord.toXml() + "</ContactsMod>");
          }

          // Append a new contact after the existing ones
          else if(operation.equals("ADD"))
          {
            // numAdded is raised before the ListID check, but a row with a ListID aborts the
            // request anyway, so the count only feeds slots for accepted rows.
            numAdded++;
            ContactRecord contactRecord = new ContactRecord();
            contactRecord.readFromRequest(ctx, i);
            // readFromRequest is the only source for this record, so listId is set only when the
            // row gave a contactid.
            if(StringUtils2.isEmpty(contactRecord.listId))
            {
              // Worked example: with 3 existing contacts, the first ADD sets the count to 4 and
              // writes slot 3, and the second sets it to 5 and writes slot 4. The count is raised
              // before the slot is written.
              connection.field("ContactsRetCount=" + (numAdded + existingContacts));
              connection.field("ContactsRetAggregate[" + (numAdded+existingContacts-1) + "]=" + "<ContactsMod>" + contactRecord.toXml() + "</ContactsMod>");
            }
            else throw(ErrorFactory2.formatException("500", "Cannot specify the ContactId when inserting a new Contact", new Object[0]));
          }
        }
      }
    }
    catch(Exception ex) { throw(new WrappedOAuthException(ex)); }
  }

  // Adds new or updated additional notes to the request
  protected void addNoteAggregates(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Add mode writes one note per note row. Update mode appends a row when its noteid is not an
    // existing slot or its behavior is ADD, and rewrites the slot when the id is valid and the
    // behavior is UPDATE; other behaviors on a valid id do nothing. Failures are wrapped as
    // WrappedOAuthException.
    int numAdded = 0;

    try
    {
      // Rows are counted by note values, and noteid and notebehavior are read at the same index.
      int noteCnt = ctx.getCount("note");
      // A missing or non-numeric AdditionalNotesCount counts as 0, so in update mode every row is
      // then appended.
      int existingNotes = StringUtils2.parseIntOr(connection.field("AdditionalNotesCount"), 0);
      for(int i = 0;i < noteCnt;i++)
      {
        if(getRequestMode() == 0)
        {
          // The count is rewritten on each pass as i+1, so after the loop it equals the number of
          // note rows. The note text is escaped, and the slot index is the row index.
          connection.field("AdditionalNotesCount=" + (i+1));
          connection.field("AdditionalNotesAggregate[" + i + "]=" + "<Note>" + StringUtils2.escapeXml(ctx.getValueAt("note", i)) + "</Note>");
        }
        else if(getRequestMode() == 1)
        {
          String behavior= ctx.getValueAt("notebehavior", i);
          boolean validRecord = false;
          String noteId = ctx.getValueAt("noteid", i);
          // A noteid is valid only if it parses as an integer from 0 to existingNotes-1. With 2
          // existing notes, ids 0 and 1 are valid, while 2, -1, an empty id or text make the row
          // an ADD whatever its notebehavior says.
          if(StringUtils2.parseIntOr(noteId, -1) >= 0 && StringUtils2.parseIntOr(noteId, -1) <= existingNotes-1) validRecord = true;
          // Notes without a valid existing id are added
          if(!validRecord) behavior= "ADD";
          if(behavior.equals("ADD"))
          {
            numAdded++;
            // New notes follow the existing ones and any earlier additions: with 2 existing notes,
            // the first ADD uses slot 2 and sets the count to 3, and the second uses slot 3 and
            // sets the count to 4. The slot number is also written into the entry as its NoteID.
            int newNoteIdx = existingNotes + numAdded - 1;

            connection.field("AdditionalNotesCount=" + (newNoteIdx+1));
            connection.field("AdditionalNotesAggregate[" + newNoteIdx + "]=" + "<NoteID>" + newNoteIdx + "</NoteID>" + "<Note>" + StringUtils2.escapeXml(ctx.getValueAt("note", i)) + "</Note>");
          }
          else if(behavior.equals("UPDATE"))
          {
            // noteId passed the range check above, so it names an existing slot and is written
            // back as both the slot index and the NoteID.
            connection.field("AdditionalNotesAggregate[" + noteId + "]=" + "<NoteID>" + noteId + "</NoteID>" + "<Note>" + StringUtils2.escapeXml(ctx.getValueAt("note", i)) + "</Note>");
          }
        }
      }
    }
    catch(Exception ex) { throw(new WrappedOAuthException(ex)); }
  }

  // This chunk of functionality affects the request by adding ShipTo addresses
  protected void addShipToAddresses(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Add mode writes one address per shiptoname row. Update mode loads the existing addresses
    // into a list and applies either the shipping fallback or the DELETE, UPDATE and ADD rows to
    // it. It then optionally prunes the addresses those rows did not keep, and finally rewrites
    // the count and every slot from the list. Failures are wrapped as WrappedOAuthException.
    int recordCount;

    try
    {
      // Names of the ship-to addresses that this request keeps
      String shipToNames = "";
      // shipToNames gathers each name kept by an UPDATE or ADD row, each followed by a comma, for
      // example Home,Office, and only the pruning step reads it.
      if(getRequestMode() == 0)
      {
        // In add mode shiptoname decides the row count, and each row becomes the slot at its own
        // index.
        recordCount = ctx.getCount("shiptoname");
        connection.field("ShipToAddressCount=" + recordCount);

        // Write out each of the addresses
        for(int i = 0;i < recordCount;i++)
        {
          connection.field("ShipToAddressAggregate[" + i + "]=" + buildShipToXml(ctx, i));
        }
      }

      // UPDATE mode -- see if there are any UPDATES/DELETES/ADDS
      else if(getRequestMode() == 1)
      {
        // Read the existing addresses
        int srcIdx = 0;
        // Each existing slot is parsed into a QbSessionConnection, so addresses can be edited,
        // removed and appended as objects before being written back as XML.
        int existingAddressCnt = StringUtils2.parseIntValue(connection.field("ShipToAddressCount"));
        Vector existingAddresses = new Vector();
        for(int i = 0;i < existingAddressCnt;i++)
        {
          QbSessionConnection tempAddr = new QbSessionConnection();
          tempAddr.parseAddress(connection.field("ShipToAddressAggregate[" + i + "]"));
          existingAddresses.add(tempAddr);
        }

        // Without ship-to behaviors, the shipping fields go into the first existing address
        int shipToRecordCnt = ctx.getCount("shiptobehavior");
        // The fallback applies only when no row carries a shiptobehavior and at least one address
        // already exists. The change lands on the first address in the list, and only non-empty
        // shipping inputs replace its values.
        if((shipToRecordCnt == 0) && (existingAddressCnt > 0))
        {
          QbSessionConnection tempAddr = (QbSessionConnection)existingAddresses.elementAt(0);
          if(!StringUtils2.isEmpty(ctx.getValue("shippingline1"))) tempAddr.setLine1(ctx.getValue("shippingline1"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingline2"))) tempAddr.setLine2(ctx.getValue("shippingline2"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingline3"))) tempAddr.setLine3(ctx.getValue("shippingline3"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingline4"))) tempAddr.setLine4(ctx.getValue("shippingline4"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingline5"))) tempAddr.setLine5(ctx.getValue("shippingline5"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingcity"))) tempAddr.setCity(ctx.getValue("shippingcity"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingstate"))) tempAddr.setState(ctx.getValue("shippingstate"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingpostalcode"))) tempAddr.setPostalCode(ctx.getValue("shippingpostalcode"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingcountry"))) tempAddr.setCountry(ctx.getValue("shippingcountry"));
          if(!StringUtils2.isEmpty(ctx.getValue("shippingnote"))) tempAddr.setNote(ctx.getValue("shippingnote"));
          // The first slot is written here at once, and it is written again from the same object
          // in the final rewrite.
          connection.field("ShipToAddressAggregate[0]=" + tempAddr.toXml());
        }

        // Apply each of the ship-to behaviors
        for(int i = 0;i < shipToRecordCnt;i++)
        {
          // Behaviors match case-sensitively, and unknown behaviors are ignored.
          String behavior= ctx.getValueAt("shiptobehavior", i);
          String shipToName = null;

          // Remove the named address
          if(behavior.equals("DELETE"))
          {
            // Only the first address whose Name equals shiptoname exactly is removed; with no
            // match nothing changes. A deleted name never enters shipToNames.
            shipToName = ctx.getValueAt("shiptoname", i);

            for(srcIdx = 0;srcIdx < existingAddresses.size();srcIdx++)
            {
              // Check this name 
              QbSessionConnection tempAddr = (QbSessionConnection)existingAddresses.elementAt(srcIdx);
              // Names are compared with the Name tag of the address's own XML, as unescaped by
              // extractTagValue.
              if(!shipToName.equals(extractTagValue(tempAddr.toXml(), "Name"))) continue;
              // Removing and breaking at once means the index never goes on past the shifted
              // elements.
              existingAddresses.removeElementAt(srcIdx);
              break;
            }
          }
          
          // Update the named address, or add it when it doesn't exist
          else if(behavior.equals("UPDATE"))
          {
            // An UPDATE overlays only the non-empty row values on the first address with that name
            // and records the name as kept. With no match, the row is built into a new address and
            // appended, so an UPDATE of an unknown name acts as an ADD.
            shipToName = ctx.getValueAt("shiptoname", i);
            boolean hasMatch = false;
            for(srcIdx = 0;srcIdx < existingAddresses.size();srcIdx++)
            {
              // Check this name 
              QbSessionConnection tempAddr = (QbSessionConnection)existingAddresses.elementAt(srcIdx);
              if(!shipToName.equals(extractTagValue(tempAddr.toXml(), "Name"))) continue;

              // Found it, copy over the given values
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr1", i))) tempAddr.setLine1(ctx.getValueAt("shiptoaddr1", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr2", i))) tempAddr.setLine2(ctx.getValueAt("shiptoaddr2", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr3", i))) tempAddr.setLine3(ctx.getValueAt("shiptoaddr3", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr4", i))) tempAddr.setLine4(ctx.getValueAt("shiptoaddr4", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr5", i))) tempAddr.setLine5(ctx.getValueAt("shiptoaddr5", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptocity", i))) tempAddr.setCity(ctx.getValueAt("shiptocity", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptostate", i))) tempAddr.setState(ctx.getValueAt("shiptostate", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptocountry", i))) tempAddr.setCountry(ctx.getValueAt("shiptocountry", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptopostalcode", i))) tempAddr.setPostalCode(ctx.getValueAt("shiptopostalcode", i));
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptonote", i))) tempAddr.setNote(ctx.getValueAt("shiptonote", i));
              // The default flag is handed to the address as given, whereas buildShipToXml turns
              // the same input into true or false.
              if(!StringUtils2.isEmpty(ctx.getValueAt("shiptodefaultshipto", i))) tempAddr.sendRequest("DefaultShipTo=" + ctx.getValueAt("shiptodefaultshipto", i));
              hasMatch = true;
              shipToNames += shipToName + ",";
              break;
            }
            if(!hasMatch)
            {
              QbSessionConnection tempAddr = new QbSessionConnection();
              // The new address is parsed from the same XML that add mode would send, so values
              // missing from the row stay absent.
              tempAddr.parseAddress(buildShipToXml(ctx, i));
              shipToNames += shipToName + ",";
              existingAddresses.add(tempAddr);
            }
          }
          else if(behavior.equals("ADD"))
          {
            // ADD appends without checking names, so an ADD that reuses an existing name leaves
            // two addresses with that name.
            QbSessionConnection tempAddr = new QbSessionConnection();
            tempAddr.parseAddress(buildShipToXml(ctx, i));
            shipToNames += ctx.getValueAt("shiptoname", i) + ",";
            existingAddresses.add(tempAddr);
          }
        }

        // Clear out the existing entries whose names are not in shipToNames
        if((getRequestMode() == 1) && (!StringUtils2.isEmpty(ctx.getValue("deleteabsentlines"))) && (ctx.getValue("deleteabsentlines").toLowerCase().contains("customershippingaddresses")))
        {
          // Each listed address whose name is not among the kept names is removed from the list,
          // and its slot in the builder is blanked. Addresses that no UPDATE or ADD row named are
          // therefore pruned too, including ones the request left untouched.
          for (int i = 0; i < existingAddresses.size(); i++)
          {
            QbSessionConnection temp=(QbSessionConnection) existingAddresses.elementAt(i);
            // The name is read from the list entry, while the matching slot is found by the Name
            // tag in the builder's stored XML.
            String name=temp.sendRequest("Name");
            // Wrapping both sides in commas makes the test match whole names. With shipToNames
            // Home,Office, the name Office finds ,Office, and stays, while the name Off looks for
            // ,Off, and is pruned.
            if (("," + shipToNames).indexOf("," + name + ",")==-1)
            {
              // The builder's count is read again on each pass. It still holds the original count
              // here, because the new count is only written after pruning, and only the first slot
              // with that name is blanked.
              for (int j = 0; j < Integer.parseInt(connection.field("ShipToAddressCount")); j++)
              {
                if (name.equals(extractTagValue(connection.field("ShipToAddressAggregate[" + j + "]"), "Name")))
                {
                  connection.field("ShipToAddressAggregate[" + j + "]=");
                  break;
                }//end if 
              }//end for              
              existingAddresses.removeElementAt(i);
              // Stepping i back keeps the loop from skipping the element that moved into the
              // removed position.
              i--;
            }//end if
          }//end for                        
        }//if
        
        // And put out the synchronized list
        connection.field("ShipToAddressCount=" + existingAddresses.size());
        // The count is first set to the list size, and slots 0 to size-1 are then overwritten in
        // list order. Kept and added addresses are therefore packed from slot 0, and a slot
        // blanked during pruning is either overwritten or left past the new count.
        for(int i = 0;i < existingAddresses.size();i++)
        {
          QbSessionConnection tempAddr = (QbSessionConnection)existingAddresses.elementAt(i);
          connection.field("ShipToAddressAggregate[" + i + "]=" + tempAddr.toXml());
        }
      }
    }
    catch(Exception ex) { throw(new WrappedOAuthException(ex)); }
  }

  // Builds a ShipTo address XML fragment from the request row
  protected String buildShipToXml(RequestContext3 ctx, int idx) throws QbException3
  {
    // Builds the address from one request row, writing only non-empty values, escaped, in the
    // fixed order Name, Addr1 to Addr5, City, State, PostalCode, Country, Note, DefaultShipTo. A
    // row with no values gives an empty string.
    StringBuilder fullString = new StringBuilder();

    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoname", idx))) fullString.append("<Name>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoname", idx)) + "</Name>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr1", idx))) fullString.append("<Addr1>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoaddr1", idx)) + "</Addr1>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr2", idx))) fullString.append("<Addr2>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoaddr2", idx)) + "</Addr2>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr3", idx))) fullString.append("<Addr3>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoaddr3", idx)) + "</Addr3>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr4", idx))) fullString.append("<Addr4>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoaddr4", idx)) + "</Addr4>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptoaddr5", idx))) fullString.append("<Addr5>" + StringUtils2.escapeXml(ctx.getValueAt("shiptoaddr5", idx)) + "</Addr5>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptocity", idx))) fullString.append("<City>" + StringUtils2.escapeXml(ctx.getValueAt("shiptocity", idx)) + "</City>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptostate", idx))) fullString.append("<State>" + StringUtils2.escapeXml(ctx.getValueAt("shiptostate", idx)) + "</State>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptopostalcode", idx))) fullString.append("<PostalCode>" + StringUtils2.escapeXml(ctx.getValueAt("shiptopostalcode", idx)) + "</PostalCode>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptocountry", idx))) fullString.append("<Country>" + StringUtils2.escapeXml(ctx.getValueAt("shiptocountry", idx)) + "</Country>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptonote", idx))) fullString.append("<Note>" + StringUtils2.escapeXml(ctx.getValueAt("shiptonote", idx)) + "</Note>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("shiptodefaultshipto", idx)))
    {
      // toBoolean falls back to false, so a value it does not recognise writes DefaultShipTo false
      // instead of being left out.
      if(StringUtils2.toBoolean(ctx.getValueAt("shiptodefaultshipto", idx), false)) fullString.append("<DefaultShipTo>true</DefaultShipTo>");
      else fullString.append("<DefaultShipTo>false</DefaultShipTo>");
    }

    return(fullString.toString());
  }

  // Builds a Contact XML fragment from the request row
  protected String buildContactXml(RequestContext3 ctx, int idx) throws QbException3
  {
    // Follows the same pattern as buildShipToXml for a contact row, with elements in the order
    // ListID, EditSequence, Salutation, FirstName, MiddleName, LastName, JobTitle, then the
    // contact methods.
    StringBuilder fullString = new StringBuilder();

    // Pull back the items 1 by 1
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactid", idx))) fullString.append("<ListID>" + StringUtils2.escapeXml(ctx.getValueAt("contactid", idx)) + "</ListID>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("contacteditsequence", idx))) fullString.append("<EditSequence>" + StringUtils2.escapeXml(ctx.getValueAt("contacteditsequence", idx)) + "</EditSequence>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactsalutation", idx))) fullString.append("<Salutation>" + StringUtils2.escapeXml(ctx.getValueAt("contactsalutation", idx)) + "</Salutation>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactfirstname", idx))) fullString.append("<FirstName>" + StringUtils2.escapeXml(ctx.getValueAt("contactfirstname", idx)) + "</FirstName>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactmiddlename", idx))) fullString.append("<MiddleName>" + StringUtils2.escapeXml(ctx.getValueAt("contactmiddlename", idx)) + "</MiddleName>");  
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactlastname", idx))) fullString.append("<LastName>" + StringUtils2.escapeXml(ctx.getValueAt("contactlastname", idx)) + "</LastName>");
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactjobtitle", idx))) fullString.append("<JobTitle>" + StringUtils2.escapeXml(ctx.getValueAt("contactjobtitle", idx)) + "</JobTitle>");
    // contactmethods is appended without escaping, so it must already be XML, such as the
    // AdditionalContactRef block that addContactOutputs returns as contactmethods#.
    if(!StringUtils2.isEmpty(ctx.getValueAt("contactmethods", idx))) fullString.append(ctx.getValueAt("contactmethods", idx));

    return(fullString.toString());
  }

  // This functionality adds custom fields to the request
  protected void addCustomFields(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Custom fields are set by name through the builder. Rows with an empty name are skipped, and
    // a missing value becomes an empty string.
    int numCustoms = ctx.getCount("customfield_name");
    boolean addReturning = false;

    // Asks for only ListID, EditSequence and DataExtRet in the response, whatever the number of
    // custom fields.
    connection.field("IncludeRetElements=ListID,EditSequence,DataExtRet");

    // fetch runs with the builder's ListID before any custom field is set, and again after the
    // loop only when at least one named field was set; with no customfield_name rows, neither call
    // happens.
    if(numCustoms > 0) connection.fetch(connection.getListId());
    for(int i = 0;i < numCustoms;i++)
    {
      // Skip unnamed custom fields
      String customName = ctx.getValueAt("customfield_name", i);
      if(StringUtils2.isEmpty(customName)) continue;

      String customValue = ctx.getValueAt("customfield_value", i);
      if(customValue == null) customValue = "";
      connection.setCustomField(customName, customValue);
      addReturning = true;
    }

    if(addReturning) connection.fetch(connection.getListId());
  }

  // Adds the additional contact info entries to the request
  protected void addContactInfo(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Sends up to eight name/value pairs. More than eight rows raise a formatted error before
    // anything is set.
    int additionalContactCount = ctx.getCount("contactinfo_name");
    if(additionalContactCount > 8) throw(ErrorFactory2.formatException("500", "Too much additional contact information specified. QuickBooks limits this information to no more than 8 entries.", new Object[0]));
    // With no rows the count is not sent at all. Otherwise it is the row count, including rows
    // whose name is empty.
    if(additionalContactCount > 0)
      connection.field("AdditionalContactRefCount=" + additionalContactCount);
    for(int i = 0;i < additionalContactCount;i++)
    {
      String name = ctx.getValueAt("contactinfo_name", i);
      String value = ctx.getValueAt("contactinfo_value", i);
      // Empty names are skipped but keep their index. With three rows and an empty second name,
      // the count is 3 while only slots 0 and 2 are written.
      if(!StringUtils2.isEmpty(name))
      {
        // A name without a value sends an empty value.
        if(value == null) value = "";

        // Name and value go into parallel indexed fields under the same slot number, which
        // addContactInfoOutputs reads back in pairs.
        connection.field("AdditionalContactRefContactName[" + i + "]=" + name);
        connection.field("AdditionalContactRefContactValue[" + i + "]=" + value);
      }
    }
  }

  // ========== Response parsing functions ==========

  // Adds the output values from the response to the context
  protected void addOutputFields(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // An empty rowNext and an empty aggregate list mean every output is included.
    addOutputs(ctx, connection, "", new Vector<String>());
  }
  /**
   * Logs the response, then writes either one row per ship-to, note or contact entry when
   * outputitem names that kind, or one row for the customer with the aggregates added as #
   * outputs. An empty includeAggregates list means no filtering; otherwise it holds response
   * element names such as ShipAddress or ContactsRet.
   */
  protected void addOutputs(RequestContext3 ctx, CustomerBuilder connection, String rowNext, Vector<String> includeAggregates) throws QbException3
  {
    try
    {
      // Log this response
      logResponse(ctx, connection);

      // Delegate out if hitting aggregates directly
      String outputItem = ctx.getValue("outputitem");
      // outputitem is compared case-sensitively. In these branches the aggregate method emits the
      // rows itself, so no extra row is added here, and an aggregate with no entries produces no
      // row at all.
      if(!StringUtils2.isEmpty(outputItem) && outputItem.equals("shipto")) addShipToOutputs(ctx, connection, true, rowNext, includeAggregates);
      else if(!StringUtils2.isEmpty(outputItem) && outputItem.equals("note")) addNoteOutputs(ctx, connection, true, rowNext, includeAggregates);
      else if(!StringUtils2.isEmpty(outputItem) && outputItem.equals("contact")) addContactOutputs(ctx, connection, true, rowNext, includeAggregates);
      else
      {
        // Core request output fields
        addCoreOutputs(ctx, connection, includeAggregates);

        // Look for ShipTo & Note outputs
        if((includeAggregates.size() == 0) || includeAggregates.contains("ShipAddress")) addShipToOutputs(ctx, connection, false, rowNext, includeAggregates);
        // addCoreOutputs has already run, so addNoteOutputs can replace the notes value it set
        // with the joined additional notes; this order is what lets the joined text win.
        if((includeAggregates.size() == 0) || includeAggregates.contains("AdditionalNotesRet")) addNoteOutputs(ctx, connection, false, rowNext, includeAggregates);

        // Put out the contacts
        if((includeAggregates.size() == 0) || includeAggregates.contains("ContactsRet")) addContactOutputs(ctx, connection, false, rowNext, includeAggregates);

        // Additional contact info
        addContactInfoOutputs(ctx, connection, rowNext, includeAggregates);

        // Every output for this customer, including AdditionalContactInfo, is set before nextRow,
        // and rows@next carries the caller's rowNext value.
        ctx.setValue("rows@next", rowNext);
        ctx.nextRow();
      }

    }
    catch(Exception ex) { throw(new WrappedOAuthException(ex)); }
  }

  /**
   * Writes each ship-to slot's tags into the # outputs. With nextRow true, each slot becomes its
   * own row carrying the core customer fields; with it false, all slots are set on the current row
   * and the caller closes that row.
   */
  private void addShipToOutputs(RequestContext3 ctx, CustomerBuilder connection, boolean nextRow, String rowNext, Vector<String> includeAggregates) throws QbException3
  {
    // Build off aggregate information 
    int numAggregatesFound = includeAggregates.size();
    int shipToCnt = StringUtils2.parseIntValue(connection.field("ShipToAddressCount"));
    for(int i = 0;i < shipToCnt;i++)
    {
      // Write out each of the aggregates
      if((numAggregatesFound == 0) || includeAggregates.contains("ShipAddress"))
      {
        // A tag missing from the slot XML yields an empty string from extractTagValue.
        String aggregateStr = connection.field("ShipToAddressAggregate[" + i + "]");
        ctx.setValue("shiptoname#", extractTagValue(aggregateStr, "Name"));
        ctx.setValue("shiptoaddr1#", extractTagValue(aggregateStr, "Addr1"));
        ctx.setValue("shiptoaddr2#", extractTagValue(aggregateStr, "Addr2"));
        ctx.setValue("shiptoaddr3#", extractTagValue(aggregateStr, "Addr3"));
        ctx.setValue("shiptoaddr4#", extractTagValue(aggregateStr, "Addr4"));
        ctx.setValue("shiptoaddr5#", extractTagValue(aggregateStr, "Addr5"));
        ctx.setValue("shiptocity#", extractTagValue(aggregateStr, "City"));
        ctx.setValue("shiptostate#", extractTagValue(aggregateStr, "State"));
        ctx.setValue("shiptopostalcode#", extractTagValue(aggregateStr, "PostalCode"));
        ctx.setValue("shiptocountry#", extractTagValue(aggregateStr, "Country"));
        ctx.setValue("shiptonote#", extractTagValue(aggregateStr, "Note"));
        ctx.setValue("shiptodefaultshipto#", extractTagValue(aggregateStr, "DefaultShipTo"));
      }

      // Output the current row, and write out the values back to the results stream
      if(nextRow)
      {
        // Core outputs are re-added for every entry row, so each row stands alone. The filter
        // check above does not stop the row: with a filter lacking ShipAddress, the rows still
        // appear, only without ship-to values.
        addCoreOutputs(ctx, connection, includeAggregates);
        ctx.setValue("rows@next", rowNext);
        ctx.nextRow();
      }
    }
  }

  /**
   * Follows the same pattern as addShipToOutputs for contact slots, driven by ContactsRetCount.
   */
  private void addContactOutputs(RequestContext3 ctx, CustomerBuilder connection, boolean nextRow, String rowNext, Vector<String> includeAggregates) throws QbException3
  {
    // Build off aggregate information 
    int numAggregatesFound = includeAggregates.size();
    int contactCnt = StringUtils2.parseIntValue(connection.field("ContactsRetCount"));
    for(int i = 0;i < contactCnt;i++)
    {
      // Write out each of the aggregates
      if((numAggregatesFound == 0) || includeAggregates.contains("ContactsRet"))
      {
        // Extract out the generic properties we're interested into
        String aggregateStr = connection.field("ContactsRetAggregate[" + i + "]");
        ctx.setValue("contactid#", extractTagValue(aggregateStr, "ListID"));
        ctx.setValue("contacteditsequence#", extractTagValue(aggregateStr, "EditSequence"));
        ctx.setValue("contactsalutation#", extractTagValue(aggregateStr, "Salutation"));
        ctx.setValue("contactfirstname#", extractTagValue(aggregateStr, "FirstName"));
        ctx.setValue("contactmiddlename#", extractTagValue(aggregateStr, "MiddleName"));  
        ctx.setValue("contactlastname#", extractTagValue(aggregateStr, "LastName"));
        ctx.setValue("contactjobtitle#", extractTagValue(aggregateStr, "JobTitle"));
        // Contact methods are returned as raw XML, from the first AdditionalContactRef tag up to
        // the closing ContactsRet tag, which is the form buildContactXml accepts back as
        // contactmethods.
        if(aggregateStr.indexOf("<AdditionalContactRef>") > 0) ctx.setValue("contactmethods#", aggregateStr.substring(aggregateStr.indexOf("<AdditionalContactRef>"), aggregateStr.indexOf("</ContactsRet>")));
      }

      // Output the current row, and write out the values back to the results stream
      if(nextRow)
      {
        addCoreOutputs(ctx, connection, includeAggregates);
        ctx.setValue("rows@next", rowNext);
        ctx.nextRow();
      }
    }
  }

  /**
   * Sets noteid#, date# and note# for each additional note. In single-row mode with simplification
   * on, the notes are also joined as Date: Note entries separated by a blank line, such as D1:
   * first, an empty line, then D2: second. The joined text replaces notes only when the version is
   * 12 or higher.
   */
  private void addNoteOutputs(RequestContext3 ctx, CustomerBuilder connection, boolean nextRow, String rowNext, Vector<String> includeAggregates) throws QbException3
  {
    // Simplify certain aggregates for output?
    boolean simplifyAggregates = true;
    // As in applyCustomerFields, simplification defaults to true when simplifyaggregates is absent
    // or empty.
    if(!StringUtils2.isEmpty(ctx.getValue("simplifyaggregates"))) simplifyAggregates = StringUtils2.toBoolean(ctx.getValue("simplifyaggregates"), false);
    // An absent or unparsable version counts as 8.0, which keeps the joined text out of notes.
    double qbxmlVersion = StringUtils2.parseDoubleOr(connection.getQbxmlVersion(), 8.0, Locale.US);

    // Build off aggregate information 
    StringBuilder notesConcat = new StringBuilder();
    int numNotes = StringUtils2.parseIntValue(connection.field("AdditionalNotesCount"));
    for(int i = 0;i < numNotes;i++)
    {
      // Extract out the generic properties we're interested into
      String aggregateStr = connection.field("AdditionalNotesAggregate[" + i + "]");
      // Date and Note are read from each slot, and missing tags give empty strings, so a note
      // without a date is joined as a colon and space followed by the text.
      String noteDate = extractTagValue(aggregateStr, "Date");
      String note = extractTagValue(aggregateStr, "Note");
      // Joining only happens when all entries share one row; with nextRow true, each note already
      // sits on its own row.
      if(simplifyAggregates && !nextRow)
      {
        if(notesConcat.length() > 0) notesConcat.append("\r\n\r\n");
        notesConcat.append(noteDate + ": " + note);
      }

      // Set the values up
      ctx.setValue("noteid#", extractTagValue(aggregateStr, "NoteID"));
      ctx.setValue("date#", noteDate);
      ctx.setValue("note#", note);

      // Output the current row, and write out the values back to the results stream
      if(nextRow)
      {
        // Each note row also carries the core customer fields, as in the ship-to and contact
        // output methods.
        addCoreOutputs(ctx, connection, includeAggregates);
        ctx.setValue("rows@next", rowNext);
        ctx.nextRow();
      }
    }

    // return the note as a simple concatenation
    if(simplifyAggregates && !nextRow && (qbxmlVersion >= 12))
      ctx.setValue("notes", notesConcat.toString());
  }

  /**
   * Returns the additional contact info as one AdditionalContactInfo value, either name: value
   * lines or ContactInfo XML elements. Unlike the notes output and applyCustomerFields,
   * simplification here defaults to false, so XML is returned unless simplifyaggregates says
   * otherwise.
   */
  private void addContactInfoOutputs(RequestContext3 ctx, CustomerBuilder connection, String rowNext, Vector<String> includeAggregates) throws QbException3
  {
    // Simplify certain aggregates for output?
    boolean simplifyAggregates = false;
    if(!StringUtils2.isEmpty(ctx.getValue("simplifyaggregates"))) simplifyAggregates = StringUtils2.toBoolean(ctx.getValue("simplifyaggregates"), false);

    // Build off aggregate information 
    StringBuilder infoBuffer = new StringBuilder();
    // The count and the name/value slots are the same fields that addContactInfo writes on the
    // request side.
    int numAggregates = StringUtils2.parseIntValue(connection.field("AdditionalContactRefCount"));
    for(int i = 0;i < numAggregates;i++)
    {
      // Extract out the generic properties we're interested into
      String name = connection.field("AdditionalContactRefContactName[" + i + "]");
      String value = connection.field("AdditionalContactRefContactValue[" + i + "]");
      // In XML form the value is escaped, and an empty value gives an empty Value element.
      if(simplifyAggregates)
      {
        // Simplified entries are joined with one CRLF, so two entries give Mobile: 1, a line
        // break, then Fax: 2.
        if(infoBuffer.length() > 0) infoBuffer.append("\r\n");
        infoBuffer.append(name + ": " + value);
      }
      else infoBuffer.append(String.format("<ContactInfo><Name>%s</Name><Value>%s</Value></ContactInfo>", name, StringUtils2.isEmpty(value) ? "" : StringUtils2.escapeXml(value)));
    }
    // The value is set even when there are no entries, in which case the output is an empty
    // string.
    ctx.setValue("AdditionalContactInfo", infoBuffer.toString());
  }

  // Extracts the unescaped value of the named tag from an XML fragment
  public static String extractTagValue(String tagRet, String valName)
  {
    // Returns the text between the first open and close tags of exactly that name, unescaped, or
    // an empty string when no content is found. Example: for <Name>Home</Name> and Name, the start
    // is 0 + 6 = 6, the end is 10, and the result is Home.
    String retString = "";
    // Tags with attributes or whitespace inside the brackets don't match, because the search is
    // for the literal bracketed name.
    int contentStart = tagRet.indexOf("<" + valName + ">") + ("<" + valName + ">").length();
    int contentEnd = tagRet.indexOf("</" + valName + ">");
    // An empty element such as <Note></Note> gives equal start and end, and a missing close tag
    // gives -1; both keep the empty result.
    if(contentEnd > contentStart) retString = tagRet.substring(contentStart, contentEnd);

    return(StringUtils2.unescapeXml(retString));
  }

  // Parses core customer response fields
  protected void addCoreOutputs(RequestContext3 ctx, CustomerBuilder connection, Vector<String> includeAggregates) throws QbException3
  {
    // Each output is set only when the filter is empty or names its response element. One element
    // can drive several outputs, as ClassRef does for classid and classname.
    int numAggregatesFound = includeAggregates.size();
    if(numAggregatesFound == 0 || includeAggregates.contains("AccountNumber")) ctx.setValue("accountnumber", connection.getAccountNumber());
    if(numAggregatesFound == 0 || includeAggregates.contains("ListID")) ctx.setValue("id", connection.getListId());
    if(numAggregatesFound == 0 || includeAggregates.contains("Name")) ctx.setValue("name", connection.getName());
    if(numAggregatesFound == 0 || includeAggregates.contains("FullName")) ctx.setValue("fullname", connection.field("FullName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("FirstName")) ctx.setValue("firstname", connection.field("FirstName"));
    // The filter key is MiddleName, while the value comes from MiddleInitial and is output as
    // middleinitial.
    if(numAggregatesFound == 0 || includeAggregates.contains("MiddleName")) ctx.setValue("middleinitial", connection.field("MiddleInitial"));
    if(numAggregatesFound == 0 || includeAggregates.contains("LastName")) ctx.setValue("lastname", connection.field("LastName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("Salutation")) ctx.setValue("salutation", connection.field("Salutation"));
    if(numAggregatesFound == 0 || includeAggregates.contains("CompanyName")) ctx.setValue("company", connection.getCompany());
    if(numAggregatesFound == 0 || includeAggregates.contains("Contact")) ctx.setValue("contact", connection.getContact());
    if(numAggregatesFound == 0 || includeAggregates.contains("AltContact")) ctx.setValue("alternatecontact", connection.getAltContact());
    if(numAggregatesFound == 0 || includeAggregates.contains("Phone")) ctx.setValue("phone", connection.getPhone());
    if(numAggregatesFound == 0 || includeAggregates.contains("Fax")) ctx.setValue("fax", connection.getFax());
    if(numAggregatesFound == 0 || includeAggregates.contains("AltPhone")) ctx.setValue("alternatephone", connection.getAltPhone());
    if(numAggregatesFound == 0 || includeAggregates.contains("Email")) ctx.setValue("email", connection.getEmail());
    if(numAggregatesFound == 0 || includeAggregates.contains("Cc")) ctx.setValue("cc", connection.field("Cc"));
    if(numAggregatesFound == 0 || includeAggregates.contains("ClassRef")) ctx.setValue("classid", connection.field("ClassId"));
    if(numAggregatesFound == 0 || includeAggregates.contains("ClassRef")) ctx.setValue("classname", connection.field("ClassName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("Notes")) ctx.setValue("notes", connection.getNotes());
    if(numAggregatesFound == 0 || includeAggregates.contains("PreferredDeliveryMethod")) ctx.setValue("preferreddeliverymethod", connection.field("PreferredDeliveryMethod"));
    // Balances are turned into strings by concatenation with an empty string.
    if(numAggregatesFound == 0 || includeAggregates.contains("TotalBalance")) ctx.setValue("balance", "" + connection.getTotalBalance());
    // customerbalance comes from NonInclusiveBalance and balance from getTotalBalance; the filter
    // keys Balance and TotalBalance choose between them.
    if(numAggregatesFound == 0 || includeAggregates.contains("Balance")) ctx.setValue("customerbalance", "" + connection.field("NonInclusiveBalance"));
    if(numAggregatesFound == 0 || includeAggregates.contains("PreferredPaymentMethodRef")) ctx.setValue("preferredpaymentmethodname", connection.field("PreferredPaymentMethodName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("PreferredPaymentMethodRef")) ctx.setValue("preferredpaymentmethodid", connection.field("PreferredPaymentMethodId"));
    // Addresses are written through addAddressFields under the billing and shipping prefixes,
    // matching the input descriptors.
    if(numAggregatesFound == 0 || includeAggregates.contains("BillAddress")) addAddressFields(ctx, "billing", connection.getBillAddress());
    if(numAggregatesFound == 0 || includeAggregates.contains("ShipAddress")) addAddressFields(ctx, "shipping", connection.getShipAddress());
    if(numAggregatesFound == 0 || includeAggregates.contains("Sublevel")) ctx.setValue("sublevel", connection.field("Sublevel"));

    if(numAggregatesFound == 0 || includeAggregates.contains("EditSequence")) ctx.setValue("editsequence", connection.field("EditSequence"));

    // Unlike most fields, the creation and modification times and the job dates are set only when
    // the response has a non-empty value.
    if((numAggregatesFound == 0 || includeAggregates.contains("TimeCreated")) && !StringUtils2.isEmpty(connection.field("TimeCreated"))) ctx.setValue("timecreated", connection.field("TimeCreated"));  

    if((numAggregatesFound == 0 || includeAggregates.contains("TimeModified")) && !StringUtils2.isEmpty(connection.field("TimeModified"))) ctx.setValue("timemodified", connection.field("TimeModified"));  

    if(numAggregatesFound == 0 || includeAggregates.contains("CreditLimit")) ctx.setValue("creditlimit", connection.getCreditLimit());
    if(numAggregatesFound == 0 || includeAggregates.contains("CustomerTypeRef")) ctx.setValue("type", connection.getType());
    if(numAggregatesFound == 0 || includeAggregates.contains("CustomerTypeRef")) ctx.setValue("typeid", connection.getTypeId());
    if(numAggregatesFound == 0 || includeAggregates.contains("ResaleNumber")) ctx.setValue("resalenumber", connection.getResaleNumber());
    if(numAggregatesFound == 0 || includeAggregates.contains("SalesRepRef")) ctx.setValue("salesrep", connection.getSalesRep());
    if(numAggregatesFound == 0 || includeAggregates.contains("SalesRepRef")) ctx.setValue("salesrepid", connection.getSalesRepId());
    if(numAggregatesFound == 0 || includeAggregates.contains("ParentRef")) ctx.setValue("parentname", connection.getParentName());
    if(numAggregatesFound == 0 || includeAggregates.contains("ParentRef")) ctx.setValue("parentid", connection.getParentId());
    if(numAggregatesFound == 0 || includeAggregates.contains("SalesTaxCodeRef")) ctx.setValue("taxcode", connection.getTaxCode());
    if(numAggregatesFound == 0 || includeAggregates.contains("SalesTaxCodeRef")) ctx.setValue("taxcodeid", connection.getTaxCodeId());
    if(numAggregatesFound == 0 || includeAggregates.contains("ItemSalesTaxRef")) ctx.setValue("taxitem", connection.getTaxItem());
    if(numAggregatesFound == 0 || includeAggregates.contains("ItemSalesTaxRef")) ctx.setValue("taxitemid", connection.getTaxItemId());
    if(numAggregatesFound == 0 || includeAggregates.contains("SalesTaxCountry")) ctx.setValue("salestaxcountry", connection.field("SalesTaxCountry"));
    if(numAggregatesFound == 0 || includeAggregates.contains("PriceLevelRef")) ctx.setValue("pricelevel", connection.field("PriceLevelName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("PriceLevelRef")) ctx.setValue("pricelevelid", connection.field("PriceLevelId"));
    if(numAggregatesFound == 0 || includeAggregates.contains("TermsRef")) ctx.setValue("terms", connection.getTerms());
    if(numAggregatesFound == 0 || includeAggregates.contains("TermsRef")) ctx.setValue("termsid", connection.getTermsId());
    if(numAggregatesFound == 0 || includeAggregates.contains("CurrencyRef")) ctx.setValue("currencyname", connection.field("CurrencyName"));
    if(numAggregatesFound == 0 || includeAggregates.contains("CurrencyRef")) ctx.setValue("currencyid", connection.field("CurrencyId"));
    // isactive comes back as the text formatBoolean gives for the builder's flag, not as the raw
    // response value.
    if(numAggregatesFound == 0 || includeAggregates.contains("IsActive")) ctx.setValue("isactive", StringUtils2.formatBoolean(connection.isActive()));
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardaddress", connection.getCreditCardAddress());
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardexpmonth", "" + connection.getCreditCardExpMonth());
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardexpyear", "" + connection.getCreditCardExpYear());
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardnameoncard", connection.getCreditCardNameOnCard());
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardnumber", connection.getCreditCardNumber());
    if(numAggregatesFound == 0 || includeAggregates.contains("CreditCardInfo")) ctx.setValue("creditcardpostalcode", connection.getCreditCardPostalCode());

    // Job output fields only if asked for
    String includeJobs = ctx.getValue("includejobs");
    // Job outputs need includejobs to be a true value; when it is absent or false they all stay
    // unset, even with no filter.
    if(!StringUtils2.isEmpty(includeJobs) && NumberParser.parseBoolean(includeJobs))
    {
      if(numAggregatesFound == 0 || includeAggregates.contains("JobStatus")) ctx.setValue("jobstatus", connection.field("JobStatus"));
      if((numAggregatesFound == 0 || includeAggregates.contains("JobStartDate")) && !StringUtils2.isEmpty(connection.field("JobStartDate"))) ctx.setValue("jobstartdate", connection.field("JobStartDate"));
      if((numAggregatesFound == 0 || includeAggregates.contains("JobProjectedEndDate")) && (!StringUtils2.isEmpty(connection.field("JobProjectedEndDate")))) ctx.setValue("jobprojectedenddate", connection.field("JobProjectedEndDate"));
      if((numAggregatesFound == 0 || includeAggregates.contains("JobEndDate")) && (!StringUtils2.isEmpty(connection.field("JobEndDate")))) ctx.setValue("jobenddate", connection.field("JobEndDate"));
      if(numAggregatesFound == 0 || includeAggregates.contains("JobDescription")) ctx.setValue("jobdescription", connection.field("JobDescription"));
      if(numAggregatesFound == 0 || includeAggregates.contains("JobTypeRef")) ctx.setValue("jobtype", connection.field("JobTypeName"));
      if(numAggregatesFound == 0 || includeAggregates.contains("JobTypeRef")) ctx.setValue("jobtypeid", connection.field("JobTypeId"));
    }
    
    // Return custom fields
    if(numAggregatesFound == 0 || includeAggregates.contains("DataExtRet")) readCustomFieldOutputs(ctx, connection.getResponseXml());
  }

  // ========== Request logging functions ==========

  // Logs the request when a log file is given
  protected void logRequest(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Writes the built request to the log named by logfile, labelled Update or Add by request
    // mode, or only the name StringUtils2.nameOf gives for this object in other modes. Nothing is
    // built or written when logfile is empty.
    String logFile = ctx.getValue("logfile");
    if(!StringUtils2.isEmpty(logFile))
    {
      // Note which request this is
      String fullString = "";
      if(getRequestMode() == 1) fullString += "Update request:\r\n" + connection.buildRequest() + "\r\n";
      else if(getRequestMode() == 0) fullString += "Add request:\r\n" + connection.buildRequest() + "\r\n";
      else fullString += StringUtils2.nameOf(this) + " request sent\r\n";
      // Entries go to the sink looked up by the logfile value, with the same first argument, 2, as
      // logResponse, and a leading CRLF separates them from earlier output.
      EventLogSink.lookup(logFile).write(2, "\r\n" + fullString);
    }
  }

  protected void logResponse(RequestContext3 ctx, CustomerBuilder connection) throws QbException3
  {
    // Logs the raw response XML to the same sink; addOutputs calls this before reading any
    // outputs.
    String logFile = ctx.getValue("logfile");
    if(!StringUtils2.isEmpty(logFile))
    {
      // Dump the response data out
      EventLogSink.lookup(logFile).write(2, "\r\nResponse:\r\n" + connection.getResponseXml());
    }
  }

  // ========== Internal helper classes to deal with aggregate data

  class ContactRecord
  {
    /**
     * Holds one contact while it is merged. A null or empty field means the value is absent, and
     * toXml leaves it out. Fields are filled first by parseXml from a stored entry and then by
     * readFromRequest from a request row.
     */
    public String listId = null;
    public String editSequence = null;
    public String salutation = null;
    public String firstName = null;
    public String middleName = null;
    public String lastName = null;
    public String jobTitle = null;
    public String contactMethods = null;

    // Parses the values out of a contact XML fragment
    public void parseXml(String inXml)
    {
      // Only tags present in the fragment are read, so fields set earlier stay unless the XML
      // carries that tag. Null or empty input changes nothing.
      if(!StringUtils2.isEmpty(inXml))
      {
        if(inXml.indexOf("<ListID>") > -1) this.listId = BaseTag.extractTagValue(inXml, "ListID");
        if(inXml.indexOf("<EditSequence>") > -1) this.editSequence = BaseTag.extractTagValue(inXml, "EditSequence");
        if(inXml.indexOf("<Salutation>") > -1) this.salutation = BaseTag.extractTagValue(inXml, "Salutation");
        if(inXml.indexOf("<FirstName>") > -1) this.firstName = BaseTag.extractTagValue(inXml, "FirstName");
        if(inXml.indexOf("<MiddleName>") > -1) this.middleName = BaseTag.extractTagValue(inXml, "MiddleName");
        if(inXml.indexOf("<LastName>") > -1) this.lastName = BaseTag.extractTagValue(inXml, "LastName");
        if(inXml.indexOf("<JobTitle>") > -1) this.jobTitle = BaseTag.extractTagValue(inXml, "JobTitle");
        if(inXml.indexOf("<AdditionalContactRef>") > -1)
        {
          // Contact methods end at the closing ContactsRet tag for response entries, or else at
          // the last closing ContactsMod tag for entries already rewritten by
          // addContactAggregates, or else at the end of the text. For a ContactsMod entry holding
          // a ListID and an AdditionalContactRef block, the result runs from the
          // AdditionalContactRef tag up to, but not including, the closing ContactsMod tag.
          int methodsEnd = inXml.indexOf("</ContactsRet>");
          if(methodsEnd < 0) methodsEnd = inXml.lastIndexOf("</ContactsMod>");
          if(methodsEnd < 0) methodsEnd = inXml.length();
          this.contactMethods = inXml.substring(inXml.indexOf("<AdditionalContactRef>"), methodsEnd);
        }
      }
    }

    // Reads the values out of the request context
    public void readFromRequest(RequestContext3 ctx, int idx) throws QbException3
    {
      // Pull back the items 1 by 1
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactid", idx))) this.listId = ctx.getValueAt("contactid", idx);
      // Only non-empty request values replace parsed ones, so an UPDATE row can change a field but
      // cannot clear it. The same check on contactid lets addContactAggregates refuse ADD rows
      // that name a ListID.
      if(!StringUtils2.isEmpty(ctx.getValueAt("contacteditsequence", idx))) this.editSequence = ctx.getValueAt("contacteditsequence", idx);
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactsalutation", idx))) this.salutation = ctx.getValueAt("contactsalutation", idx);
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactfirstname", idx))) this.firstName = ctx.getValueAt("contactfirstname", idx);
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactmiddlename", idx))) this.middleName = ctx.getValueAt("contactmiddlename", idx);  
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactlastname", idx))) this.lastName = ctx.getValueAt("contactlastname", idx);
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactjobtitle", idx))) this.jobTitle = ctx.getValueAt("contactjobtitle", idx);
      if(!StringUtils2.isEmpty(ctx.getValueAt("contactmethods", idx))) this.contactMethods = ctx.getValueAt("contactmethods", idx);
    }

    // Renders the contact as an XML fragment
    public String toXml() throws QbException3
    {
      // Writes elements in the order ListID, EditSequence, Salutation, FirstName, MiddleName,
      // LastName, JobTitle, then the contact methods. Every text value is escaped except the
      // methods, which are appended raw.
      StringBuilder fullString = new StringBuilder();
      if(!StringUtils2.isEmpty(this.listId)) fullString.append("<ListID>" + StringUtils2.escapeXml(this.listId) + "</ListID>");
      if(!StringUtils2.isEmpty(this.editSequence)) fullString.append("<EditSequence>" + StringUtils2.escapeXml(this.editSequence) + "</EditSequence>");
      if(!StringUtils2.isEmpty(this.salutation)) fullString.append("<Salutation>" + StringUtils2.escapeXml(this.salutation) + "</Salutation>");
      if(!StringUtils2.isEmpty(this.firstName)) fullString.append("<FirstName>" + StringUtils2.escapeXml(this.firstName) + "</FirstName>");
      if(!StringUtils2.isEmpty(this.middleName)) fullString.append("<MiddleName>" + StringUtils2.escapeXml(this.middleName) + "</MiddleName>");  
      if(!StringUtils2.isEmpty(this.lastName)) fullString.append("<LastName>" + StringUtils2.escapeXml(this.lastName) + "</LastName>");
      if(!StringUtils2.isEmpty(this.jobTitle)) fullString.append("<JobTitle>" + StringUtils2.escapeXml(this.jobTitle) + "</JobTitle>");
      if(!StringUtils2.isEmpty(this.contactMethods)) fullString.append("" + this.contactMethods);
      return(fullString.toString());
    }
  }
}
