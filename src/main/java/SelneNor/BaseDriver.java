package SelneNor;

import java.sql.Driver;
import java.sql.SQLException;

/**
 * The base of the product's JDBC driver class: the driver declares the URL forms it accepts,
 * its properties and how a connection is opened; a connection is told the driver that made it
 * (AbstractConnection.setDriver).
 */
public abstract class BaseDriver implements Driver {
  protected BaseDriver() throws SQLException {
  }
}
