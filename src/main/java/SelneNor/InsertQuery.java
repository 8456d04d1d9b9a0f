package SelneNor;

public class InsertQuery extends SqlStatement
{
  public InsertQuery(ParsedQuery query)
  {
    super(query);
    statementType = "INSERT";
  }

  public InsertQuery(DataConnection con, ParsedQuery query)
    throws Exception
  {
    super(con, query);
    statementType = "INSERT";
  }
}
