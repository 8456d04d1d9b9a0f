package SelneNor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An item of the script engine: a named set of attributes, each holding one or more string
 * values, with the namespaces declared for the attribute prefixes.
 * <p>
 * Attribute names follow the script conventions: <code>name#</code> stands for the whole list of
 * values of <code>name</code> (setting it appends a value), <code>name#N</code> for its N-th value
 * (1-based). Names are compared without regard to case unless the item was created case-sensitive.
 * An item may be attached to a parent item; lookups marked recursive continue in the parent when
 * the name is not found here.
 */
public class DataItem {

  protected String name = "";
  private boolean ignoreCase = true;
  private boolean lenient = false;
  private String defaultPrefix = null;
  private String text = null;
  private DataItem parent = null;
  private final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();
  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  private final Hashtable<String, String> namespaces = new Hashtable<String, String>();

  public DataItem() {
  }

  public DataItem(String name) {
    this.name = name == null ? "" : name;
  }

  /**
   * @param ignoreCase whether attribute names are compared without regard to case
   */
  public DataItem(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  // ---------------------------------------------------------------- names

  public void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public String getName() {
    return name;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public boolean isIgnoreCase() {
    return ignoreCase;
  }

  /**
   * In a lenient item a missing attribute reads as an empty string instead of null.
   */
  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  /**
   * Sets the prefix given to attribute names that have none.
   */
  public void setDefaultPrefix(String prefix) {
    this.defaultPrefix = (prefix == null || prefix.length() == 0) ? null : prefix;
  }

  public void addNamespace(String prefix, String uri) {
    if (prefix != null && uri != null)
      namespaces.put(prefix, uri);
  }

  public String getNamespace(String prefix) {
    return prefix == null ? null : namespaces.get(prefix);
  }

  /** The namespaces declared for the attribute prefixes: URI by prefix. */
  public HashMap getNamespaces() {
    return new HashMap<String, String>(namespaces);
  }

  public void removeNamespace(String prefix, String uri) {
    if (prefix == null)
      return;
    String old = namespaces.get(prefix);
    if (old != null && (uri == null || old.equals(uri)))
      namespaces.remove(prefix);
  }

  /** The attribute base name (no index suffix) with the default prefix applied. */
  private String baseName(String attr) {
    String n = attr;
    int hash = n.indexOf('#');
    if (hash >= 0)
      n = n.substring(0, hash);
    if (defaultPrefix != null && n.indexOf(':') < 0 && !n.startsWith("_") && !n.startsWith("@"))
      n = defaultPrefix + ":" + n;
    return n;
  }

  /** 0-based index named by a <code>name#N</code> suffix, -1 for a bare <code>name#</code>, -2 for none. */
  private static int indexOf(String attr) {
    int hash = attr.indexOf('#');
    if (hash < 0)
      return -2;
    String num = attr.substring(hash + 1).trim();
    if (num.length() == 0)
      return -1;
    try {
      return Math.max(0, Integer.parseInt(num) - 1);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private String key(String base) {
    return ignoreCase ? base.toLowerCase() : base;
  }

  private Vector<String> list(String attr) {
    return attr == null ? null : values.get(key(baseName(attr)));
  }

  private Vector<String> listForWrite(String attr) {
    String base = baseName(attr);
    String k = key(base);
    Vector<String> v = values.get(k);
    if (v == null) {
      v = new Vector<String>();
      values.put(k, v);
      names.put(k, base);
    }
    return v;
  }

  /** Wildcard match of a name against a pattern ('*' any run, '?' one character). */
  static boolean matches(String pattern, String name, boolean ignoreCase) {
    return "*".equals(pattern) || WildcardMatcher.matches(name, pattern, ignoreCase);
  }

  // ---------------------------------------------------------------- writing

  /**
   * Sets an attribute: <code>name#</code> appends, <code>name#N</code> replaces the N-th value,
   * a plain name replaces all values with the one given.
   */
  public void set(String attr, String value) {
    if (attr == null)
      return;
    int idx = indexOf(attr);
    Vector<String> v = listForWrite(attr);
    if (idx == -1) {
      v.add(value);
    } else if (idx >= 0) {
      while (v.size() <= idx)
        v.add("");
      v.set(idx, value);
    } else {
      v.clear();
      v.add(value);
    }
  }

  public void setValue(String attr, String value) throws QbException3 {
    set(attr, value);
  }

  public void setAttribute(String attr, String value) throws QbException3 {
    set(attr, value);
  }

  public void putValue(String attr, String value) throws QbException3 {
    set(attr, value);
  }

  public void putString(String attr, String value) {
    set(attr, value);
  }

  public void replaceValue(String attr, String value) {
    set(attr, value);
  }

  public void put(String attr, String value) {
    set(attr, value);
  }

  public void define(String attr, String value) {
    set(attr, value);
  }

  /** Appends a value to an attribute. */
  public void add(String attr, String value) {
    if (attr != null)
      listForWrite(attr).add(value);
  }

  /** Appends the values of a list to an attribute. */
  public void addValues(String attr, Vector list) {
    if (attr == null || list == null)
      return;
    Vector<String> v = listForWrite(attr);
    for (int i = 0; i < list.size(); i++)
      v.add(list.elementAt(i) == null ? null : String.valueOf(list.elementAt(i)));
  }

  /** Replaces the values of an attribute with those of a list. */
  public void setList(String attr, Vector list) {
    if (attr == null)
      return;
    listForWrite(attr).clear();
    addValues(attr, list);
  }

  public void putValues(String attr, Vector list) {
    setList(attr, list);
  }

  /** Appends every value of another item to this one. */
  public void add(DataItem from) {
    if (from == null || from == this)
      return;
    for (Map.Entry<String, Vector<String>> e : from.values.entrySet()) {
      Vector<String> v = listForWrite(from.names.get(e.getKey()));
      v.addAll(e.getValue());
    }
    for (Map.Entry<String, String> ns : from.namespaces.entrySet())
      if (!namespaces.containsKey(ns.getKey()))
        namespaces.put(ns.getKey(), ns.getValue());
  }

  public void addAll(DataItem from) {
    add(from);
  }

  /** Appends every item of a list of items. */
  public void addAll(Vector from) {
    if (from == null)
      return;
    for (int i = 0; i < from.size(); i++)
      if (from.elementAt(i) instanceof DataItem)
        add((DataItem) from.elementAt(i));
  }

  /** Takes the attributes of another item, replacing those already set when overwrite is true. */
  public void insert(DataItem from, boolean overwrite) throws QbException3 {
    if (from == null || from == this)
      return;
    for (Map.Entry<String, Vector<String>> e : from.values.entrySet()) {
      String base = from.names.get(e.getKey());
      Vector<String> mine = values.get(key(base));
      if (mine != null && !overwrite)
        continue;
      Vector<String> v = listForWrite(base);
      v.clear();
      v.addAll(e.getValue());
    }
    for (Map.Entry<String, String> ns : from.namespaces.entrySet())
      if (overwrite || !namespaces.containsKey(ns.getKey()))
        namespaces.put(ns.getKey(), ns.getValue());
  }

  public void copyFrom(DataItem from, boolean overwrite) throws QbException3 {
    insert(from, overwrite);
  }

  public void copyFrom(DataItem from) throws QbException3 {
    insert(from, true);
  }

  /** Takes the attributes of another item that are not set here. */
  public void merge(DataItem from) throws QbException3 {
    insert(from, false);
  }

  // ---------------------------------------------------------------- reading

  /** The value named (first value, or the N-th for <code>name#N</code>); null when not set. */
  public String get(String attr) {
    Vector<String> v = list(attr);
    if (v == null || v.size() == 0)
      return lenient ? "" : null;
    int idx = indexOf(attr);
    if (idx >= 0)
      return idx < v.size() ? v.elementAt(idx) : (lenient ? "" : null);
    return v.elementAt(0);
  }

  public String getValue(String attr) {
    return get(attr);
  }

  public String getString(String attr) {
    return get(attr);
  }

  public String getAttribute(String attr) {
    return get(attr);
  }

  public String getFieldValue(String attr) {
    return get(attr);
  }

  /** The value named, looked up in the parent items too when recursive. */
  public String getValue(String attr, boolean recursive) throws QbException3 {
    for (DataItem d = this; d != null; d = recursive ? d.parent : null) {
      Vector<String> v = d.list(attr);
      if (v != null && v.size() > 0)
        return d.get(attr);
    }
    return lenient ? "" : null;
  }

  /** The value of a declared attribute: its first value, or the N-th for <code>name#N</code>. */
  public String getValue(AttrDescriptor attr, boolean recursive) throws QbException3 {
    return getValue(attr.fullName, recursive);
  }

  public String getString(String attr, boolean recursive) throws QbException3 {
    return getValue(attr, recursive);
  }

  public String getText(String attr, boolean recursive) {
    try {
      return getValue(attr, recursive);
    } catch (QbException3 e) {
      return null;
    }
  }

  public String getOptional(String attr, boolean recursive) {
    return getText(attr, recursive);
  }

  public String getProperty(String attr, boolean recursive) {
    return getText(attr, recursive);
  }

  public String findValue(String attr, boolean recursive) {
    return getText(attr, recursive);
  }

  /** The N-th value (1-based, as in <code>name#N</code>) of an attribute; null when there is none. */
  public String getValue(String attr, int index) {
    Vector<String> v = list(attr);
    if (v == null || index < 1 || index > v.size())
      return lenient ? "" : null;
    return v.elementAt(index - 1);
  }

  public String getStringAt(String attr, boolean recursive, int index) throws QbException3 {
    for (DataItem d = this; d != null; d = recursive ? d.parent : null) {
      Vector<String> v = d.list(attr);
      if (v != null && v.size() > 0)
        return d.getValue(attr, index + 1);
    }
    return lenient ? "" : null;
  }

  /** The value named as a number. */
  public int getInt(String attr, boolean recursive) throws QbException3 {
    String s = getValue(attr, recursive);
    if (s == null || s.trim().length() == 0)
      return 0;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      throw new QbException3("DataItem", "The value of " + attr + " is not a number: " + s);
    }
  }

  /** All values of an attribute (a copy), from the parent items too when recursive. */
  public Vector getValues(String attr, boolean recursive) {
    for (DataItem d = this; d != null; d = recursive ? d.parent : null) {
      Vector<String> v = d.list(attr);
      if (v != null && v.size() > 0)
        return new Vector<String>(v);
    }
    return new Vector<String>();
  }

  public Vector getList(String attr, boolean recursive) {
    return getValues(attr, recursive);
  }

  public Vector getAll(String attr, boolean recursive) {
    return getValues(attr, recursive);
  }

  /** A copy of this item with all its attributes. */
  public DataItem getValues() {
    return copy(this, false);
  }

  public boolean hasValue(String attr, String value) {
    Vector<String> v = list(attr);
    return v != null && v.contains(value);
  }

  /** The number of values of an attribute. */
  public int getCount(String attr) {
    Vector<String> v = list(attr);
    return v == null ? 0 : v.size();
  }

  public int count(String attr) {
    return getCount(attr);
  }

  public int getUsageCount(String attr) {
    return getCount(attr);
  }

  public int getAttributeCount(String attr) {
    return getCount(attr);
  }

  public int countValues(String attr, boolean recursive) {
    return getValues(attr, recursive).size();
  }

  /** The names of the attributes matching a wildcard pattern (all for null or "*"). */
  public Vector getFieldNames(String pattern) {
    Vector<String> out = new Vector<String>();
    for (String n : names.values())
      if (matches(pattern, n, ignoreCase))
        out.add(n);
    return out;
  }

  /** The attribute names matching a pattern, from the parent items too when recursive. */
  public Vector getFieldNames(String pattern, boolean recursive) {
    Vector out = getFieldNames(pattern);
    if (recursive && parent != null) {
      Vector more = parent.getFieldNames(pattern, true);
      for (int i = 0; i < more.size(); i++)
        if (!out.contains(more.elementAt(i)))
          out.add(more.elementAt(i));
    }
    return out;
  }

  public Vector getNames(String pattern) {
    return getFieldNames(pattern);
  }

  public Vector getAttributeNames(String pattern) {
    return getFieldNames(pattern);
  }

  public Vector getFields(String pattern) {
    return getFieldNames(pattern);
  }

  public Vector listNames(String pattern, boolean recursive) {
    return getFieldNames(pattern, recursive);
  }

  public Vector listKeys(String pattern, boolean recursive) {
    return getFieldNames(pattern, recursive);
  }

  public Vector getKeys(String pattern, boolean recursive) {
    return getFieldNames(pattern, recursive);
  }

  public Vector keys() {
    return getFieldNames(null);
  }

  /** The attributes as a map of name to first value. */
  public HashMap asMap() {
    HashMap<String, String> map = new HashMap<String, String>();
    for (Map.Entry<String, Vector<String>> e : values.entrySet())
      if (e.getValue().size() > 0)
        map.put(names.get(e.getKey()), e.getValue().elementAt(0));
    return map;
  }

  public HashMap getAll() {
    return asMap();
  }

  /** A new item with the attributes of this one whose names match a pattern. */
  public DataItem find(String pattern, boolean recursive) throws QbException3 {
    DataItem out = new DataItem(ignoreCase);
    out.name = name;
    out.namespaces.putAll(namespaces);
    Vector n = getFieldNames(pattern, recursive);
    for (int i = 0; i < n.size(); i++) {
      String attr = (String) n.elementAt(i);
      out.setList(attr, getValues(attr, recursive));
    }
    return out;
  }

  public DataItem select(String pattern, boolean recursive) throws QbException3 {
    return find(pattern, recursive);
  }

  public DataItem createEntry(String pattern, boolean recursive) {
    try {
      return find(pattern, recursive);
    } catch (QbException3 e) {
      return new DataItem(ignoreCase);
    }
  }

  public DataItem filter(String pattern, boolean recursive) {
    return createEntry(pattern, recursive);
  }

  // ---------------------------------------------------------------- removing

  /** Removes the attributes whose names match a pattern ("*" removes all). */
  public void clear(String pattern) {
    if (pattern == null || pattern.equals("*")) {
      clear();
      return;
    }
    Iterator<Map.Entry<String, String>> it = names.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> e = it.next();
      if (matches(baseName(pattern), e.getValue(), ignoreCase)) {
        values.remove(e.getKey());
        it.remove();
      }
    }
  }

  public void remove(String pattern) throws QbException3 {
    clear(pattern);
  }

  public void removeAttribute(String pattern) {
    clear(pattern);
  }

  public void clear() {
    values.clear();
    names.clear();
  }

  public boolean isEmpty() {
    return values.isEmpty();
  }

  // ---------------------------------------------------------------- tree

  /** Attaches this item below a parent item, whose attributes recursive lookups then reach. */
  public void attachTo(DataItem parent) {
    this.parent = parent == this ? null : parent;
  }

  public DataItem getParent() {
    return parent;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /** Detaches the item from its parent once it is done with. */
  public void finish() {
    this.parent = null;
  }

  // ---------------------------------------------------------------- copies

  /** A copy of an item; deep also copies the attributes reached through its parents. */
  public static DataItem copy(DataItem from, boolean deep) {
    if (from == null)
      return null;
    DataItem out = new DataItem(from.ignoreCase);
    out.name = from.name;
    out.lenient = from.lenient;
    out.defaultPrefix = from.defaultPrefix;
    out.text = from.text;
    out.namespaces.putAll(from.namespaces);
    for (DataItem d = from; d != null; d = deep ? d.parent : null) {
      for (Map.Entry<String, Vector<String>> e : d.values.entrySet()) {
        String base = d.names.get(e.getKey());
        if (out.values.containsKey(out.key(base)))
          continue;
        out.listForWrite(base).addAll(e.getValue());
      }
    }
    if (!deep)
      out.parent = from.parent;
    return out;
  }

  /**
   * The attributes as a table of name to value; with allValues a name holding several values
   * maps to the Vector of them.
   */
  public static Hashtable toTable(DataItem from, boolean allValues) {
    Hashtable<String, Object> table = new Hashtable<String, Object>();
    if (from == null)
      return table;
    for (Map.Entry<String, Vector<String>> e : from.values.entrySet()) {
      Vector<String> v = e.getValue();
      if (v.size() == 0)
        continue;
      Object val = (allValues && v.size() > 1) ? new Vector<String>(v) : v.elementAt(0);
      if (val != null)
        table.put(from.names.get(e.getKey()), val);
    }
    return table;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(name == null ? "" : name).append('{');
    boolean first = true;
    for (Map.Entry<String, Vector<String>> e : values.entrySet()) {
      if (!first)
        sb.append(", ");
      first = false;
      sb.append(names.get(e.getKey())).append('=').append(e.getValue().size() == 1 ? e.getValue().elementAt(0) : e.getValue());
    }
    return sb.append('}').toString();
  }
}
