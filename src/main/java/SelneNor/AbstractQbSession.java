package SelneNor;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract class used by components to create a connection to QuickBooks.
 */
public abstract class AbstractQbSession
{
    /**
     * Option names are matched case-insensitively in setOption, so "verbosity" and "VERBOSITY"
     * both select this key.
     */
    public static String VERBOSITY_KEY = "Verbosity";
    public static String LOG_FILE_KEY = "LogFile";
    public static String LOG_FORMAT_KEY = "LogFormat";

    /**
     * Positional patterns for buildLogFileName: {0} is the directory plus base name and the last
     * slot is the extension, appended with no separator of its own.
     */
    private static String FILE_PATTERN = "{0}_{1}_{2}_{3}{4}";
    private static String WEEK_PATTERN = "{0}_Week_{1}{2}";
    private static String MONTH_PATTERN = "{0}_{1}{2}";

    // connector properties
    protected String productName = "";
    protected String protocol = "";
    protected boolean initialized = false;

    // connector interface
    private ResponseWriter2 connection = null;

    // local interfaces
    private EventHandler eventHandler = new EventHandler(this);
    /**
     * A value of -1 means no cache expiry until setCacheExpiry is given a positive number of
     * minutes.
     */
    private int expiryMinutes = -1;
    /**
     * Set through the Verbosity option and passed to FileLogger as its second argument when
     * createLogger runs.
     */
    private int logFileCount = 1;
    private String logFilePath = null;
    /**
     * Chooses the pattern in buildLogFileName: 2 is weekly, 3 is monthly, and 1 or any other value
     * is daily.
     */
    private int logFormat = 0;
    private LogWriter logger = null;
    private StoppableTimer timer;

    // cache access
    private Hashtable<String, Date> lastAccessTimes = new Hashtable<String, Date>();

    /**
     * Main constructor for this class.
     */
    protected AbstractQbSession()
    {
    }

    /**
     * Provides a name to associate with this component for debugging purposes.
     *
     * @param name     Name of this component.
     */
    public void setProductName(String name)
    {
        productName = name;
    }

    /**
     * Sets the protocol used to create the connection.
     *
     * @param name     Name of the protocol.
     */
    public void setProtocol(String name) throws QbException3
    {
        protocol = name;
    }

    /**
     * Retrieves the name of this component for debugging purposes.
     *
     * @return Name of this component.
     */
    public abstract String getName();

    /**
     * Prepares the session and passes the logger and context to the connection.
     */
    public void open() throws Exception
    {
        // Subclass preparation runs first, so the logger handed over below is whatever
        // createLogger built before open was called.
        beforeStart();

        // update logger and context
        if (connection != null)
        {
            connection.setStyle(logger);
            connection.resetContext();
        }
    }

    /**
     * Releases the connection and stops the cache timer.
     */
    public void close() throws Exception
    {
        // close connection
        try
        {
            if (connection != null)
                connection.setEnabled(true);
        }
        finally
        {
            // The reference is dropped even if the call above throws, so a failed close never
            // leaves a stale connection.
            connection = null;
        }

        // stop any active timer event
        try
        {
            if (timer != null)
                timer.stop();
        }
        finally
        {
            // Cleared in a finally block so a timer that fails to stop is still not reused.
            timer = null;
        }
    }

    /**
     * Opens a connection configured from the given connection string and closes it again.
     * A "600" error code is ignored.
     */
    public void executeRequest(String input) throws Exception
    {
        ConnectionStringParser parser = new ConnectionStringParser(input);
        BaseConnection connect = new ProviderConnection(getRequestType());

        ConnectionParam param;
        while ((param = parser.next()) != null)
        {
            connect.setProperty(param.key, param.value);
        }

        try
        {
            connect.open();
            connect.beginTransaction();
        }
        catch (QbException3 ex)
        {
            // Only error code "600" is tolerated; any other code propagates after the connection
            // is closed.
            if (!StringUtils2.areEqual("600", ex.getCode()))
                throw ex;
        }
        finally
        {
            try
            {
                // Close failures are swallowed so they never hide the exception raised by open or
                // beginTransaction.
                connect.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Set a string property on the underlying connection.
     *
     * @param key      Property key to set.
     * @param value    Property value to set.
     */
    public void setProperty(String key, String value) throws Exception
    {
        if (connection != null)
            connection.putString(key, value);
    }

    /**
     * Set a string property on the underlying connection for the current product.
     *
     * @param key      Property key to set.
     * @param value    Property value to set.
     */
    public void setPropertyForProduct(String key, String value) throws Exception
    {
        if (connection != null)
            connection.putAttribute(key, value, productName);
    }

    /**
     * Set a global property on the underlying connection.
     *
     * @param key      Property key to set.
     * @param value    Property value to set.
     */
    public void setGlobalProperty(String key, String value) throws Exception
    {
        if (connection != null)
            connection.putIndexed(key, value, -1);
    }

    /**
     * Adds a request entry to connector
     * @param instruction_id The instruction id
     * @param action The action
     * @param request_data The request contents
     * @param owner_id The owner id
     */
    public void addRequestEntry(int instruction_id, String action, String request_data, String owner_id) throws Exception
    {
        if (connection != null)
            connection.write(new RequestEntry(instruction_id, action, request_data, owner_id));
    }

    /**
     * Sets a flag on the underlying connection.
     *
     * @param flag     Flag value to set.
     */
    public void setFlag(boolean flag) throws Exception
    {
        if (connection != null)
            connection.setStrict(flag);
    }

    /**
     * Sets the mode on the underlying connection.
     *
     * @param mode     Mode to set.
     */
    public void setMode(int mode) throws Exception
    {
        if (connection != null)
            connection.setIndent(mode);
    }

    /**
     * Sets the timeouts on the underlying connection.
     *
     * @param value    Number of seconds for the first timeout; the second is one second.
     */
    public void setTimeouts(int value) throws Exception
    {
        // Seconds to milliseconds, for example 30 becomes 30000; values above 2,147,483 exceed the
        // int range.
        int sendTimeout = value * 1000;
        // The second timeout is always one second, whatever value is passed.
        int receiveTimeout = (1) * 1000;

        if (connection != null)
        {
            connection.setWidth(sendTimeout);
            connection.setHeight(receiveTimeout);
            connection.setVisible(true);
        }
    }

    /**
     * Sets the options on the underlying connection.
     *
     * @param options  Options to set.
     */
    public void setOptions(int options) throws Exception
    {
        if (connection != null)
            connection.setDepth(options);
    }

    /**
     * Sets runtime options. Logging options are kept locally, all others are passed
     * to the underlying connection.
     *
     * @param name  Option key to set.
     * @param value Option value to set.
     */
    public void setOption(String name, Object value) throws Exception
    {
        // Logging options are only stored here and take effect at the next createLogger call.
        // Their values must be Integer or String as cast below, or a ClassCastException is thrown.
        if (name.equalsIgnoreCase(VERBOSITY_KEY))
        {
            // get the verbosity for the log file
            logFileCount = (Integer)value;
        }
        else if (name.equalsIgnoreCase(LOG_FILE_KEY))
        {
            // get the file for the log file
            logFilePath = (String)value;
        }
        else if (name.equalsIgnoreCase(LOG_FORMAT_KEY))
        {
            // get the format for the log file
            logFormat = (Integer)value;
        }
        else
        {
            // pass the arguments
            if (connection != null)
                connection.putValue(name, value.toString());
        }
    }

    /**
     * Configure caching by setting and instance expiry time.
     *
     * @param minutes Number of minutes until instances expire.
     */
    public void setCacheExpiry(int minutes)
    {
        expiryMinutes = minutes;

        // Replacing an existing timer also forgets every tracked access time, so expiry starts
        // over for all instances.
        if (timer != null)
        {
            timer.stop();
            timer = null;

            lastAccessTimes.clear();
        }

        // Zero or a negative value only stops expiry and starts no timer.
        if (minutes > 0)
        {
            timer = new StoppableTimer();
            // The first purge runs at once, then every 5000 ms.
            timer.schedule(new PeriodicTask(this), 0, 5000);
        }
    }

    /**
     * Setup logging for this process.
     */
    public void createLogger()
    {
        // With a null or empty path there is no file logging, but the log methods still print to
        // standard output.
        if (!StringUtils2.isNullOrEmpty(logFilePath))
            logger = new FileLogger(logFilePath, logFileCount, logFormat);
        else
            logger = null;
    }

    /**
     * Log an information message.
     */
    public void logInfo(String text)
    {
        if (logger != null)
            logger.log(2, "", text);

        System.out.println(text);
    }

    /**
     * Log an information message.
     */
    public void logInfoFormatted(String format, int quickBooksErrorCode, String quickBooksErrorMessage, String[] parameters)
    {
        // get the message to log
        String message = quickBooksErrorMessage;
        // The message is formatted only when parameters are given, so text containing braces
        // passes through unchanged when there are none.
        if (parameters != null && parameters.length > 0)
            message = StringUtils2.format(quickBooksErrorMessage, parameters);

        if (logger != null)
            logger.log(2, format, message);

        System.out.println(message);
    }

    /**
     * Log an error message.
     */
    public void logError(String text)
    {
        if (logger != null)
            logger.log(0, "", text);

        System.out.println(text);
    }

    /**
     * Log an error message.
     */
    public void logErrorFormatted(String format, int quickBooksErrorCode, String quickBooksErrorMessage, String[] parameters)
    {
        // get the message to log
        String message = quickBooksErrorMessage;
        if (parameters != null && parameters.length > 0)
            message = StringUtils2.format(quickBooksErrorMessage, parameters);

        if (logger != null)
            logger.log(0, format, message);

        System.out.println(message);
    }

    /**
     * Convenience method that returns a formatted byte array.
     *
     * @param data array of data to format.
     *
     * @return String representation of the format data.
     */
    public static String formatBytes(byte[] data)
    {
        // A null array gives " (N/A)" and an empty array gives a single space.
        StringBuilder message = new StringBuilder();

        // format the input
        if (data == null)
        {
            message.append(" (N/A)");
        }
        else
        {
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < data.length; i++)
            {
                byte input = data[i];
                if (i > 0)
                    output.append(", ");

                // Hex without zero padding; a negative byte prints as its unsigned value, so {5,
                // -1} becomes " 0x5, 0xff".
                output.append(String.format("0x%x", input));
            }

            message.append(" ").append(output.toString());
        }

        return message.toString();
    }

    /**
     * Examine the cache, and remove expired instances.
     */
    void purgeExpired()
    {
        // verify that instances need to be purged
        String[] instances;

        // get the current set of instances to examine
        synchronized (lastAccessTimes)
        {
            // Keys are copied under the lock so the slow cache removals below run without holding
            // it for the whole pass.
            instances = new String[lastAccessTimes.size()];
            int i = 0;
            Enumeration<String> keys = lastAccessTimes.keys();
            while (keys.hasMoreElements())
            {
                instances[i++] = keys.nextElement();
            }
        }

        // work with each key
        for (int i = 0; i < instances.length; i++)
        {
            try
            {
                // remove the key if expired
                String id = instances[i];
                boolean expired = false;

                // validate that the time has not expired
                synchronized (lastAccessTimes)
                {
                    // The key may have been removed since the snapshot was taken, so it is looked
                    // up again under the lock.
                    if (lastAccessTimes.containsKey(id))
                    {
                        Date lastAccessTime = lastAccessTimes.get(id);
                        // Elapsed whole minutes are truncated and must exceed the limit: with 10
                        // minutes, 10 min 59 s is kept and 11 min is purged.
                        if ((((new Date()).getTime() - lastAccessTime.getTime()) / 1000 / 60) > expiryMinutes)
                            expired = true;
                    }
                }

                // remove the cache key
                if (expired)
                {
                    try
                    {
                        // The cache entry is removed outside the lock, and the access entry is
                        // dropped in the finally block even if this throws.
                        removeCached(id);
                    }
                    finally
                    {
                        // remove the key from the access table
                        try
                        {
                            synchronized (lastAccessTimes)
                            {
                                if (lastAccessTimes.containsKey(id))
                                    lastAccessTimes.remove(id);
                            }
                        }
                        catch (Exception ex)
                        {
                            // ignore errors
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // ignore errors
            }
        }
    }

    /**
     * Update the last access time for this session.
     */
    public void updateAccessTime(String instance, boolean reset)
    {
        synchronized (lastAccessTimes)
        {
            // validate
            if (reset)
            {
                // A reset always stops tracking the instance, whether or not it is still cached.
                if (lastAccessTimes.containsKey(instance))
                    lastAccessTimes.remove(instance);
            }
            else
            {
                // Only instances the connection reports as cached are tracked; others lose any
                // stale entry. The connection is queried while the lock is held.
                if (!isCached(instance))
                {
                    if (lastAccessTimes.containsKey(instance))
                        lastAccessTimes.remove(instance);
                }
                else
                {
                    lastAccessTimes.put(instance, new Date());
                }
            }
        }
    }

    /**
     * Set a session property on the underlying connection.
     *
     * @param key      Property key to set.
     * @param value    Property value to set.
     */
    protected void setSessionProperty(String key, String value) throws Exception
    {
        if (connection != null)
            connection.setAlias(key, value);
    }

    /**
     * Perform any steps prior to opening the QuickBooks component.
     */
    protected abstract void beforeStart() throws Exception;

    /**
     * Gets the type passed to connections created by executeRequest.
     */
    protected abstract String getRequestType();

    /**
     * Allocate a new instance of an implementation specific connector.
     *
     * @return Connector specific implementation.
     */
    protected abstract ProtocolFactoryBase createConnector();

    /**
     * Initialize the solution to communicate with the QuickBooks Connector.
     */
    public void connect() throws QbException3
    {
        // perform required action
        if (connection != null)
        {
            // The previous connection is released first, ignoring errors, so a failed release
            // never blocks creating the new one.
            try
            {
                connection.setEnabled(true);
            }
            catch (Exception ex)
            {
                // ignore errors
            }
        }

        // create a new connector
        connection = createConnector().createConnection(productName, protocol, eventHandler);

        // if the connection is not properly created
        if (connection == null)
            throw ErrorFactory2.createException("", ErrorFactory2.formatMessage("The {0} protocol is not supported in this version of {1}.", new Object[] { protocol, productName }), new Object[0]);

        // initialize the event handler
        connection.bindContext(eventHandler);
    }

    /**
     * Whether or not the specified key is cached on the provider.
     *
     * @param key Key to test in cache.
     *
     * @return returns true if the key exists.
     */
    private boolean isCached(String key)
    {
        // Without a connection every key reports as not cached.
        boolean cached = false;

        if (connection != null)
            cached = connection.hasKey(key);

        return cached;
    }

    /**
     * Remove a value from the cache.
     *
     * @param key Key used to reference the instance stored in the cache.
     */
    private void removeCached(String key) throws Exception
    {
        if (connection != null)
            connection.removeKey(key);
    }

    /**
     * Builds a dated log file name from the given path.
     *
     * @param path Path for this instance.
     *
     * @return Returns a log file name.
     */
    private String buildLogFileName(String path)
    {
        String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

        // default log file name
        String name = "";

        // validate the path
        if (!StringUtils2.isNullOrEmpty(path))
        {
            // match the current date
            DateFormatter2 format = DateFormatter2.now();
            int year = format.getYear();
            int month = format.getMonth();
            // DateFormatter2 months are used as 1-based here, so month 1 maps to "Jan".
            String monthName = months[month - 1];
            int day = format.getDay();
            // The week number follows the default Calendar locale rules.
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

            // prepend the log file seed to the path
            File file = new File(path);
            // If getBaseName fails, the name falls back to the directory followed by a separator
            // with an empty base.
            String shortName = "";
            try
            {
                shortName = StringUtils2.getBaseName(path);
            }
            catch (Exception ex)
            {
            }
            // The absolute path is used, so a relative path resolves against the working
            // directory.
            String directory = StringUtils2.getDirectory(file.getAbsolutePath());
            String seedName = directory + File.separator + shortName;

            // get the extension
            String extension = StringUtils2.getExtension(path);

            // get the file name
            if (logFormat == 1)
                name = StringUtils2.format(AbstractQbSession.FILE_PATTERN, new String[] { seedName + "", "" + year, "" + month, "" + day, extension });
            else if (logFormat == 2)
                name = StringUtils2.format(AbstractQbSession.WEEK_PATTERN, new String[] { seedName, "" + week, extension });
            else if (logFormat == 3)
                name = StringUtils2.format(AbstractQbSession.MONTH_PATTERN, new String[] { seedName, monthName, extension });
            else // use the default format
                name = StringUtils2.format(AbstractQbSession.FILE_PATTERN, new String[] { seedName + "", "" + year, "" + month, "" + day, extension });
        }

        // An empty string is returned when the path is null or empty.
        return name;
    }
}
