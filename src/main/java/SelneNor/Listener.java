package SelneNor;

/** Receives the events of a journal entry component (TransactionWrapper). */
public interface Listener
{
  /** An error (code, description). */
  void onLine(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void onBytes(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  /** A message about the SSL connection. */
  void onStatus(String message);

  /** A status message. */
  void onMessage(String message);

  /** A warning (code, description). */
  void onItem(int code, String description);
}
