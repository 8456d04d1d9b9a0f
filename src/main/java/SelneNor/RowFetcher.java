/*
 * Exposes a ResultCursor as a RowSet. Row checks, update counts and values pass straight through
 * to the cursor. Any exception from the cursor is rethrown as DatabaseException code 20 with the
 * original message. Column metadata is read once in the constructor. The first getColumns call
 * turns it into ColumnDescriptor objects, and later calls reuse them. baseTime is passed to
 * DataTypeMapper for every column. The table reference comes from the ResultSink3 source when it
 * has one.
 */
package SelneNor;

public class RowFetcher implements RowSet
{

    private ResultCursor table;
    private ColumnInfo[] columnDefs;
    private ColumnDescriptor[] columnCache;
    private ResultSink3 source;

    private long baseTime;

    public RowFetcher(ResultSink3 source, ResultCursor table, long baseTime) throws DatabaseException
    {
        this.source = source;
        this.table = table;
        try
        {
            // Metadata is fetched in the constructor, so a cursor that cannot describe its columns
            // makes construction fail.
            this.columnDefs = this.table.getColumnMetadata();
        }
        catch (Exception e)
        {
            throw new DatabaseException(20, EncodingException.messageOf(e));
        }
        this.baseTime = baseTime;
    }

    public void setColumnInfo(int columnNumber, ColumnDescriptor config) throws DatabaseException
    {
    }

    @Override
    public boolean next() throws DatabaseException
    {
        try
        {
            return table.hasRow();
        }
        catch (Exception e)
        {
            throw new DatabaseException(20, EncodingException.messageOf(e));
        }
    }

    @Override
    public int getUpdateCount() throws DatabaseException
    {
        try
        {
            return table.getUpdateCount();
        }
        catch (Exception e)
        {
            throw new DatabaseException(20, EncodingException.messageOf(e));
        }
    }

    public ResultSink3 getSource()
    {
        return source;
    }

    @Override
    public Object getValue(int columnNumber) throws DatabaseException
    {
        try
        {
            return table.getValue(columnNumber);
        }
        catch (Exception e)
        {
            throw new DatabaseException(20, EncodingException.messageOf(e));
        }
    }

    @Override
    public TableReference getTable() throws DatabaseException
    {
        // Returns the TableReference of the source,
        // or an empty one if there is none.
        if ((source != null) && (source.getTableReference() != null))
        {
            try
            {
                return source.getTableReference();
            }
            catch (Exception e)
            {
                throw new DatabaseException(20, EncodingException.messageOf(e));
            }
        }
        // This branch covers both a null source and a source whose reference is null, so getTable
        // never returns null.
        return new TableReference("");
    }

    @Override
    public ColumnDescriptor[] getColumns() throws DatabaseException
    {
        // The cached array itself is returned, so every later call shares the same descriptor
        // objects.
        if (columnCache != null)
        {
            return columnCache;
        }
        if (columnDefs == null)
        {
            // Null metadata gives an empty array, which is cached like any other result.
            columnCache = new ColumnDescriptor[0];
        }
        else
        {
            columnCache = new ColumnDescriptor[columnDefs.length];
            for (int i = 0; i < columnDefs.length; i++)
            {
                ColumnDescriptor column = new ColumnDescriptor();
                ColumnInfo columnDef = columnDefs[i];
                try
                {
                    // The prefix is the text before the first '(', trimmed and upper-cased, and is
                    // set only when that '(' comes after position 0. For the label "sum( x )" the
                    // prefix is "SUM". A label with no '(' or starting with '(' gets null.
                    String prefix = columnDef.getLabel().indexOf('(') > 0 ? columnDef.getLabel().substring(0, columnDef.getLabel().indexOf('(')).trim().toUpperCase() : null;
                    // A label keeps its text unless its prefix names a registered BuiltinFunction.
                    if (prefix == null || !BuiltinFunction.isRegistered(prefix))
                    {
                        column.label = columnDef.getLabel();
                    }
                    else if (columnDef.getLabel().toUpperCase().startsWith(prefix))
                    {
                        // A registered-function label is blanked only when its upper-cased form
                        // starts with the prefix. With F registered, "F(x)" becomes "", but "
                        // f(x)" keeps its text because of the leading space.
                        column.label = "";
                    }
                    else
                    {
                        column.label = columnDef.getLabel();
                    }
                    int type = columnDef.getType();
                    int width = columnDef.getColumnSize();
                    // Scale and precision are cast to byte, so only values from -128 to 127 pass
                    // unchanged.
                    byte scale = (byte) columnDef.getScale();
                    byte precision = (byte) columnDef.getPrecision();
                    // isRequired is the inverse of the cursor's nullable flag. It is passed to the
                    // mapper and also stored on the column.
                    boolean isRequired = !columnDef.isNullable();
                    ColumnDescriptor dt = DataTypeMapper.map(type, baseTime, width, scale, precision,
                            isRequired);
                    // Type, width, length, offset, precision, scale and nullable all come from the
                    // mapped descriptor. Only isRequired and isSigned are taken from the metadata
                    // directly.
                    column.type = dt.type;
                    column.width = dt.width;
                    column.length = dt.length;
                    column.offset = dt.offset; column.precision = dt.precision; column.scale = dt.scale; column.nullable = dt.nullable;
                    column.isRequired = isRequired;
                    column.isSigned = !columnDef.isUnsigned();
                    // isFixed is true for mapped offsets 0 and 1 and for any negative offset.
                    column.isFixed = dt.offset < 2;
                }
                catch (Exception e)
                {
                    // A failure in any column aborts the rest of the build with code 20.
                    throw new DatabaseException(20, EncodingException.messageOf(e));
                }
                columnCache[i] = column;
            }
        }
        return columnCache;
    }

}
