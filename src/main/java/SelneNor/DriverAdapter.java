package SelneNor;

/**
 * A MySQL dialect reached through another vendor's JDBC driver: the subclass names the driver,
 * makes its own instances and says what the driver needs in its connection string.
 */
abstract class DriverAdapter extends MySqlDialect {

  protected abstract DatabaseDialect createDriverInstance();

  @Override
  protected DatabaseDialect newInstance2() {
    return createDriverInstance();
  }

  public abstract String buildLicenseKey();
}
