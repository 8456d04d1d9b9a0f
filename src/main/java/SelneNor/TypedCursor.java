/*
 * Column reference whose instances share one static TableReference built from DEFAULT_TYPE and
 * pass DEFAULT_TYPE to the superclass; createChild makes each child through the private
 * constructor, handing it this cursor.
 */
package SelneNor;

public class TypedCursor extends ColumnReference
{
	private static TableReference TYPE_INFO = new TableReference(DEFAULT_TYPE);

	TypedCursor(NamedValue resultCursor, Column column, String id) {
		this(resultCursor, column, "", id);
	}

	protected TypedCursor(AbstractCopyableDigest rowSet, Column column, String name, String id) {
		super(rowSet, rowSet, name, TYPE_INFO, id, DEFAULT_TYPE, column);
	}

	private TypedCursor(int recordCount, SelectResolver.ColumnIndex.ColumnEntry columnIndex, TypedCursor resultCursor) throws Exception {
		super(recordCount, columnIndex, resultCursor);
	}

	@Override
	protected ColumnNode createChild(int columnIndex, SelectResolver.ColumnIndex.ColumnEntry columnEntry) throws Exception {
		return new TypedCursor(columnIndex, columnEntry, this);
	}
}
