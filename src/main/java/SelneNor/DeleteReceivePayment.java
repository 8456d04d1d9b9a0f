/*
 * Describes and runs a delete of one ReceivePayment record through a qbXML request writer. execute
 * first applies the connection options, rejects an empty id, then calls get on the writer with
 * that id, logs the request, calls delete, and only then writes the id and a success flag to the
 * request context and pushes one result. Every exception raised inside that sequence, including
 * the missing-id error, is rethrown as WrappedOAuthException.
 */
package SelneNor;

public class DeleteReceivePayment extends ReceivePaymentAdapter implements Searchable {

    public DeleteReceivePayment() {
        super();
    }
 

    @Override
    public String getDescription() {
        // Builds an rsb:info block with connectionParams placed just after the opening tag. The
        // runs of spaces only pad the text and carry no meaning.
        StringBuffer result = new StringBuffer();
        result.append("<rsb:info ");

        result.append("                  "); 
        result.append("desc='Deletes a single ReceivePayment from QuickBooks. Not supported when using QuickBooks Online Edition.'");
        result.append(">");
        result.append(connectionParams);
        result.append("<input name=id ");
        result.append("             "); 
        result.append("desc='ReceivePayment ID. ReceivePayment must exist in QuickBooks.' ");
        result.append("required=true");
        result.append("/>");
        result.append("<output name=id ");
        result.append("            "); 
        result.append("desc='ID of the deleted ReceivePayment.' ");
        result.append("/>");
        result.append("<output name=success ");
        result.append("       ");    
        result.append("desc='Boolean indicating that the ReceivePayment has been successfully deleted from QuickBooks.'");
        result.append("/>");
        result.append("</rsb:info>");
        return result.toString();
    }

    @Override
    public void execute(RequestContext3 requestContext) throws QbException3 {
        QbxmlMessageWriterK qbRequestWriter = new QbxmlMessageWriterK();

        try {
            applyConnectionOptions(requestContext, qbRequestWriter);

            // The id check runs after the connection options are applied but before the writer is
            // asked for anything. The error thrown here is caught by the catch below and wrapped
            // like any other failure.
            if (StringUtils2.isEmpty(requestContext.getInput("id"))) {
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[] { "ReceivePayment" });
            }

            qbRequestWriter.get(requestContext.getInput("id"));

            logRequest(requestContext, qbRequestWriter);

            qbRequestWriter.delete();

            // These outputs are set only after delete returns, so a failed delete never produces a
            // success row.
            requestContext.setOutput("id", requestContext.getInput("id"));
            requestContext.setOutput("success", "true");

            requestContext.pushResult();
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }
}
