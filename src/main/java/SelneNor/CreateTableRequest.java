package SelneNor;

/**
 * A parsed <code>CREATE TABLE [IF NOT EXISTS] name (column definition, ...
 * [, PRIMARY KEY (column, ...)])</code> statement.
 */
public class CreateTableRequest implements SqlNode {
  private TableReference table;
  private boolean ifNotExists;
  private CloneableList<ColumnSpec> columns = new CloneableList<ColumnSpec>();

  /** Parses the statement; the parser stands before its CREATE keyword. */
  public CreateTableRequest(ForeignKeyString parser) throws QbException3 {
    parser.expect("CREATE");
    parser.expect("TABLE");
    if (parser.peekToken().isKeyword("IF")) {
      parser.nextToken();
      parser.expect("NOT");
      parser.expect("EXISTS");
      ifNotExists = true;
    }
    table = readTableName(parser);
    Token t = parser.nextToken();
    if (t.type != TokenType.Open)
      throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", "(", t.isEmpty() ? "end of statement" : t.text));
    do {
      if (parser.peekToken().isKeyword("PRIMARY")) {
        parser.nextToken();
        parser.expect("KEY");
        readKeyList(parser);
      } else {
        columns.add(ColumnSpec.parse(parser));
      }
      t = parser.nextToken();
    } while (t.type == TokenType.Comma);
    if (t.type != TokenType.Close)
      throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", ")", t.isEmpty() ? "end of statement" : t.text));
    if (columns.isEmpty())
      throw parser.error(ErrorFactory2.translate("A table needs at least one column."));
  }

  private CreateTableRequest() {
  }

  private void readKeyList(ForeignKeyString parser) throws QbException3 {
    parser.expect("(");
    Token t;
    do {
      String name = parser.nextToken().text;
      boolean found = false;
      for (ColumnSpec c : columns)
        if (c.name.equalsIgnoreCase(name)) {
          c.isKey = true;
          c.nullable = false;
          found = true;
        }
      if (!found)
        throw parser.error(ErrorFactory2.format("The key column [{0}] is not a column of the table.", name));
      t = parser.nextToken();
    } while (t.type == TokenType.Comma);
    if (t.type != TokenType.Close)
      throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", ")", t.text));
  }

  /** Reads a table name, qualified or not ("catalog.schema.table"). */
  static TableReference readTableName(ForeignKeyString parser) throws QbException3 {
    Token t = parser.nextToken();
    if (t.isEmpty())
      throw parser.error(ErrorFactory2.translate("Expected table name but statement ended prematurely."));
    java.util.List<String> parts = new java.util.ArrayList<String>();
    parts.add(t.text);
    while (parser.peekToken().type == TokenType.Dot) {
      parser.nextToken();
      parts.add(parser.nextToken().text);
    }
    int n = parts.size();
    return new TableReference(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
  }

  public String getTableName() {
    return table.getTableName();
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public CloneableList<ColumnSpec> getColumns() {
    return columns;
  }

  @SuppressWarnings("unchecked")
  public Object clone() {
    CreateTableRequest c = new CreateTableRequest();
    c.table = (TableReference) table.clone();
    c.ifNotExists = ifNotExists;
    c.columns = (CloneableList<ColumnSpec>) columns.clone();
    return c;
  }
}
