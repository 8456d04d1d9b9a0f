package SelneNor;

/** Receives the events of a time tracking component (QbRecordWrapper). */
public interface RecordListener
{
  /** An error (code, description). */
  void onProgress(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void onRecord(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  /** A message about the SSL connection. */
  void onStart(String message);

  /** A status message. */
  void onEnd(String message);

  /** A warning (code, description). */
  void onMessage(int code, String description);
}
