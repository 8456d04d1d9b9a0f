package SelneNor;

/**
 * Writes SQL of the driver's own syntax (names in [brackets], parameters as @name) in the syntax
 * of a target dialect: names are re-quoted by the dialect's {@link SqlQuoter}, named parameters
 * become the dialect's placeholder; string literals and comments are copied as written.
 * Statements are written from their parsed form (their SQL text) the same way.
 */
public class SqlBuilder {
  private SqlQuoter quoter;
  private ResultSink3 statement;
  private TableReference table;
  private final StringBuilder parts = new StringBuilder();

  public SqlBuilder(SqlQuoter quoter) {
    this.quoter = quoter == null ? SqlQuoter.DEFAULT : quoter;
  }

  /** A builder that writes the driver's own syntax. */
  public static SqlBuilder create() {
    return new SqlBuilder(SqlQuoter.DEFAULT);
  }

  public static SqlBuilder getInstance() {
    return create();
  }

  public static SqlBuilder getDefault() {
    return create();
  }

  public static SqlBuilder defaultBuilder() {
    return create();
  }

  /**
   * A builder for a named dialect (Sqlite, Derby, MySQL, SQLServer, Oracle, PostgreSQL, DB2,
   * ODBC); any other name, or none, keeps the driver's own syntax.
   */
  public static SqlBuilder forDialect(String dialectName) {
    DatabaseDialect dialect = dialectNamed(dialectName);
    return new SqlBuilder(dialect == null ? SqlQuoter.DEFAULT : dialect.getDialectSpec());
  }

  /** A builder for the quoting of the dialect a statement was parsed with (the driver's own without one). */
  public static SqlBuilder forDialect(SinkOptions options) {
    ParserDialect dialect = options == null ? null : options.getDialect();
    return new SqlBuilder(dialect == null ? SqlQuoter.DEFAULT : dialect.getDialect());
  }

  public static SqlBuilder forName(String dialectName) {
    return forDialect(dialectName);
  }

  /** The SQL text written in the syntax of the quoter. */
  public static String render(String sql, SqlQuoter quoter) {
    return new SqlBuilder(quoter).translate(sql);
  }

  static DatabaseDialect dialectNamed(String name) {
    String n = name == null ? "" : name.trim().toLowerCase();
    if (n.equals("sqlite")) {
      return new SqliteDialect();
    } else if (n.equals("derby")) {
      return new DerbyDialect();
    } else if (n.equals("mysql")) {
      return new MySqlDialect();
    } else if (n.equals("sqlserver") || n.equals("mssql")) {
      return new SqlServerDialect();
    } else if (n.equals("oracle")) {
      return new OracleDialect();
    } else if (n.equals("postgresql") || n.equals("postgres")) {
      return new NullTimestampDialect();
    } else if (n.equals("db2")) {
      return new Db2Dialect();
    } else if (n.equals("odbc") || n.equals("access")) {
      return new OdbcDialect();
    }
    return null;
  }

  public void setDialectSpec(SqlQuoter spec) {
    quoter = spec == null ? SqlQuoter.DEFAULT : spec;
  }

  public void setQuoteSettings(SqlQuoter spec) {
    setDialectSpec(spec);
  }

  public SqlQuoter getDialectSpec() {
    return quoter;
  }

  /** The statement {@link #build()} writes. */
  public void setStatement(ResultSink3 statement) {
    this.statement = statement;
  }

  /** The table the statement is written against instead of its own. */
  public void setTable(TableReference table) {
    this.table = table;
  }

  /** Adds a piece after what was added before: a statement, SQL text of the driver's syntax, or any value as text. */
  public void append(Object part) throws Exception {
    String sql = part instanceof ResultSink3 ? toSql((ResultSink3) part)
        : part == null ? "" : translate(part.toString());
    if (sql.length() > 0) {
      if (parts.length() > 0) {
        parts.append(' ');
      }
      parts.append(sql);
    }
  }

  /** The statement (against the table set, if any) followed by the appended pieces. */
  public String build() throws Exception {
    StringBuilder out = new StringBuilder();
    if (statement != null) {
      ResultSink3 written = statement;
      if (table != null) {
        written = (ResultSink3) statement.clone();
        written.setFromTable(table);
      }
      out.append(toSql(written));
    }
    if (parts.length() > 0) {
      out.append(out.length() > 0 ? " " : "").append(parts);
    }
    return out.toString();
  }

  public String build(ResultSink3 query) throws Exception {
    return toSql(query);
  }

  public String toSql(ResultSink3 query) throws Exception {
    return query == null ? "" : translate(query.toString());
  }

  /** Writes a statement, or any other node by its SQL text. */
  public String render(Object node) throws Exception {
    return node instanceof ResultSink3 ? toSql((ResultSink3) node) : translate(String.valueOf(node));
  }

  public String renderQuery(ResultSink3 query) throws Exception {
    return toSql(query);
  }

  public String format(Object node) throws Exception {
    return render(node);
  }

  public String buildExpression(Object expression) throws Exception {
    return render(expression);
  }

  /** The items of a column list, each with its alias, separated by commas. */
  public String buildColumnList(CloneableList<?> items) {
    StringBuilder list = new StringBuilder();
    for (Object item : items) {
      String text = String.valueOf(item);
      if (item instanceof ColumnAlias) {
        ColumnAlias column = (ColumnAlias) item;
        if (column.hasAlias() && !column.getAlias().equals(column.getName())) {
          text += " AS " + ForeignKeyParser.quoteName(column.getAlias());
        }
      }
      list.append(list.length() > 0 ? ", " : "").append(text);
    }
    return translate(list.toString());
  }

  /** Sets the column list of the statement being built. */
  public void select(CloneableList<ColumnAlias> columns) {
    statement.setColumns(columns);
  }

  /** Sets the table the statement being built reads. */
  public void from(TableReference source) {
    statement.setFromTable(source);
  }

  /** Writes SQL of the driver's syntax in the dialect of this builder. */
  public String translate(String sql) {
    if (sql == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(sql.length() + 16);
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      if (c == '\'') {
        int end = closing(sql, i, '\'');
        out.append(sql, i, end);
        i = end;
      } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
        int end = sql.indexOf('\n', i);
        end = end < 0 ? n : end + 1;
        out.append(sql, i, end);
        i = end;
      } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
        int end = sql.indexOf("*/", i + 2);
        end = end < 0 ? n : end + 2;
        out.append(sql, i, end);
        i = end;
      } else if (c == '[' || c == '"' || c == '`') {
        char close = c == '[' ? ']' : c;
        int end = closing(sql, i, close);
        String body = sql.substring(i + 1, Math.max(i + 1, end - 1));
        out.append(quoter.quote(body.replace(String.valueOf(close) + close, String.valueOf(close))));
        i = end;
      } else if (c == '@' && i + 1 < n && isWordChar(sql.charAt(i + 1))) {
        int end = i + 1;
        while (end < n && isWordChar(sql.charAt(end))) {
          end++;
        }
        out.append("?".equals(quoter.getPlaceholder()) ? "?" : sql.substring(i, end));
        i = end;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  /** The position after the quote closing the one at start; a doubled quote stands for itself. */
  private static int closing(String sql, int start, char close) {
    int i = start + 1;
    while (i < sql.length()) {
      if (sql.charAt(i) == close) {
        if (i + 1 < sql.length() && sql.charAt(i + 1) == close) {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    return sql.length();
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
