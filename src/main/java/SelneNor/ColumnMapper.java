package SelneNor;

/**
 * Walks a parsed select list as a SqlVisitor and gives each column alias a FieldBinding built from
 * the matching entry of the columns array; visits of tables, result sinks and source nodes do
 * nothing. position moves forward by one for each alias, so aliases must be visited in the same
 * order as the columns array, and there may be no more aliases than columns.
 */
public class ColumnMapper
implements SqlVisitor {
    private BaseConnection connection;
    private ColumnInfo[] columns;
    private int position;
    private Session2 session;

    /**
     * The formatter is taken from the connection once and reused for every function expression
     * built in visit.
     */
    public ColumnMapper(BaseConnection connection, ColumnInfo[] columns) {
        this.connection = connection;
        this.columns = columns;
        this.position = 0;
        this.session = connection.getFormatter();
    }

    @Override
    public void visit(TableReference context)
    throws QbException3 {
    }

    @Override
    public void visit(ResultSink3 options)
    throws QbException3 {
    }

    @Override
    public void visit(ColumnAlias columnAlias)
    throws QbException3 {
        FieldBinding columnResult;
        String columnName = columnAlias.getName();
        // When the alias name differs from the column's name, the binding's metadata uses the
        // column's name, while sourceName below still keeps the alias name.
        if (!columnAlias.getName().equals(this.columns[this.position].name)) {
            columnName = this.columns[this.position].name;
        }
        int sqlTypeNumber = this.columns[this.position].getSqlType();
        int preciseValue = this.columns[this.position].getPrecision();
        // The Java type is derived from both the SQL type and the precision of the column at the
        // current position.
        int javaType = SqlTypeMapper.toJavaType(sqlTypeNumber, preciseValue);
        // The new ColumnInfo copies only the name, SQL type, precision, derived Java type and type
        // name; every other argument is a fixed literal.
        ColumnInfo columnInfo = new ColumnInfo(-1, "", "", "", "", columnName, sqlTypeNumber, preciseValue, javaType, 0, this.columns[this.position].getTypeName(), false, false, false, true, true, false, false, null, null, null);
        columnAlias.setBinding(columnResult = new FieldBinding(columnInfo));
        columnResult.hasValue = false;
        columnResult.hasExpression = false;
        columnResult.sourceName = columnAlias.getName();
        // A NamedReference carries a literal value; a value of type NULL is stored as a Java null,
        // yet hasValue is still set to true.
        if (columnAlias instanceof NamedReference) {
            try {
                columnResult.value = columnAlias.getValue();
                if (columnResult.value != null && columnResult.value.getType() == ValueType.NULL) {
                    columnResult.value = null;
                }
            }
            catch (Exception e) {
                throw new QbException3("", EncodingException.describe(e));
            }
            columnResult.hasValue = true;
        }
        // A ChainedColumn is compiled into a function expression; any failure is rethrown as
        // QbException3 carrying the described message.
        if (columnAlias instanceof ChainedColumn) {
            try {
                columnResult.expression = SqlFunctionExpression.create(this.connection, this.session, null, (ChainedColumn)columnAlias, null, null, "Disable");
            }
            catch (Exception e) {
                throw new QbException3("", EncodingException.describe(e));
            }
            columnResult.hasExpression = true;
        }
        // a column defined by an expression overrides the source column
        ExpressionNode2 definedExpression = this.columns[this.position].expression;
        if (definedExpression != null) {
            columnResult.sourceName = null;
            columnResult.expression = definedExpression;
            columnResult.hasExpression = true;
        }
        // position advances only when the visit completes, so an exception above leaves it on the
        // same column.
        ++this.position;
    }

    @Override
    public void visit(SourceNode sourceNode)
    throws QbException3 {
    }
}
