package SelneNor;

/** The events of the estimate component (QuickBooksConnection), owner of a ConnectionCore. */
public interface ConnectionEventHandler extends FormatFunction3
{
  /** An error (code, description). */
  void notifyError(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void notifySslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  /** A message about the SSL connection. */
  void notifySslStatus(String message);

  /** A status message. */
  void notifyStatus(String message);

  /** A warning (code, description). */
  void notifyWarning(int code, String description);
}
