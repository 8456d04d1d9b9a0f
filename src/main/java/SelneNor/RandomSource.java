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
}
