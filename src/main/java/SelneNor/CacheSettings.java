package SelneNor;

/**
 * What a statement that resets the schema cache asks for: clear every cached schema, or drop the
 * entries older than a number of seconds.
 */
public class CacheSettings {
  private final boolean clearRequested;
  private final int expireSeconds;

  public CacheSettings(boolean clearRequested, int expireSeconds) {
    this.clearRequested = clearRequested;
    this.expireSeconds = expireSeconds;
  }

  public boolean isClearRequested() {
    return clearRequested;
  }

  public int getExpireSeconds() {
    return expireSeconds;
  }
}
