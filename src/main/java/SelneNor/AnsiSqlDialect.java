package SelneNor;

/**
 * The cache databases that speak ANSI SQL: the types, capabilities and CREATE TABLE ... AS they
 * share. A dialect overrides only where its database differs.
 */
abstract class AnsiSqlDialect extends DatabaseDialect {

  @Override
  public String getVarcharType(int size) {
    return "VARCHAR(" + size + ")";
  }

  @Override
  protected int getMaxPrecision() {
    return 38;
  }

  @Override
  public String getLongTextType() {
    return "CLOB";
  }

  /** Text of any length: the long text type unless the database has a shorter one. */
  @Override
  public String getTextType() {
    return getLongTextType();
  }

  @Override
  public String getDateType() {
    return "DATE";
  }

  @Override
  public String getDecimalType() {
    return "DECIMAL";
  }

  @Override
  public String getTimestampType() {
    return "TIMESTAMP";
  }

  @Override
  public String getBooleanType() {
    return "BOOLEAN";
  }

  @Override
  public String getBlobType() {
    return "BLOB";
  }

  @Override
  public String getIntegerType() {
    return "INTEGER";
  }

  @Override
  public boolean supportsSchemas() {
    return false;
  }

  @Override
  public boolean supportsBatch2() {
    return true;
  }

  @Override
  public boolean supportsCatalogs() {
    return false;
  }

  /** The table is named as the dialect writes identifiers (upper case on Oracle). */
  @Override
  public String buildSelect(String queryString, String tableName) throws Exception {
    return "CREATE TABLE " + formatIdentifier(tableName) + " AS " + queryString;
  }
}
