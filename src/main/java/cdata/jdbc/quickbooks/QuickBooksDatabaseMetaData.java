/*
 * Database metadata that inherits its behavior from AbstractDatabaseMetaData and overrides only
 * the product name and version values. The major and minor numbers returned, 16 and 0, match the
 * "16.0" driver version string.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.AbstractDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class QuickBooksDatabaseMetaData extends AbstractDatabaseMetaData implements DatabaseMetaData {

  public QuickBooksDatabaseMetaData(AbstractConnection connection) {
    super(connection);
  }

  public String getDatabaseProductName() throws SQLException {
    return "Acme JDBC Driver for QuickBooks 2016";
  }

    public String getDatabaseProductVersion() throws SQLException {
        return "16.0.6254";
    }

    public int getDriverMajorVersion() {
        return 16;
    }

    public int getDriverMinorVersion() {
        return 0;
    }

    public String getDriverVersion() throws SQLException {
        return "16.0";
    }
}
