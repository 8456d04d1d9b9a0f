package SelneNor;

import java.io.IOException;

public class LanguageServiceAdapter implements LanguageService {

    //////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Creates a LanguageServiceAdapter.
     * @param newSession The session through which to communicate with this provider.
     */
    public LanguageServiceAdapter(RequestContext newSession) {
        session = newSession;
    }

    //////////////////////////////////////////////////////////////////////////
    // LanguageService
    //////////////////////////////////////////////////////////////////////////

    /**
     * Communicates a string representation of a value to the client.
     * @param value The value to communicate.
     */
    @Override
    public void writeText(String value) throws IOException {
        // Nothing is written when there is no response stream. Each write is flushed, so text
        // reaches the client at once.
        if (session.getResponseStream() != null) {
            session.getResponseStream().write(StringUtils2.toBytes(value));
            session.getResponseStream().flush();
        }
    }

    /**
     * Returns the results from executing the selection statement.
     * @param selection The SQL statement to be evaluated.
     */
    @Override
    public ParamMap openReader(String selection) {
        // Returns null when the query gives no result.
        DataItem result = session.executeQuery(selection);
        ContextResult rowProvider = null;
        if (result != null) {
            rowProvider = new ContextResult(result);
            // The reader closes itself, so callers need not close it.
            rowProvider.setAutoClose(true);
        }
        return rowProvider;
    }

    /**
     * Calls a function on the server.
     * @param functionName The function to call.
     * @param parameterNames The parameter names for each parameter that will be passed.
     * @param parameterValues The values of each parameter that will be passed.
     */
    @Override
    public String callFunction(String functionName, String[] parameterNames, String[] parameterValues) throws QbException3 {
        // An unknown function yields an empty string rather than an error.
        String result = "";
        XmlRequestResolver formatter = session.getFunction(functionName);
        if (formatter != null) {
            result = formatter.resolve(parameterNames, parameterValues);
        }
        return result;
    }

    /**
     * Formats a result set using the given formatter.
     * @param formatName The name of the formatter.
     * @param rows The rows of the result to format.
     * @param args The arguments to the format.
     */
    @Override
    public String formatResult(String formatName, ParamMap rows, String[] args) throws QbException3 {
        // An unknown formatter yields an empty string rather than an error.
        String result = "";
        ItemFormatter formatter = session.getResultFormatter(formatName);
        if (formatter != null) {
            result = formatter.format(rows, args);
        }
        return result;
    }

    /**
     * Formats a feed using the given formatter; not supported.
     * @param formatName The name of the formatter.
     * @param feed The feed to format.
     * @param args The arguments to the format.
     */
    @Override
    public String formatFeed(String formatName, String feed, String[] args) throws QbException3 {
        session.getFeedFormatter(formatName);
        throw new QbException3("Not_Implemented", "The formatting for a feed has not yet been implemented in the language service.");
    }

    /**
     * Saves the row data into the named target.
     * @param targetName The name of the target.
     * @param rows The rows of data to be saved.
     */
    @Override
    public void saveResult(String targetName, ParamMap rows) throws QbException3 {
        // rows must be a ContextResult, as openReader returns; any other ParamMap fails the cast.
        DataItem context = ((ContextResult)rows).getContext();
        session.getTarget(targetName).save(context);
    }

    /**
     * Logs a message.
     * @param component The component on which to preface the message.
     * @param level The level of description in the logged message.
     * @param message The message to be logged.
     */
    @Override
    public void logMessage(String component, String level, String message) throws QbException3 {
        session.getLogger().log(component, level, message);
    }

    private RequestContext session = null;
}
