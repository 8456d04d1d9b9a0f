package SelneNor;

/**
 * Apache Derby, the default cache database (embedded, or through the network client driver).
 */
class DerbyDialect extends DatabaseDialect {

  public static final String DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

  /** Derby stores the names it is given unquoted in upper case: quoted names are written so too, to match them. */
  DerbyDialect() {
    setStoresUpperCase(true);
  }

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new DerbyDialect();
  }

  @Override
  public int getMaxVarcharSize() {
    return 32672;
  }

  @Override
  public String getVarcharType(int size) {
    return "VARCHAR(" + size + ")";
  }

  @Override
  protected int getMaxPrecision() {
    return 31;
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
    return "DECIMAL(31, 8)";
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
  public String getDoubleType() {
    return "DOUBLE";
  }

  @Override
  public boolean supportsSchemas() {
    return true;
  }

  @Override
  public boolean supportsBatch2() {
    return true;
  }

  @Override
  public boolean supportsCatalogs() {
    return false;
  }

  /** Derby creates a table from a query only WITH NO DATA, so a filled copy is not one statement. */
  @Override
  public String buildSelect(String queryString, String tableName) throws Exception {
    throw SqlErrors.create(404);
  }

  @Override
  public String getMinUpsertVersion() {
    return "10.11";
  }

  @Override
  public String getMergeQuery(String targetTable, java.util.List<String> columnNames, int[] keyIndexes) throws Exception {
    return buildMergeStatement(targetTable, columnNames, keyIndexes);
  }
}
