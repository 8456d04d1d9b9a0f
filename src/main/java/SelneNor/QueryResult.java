package SelneNor;

/**
 * A link in the chain of objects that take part in running a statement: a session of the
 * engine, the sessions it wraps, the statement itself. Each knows the object it works for (its
 * context), so that a session can find the statement it runs (see
 * AbstractQueryExecutor.findRootStatement).
 */
public interface QueryResult {

  /** Sets the object this one works for. */
  public void setContext(QueryResult context);

  /** The object this one works for, null when none. */
  public QueryResult getContext();

  // ---------------------------------------------------------------- other names

  public default void setOwner(QueryResult owner) {
    setContext(owner);
  }

  public default QueryResult getOwner() {
    return getContext();
  }

  /** Registers the statement about to run with this object. */
  public default void register(QueryResult statement) {
    setContext(statement);
  }
}
