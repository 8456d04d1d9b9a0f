/*
 * Updates an existing sales order. execute applies connection options to a SalesOrderRequest and
 * calls applyUpdate, which requires the order id and calls get with it. It takes the billing and
 * shipping addresses from the order or, if a new customer is named, from that customer. It then
 * sets the fields and line items, calls update and processes the output. Unlike the add handlers,
 * this class has no write-to-file branch, so the request is always sent. Every exception leaves as
 * WrappedOAuthException.
 */
package SelneNor;

public class UpdateSalesOrder extends SalesOrderMapper implements Searchable
{
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    SalesOrderRequest salesOrderRequest = new SalesOrderRequest();
    try
    {
      applyConnectionOptions(context, salesOrderRequest);
      applyUpdate(context, salesOrderRequest);
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  public String getDescription()
  {
    // Describes the inputs as rsb:info XML. id is marked required, and deleteabsentlines lists
    // collections from which line items absent in the update are deleted.
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info                 desc='Updates a Sales Order in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    desc.append(connectionParams);
    desc.append("<input name=id            desc='The sales order ID. The sales order must exist in QuickBooks.' required=true/>");
    desc.append("<input name=customername  desc='New customer name this Sales Order is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    desc.append("<input name=customerid    desc='New customer id this Sales Order is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    desc.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: SalesOrderLineItems.' />");
    desc.append(buildInputXml());
    desc.append(outputXml);
    desc.append(customFieldInputParams);
    desc.append("</rsb:info>");
    return desc.toString();
  }

  private void applyUpdate(RequestContext3 context, SalesOrderRequest salesOrderRequest)
    throws QbException3
  {
    CustomerBuilder customer = new CustomerBuilder();
    try
    {
      // The CustomerBuilder needs the same connection options, because its addresses are read when
      // a new customer is given.
      applyConnectionOptions(context, customer);

      // The id is checked before get() is called with it, and get() runs before any field of the
      // request is changed.
      if (StringUtils2.isNullOrEmpty(context.getAttribute("id")))
      {
        throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] { "SalesOrder" });
      }

      salesOrderRequest.get(context.getAttribute("id"));

      // includeretelements is passed through unchanged as an IncludeRetElements config setting.
      if (!StringUtils2.isNullOrEmpty(context.getAttribute("includeretelements")))
      {
        salesOrderRequest.config("IncludeRetElements=" + context.getAttribute("includeretelements"));
      }

      String billAddr = null;
      String shipAddr = null;

      String custName = context.getAttribute("customername");
      String custId = context.getAttribute("customerid");

      // Without a new customer the addresses default to the ones of the sales order
      if ((StringUtils2.isNullOrEmpty(custName)) && (StringUtils2.isNullOrEmpty(custId)))
      {
        billAddr = salesOrderRequest.getBillAddress();
        shipAddr = salesOrderRequest.getShipAddress();
      }
      else {
        // The name takes precedence over the id. The base addresses then come from the
        // CustomerBuilder for that customer rather than from the existing order.
        if (!StringUtils2.isNullOrEmpty(custName)) {
          customer.setCustomerName(custName);
          salesOrderRequest.setCustomerName(custName);
        }
        else {
          customer.setCustomerId(custId);
          salesOrderRequest.setCustomerId(custId);
        }
        billAddr = customer.getBillAddress();
        shipAddr = customer.getShipAddress();
      }

      // In either case, the chosen base addresses go through buildAddressXml with the "billing"
      // and "shipping" keys before being set on the request.
      salesOrderRequest.setBillAddress(buildAddressXml(context, "billing", billAddr));
      salesOrderRequest.setShipAddress(buildAddressXml(context, "shipping", shipAddr));

      setRequestFields(context, salesOrderRequest);
      setLineItems(context, salesOrderRequest);

      logRequest(context, salesOrderRequest);

      // update() runs after every field and line item is set and before custom fields are added,
      // the same order the add handlers use with add().
      salesOrderRequest.update();

      addCustomFields(context, salesOrderRequest);

      processOutput(context, salesOrderRequest);
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  /**
   * Returns mode 1, where the add handlers return 0.
   */
  @Override
  protected int getRequestMode()
  {
    return 1;
  }
}
