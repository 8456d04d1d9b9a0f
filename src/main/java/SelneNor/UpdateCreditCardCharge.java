package SelneNor;

/**
 * Updates a Credit card charge in QuickBooks (the update mode of ItemExpenseTxn): the charge of
 * the id given is read, the inputs change it (lines named by their line id, with item_behavior /
 * expensebehavior ADD, UPDATE or DELETE), and it is sent as a CreditCardChargeMod.
 */
public class UpdateCreditCardCharge extends ItemExpenseTxn implements Searchable
{

    @Override
    public void execute(RequestContext3 ctx3) throws QbException3
    {
        CreditCardChargeRequest request = new CreditCardChargeRequest();
        applyConnectionOptions(ctx3, request);

        String id = ctx3.getInput("id");
        if (id == null || id.equals(""))
        {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.",
                    new Object[] { "CreditCardCharge" });
        }

        // the charge is read whole (with its lines) before the inputs change it
        request.get(id);

        applyRequest(ctx3, request);
        logRequest(ctx3, request);

        if (StringUtils2.isNullOrEmpty(ctx3.getInput("writetofile")))
        {
            request.update();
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
        sb.append("<rsb:info             desc='Updates a Credit card charge in QuickBooks.'>");

        sb.append("<input name=id              desc='The CCCharge ID. The CCCharge must exist in QuickBooks.' required=true/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");
        sb.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CreditCardChargeLineItems, CreditCardChargeExpenseItems.' />");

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
      return 1;
   }

}
