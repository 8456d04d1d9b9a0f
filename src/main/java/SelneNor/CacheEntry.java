package SelneNor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cached item with the time it was made and the number of seconds it stays valid: a table of
 * the query cache, or an entry of an {@link EntryCache} found by the key of its options.
 */
public class CacheEntry {
  private final String key;
  private final int limitSeconds;
  private final long created;

  /** An entry valid for the given number of seconds (0 or less: until dropped). */
  public CacheEntry(int limitSeconds) {
    this(null, limitSeconds);
  }

  public CacheEntry(byte[] options, int limitSeconds) {
    this.key = options == null ? null : computeKey(options);
    this.limitSeconds = limitSeconds;
    this.created = System.currentTimeMillis();
  }

  /** The key of an entry made from the given options: the hex SHA-1 of the bytes. */
  public static String computeKey(byte[] options) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(options);
      StringBuilder key = new StringBuilder();
      for (byte b : digest) {
        key.append(String.format("%02x", b & 0xff));
      }
      return key.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getKey() {
    return key;
  }

  public int getLimit() {
    return limitSeconds;
  }

  /** Whether the entry is older than the limit in seconds (a limit of 0 or less never goes stale). */
  public boolean isStale(int limit) {
    return limit > 0 && System.currentTimeMillis() - created >= limit * 1000L;
  }

  public boolean isValid() {
    return !isStale(limitSeconds);
  }

  /** Whether this entry was made before the other one (any entry is older than none). */
  public boolean isOlderThan(CacheEntry other) {
    return other == null || created < other.created;
  }
}
