package SelneNor;

/**
 * The pre-selection a statement's rows are read from: the pre-selection query and the table
 * (catalog, schema, name) it reads, with the mode it runs in.
 */
class PreSelect {
  private final BaseConnection connection;
  private final PreSelectQuery query;
  private final TableReference table;
  private final int mode;

  PreSelect(BaseConnection connection, PreSelectQuery query, String catalog, String schema, String table, int mode) {
    this.connection = connection;
    this.query = query;
    this.table = new TableReference(catalog, schema, table);
    this.mode = mode;
  }

  /** Runs the pre-selection with the statement's parameters; its rows are the table's. */
  public ResultCursor execute(java.util.List<TypedParameter> parameters) throws Exception {
    if (!BehaviorFlags.isSchemaOnly(mode))
      connection.log(Messages.format("Pre-selecting the rows of [{0}].", table.getQualifiedName()), 3);
    return query.execute(parameters);
  }
}
