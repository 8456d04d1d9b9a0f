package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyBag2
{
	private Hashtable entries;

	public PropertyBag2()
	{
		this.entries = new Hashtable();
	}

	public PropertyBag2 put(OptionKey id, Object value)
	{
		putIfAbsent(id, value);

		return this;
	}

	public String getString(OptionKey id)
	{
		return getString(id, "");
	}

	public String getString(OptionKey id, String defaultValue)
	{
		Object o = lookup(id);

		if ((o instanceof String))
		{
			return (String)o;
		}

		return defaultValue;
	}

	public String[] getStringArray(OptionKey id)
	{
		return getStringArray(id, new String[0]);
	}

	public String[] getStringArray(OptionKey id, String[] defaultValue)
	{
		Object o = lookup(id);

		if ((o instanceof String[]))
		{
			return (String[])(String[])o;
		}

		return defaultValue;
	}

	public boolean getBoolean(OptionKey id)
	{
		return getBoolean(id, false);
	}

	public boolean getBoolean(OptionKey id, boolean d)
	{
		Object o = lookup(id);

		if ((o instanceof Boolean))
		{
			return ((Boolean)o).booleanValue();
		}

		return d;
	}

	public int getInt(OptionKey id)
	{
		return getInt(id, -1);
	}

	public int getInt(OptionKey id, int d)
	{
		Object o = lookup(id);

		if ((o instanceof Integer))
		{
			return ((Integer)o).intValue();
		}

		return d;
	}

	public NormalizationOptions createOptions()
	{
		NormalizationOptions nb = new NormalizationOptions(this);

		return nb;
	}

	public void clear()
	{
		this.entries.clear();
	}

	public void putAll(PropertyBag2 bag)
	{
		Enumeration keys = bag.entries.keys();

		while (keys.hasMoreElements())
		{
			OptionKey id = (OptionKey)keys.nextElement();
			this.entries.put(id, bag.entries.get(id));
		}
	}

	private void putIfAbsent(OptionKey id, Object value)
	{
		if (!this.entries.containsKey(id))
			this.entries.put(id, value);
	}

	private Object lookup(OptionKey id)
	{
		if (this.entries.containsKey(id))
		{
			return this.entries.get(id);
		}

		return null;
	}
}
