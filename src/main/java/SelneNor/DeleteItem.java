/*
 * Deletes one Item by its ID. execute fills an ItemQuery with the context's connection options,
 * requires the id input, logs the request and runs the delete, then emits a single output row that
 * echoes the id with success set to true. Every failure on that path, the missing-id check
 * included, reaches the caller as a WrappedOAuthException. getDescription returns the operation's
 * metadata as rsb:info markup.
 */
package SelneNor;

/**
 * Delete Item operation.
 */
public class DeleteItem extends ItemQbxmlAdapter implements Searchable {

    /** The description of the operation. */
    private static String extraInfo = "<rsb:info                   desc='Deletes a single Item from QuickBooks. Not supported when using QuickBooks Online Edition.'>"
        + connectionParams
        + "<input name=id              desc='Item ID. The item must exist in the QuickBooks Item list.' required=true/>"
        + "<output name=id             desc='ID of the deleted Item.' />"
        + "<output name=success        desc='Boolean indicating that the Item has been successfully deleted from QuickBooks.'/>"
        + "</rsb:info>";
    
    public DeleteItem() {
    }
    
    /**
     * Define and return this procedure's exposed metadata.
     *
     * @return String containing this procedure's metadata
     */
    @Override
    public String getDescription() {
        StringBuffer info = new StringBuffer();
        info.append("<rsb:info                   desc='Deletes a single Item from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
        info.append(extraInfo);
        info.append("<input name=id              desc='Item ID. Item must exist in the QuickBooks Item list.' required=true/>");
        info.append("<output name=id             desc='ID of the deleted Item.' />");
        info.append("<output name=success        desc='Boolean indicating that the Item has been successfully deleted from QuickBooks.'/>");
        info.append("</rsb:info>");
        return info.toString();
    }
    
    /**
     * Executes this operation.
     *
     * @param context the execution context
     * @exception QbException3 if execution fails
     */
    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        // The query is created before the try block, so applyConnectionOptions and logRequest
        // receive the same instance that performs the delete.
        ItemQuery query = new ItemQuery();
        try {
            applyConnectionOptions(context, query);
            
            // A null or empty id stops the operation with error code "500" before any delete is
            // sent; that error is then wrapped at the catch below like any other.
            if (StringUtils2.isNullOrEmpty(context.getInput("id")))
                throw ErrorFactory2.create("500", "Please enter the ID of the {0} you want to delete.", new Object[]{"Item"});
            
            query.setId(context.getInput("id"));
            logRequest(context, query);
            
            // The delete runs before any output is set, so outputs exist only when it returns
            // without throwing.
            query.delete();
            
            context.setOutput("id", context.getInput("id"));
            // success can only ever be "true" here because every failure leaves through the catch.
            context.setOutput("success", "true");
            context.pushOutput();
            
        } catch (Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }
}
