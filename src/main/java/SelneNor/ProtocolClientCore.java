package SelneNor;

/**
 * A client of a line-based command protocol (FTP-like): connects, reads the greeting, logs in
 * with USER and PASS where a user is set, and sends commands reading their replies (three-digit
 * code; "code-" lines continue up to the "code " line). Everything sent and received goes to
 * the listener's log.
 */
class ProtocolClientCore extends SocketClientBase
{
  private Logger2 listener;
  private String user = "";
  private String password = "";
  private String localFile = "";
  private int idleTimeout = 0;
  private long lastActivity = 0;

  public ProtocolClientCore(Object client, Object context)
  {
    super(client, context);
    listener = client instanceof Logger2 ? (Logger2) client : null;
    setLineMode(true);
    defaultRemotePort = 21;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user) throws EncodingException
  {
    this.user = user == null ? "" : user;
  }

  public String getPassword()
  {
    return password;
  }

  public String getLocalFile()
  {
    return localFile;
  }

  public int getIdleTimeout()
  {
    return idleTimeout;
  }

  /** Seconds after which an idle connection is closed and opened again before the next command; 0: never. */
  public void setIdleTimeout(int seconds) throws EncodingException
  {
    if (seconds < 0)
      throw new EncodingException(202, "Idle timeout cannot be negative.");
    idleTimeout = seconds;
  }

  public int getBytesTransferred()
  {
    return (int) bytesTransferred;
  }

  public void setBytesTransferred(int count) throws EncodingException
  {
    bytesTransferred = count;
  }

  @Override
  protected String accessParameter(KeyValueParameter param) throws EncodingException
  {
    if (param.matchesName("Password"))
    {
      if (param.isFlagOnly())
        return password;
      password = param.getValue();
      return "";
    }
    if (param.matchesName("LocalFile"))
    {
      if (param.isFlagOnly())
        return localFile;
      localFile = param.getValue();
      return "";
    }
    return super.accessParameter(param);
  }

  /** Connects, reads the greeting and logs in. */
  public void connect() throws EncodingException
  {
    connectAndWait();
    try
    {
      checkReply(readReply());
      if (user.length() > 0)
      {
        String reply = runCommand("USER " + user);
        if (reply.startsWith("3"))
          runCommand("PASS " + password);
      }
    }
    catch (EncodingException e)
    {
      closeSocket(false, false);
      throw e;
    }
  }

  /** Breaks the connection off at once. */
  public void abort() throws EncodingException
  {
    closeSocket(false, false);
  }

  /** Sends the command and returns the whole reply, whatever its code. */
  public String sendCommand(String command) throws EncodingException
  {
    if (idleTimeout > 0 && isConnected() && System.currentTimeMillis() - lastActivity > idleTimeout * 1000L)
    {
      closeSocket(true, false);
      connect();
    }
    if (!isConnected())
      throw new EncodingException(301, "Not connected.");
    byte[] data = toBytes(command + "\r\n");
    write(data, 0, data.length);
    onProtocolMessage("out", 0, command.startsWith("PASS ") ? "PASS ****" : command, "");
    return readReply();
  }

  /** Sends the command; a reply code of 400 or more is thrown. */
  public String runCommand(String command) throws EncodingException
  {
    return checkReply(sendCommand(command));
  }

  private String checkReply(String reply) throws EncodingException
  {
    if (reply.length() == 0 || reply.charAt(0) >= '4' || reply.charAt(0) < '1')
      throw new EncodingException(320, "Protocol error: " + reply);
    return reply;
  }

  private String readReply() throws EncodingException
  {
    waitForReply();
    String reply = lastReply;
    if (reply.length() >= 4 && reply.charAt(3) == '-')
    {
      String end = reply.substring(0, 3) + " ";
      StringBuffer all = new StringBuffer(reply);
      do
      {
        waitForReply();
        all.append("\r\n").append(lastReply);
      }
      while (!lastReply.startsWith(end));
      reply = all.toString();
    }
    lastActivity = System.currentTimeMillis();
    return reply;
  }

  @Override
  public void onProtocolMessage(String direction, int code, String text, String type)
  {
    if (listener != null)
      listener.logMessage(direction.equals("out") ? 2 : 1, (direction.equals("out") ? "> " : "< ") + text);
  }

  @Override
  public void onError(int code, String description)
  {
    if (listener != null)
      listener.logDetailed(0, "Error", getRemoteHost(), 0, code, 0, description, false);
  }

  @Override
  public void debug(int level, String text)
  {
    if (listener != null)
      listener.logMessage(level, text);
  }
}
