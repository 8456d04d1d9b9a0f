package SelneNor;

/**
 * What a column of a statement is bound to once the statement is resolved against a schema: the
 * source column's name and, for a computed column, its constant value, its compiled expression or
 * the formula the schema defines for it. ({@link ColumnAlias#getOwner()})
 */
public class ExpressionHolder {
    /** The name of the source column. */
    public String name;
    /** The name the value is read under from the source, null for a computed column. */
    public String sourceName;
    /** The constant value of the column, when hasValue. */
    public SqlValue value;
    public boolean hasValue;
    /** The compiled expression of the column, when hasExpression. */
    public ExpressionNode2 expression;
    public boolean hasExpression;
    /** The formula the schema defines for the column, used when useFormula. */
    public ExpressionNode2 formula;
    public boolean useFormula;
    /** The constant the schema defines for the column, when hasConstant. */
    public SqlValue constant;
    public boolean hasConstant;
    /** The source column the value is read from, null for a computed column. */
    protected ColumnInfo column;

    public ExpressionHolder(String name) {
        this.name = name;
        this.sourceName = name;
    }

    /** The source column the value is read from (its type and table), null for a computed column. */
    public ColumnInfo getColumn() {
        return column;
    }
}
