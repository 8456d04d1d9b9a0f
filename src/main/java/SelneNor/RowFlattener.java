/*
 * Turns each source row into one or more flat rows by walking its record tree. parseRows asks a
 * subclass for the row count and for each root record. parseRecord recurses into objects and
 * arrays when configure has enabled flattening, and each leaf becomes a FlatRow whose key is the
 * path of record keys joined by the configured separator. One settings object is shared by all
 * calls, so configure should be applied before parsing. Rows from all source rows are collected in
 * order and renumbered at the end.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class RowFlattener
{
	/**
	 * Defaults are PERIOD syntax, a "." separator, no object flattening and a null array map,
	 * which disables array flattening.
	 */
	private class Settings
	{
		public String syntax = "PERIOD";
		public String separator = ".";
		public boolean flattenObjects = false;
		public Hashtable<String, Integer> flattenArrays = null;
	}

	private Settings settings = null;

	public RowFlattener()
	{
		settings = new Settings();
	}

	protected abstract FlatRecord getRecord(TableReference context, int index);

	protected abstract int countRows(TableReference context);

	public void configure(String name, String value) throws QbException3
	{
		if (StringUtils2.matchesKey("PeriodsSeparator", name))
		{
			settings.separator = StringUtils2.valueOrDefault(value, ".");
		}
		else if (StringUtils2.matchesKey("FlattenObjects", name))
		{
			settings.flattenObjects = StringUtils2.parseBoolean(value, false);
		}
		else if (StringUtils2.matchesKey("FlattenArrays", name))
		{
			settings.flattenArrays = parseFlattenArrays(value);
		}
		else if (StringUtils2.matchesKey("FullNameSyntax", name))
		{
			// Any syntax other than JSONPATH, compared case-insensitively, gives plain joined
			// paths.
			settings.syntax = StringUtils2.valueOrDefault(value, "Period");
		}
	}

	public FlatRow[] parseAllRows()
	{
		// A null context is passed to countRows and getRecord, and subclasses decide what it
		// means.
		return parseRows(null);
	}

	public FlatRow[] parseRows(TableReference context)
	{
		int rows = countRows(context);
		List l = new ArrayList();
		for (int i = 0; i < rows; i++)
		{
			addAllInto(l, parseRow(context, i));
		}
		// renumber the collected rows by their final position
		for (int i = 0; i < l.size(); i++)
		{
			// Leaves are created with index -1 in parseRecord, so this pass gives them their final
			// 0-based positions across all source rows.
			l.set(i, new FlatRow(i, (FlatRow) l.get(i)));
		}
		return (FlatRow[]) l.toArray(new FlatRow[l.size()]);
	}

	private FlatRow[] parseRow(TableReference context, int rowIndex)
	{
		FlatRecord root = getRecord(context, rowIndex);
		return parseRecord(new Object[0], root);
	}

	private FlatRow[] parseRecord(Object[] current, FlatRecord record)
	{
		List result = new ArrayList();
		// The path is copied rather than extended in place, so sibling records never share a path
		// array.
		Object[] next = appendKey(current, record.getKey());
		if (settings.flattenObjects && record.isObject())
		{
			int count = record.getCount();
			for (int i = 0; i < count; i++)
			{
				addAllInto(result, parseRecord(next, record.getChild(i)));
			}
		}
		else if (settings.flattenArrays != null && record.isArray())
		{
			int count = flattenCount(next, record);
			for (int i = 0; i < count; i++)
			{
				addAllInto(result, parseRecord(next, record.getChild(i)));
			}
		}
		else
		{
			// For a leaf, the name and type come from the record's own row, and the path is used
			// for both key fields.
			String key = buildPath(next);
			FlatRow row = record.toRow();
			result.add(new FlatRow(-1, row.getName(), row.getType(), key, key, row));
		}
		return (FlatRow[]) result.toArray(new FlatRow[result.size()]);
	}

	private int flattenCount(Object[] pathParts, FlatRecord record)
	{
		String columnName = buildPath(pathParts);
		columnName = columnName.toLowerCase();
		// -1 means no configured entry, so the record's own child count is used; a negative result
		// is then clamped to 0. Example: with FlattenArrays "tags=2", the lower-cased path "tags"
		// visits 2 children.
		int flattenCount = -1;
		if (settings.flattenArrays != null && settings.flattenArrays.containsKey(columnName))
		{
			flattenCount = settings.flattenArrays.get(columnName).intValue();
		}
		if (flattenCount == -1)
		{
			flattenCount = record.getCount();
		}
		if (flattenCount < 0)
		{
			flattenCount = 0;
		}
		return flattenCount;
	}

	private String buildPath(Object[] parts)
	{
		String syntax = settings.syntax;
		if (syntax != null && syntax.equalsIgnoreCase("JSONPATH"))
		{
			return joinJsonPath(parts, settings.separator);
		}
		else
		{
			return joinPath(parts, settings.separator);
		}
	}

	private static String joinJsonPath(Object[] parts, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
		{
			if (sb.length() > 0)
			{
				sb.append(separator);
			}
			if (part instanceof Integer)
			{
				// Integer keys are shown as [n]. For example, parts {"items", 0, "id"} with "."
				// give items.[0].id.
				sb.append("[").append(part).append("]");
			}
			else
			{
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static String joinPath(Object[] parts, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
		{
			if (sb.length() > 0)
			{
				sb.append(separator);
			}
			sb.append(part);
		}
		return sb.toString();
	}

	private static Object[] appendKey(Object[] parts, Object next)
	{
		Object[] result = new Object[parts.length + 1];
		System.arraycopy(parts, 0, result, 0, parts.length);
		result[result.length - 1] = next;
		return result;
	}

	private static void addAllInto(List<FlatRow> list, FlatRow[] array)
	{
		for (FlatRow r : array)
		{
			list.add(r);
		}
	}

	/**
	 * Parses a comma separated list of name=count pairs into a lookup keyed by lower-case name.
	 */
	public static Hashtable<String, Integer> parseFlattenArrays(String value) throws QbException3
	{
		Hashtable flattenArrays = new Hashtable();

		if (StringUtils2.isEmpty(value))
		{
			return flattenArrays;
		}

		try
		{
			// A value of -1, or one that parses as false below, turns array flattening off by
			// returning null. Parse errors in either check are ignored, and the value is then read
			// as a list.
			if (StringUtils2.parseIntOrDefault(value, 0) == -1)
				return null;
		}
		catch (Exception ex)
		{
		}

		try
		{
			if (!StringUtils2.parseBoolean(value, true))
				return null;
		}
		catch (Exception ex)
		{
		}

		String[] values = StringUtils2.split(value, ",");

		if (values.length == 0)
		{
			throw new QbException3("", "The value of Flatten Array connection property is invalid");
		}

		for (String v : values)
		{
			// Each entry must be exactly name=count, so "a=1,b" fails on b. Names are trimmed and
			// lower-cased to match the lower-cased lookup in flattenCount, and a later duplicate
			// name replaces an earlier one.
			String[] attributeValue = v.split("=");

			if (attributeValue.length != 2)
			{
				throw new QbException3("", "The value of Flatten Array connection property is invalid");
			}

			try
			{
				flattenArrays.put(attributeValue[0].trim().toLowerCase(), StringUtils2.parseIntOrDefault(attributeValue[1]
						.trim(), 0));
			}
			catch (Exception ex)
			{
				throw new QbException3("", "The value of Flatten Array connection property is invalid");
			}
		}

		return flattenArrays;
	}

}
