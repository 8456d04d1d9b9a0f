/*
 * Adds a purchase order. execute applies connection options to a QbSessionWrapper, then applyAdd
 * validates the vendor and fills in the vendor and ship-to addresses, the fields and the line
 * items. It then either sends the request or writes it to a file. Any exception along the way
 * comes back as a WrappedOAuthException.
 */
package SelneNor;

public class AddPurchaseOrder extends PurchaseOrderRequest
  implements Searchable
{
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    QbSessionWrapper request = new QbSessionWrapper();
    try
    {
      applyConnectionOptions(context, request);
      applyAdd(context, request);
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  public String getDescription()
  {
    // Builds the rsb:info XML that lists the accepted inputs and outputs, combining inherited
    // fragments such as connectionParams and outputSpec with per-request inputs.
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info                 desc='Adds a Purchase Order in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    desc.append(connectionParams);
    desc.append(writeToFileParam);
    desc.append("<input name=referencenumber     desc='Purchase Order reference number.'/>");
    desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    desc.append(inputSpec());
    desc.append(customFieldInputParams);
    desc.append(outputSpec);
    desc.append("</rsb:info>");
    return desc.toString();
  }

  private void applyAdd(RequestContext3 context, QbSessionWrapper request)
    throws QbException3
  {
    QbxmlMessageWriterN builder = new QbxmlMessageWriterN();
    try
    {
      // The separate builder gets the same connection options. Its getAddressXml() result becomes
      // the base address passed to buildAddressXml under the "vendor" key.
      applyConnectionOptions(context, builder);

      if ((StringUtils2.isNullOrEmpty(context.getAttribute("vendorname"))) && 
        (StringUtils2.isNullOrEmpty(context.getAttribute("vendorid"))))
      {
        throw ErrorFactory2.formatException("500", "Vendor name or id is missing.", new Object[0]);
      }

      // When both are given, vendorname wins and vendorid is ignored.
      if (!StringUtils2.isNullOrEmpty(context.getAttribute("vendorname")))
      {
        builder.setName(context.getAttribute("vendorname"));
        request.setVendorName(context.getAttribute("vendorname"));
      }
      else {
        builder.setId(context.getAttribute("vendorid"));
        request.setVendorId(context.getAttribute("vendorid"));
      }

      request.setVendorAddress(buildAddressXml(context, "vendor", builder.getAddressXml()));

      applyShipTo(context, request, "add");
      applyFields(context, request);
      applyLineItems(context, request);
      logRequest(context, request);

      // An empty writetofile sends the request: add() runs first, then custom fields are applied,
      // then the response is processed. Otherwise FullRequest=True is set, the request text is
      // saved to the file and nothing is sent, so custom fields are never added on that path.
      if (StringUtils2.isNullOrEmpty(context.getAttribute("writetofile")))
      {
        request.add();
        applyCustomFields(context, request);
        processRequest(context, request);
      }
      else {
        request.addOption("FullRequest=True");
        saveRequestToFile(context, request.getRequest());
      }
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  /**
   * Returns mode 0, as AddStatementCharge does; UpdateSalesOrder returns 1.
   */
  @Override
  protected int getRequestMode()
  {
    return 0;
  }
}
