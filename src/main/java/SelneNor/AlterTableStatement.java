package SelneNor;

/**
 * A parsed <code>ALTER TABLE [IF EXISTS] name</code> statement with one action:
 * <code>ADD [COLUMN] definition, ...</code>, <code>ALTER COLUMN definition, ...</code> or
 * <code>DROP [COLUMN] name, ...</code> (a dropped column carries only its name).
 */
public class AlterTableStatement implements SqlNode {
  private TableReference table;
  private boolean ifExists;
  private AlterAction action;
  private CloneableList<ColumnSpec> columns = new CloneableList<ColumnSpec>();

  /** Parses the statement; the parser stands before its ALTER keyword. */
  public AlterTableStatement(ForeignKeyString parser) throws QbException3 {
    parser.expect("ALTER");
    parser.expect("TABLE");
    if (parser.peekToken().isKeyword("IF")) {
      parser.nextToken();
      parser.expect("EXISTS");
      ifExists = true;
    }
    table = CreateTableRequest.readTableName(parser);
    Token verb = parser.nextToken();
    if (verb.isKeyword("ADD"))
      action = AlterAction.ADD_COLUMN;
    else if (verb.isKeyword("ALTER"))
      action = AlterAction.ALTER_COLUMN;
    else if (verb.isKeyword("DROP"))
      action = AlterAction.DROP_COLUMN;
    else
      throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", "ADD, ALTER or DROP", verb.isEmpty() ? "end of statement" : verb.text));
    if (parser.peekToken().isKeyword("COLUMN"))
      parser.nextToken();
    else if (action == AlterAction.ALTER_COLUMN)
      throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", "COLUMN", parser.peekToken().text));
    Token t;
    do {
      if (action == AlterAction.DROP_COLUMN) {
        ColumnSpec c = new ColumnSpec();
        c.name = parser.nextToken().text;
        columns.add(c);
      } else {
        columns.add(ColumnSpec.parse(parser));
      }
      t = parser.nextToken();
    } while (t.type == TokenType.Comma);
    if (!t.isEmpty() && t.type != TokenType.Semicolon)
      throw parser.error(ErrorFactory2.format("Unexpected [{0}].", t.text));
  }

  private AlterTableStatement() {
  }

  public String getTableName() {
    return table.getTableName();
  }

  public TableReference getTableRef() {
    return table;
  }

  public boolean isIfExists() {
    return ifExists;
  }

  public AlterAction getAction() {
    return action;
  }

  public CloneableList<ColumnSpec> getColumns() {
    return columns;
  }

  @SuppressWarnings("unchecked")
  public Object clone() {
    AlterTableStatement a = new AlterTableStatement();
    a.table = (TableReference) table.clone();
    a.ifExists = ifExists;
    a.action = action;
    a.columns = (CloneableList<ColumnSpec>) columns.clone();
    return a;
  }
}
