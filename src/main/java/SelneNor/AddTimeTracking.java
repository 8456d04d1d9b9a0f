package SelneNor;

/** Adds a TimeTracking record to QuickBooks (the add mode of QuickBooksTimeTrackingSpec). */
public class AddTimeTracking extends QuickBooksTimeTrackingSpec implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        QbRecordWrapper wrapper = new QbRecordWrapper();
        try {
            applyConnectionOptions(context, wrapper);
            applyInputs(context, wrapper);
            logRequest(context, wrapper);
            // no TxnID is set, so the entry goes out as a TimeTrackingAdd
            wrapper.add();
            addCustomFields(context, wrapper);
            mapResponseToOutput(context, wrapper);
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info              desc='Adds a TimeTracking record in QuickBooks.'>");
        sb.append(connectionParams);
        sb.append(inputSpec);
        sb.append(timeInputs);
        sb.append(customFieldInputParams);
        sb.append(outputSpec);
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /** The date and duration, which applyInputs reads besides the inputs of inputSpec. */
    static String timeInputs =
        "<input name='date'                     desc='The date of the transaction.' />" +
        "<input name='duration'                 desc='The duration of time being tracked, in hours and minutes separated by a colon (2:30) or as PTnHnMnS.' />";

    @Override
    protected int getRequestMode() {
        return 0;
    }
}
