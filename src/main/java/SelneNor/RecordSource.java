package SelneNor;

/**
 * A source of records that exposes its URI, channel, store and properties.
 */
public interface RecordSource {
    public String getName();

    public SourceUri getUri();

    public ReadWriteChannel getChannel();

    public KeyValueStore getStore();

    public String getKind();

    public boolean isReadOnly();

    /**
     * @return True if this source has a property associated with name.
     */
    public boolean hasProperty(String name);

    /**
     * @return The value of the specified property.
     */
    public String getProperty(String name);
}
