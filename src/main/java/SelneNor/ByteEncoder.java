package SelneNor;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text bytes, standard or URL-safe.
 */
public class ByteEncoder {

  public static byte[] encode(byte[] data, boolean urlSafe) {
    return (urlSafe ? Base64.getUrlEncoder().withoutPadding() : Base64.getEncoder()).encode(data);
  }
}
