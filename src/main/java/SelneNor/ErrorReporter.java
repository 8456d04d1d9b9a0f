/*
 * Forwards script error reports to the request context's log sink as message details, with the
 * connection name, or an empty string when null, first.
 */
package SelneNor;

public class ErrorReporter implements ScriptErrorListener
{
    //~ Instance fields
    private RequestContext context;

    //~ Constructors
    public ErrorReporter(RequestContext context) 
    {
        this.context = context;
    }

    @Override
    public void report(Exception ex)
    {
        // Exception reports use type "error" and pass on only the exception's message text.
        this.report("error", ex.getMessage());
    }

    @Override
    public void report(String message)
    {
        this.report("error", message);
    }

    @Override
    public void report(String type, String desc)
    {
        context.logSink.reportMessageDetail(
            (context.connectionInfo.name == null ? "" : context.connectionInfo.name),
            type,
            desc);
    }
}
