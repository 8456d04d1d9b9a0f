package SelneNor;

import java.nio.charset.Charset;

/**
 * Writes the fields of MySQL handshake packets: NUL-terminated strings and length-encoded
 * integers.
 */
public class FieldWriter {
  /** The text (empty for null) and a NUL byte. */
  public static void writeField(PacketWriter2 writer, String text, Charset charset) {
    if (text != null)
      writer.writeString(text, charset);
    writer.writeByte(0);
  }

  public static void writeLength(PacketWriter2 writer, long length) {
    writer.writeLengthEncoded(length);
  }
}
