package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

public class TypedOptions
{
	private Hashtable<ConnectionProperty, Object> values = new Hashtable<ConnectionProperty, Object>();

	public TypedOptions set(ConnectionProperty key, Object value) {
		putIfAbsent(key, value);
		return this;
	}

	public String getString(ConnectionProperty key) {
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
			return (String[])(String[]) value;
		}
		return sentinel;
	}

	public boolean getBoolean(ConnectionProperty key) {
		return getBooleanOrDefault(key, false);
	}

	public boolean getBooleanOrDefault(ConnectionProperty key, boolean sentinel) {
		Object value = lookup(key);
		if (value instanceof Boolean) {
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
		if (values.containsKey(key)) {
			return values.get(key);
		}
		return null;
	}
}
