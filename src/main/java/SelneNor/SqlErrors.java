package SelneNor;

import java.sql.SQLException;

/**
 * Makes the SQLExceptions of the query and cache layers from a status code (the HTTP-like
 * codes the layers use: 400 a bad request, 404 an operation not supported, 201 and 240 a
 * connection that is not open or not set), optionally with a message of their own.
 */
public class SqlErrors {
  private static String messageOf(int code) {
    switch (code) {
      case 201:
        return "The connection is not open.";
      case 240:
        return "No connection has been set.";
      case 400:
        return "The request is not valid.";
      case 404:
        return "The operation is not supported.";
      default:
        return "Error " + code + ".";
    }
  }

  public static SQLException create(int code) {
    return create(code, messageOf(code));
  }

  public static SQLException create(int code, String message) {
    return new SQLException(message, null, code);
  }

  public static SQLException forCode(int code) {
    return create(code);
  }

  public static SQLException withStatus(int code, String message) {
    return create(code, message);
  }

  public static SQLException wrap(Exception e) {
    if (e instanceof SQLException)
      return (SQLException) e;
    return new SQLException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
  }

  /** Throws the error of the given category with the formatted message. */
  public static void raise(String category, String pattern, Object[] arguments) throws SQLException {
    throw new SQLException(Messages.format(pattern, arguments), category);
  }
}
