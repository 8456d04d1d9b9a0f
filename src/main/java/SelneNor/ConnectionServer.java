package SelneNor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Listening socket component. It keeps accepted connections in a table keyed by connection ID and
 * passes their events to obj when obj implements ServerEventHandler or ServerListener.
 */
public class ConnectionServer extends SocketComponent implements ProtocolHandler
{
	// ***************************************************************************
	// Constant

	/**
	 * Invalid ConnectionID
	 */
	public static final int ERROR_INVALID_CONNECTION = 126;

	public static final int ERROR_CODE_105 = 105;

	public static final int ERROR_CODE_108 = 108;

	// ***************************************************************************
	// External Member Vars

	protected int maxConnections = 100000;

	/**
	 * Reflects the number of connects accepted
	 */
	protected int connectionCount = 0;

	private boolean closing = false;

	protected boolean open = false;

	protected ServerListener listener = null;

	/**
	 * Keys are the connection IDs made in accept and values are SocketConnection objects.
	 */
	public Hashtable connections = new Hashtable();

	private byte[] buffer = ConnectionServer.DEFAULT_BUFFER;

	private boolean keepAlive = false;

	private int timeout = 0;

	private int bufferSize = 2048;

	private ServerEventHandler eventHandler = null;

	// ***************************************************************************
	// Constructors

	public ConnectionServer( Object obj, Object host )
	{
		super( obj, host );

		if ( obj instanceof ServerEventHandler )
			eventHandler = (ServerEventHandler) obj;

		setSocketTimeout( 0 );
		setReceiveBufferSize( 16384 );
		setSendBufferSize( 16384 );
		autoConnect = false;
		acceptConnections = true;
		// A ServerListener host turns SSL client mode off and marks the listener as hosted.
		if ( obj instanceof ServerListener )
		{
			listener = (ServerListener) obj;
			setSslClientMode(false);
			listenerHosted = true;
		}
	}
	/**
	 * Stops the component. If <code>finalize</code> is set and the component
	 * is not already being disposed, all connections are closed first.
	 */
	@Override
	public void stop( boolean finalize )
	{
		// While the component is disposing, connections are not closed here.
		if ( finalize && !disposing )
			closeAll();
		super.stop( finalize );
	}

	/**
	 * This method sends the data in <code>s</code> to the connection
	 * specified by <code>cID</code>
	 * <p>
	 * 
	 * @param cID
	 *            Connection ID to deliver to
	 * @param s
	 *            String to deliver
	 * @exception EncodingException
	 *                if the connection ID is invalid
	 * @see #copyOut
	 * @see #flush
	 */
	public void send( Object cID, String s ) throws EncodingException
	{
		getConnection( cID ).send( s );
	}

	public void copyOut( Object cID, OutputStream os ) throws EncodingException
	{
		getConnection( cID ).copyOut( os );
	}

	public void sendBytes( Object cID, byte[] data ) throws EncodingException
	{
		getConnection( cID ).sendBytes( data );
	}

	public void copyIn( Object cID, InputStream is ) throws EncodingException
	{
		getConnection( cID ).copyIn( is );
	}

	public void sendLine( Object cID, String s ) throws EncodingException
	{
		// CRLF is appended before conversion, so the line goes out through sendBytes, not send.
		getConnection( cID ).sendBytes(
				StringUtils2.toBytes( s + "\r\n" ) );
	}

	/**
	 * Flushes the connection specified by <code>cID</code>.
	 * 
	 * @param cID
	 *            Connection ID to flush
	 * @exception EncodingException
	 *                if the connection ID is invalid
	 * @see #send
	 * @see #copyOut
	 * @see #disconnect
	 */
	public void flush( Object cID ) throws EncodingException
	{
		getConnection( cID ).flush( false );
	}

	/**
	 * Asks the connection <code>cID</code> to close.
	 * <p>
	 * 
	 * @param cID
	 *            Connection ID to close
	 * @see #disconnect
	 * @see #closeAll
	 */
	public void closeConnection( String cID )
	{
		getConnection( cID ).requestClose();
	}

	public void close() throws EncodingException
	{
		closeAll();
	}

	/**
	 * Stops listening, closes all connections and waits until none is left.
	 * <p>
	 */
	public void closeAll()
	{
		synchronized ( lock )
		{
			// The closing flag makes a repeated or reentrant call return at once instead of
			// closing twice.
			if ( closing )
				return;
			closing = true;
			try
			{
				// Shutdown errors are ignored so that the connections are still closed.
				shutdown( false );
			}
			catch ( EncodingException e )
			{
			}
		}
		try
		{
			// Iterate over a snapshot of the connections.
			ValueSource2 keys = ThreadUtil.keys( (Hashtable) connections
					.clone() );
			while ( keys.hasValue() )
			{
				Object key = keys.getValue();
				// A connection may have left the table after the snapshot was taken, so each key
				// is checked again.
				if ( connections.containsKey( key ) )
					getConnection( key ).close(false, false);
			}
			// Events are pumped until every connection has left the table; this does not return
			// while any entry remains.
			while ( ThreadUtil.size( connections ) > 0 )
			{
				doEvents();
			}
			connectionCount = 0;
		}
		finally
		{
			// Cleared in finally so that a later closeAll can run again, even after an exception.
			closing = false;
		}
	}

	/**
	 * This method disconnects the connection specified.
	 * 
	 * @param cID
	 *            ConnectionID to disconnect
	 * @see #flush
	 * @see #send
	 * @see #connections
	 */
	public void disconnect( Object cID ) throws EncodingException
	{
		SocketConnection co = getConnection( cID );
		co.disconnect( co.getDisconnectMode() );
	}

	/**
	 * Resets the connection specified by <code>cID</code>.
	 * <p>
	 * 
	 * @param cID
	 *            Connection ID to reset
	 * @see #disconnect
	 * @see #connections
	 */
	public void resetConnection( Object cID ) throws EncodingException
	{
		getConnection( cID ).reset();
	}

	/**
	 * This method is set to true when the socket is listening. Otherwise,
	 * false.
	 */
	@Override
	public void setOpen( boolean v )
	{
		if ( v != open )
			open = v;
	}

	/**
	 * This method is set to true when the socket is listening. Otherwise, false.
	 */
	@Override
	public boolean isOpen()
	{
		return open;
	}

	@Override
	protected String getOption( ParameterToken option )
			throws EncodingException
	{
		// A bare option returns the current value. An option with a value sets it and returns an
		// empty string. Unknown names go to the superclass.
		if ( option.nameMatches( "MaxConnections" ) )
		{
			if ( option.isBare() )
				return "" + getMaxConnections();
			setMaxConnections( option.getInt() );
		}
		else if ( option.nameMatches( "MaxLineLength" ) || option.nameMatches( "DefaultMaxLineLength" ) )
		{
			if ( option.isBare() )
				return "" + getBufferSize();
			setBufferSize( option.getInt() );
		}
		else if ( option.nameMatches( "SSLProvider" ) )
		{
			if ( option.isBare() )
				return "" + getSslProvider();
			setSslProvider( option.getValue() );
		}
		else if ( option.nameMatches( "SSLCipherStrength" ) )
		{
			if ( option.isBare() )
				return "" + getSslCipherStrength();
			setSslCipherStrength( option.getInt() );
		}
		else if ( option.nameMatches( "SSLEnabledProtocols" ) )
		{
			if ( option.isBare() )
				return "" + getSslEnabledProtocols();
			setSslEnabledProtocols( option.getInt() );
		}
		else if ( option.nameMatches( "SSLEnabledCipherSuites" ) )
		{
			if ( option.isBare() )
				return getSslEnabledCipherSuites();
			setSslEnabledCipherSuites( option.getValueText() );
		}
		else if ( option.nameMatches( "SSLSecurityFlags" ) )
		{
			if ( option.isBare() )
				return "" + getSslSecurityFlags();
			setSslSecurityFlags( option.getInt() );
		}
		else if ( option.nameMatches( "SSLClientMode" ) )
		{
			if ( option.isBare() )
				return "" + isSslClientMode();
			setSslClientMode( option.getBoolean() );
		}
		else
		{
			return super.getOption( option );
		}

		return "";
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public void setBuffer( byte[] buffer )
	{
		this.buffer = buffer;
	}

	public boolean isKeepAlive()
	{
		return keepAlive;
	}

	public void setKeepAlive( boolean keepAlive )
	{
		this.keepAlive = keepAlive;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout( int timeout )
	{
		this.timeout = timeout;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public void setBufferSize( int bufferSize )
	{
		this.bufferSize = bufferSize;
	}

	/**
	 * Returns true while fewer than the maximum number of connections are open.
	 */
	@Override
	protected boolean hasCapacity()
	{
		return ( connections.size() < maxConnections );
	}

	@Override
	public void shutdown( boolean finalize ) throws EncodingException
	{
		// SSL is initialized only on finalize, only if not done yet, and never for start mode 3.
		if ( finalize && !sslInitialized )
			if ( getSslStartMode() != 3 )
				initializeSsl();
		super.shutdown( finalize );
	}

	/**
	 * Handles an incoming connection request. If it is accepted, a connection
	 * object is created, configured from this server and started on its own
	 * thread.
	 */
	@Override
	protected boolean accept( Socket s ) throws EncodingException
	{

		// Queries our host on connection acceptability, and passes
		//   other related information.
		boolean[] pvAccept = new boolean[] { connections.size() < maxConnections }; // accepted while below the connection limit
		fireEventWithFlags( ThreadUtil.remoteAddress( s ), ThreadUtil
				.remotePort( s ), pvAccept );

		if ( pvAccept[0] )
		{
			// The socket's hash code as text is both the connection ID and the table key.
			String connID = "" + s.hashCode();
			SocketConnection conn = createConnection( s, connID );
			// Every setting is copied from the server before the connection is stored and started.
			conn.setAutoRead( false );
			conn.setSocketTimeout( getTimeout() );
			conn.setDataBuffer( getBuffer() );
			conn.setPersistent( isKeepAlive() );
			conn.setMaxBufferSize( getBufferSize() );
			conn.setLinger( isLinger() );
			conn.setNoDelay( isNoDelay() );
			conn.setLingerTime( getLingerTime() );
			conn.setTimeToLive( getTimeToLive() );
			conn.setLocalHost( getLocalHost() );
			conn.setSendBufferSize( getSendBufferSize() );
			conn.setReceiveBufferSize( getReceiveBufferSize() );
			conn.setEncoding( getEncoding() );
			conn.setSslEnabledCipherSuites( getSslEnabledCipherSuites() );
			conn.setSslCertStore( getSslCertStore() );
			conn.setSslProvider( getSslProvider() );
			conn.setSslCipherStrength( getSslCipherStrength() );
			conn.setSslEnabledCipherSuites( getSslEnabledCipherSuites() );
			conn.setSslEnabledProtocols( getSslEnabledProtocols() );
			conn.setSslSecurityFlags( getSslSecurityFlags() );
			conn.setSslAuthMode( getSslAuthMode() );
			conn.setSslStartMode( getSslStartMode() );
			conn.setSslProvider( getSslProvider() );
			// Accepted connections always run with SSL client mode off, whatever the server
			// setting.
			conn.setSslClientMode(false);
			conn
					.setSslCert( getSslCert() );
			conn.setOpen( isOpen() );
			// Stored before the thread starts, because the handle methods ignore IDs that are not
			// in the table.
			ThreadUtil.put( connections, connID, conn );
			new ClientRunner( conn )
					.start();
		}
		return pvAccept[0];
	}

	/**
	 * Runs the close of the given connection while holding its lock.
	 */
	protected void closeClient( Object cc )
	{
		// cc must be a ServerConnection.
		ServerConnection cc2 = (ServerConnection) cc;
		synchronized ( cc2.getLock() )
		{
			cc2.close(true, false);
		}
	}

	/**
	 * Creates the ServerConnection object for an accepted socket.
	 */
	protected SocketConnection createConnection( Socket s, String connID )
	{
		// The connection gets the server's lock, so both synchronize on the same object.
		return new ServerConnection( this, s, lock, connID );
	}

	/**
	 * Sets the maximum number of connections that are accepted.
	 * 
	 * @see #getMaxConnections
	 */
	public void setMaxConnections( int max ) throws EncodingException
	{
		synchronized ( lock )
		{
			maxConnections = max;
		}
	}

	public int getMaxConnections()
	{
		int rc;
		synchronized ( lock )
		{
			rc = maxConnections;
		}
		return rc;
	}

	/**
	 * Returns the table of current connections, keyed by connection ID.
	 */
	public Hashtable getConnections()
	{
		// This is the live table, not a copy.
		return connections;
	}

	public int getConnectionCount()
	{
		int rc;
		synchronized ( lock )
		{
			rc = connectionCount;
		}
		return rc;
	}

	/**
	 * This method returns the ConnectionElement for the given ConnectionID.
	 * 
	 * @param cID
	 *            The ConnectionID to grab the ConnectionElement from
	 */
	protected SocketConnection getConnection( Object cID ) throws EncodingException
	{
		Object rc = null;
		synchronized ( lock )
		{
			rc = ThreadUtil.get( connections, cID );
		}
		// An unknown ID raises error 126 instead of returning null.
		if ( rc == null )
			throw new EncodingException(
					ERROR_INVALID_CONNECTION,
					"Invalid connectionID." );
		return (SocketConnection) rc;
	}

	protected void fireEventWithFlags( String connectionID, int option,
			boolean[] pvr )
	{
		if ( eventHandler != null )
			eventHandler.onConnectionRequest( connectionID, option, pvr );
	}

	public void handleEvent( Object connectionID, int option, String reason )
	{

		// Events for IDs not in the table are dropped. Option 0 counts a connection; any other
		// option removes it after the event has been fired.
		if ( connections.containsKey( connectionID ) )
		{
			if ( option == 0 )
				connectionCount++;
			fireEvent( (String) connectionID, option, reason );
			if ( option != 0 )
			{
				// Remove it because it was rejected.
				if ( connections.containsKey( connectionID ) )
					connections.remove( connectionID );
			}
		}
	}

	protected void fireEvent( String connectionID, int option, String reason )
	{
		if ( eventHandler != null )
			eventHandler.onConnected(connectionID, option, reason );
	}

	/**
	 * Forwards data received on a connection to the event handler.
	 */
	public void handleBytes( Object connectionID, byte[] buffer, boolean multicast )
	{
		fireBytes( (String) connectionID, buffer, multicast );
	}

	protected void fireBytes( String connectionID, byte[] buffer, boolean multicast )
	{
		if ( eventHandler != null )
			eventHandler.onDataIn( connectionID, buffer, multicast );
	}

	public void handleError( Object connectionID, int errorCode, String description )
	{
		if ( connections.containsKey( connectionID ) )
		{
			fireError( (String) connectionID, errorCode, description );
			// Decremented only for IDs still in the table, so a second error for the same ID
			// changes nothing.
			connectionCount--;
			connections.remove( connectionID );
		}
	}

	protected void fireError( String connectionID, int errorCode, String description )
	{
		if ( eventHandler != null )
			eventHandler.onDisconnected( connectionID, errorCode, description );
	}

	public void handleClose( Object connectionID )
	{
		fireClose( (String) connectionID );
	}

	public void fireClose( String connectionID )
	{
		if ( eventHandler != null )
			eventHandler.onClose( connectionID );
	}

	public void handleMessage( Object connectionID, int type, String msg )
	{
		fireMessage( (String) connectionID, type, msg );
	}

	protected void fireMessage( String connID, int option, String msg )
	{
		if ( eventHandler != null )
			eventHandler.onMessage(option, connID + ": " + msg );
	}

	/**
	 * Passes a text for the given connection on to the listener, if any.
	 * 
	 * @param connectionID
	 *            the connection the text belongs to
	 * @param string
	 */
	public void sendToListener( Object connectionID, String string )
	{
		if ( listener != null )
			listener.onText( (String) connectionID, string );
	}

	/**
	 * Passes a request for the given connection on to the listener, if any.
	 */
	public void notifyListener( Object connectionID, byte[] buffer, String response, String localIP, String remoteIP, boolean[] pvr )
	{
		if ( listener != null )
			listener.onRequest( (String) connectionID, buffer, response,
					localIP, remoteIP, pvr );
	}

	/**
	 * One thread per accepted connection.
	 */
	class ClientRunner extends Thread
	{
		private SocketConnection connection = null;

		public ClientRunner( SocketConnection connection )
		{
			this.connection = connection;
		}

		@Override
		public void run()
		{
			// Reads the connection until the client leaves, then closes it.
			( (ServerConnection) connection ).attach( null );
			// Runs only after attach has returned, and holds the connection's lock.
			closeClient( connection );
		}

	}
}
