/*
 * In-memory ParamMap that maps each lowercased name to a list of string values, so reads, writes,
 * counts and removals ignore case. setValueAt is the single write path: setFirstValue and addValue
 * both go through it. copyFrom replaces all content with copies of another instance's lists. Many
 * other ParamMap operations throw QbException3, and several more return fixed values.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MemoryDataItem implements ParamMap {
	/**
	 * Keys are lowercase. Each list holds a name's values by position.
	 */
	private Hashtable<String,Vector<String>> values = new Hashtable<String, Vector<String>>();

	@Override
	public void setReadOnly(boolean ro) {
		
	}

	@Override
	public String getRawValue(String propName) {
		return null;
	}

	@Override
	public void putValue(String name, String val) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public String getValue(String name) throws QbException3 {
		return this.getValueAt(name, 0);
	}

	@Override
	public String getValueAt(String name, int pos) throws QbException3 {
		// Lowercasing first means the name must be non-null.
		name = name.toLowerCase();
		if (values.containsKey(name)) {
			Vector<String> v = values.get(name);
			// A missing or empty list yields "", but pos is not checked against the list size. For
			// values [a, b], pos 1 gives b and pos 2 throws ArrayIndexOutOfBoundsException.
			if ((v != null) && (v.size() > 0)) {
				return v.get(pos);
			}
		}
		return "";
	}

	@Override
	public int countValues(String name) throws QbException3 {
		// A null name or an unknown name counts as 0.
		Vector<String> v = (name == null) ? null : this.values.get(name.toLowerCase());
		return (v == null) ? 0 : v.size();
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public String[] getNames() {
		return this.listNames("");
	}

	@Override
	public String[] listNames(String context) {
		// The context argument plays no part. Names come back lowercase and in Hashtable
		// enumeration order, not in insertion order.
		Vector<String> names = new Vector<String>();
		Enumeration<String> e = values.keys();
		while (e.hasMoreElements()) {
			names.add(e.nextElement());
		}
		return names.toArray(new String[]{});
	}

	@Override
	public void setFirstValue(String name, String val) throws QbException3 {
		setValueAt(name, val, 0);
	}

	@Override
	public void addValue(String name, String val) throws QbException3 {
		// Passing the current count as position is always out of range for setValueAt, so the
		// value is appended.
		setValueAt(name, val, countValues(name));
	}

	@Override
	public void setValueAt(String name, String val, int pos) throws QbException3 {
		name = name.toLowerCase();
		Vector<String> v = null;
		if (values.containsKey(name)) {
			v = values.get(name);
		}
		if (v == null) {
			v = new Vector<String>();
			values.put(name, v);
		}
		// In-range positions overwrite and any other position appends, including negative ones.
		// For [a, b], pos 1 with c gives [a, c], and pos 5 with c gives [a, b, c].
		if ((pos > -1) && (pos < v.size())) {
			v.set(pos, val);
		} else {
			v.add(val);
		}
	}

	@Override
	public void clearValues(String name) throws QbException3 {
		// A null or empty name clears every entry. Otherwise only that name is removed, matched
		// case-insensitively.
		if ((name == null) || (name.length() == 0)) {
			this.values.clear();
		} else {
			this.values.remove(name.toLowerCase());
		}
	}

	@Override
	public void copyFrom(ParamMap source) throws QbException3 {
		// Content is cleared first, so a null source leaves this map empty. A source that is not a
		// MemoryDataItem throws ClassCastException after the clear.
		this.clearValues("");
		MemoryDataItem r = (MemoryDataItem)source;
		if (r != null) {
			Enumeration<String> e = r.values.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				Vector<String> fromValues = r.values.get(key);
				// Each list is copied into a new Vector, so later changes to one instance's lists
				// do not show in the other.
				this.values.put(key, new Vector<String>(fromValues));
			}
		}
	}

	@Override
	public HashMap toMap() throws QbException3 {
		return null;
	}

	@Override
	public void fromMap(HashMap map) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public int countOf(String accessor) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public Vector getVector() throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public void setVector(Vector v) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public void putVector(String name, Vector vals) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public String getStringAt(int pos) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public String getRange(int startPos, int endPos) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	@Override
	public int getIntAt(int pos) throws QbException3 {
		throw new QbException3("MySqlDataItem","Not supported.");
	}

	/**
	 * columnMap is set by setDebug and read by hasColumnMap. name only backs getSource.
	 */
	private boolean columnMap = false;
	private String name = "";

	@Override
	public void setDebug(boolean columnMap) {
		this.columnMap = columnMap;
	}

	@Override
	public boolean hasColumnMap() {
		return this.columnMap;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getSource() {
		return this.name;
	}

}
