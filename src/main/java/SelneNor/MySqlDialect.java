package SelneNor;

import java.util.List;

/**
 * MySQL (Connector/J); also the base of the Cloud SQL and the CData MySQL dialects.
 */
class MySqlDialect extends AnsiSqlDialect {

  public static final String DRIVER_CLASS = "com.mysql.jdbc.Driver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new MySqlDialect();
  }

  @Override
  public String getIdentifierPattern() {
    return "`%s`";
  }

  @Override
  public int getMaxVarcharSize() {
    return 16383;
  }

  @Override
  protected int getMaxPrecision() {
    return 65;
  }

  @Override
  protected int getMaxScale() {
    return 30;
  }

  @Override
  public String getLongTextType() {
    return "LONGTEXT";
  }

  @Override
  public String getDecimalType() {
    return "DECIMAL(30, 10)";
  }

  @Override
  public String getTimestampType() {
    return "DATETIME";
  }

  @Override
  public String getTextType() {
    return "TEXT";
  }

  @Override
  public String getBooleanType() {
    return "TINYINT(1)";
  }

  @Override
  public String getBlobType() {
    return "LONGBLOB";
  }

  @Override
  public String getIntegerType() {
    return "INT";
  }

  @Override
  public String getDoubleType() {
    return "DOUBLE";
  }

  @Override
  public boolean supportsCatalogs() {
    return true;
  }

  @Override
  public String getMinUpsertVersion() {
    return "4.1";
  }

  /** INSERT ... SELECT ... ON DUPLICATE KEY UPDATE c = VALUES(c) */
  @Override
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    String firstKey = keyIndexes.length > 0 ? quote(columnNames.get(keyIndexes[0])) : quote(columnNames.get(0));
    return buildUpsertStatement(targetTable, columnNames, keyIndexes,
        "ON DUPLICATE KEY UPDATE {1}", "%s = VALUES(%s)", "ON DUPLICATE KEY UPDATE " + firstKey + " = " + firstKey);
  }
}
