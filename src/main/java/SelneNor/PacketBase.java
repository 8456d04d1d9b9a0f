package SelneNor;

/**
 * A packet of the MySQL protocol that writes its own payload.
 */
public abstract class PacketBase {
  public abstract void writeTo(PacketWriter2 writer) throws Exception;

  /** The payload framed as a packet with the given sequence id. */
  public byte[] toPacket(int sequenceId) throws Exception {
    PacketWriter2 writer = new PacketWriter2();
    writeTo(writer);
    return writer.packet(sequenceId);
  }
}
