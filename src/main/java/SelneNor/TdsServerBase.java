package SelneNor;

import java.net.Socket;
import java.util.Hashtable;

/**
 * A TDS (SQL Server wire protocol) server: listens (port 1433 unless set), makes a handler for
 * each client it accepts (createHandler) and passes the data each client sends to its handler.
 * The events of the connections go to the abstract fire* and on* methods of the concrete server.
 */
public abstract class TdsServerBase extends ConnectionServer {
  /** The options statements are parsed with. */
  public static final SinkOptions PARSE_OPTIONS = Query.defaultSettings();
  public static final SinkOptions parseOptions = PARSE_OPTIONS;

  public static final int DEFAULT_PORT = 1433;

  /** The handlers of the connected clients, by connection id. */
  protected Hashtable clients;
  protected final Object clientLock = new Object();

  private int mode = 0;
  private int options = 0;
  private boolean strict = false;
  private int sendTimeout = 0;
  private int receiveTimeout = 0;
  private boolean timeoutsEnabled = false;
  private final Hashtable<String, String> aliases = new Hashtable<String, String>();

  protected TdsServerBase(Object owner, Object lock) {
    super(owner, lock);
    clients = connections;
    try {
      setLocalPort(DEFAULT_PORT);
    } catch (EncodingException e) {
      setError(e);
    }
  }

  /** Makes the handler of a client that connected. */
  protected abstract ServerConnection createHandler(Socket socket, String clientId);

  protected abstract void fireStart(String clientId, int code, String message);

  protected abstract void fireFlags(String clientId, int code, boolean[] flags);

  protected abstract void fireEnd(String clientId, int code, String message);

  protected abstract void fireFile(String clientId, byte[] data, String first, String second, String third,
      boolean[] flags);

  public abstract void onData(String clientId, byte[] data);

  public abstract void onBinary(String clientId, byte[] data);

  public abstract void onRecord(int type, String clientId, int code, String message, String[] args, byte[] data);

  @Override
  protected SocketConnection createConnection(Socket socket, String connectionId) {
    return createHandler(socket, connectionId);
  }

  public Hashtable getClients() {
    return clients;
  }

  /** Starts (true) or stops (false) listening. */
  public void startServer(boolean listen) throws EncodingException {
    shutdown(listen);
  }

  /** Stops listening and closes the connections of all clients. */
  public void stop() {
    stop(true);
  }

  /** Closes the connection of a client. */
  public void removeKey(String clientId) throws Exception {
    SocketConnection connection = (SocketConnection) ThreadUtil.get(clients, clientId);
    if (connection == null)
      throw new EncodingException(ERROR_INVALID_CONNECTION, "Invalid connectionID.");
    connection.close(true, true);
  }

  /** Applies a setting ("Name=Value"). */
  public void applyParameter(ParameterToken parameter) throws Exception {
    getOption(parameter);
  }

  /** Sends a message to a client. */
  public void send(ResultPacket packet) throws Exception {
    Object handler = ThreadUtil.get(clients, packet.clientId);
    if (!(handler instanceof TdsClientHandler))
      throw new EncodingException(ERROR_INVALID_CONNECTION, "Invalid connectionID.");
    ((TdsClientHandler) handler).sendMessage(packet.packetType, packet.data, true);
  }

  public void applyIndent(int mode) {
    setMode(mode);
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  /** The option flags of the server. */
  public void setDepth(int options) {
    this.options = options;
  }

  public int getOptions() {
    return options;
  }

  /** The send timeout in milliseconds: a client that does not take a response in that time is dropped. */
  public void setWidth(int milliseconds) throws EncodingException {
    sendTimeout = milliseconds;
    applyTimeouts();
  }

  /** The receive timeout in milliseconds: a client idle for that long is disconnected. */
  public void setHeight(int milliseconds) throws EncodingException {
    receiveTimeout = milliseconds;
    applyTimeouts();
  }

  /** Whether the timeouts are in force. */
  public void setVisible(boolean enabled) throws EncodingException {
    timeoutsEnabled = enabled;
    applyTimeouts();
  }

  private void applyTimeouts() {
    int seconds = timeoutsEnabled ? Math.max(sendTimeout, receiveTimeout) / 1000 : 0;
    setTimeout(seconds);
  }

  /** In strict mode a login must name a database the user may use. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public boolean isStrict() {
    return strict;
  }

  /** Sets a server variable (@@name) the clients can read. */
  public void setAlias(String name, String value) {
    String key = name.startsWith("@@") ? name : "@@" + name;
    if (value == null)
      aliases.remove(key.toUpperCase());
    else
      aliases.put(key.toUpperCase(), value);
  }

  public String getAlias(String name) {
    return name == null ? null : aliases.get(name.toUpperCase());
  }

  /** Applies settings given as "Name=Value;Name=Value". */
  public void initialize(String settings, ConnectionOptions2 options) throws QbException3 {
    if (StringUtils2.isNullOrEmpty(settings))
      return;
    ConnectionStringParser parser = new ConnectionStringParser(settings);
    ConnectionParam setting;
    while ((setting = parser.next()) != null) {
      if (setting.key == null)
        continue;
      try {
        applyParameter(new ParameterToken(setting.key + "=" + setting.value));
      } catch (Exception e) {
        throw new QbException3("Protocol", EncodingException.messageOf(e));
      }
    }
  }

  // ------------------------------------------------------------------ events of the connections

  @Override
  protected void fireEventWithFlags(String address, int port, boolean[] accept) {
    fireFlags(address, port, accept);
  }

  @Override
  protected void fireEvent(String connectionId, int code, String description) {
    fireStart(connectionId, code, description);
  }

  @Override
  protected void fireBytes(String connectionId, byte[] data, boolean endOfLine) {
    onData(connectionId, data);
    Object handler = ThreadUtil.get(clients, connectionId);
    if (handler instanceof TdsClientHandler)
      ((TdsClientHandler) handler).receivePacketData(data);
  }

  @Override
  protected void fireMessage(String connectionId, int level, String message) {
    onRecord(level, connectionId, 0, message, null, null);
  }

  @Override
  public void sendToListener(Object connectionId, String message) {
    onRecord(2, (String) connectionId, 0, message, null, null);
  }

  @Override
  public void notifyListener(Object connectionId, byte[] certificate, String subject, String issuer, String status,
      boolean[] accept) {
    fireFile((String) connectionId, certificate, subject, issuer, status, accept);
  }
}
