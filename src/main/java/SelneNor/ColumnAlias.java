package SelneNor;

/**
 * A named item of a column list or an expression that names a column: a column reference, a
 * function call, a reference to a value. It has a name, an alias (null when none was written),
 * the table it is qualified with (null when none) and, once the statement is bound to a schema,
 * the binding that says where its values come from.
 */
public abstract class ColumnAlias extends AbstractCopyableDigest implements SqlSerializable {
    private String name;
    private String alias;
    private TableReference table;
    private ExpressionHolder binding;

    protected ColumnAlias(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    /** The name of the column without its table. */
    public String getColumnName() {
        return getName();
    }

    /** The name under which the item is known in the source it comes from. */
    public String getSourceName() {
        return getName();
    }

    /** The alias written for the item, or null. */
    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        return !StringUtils2.isNullOrEmpty(alias);
    }

    /** The name the item is known by in the result: its alias, else its name. */
    public String getLabel() {
        return hasAlias() ? alias : name;
    }

    public TableReference getTable() {
        return table;
    }

    public TableReference getTableReference() {
        return getTable();
    }

    public TableReference getTableNamespace() {
        return getTable();
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    /** The alias (else the name) of the table the item is qualified with, or null. */
    public String getQualifier() {
        if (table == null)
            return null;
        return table.getAliasName() != null ? table.getAliasName() : table.getTableName();
    }

    /** The name of the table the item is qualified with, or null. */
    public String getTableName() {
        return table == null ? null : table.getTableName();
    }

    public String getTableAlias() {
        return getQualifier();
    }

    /** The name with its table qualifier, as table.name. */
    public String getQualifiedName() {
        String qualifier = getQualifier();
        return qualifier == null ? getName() : qualifier + "." + getName();
    }

    /** The expression the item stands for as text: a column's name, a function call's SQL. */
    public String getExpression() {
        return getName();
    }

    /** The node the item's value comes from (a referenced value, an assigned expression), or null. */
    public AbstractCopyableDigest getSource() {
        return null;
    }

    /** The node that writes the item in SQL: its source if it has one, else the item itself. */
    public AbstractCopyableDigest getSourceRef() {
        AbstractCopyableDigest source = getSource();
        return source == null ? this : source;
    }

    public boolean hasSource() {
        return getSource() != null;
    }

    public boolean hasName() {
        return !StringUtils2.isNullOrEmpty(name);
    }

    /** Whether the item answers to the name: its name or its alias. */
    public boolean matchesName(String other) {
        return other != null && (other.equalsIgnoreCase(name) || other.equalsIgnoreCase(alias));
    }

    public boolean matches(String other) {
        return matchesName(other);
    }

    public boolean accepts(String other) {
        return matchesName(other);
    }

    /** Whether the item is computed rather than read from a source column. */
    public boolean isDerived() {
        return false;
    }

    /** The schema's description of the column the item is bound to (a FieldBinding's field), else null. */
    public ColumnInfo getMetadata() {
        return binding instanceof FieldBinding ? ((FieldBinding) binding).getField() : null;
    }

    public ExpressionHolder getBinding() {
        return binding;
    }

    public void setBinding(ExpressionHolder binding) {
        this.binding = binding;
    }

    /** The binding that owns the item's compiled expression. */
    public ExpressionHolder getOwner() {
        return getBinding();
    }

    /** The value of the item where it can be known without a row. */
    public abstract SqlValue evaluate() throws Exception;

    public SqlValue getValue() throws Exception {
        return evaluate();
    }

    @Override
    public SqlValue createContext() throws Exception {
        return evaluate();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    protected void copyFrom(AbstractCopyableDigest other) {
        ColumnAlias o = (ColumnAlias) other;
        this.name = o.name;
        this.alias = o.alias;
        this.table = o.table == null ? null : (TableReference) o.table.clone();
        this.binding = o.binding;
    }

    @Override
    public String toString() {
        AbstractCopyableDigest source = getSourceRef();
        return source == this ? ForeignKeyParser.quoteName(getName()) : String.valueOf(source);
    }
}
