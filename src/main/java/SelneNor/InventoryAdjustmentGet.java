/*
 * Fetches one inventory adjustment by its required id input and writes its data as outputs;
 * getDescription lists the inputs and the output schema.
 */
package SelneNor;

public class InventoryAdjustmentGet extends InventoryAdjustmentMapper implements Searchable
{
    @Override
    public void execute (RequestContext3 vqc1)
        throws QbException3
    {
        OutputRecord record = new OutputRecord();
        try
        {
            applyConnectionOptions (vqc1, record);

            // Checked after connection options are applied and before logging, so a missing id
            // stops the call before any fetch.
            if (StringUtils2.isNullOrEmpty (vqc1.getInput ("id")))
            {
                throw ErrorFactory2.createException ("500", "Please enter the ID of the {0} you want to retrieve.", new Object[] { "InventoryAdjustment" });
            }

            logRequest (vqc1, record);
            record.get (vqc1.getInput ("id"));
            writeAllOutputs (vqc1, record);
        }
        catch (Exception err)
        {
            // Not-found errors are swallowed, so an unknown id ends with no output instead of an
            // error; other exceptions are rethrown wrapped.
            if (! isNotFoundException (err))
            {
                throw new WrappedOAuthException (err);
            }
        }
    }

    @Override
    public String getDescription ()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info             desc='Gets a single inventory adjustment in QuickBooks by ID.'>");
        sb.append(connectionParams);
        sb.append("<input name=id           desc='The id of the inventory adjustment.' required=true/>");
        sb.append("<input name='outputitem' desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
        sb.append(outputSchema);
        sb.append("</rsb:info>");

        return sb.toString();
    }
}
