/*
 * Stores option values in a Hashtable keyed by NormalizationRule and reads them back through typed
 * getters. The getters fall back to defaults when a key is absent or holds another type. put keeps
 * the first value for a key, while putAll overwrites; createOptions and build both turn the bag
 * into a NormalizationOptions.
 */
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

	/**
	 * Later puts for an existing key are ignored, and a null value makes Hashtable throw
	 * NullPointerException; returns this so calls chain.
	 */
	public PropertyBag2 put(NormalizationRule id, Object value)
	{
		putIfAbsent(id, value);

		return this;
	}

	public String getString(NormalizationRule id)
	{
		return getString(id, "");
	}

	public String getString(NormalizationRule id, String defaultValue)
	{
		Object o = lookup(id);

		// Type-checked: an Integer stored under id gives the default, not its text.
		if ((o instanceof String))
		{
			return (String)o;
		}

		return defaultValue;
	}

	public String[] getStringArray(NormalizationRule id)
	{
		return getStringArray(id, new String[0]);
	}

	public String[] getStringArray(NormalizationRule id, String[] defaultValue)
	{
		Object o = lookup(id);

		if ((o instanceof String[]))
		{
			return (String[])o;
		}

		return defaultValue;
	}

	public boolean getBoolean(NormalizationRule id)
	{
		return getBoolean(id, false);
	}

	public boolean getBoolean(NormalizationRule id, boolean d)
	{
		Object o = lookup(id);

		if ((o instanceof Boolean))
		{
			return ((Boolean)o).booleanValue();
		}

		return d;
	}

	public int getInt(NormalizationRule id)
	{
		// Without a given default, an absent or non-Integer entry reads as -1.
		return getInt(id, -1);
	}

	public int getInt(NormalizationRule id, int d)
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
			NormalizationRule id = (NormalizationRule)keys.nextElement();
			// Unlike put, copied entries replace existing ones.
			this.entries.put(id, bag.entries.get(id));
		}
	}

	private void putIfAbsent(NormalizationRule id, Object value)
	{
		if (!this.entries.containsKey(id))
			this.entries.put(id, value);
	}

	private Object lookup(NormalizationRule id)
	{
		if (this.entries.containsKey(id))
		{
			return this.entries.get(id);
		}

		return null;
	}

	/** The keys set in the bag. */
	public java.util.List<NormalizationRule> keys()
	{
		// Order follows Hashtable enumeration, not insertion.
		java.util.List<NormalizationRule> keys = new java.util.ArrayList<NormalizationRule>();
		Enumeration e = this.entries.keys();
		while (e.hasMoreElements())
			keys.add((NormalizationRule) e.nextElement());
		return keys;
	}

	public NormalizationOptions build()
	{
		return createOptions();
	}
}
