package SelneNor;

/**
 * A value of a login record kept as the client sent it (its program version, its client id),
 * shown in hexadecimal.
 */
public class RecordValue {
  public final byte[] data;

  public RecordValue(byte[] data) {
    this.data = data == null ? new byte[0] : data;
  }

  @Override
  public String toString() {
    return PacketWriter.toHexString(data);
  }
}
