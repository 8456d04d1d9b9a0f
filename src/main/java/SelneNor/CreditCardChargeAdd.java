/*
 * Builds a credit card charge request from the call's inputs, then either submits it or saves the
 * full request text to a file, and describes its inputs and outputs as rsb:info markup.
 */
package SelneNor;

public class CreditCardChargeAdd extends ItemExpenseTxn implements Searchable
{

    @Override
    public void execute(RequestContext3 ctx3) throws QbException3
    {
        CreditCardChargeRequest request = new CreditCardChargeRequest();
        applyConnectionOptions(ctx3, request);
        applyRequest(ctx3, request);
        logRequest(ctx3, request);

        // With no writetofile input the request is sent through add(), and custom fields are
        // applied only after that; otherwise nothing is added, and FullRequest=True is set first
        // so the saved aggregate holds the whole request.
        if (StringUtils2.isNullOrEmpty(ctx3.getInput("writetofile")))
        {
            request.add();
            applyCustomFields(ctx3, request);
            writeOutput(ctx3, request);
        }
        else
        {
            request.config("FullRequest=True");
            saveRequestToFile(ctx3, request.getRequestAggregate());
        }
    }

    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info             desc='Adds a Credit card charge in QuickBooks.'>");

        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");

        sb.append(accountInputsInfo);
        sb.append(itemInputSpec());
        sb.append(expenseInputSpec());
        sb.append(outputsInfo);
        sb.append("</rsb:info>");

        return sb.toString();
    }

   @Override
   protected int getRequestMode()
   {
      return 0;
   }

}
