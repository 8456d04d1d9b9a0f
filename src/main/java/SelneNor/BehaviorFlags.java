package SelneNor;

/**
 * The behaviour of a statement's execution, carried in its row-limit value (DataQuery.maxRows,
 * passed to the engine as the last argument of executeQuery). A value of zero or more is a row
 * limit (0: no limit); -1 means none was given; values below -1 are reserved for requests that
 * read no rows (SCHEMA_ONLY) or pass their parameters on unbound (UNBOUND).
 */
public final class BehaviorFlags {
  public static final int NO_LIMIT = 0;
  public static final int NO_VALUE = -1;
  public static final int SCHEMA_ONLY = -2;
  public static final int UNBOUND = -3;

  private BehaviorFlags() {
  }

  /** Whether only the first row is wanted. */
  public static boolean isSingleRow(int behavior) {
    return behavior == 1;
  }

  /** Whether only the columns of the result are wanted, no rows. */
  public static boolean isSchemaOnly(int behavior) {
    return behavior == SCHEMA_ONLY;
  }

  /** Whether the value is one of the reserved (non row-limit) values. */
  public static boolean isReserved(int behavior) {
    return behavior < NO_VALUE;
  }

  /** Whether the parameters are passed on as given, without the date formats applied. */
  public static boolean isRaw(int behavior) {
    return isReserved(behavior);
  }

  /** Whether the binding of the parameters is left to the engine. */
  public static boolean isDeferred(int behavior) {
    return isReserved(behavior);
  }

  /** Whether a result read with this behaviour keeps its pages, so that it can be scrolled. */
  public static boolean getMode(int behavior) {
    return !isReserved(behavior);
  }

  /** The row limit, 0 for none. */
  public static int getRowLimit(int behavior) {
    return behavior > 0 ? behavior : 0;
  }
}
