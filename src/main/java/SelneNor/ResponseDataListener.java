package SelneNor;

/**
 * Receives the bytes of an HTTP exchange from a ResponseReader.
 */
interface ResponseDataListener
{
  /**
   * Body data of the response (after the transfer coding is taken off). A result other than 0
   * stops the transfer.
   */
  int onData(byte[] data, int offset, int length) throws EncodingException;

  /** Bytes of the request to send to the server: part number, and 1 on the last part. */
  void onMessage(byte[] data, int offset, int length, int part, int last) throws EncodingException;

  /** The bytes received, as they are. */
  void onRawData(byte[] data);
}
