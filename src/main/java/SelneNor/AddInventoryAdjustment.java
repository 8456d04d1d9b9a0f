package SelneNor;

/** Adds an InventoryAdjustment to QuickBooks (the add mode of InventoryAdjustmentMapper). */
public class AddInventoryAdjustment extends InventoryAdjustmentMapper implements Searchable
{
    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        OutputRecord record = new OutputRecord();
        try
        {
            applyConnectionOptions(context, record);

            if (context.getInput("account") != null)
                record.setAccountName(context.getInput("account"));
            if (context.getInput("accountid") != null)
                record.setAccountId(context.getInput("accountid"));

            buildRequest(context, record);
            buildLineItems(context, record);
            logRequest(context, record);
            record.add();
            writeAllOutputs(context, record);
        }
        catch (Exception e)
        {
            throw new WrappedOAuthException(e);
        }
    }

    @Override
    public String getDescription()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info             desc='Adds an inventory adjustment in QuickBooks.'>");
        sb.append(connectionParams);
        sb.append("<input name='outputitem' desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
        sb.append(inputSchema);
        sb.append(outputSchema);
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    protected int getRequestMode()
    {
        return 0;
    }
}
