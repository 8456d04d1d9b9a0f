/*
 * Adds a sales receipt. execute creates a SalesReceiptRequest, applies the connection options from
 * the context and hands the request to buildSalesReceipt. That method fills in the customer,
 * addresses, fields and line items, logs the request, and then either submits it or saves its XML
 * to a file. Any exception raised on this path is rethrown wrapped in a WrappedOAuthException.
 */
package SelneNor;

/**
 * Add sales receipt request.
 * 
 */
public class SalesReceiptAdd extends SalesReceiptMapper implements Searchable 
{

	@Override
	public void execute(RequestContext3 context) throws QbException3  {
		
	  SalesReceiptRequest request = new SalesReceiptRequest();
    try {
      applyConnectionOptions(context, request);
      buildSalesReceipt(context, request);

    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
    
  }
	
	@Override
	public String getDescription() {
		
		// The help markup combines, in order, the shared connection and write-to-file parameters,
		// the customer and reference inputs, the generated input fields, the custom-field inputs
		// and the output fields.
		StringBuffer help = new StringBuffer();
		help.append("<rsb:info                   desc='Adds a Sales Receipt in QuickBooks.'>");
    help.append(connectionParams);
    help.append(writeToFileParam);
    
    // input
    
    
    help.append("<input name=customername    desc='Customer name the Sales Receipt is to be recorded under. "+ 
                                              "Customer must exist in QuickBooks (in Customer list)'/>");
    help.append("<input name=customerid      desc='Customer id the Sales Receipt is to be recorded under. "+ 
                                              "Customer must exist in QuickBooks (in Customer list)'/>");

    help.append("<input name=referencenumber       desc='Reference number.'/>");
    
    help.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, "+
                                                       "each output item will be a transaction.' default='transaction' "+
                                                       "values='transaction,lineitem'/>");
    
    
    help.append(buildInputFields());
    
    help.append(customFieldInputParams);

    // output
    help.append(outputFields);
    
    
		help.append("</rsb:info>");
    return help.toString();

	}
	
 private void buildSalesReceipt(RequestContext3 context, SalesReceiptRequest request)
    throws QbException3 {
    
    CustomerBuilder billOfCust;  
    try {
      // A separate CustomerBuilder receives the same customer name or id, and its bill and ship
      // addresses are passed to buildAddressXml along with the context.
      billOfCust = new CustomerBuilder();
      applyConnectionOptions(context, billOfCust);

      String customerName = context.getValue("customername");
      String customerId = context.getValue("customerid");
      
      // The name wins when both are given; when neither is set, no customer is applied to either
      // object.
      if (!StringUtils2.isNullOrEmpty(customerName)) {
        billOfCust.setCustomerName(customerName);
        request.setCustomerName(customerName);
      } else if (!StringUtils2.isNullOrEmpty(customerId)) {
        billOfCust.setCustomerId(customerId);
        request.setCustomerId(customerId);
      }
      
      request.setBillAddress(buildAddressXml(context, "billing", billOfCust.getBillAddress()));
      request.setShipAddress(buildAddressXml(context, "shipping", billOfCust.getShipAddress()));
      applyRequestFields(context, request);
      applyLineItems(context, request);
      logRequest(context, request);
      
      // An empty writetofile value sends the request with add and then applies custom fields and
      // rows. Otherwise FullRequest=True is set and the request XML is written to a file, so add
      // is never called.
      if (StringUtils2.isNullOrEmpty(context.getValue("writetofile"))) {
        request.add();
        addCustomFields(context, request);
        addRows(context, request);
      }else{ 
        request.config("FullRequest=True");
        saveRequestToFile(context, request.getRequestXml());
      }
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }
 
 @Override
 protected int getRequestMode() {
   
   return 0;
   
 }
}
