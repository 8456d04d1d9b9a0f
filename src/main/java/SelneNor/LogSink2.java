package SelneNor;

/**
 * The interface used to log messages into an end-point channel.
 */
public interface LogSink2 {

    /**
     * Logs the given message to a specified category and level.
     */
    public void log(String category, int sevLevel, String message);

    /**
     * Sets the level of the logging that will be done.
     * @param sevLevel The level.
     */
    public void setLevel(int sevLevel);

    /**
     * Logs the given message at the given level.
     * @param sevLevel The level.
     * @param message The message.
     */
    public void log(int sevLevel, String message);

    /**
     * Sets the path that is to be logged into.
     * @param file The path.
     */
    public void setPath(String file);

    /**
     * Takes an int flag where log takes a String category or a level.
     */
    public void logAt(int flag, String message);

    public void writeRecord(byte[] dataWritten, String props, String userName,
                            String streamName, boolean[] recordTypes);

    /**
     * Writes the given string.
     * @param message The message to write.
     */
    public void write(String message);

    /**
     * Takes an int level, whereas log's category is a String.
     */
    public void setCategory(int messageLevel);

    public void logValue(int sevLevel, long value, int flags);
}
