package SelneNor;

/**
 * A name and its value, as read from a connection string (KeyValueReader).
 */
public class KeyValuePair {
  public final String key;
  public final String value;

  public KeyValuePair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }
}
