package SelneNor;

/**
 * A column definition of CREATE TABLE or ALTER TABLE:
 * <code>name type[(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY] [DEFAULT value]
 * [AUTO_INCREMENT | IDENTITY]</code>. The fields are what the table scripts receive.
 */
public class ColumnSpec implements SqlNode {
  public String name;
  public String dataType;
  public String size;
  public String scale;
  public boolean isKey;
  public boolean nullable = true;
  public String defaultValue;
  public String autoIncrement = "false";

  /** The script (rsb) type of the column's SQL type. */
  public String getSystemDataType() throws QbException3 {
    String t = dataType == null ? "" : dataType.toLowerCase();
    if (t.equals("varchar") || t.equals("nvarchar") || t.equals("char") || t.equals("nchar") || t.equals("text")
        || t.equals("ntext") || t.equals("string") || t.equals("longvarchar") || t.equals("uniqueidentifier"))
      return "string";
    if (t.equals("int") || t.equals("integer") || t.equals("smallint") || t.equals("tinyint"))
      return "int";
    if (t.equals("bigint") || t.equals("long"))
      return "long";
    if (t.equals("float") || t.equals("double") || t.equals("real"))
      return "double";
    if (t.equals("decimal") || t.equals("numeric") || t.equals("money") || t.equals("smallmoney"))
      return "decimal";
    if (t.equals("bit") || t.equals("bool") || t.equals("boolean"))
      return "bool";
    if (t.equals("date"))
      return "date";
    if (t.equals("time"))
      return "time";
    if (t.equals("datetime") || t.equals("datetime2") || t.equals("timestamp") || t.equals("smalldatetime"))
      return "datetime";
    if (t.equals("binary") || t.equals("varbinary") || t.equals("blob") || t.equals("image"))
      return "binary";
    throw new QbException3("QueryException", ErrorFactory2.format("The data type [{0}] of column [{1}] is not supported.", dataType, name));
  }

  /** Reads a column definition; the parser stands before the column's name. */
  static ColumnSpec parse(ForeignKeyString parser) throws QbException3 {
    ColumnSpec c = new ColumnSpec();
    Token token = parser.nextToken();
    if (token.isEmpty() || token.type == TokenType.Close || token.type == TokenType.Comma)
      throw parser.error(ErrorFactory2.translate("Expected column name."));
    c.name = token.text;
    c.readTypeAndConstraints(parser);
    return c;
  }

  /** Reads the type and the constraints, up to the "," or ")" that ends the definition (left unread). */
  void readTypeAndConstraints(ForeignKeyString parser) throws QbException3 {
    Token type = parser.nextToken();
    if (type.isEmpty() || type.type == TokenType.Comma || type.type == TokenType.Close)
      throw parser.error(ErrorFactory2.format("Expected the data type of column [{0}].", name));
    dataType = type.text;
    if (parser.peekToken().type == TokenType.Open) {
      parser.nextToken();
      size = parser.nextToken().text;
      Token t = parser.nextToken();
      if (t.type == TokenType.Comma) {
        scale = parser.nextToken().text;
        t = parser.nextToken();
      }
      if (t.type != TokenType.Close)
        throw parser.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", ")", t.text));
    }
    while (true) {
      Token t = parser.peekToken();
      if (t.isEmpty() || t.type == TokenType.Comma || t.type == TokenType.Close || t.type == TokenType.Semicolon)
        return;
      parser.nextToken();
      if (t.isKeyword("NOT")) {
        parser.expect("NULL");
        nullable = false;
      } else if (t.type == TokenType.Null || t.isKeyword("NULL")) {
        nullable = true;
      } else if (t.isKeyword("PRIMARY")) {
        parser.expect("KEY");
        isKey = true;
        nullable = false;
      } else if (t.isKeyword("DEFAULT")) {
        Token v = parser.nextToken();
        defaultValue = v.type == TokenType.Null ? null : v.text;
      } else if (t.isKeyword("AUTO_INCREMENT") || t.isKeyword("AUTOINCREMENT") || t.isKeyword("IDENTITY")) {
        autoIncrement = "true";
        if (parser.peekToken().type == TokenType.Open) {
          // IDENTITY(seed, increment)
          while (!parser.nextToken().isEmpty() && parser.peekToken().type != TokenType.Close) {
          }
          parser.nextToken();
        }
      } else {
        throw parser.error(ErrorFactory2.format("Unexpected [{0}] in the definition of column [{1}].", t.text, name));
      }
    }
  }

  public Object clone() {
    ColumnSpec c = new ColumnSpec();
    c.name = name;
    c.dataType = dataType;
    c.size = size;
    c.scale = scale;
    c.isKey = isKey;
    c.nullable = nullable;
    c.defaultValue = defaultValue;
    c.autoIncrement = autoIncrement;
    return c;
  }
}
