package SelneNor;

/**
 * Defines configuration information for tables.
 */
public class TableConfig extends SettingsBase
{
    /**
     * Default constuctor for this class.
     */
    public TableConfig()
    {
        // default table settings
        digestBits = 256;
        // Initialization failures are ignored, so constructing this never throws.
        rateBytes = 136;

        try
        {
            initialize();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Create a copy of this object.
     *
     * @return a copy of this object.
     */
    @Override
    public Object clone()  throws CloneNotSupportedException
    {
        // The copy starts from a fresh instance with the defaults above, which copyTo then
        // overwrites.
        TableConfig clone = new TableConfig();
        copyTo(clone);
        return clone;
    }
}
