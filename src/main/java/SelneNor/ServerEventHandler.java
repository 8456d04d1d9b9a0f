package SelneNor;

/**
 * The owner of a connection server that wants its events: a client asks to connect (accept[0]
 * may be set to false), is connected, sends data, is disconnected, and the server's log.
 */
public interface ServerEventHandler {
  void onConnectionRequest(String address, int port, boolean[] accept);

  void onConnected(String connectionId, int code, String description);

  void onDataIn(String connectionId, byte[] data, boolean endOfLine);

  void onDisconnected(String connectionId, int code, String description);

  void onClose(String connectionId);

  void onMessage(int level, String message);
}
