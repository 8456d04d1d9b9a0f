package SelneNor;

/**
 * Receives the events of the connections a server accepted, each named by its connection id:
 * connected (code 0) or refused, data in, log messages, disconnected, closed, and the TLS status
 * and client certificate checks.
 */
public interface ProtocolHandler {
  /** The connection is up (code 0) or was refused (any other code). */
  void handleEvent(Object connectionId, int code, String description);

  /** Data arrived; endOfLine tells whether it ended with the connection's end-of-line bytes. */
  void handleBytes(Object connectionId, byte[] data, boolean endOfLine);

  /** The connection ended, with the error code that ended it (0 when closed normally). */
  void handleError(Object connectionId, int code, String description);

  void handleClose(Object connectionId);

  void handleMessage(Object connectionId, int level, String message);

  /** A message of the TLS layer. */
  void sendToListener(Object connectionId, String message);

  /** The client offered a certificate: accept[0] tells whether it is accepted. */
  void notifyListener(Object connectionId, byte[] certificate, String subject, String issuer, String status,
      boolean[] accept);
}
