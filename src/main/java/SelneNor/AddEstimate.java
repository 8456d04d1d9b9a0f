/*
 * Adds an estimate for a customer given by name or id. The request is built on a
 * QuickBooksConnection, while a separate CustomerBuilder, given the same connection options,
 * supplies the billing and shipping addresses and the version. execute wraps any exception from
 * building or sending, including QbException3, in a WrappedOAuthException. buildEstimate sets the
 * customer and addresses, fills in the request and line items, and logs it. It then either sends
 * it with add, adds custom fields and parses the response, or, when writetofile has a value, saves
 * the full request aggregate to a file.
 */
package SelneNor;

import java.util.Locale;

public class AddEstimate extends EstimateRequestBuilder implements Searchable {

  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    QuickBooksConnection conn = new QuickBooksConnection();
    try
    {
        applyConnectionOptions(context, conn);
        buildEstimate(context, conn);
    }
    catch(Exception oe)
    {
        // Because Exception is caught here, callers see only WrappedOAuthException, even for the
        // missing-customer error raised in buildEstimate.
        throw new WrappedOAuthException(oe);
    }
  }
  
  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("<rsb:info                 desc='Adds an Estimate in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    sb.append(connectionParams);
    sb.append (writeToFileParam);
    sb.append ("<input name=customername  desc='Customer name this Estimate is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append ("<input name=customerid    desc='Customer id this Estimate is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append ("<input name=referencenumber     desc='Reference number.'/>");
    sb.append ("<input name='outputitem'         desc='The type of item to output. " +
                "Unless otherwise specified, each output item will be a transaction.' " +
                "default='transaction' values='transaction,lineitem,linkedtxn'/>");
    sb.append (inputFields());
    sb.append(customFieldInputParams);
    sb.append(outputFields);
    sb.append ("</rsb:info>");
    
    return sb.toString();
  }
  
    private void buildEstimate(RequestContext3 context, QuickBooksConnection conn) throws QbException3
    {
        CustomerBuilder cb = new CustomerBuilder();
        applyConnectionOptions(context, cb);
        
        String customerName = context.getParameter("customername");
        String customerID = context.getParameter("customerid");
        // When both are given, a non-empty name wins over the id, and only the chosen value is set
        // on both builders, so the request never carries both.
        if (StringUtils2.isNullOrEmpty(customerName) && StringUtils2.isNullOrEmpty(customerID))
        {
            // raise customer name missing error.
            throw ErrorFactory2.formatException("500", "Customer name or id is missing.");
        }
        else if (!StringUtils2.isNullOrEmpty(customerName))
        {
            cb.setCustomerName(customerName);
            conn.setCustomerName(customerName);
        }
        else
        {
            cb.setCustomerId(customerID);
            conn.setCustomerId(customerID);
        }
    
        String billAddress = buildAddressXml(context, "billing", cb.getBillAddress());
        conn.setBillAddress(billAddress);
    
        // the shipping address is only sent for versions that support it
        if (!( cb.getVersion().equals("CA2.0") 
                        || cb.getVersion().equals("CA3.0")
                        || cb.getVersion().equals("UK2.0")
                        || cb.getVersion().equals("UK3.0")
                        || cb.getVersion().equals("OZ2.0")
                        || cb.getVersion().equals("AU3.0")
                        || StringUtils2.parseDouble(cb.getVersion(), 8.0, Locale.US) < 7.0))
        {
            // Shipping is skipped for the listed edition versions and for any version that reads
            // below 7.0, with 8.0 given as the default. For example, 6.0 skips it, CA3.0 skips it
            // and 13.0 includes it.
            String shippingAddress = buildAddressXml(context, "shipping", cb.getShipAddress());
            conn.config("ShippingAddress=" + shippingAddress);
        }
    
        buildRequest(context, conn);
    
        addLineItems(context, conn);
    
        // Logging after the line items are added means the logged request includes them.
        logRequest(context, conn);
    
        if (StringUtils2.isNullOrEmpty(context.getParameter("writetofile")))
        {
            conn.add();
            addCustomFields(context, conn);
            parseResponse(context, conn);
        }
        else
        {
            conn.config("FullRequest=True");
            saveRequestToFile(context, conn.getRequestAggregate());
        }
    }

	@Override
	protected int getRequestMode() {
		return 0;
	}
}
