package SelneNor;

import java.io.InputStream;
import java.net.Socket;

/**
 * Represents a single client connection on the server side.
 */
public class ServerConnection extends SocketConnection implements Cloneable {
	private ProtocolHandler handler = null;
	private int pending = 0;

	/**
	 * Indicates if the connection is closed
	 */
	protected boolean closed = false;
	
	/**
	 * Holds the session key assigned to this client connection instance
	 */
	protected String sessionKey = null;
	
	/**
	 * Builds a ServerConnection object using a handler,
	 * socket, owner, and session key
	 * 
	 * @param handler
	 *            Receives the events of this connection
	 * @param socket
	 *            The socket that this object wraps
	 * @param owner
	 *            The owner passed on to the base connection
	 * @param sessionKey
	 *            The assigned session key
	 */
	protected ServerConnection(ProtocolHandler handler, Socket socket, Object owner, String sessionKey) {
		super(/* client */null, socket, owner);
		this.handler = handler;
		this.pending = this.extendedMode ? 16 : 0;
		this.sessionKey = sessionKey;
	}
	
	 /**
   * Sets the closed status of the connection using a boolean
   * 
   * @param value
   *            The boolean value to set the closed status to
   */
	@Override
	public void setClosed(boolean value) {
		this.closed = value;
	}

	/**
	 * @see SelneNor.SocketConnectionBase#isClosed()
	 * @return this.closed
	 */
	@Override
	public boolean isClosed() {
		return this.closed;
	}

	public void attach(InputStream inputSource) {
		this.processStream(inputSource);
	}
	
	public String getSessionKey() {
		return this.sessionKey;
	}

	public String getConnectionId() {
		return this.getId();
	}

	@Override
	public void reportError(int errorCode, String errorMessage) {
		this.handler.handleError((Object) this.sessionKey, errorCode, errorMessage);
	}

	@Override
	public void reportWarning(int warningCode, String warningMessage) {
		this.handler.handleMessage((Object) this.sessionKey, warningCode, warningMessage);
	}

	@Override
	public void reportInfo(int infoCode, String infoMessage) {
		this.handler.handleEvent((Object) this.sessionKey, infoCode, infoMessage);
	}

	@Override
	public void onClose() {
		this.handler.handleClose(this.sessionKey);
	}

	@Override
	public void onData(byte[] data, boolean binary) {
		// While pending, a first packet starting with 14 00 00 0C is dropped.
		if (this.pending > 0 && data[0] == 0x14 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x0C) {
			this.pending = 0;
			return;
		}
		this.pending = 0;
		this.handler.handleBytes((Object) this.sessionKey, data, binary);
	}

	@Override
	public void onText(String text) {
		this.handler.sendToListener(this.sessionKey, text);
	}

	@Override
	public void onBinaryData(byte[] publicKey, String pad, String key, String algorithm, boolean[] cipher) {
		this.handler.notifyListener(this.sessionKey, publicKey, pad, key, algorithm, cipher);
	}

	protected void receiveData(byte[] data) {
		this.receiveData(data, /* always */1);
	}
	
	/**
	 * Connections cannot be cloned.
	 */
	@Override
	public Object clone() {
		throw new EncodingException(0x2be, "Clone is not supported by Connection.");
	}
}
