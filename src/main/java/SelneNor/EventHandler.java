package SelneNor;

/**
 * Receives the events of a session's connection: connections and their activity keep the session's
 * cached instances alive (see {@link AbstractQbSession#updateAccessTime}), disconnections drop them
 * from the expiry table, and errors, records and packets go to the session's log.
 */
class EventHandler implements ResultSink2 {
  private final AbstractQbSession session;

  EventHandler(AbstractQbSession session) {
    this.session = session;
  }

  public void onStart(String clientId, int code, String message) {
    session.updateAccessTime(clientId, false);
    session.logInfo("[" + clientId + "] connected" + (code == 0 ? "" : ": " + code + " " + message));
  }

  public void onEnd(String clientId, int code, String message) {
    session.logErrorFormatted(clientId, code, "[" + clientId + "] error " + code + ": " + message, null);
  }

  public void onError(String clientId, int code, String message) {
    session.updateAccessTime(clientId, true);
    session.logInfo("[" + clientId + "] disconnected" + (code == 0 ? "" : ": " + code + " " + message));
  }

  public void onFile(String clientId, byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    session.logInfo("[" + clientId + "] client certificate " + subject + " issued by " + issuer + " (" + status + ")"
        + (accept != null && accept.length > 0 && !accept[0] ? ": refused" : ""));
  }

  public void onFlags(String address, int port, boolean[] accept) {
    if (accept != null && accept.length > 0 && !accept[0])
      session.logError("Refused a connection from " + address + ":" + port + ".");
  }

  public void onData(String clientId, byte[] data) {
    session.updateAccessTime(clientId, false);
  }

  public void onBinary(String clientId, byte[] data) {
    session.logInfo("[" + clientId + "] sent" + AbstractQbSession.formatBytes(data));
  }

  public void onRecord(int level, String clientId, int code, String message, String[] args, byte[] data) {
    if (level == 0)
      session.logErrorFormatted(clientId, code, message, args);
    else
      session.logInfoFormatted(clientId, code, message, args);
  }
}
