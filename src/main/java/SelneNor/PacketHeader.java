package SelneNor;

/**
 * A header of the ALL_HEADERS block that starts TDS SQL batch and RPC requests: its length
 * (the 4-byte length and 2-byte type included), its type (1 query notifications, 2 transaction
 * descriptor, 3 trace activity) and its data.
 */
public class PacketHeader {
  public long length;
  public int type;
  public byte[] payload = new byte[0];

  public void writeTo(ResponseBuffer out) {
    out.writeInt((int) length);
    out.writeShort(type);
    out.write(payload);
  }

  /** The ALL_HEADERS block of the given headers: its total length, then each header. */
  public static byte[] allHeaders(PacketHeader[] headers) {
    ResponseBuffer body = new ResponseBuffer();
    for (int i = 0; i < headers.length; i++)
      headers[i].writeTo(body);
    ResponseBuffer out = new ResponseBuffer();
    out.writeInt(body.size() + 4);
    out.write(body.toByteArray());
    return out.toByteArray();
  }
}
