/*
 * Deletes one TimeTracking record by id. It applies the connection options, checks that an id was
 * given, loads the record, logs the request and deletes it, then pushes the id and a success flag.
 * The missing-id error and any other failure are wrapped in a WrappedOAuthException.
 */
package SelneNor;

public class TimeTrackingDelete extends QuickBooksTimeTrackingSpec implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {

        QbRecordWrapper wrapper = new QbRecordWrapper();

        try {
            applyConnectionOptions(context, wrapper);

            // This check sits inside the try block, so a missing id is also wrapped by the catch
            // below.
            if (StringUtils2.isNullOrEmpty(context.getInput("id")))
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.", new Object[]{"TimeTracking"});

            // The record is loaded first so that delete acts on that record.
            wrapper.get(context.getInput("id"));
            logRequest(context, wrapper);
            wrapper.delete();

            // The outputs are pushed only after delete returns, so a failed delete produces no
            // output row.
            context.setOutput("id", context.getInput("id"));
            context.setOutput("success", "true");
            context.pushOutput();

        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    @Override
    public String getDescription() {

        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info"
                + "                   desc='Deletes a single TimeTracking record from QuickBooks. Not supported when using QuickBooks Online Edition.'>");

        sb.append(connectionParams);

        sb.append("<input name=id              desc='TimeTracking ID. The TimeTracking record must exist in the QuickBooks TimeTracking list.' required=true/>");

        sb.append("<output name=id             desc='ID of the deleted TimeTracking record.' />");
        sb.append("<output name=success        desc='Boolean indicating that the TimeTracking record has been successfully deleted from QuickBooks.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }
}
