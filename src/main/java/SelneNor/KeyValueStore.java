package SelneNor;

/**
 *
 * Adds the ability to store key-value pairs.
 *
 */
public interface KeyValueStore {

  /**
   * Returns the keys from the key-value store.
   *
   * @return Returns an array of keys.
   */
  String[] getKeys();

  /**
   * Returns the value of a key.
   *
   * @param key The key to lookup.
   *
   * @return The value of the key.
   */
  String get(String key);

  /**
   * Sets the value of a key.
   *
   * @param key The key to set.
   *
   * @param value The value to set.
   */
  void put(String key, String value);

}
