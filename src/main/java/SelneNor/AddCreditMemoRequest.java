/*
 * Adds a credit memo by building a CreditMemoResponse from the context inputs and then either
 * sending it or, when writetofile is set, saving the request text instead. A CustomerBuilder with
 * the same connection options supplies billing and shipping addresses for the chosen customer.
 * Line items, custom fields and parsing of the reply follow. Every failure, including
 * QbException3, surfaces as WrappedOAuthException.
 */
package SelneNor;

public class AddCreditMemoRequest extends AbstractAction implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    CreditMemoResponse response = new CreditMemoResponse();
    try
    {
      applyConnectionOptions(context, response);

      buildRequest(context, response);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  private void buildRequest(RequestContext3 context, CreditMemoResponse response)
      throws QbException3
  {
    CustomerBuilder customerBuilder = new CustomerBuilder();

    applyConnectionOptions(context, customerBuilder);

    String customerName = context.getInput("customername");
    String customerId = context.getInput("customerid");
    // Only one customer key is used. If both are supplied, the name wins and the id is ignored. If
    // neither is supplied, a "500" error is thrown before anything is built.
    if (StringUtils2.isEmpty(customerName) && StringUtils2.isEmpty(customerId))
      throw ErrorFactory2.formatException("500", "Customer name or id is missing.", new Object[] {});
    else if (!StringUtils2.isEmpty(customerName))  {
      customerBuilder.setCustomerName(customerName);
      response.setCustomerName(customerName);
    } else  {
      customerBuilder.setCustomerId(customerId);
      response.setCustomerId(customerId);
    }

    // The builder is given the customer before its addresses are read.
    response.setBillAddress(buildAddressXml(context, "billing", customerBuilder.getBillAddress()));
    response.setShipAddress(buildAddressXml(context, "shipping", customerBuilder.getShipAddress()));

    addRequestFields(context, response);

    addLineItems(context, response);

    logRequest(context, response);

    // When writetofile is empty, the memo is added, custom fields are applied only afterwards, and
    // then the reply is parsed. Otherwise nothing is sent, and the full request aggregate is saved
    // to a file.
    if (StringUtils2.isEmpty(context.getInput("writetofile")))
    {
      response.add();

      addCustomFields(context, response);

      parseResponse(context, response);
    }
    else
    {
      response.config("FullRequest=True");
      saveRequestToFile(context, response.getRequestAggregate());
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 0;
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info                   desc='Adds a Credit Memo in QuickBooks.'>");
    sb.append(connectionParams);
    sb.append(writeToFileParam);
    sb.append("<input name=customername    desc='Customer name this Credit Memo is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append("<input name=customerid      desc='Customer id this Credit Memo is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
    sb.append("<input name=referencenumber       desc='Reference number.'/>");
    sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
    sb.append(allInputFields());
    sb.append(customFieldInputParams);
    sb.append(OUTPUT_FIELDS);
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
