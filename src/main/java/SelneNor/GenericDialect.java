package SelneNor;

/**
 * Any other JDBC database, written in ANSI SQL; the CacheDriver property names its driver.
 */
class GenericDialect extends DatabaseDialect {

  /** There is no default driver: the caller sets the one named by the CacheDriver property. */
  @Override
  public String defaultDriverName() {
    return null;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new GenericDialect();
  }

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
  public String getTextType() {
    return "CLOB";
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

  @Override
  public String buildSelect(String queryString, String tableName) throws Exception {
    return "CREATE TABLE " + quote(tableName) + " AS " + queryString;
  }
}
