package SelneNor;

/**
 * Follows the parts of an HTTP response read by a ResponseReader.
 */
interface ResponseEventListener
{
  /** The status line. */
  void onStatus(String statusLine);

  /** A header field (or, in section "trailer", a trailer field); skip[0] = true drops it. */
  void onHeader(byte[] line, String name, String value, String section, boolean[] skip);

  /** The body begins. */
  void onStart();

  /** The response is complete. */
  void onEnd();

  /** The connection is to be closed after this response (closeConnection) or may stay open. */
  void onClose(boolean closeConnection);

  void onError(EncodingException error);
}
