package SelneNor;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The length-encoded strings of the MySQL protocol: a length-encoded byte count, then the text.
 */
public class StringCodec {
  public static void writeString(PacketWriter2 writer, String text, Charset charset) {
    byte[] data = text.getBytes(charset == null ? CharsetInfo.UTF8 : charset);
    writer.writeLengthEncoded(data.length);
    writer.writeBytes(data);
  }

  /** A length-encoded string; null for the NULL marker. */
  public static String readString(PacketReader reader, Charset charset) throws IOException {
    long length = reader.readLengthEncoded();
    if (length < 0)
      return null;
    return new String(reader.readBytes((int) length), charset == null ? CharsetInfo.UTF8 : charset);
  }
}
