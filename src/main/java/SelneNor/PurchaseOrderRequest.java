/*
 * Builds a purchase order add or update request on a QB session and turns the reply into output
 * fields and rows. Request values come from RequestContext3: applyFields copies header values onto
 * the QbSessionWrapper, applyShipTo works out the ship-to address, applyLineItems creates or edits
 * line items, and applyCustomFields attaches transaction custom fields. getRequestMode() switches
 * most steps between add (0) and update (1), the labels logRequest prints for these modes. After
 * the exchange, buildResponseFrom writes header, line item and linked transaction fields to the
 * context, either as one row or as one row per line item or linked transaction.
 */
package SelneNor;

import java.util.Vector;

/**
 * Builds a quickbooks request for purchase order add or update.
 */
public class PurchaseOrderRequest extends QuickBooksRequestBuilder {
	/**
	 * Describes the output fields of this request builder.
	 */
	public static String outputSpec = "<output name=referencenumber            desc='Purchase Order number.'/>"
			+ "<output name=id                       desc='Transaction ID.'/>" + "<output name=date                     desc='Transaction date.'/>"
			+ "<output name=duedate                  desc='Date when payment is due.'/>" + "<output name=shipmethod                  desc='Shipping method.'/>"
			+ "<output name=shipmethodid                desc='Shipping method.'/>" + "<output name=shiptoentityname         desc='Reference to entity to whom shipment is to be made.'/>"
			+ "<output name=shiptoentityid           desc='Reference to entity to whom shipment is to be made.'/>"
			+ "<output name=includelinkedtxns        desc='If you set IncludeLinkedTxns to true, then the returned object will include a list of all the transactions linked to the queried object.' />"
			+ "<output name=expecteddate             desc='Date when the shipment is expected.'/>" + "<output name=memo                     desc='Memo regarding this transaction.'/>"
			+ "<output name=fob                      desc='Freight on board.'/>"
			+ "<output name=istobeemailed            desc='Indicates whether the transaction is to be emailed.'/>"
			+ "<output name=istaxincluded            desc='Indicates whether the dollar amounts in the line items include tax or not.'/>"
			+ "<output name=salestaxcodename         desc='The type of sales tax that will be charged for this Purchase Order.'/>"
			+ "<output name=salestaxcodeid           desc='The type of sales tax that will be charged for this Purchase Order.'/>"
			+ "<output name=currencyname             desc='Name of the currency code used for this vendor. Requires QBXML Version 8.0 or higher.'/>"
			+ "<output name=currencyid               desc='Id of the currency code used for this vendor. Requires QBXML Version 8.0 or higher.'/>"
			+ "<output name=exchangerate             desc='Indicates the exchange rate for the transaction.'/>"
			+ "<output name=other1                   desc='Pre-defined QuickBooks Custom Field.'/>" + "<output name=other2                   desc='Pre-defined QuickBooks Custom Field.'/>"
			+ "<output name=terms                    desc='Payment terms.'/>" + "<output name=termsid                  desc='Payment terms.'/>"
			+ "<output name=totalamount              desc='Total amount for this Purchase Order.'/>"
			+ "<output name=message                  desc='Message to the vendor.'/>" + "<output name=class                    desc='A reference to the class of transaction.'/>"
			+ "<output name=classid                  desc='A reference to the class of transaction.'/>"
			+ "<output name=istobeprinted            desc='Indicates whether or not the transaction is to be printed.'/>"
			+ "<output name=isfullyreceived          desc='Indicates whether all of the items in the purchase order have been received.'/>"
			+ "<output name=ismanuallyclosed         desc='Whether the purchase order is manually closed.' />"
			+ "<output name=vendorname               desc='Vendor name this Purchase Order is issued to.'/>" + "<output name=vendorid                 desc='Id of the vendor this Purchase Order is issued to.'/>"
			+ "<output name=vendormessage            desc='Message to appear to vendor.'/>" + outputAddressFields("vendor", "PurchaseOrder", "vendor ")
			+ outputAddressFields("shipping", "PurchaseOrder", "shipping ") 
			+ "<output name=itemcount               desc='The count of line items.'/>"
			+ "<output name=itemid#                 desc='Item ID.'/>" + "<output name=itemname#               desc='Item name.'/>"
			+ "<output name=itemlineid#             desc='The line id of the item. This lineId can be used to update this item.'/>"
			+ "<output name=itemgroup#              desc='Item group name.'/>" + "<output name=itemgroupid#            desc='Item group id.'/>"
			+ "<output name=itemdescription#        desc='Item description.'/>" + "<output name=itemquantity#           desc='Item quantity.'/>"
			+ "<output name=itemunitofmeasure#      desc='Unit of measure describing the Quantity.'/>" + "<output name=itemclass#              desc='Reference to the class of the item.'/>"
			+ "<output name=itemclassid#            desc='Reference to the class of the item.'/>"
			+ "<output name=itemoverrideaccount#    desc='An account which will override the default account for the line item.'/>"
			+ "<output name=itemoverrideaccountid#  desc='An account which will override the default account for the line item.'/>"
			+ "<output name=itempartnumber#         desc='The part number used by the manufacturer of the item.'/>"
			+ "<output name=itemreceivedquantity#   desc='The quantity that has been received against this purchase order.'/>" + "<output name=itemrate#               desc='Item rate.'/>"
			+ "<output name=itemamount#             desc='Total amount for this item.'/>" + "<output name=itemservicedate#        desc='Item date of service.'/>"
			+ "<output name=itemother1#             desc='Standard QuickBooks Custom Field available for transaction line items.'/>"
			+ "<output name=itemother2#             desc='Standard QuickBooks Custom Field available for transaction line items.'/>"
			+ "<output name=itemmanuallyclosed#     desc='Manually Closed.'/>"
			+ "<output name=itemcustomer#           desc='The name of the customer who ordered the item.'/>"
			+ "<output name=itemcustomerid#         desc='The id of the customer who ordered the item.'/>" + itemCustomFieldOutputParams
			+ "<output name=txnnumber               desc='The transaction number.'/>"
			+ "<output name=template                desc='Template used by this transaction.'/>"
			+ "<output name=templateid              desc='Template used by this transaction.'/>"
			+ "<output name=editsequence            desc='An identifier for this copy of the object, used for versioning.'/>"
			+ "<output name=timecreated             desc='The time the Purchase Order was created.'/>"
			+ "<output name=timemodified            desc='The time the Purchase Order was modified.'/>" + linkedTxnOutputParams + customFieldOutputParams;

	/**
	 * Returns the inputSpec associated with this request builder.
	 * 
	 * @return inputSpec the inputSpec for this request builder.
	 */
	protected String inputSpec() {
		// The spec changes with getRequestMode(). Only in mode 1 does it list ismanuallyclosed,
		// itemmanuallyclosed#, itemlineid# and item_behavior#; in other modes those pieces are
		// empty strings. Names ending in # are per line item and are read by index with
		// getIndexedParam in applyLineItems. terms defaults to 'Net 30' and customFieldMode to
		// 'XML'.
		return "<input name=date                 desc='Transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
				+ "<input name=duedate                   desc='Date when payment is due (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
				+ "<input name=expecteddate              desc='Date when the shipment is expected (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
				+ "<input name=shipmethod                desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>"
				+ "<input name=shipmethodid              desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>"
				+ "<input name=shiptoentityname          desc='Reference to entity to whom shipment is to be made.'/>"
				+ "<input name=shiptoentityid            desc='Reference to entity to whom shipment is to be made.'/>"
				+ "<input name=includelinkedtxns         desc='If you set IncludeLinkedTxns to true, then the returned object will include a list of all the transactions linked to the queried object.' />"
				+ "<input name=istobeprinted             desc='Boolean indicating whether or not the transaction is to be printed.' />"
				+ (getRequestMode() == 1 ? "<input name=ismanuallyclosed            desc='Whether the purchase order is manually closed.' />"
						: "")
				+ "<input name=vendorname                desc='Vendor name this Purchase Order is to be issued to. Vendor must exist in QuickBooks (in Vendor list). Either vendorname or vendorid must be specified.'/>"
				+ "<input name=vendorid                  desc='Vendor id this Purchase Order is to be issued to. Vendor must exist in QuickBooks (in Vendor list). Either vendorname or vendorid must be specified.'/>"
				+ "<input name=vendormessage             desc='Message to appear to vendor.'/>"
				+ inputAddressFields("vendor", "PurchaseOrder", "vendor ")
				+ inputAddressFields("shipping", "PurchaseOrder", "shipping ")
				+ "<input name=memo                      desc='Memo regarding this Purchase Order.'/>"
				+ "<input name=fob                       desc='Freight on board.'/>"
				+ "<input name=istobeemailed             desc='Indicates whether the transaction is to be emailed.'/>"
				+ "<input name=istaxincluded             desc='Indicates whether the dollar amounts in the line items include tax or not.'/>"
				+ "<input name=salestaxcodename          desc='The type of sales tax that will be charged for this Purchase Order.'/>"
				+ "<input name=salestaxcodeid            desc='The type of sales tax that will be charged for this Purchase Order.'/>"
				+ "<input name=currencyname              desc='Name of the currency code used for this purchaseorder. Requires QBXML Version 8.0 or higher.'/>"
				+ "<input name=currencyid                desc='Id of the currency code used for this purchaseorder. Requires QBXML Version 8.0 or higher.'/>"
				+ "<input name=exchangerate              desc='Indicates the exchange rate for the transaction.'/>"
				+ "<input name=other1                    desc='Pre-defined QuickBooks Custom Field. Requires QBXML Version 6.0 or higher.'/>"
				+ "<input name=other2                    desc='Pre-defined QuickBooks Custom Field. Requires QBXML Version 6.0 or higher.'/>"
				+ "<input name=terms                     desc='Terms of payment, predefined within QuickBooks (in Terms List).' default='Net 30'/>"
				+ "<input name=termsid                   desc='Terms of payment, predefined within QuickBooks (in Terms List).' />"
				+ "<input name=message                   desc='Message to the vendor to appear in the Purchase Order.'/>"
				+ "<input name=class                     desc='A reference to the class of transaction.'/>"
				+ "<input name=classid                   desc='A reference to the class of transaction.'/>"
				+ "<input name=template                  desc='Template used by this transaction.'/>"
				+ "<input name=templateid                desc='Template used by this transaction.'/>"
				+ "<input name=itemname#                 desc='The name of the item. The item must exist in QuickBooks (in Item list).'/>"
				+ "<input name=itemid#                   desc='The id of the item. The item must exist in QuickBooks (in Item list).'/>"
				+ "<input name=itemgroup#                desc='Item group name. Reference to a group of line items this item is part of.'/>"
				+ "<input name=itemgroupid#              desc='Item group id. Reference to a group of line items this item is part of.'/>"
				+ "<input name=itemdescription#          desc='Item description.'/>"
				+ "<input name=itemrate#                 desc='Item rate. Enter in the form of dollars and cents (i.e. 1.00).'/>"
				+ "<input name=itemamount#               desc='Item amount. Enter in the form of dollars and cents (i.e. 1.00).'/>"
				+ "<input name=itemquantity#             desc='The quanity of items or item groups.'/>"
				+ "<input name=itemother1#               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>"
				+ "<input name=itemother2#               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>"
				+ (getRequestMode() == 1 ? "<input name=itemmanuallyclosed#      desc='Manually Closed.' />" : "")

				+ "<input name=itemunitofmeasure#        desc='Unit of measure describing the Quantity. Requires QuickBooks 2008 or higher.'/>"
				+ "<input name=itemclass#                desc='Reference to the class of the item.'/>"
				+ "<input name=itemclassid#              desc='Reference to the class of the item.'/>"
				+ "<input name=itemoverrideaccount#      desc='An account which will override the default account for the line item.'/>"
				+ "<input name=itemoverrideaccountid#    desc='An account which will override the default account for the line item.'/>"
				+ "<input name=itempartnumber#          desc='The part number used by the manufacturer of the item.'/>"
				+ "<input name=itemservicedate#          desc='Item date of service (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
				+ (getRequestMode() == 1 ? "<input name=itemlineid#        desc='The line id of the item. This lineId used to update this item.' />" : "")
				+ (getRequestMode() == 1 ? "<input name=item_behavior#      desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>"
						: "")
				+ "<input name=itemcustomer#             desc='The name of the customer who ordered the item. This customer must exist in QuickBooks.'/>"
				+ "<input name=itemcustomerid#           desc='The id of the customer who ordered the item. This customer must exist in QuickBooks.'/>"
				+ "<input name=customFieldMode           desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>";
	}

	/**
	 * Builds the shipping address XML. Unless the first address line already holds the given name, the address lines are
	 * shifted down and the name is put on the first line.
	 * 
	 * @param context
	 *            the connector request
	 * @param addressType
	 *            the name to put on the first address line
	 * @param qbxmlshiptoxml
	 *            the address xml
	 * @return the entire qbxml
	 */
	protected String buildShippingAddress(RequestContext3 context, String addressType, String qbxmlshiptoxml) throws QbException3 {
		// One try block covers parsing, the line shift and buildAddressXml, so any Exception from
		// these steps reaches the caller as a WrappedOAuthException.
		try {
			// The QbSessionConnection serves here only as an address parser and XML writer. Its
			// line getters and setters hold the parsed address between the steps below.
			QbSessionConnection qbSessionConnection = new QbSessionConnection();
			qbSessionConnection.parseAddress(qbxmlshiptoxml);
			// The test ignores case, so an address whose first line is already "MAIN STORE" is
			// left as it is when addressType is "Main Store".
			if (!qbSessionConnection.getLine1().equalsIgnoreCase(addressType)) {
				if (qbSessionConnection.getLine4().equals("")) {
					qbSessionConnection.setLine4(qbSessionConnection.getLine3());
				} else {
					qbSessionConnection.setLine4(qbSessionConnection.getLine4() + ", " + qbSessionConnection.getLine3());
				}
				// The copies run from the bottom up, so each line is read before it is
				// overwritten.
				qbSessionConnection.setLine3(qbSessionConnection.getLine2());
				qbSessionConnection.setLine2(qbSessionConnection.getLine1());
				qbSessionConnection.setLine1(addressType);
				// The shifted address replaces the input XML, so the shipping step below starts
				// from the shifted form.
				qbxmlshiptoxml = qbSessionConnection.toXml();
			}
			// The address, shifted or not, goes through buildAddressXml under the "shipping"
			// prefix. Its result is parsed again, so the returned XML is always written by this
			// connection's toXml.
			qbSessionConnection.parseAddress(buildAddressXml(context, "shipping", qbxmlshiptoxml));
			return qbSessionConnection.toXml();
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
	}

	/**
	 * This Will apply the ship to address
	 * 
	 * @param context
	 *            the connector request
	 * @param qbSessionWrapper
	 *            the QB SessionWrapper
	 * @param requestMode
	 *            add or update mode
	 */
	protected void applyShipTo(RequestContext3 context, QbSessionWrapper qbSessionWrapper, String requestMode) throws QbException3 {
		// The query builder gets max-length enforcement off and the request's qbxmlversion up
		// front, but it only searches when shiptoname is non-empty.
		QueryBuilder2 queryBuilder = new QueryBuilder2();
		queryBuilder.config("EnforceMaxLength=False");
		String qbxmlVersion = context.getParam("qbxmlversion");
		queryBuilder.setQbxmlVersion(qbxmlVersion);
		try {
			// Three cases decide the address. With shiptoname absent, it is derived or cleared
			// below. With a non-empty shiptoname, it is looked up by name. With shiptoname present
			// but empty, nothing is changed and no error is raised.
			if (context.getParam("shiptoname") == null) {
				// With no shiptoname, a given ship-to entity name makes the address an empty
				// string instead of a derived one.
				if (StringUtils2.isEmpty(context.getParam("shiptoentityname"))) {
					// In add mode with no ship-to source at all, the company's own address is
					// used, with the company name put on the first line by buildShippingAddress.
					if (requestMode.equals("add")) {
						QbxmlMessageWriterB shipToRequest = new QbxmlMessageWriterB();
						// The conn parameter is applied only when non-empty. Otherwise the writer
						// keeps its own connection setting.
						if (!StringUtils2.isEmpty(context.getParam("conn"))) {
							shipToRequest.setConnectionString(context.getParam("conn"));
						}
						shipToRequest.config("AuthFlags=15");
						shipToRequest.config("EnforceMaxLength=False");
						// getCompanyInfo must run before getCompanyName and getAddress are read on
						// the next line, because both are filled by this call.
						shipToRequest.getCompanyInfo();
						qbSessionWrapper.setShipAddress(buildShippingAddress(context, shipToRequest.getCompanyName(), shipToRequest.getAddress()));
					} else {
						// In update mode, the address already on the wrapper is kept and only
						// passed through buildAddressXml with the shipping prefix.
						qbSessionWrapper.setShipAddress(buildAddressXml(context, "shipping", qbSessionWrapper.getShipAddress()));
					}
				} else {
					qbSessionWrapper.setShipAddress("");
				}
			} else {
				// An empty shiptoname skips every lookup, so the wrapper's ship address is left as
				// it was.
				if (!context.getParam("shiptoname").equals("")) {
					//
					// Ship to name was specified: look it up and use its address
					//
					if (!StringUtils2.isEmpty(context.getParam("conn"))) {
						queryBuilder.setConnectionString(context.getParam("conn"));
					}
					queryBuilder.setQbxmlVersion(qbxmlVersion);
					// applyConnectionOptions applies request options to the same query builder
					// that runs all four searches below.
					applyConnectionOptions(context, queryBuilder);
					queryBuilder.setNameFilter(context.getParam("shiptoname"));
					queryBuilder.setNameFilter(context.getParam("shiptoname"));
					// A reader for each kind of record is created before its search, but it is
					// loaded only if that search returns a result.
					CustomerBuilder customerRequest = new CustomerBuilder();
					customerRequest.config("EnforceMaxLength=False");
					// The searches run in a fixed order, each only when the one before found
					// nothing. The first hit supplies the address from result 0, so a name found
					// in more than one list takes its address from the earliest list searched.
					queryBuilder.setQueryType(12);
					queryBuilder.search();
					if (queryBuilder.getResultCount() == 0) {
						// Customer not found. Now search vendor
						QbxmlMessageWriterN vendorRequest = new QbxmlMessageWriterN();
						vendorRequest.config("EnforceMaxLength=False");
						// The name filter set above stays on the builder, so only the query type
						// changes between searches.
						queryBuilder.setQueryType(1);
						queryBuilder.search();
						if (queryBuilder.getResultCount() == 0) {
							// Vendor not found. Now search employee
							EmployeeRecord employeeRequest = new EmployeeRecord();
							employeeRequest.config("EnforceMaxLength=False");
							// Before the employee search, the connection string and version are
							// set again, and IgnoreQBOEWarnings=True is set. That setting stays on
							// the builder for the last search too.
							if (!StringUtils2.isEmpty(context.getParam("conn"))) {
								queryBuilder.setConnectionString(context.getParam("conn"));
							}
							queryBuilder.setQbxmlVersion(qbxmlVersion);
							queryBuilder.config("IgnoreQBOEWarnings=True");
							queryBuilder.setQueryType(2);
							queryBuilder.search();
							if (queryBuilder.getResultCount() == 0) {
								// Employee not found. Now search other names
								queryBuilder.setQueryType(101);
								// The last search sets a special query type as well as the numeric
								// one.
								queryBuilder.setSpecialQueryType("OtherName");
								queryBuilder.search();
								if (queryBuilder.getResultCount() == 0) {
									// This point is reached only when all four searches returned
									// zero results.
									throw ErrorFactory2.formatException("500", "Ship to name must already exist in QuickBooks (under either Customer list, Vendor list, Employee list or Other list).", new Object[0]);
								} else {
									// Found other name
									NoteBuilder getOtherNameRequest = new NoteBuilder();
									getOtherNameRequest.config("EnforceMaxLength=False");
									// Only the first matching record is read.
									getOtherNameRequest.load(queryBuilder.getResult(0));
									// Addresses found through the other-name, vendor and customer
									// searches go straight to buildAddressXml. The employee
									// address goes through buildShippingAddress, which puts the
									// employee's name on the first line.
									qbSessionWrapper.setShipAddress(buildAddressXml(context, "shipping", getOtherNameRequest.getValue("OtherNameAddress")));
								}
							} else {
								// Found employee
								employeeRequest.load(queryBuilder.getResult(0));
								qbSessionWrapper.setShipAddress(buildShippingAddress(context, employeeRequest.getName(), employeeRequest.getAddress()));
							}
						} else {
							// Found vendor
							vendorRequest.loadResponse(queryBuilder.getResult(0));
							qbSessionWrapper.setShipAddress(buildAddressXml(context, "shipping", vendorRequest.getAddressXml()));
						}
					} else {
						// Found customer
						customerRequest.load(queryBuilder.getResult(0));
						qbSessionWrapper.setShipAddress(buildAddressXml(context, "shipping", customerRequest.getShipAddress()));
					}
				}
			}
		} catch (Exception e) {
			// Exceptions from the company info call, the searches and the address building leave
			// this method wrapped in WrappedOAuthException.
			throw new WrappedOAuthException(e);
		}
	}

	/**
	 * This will apply a value to the header fields
	 * 
	 * @param context
	 *            the connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 */
	protected void applyFields(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// Most header values are copied when the parameter is not null, not when it is non-empty.
		// An empty string therefore passes the check and is still set on the wrapper.
		try {
			if (context.getParam("referencenumber") != null) {
				qbSessionWrapper.setRefNumber(context.getParam("referencenumber"));
			}
			if (context.getParam("vendorname") != null) {
				qbSessionWrapper.setVendorName(context.getParam("vendorname"));
			}
			if (context.getParam("vendorid") != null) {
				qbSessionWrapper.setVendorId(context.getParam("vendorid"));
			}
			if (context.getParam("vendormessage") != null) {
				qbSessionWrapper.setVendorMessage(context.getParam("vendormessage"));
			}
			if (context.getParam("date") != null) {
				// Dates go through toQbDate, which receives the date in any of the formats listed
				// in inputSpec.
				qbSessionWrapper.setTxnDate(toQbDate(context.getParam("date")));
			}
			if (context.getParam("duedate") != null) {
				qbSessionWrapper.setDueDate(toQbDate(context.getParam("duedate")));
			}
			if (context.getParam("expecteddate") != null) {
				qbSessionWrapper.setExpectedDate(toQbDate(context.getParam("expecteddate")));
			}
			if (context.getParam("shipmethod") != null) {
				qbSessionWrapper.setShipMethodName(context.getParam("shipmethod"));
			}
			if (context.getParam("shipmethodid") != null) {
				qbSessionWrapper.setShipMethodId(context.getParam("shipmethodid"));
			}
			if (context.getParam("terms") != null) {
				qbSessionWrapper.setTermsName(context.getParam("terms"));
			}
			if (context.getParam("termsid") != null) {
				qbSessionWrapper.setTermsId(context.getParam("termsid"));
			}
			if (context.getParam("memo") != null) {
				qbSessionWrapper.setMemo(context.getParam("memo"));
			}
			if (context.getParam("fob") != null) {
				// Fields with no dedicated setter are passed as "Name=value" config strings, with
				// the value joined as given. buildHeaderFields later reads them back with
				// config("Name").
				qbSessionWrapper.config("FOB=" + context.getParam("fob"));
			}
			if (context.getParam("istobeemailed") != null) {
				qbSessionWrapper.config("IsToBeEmailed=" + context.getParam("istobeemailed"));
			}
			if (context.getParam("istaxincluded") != null) {
				qbSessionWrapper.config("IsTaxIncluded=" + context.getParam("istaxincluded"));
			}
			if (context.getParam("salestaxcodename") != null) {
				qbSessionWrapper.config("SalesTaxCodeName=" + context.getParam("salestaxcodename"));
			}
			if (context.getParam("salestaxcodeid") != null) {
				qbSessionWrapper.config("SalesTaxCodeId=" + context.getParam("salestaxcodeid"));
			}
			if (context.getParam("exchangerate") != null) {
				qbSessionWrapper.config("ExchangeRate=" + context.getParam("exchangerate"));
			}
			// message and vendormessage both go through setVendorMessage. message is applied
			// later, so when both are given, message's value is the one left on the wrapper.
			if (context.getParam("message") != null) {
				qbSessionWrapper.setVendorMessage(context.getParam("message"));
			}
			if (context.getParam("template") != null) {
				qbSessionWrapper.config("TemplateName=" + context.getParam("template"));
			}
			if (context.getParam("templateid") != null) {
				qbSessionWrapper.config("TemplateId=" + context.getParam("templateid"));
			}
			if (context.getParam("class") != null) {
				qbSessionWrapper.config("ClassName=" + context.getParam("class"));
			}
			if (context.getParam("classid") != null) {
				qbSessionWrapper.config("ClassId=" + context.getParam("classid"));
			}

			// Ship-to entity references are set here, separately from the address that applyShipTo
			// builds.
			if (context.getParam("shiptoentityname") != null) {
				qbSessionWrapper.setShipToEntityName(context.getParam("shiptoentityname"));
			}
			if (context.getParam("shiptoentityid") != null) {
				qbSessionWrapper.setShipToEntityId(context.getParam("shiptoentityid"));
			}
			if (context.getParam("other1") != null) {
				qbSessionWrapper.setOther1(context.getParam("other1"));
			}
			if (context.getParam("other2") != null) {
				qbSessionWrapper.setOther2(context.getParam("other2"));
			}
			// From here on the checks use StringUtils2.isEmpty, so an empty value leaves the
			// wrapper's current setting unchanged.
			if (!StringUtils2.isEmpty(context.getParam("istobeprinted"))) {
				qbSessionWrapper.setToBePrinted(NumberParser.parseBoolean(context.getParam("istobeprinted")));
			}
			if (!StringUtils2.isEmpty(context.getParam("includelinkedtxns"))) {
				qbSessionWrapper.setIncludeLinkedTxns(NumberParser.parseBoolean(context.getParam("includelinkedtxns")));
			}
			// The header close status uses 1 for true and 2 for false, the codes buildHeaderFields
			// prints as "True" and "False".
			if (!StringUtils2.isEmpty(context.getParam("ismanuallyclosed"))) {
				if (NumberParser.parseBoolean(context.getParam("ismanuallyclosed"))) {
					qbSessionWrapper.setCloseStatus(1);
				} else {
					qbSessionWrapper.setCloseStatus(2);
				}
			}
			// Currency settings are passed as config strings only when non-empty.
			if (!StringUtils2.isEmpty(context.getParam("currencyname"))) {
				qbSessionWrapper.config("CurrencyName=" + context.getParam("currencyname"));
			}
			if (!StringUtils2.isEmpty(context.getParam("currencyid"))) {
				qbSessionWrapper.config("CurrencyId=" + context.getParam("currencyid"));
			}
		} catch (Exception e) {
			// Any Exception from date conversion, boolean parsing or the setters is wrapped the
			// same way as in the other apply methods.
			throw new WrappedOAuthException(e);
		}
	}

	/**
	 * This will apply a value to the line items
	 * 
	 * @param context
	 *            the connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 */
	protected void applyLineItems(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// currentLineIds keeps the line ids as loaded, before any edit. The delete-absent-lines
		// step after the loop uses it to find the original lines the request did not name.
		String[] currentLineIds = null;
		// itemGroupLines holds the existing group lines. addOrUpdateItemLine may change them
		// during the main loop, and they are written back to the wrapper after it.
		Vector itemGroupLines = new Vector();
		int itemCount = 0;
		// In mode 1 the number of request lines is the count of item_behavior values, so indexed
		// item values beyond that count are never visited.
		if (getRequestMode() == 1) {
			currentLineIds = new String[qbSessionWrapper.getLineItemCount()];
			for (int i = 0; i < qbSessionWrapper.getLineItemCount(); i++) {
				currentLineIds[i] = qbSessionWrapper.getItemLineId(i);

				// Only existing lines with a non-empty group id are wrapped as ItemGroupLine, each
				// built from that line's XML and the wrapper's qbxml version.
				if (!StringUtils2.isEmpty(qbSessionWrapper.getItemGroupId(i))) {
					ItemGroupLine itemGroupLine = new ItemGroupLine();
					itemGroupLine.setKind(4);
					itemGroupLine.setQbxmlVersion(qbSessionWrapper.getQbxmlVersion());
					itemGroupLine.setAggregate(qbSessionWrapper.getItemXml(i));
					itemGroupLines.add(itemGroupLine);
				}
			}
			itemCount = context.getParamCount("item_behavior");
		} else if (getRequestMode() == 0) {
			// In mode 0 the line count is the largest count among parameters whose keys match
			// item*. For example, itemname given 3 times and itemrate twice gives 3 lines.
			ParamMap params = context.getParams();
			String[] itemKeys = params.findKeys("item*");
			itemCount = 0;
			for (int i = 0; i < itemKeys.length; i++) {
				if (params.getCount(itemKeys[i]) > itemCount) {
					itemCount = params.getCount(itemKeys[i]);
				}
			}
			// Start from an empty line list before adding the requested lines.
			qbSessionWrapper.resetLineItems();
		}

		Vector newLineIds = new Vector();
		// lineIds is a comma-terminated list of the line ids named for change or delete, such as
		// "12-A,3-B,". The delete-absent-lines step searches it.
		String lineIds = "";
		/* Step through each requested line. */
		for (int i = 0; i < itemCount; i++) {
			// All indexed values for line i are read first. Each name refers to the i-th
			// occurrence of that parameter.
			String lineItemName = context.getIndexedParam("itemname", i);
			String lineItemId = context.getIndexedParam("itemid", i);
			String lineId = context.getIndexedParam("itemlineid", i);
			String itemgroup = context.getIndexedParam("itemgroup", i);
			String itemgroupid = context.getIndexedParam("itemgroupid", i);
			String itemdesc = context.getIndexedParam("itemdescription", i);
			String quantity = context.getIndexedParam("itemquantity", i);
			String uom = context.getIndexedParam("itemunitofmeasure", i);
			String itemClass = context.getIndexedParam("itemclass", i);
			String itemClassId = context.getIndexedParam("itemclassid", i);
			String overrideaccount = context.getIndexedParam("itemoverrideaccount", i);
			String overrideaccountid = context.getIndexedParam("itemoverrideaccountid", i);
			String itempartnumber = context.getIndexedParam("itempartnumber", i);
			String rate = context.getIndexedParam("itemrate", i);
			// A trailing percent sign is dropped from the rate, so "5%" is sent as "5".
			// buildLineItems strips it from output the same way.
			if (!StringUtils2.isEmpty(rate) && rate.endsWith("%")) {
				rate = rate.substring(0, rate.length() - 1);
			}
			String lineItemAmount = context.getIndexedParam("itemamount", i);
			String servicedate = context.getIndexedParam("itemservicedate", i);
			String other1 = context.getIndexedParam("itemother1", i);
			String other2 = context.getIndexedParam("itemother2", i);
			String manually_closed = context.getIndexedParam("itemmanuallyclosed", i);
			String itemcustomer = context.getIndexedParam("itemcustomer", i);
			String itemcustomerid = context.getIndexedParam("itemcustomerid", i);
			String item_behavior = context.getIndexedParam("item_behavior", i);
			if (!newLineIds.contains(lineId)) {
				newLineIds.add(lineId);
			}
			// index is the wrapper line this request line writes to. It starts as i, which matches
			// add mode, where lines are appended in request order, and mode 1 reassigns it.
			int index = i;
			if (getRequestMode() == 1) {
				// In update mode every visited line must carry item_behavior, even one handled as
				// a group line below.
				if (StringUtils2.isEmpty(item_behavior)) {
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[] { "item_behavior" });
				}
				// A line naming a group, a group id or a line id is first offered to
				// addOrUpdateItemLine with the collected group lines. When that returns true, the
				// line counts as handled there and the plain-line steps below are skipped.
				if ((!StringUtils2.isEmpty(itemgroup) || !StringUtils2.isEmpty(itemgroupid) || !StringUtils2.isEmpty(lineId))) {
					// Deal with item group-related attributes.
					if (addOrUpdateItemLine(itemGroupLines, 4, context, i)) {
						// Group item handled so continue processing on the next element.
						continue;
					}
				}
				// Any behavior except ADD (in any letter case) needs an itemlineid that matches a
				// loaded line. The id is recorded in lineIds before the search.
				if (!item_behavior.toUpperCase().equals("ADD")) {
					if (StringUtils2.isEmpty(lineId)) {
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[] { "itemlineid" });
					}
					lineIds = lineIds + lineId + ",";
					/* Find out which line is going to be updated based on its line id */
					for (index = 0; index < qbSessionWrapper.getLineItemCount(); index++) {
						if (lineId.equals(qbSessionWrapper.getItemLineId(index))) {
							break;
						}
					}
					if (index == qbSessionWrapper.getLineItemCount()) {
						throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[] { lineId });
					}
				} else {
					// An ADD line gets "-1" as its line id and is appended, so index is the old
					// count. With 3 existing lines, the new line is index 3.
					lineId = "-1";
					index = qbSessionWrapper.getLineItemCount();
					// Add a new line with index
					qbSessionWrapper.addLineItem();
				}
				// Determine if it is to delete the line item based on its behavior.
				if (item_behavior.toUpperCase().equals("DELETE")) {
					// DELETE removes the matched line and skips to the next request line. Later
					// lines are found again by line id, so the index shift from the removal does
					// not misdirect them.
					qbSessionWrapper.removeLineItem(index);
					continue;
				}
				/* If items are to be updated, missing item and group references are taken from the existing line. */
				if (item_behavior.toUpperCase().equals("UPDATE")) {
					if (itemgroup == null) {
						itemgroup = qbSessionWrapper.getItemGroupName(index);
					}
					if (itemgroupid == null) {
						itemgroupid = qbSessionWrapper.getItemGroupId(index);
					}

					if (lineItemName == null) {
						lineItemName = qbSessionWrapper.getItemName(index);
					}
					if (lineItemId == null) {
						lineItemId = qbSessionWrapper.getItemId(index);
					}
				}
				/* Save the lineid to the line */
				qbSessionWrapper.setLineId(index, lineId);
			} else if (getRequestMode() == 0) {
				// Add a new line with index
				qbSessionWrapper.addLineItem();
			}

			// A line is a group when either the group name or the group id is non-empty. Group
			// lines receive only quantity, unit of measure and the group references, and the
			// item-level fields in the else branch are not applied to them.
			boolean isGroup = false;
			if (!StringUtils2.isEmpty(itemgroup) || !StringUtils2.isEmpty(itemgroupid)) {
				isGroup = true;
			}
			// Quantity, rate, amount and the item name and id are set only when non-empty, while
			// the optional fields go through isValueSet.
			if (!StringUtils2.isEmpty(quantity)) {
				qbSessionWrapper.setLineQuantity(index, quantity);
			}

			if (isValueSet(uom)) {
				qbSessionWrapper.setLineUnitOfMeasure(index, uom);
			}
			if (isGroup) {
				if (!StringUtils2.isEmpty(itemgroup)) {
					qbSessionWrapper.setLineGroupName(index, itemgroup);
				}
				if (!StringUtils2.isEmpty(itemgroupid)) {
					qbSessionWrapper.setLineGroupId(index, itemgroupid);
				}
			} else {
				if (!StringUtils2.isEmpty(lineItemName)) {
					qbSessionWrapper.setLineItemName(index, lineItemName);
				}
				if (!StringUtils2.isEmpty(lineItemId)) {
					qbSessionWrapper.setLineItemId(index, lineItemId);
				}
				if (isValueSet(itemdesc)) {
					qbSessionWrapper.setLineItemDescription(index, itemdesc);
				}
				if (isValueSet(itemClass)) {
					qbSessionWrapper.setLineClassName(index, itemClass);
				}
				if (isValueSet(itemClassId)) {
					qbSessionWrapper.setLineClassId(index, itemClassId);
				}
				if (isValueSet(overrideaccount)) {
					qbSessionWrapper.setLineOverrideAccount(index, overrideaccount);
				}
				if (isValueSet(overrideaccountid)) {
					qbSessionWrapper.setLineOverrideAccountId(index, overrideaccountid);
				}
				if (isValueSet(itempartnumber)) {
					qbSessionWrapper.setLinePartNumber(index, itempartnumber);
				}
				if (!StringUtils2.isEmpty(rate)) {
					qbSessionWrapper.setLineRate(index, rate);
				}
				if (!StringUtils2.isEmpty(lineItemAmount)) {
					qbSessionWrapper.setLineItemAmount(index, lineItemAmount);
				}
				if (isValueSet(servicedate)) {
					qbSessionWrapper.setLineServiceDate(index, toQbDate(servicedate));
				}
				if (isValueSet(other1)) {
					qbSessionWrapper.setLineOther1(index, other1);
				}
				if (isValueSet(other2)) {
					qbSessionWrapper.setLineOther2(index, other2);
				}
				// The per-line closed flag uses 1 for true and 2 for false, matching how
				// buildLineItems prints itemmanuallyclosed#.
				if (isValueSet(manually_closed)) {
					if (NumberParser.parseBoolean(manually_closed)) {
						qbSessionWrapper.setLineManuallyClosed(index, 1);
					} else {
						qbSessionWrapper.setLineManuallyClosed(index, 2);
					}
				}
				if (isValueSet(itemcustomer)) {
					qbSessionWrapper.setLineCustomer(index, itemcustomer);
				}
				if (isValueSet(itemcustomerid)) {
					qbSessionWrapper.setLineCustomerId(index, itemcustomerid);
				}
			}
			// For an UPDATE line with no amount, the amount is recomputed from the rate and
			// quantity now on the line, after the values above were applied. Example: rate 2.50
			// and quantity 4 give 10 before formatAmount. The product is written only when both
			// parsed values are zero or more.
			if (getRequestMode() == 1 && item_behavior.toUpperCase().equals("UPDATE") && StringUtils2.isEmpty(lineItemAmount)) {
				// No amount given: recompute it from the line's rate and quantity.
				double newQuantity = 0;
				double newRate = 0;
				double qantity = parseAmountOrDefault(qbSessionWrapper.getItemRate(index));
				double itemrate = parseAmountOrDefault(qbSessionWrapper.getItemQuantity(index));
				if (qantity >= 0 && itemrate >= 0) {
					qbSessionWrapper.setLineItemAmount(index, formatAmount(qantity * itemrate));
				}
			}
			// In add mode, the line's custom fields from buildCustomFieldXml are spliced in just
			// before the line's closing tag. Position i is correct here because resetLineItems
			// emptied the list and lines were appended in order.
			if (getRequestMode() == 0) {
				//
				// Add line item custom fields
				//
				String customFieldsXml = buildCustomFieldXml(context, "ItemCustomFields", i);
				if (!StringUtils2.isEmpty(customFieldsXml)) {
					String head = "<PurchaseOrderLineAdd>";
					String tail = "</PurchaseOrderLineAdd>";
					if (isGroup) {
						head = "<PurchaseOrderLineGroupAdd>";
						tail = "</PurchaseOrderLineGroupAdd>";
					}
					String lineXML = qbSessionWrapper.getItemXml(i);
					// The cut uses the lengths of the expected head and tail, chosen by isGroup;
					// it does not match the tags. Example:
					// "<PurchaseOrderLineAdd>X</PurchaseOrderLineAdd>" becomes
					// "<PurchaseOrderLineAdd>X" + fields + "</PurchaseOrderLineAdd>".
					lineXML = lineXML.substring(head.length(), lineXML.length() - tail.length()); // Remove head and tail element
					qbSessionWrapper.setLineXml(i, head + lineXML + customFieldsXml + tail);
				}
			}
		}
		// After the loop, update mode writes the group lines back. A group with a real line id
		// replaces the XML of the line with that id and is recorded in lineIds. A group with "-1"
		// is appended.
		if (getRequestMode() == 1) {
			/* Handle itemgroup */
			for (int i = 0; i < itemGroupLines.size(); i++) {
				// n is read before any append, so it is the index the appended line gets in the
				// else branch.
				int n = qbSessionWrapper.getLineItemCount();
				ItemGroupLine itemGroupLine = (ItemGroupLine) itemGroupLines.get(i);
				String itemgrouplineid = itemGroupLine.getTxnLineId();
				if (!itemgrouplineid.equals("-1")) {
					lineIds = lineIds + itemgrouplineid + ",";
					for (int idx = 0; idx < n; idx++) {
						if (itemgrouplineid.equals(qbSessionWrapper.getItemLineId(idx))) {
							// Found a line item match. Process it.
							qbSessionWrapper.setLineXml(idx, itemGroupLine.getAggregate());
							break;
						}
					}
				} else {
					// Add line.
					qbSessionWrapper.addLineItem();
					qbSessionWrapper.setLineXml(n, itemGroupLine.getAggregate());
				}

			}
			/* If DeleteAbsentLines names the purchase order line items, the existing lines not named in the request are deleted. */
			if (getRequestMode() == 1 && !StringUtils2.isEmpty(context.getParam("deleteabsentlines"))) {
				String deleteAbsentLines = context.getParam("deleteabsentlines");
				if (!StringUtils2.isEmpty(deleteAbsentLines)) {
					boolean updateLineItems = false;
					if (deleteAbsentLines.toLowerCase().contains("purchaseorderlineitems")) {
						updateLineItems = true;
					}
					if (updateLineItems) {
						for (int i = 0; i < currentLineIds.length; i++) {
							String currentId = currentLineIds[i];
							if (("," + lineIds).indexOf("," + currentId + ",") != -1) {
								continue;
							}
							// The line is found by id again because earlier removals shift
							// positions.
							for (int ii = 0; ii < qbSessionWrapper.getLineItemCount(); ii++) {
								if (currentId.equals(qbSessionWrapper.getItemLineId(ii))) {
									qbSessionWrapper.removeLineItem(ii);
									break;
								}
							}
						}
					}
				}
			}
			// After all, QB must keep at least one line.
			if (qbSessionWrapper.getLineItemCount() == 0) {
				// The check runs after all edits, so an update whose deletes and absent-line
				// removals would leave no lines fails here.
				throw ErrorFactory2.formatException("500",
						"You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
			}
		}
	}

	/**
	 * Apply custom fields to QB
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 */
	protected void applyCustomFields(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// Custom fields come as paired indexed parameters customfield_name and customfield_value.
		// The loop count follows the names.
		int customfieldCount = context.getParamCount("customfield_name");
		boolean customFieldsMask = false;
		// The config asks for only TxnID, EditSequence and DataExtRet back from the wrapper's
		// requests.
		qbSessionWrapper.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

		if (customfieldCount > 0) {
			// When any custom field name is given, the transaction is fetched by its TxnID before
			// fields are added.
			qbSessionWrapper.get(qbSessionWrapper.getTxnId());
		}

		//
		// Add each named custom field with its value
		//
		for (int i = 0; i < customfieldCount; i++) {
			String key = context.getIndexedParam("customfield_name", i);
			// Entries with an empty name are skipped and do not trigger the second get. A missing
			// value is sent as an empty string. Example: names "Color", "" with values "Red",
			// "Blue" add only Color=Red.
			if (!StringUtils2.isEmpty(key)) {
				String value = context.getIndexedParam("customfield_value", i);
				if (value == null) {
					value = "";
				}
				qbSessionWrapper.addCustomField(key, value);
				customFieldsMask = true;
			}
		} // End for

		// The second get runs only when at least one field was actually added.
		if (customFieldsMask) {
			qbSessionWrapper.get(qbSessionWrapper.getTxnId());
		}

		if (getRequestMode() == 1) {
			// Item-level custom fields are handled here only in update mode. In add mode
			// applyLineItems puts them into the line XML.
			addItemCustomFields(context, qbSessionWrapper);
		}

	}

	/**
	 * This will process the update and add
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 */
	protected void processRequest(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// An empty field mask is passed, which buildHeaderFields reads as output every header
		// field.
		buildResponse(context, qbSessionWrapper, new Vector<String>());
	}

	/**
	 * Build the response for add and update.
	 * <p>
	 * Result fields are copied from the qbSessionWrapper into the request context and can be identified by the outputSpec of this class.
	 * 
	 * @param context
	 *            the request context
	 * @param qbSessionWrapper
	 *            pointer to the quickbooks connection
	 * @throws QbException3
	 *             to indicate errors
	 */
	protected void buildResponse(RequestContext3 context, QbSessionWrapper qbSessionWrapper, Vector<String> fieldMask) throws QbException3 {
		// The empty prefix is what rows@next receives for every row written.
		buildResponseFrom(context, qbSessionWrapper, "", fieldMask);
	}

	/**
	 * Build the response
	 * <p>
	 * Result fields are copied from the qbSessionWrapper into the request context and can be identified by the outputSpec of this class.
	 * 
	 * @param context
	 *            the request context
	 * @param qbSessionWrapper
	 *            pointer to the quickbooks connection
	 * @throws QbException3
	 *             in case of an error
	 */
	protected void buildResponseFrom(RequestContext3 context, QbSessionWrapper qbSessionWrapper, String prefix, Vector<String> fieldMask) throws QbException3 {
		try {
			// The raw response is logged before any output is built.
			logResponse(context, qbSessionWrapper);
			String outputItem = context.getParam("outputitem");
			// outputitem chooses the row layout. "lineitem" gives a row per line or grouped item,
			// "linkedtxn" a row per linked transaction, and anything else one row with the header
			// and all lines and linked transactions as indexed fields. The comparison is
			// case-sensitive.
			if (StringUtils2.isEmpty(outputItem) || !outputItem.equals("lineitem")) {
				if (StringUtils2.isEmpty(outputItem) || !outputItem.equals("linkedtxn")) {
					buildHeaderFields(context, qbSessionWrapper, fieldMask);
					buildLineItems(context, qbSessionWrapper, false, prefix, fieldMask);
					buildLinkedTxns(context, qbSessionWrapper, false, prefix, fieldMask);
					// Emit the row.
					context.setOutput("rows@next", prefix);
					// In the single-row layout nextRow is called exactly once. In the other
					// layouts the builders call it per row.
					context.nextRow();
				} else {
					// One row per linked transaction
					buildLinkedTxns(context, qbSessionWrapper, true, prefix, fieldMask);
				}
			} else {
				// One row per line item
				buildLineItems(context, qbSessionWrapper, true, prefix, fieldMask);
			}
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
	}

	/**
	 * This will build all the header fields
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 * @param fieldMask
	 *            Array of field names to be returned.
	 */
	private void buildHeaderFields(RequestContext3 context, QbSessionWrapper qbSessionWrapper, Vector<String> fieldMask) throws QbException3 {
		// An empty mask selects every field. Otherwise a field is written only when its element
		// name, such as "TxnID" or "VendorRef", is in the mask. A reference name such as VendorRef
		// writes both the id and the name output.
		boolean includeAll = (fieldMask.size() == 0);
		if (includeAll || fieldMask.contains("TxnID")) {
			context.setOutput("id", qbSessionWrapper.getTxnId());
		}
		if (includeAll || fieldMask.contains("RefNumber")) {
			context.setOutput("referencenumber", qbSessionWrapper.getRefNumber());
		}
		if (includeAll || fieldMask.contains("VendorRef")) {
			context.setOutput("vendorid", qbSessionWrapper.getVendorId());
			context.setOutput("vendorname", qbSessionWrapper.getVendorName());
		}
		if (includeAll || fieldMask.contains("VendorMsg")) {
			context.setOutput("vendormessage", qbSessionWrapper.getVendorMessage());
		}
		if (includeAll || fieldMask.contains("TxnDate")) {
			// Dates are written only when non-empty, so a missing date leaves no output key
			// instead of an empty one.
			if (!StringUtils2.isEmpty(qbSessionWrapper.getTxnDate())) {
				context.setOutput("date", qbSessionWrapper.getTxnDate());
			}
		}
		if (includeAll || fieldMask.contains("DueDate")) {
			if (!StringUtils2.isEmpty(qbSessionWrapper.getDueDate())) {
				context.setOutput("duedate", qbSessionWrapper.getDueDate());
			}
		}

		if (includeAll || fieldMask.contains("ExpectedDate")) {
			if (!StringUtils2.isEmpty(qbSessionWrapper.getExpectedDate())) {
				context.setOutput("expecteddate", qbSessionWrapper.getExpectedDate());
			}
		}
		if (includeAll || fieldMask.contains("ShipMethodRef")) {
			context.setOutput("shipmethodid", qbSessionWrapper.getShipMethodId());
			context.setOutput("shipmethod", qbSessionWrapper.getShipMethodName());
		}

		if (includeAll || fieldMask.contains("ShipToEntityRef")) {
			context.setOutput("shiptoentityid", qbSessionWrapper.getShipToEntityId());
			context.setOutput("shiptoentityname", qbSessionWrapper.getShipToEntityName());
		}
		if (includeAll || fieldMask.contains("TermsRef")) {
			context.setOutput("termsid", qbSessionWrapper.getTermsId());
			context.setOutput("terms", qbSessionWrapper.getTermsName());
		}
		if (includeAll || fieldMask.contains("Memo")) {
			context.setOutput("memo", qbSessionWrapper.getMemo());
		}
		if (includeAll || fieldMask.contains("ShipMethodRef")) {
			context.setOutput("shipmethodid", qbSessionWrapper.getShipMethodId());
			context.setOutput("shipmethod", qbSessionWrapper.getShipMethodName());
		}
		// message is written whatever the mask and carries the vendor message, because applyFields
		// stores message and vendormessage through the same setter.
		context.setOutput("message", qbSessionWrapper.getVendorMessage());
		if (includeAll || fieldMask.contains("ClassRef")) {
			// Class, template, tax, currency and similar values are read through config with the
			// bare name, the same names applyFields wrote as "Name=value".
			context.setOutput("classid", qbSessionWrapper.config("ClassId"));
			context.setOutput("class", qbSessionWrapper.config("ClassName"));
		}
		if (includeAll || fieldMask.contains("PurchaseOrderLineRet")) {
			context.setOutput("itemcount", "" + qbSessionWrapper.getLineItemCount());
		}
		if (includeAll || fieldMask.contains("TotalAmount")) {
			context.setOutput("totalamount", qbSessionWrapper.getTotalAmount());
		}

		if (includeAll || fieldMask.contains("TemplateRef")) {
			context.setOutput("templateid", qbSessionWrapper.config("TemplateId"));
			context.setOutput("template", qbSessionWrapper.config("TemplateName"));
		}
		if (includeAll || fieldMask.contains("IsToBePrinted")) {
			context.setOutput("istobeprinted", "" + qbSessionWrapper.isToBePrinted());
		}
		// includelinkedtxns is written whatever the mask.
		context.setOutput("includelinkedtxns", "" + qbSessionWrapper.isIncludeLinkedTxns());
		if (includeAll || fieldMask.contains("IsFullyReceived")) {
			context.setOutput("isfullyreceived", "" + qbSessionWrapper.isFullyReceived());
		}
		if (includeAll || fieldMask.contains("FOB")) {
			context.setOutput("fob", qbSessionWrapper.config("FOB"));
		}
		if (includeAll || fieldMask.contains("IsToBeEmailed")) {
			context.setOutput("istobeemailed", qbSessionWrapper.config("IsToBeEmailed"));
		}
		if (includeAll || fieldMask.contains("IsTaxIncluded")) {
			context.setOutput("istaxincluded", qbSessionWrapper.config("IsTaxIncluded"));
		}
		if (includeAll || fieldMask.contains("SalesTaxCodeRef")) {
			context.setOutput("salestaxcodeid", qbSessionWrapper.config("SalesTaxCodeId"));
			context.setOutput("salestaxcodename", qbSessionWrapper.config("SalesTaxCodeName"));
		}
		if (includeAll || fieldMask.contains("CurrencyRef")) {
			context.setOutput("currencyid", qbSessionWrapper.config("CurrencyId"));
			context.setOutput("currencyname", qbSessionWrapper.config("CurrencyName"));
		}
		if (includeAll || fieldMask.contains("ExchangeRate")) {
			context.setOutput("exchangerate", qbSessionWrapper.config("ExchangeRate"));
		}
		if (includeAll || fieldMask.contains("Other1")) {
			context.setOutput("other1", qbSessionWrapper.getOther1());
		}
		if (includeAll || fieldMask.contains("Other2")) {
			context.setOutput("other2", qbSessionWrapper.getOther2());
		}

		// The close status is turned into text: 0 gives "NotSet", 1 "True", 2 "False", and any
		// other number is printed as it is, so 3 gives "3".
		int closeStatus = qbSessionWrapper.getCloseStatus();
		if (closeStatus == 0) {
			context.setOutput("ismanuallyclosed", "NotSet");
		} else if (closeStatus == 1) {
			context.setOutput("ismanuallyclosed", "True");
		} else if (closeStatus == 2) {
			context.setOutput("ismanuallyclosed", "False");
		} else {
			context.setOutput("ismanuallyclosed", "" + closeStatus);
		}

		// NoteBuilder parses the raw response aggregate so values with no wrapper getter can be
		// read by element name.
		NoteBuilder reader = new NoteBuilder();
		reader.config("EnforceMaxLength=False");
		reader.load(qbSessionWrapper.getResponseAggregate());

		if (includeAll || fieldMask.contains("Memo")) {
			// When "Memo" is in the mask or the mask is empty, istobeemailed is written a second
			// time, after the config-based value, from the response XML.
			context.setOutput("istobeemailed", reader.getValue("IsToBeEmailed"));
		}

		// Vendor Address
		addAddressFields(context, "vendor", qbSessionWrapper.getVendorAddress());

		// Ship to address info
		addAddressFields(context, "shipping", qbSessionWrapper.getShipAddress());

		// editsequence, txnnumber, itemcount and transactioncount are masked under "Memo" as well.
		if (includeAll || fieldMask.contains("Memo")) {
			context.setOutput("editsequence", qbSessionWrapper.config("EditSequence"));
		}

		if (includeAll || fieldMask.contains("Memo")) {
			context.setOutput("txnnumber", qbSessionWrapper.config("TransactionNumber"));
		}

		// Creation and modification times fall under the TxnDate mask and are written only when
		// non-empty.
		if (includeAll || fieldMask.contains("TxnDate")) {
			if (!StringUtils2.isEmpty(qbSessionWrapper.config("TimeCreated"))) {
				context.setOutput("timecreated", qbSessionWrapper.config("TimeCreated"));
			}
		}
		if (includeAll || fieldMask.contains("TxnDate")) {
			if (!StringUtils2.isEmpty(qbSessionWrapper.config("TimeModified"))) {
				context.setOutput("timemodified", qbSessionWrapper.config("TimeModified"));
			}
		}

		// Line item count
		int itemCount = qbSessionWrapper.getLineItemCount();
		if (includeAll || fieldMask.contains("Memo")) {
			context.setOutput("itemcount", "" + itemCount);
		}

		// Add the linked transactions count
		int transactionCount = qbSessionWrapper.getLinkedTxnCount();
		if (includeAll || fieldMask.contains("Memo")) {
			context.setOutput("transactioncount", "" + transactionCount);
		}

		// Custom fields are read from the raw response on every call, whatever the mask.
		readCustomFieldOutputs(context, qbSessionWrapper.getResponseAggregate());
	}

	/**
	 * This will build all the linked transactions
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 * @param flatOutput
	 *            Whether we are doing a flat object, non-nested listing
	 * @param prefix
	 *            Prefix to be added to all objects
	 * @param fieldMask
	 *            Array of field names to be returned.
	 */
	private void buildLinkedTxns(RequestContext3 context, QbSessionWrapper qbSessionWrapper, boolean flatOutput, String prefix, Vector<String> fieldMask) throws QbException3 {
		// Loop through and build out the linked transactions
		for (int i = 0; i < qbSessionWrapper.getLinkedTxnCount(); i++) {
			// Each pass writes one linked transaction's indexed fields. The date is written only
			// when non-empty.
			context.setOutput("transactionid#", qbSessionWrapper.getLinkedTxnId(i));
			if (!StringUtils2.isEmpty(qbSessionWrapper.getLinkedTxnDate(i))) {
				context.setOutput("transactiondate#", qbSessionWrapper.getLinkedTxnDate(i));
			}
			context.setOutput("transactionlinktype#", qbSessionWrapper.getLinkedTxnLinkType(i));
			context.setOutput("transactionreferencenumber#", qbSessionWrapper.getLinkedTxnRefNumber(i));
			context.setOutput("transactiontype#", qbSessionWrapper.getLinkedTxnType(i));
			context.setOutput("transactionamount#", qbSessionWrapper.getLinkedTxnAmount(i));

			/* In flat output each linked transaction becomes its own row together with the header fields. */
			if (flatOutput) {
				// In flat mode the header fields go with each linked transaction and nextRow
				// closes the row, so N linked transactions give N rows and none give no rows at
				// all.
				buildHeaderFields(context, qbSessionWrapper, fieldMask);
				context.setOutput("rows@next", prefix);
				context.nextRow();
			}
		}
		// End For
	}

	/**
	 * This will build all the line items
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 * @param flatOutput
	 *            Whether to do a flat object, non-nested output.
	 * @param prefix
	 *            Prefix to be added to all objects
	 * @param fieldMask
	 *            Array of field names to be returned.
	 */
	private void buildLineItems(RequestContext3 context, QbSessionWrapper qbSessionWrapper, boolean flatOutput, String prefix, Vector<String> fieldMask) throws QbException3 {

		// Loop through and build out the line items
		for (int i = 0; i < qbSessionWrapper.getLineItemCount(); i++) {
			// Each wrapper line writes its own fields first. For a group line, several of these
			// are overwritten by each grouped item below.
			context.setOutput("itemid#", qbSessionWrapper.getItemId(i));
			context.setOutput("itemlineid#", qbSessionWrapper.getItemLineId(i));
			context.setOutput("itemname#", qbSessionWrapper.getItemName(i));
			context.setOutput("itemgroup#", qbSessionWrapper.getItemGroupName(i));
			context.setOutput("itemgroupid#", qbSessionWrapper.getItemGroupId(i));
			context.setOutput("itemquantity#", qbSessionWrapper.getItemQuantity(i));
			// A trailing percent sign is dropped from the output rate, so "5%" is written as "5".
			String itemrate = qbSessionWrapper.getItemRate(i);
			if (!StringUtils2.isEmpty(itemrate) && itemrate.endsWith("%")) {
				itemrate = itemrate.substring(0, itemrate.length() - 1);
			}
			context.setOutput("itemrate#", itemrate);
			context.setOutput("itemunitofmeasure#", qbSessionWrapper.getItemUnitOfMeasure(i));
			context.setOutput("itemclass#", qbSessionWrapper.getItemClassName(i));
			context.setOutput("itemclassid#", qbSessionWrapper.getItemClassId(i));
			context.setOutput("itemoverrideaccount#", qbSessionWrapper.getItemOverrideAccountName(i));
			context.setOutput("itemoverrideaccountid#", qbSessionWrapper.getItemOverrideAccountId(i));
			context.setOutput("itempartnumber#", qbSessionWrapper.getItemPartNumber(i));
			context.setOutput("itemreceivedquantity#", qbSessionWrapper.getItemReceivedQuantity(i));
			context.setOutput("itemdescription#", qbSessionWrapper.getItemDescription(i));
			context.setOutput("itemservicedate#", qbSessionWrapper.getItemServiceDate(i));
			context.setOutput("itemcustomer#", qbSessionWrapper.getItemCustomerName(i));
			context.setOutput("itemcustomerid#", qbSessionWrapper.getItemCustomerId(i));
			context.setOutput("itemother1#", qbSessionWrapper.getItemOther1(i));
			context.setOutput("itemother2#", qbSessionWrapper.getItemOther2(i));
			// Same mapping as the header close status: 0 "NotSet", 1 "True", 2 "False", anything
			// else as a number.
			int lineSequence = qbSessionWrapper.getItemManuallyClosed(i);
			if (lineSequence == 0) {
				context.setOutput("itemmanuallyclosed#", "NotSet");
			} else if (lineSequence == 1) {
				context.setOutput("itemmanuallyclosed#", "True");
			} else if (lineSequence == 2) {
				context.setOutput("itemmanuallyclosed#", "False");
			} else {
				context.setOutput("itemmanuallyclosed#", "" + lineSequence);
			}
			//
			// Check for itemgroup
			//
			if (!StringUtils2.isEmpty(qbSessionWrapper.getItemGroupName(i))) {
				//
				// We have an item group record
				//
				ItemGroupLine itemGroupLine = new ItemGroupLine();
				// Here a group is detected by a non-empty group name, while applyLineItems tests
				// the group id. The line XML is loaded into an ItemGroupLine built with the same
				// kind and version as in applyLineItems, and the group total becomes the item
				// amount.
				itemGroupLine.setKind(4);
				itemGroupLine.setQbxmlVersion(qbSessionWrapper.getQbxmlVersion());
				itemGroupLine.setAggregate(qbSessionWrapper.getItemXml(i));
				context.setOutput("itemamount#", itemGroupLine.getTotalAmount());

				// Custom fields of the group line, in the requested format
				context.setOutput("itemcustomfields#", extractDataExtXml(context, qbSessionWrapper.getItemXml(i), true, context.getParam("customFieldMode")));

				//
				// In flat output mode the group becomes its own row.
				//
				if (flatOutput) {
					// In flat mode the group itself becomes a row before its items, so a group of
					// 3 items gives 4 rows.
					buildHeaderFields(context, qbSessionWrapper, fieldMask);
					context.setOutput("rows@next", prefix);
					context.nextRow();
				}
				// Each grouped item overwrites the indexed item fields. Part number and received
				// quantity are set to empty strings for grouped items.
				for (int igItemIt = 0; igItemIt < itemGroupLine.getItemCount(); igItemIt++) {
					context.setOutput("itemamount#", itemGroupLine.getItemAmount(igItemIt));
					context.setOutput("itemid#", itemGroupLine.getItemId(igItemIt));
					context.setOutput("itemlineid#", itemGroupLine.getItemTxnLineId(igItemIt));
					context.setOutput("itemname#", itemGroupLine.getItemName(igItemIt));
					context.setOutput("itemgroup#", itemGroupLine.getItemGroupName());
					context.setOutput("itemgroupid#", itemGroupLine.getItemGroupId());
					context.setOutput("itemquantity#", itemGroupLine.getItemQuantity(igItemIt));
					String itemgroupRate = itemGroupLine.getItemRate(igItemIt);
					if ((!StringUtils2.isEmpty(itemgroupRate)) && itemgroupRate.endsWith("%")) {
						itemgroupRate = itemgroupRate.substring(0, itemgroupRate.length() - 1);
					}
					context.setOutput("itemrate#", itemgroupRate);
					context.setOutput("itemunitofmeasure#", itemGroupLine.getItemUnitOfMeasure(igItemIt));
					context.setOutput("itemclass#", itemGroupLine.getItemClassName(igItemIt));
					context.setOutput("itemclassid#", itemGroupLine.getItemClassId(igItemIt));
					context.setOutput("itemoverrideaccount#", itemGroupLine.getItemOverrideAccountName(igItemIt));
					context.setOutput("itemoverrideaccountid#", itemGroupLine.getItemOverrideAccountId(igItemIt));
					context.setOutput("itempartnumber#", "");
					context.setOutput("itemreceivedquantity#", "");
					context.setOutput("itemdescription#", itemGroupLine.getItemDescription(igItemIt));
					context.setOutput("itemservicedate#", itemGroupLine.getItemServiceDate(igItemIt));
					context.setOutput("itemcustomer#", itemGroupLine.getItemCustomerName(igItemIt));
					context.setOutput("itemcustomerid#", itemGroupLine.getItemCustomerId(igItemIt));
					context.setOutput("itemother1#", itemGroupLine.getItemOther1(igItemIt));
					context.setOutput("itemother2#", itemGroupLine.getItemOther2(igItemIt));
					int closeStatus = itemGroupLine.getItemManuallyClosed(igItemIt);
					if (closeStatus == 0) {
						context.setOutput("itemmanuallyclosed#", "NotSet");
					} else if (closeStatus == 1) {
						context.setOutput("itemmanuallyclosed#", "True");
					} else if (closeStatus == 2) {
						context.setOutput("itemmanuallyclosed#", "False");
					} else {
						context.setOutput("itemmanuallyclosed#", "" + closeStatus);
					}

					//
					// Custom fields of this item
					//
					context.setOutput("itemcustomfields#", getCustomFieldXml(context, itemGroupLine.getItemXml(igItemIt)));
					//
					// In flat output mode each item becomes its own row.
					//
					if (flatOutput) {
						// Each grouped item becomes its own row in flat mode, repeating the header
						// fields.
						buildHeaderFields(context, qbSessionWrapper, fieldMask);
						context.setOutput("rows@next", prefix);
						context.nextRow();
					}
				}
			} else {
				//
				// Custom fields of this item
				//
				context.setOutput("itemcustomfields#", getCustomFieldXml(context, qbSessionWrapper.getItemXml(i)));
				// A plain line takes its amount from the wrapper, not from a group total.
				context.setOutput("itemamount#", qbSessionWrapper.getItemAmount(i));
				//
				// In flat output mode each item becomes its own row.
				//
				if (flatOutput) {
					// In flat mode each plain line becomes its own row, repeating the header
					// fields.
					buildHeaderFields(context, qbSessionWrapper, fieldMask);
					context.setOutput("rows@next", prefix);
					context.nextRow();
				}
			} // End Else
		} // End For
	}

	/**
	 * This will log the request
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 * @throws QbException3
	 *             In case of an error
	 */
	protected void logRequest(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// Logging happens only when logfile is non-empty. Mode 1 logs "Update request" and mode 0
		// "Add request", each followed by the request aggregate. Any other mode logs only the
		// class name and "request sent".
		String loggerName = context.getParam("logfile");
		if (!StringUtils2.isEmpty(loggerName)) {
			String message = "";
			if (getRequestMode() == 1) {
				message = message + "Update request:\r\n" + qbSessionWrapper.getRequestAggregate() + "\r\n";
			} else if (getRequestMode() == 0) {
				message = message + "Add request:\r\n" + qbSessionWrapper.getRequestAggregate() + "\r\n";
			} else {
				message = message + StringUtils2.getClassName(this) + " request sent\r\n";
			}
			EventLogSink logger = EventLogSink.lookup(loggerName);
			// The logger is looked up by name on each call, and the message goes out at level 3
			// with a leading CRLF.
			logger.log(3, "\r\n" + message);
		}
	}

	/**
	 * This will log the response
	 * 
	 * @param context
	 *            The connector request
	 * @param qbSessionWrapper
	 *            The QB Session Wrapper
	 */
	protected void logResponse(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		String loggerName = context.getParam("logfile");
		if (!StringUtils2.isEmpty(loggerName)) {
			EventLogSink logger = EventLogSink.lookup(loggerName);
			// The response aggregate is logged under the same logfile name and level as the
			// request.
			logger.log(3, "\r\nResponse:\r\n" + qbSessionWrapper.getResponseAggregate());
		}
	}

	@Override
	protected void applyRecordToFile(RequestContext3 context, QbSessionWrapper qbSessionWrapper) throws QbException3 {
		// The path is wrapped in double quotes inside the config string, so recordtofile out.xml
		// becomes RecordToFile="out.xml". An empty value sets nothing.
		String recordToFile = context.getParam("recordtofile");
		if (!StringUtils2.isEmpty(recordToFile)) {
			qbSessionWrapper.config("RecordToFile=\"" + recordToFile + "\"");
		}
	}
}
