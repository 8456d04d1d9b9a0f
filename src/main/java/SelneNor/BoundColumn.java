package SelneNor;

/**
 * What a column of a statement is bound to when the statement is resolved against the schema of
 * its table (SchemaColumnResolver, ColumnMapper): the binding of the column (its source name,
 * formula or constant) with the schema's description of the column.
 */
public class BoundColumn extends ExpressionHolder {
    private final ColumnInfo descriptor;

    public BoundColumn(ColumnInfo descriptor) {
        super(descriptor.getName());
        this.descriptor = descriptor;
    }

    /** The schema's description of the column. */
    public ColumnInfo getDescriptor() {
        return descriptor;
    }
}
