/*
 * Adds a bill by building a request, applying connection options, filling in its fields and
 * logging it, then either sending it or writing it to a file. When the writetofile parameter is
 * null or empty, the request is sent with add, custom fields are populated and the response is
 * built into output. Otherwise the FullRequest=True setting is applied and the request aggregate
 * is saved instead of being sent. getDescription returns the markup listing the inputs and outputs
 * this operation accepts.
 */
package SelneNor;

public class AddBill extends BaseUpdateRequest implements Searchable {

  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    //instantiate an object to process the request
    RequestBuilder request = new RequestBuilder();
    
        applyConnectionOptions(context, request);
        populateRequest(context, request);
        logRequest(context, request);
    
    // Any non-empty writetofile value takes the saving branch, so add is never called in that
    // case.
    if (StringUtils2.isNullOrEmpty(context.getParameter("writetofile")))
    {
        request.add();
        populateCustomFields(context, request);
        buildResponse(context, request);
    }
    else
    {
      request.config("FullRequest=True");
      saveRequestToFile(context, request.getRequestAggregate());
    }
  }
    
  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append ("<rsb:info             desc='Adds a Bill in QuickBooks.'>");
    sb.append (connectionParams);
    sb.append (optionInputs);
    sb.append ("<input name='outputitem'         desc='The type of item to output. " +
                "Unless otherwise specified, each output item will be a transaction.' " +
                "default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
    sb.append (headerInputs());
    sb.append(fieldInputs);
    sb.append(this.expenseInputs());
    sb.append (itemInputs());
    sb.append (headerOutputs);
    sb.append (expenseOutputs);
    sb.append (itemOutputs);

    sb.append ("<output name=transactionid#                   desc='ID of a linked transaction.'/>" +
        "<output name=transactiontype#               desc='Type of a linked transaction.'/>" +
        "<output name=transactionreferencenumber#    desc='Reference number of a linked transaction.'/>" +
        "<output name=transactionlinktype#           desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>" +   
        "<output name=transactionamount#             desc='Amount of a linked transaction.'/>" +
        "<output name=transactiondate#               desc='Date of a linked transaction.'/>");
    sb.append ("</rsb:info>");

    return sb.toString();
  }

    @Override
    protected int getRequestMode() {
        return 0;
    }
}
