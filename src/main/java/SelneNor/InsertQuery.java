package SelneNor;

public class InsertQuery extends SqlStatement
{
  /**
   * Both constructors set statementType to INSERT after the base constructor has run.
   */
  public InsertQuery(SinkOptions query)
  {
    super(query);
    statementType = "INSERT";
  }

  public InsertQuery(ForeignKeyString con, SinkOptions query)
    throws Exception
  {
    super(con, query);
    statementType = "INSERT";
  }

  /** The SELECT the inserted rows come from (INSERT INTO t SELECT ... FROM t#TEMP), or null. */
  public PagedRequestBase getRows()
  {
    return getSelect();
  }
}
