package SelneNor;

import java.util.ArrayList;

/**
 * The pre-selection of a query: the query run against the provider for the rows of the table it
 * reads, before its select list is computed from them. With the exec mode "Disable" it reads no
 * table and gives the one row a query without a table is computed from.
 */
class PreSelectQuery extends DataQuery {
  private boolean disabled;

  PreSelectQuery(BaseConnection connection) {
    this.connection = connection;
  }

  /** The exec mode: "Disable" makes the pre-selection read nothing; null runs it. */
  public void setExecMode(String mode) {
    this.disabled = "Disable".equalsIgnoreCase(mode);
  }

  /** Makes the pre-selection of a query, run in a mode (BehaviorFlags). */
  public void prepare(Query query, int mode) {
    init(this.connection, query, mode);
  }

  @Override
  protected ResultCursor doExecute() throws Exception {
    if (this.disabled) {
      ArrayList<ParamMap> rows = new ArrayList<ParamMap>();
      ParamMap row = PropertyBagFactory.create();
      row.set("X", "X");
      rows.add(row);
      return new QueryResultSet(rows, query.getStatement(), connection, this);
    }
    return connection.getExecutor().executeQuery(new PreparedQuery(query, options), params, maxRows);
  }
}
