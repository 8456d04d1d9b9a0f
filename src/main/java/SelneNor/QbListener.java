package SelneNor;

/** Receives the events of the purchase order component (QbSessionWrapper). */
public interface QbListener
{
  /** A message about the SSL connection. */
  void notifyStatus(String message);

  /** A status message. */
  void notifyError(String message);

  /** An error (code, description). */
  void notifyEvent(int code, String description);

  /** A warning (code, description). */
  void notifyProgress(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void notifyData(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
