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


  /**
   * Every alias calls one of the three abstract methods, so an implementation needs only getKeys,
   * get and put. Overriding one alias changes only that alias.
   */
  default String getAttribute(String key) {
    return get(key);
  }

  default String getValue(String key) {
    return get(key);
  }

  default String[] getAttributeNames() {
    return getKeys();
  }

  default String[] getNames() {
    return getKeys();
  }

  default String[] keys() {
    return getKeys();
  }

  default void setAttribute(String key, String value) {
    put(key, value);
  }

  default void set(String key, String value) {
    put(key, value);
  }
}
