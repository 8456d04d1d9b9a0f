package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

public class TypedOptions
{
	private Hashtable<ConfigKey, Object> values = new Hashtable<ConfigKey, Object>();

	public TypedOptions set(ConfigKey key, Object value) {
		putIfAbsent(key, value);
		return this;
	}

	public String getString(ConfigKey key) {
		return getStringOrDefault(key, "");
	}

	public String getStringOrDefault(ConfigKey key, String sentinel) {
		Object value = lookup(key);
		if (value instanceof String) {
			return (String)value;
		}
		return sentinel;
	}

	public String[] getStringArray(ConfigKey key) {
		return getStringArrayOrDefault(key, new String[0]);
	}

	public String[] getStringArrayOrDefault(ConfigKey key, String[] sentinel) {
		Object value = lookup(key);
		if (value instanceof String[]) {
			return (String[])(String[]) value;
		}
		return sentinel;
	}

	public boolean getBoolean(ConfigKey key) {
		return getBooleanOrDefault(key, false);
	}

	public boolean getBooleanOrDefault(ConfigKey key, boolean sentinel) {
		Object value = lookup(key);
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		return sentinel;
	}

	public int getInt(ConfigKey key) {
		return getIntOrDefault(key, -1);
	}

	public int getIntOrDefault(ConfigKey key, int sentinel) {
		Object value = lookup(key);
		if (value instanceof Integer) {
			return (Integer)value;
		}
		return sentinel;
	}

	public Object getObject(ConfigKey key) {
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
		Enumeration<ConfigKey> e = settings.values.keys();

		while(e.hasMoreElements())
		{
			ConfigKey key = e.nextElement();
			values.put(key, settings.values.get(key));
		}
	}

	// add setting unless it is already present
	private void putIfAbsent(ConfigKey key, Object value)
	{
		if (!values.containsKey(key))
		{
			values.put(key, value);
		}
	}

	private Object lookup(ConfigKey key) {
		if (values.containsKey(key)) {
			return values.get(key);
		}
		return null;
	}
}
