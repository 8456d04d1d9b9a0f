package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionManager2 {
	private RecordInfo info;
	private Hashtable<String, BaseConnection> connections = new Hashtable<String, BaseConnection>();
	
	public ConnectionManager2(RecordInfo info) {
		this.info = info;
	}
	
	public BaseConnection getConnection(String connectionName)
			throws Exception 
	{
		BaseConnection result = null;
		
		if (connectionName == null) {
			connectionName = "DB_BUILD_IN_FUNCTION";
		}
		
		synchronized (connections) {
			String connectionNameUpper = connectionName.toUpperCase();
			if (connections.containsKey(connectionNameUpper)) {
				result = connections.get(connectionNameUpper);
			} else {
				result = new RemotingConnection("TDS Remoting JDBC");

				String connectionString = this.getConnectionString(connectionName);
				if (connectionString != null && connectionString.length() > 0) {
					ConnectionStringParser reader = new ConnectionStringParser(connectionString);
					ConnectionParam configSetting = null;
					do {
						configSetting = reader.next();
						if (configSetting == null) break;
						if (configSetting.key != null) {
							result.setProperty(configSetting.key, configSetting.value);
						}
					} while (true);
					
					result.open();
					connections.put(connectionNameUpper, result);
				} else {
					result = null;
				}
			}
		}
    
		return result;
	}
	
	public void closeAll() {
		synchronized (connections) {
			Enumeration<String> keys = this.connections.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				BaseConnection value = this.connections.get(key);
				try {
					value.close();
				} catch (Exception ex) {
					// Ignore Error
				}
			}
			
			this.connections.clear();
		}
	}
	
	private String getConnectionString(String connectionName) {
		if (connectionName != null && this.info != null && this.info.items != null) {
			for (StringValueList item : this.info.items) {
				if (item != null) {
					if (connectionName.equalsIgnoreCase(item.name)) {
						return item.value;
					}
				}
			}
		}
		 return "";
	}
}
