package SelneNor;

import java.util.Locale;

/**
 * Updates an Estimate in QuickBooks (the update mode of EstimateRequestBuilder): the estimate of
 * the id given is read, the fields and line items given change it (line items by their
 * item_behavior: ADD, UPDATE or DELETE), and it is sent as an EstimateMod.
 */
public class UpdateEstimate extends EstimateRequestBuilder implements Searchable {

  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    QuickBooksConnection conn = new QuickBooksConnection();
    try
    {
        applyConnectionOptions(context, conn);
        updateEstimate(context, conn);
    }
    catch(Exception oe)
    {
        throw new WrappedOAuthException(oe);
    }
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("<rsb:info                 desc='Updates an Estimate in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    sb.append(connectionParams);
    sb.append (writeToFileParam);
    sb.append ("<input name=id            desc='The Estimate ID. The Estimate must exist in QuickBooks.' required=true/>");
    sb.append ("<input name=customername  desc='New customer name this Estimate is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append ("<input name=customerid    desc='New customer id this Estimate is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append ("<input name=referencenumber     desc='Reference number.'/>");
    sb.append ("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: EstimateLineItems.' />");
    sb.append ("<input name='outputitem'         desc='The type of item to output. " +
                "Unless otherwise specified, each output item will be a transaction.' " +
                "default='transaction' values='transaction,lineitem,linkedtxn'/>");
    sb.append (inputFields());
    sb.append(customFieldInputParams);
    sb.append(outputFields);
    sb.append ("</rsb:info>");

    return sb.toString();
  }

    private void updateEstimate(RequestContext3 context, QuickBooksConnection conn) throws QbException3
    {
        CustomerBuilder cb = new CustomerBuilder();
        applyConnectionOptions(context, cb);

        String id = context.getParameter("id");
        if (StringUtils2.isNullOrEmpty(id))
        {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] {"Estimate"});
        }

        // the estimate is read whole (with its lines and its EditSequence)
        conn.get(id);

        // the elements asked for are those of the EstimateMod reply
        if (!StringUtils2.isNullOrEmpty(context.getParameter("includeretelements")))
        {
            conn.config("IncludeRetElements=" + context.getParameter("includeretelements"));
        }

        String customerName = context.getParameter("customername");
        String customerID = context.getParameter("customerid");
        String billAddress;
        String shippingAddress;
        if (StringUtils2.isNullOrEmpty(customerName) && StringUtils2.isNullOrEmpty(customerID))
        {
            // Without a new customer the addresses default to the ones of the estimate
            billAddress = conn.getBillAddress();
            shippingAddress = conn.config("ShippingAddress");
        }
        else
        {
            // A new customer brings its addresses
            if (!StringUtils2.isNullOrEmpty(customerName))
            {
                cb.setCustomerName(customerName);
                conn.setCustomerName(customerName);
            }
            else
            {
                cb.setCustomerId(customerID);
                conn.setCustomerId(customerID);
            }
            billAddress = cb.getBillAddress();
            shippingAddress = cb.getShipAddress();
        }

        conn.setBillAddress(buildAddressXml(context, "billing", billAddress));

        // the shipping address is only sent for versions that support it
        if (!( cb.getVersion().equals("CA2.0")
                        || cb.getVersion().equals("CA3.0")
                        || cb.getVersion().equals("UK2.0")
                        || cb.getVersion().equals("UK3.0")
                        || cb.getVersion().equals("OZ2.0")
                        || cb.getVersion().equals("AU3.0")
                        || StringUtils2.parseDouble(cb.getVersion(), 8.0, Locale.US) < 7.0))
        {
            conn.config("ShippingAddress=" + buildAddressXml(context, "shipping", shippingAddress));
        }

        buildRequest(context, conn);

        addLineItems(context, conn);

        nameKeptLines(context, conn);

        logRequest(context, conn);

        if (StringUtils2.isNullOrEmpty(context.getParameter("writetofile")))
        {
            // sends the changes as an EstimateMod
            conn.update();
            addCustomFields(context, conn);
            parseResponse(context, conn);
        }
        else
        {
            conn.config("FullRequest=True");
            saveRequestToFile(context, conn.getRequestAggregate());
        }
    }

    /**
     * QuickBooks removes the lines an EstimateMod leaves out once it names any: when the request
     * changes the lines (item_behavior, deleteabsentlines), every line the estimate keeps is sent
     * with its TxnLineID, not only the lines added or changed.
     */
    private void nameKeptLines(RequestContext3 context, QuickBooksConnection conn) throws QbException3
    {
        if (context.getCount("item_behavior") == 0 && StringUtils2.isNullOrEmpty(context.getParameter("deleteabsentlines")))
            return;
        for (int i = 0; i < conn.getItemCount(); i++)
            conn.setItemLineId(i, conn.getItemLineId(i));
    }

	@Override
	protected int getRequestMode() {
		return 1;
	}
}
