package SelneNor;

/**
 * A listener on a result: told before the result reads its next page from the source, and of
 * the warnings reading it gives (values that could not be converted). A result passes these on
 * to the listeners set on it (ResultCursor.setConnection).
 */
public interface Connection2 {

  /** Called before the next page of rows is read. */
  public void notifyListeners() throws Exception;

  /** A warning while reading the result. */
  public void warn(String message, int code);

  // ---------------------------------------------------------------- other names

  public default void beforePage() throws Exception {
    notifyListeners();
  }

  public default void addWarning(String message, int code) {
    warn(message, code);
  }
}
