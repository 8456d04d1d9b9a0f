package SelneNor;

import java.util.List;

/**
 * PostgreSQL: a missing LastModTime is written as a NULL timestamp, tables are copied with
 * CREATE TABLE ... (LIKE ...), columns change type with ALTER COLUMN ... TYPE.
 */
class NullTimestampDialect extends AnsiSqlDialect {

  public static final String DRIVER_CLASS = "org.postgresql.Driver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new NullTimestampDialect();
  }

  @Override
  public int getMaxVarcharSize() {
    return 10485760;
  }

  @Override
  protected int getMaxPrecision() {
    return 1000;
  }

  @Override
  public String getLongTextType() {
    return "TEXT";
  }

  @Override
  public String getDecimalType() {
    return "NUMERIC";
  }

  @Override
  public String getBlobType() {
    return "BYTEA";
  }

  @Override
  public boolean supportsSchemas() {
    return true;
  }

  @Override
  public String getMinUpsertVersion() {
    return "9.5";
  }

  /** INSERT ... SELECT ... ON CONFLICT (keys) DO UPDATE SET c = EXCLUDED.c */
  @Override
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    return buildUpsertStatement(targetTable, columnNames, keyIndexes,
        "ON CONFLICT ({0}) DO UPDATE SET {1}", "%s = EXCLUDED.%s", "ON CONFLICT DO NOTHING");
  }
}
