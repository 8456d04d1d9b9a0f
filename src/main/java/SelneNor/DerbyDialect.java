package SelneNor;

/**
 * Apache Derby, the default cache database (embedded, or through the network client driver).
 */
class DerbyDialect extends AnsiSqlDialect {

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

  /** The longest VARCHAR: a CLOB could not be compared, nor read twice from a row. */
  @Override
  public String getLongTextType() {
    return "VARCHAR(32672)";
  }

  @Override
  protected int getMaxPrecision() {
    return 31;
  }

  @Override
  public String getDecimalType() {
    return "DECIMAL(31, 8)";
  }

  @Override
  public String getDoubleType() {
    return "DOUBLE";
  }

  @Override
  public boolean supportsSchemas() {
    return true;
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
