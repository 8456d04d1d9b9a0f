package SelneNor;

/**
 * The owner of a connection server that follows its TLS connections: their status messages and
 * the certificates clients authenticate with.
 */
public interface ServerListener {
  void onText(String connectionId, String message);

  void onRequest(String connectionId, byte[] certificate, String subject, String issuer, String status,
      boolean[] accept);
}
