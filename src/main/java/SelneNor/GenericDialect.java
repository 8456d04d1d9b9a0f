package SelneNor;

/**
 * Any other JDBC database, written in ANSI SQL; the CacheDriver property names its driver.
 */
class GenericDialect extends AnsiSqlDialect {

  /** There is no default driver: the caller sets the one named by the CacheDriver property. */
  @Override
  public String defaultDriverName() {
    return null;
  }

  @Override
  protected DatabaseDialect newInstance2() {
    return new GenericDialect();
  }
}
