package SelneNor;

/** The events of the estimate component (QuickBooksConnection), owner of a ConnectionCore. */
public interface ConnectionEventHandler extends FormatFunction3
{
  /** An error (code, description). */
  void notifyItemChanged(int code, String description);

  /** The server certificate of an SSL connection, to accept or not. */
  void notifyDataReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  /** A message about the SSL connection. */
  void notifyMessage(String message);

  /** A status message. */
  void notifyWarning(String message);

  /** A warning (code, description). */
  void notifyIndexedChange(int code, String description);
}
