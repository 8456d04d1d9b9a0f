package SelneNor;

import java.security.MessageDigest;

class Hmac {

  // the key must already be normalized to the 64-byte block size
  static byte[] hmac(MessageDigest md, byte[] key, byte[] data) {      
    // 0x36 and 0x5C are the HMAC inner and outer pad bytes. The key must hold at least 64 bytes,
    // or these loops index past its end.
    byte[] ipad = new byte[64];

    for (int i = 0; i < 64; i++)
      ipad[i] = (byte) (0x36 ^ key[i]);

    byte[] opad = new byte[64];

    for (int i = 0; i < 64; i++)
      opad[i] = (byte) (0x5C ^ key[i]);
                
    // The inner hash covers the inner-padded key followed by the data. The outer hash covers the
    // outer-padded key followed by that digest.
    byte[] temp = new byte[64 + data.length];
    System.arraycopy(ipad, 0, temp, 0, 64);
    System.arraycopy(data, 0, temp, 64, data.length);

    byte[] digest = md.digest(temp);

    byte[] outer = new byte[64 + digest.length];
    System.arraycopy(opad, 0, outer, 0, 64);
    System.arraycopy(digest, 0, outer, 64, digest.length);

    return md.digest(outer);
  }

  // hashes keys longer than the block size, then pads to 64 bytes
  static byte[] normalizeKey(MessageDigest md, byte[] key) throws EncodingException
  {
    if (key.length > 64)
      key = md.digest(key);

    // Shorter keys are zero-filled to 64 bytes. A 20-byte key fills bytes 0 to 19 and leaves 44
    // zeros.
    byte[] temp = new byte[64];
    System.arraycopy(key, 0, temp, 0, Math.min(64, key.length));

    return temp;
  }
}
