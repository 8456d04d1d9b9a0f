package SelneNor;

/**
 * Updates a TimeTracking record in QuickBooks (the update mode of QuickBooksTimeTrackingSpec): the
 * entry of the id given is read, the inputs given change it, and it is sent as a TimeTrackingMod.
 */
public class UpdateTimeTracking extends QuickBooksTimeTrackingSpec implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        QbRecordWrapper wrapper = new QbRecordWrapper();
        try {
            applyConnectionOptions(context, wrapper);

            if (StringUtils2.isNullOrEmpty(context.getInput("id")))
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"TimeTracking"});

            // the entry is read whole (with its EditSequence)
            wrapper.get(context.getInput("id"));
            applyInputs(context, wrapper);
            logRequest(context, wrapper);
            wrapper.update();
            addCustomFields(context, wrapper);
            mapResponseToOutput(context, wrapper);
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info              desc='Updates a TimeTracking record in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
        sb.append(connectionParams);
        sb.append("<input name=id              desc='TimeTracking ID. The TimeTracking record must exist in QuickBooks.' required=true/>");
        sb.append(inputSpec);
        sb.append(AddTimeTracking.timeInputs);
        sb.append(customFieldInputParams);
        sb.append(outputSpec);
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    protected int getRequestMode() {
        return 1;
    }
}
