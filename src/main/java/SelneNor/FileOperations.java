package SelneNor;

/**
 * The TLS events of a file transfer: the progress of the secure connection, and the server's
 * certificate, which the receiver accepts by setting accept[0].
 */
interface FileOperations
{
  void onStart(String status);

  void onData(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
