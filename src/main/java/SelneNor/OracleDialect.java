package SelneNor;

import java.util.List;

/**
 * Oracle: names are stored in upper case, and the version is read as major.minor numbers
 * because the product version string is prose.
 */
class OracleDialect extends AnsiSqlDialect {

  public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new OracleDialect();
  }

  @Override
  public boolean isUpperCaseIdentifiers() {
    return true;
  }

  @Override
  public String getVarcharType(int size) {
    return "VARCHAR2(" + size + ")";
  }

  @Override
  public String getDecimalTypeName(int precision, int scale) {
    return super.getDecimalTypeName(precision, scale).replace("decimal", "NUMBER");
  }

  @Override
  public String getDecimalType() {
    return "NUMBER";
  }

  @Override
  public String getBooleanType() {
    return "NUMBER(1)";
  }

  @Override
  public String getIntegerType() {
    return "NUMBER(10)";
  }

  @Override
  public String getBigIntType() {
    return "NUMBER(19)";
  }

  @Override
  public String getDoubleType() {
    return "BINARY_DOUBLE";
  }

  @Override
  public String getTimeType() {
    return "TIMESTAMP";
  }

  @Override
  public boolean supportsSchemas() {
    return true;
  }

  @Override
  public String getMinUpsertVersion() {
    return "9.0";
  }

  @Override
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    return buildMergeStatement(targetTable, columnNames, keyIndexes);
  }
}
