/*
 * Handles the add-a-check request. getDescription builds the request's input and output
 * declaration markup from shared fragments. execute fills a CheckRecord from the request context,
 * logs it, and then either calls add or writes the built request to a file.
 */
package SelneNor;

public class CheckAdder extends CheckRequest implements Searchable
{
  @Override
  protected int getRequestMode()
  {
    return 0;
  }
  
  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                   desc='Adds a Check in QuickBooks.'>");
    sb.append(connectionParams);
    sb.append(connectionParams);
    sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
    sb.append(buildCheckInputs());   
    sb.append(customFieldInputParams);
    sb.append(buildExpenseInputs());
    sb.append(buildItemInputs());
    sb.append(checkOutputFields);
    sb.append(expenseOutputFields);
    sb.append(itemOutputFields);
    sb.append("</rsb:info>");

    return sb.toString();
  }

  @Override
  public void execute(RequestContext3 ctx) throws QbException3
  {
    CheckRecord bill = new CheckRecord();
    
    applyConnectionOptions(ctx, bill);
    applyRequestFields(ctx, bill);
    logRequest(ctx, bill);

    // An empty or missing writetofile input takes the add path, and the custom and other fields
    // are applied only after add returns. Otherwise FullRequest=True is set before buildRequest
    // and the result goes to saveRequestToFile, with no call to add.
    if (StringUtils2.isNullOrEmpty(ctx.getInput("writetofile")))
    {
      bill.add();
      applyCustomFields(ctx, bill);
      applyAllFields(ctx, bill);
    }
    else
    {
      bill.config("FullRequest=True");
      saveRequestToFile(ctx, bill.buildRequest());
    }    
  }
}
