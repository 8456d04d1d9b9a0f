package SelneNor;

/**
 * A leaf of an expression tree that refers to a column of a table (or to a select-list item):
 * what the resolver places in its column index and binds to the columns of the sources.
 */
public interface Key extends Toggleable {

    String getColumnName();

    TableReference getTable();

    void setTable(TableReference table);

    String getTableName();

    String getAlias();

    String getQualifier();

    /** The text of the reference as written ("*" for a star). */
    String getText();

    String getLabel();

    AbstractCopyableDigest getExpression();

    AbstractCopyableDigest getSubExpression();

    Column getColumn();

    Column getOrigin();

    String getDescription();

    /** The nesting level of the query the reference was made in. */
    int getLevel();

    int getKind();

    int getPosition();

    void setPosition(int position);

    SelectResolver.ColumnIndex.ColumnEntry getEntry();

    /** A copy of the reference for the given level, placed in the given index entry. */
    Key copy(int level, SelectResolver.ColumnIndex.ColumnEntry entry) throws Exception;

    /** Takes over the kind, name and table of another reference. */
    void update(Key key) throws Exception;

    /** Makes this reference read its value from another (the same column of an inner query). */
    void bindTo(Key key) throws Exception;

    /** Binds the reference to the column at {@code index} of its source. */
    void bind(int index, ColumnInfo column);

    /** True when both refer to the same column of the same table. */
    boolean matches(Key other);

    boolean isComputed();

    boolean isUnambiguous();

    boolean isSkipped();

    boolean isPseudoColumn();

    boolean isSimple();

    boolean isOptional();

    String toSql() throws Exception;

    /** The table the column belongs to, whose alias groups the columns by table. */
    default TableReference getGroup() {
        return getTable();
    }

    /** The statement value a constant or parameter reference was made from. */
    default AbstractCopyableDigest getParameter() {
        return getExpression();
    }
}
