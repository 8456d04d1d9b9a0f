/*
 * A subquery cursor that accepts only a result with one column and at most one row. It reads that
 * result as one value: the first column wrapped in NullValue, or ValueConstants.EMPTY when no
 * value is present.
 */
package SelneNor;

public class ExpressionNode extends SubqueryCursor
{
    ExpressionNode(ValueWrapper wrapper, String name, Column column, QueryProvider queries, ConnectionOwner connection)
    {
        super(wrapper, name, column, queries,connection);
    }

    /**
     * Nested cursors are created as the same type, so they inherit the same single-value rules.
     */
    @Override
    protected ColumnNode createCursor(ValueWrapper wrapper, String name, Column column, QueryProvider queries, ConnectionOwner connection)
    {
        return new ExpressionNode(wrapper, name, column, queries, connection);
    }

    @Override
    protected boolean isSupported(ResultCursor recordSet) throws Exception
    {
        return recordSet.getColumnCount() == 1 && recordSet.getRowCount() <= 1;
    }

    @Override
    protected Value readValue(ResultCursor recordSet) throws Exception
    {
        return recordSet.hasValue() ? new NullValue(recordSet.getValue(0)) : ValueConstants.EMPTY;
    }
}
