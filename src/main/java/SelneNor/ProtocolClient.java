package SelneNor;

/**
 * Wraps a ProtocolClientCore and passes itself as both of its callbacks, so the core's log events
 * reach an optional Logger2 listener. Every setter and operation that catches an EncodingException
 * rethrows it as an unchecked OperationException. Getters hand straight through to the core. The
 * constructor turns keep-alive off and sets a timeout of 60 while the core's initializing flag is
 * raised.
 */
public class ProtocolClient implements Logger2 {

	private ProtocolClientCore client = null;
	private Logger2 listener = null;
  
	public ProtocolClient() {
		this(null);
	}
  
	public ProtocolClient(Logger2 l) {
		listener = l;
	
		
			try {
				client = new ProtocolClientCore(this, this);
				// initializing is raised only around the keep-alive and timeout settings and is
				// lowered after them.
				client.initializing = true;
				client.setKeepAlive(false);
				client.setTimeout(60);
			} catch (EncodingException ex) {
			}
			client.initializing = false;
		
	}
	
	/**
	 * The listener may be replaced or set to null at any time, because logMessage and logDetailed
	 * check it on every call.
	 */
	public void setListener(Logger2 l) {
	  listener = l;
	}

	public int getIdleTimeout() {
		return client.getIdleTimeout();
	
	}
	public void setIdleTimeout(int newIdleTimeout) {
		try {
			client.setIdleTimeout(newIdleTimeout);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public String getLocalHost() {
		return client.getLocalHost();
	
	}
	public void setLocalHost(String newLocalHost) {
		try {
		client.setLocalHost(newLocalHost);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public boolean isConnected() {
		return client.isConnected();
	
	}
	

	public String getUser() {
		return client.getUser();
	
	}
	public void setUser(String newUser) {
		try {
		client.setUser(newUser);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public String getPassword() {
		return client.getPassword();
	
	}
	
	public int getBytesTransferred() {
		return client.getBytesTransferred();
	
	}
	public void setBytesTransferred(int newBytesTransferred) {
		try {
		client.setBytesTransferred(newBytesTransferred);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public String getLocalFile() {
		return client.getLocalFile();
	
	}
	
	
	public int getTimeout() {
		return client.getTimeout();
	
	}
	
	public void setTimeout(int newTimeout) {
		try {
		client.setTimeout(newTimeout);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	

	public void connect() {
		try {
		client.connect();
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public void abort() {
		try {
		client.abort();
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	

	public void disconnect() {
		try {
		client.disconnect();
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}
	
	public String sendCommand(String cmd) {
		try {
			return client.sendCommand(cmd);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	}
	

	public void runCommand(String cmd) {
		try {
			client.runCommand(cmd);
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	}
	/**
	 * interrupt is the only method that tolerates a null core; the others call it directly.
	 */
	public void interrupt() {
		try {
		if (client != null) client.interrupt();
		} catch (EncodingException ex) {
			throw new OperationException(ex);
		}
	
	}


	/**
	 * Log calls from the core go to the listener when one is set and are dropped otherwise.
	 */
	public void logMessage(int level, String message) {
		if (listener != null) listener.logMessage(level, message);
		
	}
	public void logDetailed(int direction, String host, String message,
			int level, int size, int costRemote, String detail, boolean issuppress) {
		if (listener != null) listener.logDetailed(direction, host, message,
				level, size, costRemote, detail, issuppress);
		
	}

	
}
