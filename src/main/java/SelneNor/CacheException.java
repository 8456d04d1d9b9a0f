package SelneNor;

import java.sql.SQLException;

/**
 * The SQLException the JDBC layer and the cache throw, from a message or from the error
 * that caused it.
 */
public class CacheException extends SQLException {
  public CacheException(String message) {
    super(message);
  }

  public CacheException(Throwable cause) {
    super(cause == null ? null : (cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
  }
}
