package SelneNor;

/**
 * Interface that provides string resources by message id.
 */
public interface StringResolver {
    /**
     * Gets the string for a message id.
     * @param messageId The ID of the corresponding message.
     * @return The message string.
     */
    public String getString(String messageId) throws QbException3;

    /**
     * Gets the string for a message id, with a default value.
     * @param messageId The ID of the corresponding resource.
     * @param defaultValue The default value.
     * @return The message string.
     */
    public String getString(String messageId, String defaultValue) throws
        QbException3;

    /**
     * Returns an array of the names available in this resolver.
     */
    public String[] getNames();

    /**
     * Returns the base name of the resolver.
     */
    public String getBaseName();
}
