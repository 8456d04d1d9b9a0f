/*
 * Runs a named operation given in the request inputs. execute stores the context and its
 * parameters, applies options and builds the connection string and qbXML version into those
 * parameters, then calls executeOperation. That method clears the inherited rows and passes the
 * operation's MessageType and the parameters to the context. This only works when the context is a
 * ReportExecutor. getDescription returns the rsb:info markup that lists the inputs and outputs.
 */
package SelneNor;

public class StoredProcedureRequest extends BaseOperation implements Searchable
{
    @Override
    public void execute(RequestContext3 context) throws QbException3
    {
        // request and requestParams must be set before executeOperation, which reads
        // requestParams.
        request = context;
        requestParams = context.getParams();
        PathJoiner.applyOptions(context.getOptions(), requestParams, false);
        ConnectionConfig2.buildConnectionString(context, requestParams);
        ConnectionConfig2.setQbxmlVersion(context, requestParams);
        executeOperation(context);
    }

    public void executeOperation(RequestContext3 context) throws QbException3
    {
        String operation = context.getInput("operationname");
        // Clearing rows first keeps results from an earlier run separate; the cast that follows
        // fails unless the context is a ReportExecutor.
        rows.clear();
        ((ReportExecutor)context).execute(MessageType.fromString(operation), 
            requestParams);
    }

    /**
     * Describes operationname as the only required input; any other input is passed through as
     * '*'.
     */
    @Override
    public String getDescription()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<rsb:info                     desc='Executes a stored procedure.'>");
        buf.append("<input name='operationname'   desc='The name of the operation being executed.' required='true' />");
        buf.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        buf.append("<output name='id'             desc='Id of the returned entity.' />");
        buf.append("<output name='*'              desc='Entities may be returned with many values.' />");
        buf.append("</rsb:info>");
        return buf.toString();
    }
}
