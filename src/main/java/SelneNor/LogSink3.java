/*
 * Accepts log output in four forms, each with an integer code: message, source-tagged entry,
 * warning and error.
 */
package SelneNor;

public abstract interface LogSink3 {
    public abstract void logMessage(int code, String message);

    public abstract void logEntry(String source, int code, String message);

    public abstract void logWarning(int code, String message);

    public abstract void logError(int code, String message);
}
