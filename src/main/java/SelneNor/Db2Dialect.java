/*
 * Supplies DB2 SQL type names and feature flags to the dialect layer. Booleans map to INT, both
 * text types map to CLOB, and decimals map to plain DECIMAL whatever the precision and scale.
 * Maximum precision is 31, identifiers are double-quoted, and schemas and catalogs are reported as
 * unsupported.
 */
package SelneNor;

import java.sql.SQLException;

@SuppressWarnings({ "javadoc", "rawtypes" })
class Db2Dialect extends DatabaseDialect {
  public static final String DRIVER_CLASS_NAME = "com.ibm.db2.jcc.DB2Driver";

  @Override
  public String getBlobType() {
    return "BLOB";
  }

  @Override
  public String getDateType() {
    return "DATE";
  }

  @Override
  public String getDecimalTypeName(int precision, int scale) {
    return "DECIMAL";
  }

  @Override
  protected int getMaxPrecision() {
    return 31;
  }

  @Override
  public String getIntegerType() {
    return "INTEGER";
  }

  @Override
  public String getBooleanType() {
    return "INT";
  }

  @Override
  public String getTimestampType() {
    return "TIMESTAMP";
  }

  @Override
  public String getTextType() {
    return "CLOB";
  }

  @Override
  public String getDecimalType() {
    return "DECIMAL";
  }

  @Override
  public String getVarcharType(int length) {
    return "VARCHAR(" + length + ")";
  }

  @Override
  public String getLongTextType() {
    return "CLOB";
  }

  @Override
  public String defaultDriverName() {
    return "com.ibm.db2.jcc.DB2Driver";
  }

  @Override
  public String getIdentifierPattern() {
    // Format pattern that wraps an identifier in double quotes.
    return "\"%s\"";
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new Db2Dialect();
  }

  @Override
  public boolean supportsBatch2() {
    return true;
  }

  @Override
  public boolean supportsSchemas() {
    return false;
  }

  @Override
  public boolean supportsCatalogs() {
    return false;
  }

  @Override
  public Object convertValue(Object value, int sqlType) throws SQLException {
    // Values pass through unchanged whatever the SQL type.
    return value;
  }

  @Override
  public String buildSelect(String table, String condition) throws Exception {
    // Never builds a statement; every call throws the error for code 404.
    throw SqlErrors.forCode(404);
  }

  @Override
  public String renderSql(Query dataRequest) throws Exception {
    // Renders through the SqlBuilder registered under "Sqlite", with this dialect's spec applied
    // before the statement is built.
    SqlBuilder builder = SqlBuilder.forDialect("Sqlite");
    builder.setDialectSpec(getDialectSpec());
    return builder.build(dataRequest.getStatement());
  }
}
