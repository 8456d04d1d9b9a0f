package SelneNor;

import java.util.List;

/**
 * Microsoft SQL Server: bracket quoting, SELECT ... INTO and ALTER COLUMN.
 */
class SqlServerDialect extends AnsiSqlDialect {

  public static final String DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new SqlServerDialect();
  }

  @Override
  public String getIdentifierPattern() {
    return "[%s]";
  }

  @Override
  public String getVarcharType(int size) {
    return "NVARCHAR(" + size + ")";
  }

  @Override
  public String getLongTextType() {
    return "NVARCHAR(MAX)";
  }

  @Override
  public String getDecimalType() {
    return "DECIMAL(38, 10)";
  }

  @Override
  public String getTimestampType() {
    return "DATETIME";
  }

  @Override
  public String getBooleanType() {
    return "BIT";
  }

  @Override
  public String getBlobType() {
    return "VARBINARY(MAX)";
  }

  @Override
  public String getIntegerType() {
    return "INT";
  }

  @Override
  public String getDoubleType() {
    return "FLOAT";
  }

  @Override
  public boolean supportsSchemas() {
    return true;
  }

  @Override
  public boolean supportsCatalogs() {
    return true;
  }

  @Override
  public String buildSelect(String queryString, String tableName) throws Exception {
    return "SELECT * INTO " + quote(tableName) + " FROM (" + queryString + ") AS src";
  }

  @Override
  public String getMinUpsertVersion() {
    return "10.0";
  }

  /** SQL Server wants its MERGE statement ended by a semicolon. */
  @Override
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    return buildMergeStatement(targetTable, columnNames, keyIndexes) + ";";
  }
}
