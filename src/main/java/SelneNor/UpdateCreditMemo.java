package SelneNor;

/**
 * Updates a Credit Memo in QuickBooks (the update mode of AbstractAction): the credit memo of the
 * id given is read, the fields and line items given change it (line items by their item_behavior:
 * ADD, UPDATE or DELETE), and it is sent as a CreditMemoMod.
 */
public class UpdateCreditMemo extends AbstractAction implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    CreditMemoResponse response = new CreditMemoResponse();
    try
    {
      applyConnectionOptions(context, response);

      String id = context.getParam("id");
      if (StringUtils2.isEmpty(id))
        throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] { "CreditMemo" });

      // the credit memo is read whole (with its lines); the elements asked for are those of the reply to the modification
      response.get(id);
      if (!StringUtils2.isEmpty(context.getParam("includeretelements")))
        response.config("IncludeRetElements=" + context.getParam("includeretelements"));

      addRequestFields(context, response);
      addLineItems(context, response);
      logRequest(context, response);
      response.update();
      addCustomFields(context, response);
      parseResponse(context, response);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 1;
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info                   desc='Updates a Credit Memo in QuickBooks.'>");
    sb.append(connectionParams);
    sb.append("<input name=id              desc='Credit Memo ID. Credit Memo must exist in QuickBooks.' required=true/>");
    sb.append("<input name=customername    desc='New customer name this Credit Memo is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append("<input name=customerid      desc='New customer id this Credit Memo is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append("<input name=referencenumber       desc='Reference number.'/>");
    sb.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CreditMemoLineItems.' />");
    sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    sb.append(allInputFields());
    sb.append(customFieldInputParams);
    sb.append(OUTPUT_FIELDS);
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
