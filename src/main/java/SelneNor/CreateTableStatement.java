/*
 * Parses and holds a CREATE TABLE statement. The parsing constructor consumes tokens up to the
 * table name and records an optional IF NOT EXISTS clause. toString, clone and copyFrom carry that
 * flag alongside the table name held by the superclass.
 */
package SelneNor;

public class CreateTableStatement
  extends ResultSink3
{
  private boolean ifNotExists = false;
  
  public CreateTableStatement(SinkOptions context)
  {
    super(context);
  }
  
  public boolean isIfNotExists()
  {
    return this.ifNotExists;
  }
  
  @Override
  public void accept(SqlVisitor visitor)
    throws Exception
  {}
  
  /**
   * Advances one token and then requires TABLE; parseTableName reads everything after it.
   */
  public CreateTableStatement(ForeignKeyString parser, SinkOptions context)
    throws Exception
  {
    super(context);
    
    parser.nextToken();
    parser.expect("TABLE");
    parseTableName(parser);
  }
  
  @Override
  public Object clone()
  {
    // Clones by building with a null context and then copying all state through copyFrom.
    CreateTableStatement statement = new CreateTableStatement(null);
    statement.copyFrom(this);
    return statement;
  }
  
  @Override
  protected void copyFrom(ResultSink3 other)
  {
    super.copyFrom(other);
    // The cast requires other to be a CreateTableStatement.
    this.ifNotExists = ((CreateTableStatement)other).ifNotExists;
  }
  
  private void parseTableName(ForeignKeyString parser)
    throws Exception
  {
    Token token = parser.nextToken();
    // IF must be followed by NOT and EXISTS, and the token after those is the name; for example,
    // "CREATE TABLE IF NOT EXISTS t" sets the flag and names t.
    if (token.equals("IF"))
    {
      parser.require("NOT");
      parser.require("EXISTS");
      
      this.ifNotExists = true;
      
      token = parser.nextToken();
    }
    // An empty token means the statement has ended, so "CREATE TABLE" on its own raises this
    // error.
    if (token.isEmpty()) {
      throw parser.error(Messages.get("Expected table name but statement ended prematurely."));
    }
    this.tableName = token.text;
    this.table = new TableReference(this.tableName);
  }

  /** The statement as SQL. */
  @Override
  public String toString()
  {
    return "CREATE TABLE " + (this.ifNotExists ? "IF NOT EXISTS " : "") + this.table;
  }
}
