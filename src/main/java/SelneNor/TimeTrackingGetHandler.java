/*
 * Fetches one TimeTracking record by the id input and maps it to the output. getDescription
 * returns the input and output spec that advertises that required id.
 */
package SelneNor;

public class TimeTrackingGetHandler extends QuickBooksTimeTrackingSpec implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        QbRecordWrapper rec = new QbRecordWrapper();
        try {
            // Connection options are applied before the id is checked.
            applyConnectionOptions(context, rec);

            String id = context.getParam("id");
            // A blank id raises error "500" inside the try, so it goes through the catch below
            // like any other failure.
            if(StringUtils2.isBlank(id)){
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.", new Object[]{
                    "TimeTracking"
                });
            }
            logRequest(context, rec);
            rec.get(context.getParam("id"));
            mapResponseToOutput(context, rec);

        } catch (Exception e) {
            // Failures judged to be not-found are swallowed, so execute returns with no output and
            // no error; every other failure is rethrown wrapped.
            if(!isNotFoundException(e))
            {
                throw new WrappedOAuthException(e);
            }
        }
    }

    @Override
    public String getDescription() {
        StringBuffer xmlDesc = new StringBuffer();
        xmlDesc.append("<rsb:info              desc='Gets a single TimeTracking record in QuickBooks.'>");
        xmlDesc.append(this.inputSpec);
        xmlDesc.append("<input name=id      \t\tdesc='The TimeTracking ID.' required='true' />");
        xmlDesc.append(this.outputSpec);
        xmlDesc.append("</rsb:info>");
        return xmlDesc.toString();
    }
}
