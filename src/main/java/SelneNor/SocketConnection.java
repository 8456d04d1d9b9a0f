package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One accepted TCP connection of a server: reads what the client sends and hands it on as data
 * events (whole lines when an end-of-line sequence is set, blocks as they come otherwise), sends
 * data, and closes. The on* and report* methods are the events a connection class overrides.
 */
public class SocketConnection extends ConfigurableBase {
  /** No end-of-line sequence: data is handed on as it arrives. */
  public static final byte[] DEFAULT_BUFFER = new byte[0];

  public static final int DISCONNECT_GRACEFUL = 0;
  public static final int DISCONNECT_IMMEDIATE = 1;

  protected Object client;
  protected Socket socket;
  protected InputStream input;
  protected OutputStream output;
  /** Set where TLS records of the handshake may reach the data stream (the first block is then checked). */
  protected boolean extendedMode = false;

  private String id = "";
  private byte[] endOfLine = DEFAULT_BUFFER;
  private int maxBufferSize = 2048;
  private boolean autoRead = true;
  private boolean persistent = false;
  private boolean open = false;
  private boolean closeRequested = false;
  private boolean disconnectNotified = false;
  private int disconnectMode = DISCONNECT_GRACEFUL;
  private int socketTimeout = 0;
  private boolean linger = true;
  private int lingerTime = 0;
  private boolean noDelay = false;
  private int timeToLive = 0;
  private int sendBufferSize = 16384;
  private int receiveBufferSize = 16384;
  private String localHost = "";
  private String encoding = "";
  private String sslEnabledCipherSuites = "*";
  private String sslCertStore = "";
  private String sslCertStorePassword = "";
  private String sslProvider = "";
  private int sslCipherStrength = 0;
  private int sslEnabledProtocols = 0;
  private int sslSecurityFlags = 0;
  private boolean sslAuthMode = false;
  private int sslStartMode = 3;
  private boolean sslClientMode = false;
  private String sslCert = "";
  private OutputStream sink = null;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

  public SocketConnection(Object client, Socket socket, Object owner) {
    super(owner);
    this.client = client;
    this.socket = socket;
    if (socket != null)
      this.id = "" + socket.hashCode();
  }

  public String getId() {
    return id;
  }

  public Object getLock() {
    return lock;
  }

  public Socket getSocket() {
    return socket;
  }

  public InputStream getInputStream() throws EncodingException {
    try {
      if (input == null)
        input = socket.getInputStream();
      return input;
    } catch (IOException e) {
      throw new EncodingException(e, 302, "Cannot read from the connection: " + EncodingException.getMessage(e));
    }
  }

  public void setClosed(boolean value) {
    closed = value;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isActive() {
    Socket s = socket;
    return s != null && !s.isClosed() && !isClosed();
  }

  public boolean isOpen() {
    return open;
  }

  /** Marks the connection open; with automatic reading on, a thread starts reading it. */
  public void setOpen(boolean value) {
    if (value && !open) {
      open = true;
      applySocketOptions();
      if (autoRead) {
        Thread reader = new Thread("connection " + id) {
          @Override
          public void run() {
            processStream(null);
          }
        };
        reader.setDaemon(true);
        reader.start();
      }
    } else if (!value && open) {
      close(true, true);
    }
  }

  private void applySocketOptions() {
    Socket s = socket;
    if (s == null)
      return;
    try {
      s.setSoTimeout(socketTimeout * 1000);
      s.setTcpNoDelay(noDelay);
      s.setKeepAlive(persistent);
      s.setSoLinger(!linger || lingerTime > 0, lingerTime);
      s.setSendBufferSize(sendBufferSize);
      s.setReceiveBufferSize(receiveBufferSize);
      if (timeToLive > 0)
        s.setTrafficClass(timeToLive);
    } catch (IOException e) {
      reportWarning(0, "Cannot set the socket options: " + EncodingException.getMessage(e));
    }
  }

  /**
   * Reads the connection until the client closes it (or it is closed), handing what arrives on;
   * reads the socket's own stream when none is given.
   */
  public void processStream(InputStream stream) {
    try {
      InputStream in = stream != null ? stream : getInputStream();
      if (sslStartMode == 0 && !(socket instanceof SSLSocket)) {
        startTls();
        in = getInputStream();
      }
      reportInfo(0, "OK");
      byte[] buffer = new byte[Math.max(receiveBufferSize, 4096)];
      while (!isClosed()) {
        int n;
        try {
          n = in.read(buffer);
        } catch (SocketTimeoutException idle) {
          if (socketTimeout > 0) {
            reportError(301, "Timeout: the connection was idle for " + socketTimeout + " seconds.");
            break;
          }
          continue;
        }
        if (n < 0)
          break;
        byte[] block = new byte[n];
        System.arraycopy(buffer, 0, block, 0, n);
        receiveData(block, 0);
        if (closeRequested)
          break;
      }
      receiveData(new byte[0], 1);
    } catch (Exception e) {
      if (!isClosed())
        reportWarning(302, EncodingException.getMessage(e));
    } finally {
      close(true, disconnectMode == DISCONNECT_GRACEFUL);
    }
  }

  /**
   * Hands received bytes on: to the stream set by copyOut, else as data events, split into lines
   * when an end-of-line sequence is set. With flush set, what is left without end of line goes too.
   */
  protected void receiveData(byte[] data, int flush) {
    if (sink != null) {
      try {
        sink.write(data);
      } catch (IOException e) {
        reportWarning(302, EncodingException.getMessage(e));
      }
      return;
    }
    if (endOfLine.length == 0) {
      if (data.length > 0)
        onData(data, false);
      return;
    }
    for (int i = 0; i < data.length; i++) {
      pending.write(data[i]);
      if (endsWithEol()) {
        byte[] all = pending.toByteArray();
        byte[] line = new byte[all.length - endOfLine.length];
        System.arraycopy(all, 0, line, 0, line.length);
        pending.reset();
        onData(line, true);
      } else if (maxBufferSize > 0 && pending.size() >= maxBufferSize) {
        byte[] part = pending.toByteArray();
        pending.reset();
        onData(part, false);
      }
    }
    if (flush != 0 && pending.size() > 0) {
      byte[] part = pending.toByteArray();
      pending.reset();
      onData(part, false);
    }
  }

  private boolean endsWithEol() {
    int size = pending.size();
    if (size < endOfLine.length)
      return false;
    byte[] all = pending.toByteArray();
    for (int i = 0; i < endOfLine.length; i++)
      if (all[size - endOfLine.length + i] != endOfLine[i])
        return false;
    return true;
  }

  /** Starts TLS on the accepted socket as the server, with the certificate of the configured key store. */
  protected void startTls() throws EncodingException {
    try {
      KeyStore store = KeyStore.getInstance(sslCertStore.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
      FileInputStream file = new FileInputStream(sslCertStore);
      try {
        store.load(file, sslCertStorePassword.toCharArray());
      } finally {
        file.close();
      }
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, sslCertStorePassword.toCharArray());
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keys.getKeyManagers(), null, null);
      SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(socket,
          socket.getInetAddress().getHostAddress(), socket.getPort(), true);
      tls.setUseClientMode(sslClientMode);
      if (sslEnabledCipherSuites != null && sslEnabledCipherSuites.length() > 0 && !"*".equals(sslEnabledCipherSuites))
        tls.setEnabledCipherSuites(sslEnabledCipherSuites.split("\\s*,\\s*"));
      tls.setNeedClientAuth(sslAuthMode);
      tls.startHandshake();
      if (sslAuthMode) {
        X509Certificate peer = (X509Certificate) tls.getSession().getPeerCertificates()[0];
        boolean[] accept = new boolean[] { true };
        onBinaryData(peer.getEncoded(), peer.getSubjectX500Principal().getName(), peer.getIssuerX500Principal().getName(),
            "OK", accept);
        if (!accept[0])
          throw new EncodingException(305, "The client certificate was not accepted.");
      }
      onText("TLS negotiated: " + tls.getSession().getProtocol() + " " + tls.getSession().getCipherSuite());
      socket = tls;
      input = tls.getInputStream();
      output = tls.getOutputStream();
      refreshMode();
    } catch (EncodingException e) {
      throw e;
    } catch (Exception e) {
      throw new EncodingException(e, 305, "TLS negotiation failed: " + EncodingException.getMessage(e));
    }
  }

  // ------------------------------------------------------------------ sending

  public void sendBytes(byte[] data) throws EncodingException {
    sendBytes(data, 0, data.length);
  }

  public void sendBytes(byte[] data, int offset, int length) throws EncodingException {
    try {
      synchronized (this) {
        if (output == null) {
          if (socket == null)
            throw new EncodingException(301, "The connection is closed.");
          output = socket.getOutputStream();
        }
        output.write(data, offset, length);
      }
    } catch (IOException e) {
      throw new EncodingException(e, 302, "Cannot send data: " + EncodingException.getMessage(e));
    }
  }

  public void send(String text) throws EncodingException {
    try {
      sendBytes(encoding.length() == 0 ? text.getBytes("ISO-8859-1") : text.getBytes(encoding));
    } catch (java.io.UnsupportedEncodingException e) {
      throw new EncodingException(202, "Unsupported charset \"" + encoding + "\".");
    }
  }

  /** Sends all of a stream. */
  public void copyIn(InputStream stream) throws EncodingException {
    byte[] buffer = new byte[8192];
    try {
      int n;
      while ((n = stream.read(buffer)) > 0)
        sendBytes(buffer, 0, n);
    } catch (IOException e) {
      throw new EncodingException(e, 302, "Cannot read the data to send: " + EncodingException.getMessage(e));
    }
  }

  /** From now on, what the client sends goes to this stream instead of the data events. */
  public void copyOut(OutputStream stream) {
    sink = stream;
  }

  public void flush(boolean close) throws EncodingException {
    try {
      synchronized (this) {
        if (output != null)
          output.flush();
      }
    } catch (IOException e) {
      throw new EncodingException(e, 302, "Cannot send data: " + EncodingException.getMessage(e));
    }
    if (close)
      close(true, true);
  }

  // ------------------------------------------------------------------ closing

  /** Asks the reading loop to end after what it is handing on. */
  public void requestClose() {
    closeRequested = true;
    close(false, true);
  }

  /** Closes the socket; notify raises the disconnected event (once), graceful shuts the output down first. */
  public void close(boolean notify, boolean graceful) {
    Socket s;
    synchronized (this) {
      s = socket;
      setClosed(true);
    }
    if (s != null && !s.isClosed()) {
      try {
        if (graceful && !(s instanceof SSLSocket))
          s.shutdownOutput();
      } catch (IOException ignored) {
        // the socket is closed below anyway
      }
      try {
        s.close();
      } catch (IOException ignored) {
        // nothing more to release
      }
    }
    if (notify && !disconnectNotified) {
      disconnectNotified = true;
      reportError(0, "Connection closed.");
      onClose();
    }
  }

  public void disconnect(int mode) {
    close(true, mode == DISCONNECT_GRACEFUL);
  }

  public int getDisconnectMode() {
    return disconnectMode;
  }

  public void setDisconnectMode(int mode) {
    disconnectMode = mode;
  }

  /** Drops what was received but not handed on yet and the stream set by copyOut. */
  public void reset() {
    pending.reset();
    sink = null;
    closeRequested = false;
  }

  // ------------------------------------------------------------------ settings

  public void setAutoRead(boolean value) {
    autoRead = value;
  }

  public void setSocketTimeout(int seconds) {
    socketTimeout = seconds;
  }

  public void setDataBuffer(byte[] eol) {
    endOfLine = eol == null ? DEFAULT_BUFFER : eol;
  }

  public void setPersistent(boolean value) {
    persistent = value;
  }

  public void setMaxBufferSize(int size) {
    maxBufferSize = size;
  }

  public void setLinger(boolean value) {
    linger = value;
  }

  public void setNoDelay(boolean value) {
    noDelay = value;
  }

  public void setLingerTime(int seconds) {
    lingerTime = seconds;
  }

  public void setTimeToLive(int value) {
    timeToLive = value;
  }

  public void setLocalHost(String host) {
    localHost = host == null ? "" : host;
  }

  public String getLocalHost() {
    return localHost;
  }

  public void setSendBufferSize(int size) {
    sendBufferSize = size;
  }

  public void setReceiveBufferSize(int size) {
    receiveBufferSize = size;
  }

  public void setEncoding(String charset) {
    encoding = charset == null ? "" : charset;
  }

  public void setSslEnabledCipherSuites(String suites) {
    sslEnabledCipherSuites = suites;
  }

  public void setSslCertStore(String path) {
    sslCertStore = path == null ? "" : path;
  }

  public void setSslCertStorePassword(String password) {
    sslCertStorePassword = password == null ? "" : password;
  }

  public void setSslProvider(String provider) {
    sslProvider = provider;
  }

  public void setSslCipherStrength(int strength) {
    sslCipherStrength = strength;
  }

  public void setSslEnabledProtocols(int protocols) {
    sslEnabledProtocols = protocols;
  }

  public void setSslSecurityFlags(int flags) {
    sslSecurityFlags = flags;
  }

  public void setSslAuthMode(boolean authenticateClients) {
    sslAuthMode = authenticateClients;
  }

  /** 0: TLS at once on connection; 3: no TLS. */
  public void setSslStartMode(int mode) {
    sslStartMode = mode;
  }

  public void setSslClientMode(boolean value) {
    sslClientMode = value;
  }

  public void setSslCert(String certificate) {
    sslCert = certificate == null ? "" : certificate;
  }

  public boolean isSecureConnection() {
    return socket instanceof SSLSocket;
  }

  // ------------------------------------------------------------------ events

  /** The connection ended (code 0 when closed normally). */
  public void reportError(int code, String message) {
  }

  public void reportWarning(int code, String message) {
  }

  /** The connection is up (code 0). */
  public void reportInfo(int code, String message) {
  }

  public void onClose() {
  }

  public void onData(byte[] data, boolean endOfLine) {
  }

  public void onText(String message) {
  }

  /** TLS started on the connection: what depends on it is worked out again. */
  public void refreshMode() {
  }

  public void onBinaryData(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
  }
}
