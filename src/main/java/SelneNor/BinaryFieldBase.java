package SelneNor;

/**
 * A typed binary field: a type number, flag bits and a payload, encoded as three SSH-style values
 * (uint32 type, uint32 flags, length-prefixed payload). Subclasses put their value in the payload.
 */
abstract class BinaryFieldBase
{
  private int type = 0;
  private int flags = 0;
  private byte[] payload = new byte[0];

  public int getType() { return type; }

  public void setType(int type) { this.type = type; }

  public int getFlags() { return flags; }

  public void setFlags(int flags) { this.flags = flags; }

  public byte[] getData() { return payload; }

  public void setData(byte[] data) { payload = data == null ? new byte[0] : data; }

  public byte[] getPayload() { return payload; }

  public void setPayload(byte[] data) { payload = data == null ? new byte[0] : data; }

  public byte[] encode()
  {
    ByteCompressor out = new ByteCompressor();
    out.writeInt(type);
    out.writeInt(flags);
    out.writeBytes(payload);
    return out.toByteArray();
  }

  public byte[] serialize() { return encode(); }

  public void decode(byte[] data)
  {
    ByteCompressor in = new ByteCompressor(data);
    type = in.readInt();
    flags = in.readInt();
    payload = in.readBytes();
  }

  public void deserialize(byte[] data) { decode(data); }
}
