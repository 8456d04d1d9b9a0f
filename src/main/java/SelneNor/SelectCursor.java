package SelneNor;

import java.util.ArrayList;

/**
 * The cursor the SQL engine reads a table of a query through when the table is a nested query
 * (FROM (SELECT ...) AS t): the nested SELECT is run by the SQL engine (the provider) and its rows
 * are handed on as the rows of the table.
 */
class SelectCursor extends GenericCursor {
  private final SelectStatement statement;

  SelectCursor(ConnectionOwner registry, QbSession source, DelegatingConnection provider, boolean sorted, int batchLimit,
      int bufferSize, int pageSize, int start, SelectStatement statement, TableReference table, int sizeHint, JoinKind joinKind) {
    super(registry, source, provider, sorted, batchLimit, bufferSize, pageSize, start, table, sizeHint, joinKind);
    this.statement = statement;
  }

  @Override
  protected ResultCursor openHandle(QbSession source, QueryContext context, TableReference table, boolean needsJoinState) throws Exception {
    return provider.executeQuery(statement, new ArrayList<TypedParameter>(), 0, null);
  }
}
