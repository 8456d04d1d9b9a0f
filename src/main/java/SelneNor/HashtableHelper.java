package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hashtable operations that take null as "remove" and walk keys with a {@link KeyIterator}.
 */
class HashtableHelper {

  private HashtableHelper() {
  }

  /** Stores the value under the key, or removes the key when the value is null. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void put(Hashtable table, Object key, Object value) {
    if (value == null) {
      table.remove(key);
    } else {
      table.put(key, value);
    }
  }

  public static Object get(Hashtable table, Object key) {
    return key == null ? null : table.get(key);
  }

  public static int size(Hashtable table) {
    return table.size();
  }

  /** The keys present now; later changes to the table do not disturb the walk. */
  public static KeyIterator keys(Hashtable table) {
    final List<Object> keys = new ArrayList<Object>(table.keySet());
    return new KeyIterator() {
      private int index = -1;

      @Override
      public boolean advance() {
        return ++index < keys.size();
      }

      @Override
      public Object getCurrent() {
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
      }
    };
  }
}
