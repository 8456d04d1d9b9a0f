package SelneNor;

import java.util.List;

/**
 * Tells whether a statement run on the connection's cache database must first be written in the
 * SQLite syntax: the cache is an SQLite database (CacheDriver org.sqlite.JDBC) and the statement
 * quotes its names in the driver's own syntax ([name]), which SQLite does not read as written. A
 * statement with parameters is kept as it is, since the rewritten text would lose their names.
 */
class SchemaChecker {
  private final BaseConnection connection;
  private final List<TypedParameter> parameters;

  SchemaChecker(BaseConnection connection, List<TypedParameter> parameters) {
    this.connection = connection;
    this.parameters = parameters;
  }

  public boolean needsTranslation(Query statement) throws Exception {
    String text = statement.getText();
    if (text == null || (this.parameters != null && this.parameters.size() > 0)) {
      return false;
    }
    DatabaseDialect dialect = DatabaseDialect.byDriverName(this.connection.getMetadataCache().getCacheDriver());
    return dialect instanceof SqliteDialect && !SqlBuilder.forDialect("Sqlite").translate(text).equals(text);
  }
}
