package SelneNor;

/**
 * The cursor the SQL engine reads one table of a query through when the part of the query on
 * that table is a SELECT of its own (the columns and conditions the source evaluates): the
 * SELECT is run on the source session.
 */
class SelectCursor extends GenericCursor {
  private final SelectStatement statement;

  SelectCursor(ConnectionOwner registry, QbSession source, DelegatingConnection provider, boolean sorted, int batchLimit,
      int bufferSize, int pageSize, int start, SelectStatement statement, int sizeHint, JoinKind joinKind) {
    super(registry, source, provider, sorted, batchLimit, bufferSize, pageSize, start, statement.getTable(), sizeHint, joinKind);
    this.statement = statement;
  }

  @Override
  protected Query buildQuery() {
    return Query.fromStatement(statement);
  }
}
