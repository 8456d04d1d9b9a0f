package SelneNor;

/**
 * Oracle through the older oracle.jdbc.driver package name of its driver.
 */
class OracleDriverDialect extends OracleDialect {

  public static final String DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";

  @Override
  public String defaultDriverName() {
    return DRIVER_CLASS;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new OracleDriverDialect();
  }
}
