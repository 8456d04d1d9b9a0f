package SelneNor;

public class InsertQuery extends SqlStatement
{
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
}
