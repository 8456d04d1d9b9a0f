package SelneNor;

/**
 * Updates a CreditCardCredit in QuickBooks (the update mode of CreditCardCreditRequest): the
 * credit of the id given is read, the fields and lines given change it (lines by their
 * item_behavior or expensebehavior: ADD, UPDATE or DELETE), and it is sent as a modification.
 */
public class UpdateCreditCardCredit extends CreditCardCreditRequest implements Searchable
{

    @Override
    public void execute(RequestContext3 ctx3) throws QbException3
    {
        CreditCardCreditRequest2 request = new CreditCardCreditRequest2();
        applyConnectionOptions(ctx3, request);

        String id = ctx3.getInput("id");
        if (id == null || id.equals(""))
        {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] {"CreditCardCredit"});
        }

        // the credit is read whole (with its lines); the elements asked for are those of the reply to the modification
        request.get(id);

        if (!StringUtils2.isNullOrEmpty(ctx3.getInput("includeretelements")))
        {
            request.config("IncludeRetElements=" + ctx3.getInput("includeretelements"));
        }

        applyTxnFields(ctx3, request);
        logRequest(ctx3, request);
        request.update();
        addCustomFields(ctx3, request);
        writeOutput(ctx3, request);
    }

    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info             desc='Updates a Credit card credit in QuickBooks.'>");
        sb.append(connectionParams);
        sb.append("<input name=id              desc='The CreditCardCredit ID. The CreditCardCredit must exist in QuickBooks.' required=true/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
        sb.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CreditCardCreditLineItems, CreditCardCreditExpenseItems.' />");
        sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
        sb.append(txnInputSpec());
        sb.append(txnOutputSpec);
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    protected int getRequestMode()
    {
        return 1;
    }

}
