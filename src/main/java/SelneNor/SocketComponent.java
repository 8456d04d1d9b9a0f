package SelneNor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The listening side of a TCP server: binds the local host and port, accepts connections on its
 * own thread and hands each socket to accept (refusing it while the server is full), and keeps
 * the socket and TLS settings the connections it creates are given.
 */
public abstract class SocketComponent extends ConfigurableBase {
  /** No end-of-line sequence: connections hand data on as it arrives. */
  public static final byte[] DEFAULT_BUFFER = SocketConnection.DEFAULT_BUFFER;

  protected Object client;
  protected boolean autoConnect = true;
  protected boolean acceptConnections = true;
  protected boolean listenerHosted = false;
  protected boolean disposing = false;
  protected boolean sslInitialized = false;

  private String localHost = "";
  private int localPort = 0;
  private int backlog = 50;
  private int socketTimeout = 0;
  private int sendBufferSize = 16384;
  private int receiveBufferSize = 16384;
  private boolean linger = true;
  private int lingerTime = 0;
  private boolean noDelay = false;
  private int timeToLive = 0;
  private String encoding = "";
  private String sslProvider = "";
  private int sslCipherStrength = 0;
  private int sslEnabledProtocols = 0;
  private String sslEnabledCipherSuites = "*";
  private int sslSecurityFlags = 0;
  private int sslStartMode = 3;
  private String sslCertStore = "";
  private String sslCertStorePassword = "";
  private boolean sslAuthMode = false;
  private String sslCert = "";
  private boolean sslClientMode = false;

  private ServerSocket serverSocket = null;
  private Thread acceptThread = null;

  protected SocketComponent(Object client, Object syncObject) {
    super(syncObject != null ? syncObject : new Object());
    this.client = client;
  }

  public abstract void setOpen(boolean value);

  public abstract boolean isOpen();

  /** Handles an accepted socket; false refuses it (the socket is then closed). */
  protected abstract boolean accept(Socket socket) throws EncodingException;

  /** Whether the connections are kept alive (TCP keep-alive). */
  public abstract boolean isKeepAlive();

  public abstract void setKeepAlive(boolean keepAlive);

  /** Whether another connection may be accepted. */
  protected boolean hasCapacity() {
    return true;
  }

  public boolean isListening() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  /**
   * Starts (true) or stops (false) listening on the local host and port. A local port of 0 takes
   * any free port: getLocalPort tells which.
   */
  public void shutdown(boolean listen) throws EncodingException {
    synchronized (lock) {
      if (listen) {
        if (isListening())
          return;
        try {
          ServerSocket server = new ServerSocket();
          server.setReuseAddress(true);
          InetAddress address = localHost.length() == 0 ? null : InetAddress.getByName(localHost);
          server.bind(new InetSocketAddress(address, localPort), backlog);
          serverSocket = server;
          localPort = server.getLocalPort();
        } catch (IOException e) {
          throw new EncodingException(e, 303, "Cannot listen on port " + localPort + ": " + EncodingException.getMessage(e));
        }
        setOpen(true);
        startAccepting(serverSocket);
      } else {
        ServerSocket server = serverSocket;
        serverSocket = null;
        acceptThread = null;
        if (server != null) {
          try {
            server.close();
          } catch (IOException ignored) {
            // no longer listening either way
          }
        }
        setOpen(false);
      }
    }
  }

  private void startAccepting(final ServerSocket server) {
    acceptThread = new Thread("listener :" + server.getLocalPort()) {
      @Override
      public void run() {
        while (serverSocket == server && !server.isClosed()) {
          Socket socket;
          try {
            socket = server.accept();
          } catch (IOException e) {
            break;
          }
          boolean taken = false;
          try {
            taken = acceptConnections && hasCapacity() && accept(socket);
          } catch (Exception e) {
            setError(e);
          }
          if (!taken) {
            try {
              socket.close();
            } catch (IOException ignored) {
              // refused anyway
            }
          }
        }
      }
    };
    acceptThread.setDaemon(true);
    acceptThread.start();
  }

  /** Stops listening; finalize tells that the component is being disposed of. */
  public void stop(boolean finalize) {
    if (finalize)
      disposing = true;
    try {
      shutdown(false);
    } catch (EncodingException e) {
      setError(e);
    }
  }

  /** Lets the other threads run while the caller waits for them. */
  public void doEvents() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Checks the TLS settings before listening with TLS: the key store must exist. */
  protected void initializeSsl() throws EncodingException {
    if (sslCertStore.length() == 0 || !new File(sslCertStore).isFile())
      throw new EncodingException(305, "No server certificate: set SSLCertStore to a PKCS#12 or JKS key store.");
    sslInitialized = true;
  }

  /** Reads (a bare name) or sets a setting; names it does not know go to the common settings. */
  protected String getOption(ParameterToken option) throws EncodingException {
    if (option.nameMatches("LocalPort") || option.nameMatches(ServerConfigKeys.LISTENING_PORT)) {
      if (option.isBare())
        return "" + getLocalPort();
      setLocalPort(option.getInt());
    } else if (option.nameMatches("LocalHost")) {
      if (option.isBare())
        return getLocalHost();
      setLocalHost(option.getValue());
    } else if (option.nameMatches(ServerConfigKeys.KEEP_ALIVE)) {
      if (option.isBare())
        return "" + isKeepAlive();
      setKeepAlive(option.getBoolean());
    } else if (option.nameMatches("Backlog")) {
      if (option.isBare())
        return "" + backlog;
      backlog = option.getInt();
    } else if (option.nameMatches("SocketTimeout") || option.nameMatches("DefaultTimeout")) {
      if (option.isBare())
        return "" + socketTimeout;
      setSocketTimeout(option.getInt());
    } else if (option.nameMatches("NoDelay") || option.nameMatches("TcpNoDelay")) {
      if (option.isBare())
        return "" + noDelay;
      noDelay = option.getBoolean();
    } else if (option.nameMatches("Linger")) {
      if (option.isBare())
        return "" + linger;
      linger = option.getBoolean();
    } else if (option.nameMatches("LingerTime")) {
      if (option.isBare())
        return "" + lingerTime;
      lingerTime = option.getInt();
    } else if (option.nameMatches("TTL")) {
      if (option.isBare())
        return "" + timeToLive;
      timeToLive = option.getInt();
    } else if (option.nameMatches("SendBufferSize") || option.nameMatches("OutBufferSize")) {
      if (option.isBare())
        return "" + sendBufferSize;
      setSendBufferSize(option.getInt());
    } else if (option.nameMatches("ReceiveBufferSize") || option.nameMatches("InBufferSize")) {
      if (option.isBare())
        return "" + receiveBufferSize;
      setReceiveBufferSize(option.getInt());
    } else if (option.nameMatches("SSLCertStore") || option.nameMatches(ServerConfigKeys.SSL_CERT)) {
      if (option.isBare())
        return sslCertStore;
      sslCertStore = option.getValue();
    } else if (option.nameMatches("SSLCertStorePassword")) {
      if (option.isBare())
        return "";
      sslCertStorePassword = option.getValue();
    } else if (option.nameMatches("SSLStartMode")) {
      if (option.isBare())
        return "" + sslStartMode;
      sslStartMode = option.getInt();
    } else if (option.nameMatches(ServerConfigKeys.SSL_AUTHENTICATE_CLIENTS)) {
      if (option.isBare())
        return "" + sslAuthMode;
      sslAuthMode = option.getBoolean();
    } else {
      return applyConfig(new KeyValueParameter(option.isBare() ? option.getName() : option.getName() + "=" + option.getValue()));
    }
    return "";
  }

  public String config(String setting) throws EncodingException {
    return getOption(new ParameterToken(setting));
  }

  // ------------------------------------------------------------------ settings

  public int getLocalPort() {
    return localPort;
  }

  public void setLocalPort(int port) throws EncodingException {
    if (port < 0 || port > 65535)
      throw new EncodingException(202, "Port number out of range: " + port + ".");
    if (isListening() && port != localPort)
      throw new EncodingException(306, "Cannot change the local port while listening.");
    localPort = port;
  }

  public String getLocalHost() {
    return localHost;
  }

  public void setLocalHost(String host) {
    localHost = host == null ? "" : host.trim();
  }

  public void setSocketTimeout(int seconds) {
    socketTimeout = seconds;
  }

  public int getSocketTimeout() {
    return socketTimeout;
  }

  public int getSendBufferSize() {
    return sendBufferSize;
  }

  public void setSendBufferSize(int size) {
    sendBufferSize = size;
  }

  public int getReceiveBufferSize() {
    return receiveBufferSize;
  }

  public void setReceiveBufferSize(int size) {
    receiveBufferSize = size;
  }

  public boolean isLinger() {
    return linger;
  }

  public int getLingerTime() {
    return lingerTime;
  }

  public boolean isNoDelay() {
    return noDelay;
  }

  public int getTimeToLive() {
    return timeToLive;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String charset) {
    encoding = charset == null ? "" : charset;
  }

  public String getSslProvider() {
    return sslProvider;
  }

  public void setSslProvider(String provider) {
    sslProvider = provider;
  }

  public int getSslCipherStrength() {
    return sslCipherStrength;
  }

  public void setSslCipherStrength(int strength) {
    sslCipherStrength = strength;
  }

  public int getSslEnabledProtocols() {
    return sslEnabledProtocols;
  }

  public void setSslEnabledProtocols(int protocols) {
    sslEnabledProtocols = protocols;
  }

  public String getSslEnabledCipherSuites() {
    return sslEnabledCipherSuites;
  }

  public void setSslEnabledCipherSuites(String suites) {
    sslEnabledCipherSuites = suites;
  }

  public int getSslSecurityFlags() {
    return sslSecurityFlags;
  }

  public void setSslSecurityFlags(int flags) {
    sslSecurityFlags = flags;
  }

  public int getSslStartMode() {
    return sslStartMode;
  }

  public String getSslCertStore() {
    return sslCertStore;
  }

  public String getSslCertStorePassword() {
    return sslCertStorePassword;
  }

  public boolean getSslAuthMode() {
    return sslAuthMode;
  }

  public String getSslCert() {
    return sslCert;
  }

  public boolean isSslClientMode() {
    return sslClientMode;
  }

  public void setSslClientMode(boolean value) {
    sslClientMode = value;
  }
}
