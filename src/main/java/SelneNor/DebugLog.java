package SelneNor;

/**
 * Entries are written only when the configured level is at least the entry's level and a path is
 * set.
 */
public class DebugLog
{
    private int level = 0;
    private String category;
    private String path = null;
    private EventLogSink writer = null;

    public int getLevel()
    {
        return this.level;
    }
    public String getPath()
    {
        return this.path;
    }
    public String getCategory()
    {
        return this.category;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public void setPath(String path)
    {
        this.path = path;
    }
    public void setCategory(String category)
    {
        this.category = category;
    }
    
    /**
     * Logs binary data as hex, sixteen bytes to a line.
     *
     * @param level The log level
     * @param name The data name.
     * @param value The data value.
     */
    public void logHex(int level, String name, byte[] value, int dataSize)
    {
        if ((this.level >= level) && !StringUtils2.isEmpty(path))
        {
            StringBuilder stringBuilder = new StringBuilder();
            char[] hexValues = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                  'A', 'B', 'C', 'D', 'E', 'F' };

            // Hex output starts on a new line and breaks after every sixteenth byte, so 20 bytes
            // give one line of 16 and one of 4.
            stringBuilder.append("\r\n");

            int linePos = 1;
            int i = 0;

            while (i < value.length)
            {
                // The mask is needed because bytes are signed: 0xF0 shifts to -1, and & 0x0F turns
                // that into 15, shown as 'F'.
                stringBuilder.append(hexValues[(value[i] >> 4) & 0x0F]);
                stringBuilder.append(hexValues[value[i] & 0x0F]);
                stringBuilder.append(" ");


                if ((linePos % 16) == 0)
                {
                    stringBuilder.append("\r\n");
                }
                
                ++i;
                ++linePos;
            }

            log(level, name, stringBuilder.toString());
        }
    }

    /**
     * Logs a value.
     *
     * @param level The log level
     * @param name The data name.
     * @param value The data value.
     */
    public void log(int level, String name, String value)
    {
        if ((this.level >= level) && !StringUtils2.isEmpty(path))
        {
            logEntry(level, name, value, "");
        }
    }

    /**
     * Logs a value.
     *
     * @param level The log level
     * @param name The data name.
     * @param value The data value.
     */
    public void logEntry(int level, String name, String value, String extra)
    {
        if ((this.level >= level) && !StringUtils2.isEmpty(path))
        {
            StringBuilder stringBuilder = new StringBuilder();
            // Entries have the form "[name],value" followed by extra.
            stringBuilder.append("[").append(name).append("]");
            stringBuilder.append(",");
            stringBuilder.append(value);
            stringBuilder.append(extra);

            write(level, stringBuilder.toString());
        }
    }

    /**
     * Static, so writes from every DebugLog instance are serialized.
     */
    private static Object lock = new Object();

    private void write(int level, String value)
    {
        synchronized (lock)
        {
            // Make sure the log writer is open
            if (writer == null)
            {
                // The writer is opened on the first write with the level and category set at that
                // time. Later calls to setPath or setLevel do not reopen it.
                writer = EventLogSink.open(path, this.level, category);
            }

            // If no writer could be opened, the entry is dropped.
            if (writer != null)
            {
                writer.write(level, value);
            }
        }
    }
}
