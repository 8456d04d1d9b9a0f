package SelneNor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Writes the payload of a MySQL protocol packet: little-endian integers, floats, bytes,
 * strings and length-encoded integers; packet frames the payload with its 3-byte length and
 * sequence id. The static writers put little-endian numbers into a byte array.
 */
public class PacketWriter2 {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void writeByte(int value) {
    out.write(value & 0xFF);
  }

  public void writeShort(int value) {
    writeByte(value);
    writeByte(value >>> 8);
  }

  public void writeInt3(int value) {
    writeShort(value);
    writeByte(value >>> 16);
  }

  public void writeInt(int value) {
    writeShort(value);
    writeShort(value >>> 16);
  }

  public void writeLong(long value) {
    writeInt((int) value);
    writeInt((int) (value >>> 32));
  }

  public void writeFloat(float value) {
    writeInt(Float.floatToIntBits(value));
  }

  public void writeDouble(double value) {
    writeLong(Double.doubleToLongBits(value));
  }

  public void writeBytes(byte[] data) {
    out.write(data, 0, data.length);
  }

  /** The text in the charset (UTF-8 when none is given), without length or terminator. */
  public void writeString(String text, Charset charset) {
    writeBytes(text.getBytes(charset == null ? CharsetInfo.UTF8 : charset));
  }

  /** A length-encoded integer: one byte below 251, else 0xFC + 2, 0xFD + 3 or 0xFE + 8 bytes. */
  public void writeLengthEncoded(long value) {
    if (value >= 0 && value < 251) {
      writeByte((int) value);
    } else if (value >= 0 && value < 0x10000) {
      writeByte(0xFC);
      writeShort((int) value);
    } else if (value >= 0 && value < 0x1000000) {
      writeByte(0xFD);
      writeInt3((int) value);
    } else {
      writeByte(0xFE);
      writeLong(value);
    }
  }

  public int size() {
    return out.size();
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  /** The payload framed as a packet: 3-byte length, sequence id, payload. */
  public byte[] packet(int sequenceId) {
    byte[] payload = out.toByteArray();
    byte[] packet = new byte[payload.length + 4];
    packet[0] = (byte) payload.length;
    packet[1] = (byte) (payload.length >>> 8);
    packet[2] = (byte) (payload.length >>> 16);
    packet[3] = (byte) sequenceId;
    System.arraycopy(payload, 0, packet, 4, payload.length);
    return packet;
  }

  public static void writeInt(byte[] buffer, int offset, int value) {
    for (int i = 0; i < 4; i++)
      buffer[offset + i] = (byte) (value >>> (8 * i));
  }

  public static void writeLong(byte[] buffer, int offset, long value) {
    for (int i = 0; i < 8; i++)
      buffer[offset + i] = (byte) (value >>> (8 * i));
  }
}
