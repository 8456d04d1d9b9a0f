/*
 * Stores settings keyed by ConnectionProperty and reads them back by type. set adds a value only
 * when its key is absent, so the first value wins, while putAll copies another instance's entries
 * over existing ones. Each typed getter returns the stored value only when it has the requested
 * type; otherwise it returns the default it was given, so a wrongly typed entry reads as unset.
 * The alternate names delegate to these same getters.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

public class TypedOptions
{
	private Hashtable<ConnectionProperty, Object> values = new Hashtable<ConnectionProperty, Object>();

	public TypedOptions set(ConnectionProperty key, Object value) {
		// Calling set twice with the same key keeps the first value; clear or putAll can replace
		// it. A null value for an absent key makes Hashtable throw NullPointerException.
		putIfAbsent(key, value);
		return this;
	}

	public String getString(ConnectionProperty key) {
		// The implied defaults are an empty string here, a new empty array for getStringArray,
		// false for getBoolean and -1 for getInt.
		return getStringOrDefault(key, "");
	}

	public String getStringOrDefault(ConnectionProperty key, String sentinel) {
		Object value = lookup(key);
		if (value instanceof String) {
			return (String)value;
		}
		return sentinel;
	}

	public String[] getStringArray(ConnectionProperty key) {
		return getStringArrayOrDefault(key, new String[0]);
	}

	public String[] getStringArrayOrDefault(ConnectionProperty key, String[] sentinel) {
		Object value = lookup(key);
		if (value instanceof String[]) {
			return (String[]) value;
		}
		return sentinel;
	}

	public boolean getBoolean(ConnectionProperty key) {
		return getBooleanOrDefault(key, false);
	}

	public boolean getBooleanOrDefault(ConnectionProperty key, boolean sentinel) {
		Object value = lookup(key);
		if (value instanceof Boolean) {
			// A String "true" stored under the key is not a Boolean, so it reads as the default.
			return (Boolean)value;
		}
		return sentinel;
	}

	public int getInt(ConnectionProperty key) {
		return getIntOrDefault(key, -1);
	}

	public int getIntOrDefault(ConnectionProperty key, int sentinel) {
		Object value = lookup(key);
		if (value instanceof Integer) {
			return (Integer)value;
		}
		return sentinel;
	}

	public Object getObject(ConnectionProperty key) {
		return lookup(key);
	}

	public ConnectorCapabilities toSnapshot() {
		return new ConnectorCapabilities(this);
	}

	public void clear()
	{
		values.clear();
	}

	public void putAll(TypedOptions settings)
	{
		Enumeration<ConnectionProperty> e = settings.values.keys();

		while(e.hasMoreElements())
		{
			ConnectionProperty key = e.nextElement();
			// Unlike set, this overwrites any value already stored under the same key.
			values.put(key, settings.values.get(key));
		}
	}

	// add setting unless it is already present
	private void putIfAbsent(ConnectionProperty key, Object value)
	{
		if (!values.containsKey(key))
		{
			values.put(key, value);
		}
	}

	private Object lookup(ConnectionProperty key) {
		// Hashtable holds no null values, so null here means only a missing key, which every typed
		// getter turns into its default.
		if (values.containsKey(key)) {
			return values.get(key);
		}
		return null;
	}

	// ---------------------------------------------------------------- other names

	public String getString(ConnectionProperty key, String sentinel) {
		return getStringOrDefault(key, sentinel);
	}

	public String getValue(ConnectionProperty key) {
		return getString(key);
	}

	public String getSetting(ConnectionProperty key) {
		return getString(key);
	}

	public String get(ConnectionProperty key) {
		return getString(key);
	}

	public String[] getStringArray(ConnectionProperty key, String[] sentinel) {
		return getStringArrayOrDefault(key, sentinel);
	}

	public String[] getStrings(ConnectionProperty key, String[] sentinel) {
		return getStringArrayOrDefault(key, sentinel);
	}

	public String[] getValues(ConnectionProperty key, String[] sentinel) {
		return getStringArrayOrDefault(key, sentinel);
	}

	public String[] getValues(ConnectionProperty key) {
		return getStringArray(key);
	}

	public boolean getBoolean(ConnectionProperty key, boolean sentinel) {
		return getBooleanOrDefault(key, sentinel);
	}

	public boolean isEnabled(ConnectionProperty key) {
		return getBoolean(key);
	}

	public int getInt(ConnectionProperty key, int sentinel) {
		return getIntOrDefault(key, sentinel);
	}

	/** The value of a setting when it has the type of the default given, else the default. */
	@SuppressWarnings("unchecked")
	public <T> T get(ConnectionProperty key, T sentinel) {
		Object value = lookup(key);
		if (value == null)
			return sentinel;
		// Example: a stored Integer 5 with default 0 returns 5, and with default "x" returns "x".
		// A null default returns any stored value unchecked, so a wrong T fails with
		// ClassCastException at the caller.
		if (sentinel == null || sentinel.getClass().isInstance(value))
			return (T) value;
		return sentinel;
	}

	public ConnectorCapabilities createCapabilities() {
		return toSnapshot();
	}
}
