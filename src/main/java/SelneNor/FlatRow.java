package SelneNor;

/**
 * A column made by flattening a nested record (RowFlattener): its position among the columns,
 * its name, its type ("object", "array", "string", "number", "boolean" or "null"), the column
 * name built from its path (e.g. "address.city"), its alias and its value (JSON text for an
 * object or array left whole).
 */
public class FlatRow {
	private final int index;
	private final String name;
	private final String type;
	private final String columnName;
	private final String alias;
	private final String value;

	/** A value not yet placed: its name, type and text. */
	public FlatRow(String name, String type, String value) {
		this(-1, name, type, name, name, value);
	}

	/** The value of the row given, as the column of that name and alias at that position. */
	public FlatRow(int index, String name, String type, String columnName, String alias, FlatRow source) {
		this(index, name, type, columnName, alias, source == null ? null : source.value);
	}

	/** The row given, at another position. */
	public FlatRow(int index, FlatRow row) {
		this(index, row.name, row.type, row.columnName, row.alias, row.value);
	}

	private FlatRow(int index, String name, String type, String columnName, String alias, String value) {
		this.index = index;
		this.name = name;
		this.type = type;
		this.columnName = columnName;
		this.alias = alias;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getAlias() {
		return alias;
	}

	public String getValue() {
		return value;
	}
}
