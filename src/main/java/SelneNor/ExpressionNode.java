package SelneNor;

public class ExpressionNode extends ExpressionBase
{
    ExpressionNode(ValueWrapper wrapper, String name, Column column, QueryProvider queries, ConnectionOwner connection)
    {
        super(wrapper, name, column, queries,connection);
    }

    @Override
    protected Expression create(ValueWrapper wrapper, String name, Column column, QueryProvider queries, ConnectionOwner connection)
    {
        return new ExpressionNode(wrapper, name, column, queries, connection);
    }

    @Override
    protected boolean accepts(ResultCursor recordSet) throws Exception
    {
        return recordSet.getColumnCount() == 1 && recordSet.getRowCount() <= 1;
    }

    @Override
    protected Value build(ResultCursor recordSet) throws Exception
    {
        return recordSet.hasValue() ? new NullValue(recordSet.getValue(0)) : ValueConstants.EMPTY;
    }
}
