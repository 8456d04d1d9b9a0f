package SelneNor;

/**
 * An error of the wire-protocol server, with the number it is reported to the client under
 * (e.g. 14 for a failed login, 20 for a failed request).
 */
public class DatabaseException extends Exception {
  private int code;

  public DatabaseException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
