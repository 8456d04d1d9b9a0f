/*
 * Holds a digest and salt stamped with their creation time, plus an optional owner name; callers
 * test ownership, freshness within a fixed lifetime, relative age and byte-for-byte digest
 * equality.
 */
package SelneNor;

public class AuthTicket
{
  private byte[] digest;
  private byte[] salt;
  private long createdAt;
  private String owner;

  /**
   * Added to createdAt in isFresh; 36000000 ms is ten hours.
   */
  public static final long LIFETIME_MILLIS = 36000000;

  public AuthTicket(byte[] digest, byte[] salt)
  {
    this.digest = digest;
    this.salt = salt;
    createdAt = System.currentTimeMillis();
  }

  public byte[] getDigest()
  {
    return digest;
  }

  public byte[] getSalt()
  {
    return salt;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public boolean isOwner(String user)
  {
    if (user != null)
      return user.equals(owner);
    return false;
  }

  public String getDigestString()
  {
    return encodeDigest(digest);
  }

  /**
   * A null or empty digest is never fresh, whatever its age.
   */
  public boolean isFresh()
  {
    if (digest == null || digest.length == 0)
      return false;
    long now = System.currentTimeMillis();
    long expires = createdAt + LIFETIME_MILLIS;
    return now < expires;
  }

  /**
   * A null other counts as older; equal creation times give false.
   */
  public boolean isNewerThan(AuthTicket other)
  {
    if (other == null)
      return true;
    return createdAt > other.createdAt;
  }

  public static String encodeDigest(byte[] digest)
  {
    byte[] encoded = ByteEncoder.encode(digest, true);
    return StringUtils2.bytesToString(encoded);
  }

  /**
   * Compares every byte; the argument must be non-null, and a length mismatch returns false before
   * the loop.
   */
  public boolean matchesDigest(byte[] digest)
  {
    if (digest.length != this.digest.length)
      return false;
    for (int i = 0; i < digest.length; i++)
      if (digest[i] != this.digest[i])
        return false;
    return true;
  }
}
