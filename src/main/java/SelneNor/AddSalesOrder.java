package SelneNor;

/**
 * Add Sales Order operation (qbAddSalesOrder): a sales order for the customer given, its fields
 * and line items from the inputs, sent as a SalesOrderAdd; the order QuickBooks stored is output.
 */
public class AddSalesOrder extends SalesOrderMapper implements Searchable
{
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    SalesOrderRequest salesOrderRequest = new SalesOrderRequest();
    try
    {
      applyConnectionOptions(context, salesOrderRequest);
      applyAdd(context, salesOrderRequest);
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  public String getDescription()
  {
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info                 desc='Adds a Sales Order in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    desc.append(connectionParams);
    desc.append(writeToFileParam);
    desc.append("<input name=customername  desc='Customer name this Sales Order is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    desc.append("<input name=customerid    desc='Customer id this Sales Order is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    desc.append(buildInputXml());
    desc.append(outputXml);
    desc.append(customFieldInputParams);
    desc.append("</rsb:info>");
    return desc.toString();
  }

  private void applyAdd(RequestContext3 context, SalesOrderRequest salesOrderRequest)
    throws QbException3
  {
    CustomerBuilder customer = new CustomerBuilder();
    try
    {
      applyConnectionOptions(context, customer);

      if (!StringUtils2.isNullOrEmpty(context.getAttribute("includeretelements")))
        salesOrderRequest.config("IncludeRetElements=" + context.getAttribute("includeretelements"));

      String custName = context.getAttribute("customername");
      String custId = context.getAttribute("customerid");
      if (!StringUtils2.isNullOrEmpty(custName)) {
        customer.setCustomerName(custName);
        salesOrderRequest.setCustomerName(custName);
      }
      else if (!StringUtils2.isNullOrEmpty(custId)) {
        customer.setCustomerId(custId);
        salesOrderRequest.setCustomerId(custId);
      }

      // the addresses not given default to the ones of the customer
      salesOrderRequest.setBillAddress(buildAddressXml(context, "billing", customer.getBillAddress()));
      salesOrderRequest.setShipAddress(buildAddressXml(context, "shipping", customer.getShipAddress()));

      setRequestFields(context, salesOrderRequest);
      setLineItems(context, salesOrderRequest);

      logRequest(context, salesOrderRequest);

      if (StringUtils2.isNullOrEmpty(context.getAttribute("writetofile"))) {
        salesOrderRequest.add();
        addCustomFields(context, salesOrderRequest);
        processOutput(context, salesOrderRequest);
      }
      else {
        salesOrderRequest.config("FullRequest=True");
        saveRequestToFile(context, salesOrderRequest.getRequestXml());
      }
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 0;
  }
}
