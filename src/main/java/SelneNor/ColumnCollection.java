package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Base class for collections of column items that can be looked up
 * by their keys (case-insensitive).
 */
public abstract class ColumnCollection<T> implements Comparator<T> {
  
  //
  //------ constants
  //
  
  /** Filters collection items that have any value. */
  public static final int MATCH_ANY = 0;
  
  /** Filters collection items that equal the suplied filter. */
  public static final int MATCH_EQUALS = 1;
  
  /** Filters collection items that start with the supplied filter. */
  public static final int MATCH_STARTS_WITH = 2;
  
  /** Filters collection items that end with the supplied filter. */
  public static final int MATCH_ENDS_WITH = 3;
  
  /** Filters collection items that contain the supplied filter. */
  public static final int MATCH_CONTAINS = 4;
  
  //
  //------ protected members
  //
  
  /**
   * The items of this collection.
   */
  protected List<T> items = new ArrayList<T>();
  
  //
  //------ private members
  //
  
  /**
   * This index hashtable is used to locate the items in our collection
   * by their keys.
   */
  private Hashtable<String,Integer> keyIndex;
  
  //
  //------ constructors
  //

  /**
   * Creates a new column collection by adding the supplied array of items
   * to the new collection.
   * @param items an array of column definition items.
   */
  protected ColumnCollection(T[] items) {
    // A null array throws here. The key index starts null and is built on the first lookup.
    for (int i=0;i<items.length;++i) 
      this.items.add(items[i]);
  }
  
  /**
   * Creates a new column collection by adding the supplied object
   * to the new collection.
   * @param item new object to add to this collection.
   */
  protected ColumnCollection(T item) {
    items.add(item);
  }
  
  //
  //------ public methods
  //
  
  /**
   * Returns the number of items in this collection of column objects.
   * @return the number of items in this collection.
   */
  public int size() {
    return items.size();
  }

  /**
   * Sorts this column collection using this collection's comparator.
   * @throws QbException3 if a collection sort error occurs.
   */
  public void sort() throws QbException3 {
    // This reorders items in place using the subclass compare, and leaves keyIndex as it is.
    Collections.sort(items,this);
  }

  /**
   * Filters the column collection based on the criteria specified by the
   * filterType and filterValue parameters.
   * @param filterType one of ANY, EQUALS, STARTSWITH, ENDSWITH, or CONTAINS.
   * @param filterValue the filter value used with the filterType.
   */
  public void filter(int filterType, String filterValue) {
    // A null filterValue throws at toLowerCase before any item is examined.
    String tmpk,k;
    
    // Convert the filter value to lower case for our comparisons.
    String v = filterValue.toLowerCase();
    
    // Build a new list for the filtered items
    List<T> tmpList = new ArrayList<T>();
    boolean match;
    
    for (T item : items) {
      // Get the collection's key value
      tmpk = getKey(item);
      // Items without a key are dropped from the result, even under MATCH_ANY.
      if (tmpk == null) 
        continue;
      
      // Convert the current key value to lower case for the comparisons.
      k = StringUtils2.toLower(tmpk);
      
      // Select the proper case to check
      match = true;
      // An unknown filterType leaves match true, so it keeps every keyed item, just like
      // MATCH_ANY.
      switch (filterType) {
        case MATCH_ANY: // always true
          break;
        case MATCH_EQUALS:
          match = k.equalsIgnoreCase(v); 
          break;
        case MATCH_STARTS_WITH:
          match = k.startsWith(v);
          break;
        case MATCH_ENDS_WITH:
          match = k.endsWith(v); 
          break;
        case MATCH_CONTAINS:
          match = k.contains(v); 
          break;
      }
      
      if (match) 
        tmpList.add(item);
    }

    // The list is replaced, not edited, so a list obtained earlier from getItems keeps the
    // unfiltered items. Positions change, so the index must be dropped.
    items = tmpList;
    invalidateIndex();
  }

  /**
   * Compares two items of the collection.
   */
  @Override
  public abstract int compare(T o1, T o2);
  
  /**
   * Adds all items from the supplied collection into this current collection.
   * @param sourceCollection the collection of column items to be added to 
   * this collection.
   * @throws QbException3 if an collection error occurs.
   */
  public void addAll(ColumnCollection<T> sourceCollection) throws QbException3 {
    // A null name makes addByName copy every source item.
    addByName(sourceCollection,null);
  }
  
  /**
   * If a column name is given, adds this collection's column with that name,
   * if it exists; otherwise adds all items of the source collection.
   * @param sourceCollection the source collection.
   * @param columnName column name to look up, or null.
   * @throws QbException3 if the column lookup fails.
   */
  public void addByName(ColumnCollection<T> sourceCollection, String columnName) 
          throws QbException3 {
    if (columnName != null) {
      // The lookup is case-insensitive and done in this collection. An unknown name adds nothing
      // and raises no error.
      if (containsKey(columnName)) {
        items.add(getByName(columnName));
        // The new item is not in the cached index, so the index is cleared and rebuilt on the next
        // lookup.
        keyIndex = null;
      }
    } else {
      // The same item references are appended, not copies.
      items.addAll(sourceCollection.items);
      keyIndex = null;
    }
  }

  /**
   * Adds this collection's column at the supplied position to this collection.
   * @param sourceCollection the source collection.
   * @param columnIndex the position of the column to add.
   * @throws QbException3 if the index is out of range.
   */
  public void addByIndex(ColumnCollection<T> sourceCollection, int columnIndex) 
          throws QbException3 {
    // get throws for an out-of-range index, so nothing is added in that case.
    items.add(get(columnIndex));
    keyIndex = null;
  }
  
  /**
   * Adds the supplied column definition to this column collection.
   * @param item the column to add to this column collection.
   */
  public void add(T item) {
    // keyIndex is not cleared here. An item added this way can be found by key only after
    // invalidateIndex runs or the index is rebuilt.
    items.add(item);
  }

  /**
   * Not implemented.
   * @throws QbException3 always.
   */
  public String renameAt(int index, String newName) throws QbException3 {
    throw new QbException3("ColumnCollection","Not Implemented.");
  }
  
  /**
   * Not implemented.
   * @throws QbException3 always.
   */
  public String lookupPair(String name, String alias) throws QbException3 {
    throw new QbException3("ColumnCollection","Not Implemented.");
  }
  
  /**
   * Not implemented.
   * @throws QbException3 always.
   */
  public String[] lookupAt(int start, String value) throws QbException3 {
    throw new QbException3("ColumnCollection","Not Implemented.");
  }

  /**
   * Not implemented.
   * @throws QbException3 always.
   */
  public String[] lookup(String value) throws QbException3 {
    throw new QbException3("ColumnCollection","Not Implemented.");
  }
  
  /**
   * Checks if the collection contains a column with the supplied 
   * columName (case-insensitive).
   * @param columnName the name of the column to check.
   * @return true if the collection contains an item whose name matches 
   * (case-insensitive) the column name, otherwise false.
   */
  public boolean containsKey(String columnName) {
    try {
      buildIndex();
      // Keys are compared upper-cased on both sides. Null becomes "", which buildIndex never
      // indexes, so null or empty names always give false.
      String col = (columnName==null) ? "" : columnName.toUpperCase();
      return keyIndex.containsKey(col);
    } catch (Exception ex) {
      // Any failure while building the index, for example in getKey, is reported as not found.
      return false;
    }
  }
  
  /**
   * Invalidates the internal index used for looking up indexes of columns
   * from their names; it is rebuilt on the next lookup.  This is called after 
   * changes to the underlying collections to keep our internal indeces up
   * to date.
   */
  public void invalidateIndex() {
    keyIndex = null;
  }
  
  /**
   * Returns the index of the column definition item with the supplied
   * name in the column collection.
   * @param columnName the name of the column whose index in the collection
   * we are interested in retrieving.
   * @return the index of the column in the column collection.
   * @throws QbException3 if the specified column is not in the collection.
   */
  public int indexOf(String columnName) throws QbException3 {
    // With duplicate keys, the position returned is that of the last such item.
    buildIndex();
    String col = (columnName==null) ? "" : columnName.toUpperCase();
    if (keyIndex.containsKey(col)) {
      // Get the index
      return keyIndex.get(col);
    } else {
      throw new QbException3("Collection", 
              "The key '" + columnName + "' can't be found in the collection");
    }
  }
  
  /**
   * Returns true if this collection is empty (has no items), or false if 
   * it has at least one item.
   * @return true if there are no items in the collection, or false if there 
   * are contained within the collection.
   */
  public boolean isEmpty() {
    // A null list counts as empty.
    return ((items == null) || (items.size() <= 0));
  }
  
  /**
   * Returns the column at the specified position in this collection.
   * @param columnIndex the position of the column to retrieve.
   * @return the item at that position.
   * @throws QbException3 if the specified index is out of range.
   */
  public T get(int columnIndex) throws QbException3 {
    // Negative indexes and indexes past the end both throw rather than returning null.
    if (columnIndex > -1 && columnIndex < items.size()) {
      return items.get(columnIndex);
    }
    throw new QbException3("Collection", 
            "The index '" + columnIndex + "' is out of range.");
  }
  
  /**
   * This returns the live list, not a copy. Changes made through it bypass index invalidation.
   */
  List<T> getItems() {
    return items;
  }

  //
  //------ protected methods
  //

  /**
   * Returns the key for an item in the collection.
   * @param item the collection item whose key should be returned.
   * @return the item's key value.
   */
  protected abstract String getKey(T item);
  
  /**
   * Returns the raw item found by its name; or throws
   * and exception if the item could not be found.
   * @param columnName the name of the item to be returned.
   * @return the raw item.
   */
  protected T getByName(String columnName) throws QbException3 {
    buildIndex();
    String col = (columnName==null) ? "" : columnName.toUpperCase();
    if (keyIndex.containsKey(col)) {
      // Get the index
      int i = keyIndex.get(col);
      return items.get(i);
    } else {
      throw new QbException3("Collection", 
              "The key '" + columnName + "' can't be found in the collection");
    }  }
  
  /**
   * Compares two keys case-insensitively; a null key sorts first.
   * @param key1 the key of the first object to compare.
   * @param key2 the key of the second object to compare.
   * @return zero if the keys are the same, a negative value if the first key 
   * is less than the second, or a positive value if the first key is greater 
   * than the second.
   */
  protected int compareKeys(String key1, String key2) {
    // Keys are lower-cased here but upper-cased in the index. For example, compareKeys(null, "a")
    // is -1 and compareKeys("B", "a") is positive.
    String s1 = (key1 == null) ? null : key1.toLowerCase();
    String s2 = (key2 == null) ? null : key2.toLowerCase();
    // A null key sorts before any non-null key, and two null keys compare equal.
    if (s1 != null)  
      return (s2 == null) ? 1 : s1.compareTo(s2); 
    else if (s2 == null) 
      return 0;
    else 
      return -1;
  }
  
  //
  //------ private methods
  //

  // Build a hashtable index for looking up items by their key values.
  private void buildIndex() throws QbException3 {
    // The index is built once and reused until invalidateIndex or an add method sets it back to
    // null.
    if (keyIndex == null) {
      keyIndex = new Hashtable<String,Integer>();
      // Add rows for each item to the new index
      int i = -1;
      String key;
      for (T item : items) {
        // Increment our position index
        ++i;
        key = getKey(item);
        // Make sure we have something to add.
        if (!StringUtils2.isNullOrEmpty(key)) {
          // Keys differing only in case collide, and the later position wins. For example, "Name"
          // at 0 and "NAME" at 2 give NAME -> 2.
          key = key.toUpperCase();
          // Add the position in the collection to the key in 
          // the index hash table.
          keyIndex.put(key,i);
        } 
      }
      
    }
  }

  // ---------------------------------------------------------------- other names

  /** The item with the given key (case does not matter). */
  public T find(String name) throws QbException3 {
    return getByName(name);
  }

  public T getItem(int index) throws QbException3 {
    return get(index);
  }
}
