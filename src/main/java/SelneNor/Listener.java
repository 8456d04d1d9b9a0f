package SelneNor;

/** Receives the events of a journal entry component (TransactionWrapper). */
public interface Listener
{
  /** An error (code, description). */
  void onError(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  /** A message about the SSL connection. */
  void onSslStatus(String message);

  /** A status message. */
  void onStatus(String message);

  /** A warning (code, description). */
  void onWarning(int code, String description);
}
