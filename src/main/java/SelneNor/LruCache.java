package SelneNor;

import java.util.Vector;

/**
 * Cache based on the LRU algorithm.
 */
public class LruCache<K,V> {

  /**
   * keys and values are parallel lists: index i of one belongs to index i of the other. Index 0 is
   * the most recently used entry and the last index is the least.
   */
  private int maxSize;
  private Vector<K> keys;
  private Vector<V> values;

  public LruCache() {
    this(20);
  }

  public LruCache(int size) {
    this.maxSize = size;
    this.keys = new Vector<K>(maxSize);
    this.values = new Vector<V>(maxSize);
  }

  public int getMaxSize() {
    return maxSize;
  }

  /**
   * Change the Max Size of the Cache
   * This will not increase if smaller than the current size, but Decrease if the Max Size is less than the current size
   *
   * @param size maximum number of entries in this cache
   */
  public void setMaxSize(int size) {
    this.maxSize = size;
    if(keys.size() > size) {
      // Every access to both lists locks on keys, so any new method must use the same lock.
      synchronized(keys) {
        // Shrinking drops entries from the tail, which are the least recently used. A larger size
        // does not pre-grow the lists.
        keys.setSize(size);
        values.setSize(size);
      }
    }
  }

  /**
   * Check if the key is in the cache
   *
   * @param key the key
   * @return true if there is a value for the key in the cache
   */
  public boolean contains(K key) {
    synchronized(keys) {
      return keys.contains(key);
    }
  }

  /**
   * Returns the value if it is contained in the cache
   *
   * @param key the key
   * @return the cached value
   * @throws QbException3 if the key is not in the cache
   */
  public V get(K key) throws QbException3 {
    V retObj;
    synchronized(keys) {
      // A hit is moved to the front, so a read also counts as a use.
      int index = keys.indexOf(key);
      if(index < 0) {
        throw new QbException3("LRUCache", "Invalid key.");
      }
      retObj = values.get(index);
      keys.remove(index);
      values.remove(index);
      keys.insertElementAt(key, 0);
      values.insertElementAt(retObj, 0);
    }
    return retObj;
  }

  /**
   * Insert a fresh value and key into the cache
   *
   * @param key the key
   * @param value the value that will be cached
   */
  public void put(K key, V value) {
    synchronized(keys) {
      int index=keys.indexOf(key);
      // Replacing an existing key never evicts, because the size is unchanged.
      if(index >= 0) {
        keys.remove(index);
        values.remove(index);
      } else {
        // not in cache.
        if(keys.size()==maxSize) {
          // make room
          keys.remove(keys.size()-1);
          values.remove(values.size()-1);
        }
      }
      keys.insertElementAt(key,0);
      values.insertElementAt(value,0);

    }
  }

}
