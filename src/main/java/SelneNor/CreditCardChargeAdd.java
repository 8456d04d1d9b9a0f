package SelneNor;

public class CreditCardChargeAdd extends ItemExpenseTxn implements Searchable
{

    @Override
    public void execute(RequestContext3 ctx3) throws QbException3
    {
        CreditCardChargeRequest request = new CreditCardChargeRequest();
        applyInputs(ctx3, request);
        addHeaderInputs(ctx3, request);
        addExpenseInputs(ctx3, request);

        if (StringUtils2.isNullOrEmpty(ctx3.getInput("writetofile")))
        {
            request.enableFileOutput();
            writeRequest(ctx3, request);
            writeResult(ctx3, request);
        }
        else
        {
            request.addOption("FullRequest=True");
            applyInputs(ctx3, request.getRequestData());
        }
    }

    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info             desc='Adds a Credit card charge in QuickBooks.'>");

        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");

        sb.append(accountInputsInfo);
        sb.append(lineItemInputsInfo);
        sb.append(getExpenseInputsInfo());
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
