package SelneNor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The {@link ParamMap} view of an engine item ({@link DataItem}): the input, output and result
 * items handed to script operations. An item is read-only unless made writable; a closed item
 * takes no more values. An output filter (a wildcard pattern) limits the attribute names shown.
 */
public class HtcResult implements ParamMap {

  private DataItem item;
  private boolean writable = false;
  private boolean closed = false;
  private boolean changed = false;
  private boolean columnMap = false;
  private String filter = null;

  public HtcResult(DataItem item) {
    this.item = item == null ? new DataItem() : item;
  }

  // ---------------------------------------------------------------- the item

  public DataItem getContext() {
    return item;
  }

  public DataItem getItem() {
    return item;
  }

  public DataItem getData() {
    return item;
  }

  public DataItem getDocument() {
    return item;
  }

  /** Starts a new item in place: clears the attributes and returns the item to fill. */
  public DataItem newItem() {
    item.clear();
    changed = true;
    return item;
  }

  /** Takes over the attributes of another item. */
  public void assign(HtcResult other) throws QbException3 {
    checkWritable();
    item.clear();
    if (other != null)
      item.insert(other.item, true);
    changed = true;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  public boolean isWritable() {
    return writable && !closed;
  }

  public void setFinal(boolean isFinal) {
    this.writable = !isFinal;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    item.setIgnoreCase(ignoreCase);
  }

  public void setCaseInsensitive(boolean ignoreCase) {
    item.setIgnoreCase(ignoreCase);
  }

  /** Shows only the attributes whose names match the pattern (null or empty shows all). */
  public void setFilter(String pattern) {
    this.filter = (pattern == null || pattern.trim().length() == 0) ? null : pattern.trim();
  }

  private boolean visible(String name) {
    if (filter == null)
      return true;
    String[] parts = filter.split(",");
    for (int i = 0; i < parts.length; i++)
      if (DataItem.matches(parts[i].trim(), name, true))
        return true;
    return false;
  }

  private void checkWritable() throws QbException3 {
    if (!isWritable())
      throw new QbException3("rsb:item", closed ? "The item is closed." : "The item is read-only.");
  }

  // ---------------------------------------------------------------- ParamMap

  @Override
  public void setReadOnly(boolean readOnly) {
    this.writable = !readOnly;
  }

  @Override
  public String getRawValue(String name) {
    return item.get(name);
  }

  @Override
  public void putValue(String name, String value) throws QbException3 {
    setValue(name, value);
  }

  @Override
  public String getValue(String name) throws QbException3 {
    return visible(name) ? item.get(name) : null;
  }

  @Override
  public String getValueAt(String name, int index) throws QbException3 {
    return visible(name) ? item.getValue(name, index + 1) : null;
  }

  @Override
  public String getValue(String name, int index) throws QbException3 {
    return getValueAt(name, index);
  }

  @Override
  public int countValues(String name) throws QbException3 {
    return visible(name) ? item.getCount(name) : 0;
  }

  public int getValueCount(String name) throws QbException3 {
    return countValues(name);
  }

  @Override
  public boolean hasChanges() {
    return changed;
  }

  @Override
  public String[] getNames() {
    return listNames("*");
  }

  @Override
  public String[] listNames(String pattern) {
    Vector names = item.getFieldNames(pattern);
    Vector<String> out = new Vector<String>();
    for (int i = 0; i < names.size(); i++)
      if (visible((String) names.elementAt(i)))
        out.add((String) names.elementAt(i));
    return out.toArray(new String[out.size()]);
  }

  /** Sets an attribute (<code>name#</code> appends, <code>name#N</code> sets the N-th value). */
  public void setValue(String name, String value) throws QbException3 {
    checkWritable();
    item.set(name, value);
    changed = true;
  }

  @Override
  public void setFirstValue(String name, String value) throws QbException3 {
    setValue(name, value);
  }

  @Override
  public void addValue(String name, String value) throws QbException3 {
    checkWritable();
    item.add(name, value);
    changed = true;
  }

  /** Sets the value at a 0-based position, appending when the position is past the end. */
  @Override
  public void setValueAt(String name, String value, int index) throws QbException3 {
    checkWritable();
    int count = item.getCount(name);
    if (index < 0 || index >= count) {
      item.add(name, value);
    } else {
      Vector values = item.getValues(name, false);
      values.set(index, value);
      item.setList(name, values);
    }
    changed = true;
  }

  /** Inserts a value at a 0-based position, the positions before it filled with empty values. */
  public void insertValue(String name, String value, int index) throws QbException3 {
    checkWritable();
    Vector values = item.getValues(name, false);
    while (values.size() < index)
      values.add("");
    if (index < 0)
      values.add(value);
    else
      values.insertElementAt(value, index);
    item.setList(name, values);
    changed = true;
  }

  /** Removes an attribute, or all of them for null or "*". */
  @Override
  public void clearValues(String name) throws QbException3 {
    checkWritable();
    item.clear(name);
    changed = true;
  }

  @Override
  public void removeValue(String name) throws QbException3 {
    clearValues(name);
  }

  @Override
  public void copyFrom(ParamMap source) throws QbException3 {
    checkWritable();
    if (source instanceof HtcResult) {
      item.clear();
      item.insert(((HtcResult) source).item, true);
    } else {
      item.clear();
      if (source != null) {
        String[] names = source.getNames();
        for (int i = 0; i < names.length; i++)
          for (int j = 0; j < source.countValues(names[i]); j++)
            item.add(names[i], source.getValueAt(names[i], j));
      }
    }
    changed = true;
  }

  @Override
  public HashMap toMap() throws QbException3 {
    HashMap<String, Object> map = new HashMap<String, Object>();
    String[] names = getNames();
    for (int i = 0; i < names.length; i++) {
      Vector v = item.getValues(names[i], false);
      map.put(names[i], v.size() == 1 ? v.elementAt(0) : v);
    }
    return map;
  }

  @Override
  public void fromMap(HashMap map) throws QbException3 {
    checkWritable();
    item.clear();
    if (map != null) {
      Iterator it = map.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry) it.next();
        String name = String.valueOf(e.getKey());
        if (e.getValue() instanceof Vector)
          item.addValues(name, (Vector) e.getValue());
        else
          item.add(name, e.getValue() == null ? null : String.valueOf(e.getValue()));
      }
    }
    changed = true;
  }

  /** The number of values an accessor (a name, or <code>name#</code>) stands for. */
  @Override
  public int countOf(String accessor) throws QbException3 {
    return countValues(accessor);
  }

  /** The first values of the attributes, by position. */
  @Override
  public Vector getVector() throws QbException3 {
    Vector<String> out = new Vector<String>();
    String[] names = getNames();
    for (int i = 0; i < names.length; i++)
      out.add(item.get(names[i]));
    return out;
  }

  /** Sets the first values of the attributes by position. */
  @Override
  public void setVector(Vector values) throws QbException3 {
    checkWritable();
    String[] names = getNames();
    for (int i = 0; i < names.length && i < values.size(); i++)
      item.set(names[i], values.elementAt(i) == null ? null : String.valueOf(values.elementAt(i)));
    changed = true;
  }

  @Override
  public void putVector(String name, Vector values) throws QbException3 {
    checkWritable();
    item.setList(name, values);
    changed = true;
  }

  @Override
  public String getStringAt(int index) throws QbException3 {
    String[] names = getNames();
    return (index < 0 || index >= names.length) ? null : item.get(names[index]);
  }

  /** The first values of the attributes from position start to end (exclusive), comma separated. */
  @Override
  public String getRange(int start, int end) throws QbException3 {
    String[] names = getNames();
    StringBuilder sb = new StringBuilder();
    for (int i = Math.max(0, start); i < end && i < names.length; i++) {
      if (sb.length() > 0)
        sb.append(',');
      String v = item.get(names[i]);
      sb.append(v == null ? "" : v);
    }
    return sb.toString();
  }

  @Override
  public int getIntAt(int index) throws QbException3 {
    String s = getStringAt(index);
    try {
      return s == null ? 0 : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      throw new QbException3("rsb:item", "The value at position " + index + " is not a number: " + s);
    }
  }

  @Override
  public void setDebug(boolean columnMap) {
    this.columnMap = columnMap;
  }

  @Override
  public boolean hasColumnMap() {
    return columnMap;
  }

  @Override
  public void setName(String name) {
    item.setName(name);
  }

  @Override
  public String getSource() {
    return item.getName();
  }

  /** The first values of the attributes, by position (see {@link #getColumnMap()}). */
  public Vector getValues() throws QbException3 {
    return getVector();
  }

  /** The position of each attribute name in {@link #getValues()}. */
  public HashMap<String, Integer> getColumnMap() {
    HashMap<String, Integer> map = new HashMap<String, Integer>();
    String[] names = getNames();
    for (int i = 0; i < names.length; i++)
      map.put(names[i].toLowerCase(), i);
    return map;
  }

  @Override
  public String toString() {
    return item.toString();
  }
}
