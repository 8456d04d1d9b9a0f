package SelneNor;

/**
 * The messages of the wire-protocol server (data types, conversions, logins, data sources).
 */
public class MessageFormatter {
  public static final String EMPTY_DATA_SOURCE_NAME = "The data source name cannot be empty.";
  public static final String EMPTY_USER = "The user name cannot be empty.";
  public static final String EMPTY_PASSWORD = "The password cannot be empty.";
  public static final String UNEXPECTED_END = "Unexpected end of the stream.";

  /** The message for a data type the server cannot read or write. */
  public static String get(String typeName) {
    return Messages.format("The data type {0} is not supported.", typeName);
  }

  /** The message for a data type given with a length it cannot have. */
  public static String format(int length, String typeName) {
    return Messages.format("Invalid length {0} for the data type {1}.", length, typeName);
  }

  public static String format(String pattern, Object[] arguments) {
    return Messages.format(pattern, arguments);
  }

  public static String conversionError(Object value, String typeName) {
    return Messages.format("Conversion failed when converting the value '{0}' of type {1} to data type {2}.",
        value, value == null ? "null" : value.getClass().getSimpleName(), typeName);
  }

  public static String missingParameter(String procedure, String parameter) {
    return Messages.format("Procedure or function '{0}' expects parameter '{1}', which was not supplied.", procedure, parameter);
  }

  public static String duplicateDataSource(String name) {
    return Messages.format("The data source '{0}' is already defined.", name);
  }

  public static String loginFailed(String user) {
    return Messages.format("Login failed for user '{0}'.", user);
  }
}
