package SelneNor;

/**
 * A value kept in a cache under a name, with the time it was stored.
 */
public class CachedEntry {
  private final String name;
  private final Object value;
  private final long storedAt;

  public CachedEntry(String name, Object value) {
    this.name = name;
    this.value = value;
    this.storedAt = System.currentTimeMillis();
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  /** Whether the entry was stored more than maxAgeMillis ago. */
  public boolean isExpired(long maxAgeMillis) {
    return System.currentTimeMillis() - storedAt > maxAgeMillis;
  }
}
