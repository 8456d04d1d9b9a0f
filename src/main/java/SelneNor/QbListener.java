package SelneNor;

/** Receives the events of the purchase order component (QbSessionWrapper). */
public interface QbListener
{
  /** A message about the SSL connection. */
  void notifySslStatus(String message);

  /** A status message. */
  void notifyStatus(String message);

  /** An error (code, description). */
  void notifyError(int code, String description);

  /** A warning (code, description). */
  void notifyWarning(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void notifySslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
