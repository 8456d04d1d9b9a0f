package SelneNor;

import java.nio.charset.Charset;

/**
 * Encodes and decodes the single-byte character data (char, varchar, text) of a session in the
 * code page of its collation.
 */
public class ByteStream {
  private final Charset charset;

  public ByteStream(Charset charset) {
    this.charset = charset == null ? Encodings.CP1252 : charset;
  }

  public Charset getCharset() {
    return charset;
  }

  public String decode(byte[] data, int offset, int length) {
    return new String(data, offset, length, charset);
  }

  public byte[] encode(String text) {
    return text.getBytes(charset);
  }
}
