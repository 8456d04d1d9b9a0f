package SelneNor;

import java.security.SecureRandom;

/**
 * Helpers of the cipher specs: strong random keys and IVs, and checks of sizes against legal ranges.
 */
public final class RandomSource
{
  private static final SecureRandom RANDOM = new SecureRandom();

  private RandomSource()
  {
  }

  /** Returns count bytes from a cryptographically strong generator. */
  public static byte[] randomBytes(int count)
  {
    byte[] bytes = new byte[count];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  public static byte[] nextBytes(int count) { return randomBytes(count); }

  public static byte[] generate(int count) { return randomBytes(count); }

  public static boolean isValid(KeySizeRange[] ranges, int size)
  {
    return KeySizeRange.isLegal(ranges, size);
  }

  /** Refuses a size outside the legal ranges, naming them. */
  public static void initialize(KeySizeRange[] ranges) throws OAuthException
  {
    StringBuilder legal = new StringBuilder();
    if (ranges != null)
      for (KeySizeRange r : ranges)
        legal.append(legal.length() > 0 ? ", " : "").append(r.getMinSize()).append('-').append(r.getMaxSize())
            .append(r.getSkipSize() > 0 ? " step " + r.getSkipSize() : "");
    throw new OAuthException("Invalid size; legal sizes (bits): " + legal + ".");
  }
  public static boolean isLegalKeySize(KeySizeRange[] ranges, int size) { return isValid(ranges, size); }

  public static void rejectKeySize(KeySizeRange[] ranges) throws OAuthException { initialize(ranges); }

  /** The hash algorithm of the given name from the current crypto provider. */
  public static Digest createDigest(String name) throws OAuthException
  {
    return CryptoProvider.getDefault().getHashAlgorithm(name);
  }

  public static Digest hashByName(String name) throws OAuthException { return createDigest(name); }

  /** The hash of the data by the named algorithm (MD5, SHA1, SHA256, ...). */
  public static byte[] digest(String name, byte[] data)
  {
    try {
      return createDigest(name).digest(data);
    } catch (OAuthException e) {
      throw new EncodingException(e);
    }
  }

  /** The default hash algorithm (SHA-1). */
  public static Digest getDefaultDigest() throws OAuthException
  {
    return Digest.getDefault();
  }

  /** The hash value computed by the last final block of the digest. */
  public static byte[] getHash(Digest digest)
  {
    return digest.getBuffer().clone();
  }

  public static byte[] finish(Digest digest) { return getHash(digest); }

  /** The size of the digest's hash value in bits. */
  public static int getDigestSize(Digest digest)
  {
    return digest.getBufferedCount();
  }

  /** Drops one leading zero byte (a sign byte, or the unused-bits byte of a bit string). */
  public static byte[] trimLeadingZeros(byte[] value)
  {
    if (value == null || value.length == 0 || value[0] != 0)
      return value;
    byte[] out = new byte[value.length - 1];
    System.arraycopy(value, 1, out, 0, out.length);
    return out;
  }

  public static byte[] normalize(byte[] value) { return trimLeadingZeros(value); }

  public static byte[] decode(byte[] value) { return trimLeadingZeros(value); }
}
