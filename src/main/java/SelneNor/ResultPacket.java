package SelneNor;

/**
 * A message the server sends to one of its clients unasked: the client's connection id, the TDS
 * packet type and the message's bytes.
 */
public class ResultPacket {
  public final String clientId;
  public final int packetType;
  public final byte[] data;

  public ResultPacket(String clientId, int packetType, byte[] data) {
    this.clientId = clientId;
    this.packetType = packetType;
    this.data = data;
  }
}
