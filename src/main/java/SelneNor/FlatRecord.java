package SelneNor;

/**
 * A value of a nested record, as RowFlattener walks it: an object (named members), an array
 * (elements by index) or a simple value. Its key is its member name, or its index (an Integer)
 * in the array holding it; toRow() gives the value as one column.
 */
public interface FlatRecord {

	public Object getKey();

	public boolean isObject();

	public boolean isArray();

	/** The number of members or elements. */
	public int getCount();

	public FlatRecord getChild(int index);

	/** The value as one column: its name, type and text. */
	public FlatRow toRow();
}
