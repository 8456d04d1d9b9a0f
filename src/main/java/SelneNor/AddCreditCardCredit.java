package SelneNor;

/** Adds a CreditCardCredit to QuickBooks (the add mode of CreditCardCreditRequest). */
public class AddCreditCardCredit extends CreditCardCreditRequest implements Searchable
{

    @Override
    public void execute(RequestContext3 ctx3) throws QbException3
    {
        CreditCardCreditRequest2 request = new CreditCardCreditRequest2();
        applyConnectionOptions(ctx3, request);
        applyTxnFields(ctx3, request);
        logRequest(ctx3, request);

        if (StringUtils2.isNullOrEmpty(ctx3.getInput("writetofile")))
        {
            request.add();
            addCustomFields(ctx3, request);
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
        sb.append("<rsb:info             desc='Adds a Credit card credit in QuickBooks.'>");
        sb.append(connectionParams);
        sb.append(writeToFileParam);
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
        sb.append(txnInputSpec());
        sb.append(txnOutputSpec);
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    protected int getRequestMode()
    {
        return 0;
    }

}
