package SelneNor;

/**
 * Where a client session of the TDS server stands: waiting for its pre-login, for its login,
 * logged in, or closed.
 */
public class RecordState {
  public static final RecordState PRELOGIN = new RecordState(0, "PreLogin");
  public static final RecordState LOGIN = new RecordState(1, "Login");
  public static final RecordState LOGGED_IN = new RecordState(2, "LoggedIn");
  public static final RecordState CLOSED = new RecordState(3, "Closed");

  public final int code;
  public final String name;

  private RecordState(int code, String name) {
    this.code = code;
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
