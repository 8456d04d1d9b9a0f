package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A parsed statement as handed to the engine: the query and the mode it runs in (1 for a
 * statement on a table, 4 for a call of a procedure or function), and, once it has been
 * prepared by the engine (QbSession.prepare), the prepared result and the parameter values
 * bound to it.
 */
public class PreparedQuery {
  private final Query query;
  private final int mode;
  private ResultCursor result;
  private Hashtable<String, Object> values = new Hashtable<String, Object>();

  public PreparedQuery(Query query, int mode) {
    this.query = query;
    this.mode = mode;
  }

  /** The parsed statement. */
  public Query getQuery() {
    return query;
  }

  /** The mode the statement runs in (1: table statement, 4: call). */
  public int getMode() {
    return mode;
  }

  /** Binds the prepared result of the engine and the values of the statement's parameters. */
  public void bind(ResultCursor result, Hashtable values) {
    this.result = result;
    this.values = new Hashtable<String, Object>();
    if (values != null) {
      Enumeration keys = values.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = values.get(key);
        if (key != null && value != null)
          this.values.put(key.toString(), value);
      }
    }
  }

  /** The prepared result bound to this query, null when it was not prepared. */
  public ResultCursor getResult() {
    return result;
  }

  /** The parameter value bound under a name, null when none. */
  public Object getBoundValue(String name) {
    return name == null ? null : values.get(name);
  }

  /** Whether the engine prepared this query. */
  public boolean isPrepared() {
    return result != null;
  }

  // ---------------------------------------------------------------- other names

  public Query getStatement() {
    return getQuery();
  }

  public Query getSource() {
    return getQuery();
  }

  public Query getRequest() {
    return getQuery();
  }

  public int getType() {
    return getMode();
  }

  public int getOptions() {
    return getMode();
  }

  @Override
  public String toString() {
    return query == null ? "" : String.valueOf(query);
  }

  public Query getDataRequest() {
    return getQuery();
  }

  public int getStatementType() {
    return getMode();
  }
}
