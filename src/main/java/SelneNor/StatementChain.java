/*
 * Runs a fixed array of statements one at a time. execute runs the current statement and wraps its
 * cursor in a MultipleResultSet that refers back to this chain. advance moves to the next
 * statement and copies its query, start index and max rows into the inherited fields; position -2
 * marks the end. close tries every statement, keeps the first failure and rethrows it after all
 * have been tried.
 */
package SelneNor;

import java.util.List;

public class StatementChain extends DataQuery
{
  private DataQuery[] statements;
  private MultipleResultSet currentResult;
  private int position = -1;

  public StatementChain(BaseConnection connection, DataQuery[] statements)
    throws Exception
  {
    this.connection = connection;

    this.statements = statements;

    currentResult = null;
    // The chain starts on the first statement, so execute works without a prior advance. With an
    // empty array, currentStatement returns null and execute throws.
    position = 0;
  }

  public ResultCursor execute(List<TypedParameter> localParams) throws Exception
  {
    params = localParams;

    DataQuery current = currentStatement();
    if (current == null) {
      throw new QbException3("CDataStatement", ErrorFactory2.format("No statement to execute."));
    }

    ResultCursor r = current.execute(params);

    currentResult = new MultipleResultSet(this, r);
    return currentResult;
  }

  protected ResultCursor doExecute() throws Exception
  {
    return null;
  }

  public void close() throws Exception
  {
    Exception firstEx = null;

    if (statements != null)
    {
      for (DataQuery statement : statements) {
        try {
          statement.close();
        } catch (Exception ex) {
          if (firstEx == null) {
            firstEx = ex;
          }
        }

      }

      position = -1;
      statements = null;
      query = null;
    }

    if (firstEx != null)
      throw firstEx;
  }

  protected boolean advance()
  {
    position += 1;

    // Past the last statement, position becomes -2 so later calls stay at the end: -2 + 1 = -1
    // still fails this test.
    if ((position <= -1) || (position >= statements.length))
    {
      query = null;
      position = -2;
      return false;
    }

    DataQuery current = currentStatement();

    query = current.getQuery();
    options = current.getStartIndex();
    maxRows = current.getMaxRecords();
    return true;
  }

  public DataQuery currentStatement() {
    if (statements == null) {
      return null;
    }
    if ((position >= statements.length) || (position < 0)) {
      return null;
    }
    return statements[position];
  }

  // ---------------------------------------------------------------- other names

  /** Moves to the next statement of the chain; false past the last. */
  public boolean moveNext() {
    return advance();
  }

  public DataQuery getCurrentQuery() {
    return currentStatement();
  }

  public List<TypedParameter> getParameters() {
    return getParams();
  }
}
