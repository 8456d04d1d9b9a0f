package SelneNor;

import java.util.List;

/**
 * SQLite through the xerial driver: the query cache (QueryCache) and the offline metadata store.
 */
class SqliteDialect extends AnsiSqlDialect {

  public static final String DRIVER_CLASS = "org.sqlite.JDBC";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new SqliteDialect();
  }

  @Override
  public int getMaxVarcharSize() {
    return Integer.MAX_VALUE;
  }

  @Override
  public String getLongTextType() {
    return "TEXT";
  }

  @Override
  public String getDoubleType() {
    return "REAL";
  }

  @Override
  public String getMinUpsertVersion() {
    return "3.24";
  }

  /** Dates are kept as their text, which reads back as the date (the driver would keep milliseconds since 1970). */
  @Override
  public Object convertValue(Object value, int type) {
    return value instanceof java.util.Date ? DbUtilities.asString(value) : value;
  }

  /** INSERT ... SELECT ... WHERE true ON CONFLICT (keys) DO UPDATE SET c = excluded.c */
  @Override
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    return buildUpsertStatement(targetTable, columnNames, keyIndexes,
        "WHERE true ON CONFLICT ({0}) DO UPDATE SET {1}", "%s = excluded.%s", "WHERE true ON CONFLICT DO NOTHING");
  }
}
