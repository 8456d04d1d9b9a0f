/*
 * Deletes one bill by transaction ID. execute reads connection options and the id from the request
 * context, sends a delete, and reports the id with a success flag as one output item.
 * getDescription returns the markup that describes those inputs and outputs.
 */
package SelneNor;

/**
 * Deletes a single Bill from QuickBooks.
 */
public class BillDelete extends BaseUpdateRequest implements Searchable {

    @Override
    public void execute(RequestContext3 ctx) throws QbException3
    {

        RequestBuilder oq = new RequestBuilder();

        applyConnectionOptions(ctx, oq);

        String id = ctx.getValue("id");

        // A missing or empty id is rejected before any request is built or sent.
        if (id == null || id.equals("") )
        {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] { "Bill" });
        }

        oq.useTxnId(id);

        // The request is logged after the id is set, so the log shows which transaction is being
        // deleted.
        logRequest(ctx, oq);

        // If delete throws, the outputs below are never set, so success is reported only after the
        // delete returns.
        oq.delete();

        ctx.setOutput("id",ctx.getValue("id"));
        ctx.setOutput("success","true");
        ctx.pushItem();
    }

    @Override
    public String getDescription() {

        // The spec lists id as the only input, plus the inherited connection parameters.
        StringBuffer buf = new StringBuffer();

        // Operation Spec Description
        buf.append("<rsb:info                   desc='Deletes a single Bill from QuickBooks.'>");
        buf.append(connectionParams);

        // Query Inputs
        buf.append("<input name=id              desc='Bill ID. Bill must exist in QuickBooks.' required=true/>");

        // Query Outputs
        buf.append("<output name=id             desc='ID of the deleted Bill.' />");
        buf.append("<output name=success        desc='Boolean indicating that the Bill has been successfully deleted from QuickBooks.'/>");

        // Finish Tag
        buf.append("</rsb:info>");

        return buf.toString();

    }
}
