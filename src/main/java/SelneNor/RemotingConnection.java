package SelneNor;

import cdata.jdbc.quickbooks.QuickBooksDriver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;

/**
 * The data connection of the remoting daemon (ConnectionManager2 opens one per data source). It
 * starts with the properties of the driver's own connection and their defaults, as
 * QuickBooksDriver.connect sets them, which the data source's connection string then overrides.
 */
public class RemotingConnection extends ProviderConnection {

	/**
	 * Creates a connection of a remoting edition (e.g. "TDS Remoting JDBC").
	 *
	 * @param edition The edition, written to the log when the connection opens.
	 * @throws SQLException when the driver's properties cannot be read.
	 */
	public RemotingConnection(final String edition) throws SQLException {
		super(edition);
		for (DriverPropertyInfo property : new QuickBooksDriver().getPropertyInfo("jdbc:quickbooks:", null)) {
			this.setProperty(property.name.trim(), property.value);
		}
	}
}
