package SelneNor;

/**
 * Reads a connection's properties as typed values, with defaults for properties that are not
 * set or not valid.
 */
public class ConnectionHelper {
  private final BaseConnection connection;

  public ConnectionHelper(BaseConnection connection) {
    this.connection = connection;
  }

  public BaseConnection getConnection() {
    return connection;
  }

  /** The property, or the default when it is not set or empty. */
  public String getString(String name, String defaultValue) {
    String value = connection.getProperty(name);
    return StringUtils2.isNullOrEmpty(value) ? defaultValue : value;
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return connection.getBooleanProperty(name, defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    return connection.getIntProperty(name, defaultValue);
  }

  /** Whether the property is set to a non-empty value. */
  public boolean isSet(String name) {
    return !StringUtils2.isNullOrEmpty(connection.getProperty(name));
  }
}
