package SelneNor;

/**
 * Google Cloud SQL, a MySQL database reached through Google's driver.
 */
class CloudSqlDialect extends MySqlDialect {

  public static final String DRIVER_CLASS = "com.google.cloud.sql.Driver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new CloudSqlDialect();
  }
}
