package SelneNor;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row of named, possibly multi-valued string attributes as passed to and returned from script
 * operations (the input, output and result items). Indexes of values are 0-based.
 * <p>
 * The first group of methods is what an implementation provides; the others are the names the
 * callers use for the same operations and delegate to the first group.
 */
public interface ParamMap {

  public void setReadOnly(boolean readOnly);

  /** The value as stored, without any conversion; null when not set. */
  public String getRawValue(String name);

  public void putValue(String name, String value) throws QbException3;

  /** The first value of an attribute. */
  public String getValue(String name) throws QbException3;

  public String getValueAt(String name, int index) throws QbException3;

  /** The number of values of an attribute. */
  public int countValues(String name) throws QbException3;

  public boolean hasChanges();

  /** The names of all attributes. */
  public String[] getNames();

  /** The names of the attributes matching a wildcard pattern. */
  public String[] listNames(String pattern);

  /** Sets the first (only) value of an attribute. */
  public void setFirstValue(String name, String value) throws QbException3;

  /** Appends a value to an attribute. */
  public void addValue(String name, String value) throws QbException3;

  public void setValueAt(String name, String value, int index) throws QbException3;

  /** Removes an attribute. */
  public void clearValues(String name) throws QbException3;

  /** Replaces the attributes with those of another row. */
  public void copyFrom(ParamMap source) throws QbException3;

  public HashMap toMap() throws QbException3;

  public void fromMap(HashMap map) throws QbException3;

  public int countOf(String accessor) throws QbException3;

  public Vector getVector() throws QbException3;

  public void setVector(Vector values) throws QbException3;

  public void putVector(String name, Vector values) throws QbException3;

  public String getStringAt(int index) throws QbException3;

  public String getRange(int start, int end) throws QbException3;

  public int getIntAt(int index) throws QbException3;

  /** Keeps the attributes addressable by position (a column map). */
  public void setDebug(boolean columnMap);

  public boolean hasColumnMap();

  public void setName(String name);

  /** The name of the item the row stands for. */
  public String getSource();

  // ---------------------------------------------------------------- other names

  public default void setEnabled(boolean columnMap) {
    setDebug(columnMap);
  }

  public default String get(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getString(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getResultValue(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getValue(String name, int index) throws QbException3 {
    return getValueAt(name, index);
  }

  public default void setValue(String name, String value) throws QbException3 {
    setFirstValue(name, value);
  }

  public default void set(String name, String value) throws QbException3 {
    setFirstValue(name, value);
  }

  public default void put(String name, String value) throws QbException3 {
    setFirstValue(name, value);
  }

  public default void add(String name, String value) throws QbException3 {
    addValue(name, value);
  }

  public default void put(String name, String value, int index) throws QbException3 {
    setValueAt(name, value, index);
  }

  public default void putIndexed(String name, String value, int index) throws QbException3 {
    setValueAt(name, value, index);
  }

  public default int getValueCount(String name) throws QbException3 {
    return countValues(name);
  }

  public default int getCount(String name) throws QbException3 {
    return countValues(name);
  }

  public default int getIndexCount(String name) throws QbException3 {
    return countValues(name);
  }

  public default int count(String name) throws QbException3 {
    return countValues(name);
  }

  public default int getInt(String name) throws QbException3 {
    return countValues(name);
  }

  public default int intValue(String name) throws QbException3 {
    return countValues(name);
  }

  public default void removeValue(String name) throws QbException3 {
    clearValues(name);
  }

  public default void remove(String name) throws QbException3 {
    clearValues(name);
  }

  public default void clear(String name) throws QbException3 {
    clearValues(name);
  }

  public default void addRecord(ParamMap record) throws QbException3 {
    copyFrom(record);
  }

  public default String[] getKeys() {
    return getNames();
  }

  public default String[] keys() {
    return getNames();
  }

  public default String[] getKeys(String pattern) {
    return listNames(pattern);
  }

  public default String[] findKeys(String pattern) {
    return listNames(pattern);
  }

  public default String[] findNames(String pattern) {
    return listNames(pattern);
  }

  public default String[] matchingKeys(String pattern) {
    return listNames(pattern);
  }

  public default String[] findColumns(String pattern) {
    return listNames(pattern);
  }

  public default String[] getFieldNames(String pattern) {
    return listNames(pattern);
  }

  public default String[] keysMatching(String pattern) {
    return listNames(pattern);
  }

  public default String[] matchKeys(String pattern) {
    return listNames(pattern);
  }

  public default String[] matchNames(String pattern) {
    return listNames(pattern);
  }

  public default String[] find(String pattern) {
    return listNames(pattern);
  }

  public default String[] getNames(String pattern) {
    return listNames(pattern);
  }

  /** The position of an attribute among the names, -1 when absent. */
  public default int indexOf(String name) {
    String[] names = getNames();
    for (int i = 0; i < names.length; i++)
      if (names[i].equalsIgnoreCase(name))
        return i;
    return -1;
  }

  /** The number of values of the attribute at a position. */
  public default int countAt(int position) throws QbException3 {
    String[] names = getNames();
    return (position < 0 || position >= names.length) ? 0 : countValues(names[position]);
  }

  /** Whether the attribute names carry their table as "table.column". */
  public default boolean usesQualifiedNames() {
    String[] names = getNames();
    for (int i = 0; i < names.length; i++)
      if (names[i].indexOf('.') > 0)
        return true;
    return false;
  }
}
