package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Static registry of open connections
 */
public class ConnectionRegistry
{
	/**
	 * Map of Connection GUIDs
	 * <p><i>Contains: </i> Key = String GUID, Value = ConnectionEntry
	 */
	private static Hashtable<String, ConnectionEntry> connections = new Hashtable<String, ConnectionEntry>();

	/**
	 * Registers a new connection unless the statement is already registered
	 * @param statement The statement of the connection to register
	 * @param formatter The formatter passed to the new connection entry
	 * @return The GUID of the connection
	 */
	public static String register(DataQuery statement, DateFormatter2 formatter) {
		// Lookup and insert run under one lock. Registering the same statement twice, even from
		// two threads, therefore yields the same GUID.
		synchronized (connections) {
			ConnectionEntry connection = findByHandle(statement);
			if (connection == null) {
				connection = new ConnectionEntry(statement, formatter);
				connections.put(connection.guid, connection);
			}
			return connection.guid;
		}
	}

	/**
	 * Returns all connections matching the given 'name' and 'guid'. If both parameters are null, it will return all connections.
	 * <p><i>Any given result set is a copy and therefore changes to the retrieved values won't be reflected in the actual registered connections.</i>
	 * @param connectionName Connection name to match, or null
	 * @param connectionGuid Connection GUID (matches at most one), or null
	 * @return An empty array if no matches were found.
	 */
	public static ConnectionEntry[] findAll(String connectionName, String connectionGuid) {
		synchronized (connections) {
			List connectionMatches = new ArrayList();
	
			if (!StringUtils2.isNullOrEmpty(connectionGuid)) {
				// try to get a single connection
				ConnectionEntry connection = lookup(connectionGuid);
				// A null name accepts any connection with this GUID.
				if (connection != null && (connectionName == null || StringUtils2.matches(connection.name, connectionName))) {
					connectionMatches.add(connection.clone());
				}
			} else {			
				// name or GUID may be null
				Enumeration eKeys = connections.keys();
				while (eKeys.hasMoreElements()) {
					ConnectionEntry candidateConnection = connections.get((String)eKeys.nextElement());
					if ((connectionName != null && !StringUtils2.matches(connectionName, candidateConnection.name))
						|| (connectionGuid != null && !StringUtils2.matches(connectionGuid, candidateConnection.guid))) {
						continue;
					}
					connectionMatches.add(candidateConnection.clone());
				}
			}
	  	
			return (ConnectionEntry[])connectionMatches.toArray(new ConnectionEntry[connectionMatches.size()]);
		}
	}
  
  /**
   * Indicates whether a given connection is currently flagged as Active.
   * @param connectionGuid GUID of the connection to check
   * @return True if the specified connection is currently marked as Active
   */
	public static boolean isActive(String connectionGuid) {
		if (connectionGuid != null) {
			synchronized (connections) {
				ConnectionEntry connection = lookup(connectionGuid);
				if (connection != null) {
					return connection.active;
				}
			}
		}
		return false;
	}
	
	/**
	 * Set the active state of the given connection 
	 * @param connectionGuid Connection to change the state of
	 * @param active Desired state of this connection
	 */
	public static void setActive(String connectionGuid, boolean active) {
		if (connectionGuid != null) {
			synchronized (connections) {
				ConnectionEntry connection = lookup(connectionGuid);
				if (connection != null) {
					connection.active = active;
				}
			}
		}	
	}
	
	/**
	 * Add to the number of usages for the given connection
	 * @param connectionGuid The connection whose usages must be updated
	 * @param usagesToAdd The number of usages to add to the total
	 */
	public static void addUsage(String connectionGuid, long usagesToAdd) {
		if (connectionGuid != null) {
			synchronized (connections) {
				ConnectionEntry connection = lookup(connectionGuid);
				if (connection != null) {
					connection.usageCount += usagesToAdd;
				}
			}			
		}
	}

	/**
	 * Un-registers a connection
	 * @param connectionGuid The GUID of the connection to remove
	 */
	public static void unregister(String connectionGuid)
	{
		synchronized (connections)
		{
			// connectionGuid must not be null, because Hashtable throws NullPointerException on
			// null keys. The same GUID also removes the open connection registered under that key.
			if (connections.containsKey(connectionGuid))
			{
				connections.remove(connectionGuid);
			}
			// The lock order is connections, then openConnections. Any code taking both locks must
			// keep this order to avoid deadlock.
			synchronized (openConnections) {
				openConnections.remove(connectionGuid);
			}
		}
	}

	/**
	 * Match the given QueryRequest with its corresponding ConnectionEntry.
	 * @param request The QueryRequest
	 * @return The corresponding ConnectionEntry, or null if none matches
	 */
	public static ConnectionEntry findByHandle(QueryRequest request)
	{
		// Entries are matched by reference, not by equality. This method iterates without locking,
		// so callers must hold the lock on connections, as register does.
		Enumeration eKeys = connections.keys();
		
		while (eKeys.hasMoreElements())
		{
			String key = (String)eKeys.nextElement();
			ConnectionEntry candidate = connections.get(key);
			if (request == candidate.getHandle())
			{
				return candidate;
			}
		}
		
		return null;
	}
	
	/**
	 * A null GUID makes Hashtable throw, which is why the public callers check for null first.
	 */
	private static ConnectionEntry lookup(String guid)
	{
		synchronized (connections)
		{
			if (connections.containsKey(guid))
			{
				return connections.get(guid);
			}
		}
		
		return null;
	}

	// ---------------------------------------------------------------- open connections

	private static final ConnectionRegistry instance = new ConnectionRegistry();

	/** The open connections, by connection key. */
	private static final Hashtable<String, BaseConnection> openConnections = new Hashtable<String, BaseConnection>();

	/** The most connections open at once, null for no limit (MaxConnections). */
	private static Integer maxConnections = null;

	/**
	 * The instance has no state of its own; every table it touches is static.
	 */
	public static ConnectionRegistry getInstance() {
		return instance;
	}

	public static void setMaxConnections(Integer max) {
		// Zero, negative or null all mean no limit.
		maxConnections = (max == null || max.intValue() <= 0) ? null : max;
	}

	public static Integer getMaxConnections() {
		return maxConnections;
	}

	/** Registers an open connection; fails when MaxConnections are open already. */
	public void register(String connectionKey, BaseConnection connection) throws QbException3 {
		synchronized (openConnections) {
			// The limit counts distinct keys, so re-registering an open key replaces its
			// connection even at the limit. Example: with a maximum of 2 and two keys open, a
			// third key fails but either open key can be replaced.
			if (!openConnections.containsKey(connectionKey) && maxConnections != null && openConnections.size() >= maxConnections.intValue()) {
				throw ErrorFactory2.create("ConnectionException", "The maximum number of connections has been reached: {0}.", maxConnections);
			}
			openConnections.put(connectionKey, connection);
		}
	}

	/** The number of open connections. */
	public static int getOpenCount() {
		return openConnections.size();
	}

	/** The open connection registered under a key, null when none. */
	public static BaseConnection getConnection(String connectionKey) {
		// The null check matters because Hashtable.get throws on a null key.
		return connectionKey == null ? null : openConnections.get(connectionKey);
	}
}
